package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.chat.SignedInImServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My boss, opened from the card holder's boss entry as the people screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScanAssistantActivityTest {

    /** The bar's Remove boss asks first, then asks the card server to remove the boss, and the screen closes. */
    @Test
    public void removeBossRemovesTheBossAtTheCardServer() throws Exception {
        // the card server names the signed-in user's boss, which the app asks for once its channel is up
        try (SignedInImServer server = new SignedInImServer(m -> "4214".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"data\":{\"bosses\":[{\"user_id\":\"u9\",\"account\":\"boss@example.org\"}]}}" : null,
                "CamCardTS")) {
            BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
            for (int i = 0; i < 500 && !CloudUtil.isBossCardsViewShown(app); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            ScanAssistantActivity activity = Robolectric.buildActivity(ScanAssistantActivity.class,
                    new Intent(app, ScanAssistantActivity.class).putExtra("EXTRA_FROM_TYPE", 2)).setup().get();
            ShadowLooper.idleMainLooper();

            Menu bar = activity.getToolbar().getMenu();
            assertEquals(activity.getString(R.string.cc_me_1_2_delete_boss_title), bar.getItem(0).getTitle().toString());
            assertTrue(bar.getItem(0).isVisible());
            bar.performIdentifierAction(R.id.menu_delete_boss, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            JSONObject asked = server.next("4216");
            assertEquals("u9", asked.getString("del_user_id"));
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(activity.isFinishing());
        }
    }
}
