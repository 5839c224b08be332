package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.view.CustomImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class ShowImImageActivityTest {

    /** A received picture of w x h, whose downloaded copy in the chat's pictures is given, opened in the viewer. */
    private static ShowImImageActivity openPicture(String name, int w, int h, Bitmap copy) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(Const.imOriginalDir + name)) {
            copy.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long session = ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
        long message = ChatHelper.addChatMessage(app, "1001", "Ann Lee", session,
                "{\"type\":1,\"msg_id\":\"m-" + name + "\",\"from_name\":\"Ann Lee\",\"content\":{\"url\":\"" + name
                        + "\",\"size\":3145728,\"w\":" + w + ",\"h\":" + h + "}}",
                "m-" + name, 2, 1L, 1, false, 1, -1);
        Intent intent = new Intent(app, ShowImImageActivity.class)
                .putExtra("EXTRA_SESSION_ID", session).putExtra("EXTRA_MESSAGE_ID", message);
        ShowImImageActivity viewer = Robolectric.buildActivity(ShowImImageActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    private static Bitmap picture(int w, int h, int color) {
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /** A picture of a chat, opened in the picture viewer, is shown on the whole screen under its title. */
    @Test
    public void aChatPictureFillsTheViewer() throws Exception {
        ShowImImageActivity viewer = openPicture("p1.png", 64, 48, picture(64, 48, Color.RED));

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

    /**
     * A big picture's viewer offers "View original (3.0MB)" over the small copy that the chat downloaded;
     * a tap downloads the original from the IM file server, and the viewer shows it and offers to save it.
     */
    @Test
    public void viewOriginalShowsTheDownloadedOriginal() throws Exception {
        try (SignedInImServer server = new SignedInImServer(message -> null)) {
            ByteArrayOutputStream original = new ByteArrayOutputStream();
            picture(1600, 1200, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, original);
            server.files.put("p2.png", original.toByteArray());
            ShowImImageActivity viewer = openPicture("p2.png", 1600, 1200, picture(320, 240, Color.RED));
            TextView button = viewer.findViewById(R.id.btn_download_ori_image);
            assertEquals("View original (3.0MB)", button.getText().toString());
            assertTrue(button.isShown());

            viewer.findViewById(R.id.container_download).performClick();
            for (int i = 0; i < 250 && button.isShown(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(!button.isShown());
            Bitmap shown = ((BitmapDrawable) ((CustomImageView) viewer.findViewById(R.id.img_chat_photo)).getDrawable()).getBitmap();
            assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

            // with the original at hand, the bar offers Save, which copies it to the gallery folder
            MenuItem save = viewer.getToolbar().getMenu().findItem(R.id.menu_save_to_local);
            assertTrue(save.isVisible());
            save.getActionView().performClick();
            assertEquals(viewer.getString(R.string.c_image_save_to_local_success, Const.cardImagesDir),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    /** A chat picture that is neither kept nor to be had shows the no-picture placeholder in the viewer, not a blank page. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureNotToBeHadShowsThePlaceholder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long session = ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
        long message = ChatHelper.addChatMessage(app, "1001", "Ann Lee", session,
                "{\"type\":1,\"msg_id\":\"m-gone\",\"from_name\":\"Ann Lee\",\"content\":{\"url\":\"gone.png\",\"w\":64,\"h\":48}}",
                "m-gone", 2, 1L, 1, false, 1, -1);
        Intent intent = new Intent(app, ShowImImageActivity.class)
                .putExtra("EXTRA_SESSION_ID", session).putExtra("EXTRA_MESSAGE_ID", message);
        ShowImImageActivity viewer = Robolectric.buildActivity(ShowImImageActivity.class, intent).setup().visible().get();
        CustomImageView image = viewer.findViewById(R.id.img_chat_photo);
        for (int i = 0; i < 150 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(image.getDrawable() != null);
    }
}
