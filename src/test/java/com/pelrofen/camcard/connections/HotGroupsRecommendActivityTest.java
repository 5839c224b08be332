package com.pelrofen.camcard.connections;

import static org.junit.Assert.assertEquals;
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
    HttpServer server;
    final List<String> requests = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        server.stop(0);
        BlockedIMApi.setCredentials(null, null);
    }

    /** A usual group name shows whole beside its member count and Join button on a small screen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theHotGroupsAreListedToJoin() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = "{\"data\":[{\"gid\":\"g1\",\"gname\":\"Shanghai Makers\",\"introduce\":\"Hardware people\",\"size\":12,\"capacity\":500}]}"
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
        for (int i = 0; i < 1250 && adapter.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("/get_hot_group?page=0&count=20&token=T1", requests.get(0));
        assertEquals("Suggested groups", activity.getTitle().toString());
        assertEquals(1, adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(list.getHeaderViewsCount());
        TextView name = row.findViewById(R.id.tv_name);
        assertEquals("Shanghai Makers", name.getText().toString());
        for (int line = 0; line < name.getLineCount(); line++) {
            assertEquals(0, name.getLayout().getEllipsisCount(line));
        }
        assertEquals("12/500", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(activity.getString(R.string.cc_630_group_list_join_btn),
                ((TextView) row.findViewById(R.id.btn_join)).getText().toString());
    }
}
