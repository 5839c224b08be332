package com.pelrofen.logagent;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelrofen.logagent.channel.ChannelSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogAgentTest {

    /** Sends that succeed; the messages are kept. */
    static class Channel implements SocketInterface {
        final List<JSONObject> sent = new ArrayList<JSONObject>();
        ChannelSDK.ChannelStatusCallback callback;

        @Override
        public void setCallback(ChannelSDK.ChannelStatusCallback callback) {
            this.callback = callback;
        }

        @Override
        public synchronized int sendMsg(JSONObject json, int apiType, int timeoutSec) {
            sent.add(json);
            return 0;
        }
    }

    /** The host keeps statics from test to test, each with a new app and folders: start afresh, as a new process. */
    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field f = LogAgent.class.getDeclaredField("sLogAgent");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Without a channel events wait in the disk cache; a connection sends them in one message. */
    @Test
    public void cachedEventsAreSentOnConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogAgent.Init(app, null);
        LogAgent.updateBaseInfo("u1", "v1");
        LogAgent.action("CCMain", "click_add", LogAgent.json().add("n", 1).get());
        LogAgent.pageView("CCMain");

        DBCache cache = new DBCache(app);
        for (int i = 0; i < 500 && cache.loadFromCache(0).size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, cache.loadFromCache(0).size());

        Channel channel = new Channel();
        LogAgent.UpdateSocketChannel(channel);
        channel.callback.onConnected();
        for (int i = 0; i < 500 && !cache.loadFromCache(0).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(0, cache.loadFromCache(0).size());
        assertEquals(1, channel.sent.size());
        JSONObject msg = channel.sent.get(0);
        assertEquals("u1", msg.getString("ui"));
        JSONArray data = msg.getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("action", data.getJSONObject(0).getString("type"));
        assertEquals("click_add", data.getJSONObject(0).getString("ai"));
        assertEquals(1, data.getJSONObject(0).getJSONObject("d").getInt("n"));
        assertEquals("pageview", data.getJSONObject(1).getString("type"));
    }
}
