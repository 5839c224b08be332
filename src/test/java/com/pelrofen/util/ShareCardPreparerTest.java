/*
 * Tests two paths of card sharing. In the first, ShareCardPreparer.shareCard runs on a card that
 * has only a sync cid and must end in the share-failure toast. In the second, the card view's
 * Share menu runs against a stub IM server that answers the share-link request, and its Email item
 * must build a mail under the card's name. Both tests poll the main looper with short sleeps until
 * the asynchronous result shows, and both remove the cards they insert.
 */
package com.pelrofen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a card from the card holder needs the cloud's share link. */
@RunWith(RobolectricTestRunner.class)
public class ShareCardPreparerTest {

    @Test
    public void withoutAShareLinkTheShareReportsItsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentValues values = new ContentValues();
        // The inserted row carries a sync cid and no other card field.
        values.put("sync_cid", "cid-1");
        long cardId = ContentUris.parseId(activity.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));

        String fail = activity.getString(R.string.web_a_msg_share_fail);
        ShareCardPreparer.shareCard(activity, cardId, 1002);
        // Polls up to 2500 times at 20 ms each, about 50 seconds in all, and idles the main looper
        // every round so that posted toasts run. The loop stops as soon as the failure toast
        // appears.
        for (int i = 0; i < 2500 && !fail.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(fail, ShadowToast.getTextOfLatestToast());
        // the card database outlives a test
        activity.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId), null, null);
    }

    /** Card view, Share, then Email on the share sheet: the mail carries the card's text, under the card's name. */
    @Test
    public void theEmailItemMailsTheCardUnderItsName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CardHolderJobsTest.clearCards(app);
        long cardId = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        // The stub returns a JSON pair of share links only for messages whose api_type is 4005,
        // and returns null for every other message.
        try (SignedInImServer server = new SignedInImServer(m -> "4005".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"share_url\":\"https://s.example/c/1\",\"short_url\":\"https://s.example/1\"}" : null, "CamCardTS")) {
            // The card view opens on the inserted card through its contact_id extra.
            Intent open = new Intent(app, CardViewFragment.Activity.class).putExtra("contact_id", cardId);
            AppCompatActivity card = (AppCompatActivity) Robolectric.buildActivity(CardViewFragment.Activity.class, open).setup().get();
            CardHolderJobsTest.settle();
            shadowOf(card).clickMenuItem(R.id.menu_card_view_share);
            DialogFragment sheet = null;
            // The sheet is added asynchronously, so this polls up to 500 times at 20 ms each,
            // about 10 seconds, until a fragment tagged ISShare exists.
            for (int i = 0; i < 500 && sheet == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                sheet = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("ISShare");
            }
            View item = ShareCardCallbackTest.withText(sheet.getDialog().getWindow().getDecorView(), app.getString(R.string.c_label_share_by_email));
            // Uses the same climb as ShareCardCallbackTest: it moves up to the nearest ancestor
            // whose tag is an Integer, which is the view that is clicked.
            while (!(item.getTag() instanceof Integer)) {
                item = (View) item.getParent();
            }
            item.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The started intent wraps the mail intent under EXTRA_INTENT, so the mail's subject
            // and body are read from that inner intent.
            Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Ada Lovelace", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            // The whole body is passed as the assertion message, so a failure shows what the mail
            // held.
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ada Lovelace"));
        } finally {
            // Clears the cards in finally so that a failed assertion still leaves the card
            // database empty for later tests.
            CardHolderJobsTest.clearCards(app);
        }
    }
}
