/*
 * Each test starts WebViewActivity through its own start method from a plain caller activity,
 * builds the activity from the intent that Robolectric recorded, and takes from the WebView's
 * shadow the bridge objects that the fragment added with addJavascriptInterface. It then calls
 * those objects as a page's script would and checks what follows: a toast, the activity finishing,
 * or the next activity started. That next activity is built from the recorded intent in turn. The
 * card-list test puts its cards into the provider through CardHolderJobsTest's helpers and removes
 * them again in a finally block.
 */
package com.pelrofen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.main.fragments.CardListFragment;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.activitys.MainActivityTest;
import com.pelrofen.camcard.provider.CardContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A web page shown in the app calls the app's JS bridge (CCNative): it reads the app's info, shows
 * a toast and closes the page. The host's WebView runs no script, so the test makes the page's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * The order of the two callApp messages matters: the toast is sent first with close_web 0 so
     * the page must stay open, and only then does close_view finish it.
     */
    @Test
    public void thePageReadsTheAppInfoToastsAndClosesThroughTheBridge() throws Exception {
        // The plain activity is only a caller, so that the intent built by start can be read back
        // with getNextStartedActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(caller, "http://127.0.0.1:8/help.html");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Idling the main looper runs whatever the activity posted during setup before the WebView
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.webView);

        // The shadow keeps each interface by the name it was added under; the cast checks that
        // CCNative is a JsBridge.
        WebViewFragment.JsBridge bridge = (WebViewFragment.JsBridge) shadowOf(webView).getJavascriptInterface("CCNative");
        JSONObject info = new JSONObject(bridge.getAppInfo(null));
        // The whole JSON is the failure message, so a missing key shows what came back.
        assertTrue(info.toString(), info.has("client_app") && info.has("language"));

        bridge.callApp("{\"id\":\"1\",\"action\":\"toast\",\"close_web\":0,\"data\":{\"msg\":\"Saved\"}}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // This message has no close_web key, yet close_view alone must finish the activity.
        bridge.callApp("{\"id\":\"2\",\"action\":\"close_view\",\"data\":{}}");
        assertTrue(activity.isFinishing());
    }

    /** The page's menu, Share: the page goes to the in-app chat list, where a contact is picked. */
    @Test
    public void theMenusShareHandsThePageToTheChatList() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(caller, "http://127.0.0.1:8/help.html");
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // No page really loads here, so the client's onPageStarted is called by hand before the
        // payment interface is looked up.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:8/help.html", null);
        WebViewFragment.JsBridge bridge = (WebViewFragment.JsBridge) shadowOf(webView).getJavascriptInterface("payment");
        // The title Help given here comes back later as the web_title extra of the share intent.
        bridge.getHtmlShareItem("Help", "How to use the app", "");
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.action_btn).performClick();
        // The test expects the popup's content to be a ViewGroup whose child at index 1 is the
        // ListView of menu items.
        ListView menu = (ListView) ((android.view.ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
        // Share is expected at position 1. The next assertion checks that item's title, so if the
        // menu order changes the test fails here instead of clicking a different item.
        int share = 1;
        assertEquals(activity.getString(R.string.web_a_label_menu_share), ((com.pelrofen.menu.MenuItem2) menu.getAdapter().getItem(share)).getTitle());
        menu.performItemClick(null, share, menu.getAdapter().getItemId(share));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("Help", started.getStringExtra("web_title"));
        // Resolving the intent through the package manager gives the activity the manifest maps it
        // to, whether the intent names a class or only an action; the nested class shows as
        // RecentChatList$Activity.
        assertEquals("com.pelrofen.camcard.chat.RecentChatList$Activity",
                activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    /** A page's jump to the messages (view Message) opens the main screen on its message tab. */
    @Test
    public void thePagesJumpToMessagesOpensTheMessageTab() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(caller, "http://127.0.0.1:8/help.html");
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        WebViewFragment.JsBridge bridge = (WebViewFragment.JsBridge) shadowOf(webView).getJavascriptInterface("CCNative");
        bridge.callApp("{\"id\":\"3\",\"action\":\"jump\",\"close_web\":0,\"data\":{\"view\":\"Message\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // This helper of MainActivityTest runs before MainActivity is built from the intent that
        // the jump started.
        new MainActivityTest().syncServiceRuns();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // The notification fragment being visible is the sign that the main screen opened on its
        // message tab.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.fragment_notification).getVisibility());
    }

    /**
     * A page's jump to a card list (view CardListNew) names one card by its cloud id, one, an
     * exchanged e-card, by its owner's user id, and one card not held: the list shows the two held,
     * and its title counts the cards it shows; a tap on a row opens that card.
     */
    @Test
    public void thePagesJumpToACardListShowsTheCardsNamedByUserIdTooAndATapOpensOne() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing first makes the list count exact: no card left by another test can appear.
        CardHolderJobsTest.clearCards(caller);
        // The jump below names this card as cid-Lovelace, so the expected count relies on
        // insertCard giving it that cloud id.
        CardHolderJobsTest.insertCard(caller, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        // Grace's row id is kept so that the row can be turned into an exchanged e-card below.
        long grace = CardHolderJobsTest.insertCard(caller, "Grace", "Hopper", "+1 202 555 0100", "Navy");
        ContentValues eCard = new ContentValues();
        eCard.put("ecardid", "3001");
        // Setting ecardid to 3001 on Grace's row is what lets the jump's user_id 3001 find her.
        caller.getContentResolver().update(CardContract.CardsColumns.CONTENT_URI, eCard, "_id=" + grace, null);
        try {
            WebViewActivity.start(caller, "http://127.0.0.1:8/help.html");
            Activity activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
            WebView webView = activity.findViewById(R.id.webView);
            WebViewFragment.JsBridge bridge = (WebViewFragment.JsBridge) shadowOf(webView).getJavascriptInterface("CCNative");
            // There are three entries: one card by cloud id, one by user id, and one that is not
            // held. So 3 names less 1 unknown gives 2 rows.
            bridge.callApp("{\"id\":\"4\",\"action\":\"jump\",\"close_web\":0,\"data\":{\"view\":\"CardListNew\","
                    + "\"vcf_id_list\":[{\"vcf_id\":\"cid-Lovelace\"},{\"user_id\":\"3001\"},{\"vcf_id\":\"cid-Nobody\"}]}}");
            shadowOf(Looper.getMainLooper()).idle();

            Activity list = Robolectric.buildActivity(CardListFragment.Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            // settle lets the list's loading finish before its adapter is counted.
            CardHolderJobsTest.settle();
            assertEquals(2, ((ListView) list.findViewById(R.id.lv_card_list)).getAdapter().getCount());
            assertEquals("Cards: 2", list.getTitle().toString());
            ListView rows = list.findViewById(R.id.lv_card_list);
            // Position 0 is tapped with its own view and row id, the way a real tap reports it.
            rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
            Activity card = Robolectric.buildActivity(CardViewFragment.Activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            CardHolderJobsTest.settle();
            // The default of -1 can never equal a row id, so a missing extra fails the check.
            // Matching the row's id shows that the tapped card is the one opened.
            assertEquals(rows.getItemIdAtPosition(0), card.getIntent().getLongExtra("contact_id", -1));
            assertTrue(((android.widget.TextView) card.findViewById(R.id.tv_card_view_name)).getText().length() > 0);
        } finally {
            // The finally block removes the cards even when an assertion fails, so later tests
            // start empty.
            CardHolderJobsTest.clearCards(caller);
        }
    }
}
