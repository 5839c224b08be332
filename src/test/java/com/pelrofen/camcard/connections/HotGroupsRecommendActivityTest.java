/*
 * Checks the suggested-groups screen against a local HTTP server that records each request URI and
 * answers any path with the same two groups. BlockedIMApi gets the server's address and token T1
 * before the activity is built. tearDown stops the server and clears those credentials. The test
 * waits until the adapter holds more than its header and footer views, then checks the request,
 * the row count, and that both group names fit whole on a 320 by 470 dp screen.
 */
package com.pelrofen.camcard.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Recommended groups: the hot groups that the group server (a local one here) lists, to join. */
@RunWith(RobolectricTestRunner.class)
public class HotGroupsRecommendActivityTest {
    /**
     * Set in the test and stopped in tearDown.
     */
    HttpServer server;
    /**
     * Written on the server's handler thread and read by the test, hence a copy-on-write list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        server.stop(0);
        BlockedIMApi.setCredentials(null, null);
    }

    /** Group names of a few words show whole, with their member count and Join button, on a small screen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theHotGroupsAreListedToJoin() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // The second group's name is long, to check that it wraps onto more lines instead of
            // being cut.
            byte[] body = ("{\"data\":[{\"gid\":\"g1\",\"gname\":\"Osaka Robotics Makers\",\"introduce\":\"Hardware people\",\"size\":12,\"capacity\":500},"
                    + "{\"gid\":\"g2\",\"gname\":\"Rotterdam Harbour Logistics and Shipping Forwarders\",\"size\":3,\"capacity\":100}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // what the IM channel's start hands the group API for a signed-in user
        BlockedIMApi.setCredentials("http://127.0.0.1:" + server.getAddress().getPort(), "T1");

        HotGroupsRecommendActivity activity = Robolectric.buildActivity(HotGroupsRecommendActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_hotgroups_list);
        ListAdapter adapter = list.getAdapter();
        // Header and footer views count in the adapter, so the rows have arrived once the count
        // goes above them; the wait is up to 1250 passes of 20 ms.
        for (int i = 0; i < 1250 && adapter.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The first request asks for page 0 of 20 with the token set above.
        assertEquals("/get_hot_group?page=0&count=20&token=T1", requests.get(0));
        assertEquals("Suggested groups", activity.getTitle().toString());
        assertEquals(2, adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // An extra idle lets the rows be laid out before their positions and sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Checks the long-named row first, then the other.
        for (int i = 1; i >= 0; i--) {
            TextView name = list.getChildAt(list.getHeaderViewsCount() + i).findViewById(R.id.tv_name);
            int[] at = new int[2];
            name.getLocationInWindow(at);
            // Each name must have a width and end inside the window.
            assertTrue(name.getWidth() > 0 && at[0] + name.getWidth() <= list.getRootView().getWidth());
            // The text's laid-out height must fit inside the view between its paddings, so no line
            // is clipped.
            assertTrue(name.getLayout().getHeight() <= name.getHeight() - name.getTotalPaddingTop() - name.getTotalPaddingBottom());
            for (int line = 0; line < name.getLineCount(); line++) {
                // No line may end in an ellipsis.
                assertEquals(name.getText() + " line " + line, 0, name.getLayout().getEllipsisCount(line));
            }
        }
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Osaka Robotics Makers", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The member count shows as size/capacity, here 12 and 500.
        assertEquals("12/500", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(activity.getString(R.string.cc_630_group_list_join_btn),
                ((TextView) row.findViewById(R.id.btn_join)).getText().toString());
    }
}
