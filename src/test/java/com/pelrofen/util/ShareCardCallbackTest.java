/*
 * Builds a share sheet from ISShare.share2 with two share actions and a ShareCardCallback holding
 * the user's own card, then clicks the first action's item. It checks the started EntryActivity
 * intent for the target app alias and for the shared data's title. An own-card row in the content
 * provider and a loaded account must exist before the sheet opens, and the row is deleted at the
 * end. The withText helper is also used by ShareCardPreparerTest to find sheet items by their
 * label.
 */
package com.pelrofen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.connections.NewCardsActivityTest;
import com.pelrofen.isshare.EntryActivity;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.ShareActionWrapper;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Sharing one's own card on Facebook from the share sheet: the item hands the card to the share
 * callback, which fills in the link and text, and the Facebook share page opens with them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCardCallbackTest {

    /**
     * Searches depth-first from view, visiting ViewGroup children in index order, and returns the
     * first TextView whose text equals text exactly. It returns null when no view matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theFacebookItemSharesTheCard() {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Inserts the account's own card and keeps its row id, which is used both by the callback
        // and for deleting the row at the end.
        long cardId = NewCardsActivityTest.ownCard(resolver);
        app.loadCurrentAccount();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme must be set before setup, because an AppCompatActivity refuses a
        // theme that is not an AppCompat theme when it is created.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        ShareCardMsg card = new ShareCardMsg("1", "Ann Lee's card", "Ann Lee", "Acme", "CTO", "https://s.example/c1", null);
        SharedData data = new SharedData("Ann Lee", "https://s.example/c1", null, "Ann Lee\nCTO\nAcme", "");
        // The sheet lists these two actions, and only the first one is clicked below.
        ISShare.Options options = ISShare.Options.get().style(0, 3)
                .addShareAction(new ShareActionWrapper.FaceBookStickyShareAction(app.getString(R.string.os_facebook), R.drawable.ic_facebook60x60_copy))
                .addShareAction(new ShareActionWrapper.TwitterStickyShareAction(app.getString(R.string.os_twitter), R.drawable.ic_twitter60x60_copy));
        ISShare.share2(activity, data, options, new ShareCardCallback(null, activity, 1003, true, card, "https://s.example/c1", "Ann Lee", cardId));
        // Runs posted main-thread work so that the sheet fragment has been added before it is
        // looked up by its ISShare tag.
        ShadowLooper.idleMainLooper();

        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ISShare");
        View item = withText(sheet.getDialog().getWindow().getDecorView(), app.getString(R.string.os_facebook));
        // Climbs from the label TextView, itself included, to the nearest view whose tag is an
        // Integer; that view is the one clicked.
        while (!(item.getTag() instanceof Integer)) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Idles the main looper again so that any activity started by the click is recorded before
        // it is read.
        ShadowLooper.idleMainLooper();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(EntryActivity.class.getName(), share.getComponent().getClassName());
        // The AppType extra carries the alias of the target app's share activity.
        assertEquals("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", share.getStringExtra("AppType"));
        SharedData shared = (SharedData) share.getSerializableExtra("extra_shared_data");
        // The title is the app's own-card share string rather than the name passed in SharedData,
        // which shows that the callback rewrote the shared data.
        assertEquals(app.getString(R.string.os_share_mycard_sns), shared.title);
        // Removes the inserted own card, because provider data outlives a single test.
        resolver.delete(com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + cardId, null);
    }
}
