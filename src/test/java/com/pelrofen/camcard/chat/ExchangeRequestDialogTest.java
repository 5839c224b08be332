/*
 * Shows ExchangeRequestDialog from a bare AppCompatActivity while a SignedInImServer is open, then
 * reads back the JSON request the dialog sends under code 5115. Each test first stores an own
 * card, loads the current account and sets the user ID, because the request is built from that
 * card and account. Each test ends by deleting that card. The first test expects the request as
 * soon as the dialog is shown, and the second only after its positive button is clicked.
 */
package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.connections.NewCardsActivityTest;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** An exchange request, as a room's member row sends it, carries the sender's own card: name, company and title. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRequestDialogTest {

    @Test
    public void theRequestCarriesTheSendersCard() throws Exception {
        // Try-with-resources closes the server even when an assertion fails, so the next test can
        // open its own.
        try (SignedInImServer im = new SignedInImServer(request -> null)) {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            // The own card supplies from_name, from_company and from_position below; its id is
            // kept for the delete at the end.
            long cardId = NewCardsActivityTest.ownCard(resolver);
            ((com.pelrofen.camcard.BcrApplication) RuntimeEnvironment.getApplication()).loadCurrentAccount();
            TianShuAPI.getUserInfo().setUserID("100");
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
            // The theme is set before setup(), which runs onCreate, because AppCompat dialogs need
            // an AppCompat theme on their host.
            controller.get().setTheme(R.style.Theme_AppCompat_Light);
            AppCompatActivity host = controller.setup().get();
            // Only the eleventh and twelfth arguments differ from the second test: false and 8
            // here, true and 0 there. With these values the request goes out with no click.
            ExchangeRequestDialog.newInstance("1007", null, null, "1007", null, "Bo Chen", null, -1, false, null,
                    false, 8, null).show(host.getSupportFragmentManager(), "RoomExchangeCardActivity_RequestExchange");
            // Runs the fragment transaction and whatever the dialog posts to the main looper, so
            // the request is sent before im.next reads it.
            ShadowLooper.idleMainLooper();

            JSONObject request = im.next("5115");
            assertEquals("Ann Lee", request.getString("from_name"));
            assertEquals("Acme", request.getString("from_company"));
            assertEquals("CTO", request.getString("from_position"));
            // With no text from the user, the message is a greeting built from the own card's
            // name.
            assertEquals("Hello, I am Ann Lee. Shall we exchange cards?", request.getString("msg"));
            // Deleting the card keeps it from being the own card of tests that run later.
            resolver.delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + cardId, null);
        }
    }

    /** Asked to show itself (a card's update history asks so), the request waits for the user's Send and carries the text the user wrote. */
    @Test
    public void aShownRequestGoesOnlyOnSendWithTheUsersText() throws Exception {
        try (SignedInImServer im = new SignedInImServer(request -> null)) {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            long cardId = NewCardsActivityTest.ownCard(resolver);
            ((com.pelrofen.camcard.BcrApplication) RuntimeEnvironment.getApplication()).loadCurrentAccount();
            TianShuAPI.getUserInfo().setUserID("100");
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
            controller.get().setTheme(R.style.Theme_AppCompat_Light);
            AppCompatActivity host = controller.setup().get();
            ExchangeRequestDialog dialog = ExchangeRequestDialog.newInstance("1007", null, null, "1007", null, "Bo Chen", null, -1, false, null,
                    true, 0, null);
            dialog.show(host.getSupportFragmentManager(), "NewCardUpdateHistoryActivity_RequestExchange");
            ShadowLooper.idleMainLooper();

            // getDialog gives the dialog the fragment shows, an AppCompat AlertDialog whose title
            // and buttons can be looked up.
            androidx.appcompat.app.AlertDialog shown = (androidx.appcompat.app.AlertDialog) dialog.getDialog();
            assertTrue(shown.isShowing());
            // The title is the format string filled with the recipient name passed to newInstance.
            assertEquals(host.getString(R.string.c_im_chat_exchange_card_dialog_title, "Bo Chen"),
                    ((android.widget.TextView) shown.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            ((android.widget.EditText) shown.findViewById(R.id.edt_exchagne_write_back)).setText("Hi Bo, Ann here");
            shown.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The message is exactly the typed text, not the greeting that the first test expects.
            assertEquals("Hi Bo, Ann here", im.next("5115").getString("msg"));
            resolver.delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + cardId, null);
        }
    }
}
