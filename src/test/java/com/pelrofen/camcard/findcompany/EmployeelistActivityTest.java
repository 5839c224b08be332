/*
 * Checks the company employee list opened from a link whose query holds company_id and, in one
 * case, total. A local HttpServer answers /get_employee_list with a fixed reply, and its address
 * is passed to TianShuAPI's appendSAPI before the activity starts. The IM fake answers nothing.
 * The tests poll by sleeping and draining the main looper until rows appear or the progress bar
 * goes, then check the row text, that the private message button's label fits, that tapping it
 * starts FastCreateMyCardActivity, and the empty-list text. Each test stops its local server in
 * finally.
 */
package com.pelrofen.camcard.findcompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.tianshu.TianShuAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A company's employees, opened as the company page's link opens them: the server's list shows. */
@RunWith(RobolectricTestRunner.class)
public class EmployeelistActivityTest {

    @Test
    public void theCompanysEmployeesShowAndAPrivateMessageAsksForMyCard() throws Exception {
        // Two employees; the second has card_type 2, status 1 and style 3, and its row is expected
        // to carry a section header and the private message button.
        HttpServer http = employeeServer("{\"ret\":0,\"data\":[{\"user_id\":\"3000\",\"name\":\"Ann Lee\",\"title\":\"Buyer\",\"card_type\":1,\"style\":1},"
                + "{\"user_id\":\"2000\",\"name\":\"Bo Chen\",\"title\":\"Engineer\",\"card_type\":2,\"status\":1,\"style\":3}]}");
        // The IM fake's lambda returns null for every request; it is opened for the signed-in
        // session, not for any reply.
        try (SignedInImServer im = new SignedInImServer(m -> null)) {
            // The local server's base address, built from the port it was actually given, goes to
            // appendSAPI so the employee request can reach it.
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + http.getAddress().getPort());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeelistActivity.class)
                    .setData(Uri.parse("https://info.example/employees?company_id=c1&total=2"));
            EmployeelistActivity activity = Robolectric.buildActivity(EmployeelistActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.lv_employee_list);
            // Up to 500 passes of 20 ms each, stopping once both rows are bound.
            for (int i = 0; i < 500 && list.getChildCount() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
            assertEquals(activity.getString(R.string.cc656_tips_no_ch_emploee),
                    ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_header)).getText().toString());
            // the private message button's word fits in it
            Button message = list.getChildAt(1).findViewById(R.id.btn_tmp_chat);
            assertEquals(activity.getString(R.string.cc656_send_private_msg), message.getText().toString());
            // The text layout's height must fit inside the button's height minus its top and
            // bottom padding, meaning the label is not clipped vertically.
            assertTrue(message.getLayout().getHeight() <= message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());

            // with no card of one's own, a private message starts by making one
            message.performClick();
            // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity
            // call below can still read it.
            for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(FastCreateMyCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no delay.
            http.stop(0);
        }
    }

    /** A company with no employees on the server says so. */
    @Test
    public void aCompanyWithNoEmployeesSaysSo() throws Exception {
        HttpServer http = employeeServer("{\"ret\":0,\"data\":[]}");
        try (SignedInImServer im = new SignedInImServer(m -> null)) {
            TianShuAPI.getUserInfo().appendSAPI("http://127.0.0.1:" + http.getAddress().getPort());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmployeelistActivity.class)
                    .setData(Uri.parse("https://info.example/employees?company_id=c1"));
            EmployeelistActivity activity = Robolectric.buildActivity(EmployeelistActivity.class, intent).setup().get();
            TextView empty = activity.findViewById(R.id.tv_list_emptyview);
            // The wait ends when the progress bar is no longer visible, which is when the empty
            // view should be showing.
            for (int i = 0; i < 500 && activity.findViewById(R.id.pb_load_data).getVisibility() == android.view.View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(empty.isShown());
            assertEquals(activity.getString(R.string.cc656_employeelist_empty), empty.getText().toString());
        } finally {
            http.stop(0);
        }
    }

    /** A local card server whose employee list answers reply. */
    private static HttpServer employeeServer(String reply) throws java.io.IOException {
        // Port 0 lets the system pick a free port; callers read the real one from getAddress().
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/get_employee_list", exchange -> {
            // The content length sent is the UTF-8 byte count, not the string length, so non-ASCII
            // replies are not cut short.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange finishes the response; without it the client could wait for
            // more body.
            exchange.close();
        });
        http.start();
        return http;
    }
}
