package com.pelrofen.camcard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.ChangePasswordActivity;
import com.pelrofen.tsapp.LoginAccountActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The account box lists the bound mails from a local user API server and unbinds a secondary one. */
@RunWith(RobolectricTestRunner.class)
public class AccountBoxActivityTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            String path = exchange.getRequestURI().getPath();
            return path.equals("/get_user_info")
                    ? "{\"main_email\":\"a@b.com\",\"emails\":[\"a@b.com\",\"c@d.com\"]}"
                    : path.equals("/oauth/query_third_bind") ? "[{\"third\":\"facebook\",\"bind\":1,\"email\":\"f@b.com\"}]"
                    : null;
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
        TianShuAPI.getUserInfo().clear();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void unbindingASecondaryMailTakesItOffTheBox() throws Exception {
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "a@b.com")).setup().get();
        PreferenceCategory bound = (PreferenceCategory) box.findPreference("setting_binded_email_or_phone_list");
        await(() -> bound.getPreferenceCount() == 1);
        assertEquals(1, bound.getPreferenceCount());

        // tap the secondary mail's row
        ListAdapter rows = box.getPreferenceScreen().getRootAdapter();
        int row = 0;
        while (rows.getItem(row) != bound.getPreference(0)) {
            row++;
        }
        box.getListView().performItemClick(null, row, 0);
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals(AccountBindInfoAcitivty.class.getName(), open.getComponent().getClassName());

        // the info screen asks for the password and unbinds the mail on the server
        Activity info = Robolectric.buildActivity(AccountBindInfoAcitivty.class, open).setup().get();
        info.findViewById(R.id.accountbindinfo_unbind).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.unbind_account_pwd)).setText("secret123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(info::isFinishing);
        assertTrue(requests.toString(), requests.stream().anyMatch(r ->
                r.startsWith("/unbind_account?") && r.contains("&account=c%40d.com&type=email&password=")));

        // its answer takes the row off the box
        shadowOf(box).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals(0, bound.getPreferenceCount());
    }

    @Test
    public void theBoundFacebookAccountIsAskedForOnceAndShown() throws Exception {
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "a@b.com")).setup().get();
        Preference facebook = box.findPreference("setting_account_sync_facebook");
        String bound = box.getString(R.string.cc_third_binded_account, "f@b.com");
        await(() -> bound.contentEquals(facebook.getSummary()));

        assertEquals(bound, facebook.getSummary().toString());
        assertEquals(requests.toString(), 1, requests.stream().filter(r -> r.startsWith("/oauth/query_third_bind?")).count());
    }

    /** The account box's Change password row opens the change password screen, whose fields take passwords. */
    @Test
    public void changePasswordRowOpensItsScreen() throws Exception {
        AccountBoxActivity box = Robolectric.buildActivity(AccountBoxActivity.class,
                new Intent().putExtra("account", "a@b.com")).setup().get();
        PreferenceCategory main = (PreferenceCategory) box.findPreference("setting_main_email_and_phone_list");
        await(() -> main.getPreferenceCount() > 0);
        Preference change = box.findPreference("setting_change_password");
        ListAdapter rows = box.getPreferenceScreen().getRootAdapter();
        int row = 0;
        while (rows.getItem(row) != change) {
            row++;
        }
        box.getListView().performItemClick(null, row, 0);
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), open.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class, open).setup().get();
        EditText old = screen.findViewById(R.id.box_old_pwd);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, old.getInputType());
        assertEquals(screen.getString(R.string.input_old_pwd_hint), old.getHint().toString());
    }
}
