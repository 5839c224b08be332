/*
 * Checks that LogAgent, started without a channel, keeps action and page view events in its
 * DBCache. When a channel reports that it is connected, the agent sends them together in one
 * message and empties the cache. The agent singleton is cleared before the test. Other threads may
 * log into the same agent, so only events whose pi is "CCMain" are counted. Polling loops wait on
 * the background writes and the send.
 */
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
        /**
         * Filled from the agent's sending thread; the test reads it only while holding the
         * channel's lock.
         */
        final List<JSONObject> sent = new ArrayList<JSONObject>();
        /**
         * Kept so the test can call onConnected itself, as if a connection had been made.
         */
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
        // The sLogAgent singleton is nulled by reflection, so Init builds a fresh agent for this
        // app.
        java.lang.reflect.Field f = LogAgent.class.getDeclaredField("sLogAgent");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** This test's events (page CCMain): the app's own threads, and those left by earlier tests, record theirs in the same agent. */
    static List<JSONObject> own(JSONArray events) throws Exception {
        List<JSONObject> own = new ArrayList<JSONObject>();
        for (int i = 0; i < events.length(); i++) {
            // Events from other pages, sent by the app's own threads or by earlier tests, are
            // skipped by their pi field.
            if ("CCMain".equals(events.getJSONObject(i).optString("pi"))) {
                own.add(events.getJSONObject(i));
            }
        }
        return own;
    }

    static int cached(DBCache cache) throws Exception {
        JSONArray events = new JSONArray();
        // Each cached row's logData is gathered into one array, so own can filter it the same way
        // as a sent message.
        for (LogData row : cache.loadFromCache(0)) {
            events.put(row.logData);
        }
        return own(events).size();
    }

    /** Without a channel events wait in the disk cache; a connection sends them in one message. */
    @Test
    public void cachedEventsAreSentOnConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No channel is given, so events can only go to the disk cache.
        LogAgent.Init(app, null);
        LogAgent.updateBaseInfo("u1", "v1");
        LogAgent.action("CCMain", "click_add", LogAgent.json().add("n", 1).get());
        LogAgent.pageView("CCMain");

        DBCache cache = new DBCache(app);
        // Waits up to 500 × 20 ms for both own events to reach the cache.
        for (int i = 0; i < 500 && cached(cache) < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, cached(cache));

        Channel channel = new Channel();
        LogAgent.UpdateSocketChannel(channel);
        // Firing onConnected makes the agent flush the cache through the channel.
        channel.callback.onConnected();
        for (int i = 0; i < 500 && cached(cache) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, cached(cache));
        List<JSONObject> messages = new ArrayList<JSONObject>();
        synchronized (channel) {
            for (JSONObject sent : channel.sent) {
                // Only messages holding at least one CCMain event are counted. There must be
                // exactly one, so both events were batched together.
                if (!own(sent.getJSONArray("data")).isEmpty()) {
                    messages.add(sent);
                }
            }
        }
        assertEquals(1, messages.size());
        JSONObject msg = messages.get(0);
        // The ui field carries the user id given to updateBaseInfo.
        assertEquals("u1", msg.getString("ui"));
        List<JSONObject> data = own(msg.getJSONArray("data"));
        assertEquals(2, data.size());
        // The events keep their logging order: the action with its d payload first, then the page
        // view.
        assertEquals("action", data.get(0).getString("type"));
        assertEquals("click_add", data.get(0).getString("ai"));
        assertEquals(1, data.get(0).getJSONObject("d").getInt("n"));
        assertEquals("pageview", data.get(1).getString("type"));
    }
}
