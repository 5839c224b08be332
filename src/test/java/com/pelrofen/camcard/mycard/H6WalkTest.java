package com.pelrofen.camcard.mycard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.*;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.*;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import java.io.File;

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
public class H6WalkTest {
    @Test
    public void walk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
            ContactInfo peer = new ContactInfo();
            peer.setUserId("1002");
            peer.setName("Bo Chen");
            Intent intent = new Intent(app, ChatsDetailFragment.Activity.class)
                    .putExtra("EXTRA_SESSION_ID", ChatHelper.createSession(app, "Bo Chen", null, 0, "1002", null))
                    .putExtra("EXTRA_SESSION_TYPE", 0)
                    .putExtra("EXTRA_CARD_INFO", peer);
            ChatsDetailFragment.Activity chat = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            ((EditText) chat.findViewById(R.id.edt_input_text)).setText("see you at ten");
            chat.findViewById(R.id.btn_send).performClick();
            server.next("5000");
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            TextView sent = null;
            for (int i = 0; i < 250 && sent == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    TextView text = list.getChildAt(row).findViewById(R.id.tv_chat_info);
                    sent = text != null && text.isShown() && text.getText().toString().equals("see you at ten") ? text : sent;
                }
            }
            MyCardScreensLayoutTest.draw(chat.getWindow().getDecorView(), "h6_chat");
            sent.performLongClick();
            androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("H6 menu title " + menu.getListView().getCount());
            for (int i = 0; i < menu.getListView().getCount(); i++) System.out.println("H6 item " + menu.getListView().getItemAtPosition(i));
            menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
            ShadowLooper.idleMainLooper();
            ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            System.out.println("H6 clip " + (cm.getPrimaryClip() == null ? null : cm.getPrimaryClip().getItemAt(0).getText()));

            sent.performLongClick();
            menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            menu.getListView().performItemClick(menu.getListView().getChildAt(2), 2, 2);
            ShadowLooper.idleMainLooper();
            Intent fwd = shadowOf(chat).getNextStartedActivity();
            System.out.println("H6 fwd " + fwd);
            RecentChatList.Activity recent = Robolectric.buildActivity(RecentChatList.Activity.class, fwd).setup().get();
            ListView rows = null;
            for (int i = 0; i < 100; i++) { Thread.sleep(20); ShadowLooper.idleMainLooper(); }
            MyCardScreensLayoutTest.draw(recent.getWindow().getDecorView(), "h6_recent");
            rows = findList(recent.getWindow().getDecorView());
            System.out.println("H6 rows " + rows.getCount() + " title " + recent.getTitle());
            int ann = -1;
            for (int r = 0; r < rows.getChildCount(); r++) {
                View v = rows.getChildAt(r);
                String s = texts(v);
                System.out.println("H6 row " + r + " " + s);
                if (s.contains("Ann Lee")) ann = r;
            }
            rows.performItemClick(rows.getChildAt(ann), ann, rows.getItemIdAtPosition(ann));
            ShadowLooper.idleMainLooper();
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("H6 dialog " + d);
            MyCardScreensLayoutTest.draw(d.getWindow().getDecorView(), "h6_fwd_dialog");
            if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(-1).performClick();
            ShadowLooper.idleMainLooper();
            JSONObject to = server.next("5000");
            System.out.println("H6 forwarded " + to);
        }
    }

    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((android.view.ViewGroup) v).getChildAt(i)); if (l != null) return l; }
        return null;
    }
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
