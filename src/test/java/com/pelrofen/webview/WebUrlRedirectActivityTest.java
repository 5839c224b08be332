/*
 * Tests three routes through WebUrlRedirectActivity for links of the app's own scheme. The first
 * is a card-holder link resolved through the manifest, the second is a post link opened by a
 * signed-in user, and the third is a redirect link to an outside page. Each test builds the
 * activity from a browsable VIEW intent, idles the main looper, and reads the next activity the
 * application started. The two signed-in tests run against a stub IM server that answers every
 * message with null. Each inserts an own card and loads the account first, and deletes the card
 * afterwards.
 */
package com.pelrofen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A link of the app's own scheme (camcardweb:) opened on the phone reaches the app, which opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class WebUrlRedirectActivityTest {

    @Test
    public void theAppsOwnLinkOpensTheScreenItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("camcardweb://camcard/CardHolder"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves the intent through the manifest's intent filters, so a missing or changed
        // filter fails the first assertion instead of a later null dereference.
        android.content.pm.ResolveInfo found = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(WebUrlRedirectActivity.class.getName(), found == null ? null : found.activityInfo.name);
        Robolectric.buildActivity(WebUrlRedirectActivity.class,
                view.setClassName(app, found.activityInfo.name)).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The redirect starts the card-holder action, with a fragment-switch extra that names the
        // card-holder fragment.
        assertEquals("com.pelrofen.im.cardholder", next.getAction());
        assertEquals(com.pelrofen.BCRLite.R.id.fragment_cardholder, next.getIntExtra("intent_switch_2_fragment", 0));
        // Exactly one activity must answer that action, so the start is not ambiguous.
        assertEquals(1, app.getPackageManager().queryIntentActivities(next, 0).size());
    }
    /** A link to a screen that asks for the sign-in (a post), opened from another app by a signed-in user, opens it. */
    @Test
    public void anAppLinkThatAsksForTheSignInOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stub answers every message with null and stays open only while the link is handled,
        // closed by try-with-resources.
        try (com.pelrofen.camcard.chat.SignedInImServer server = new com.pelrofen.camcard.chat.SignedInImServer(m -> null)) {
            // An own card and a loaded account make the user signed in for the link's sign-in
            // check.
            long own = com.pelrofen.camcard.connections.NewCardsActivityTest.ownCard(app.getContentResolver());
            ((com.pelrofen.camcard.BcrApplication) app).loadCurrentAccount();
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("camcardweb://camcard/InfoFlowDetail?info_id=post-7"))
                    .addCategory(Intent.CATEGORY_BROWSABLE).setClassName(app, WebUrlRedirectActivity.class.getName());
            android.app.Activity link = Robolectric.buildActivity(WebUrlRedirectActivity.class, view).setup().get();
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(com.pelrofen.camcard.infoflow.InfoFlowDetailInfoActivity.class.getName(),
                    next == null ? null : next.getComponent().getClassName());
            // The info_id query parameter is passed on as EXTRA_INFO_ID.
            assertEquals("post-7", next.getStringExtra("EXTRA_INFO_ID"));
            // The redirect activity finishes itself after starting the target screen.
            assertTrue(link.isFinishing());
            app.getContentResolver().delete(com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + own, null);
        }
    }
    /** A link from another app that opens another site's page with a sign-in placeholder opens that page, without the user's sign-in token. */
    @Test
    public void aLinkToAnotherSitesPageOpensItWithoutTheSignInToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (com.pelrofen.camcard.chat.SignedInImServer server = new com.pelrofen.camcard.chat.SignedInImServer(m -> null)) {
            long own = com.pelrofen.camcard.connections.NewCardsActivityTest.ownCard(app.getContentResolver());
            ((com.pelrofen.camcard.BcrApplication) app).loadCurrentAccount();
            String page = "https://www.example.org/offer?t=%token%";
            // The outside page is encoded into the url parameter so that its own query survives
            // inside the link.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("camcardweb://business/redirect?url=" + Uri.encode(page)))
                    .addCategory(Intent.CATEGORY_BROWSABLE).setClassName(app, WebUrlRedirectActivity.class.getName());
            Robolectric.buildActivity(WebUrlRedirectActivity.class, view).setup().get();
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
            // The target URL reaches WebViewActivity unchanged, with its %token% placeholder still
            // in place, so no sign-in token was put into it.
            assertEquals(page, next.getStringExtra("targeturl"));
            app.getContentResolver().delete(com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + own, null);
        }
    }
}
