package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.LoginAccountActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Binding a mail to the account: the Bind button asks the user server (a local one) to send the check mail and hands the mail back. */
@RunWith(RobolectricTestRunner.class)
public class BindNewAccountActivityTest {
    HttpServer server;
    final List<String> requests = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        server.stop(0);
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void bindSendsTheCheckMailWhoseCodeBindsTheMail() throws Exception {
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            exchange.getResponseHeaders().add("X-IS-Email-Portal", "https://mail.example.com");
            String path = exchange.getRequestURI().getPath();
            return path.equals("/check_is_bindable") ? "{\"ret\":0}"
                    // not yet confirmed through the mail's link
                    : path.equals("/query_email_state") ? "{\"emails\":{\"new@example.com\":{\"state\":1}}}"
                    : path.equals("/get_user_info") ? "{\"main_email\":\"a@b.com\"}" : null;
        });

        // as the account box's add-mail row opens it
        BindNewAccountActivity bind = Robolectric.buildActivity(BindNewAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindNewAccountActivity.class).putExtra("intent_type", 0))
                .setup().get();
        ((EditText) bind.findViewById(R.id.bindnewaccount_email)).setText("new@example.com");
        Button start = bind.findViewById(R.id.bindnewaccount_start_bind);
        start.performClick();
        for (int i = 0; i < 500 && !bind.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/send_bind_email?") && r.contains("email=new%40example.com")));
        // the caller gets the mail and its mail site, to open the code check screen
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        Intent result = shadowOf(bind).getResultIntent();
        assertEquals("new@example.com", result.getStringExtra("intent_email"));
        assertEquals("https://mail.example.com", result.getStringExtra("intent_email_postal"));

        // the account box opens the check screen with that answer, where the mailed code binds the mail
        org.robolectric.android.controller.ActivityController<CheckBindEmailAccountActivity> screen = Robolectric.buildActivity(
                CheckBindEmailAccountActivity.class, new Intent(result).setClass(RuntimeEnvironment.getApplication(),
                        CheckBindEmailAccountActivity.class)).setup();
        Activity check = screen.get();
        ((EditText) check.findViewById(R.id.vcode_edittext)).setText(" 482913 ");
        assertTrue(check.findViewById(R.id.activate_btn).isEnabled());
        check.findViewById(R.id.activate_btn).performClick();
        for (int i = 0; i < 500 && !check.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/verify_email_vcode?email=new%40example.com&vcode=482913")));
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals("new@example.com", shadowOf(check).getResultIntent().getStringExtra("intent_DATA"));
        screen.pause().stop().destroy(); // which ends its polling of the mail's state
    }
}
