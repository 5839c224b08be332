package com.pelrofen.camcard.mycard;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.View;
import android.widget.*;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.*;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.CardContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H6GroupTest {
    @Test
    public void walk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = new SignedInImServer(m -> "5002".equals(m.optString("api_type")) && told.getAndSet(false)
                ? "{\"ret\":0,\"data\":[{\"time\":5000,\"msg\":{\"type\":0,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_gid\":\"g-w\","
                + "\"msg_id\":\"r-1\",\"time\":5000,\"content\":{\"text\":\"hello group\"}}}]}" : null)) {
            ContentValues group = new ContentValues();
            group.put("gid", "g-w");
            group.put("gname", "Shenzhen makers");
            group.put("master_uid", "1000");
            group.put("size", 2);
            app.getContentResolver().insert(CardContract.Groups.CONTENT_URI, group);
            for (String[] m : new String[][] {{"1000", "Ann Lee"}, {"1002", "Bo Chen"}}) {
                ContentValues mem = new ContentValues();
                mem.put("gid", "g-w"); mem.put("uid", m[0]); mem.put("name", m[1]); mem.put("type", 0);
                app.getContentResolver().insert(CardContract.GroupMembers.CONTENT_URI, mem);
            }
            ChatHelper.createSession(app, "Shenzhen makers", null, 1, "g-w", null);
            android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            ChatHelper.openChatPageWithFlags(from, "g-w", 2, false, true);
            ChatsDetailFragment.Activity chat = Robolectric.buildActivity(ChatsDetailFragment.Activity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            ((EditText) chat.findViewById(R.id.edt_input_text)).setText("hi all");
            chat.findViewById(R.id.btn_send).performClick();
            System.out.println("H6 sent " + server.next("5104"));
            told.set(true);
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            for (int i = 0; i < 150; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            for (int r = 0; r < list.getChildCount(); r++) System.out.println("H6 row " + r + " " + H6WalkTest.texts(list.getChildAt(r)));
            for (int r = 0; r < list.getChildCount(); r++) {
                View av = list.getChildAt(r).findViewById(R.id.img_userhead);
                if (av == null || !av.isShown()) continue;
                av.performClick();
                ShadowLooper.idleMainLooper();
                Intent sc = shadowOf(chat).getNextStartedActivity();
                System.out.println("H6 avatar " + r + " -> " + sc + " " + (sc == null ? "" : sc.getExtras()));
                if (sc != null && sc.getComponent() != null) {
                    android.app.Activity a = Robolectric.buildActivity(Class.forName(sc.getComponent().getClassName()).asSubclass(android.app.Activity.class), sc).setup().get();
                    for (int i = 0; i < 100; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
                    System.out.println("H6 short " + a.getClass().getName() + " " + a.getTitle());
                    MyCardScreensLayoutTest.draw(a.getWindow().getDecorView(), "h6_short_" + r);
                }
            }
            shadowOf(chat).clickMenuItem(R.id.menu_group_info);
            Intent info = shadowOf(chat).getNextStartedActivity();
            System.out.println("H6 info " + info);
            android.app.Activity ia = Robolectric.buildActivity(com.pelrofen.camcard.chat.group.LocalGroupInfoFragment.Activity.class, info).setup().get();
            for (int i = 0; i < 100; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
            MyCardScreensLayoutTest.draw(ia.getWindow().getDecorView(), "h6_group_info");
            System.out.println("H6 info title " + ia.getTitle());
        }
    }
}
