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
    public void bindSendsTheCheckMailAndOpensTheCodeScreen() throws Exception {
        server = LoginAccountActivityTest.startUserApi(requests, exchange -> {
            exchange.getResponseHeaders().add("X-IS-Email-Portal", "https://mail.example.com");
            return exchange.getRequestURI().getPath().equals("/check_is_bindable") ? "{\"ret\":0}" : null;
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
    }
}
