package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.view.CustomImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class ShowImImageActivityTest {

    /** A picture of a chat, opened in the picture viewer, is shown on the whole screen under its title. */
    @Test
    public void aChatPictureFillsTheViewer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(Const.imOriginalDir + "p1.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long session = ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
        long message = ChatHelper.addChatMessage(app, "1001", "Ann Lee", session,
                "{\"type\":1,\"msg_id\":\"m-p1\",\"from_name\":\"Ann Lee\",\"content\":{\"url\":\"p1.png\",\"size\":900,\"w\":64,\"h\":48}}",
                "m-p1", 2, 1L, 1, false, 1, -1);
        Intent intent = new Intent(app, ShowImImageActivity.class)
                .putExtra("EXTRA_SESSION_ID", session).putExtra("EXTRA_MESSAGE_ID", message);
        ShowImImageActivity viewer = Robolectric.buildActivity(ShowImImageActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();

        CustomImageView image = viewer.findViewById(R.id.img_chat_photo);
        View pager = viewer.findViewById(R.id.vp_image_message);
        assertTrue(image.getDrawable() != null);
        assertTrue(pager.getHeight() > 400);
        assertEquals(pager.getHeight(), image.getHeight());
        // its place in the chat's pictures is the title, light on the viewer's dark bar
        android.widget.TextView title = null;
        for (int i = 0; i < viewer.getToolbar().getChildCount(); i++) {
            View child = viewer.getToolbar().getChildAt(i);
            title = child instanceof android.widget.TextView ? (android.widget.TextView) child : title;
        }
        assertEquals("1/1", title.getText().toString());
        assertTrue(Color.red(title.getCurrentTextColor()) > 200 && Color.blue(title.getCurrentTextColor()) > 200);
    }
}
