/*
 * Robolectric tests drive ChatActivity through its add-user dialog and its send button. The first
 * test reads the dialog's prefilled user id, replaces it, and checks the user label after the main
 * looper runs. The second test starts a local JDK HttpServer and points the API's message address
 * at it. The server thread hands the gzip-decoded request body to the test thread through a
 * blocking queue, and the test then polls the activity's messages list. findEdit walks a view tree
 * depth first to find the dialog's text field.
 */
package com.pelrofen.camcard.main.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The peer starts as the "UID" extra; a user id typed in the dialog (no "@") becomes the peer at once. */
    @Test
    public void aTypedUserIdBecomesThePeer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("UID", "1001");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_add_user).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText uid = (EditText) findEdit(dialog.getWindow().getDecorView());
        // The field starts with the "UID" extra passed in at the start of the test.
        assertEquals("1001", uid.getText().toString());
        uid.setText("2002");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted there, so the label reflects the new peer
        // before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2002", ((TextView) activity.findViewById(R.id.label_user)).getText().toString());
    }

    /** The typed message is sent to the message server (gzip-compressed, in chunks) and then listed. */
    @Test
    public void aSentMessageReachesTheServerAndIsListed() throws Exception {
        LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/send_msg", exchange -> {
            // The handler runs on the server's thread and decompresses the whole body before
            // queueing it.
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("X-IS-Message-ID", "m-1");
            // A length of -1 sends the status and the message-id header with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            TianShuAPI.getUserInfo().appendMAPI("http://127.0.0.1:" + server.getAddress().getPort());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("UID", "1001");
            ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            ((TextView) activity.findViewById(R.id.box_input)).setText("hello there");
            activity.findViewById(R.id.btn_send).performClick();

            // poll returns null after 20 seconds, so a request that never arrives fails here
            // instead of blocking forever.
            assertTrue(bodies.poll(20, TimeUnit.SECONDS).contains("\r\nMessage:hello there\r\n"));
            // Waits at most 100 × 20 ms = 2 seconds for the sent text to appear in the list.
            for (int i = 0; i < 100 && activity.messages.isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals("hello there", activity.messages.get(0));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Returns the first EditText in pre-order, or null when the tree holds none.
     */
    private static View findEdit(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
