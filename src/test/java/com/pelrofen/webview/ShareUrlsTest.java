/*
 * Checks the paths and query parameters of URLs that ShareUrls builds after a release config is
 * loaded into AppConfig. It also checks that WebShareUtil.saveBitmap writes a JPEG into a folder
 * that does not exist yet, and that it refuses a null bitmap.
 */
package com.pelrofen.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import app.cloud.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;

/** The pages the web screens open, and the pictures the share pages save. */
@RunWith(RobolectricTestRunner.class)
public class ShareUrlsTest {

    @Test
    public void messagePagesCarryTheirParameters() {
        // The app loads its config at start; the release servers here.
        AppConfig.getInstance().load(new ByteArrayInputStream("api=release\n".getBytes()));
        // The builder must encode the space in the group id, and getQueryParameter must decode it
        // back.
        Uri info = Uri.parse(ShareUrls.getMsgInfoUrl("g 42"));
        assertEquals("/app/private_msg/info", info.getPath());
        assertEquals("g 42", info.getQueryParameter("msg_group_id"));
        assertEquals("/app/private_msg/list", Uri.parse(ShareUrls.getMsgListUrl()).getPath());
        assertEquals("nav_search", Uri.parse(ShareUrls.getBenefitUrl("nav_search")).getQueryParameter("from"));
    }

    @Test
    public void savesBitmapAsJpegInNewFolder() throws Exception {
        // The nanoTime suffix gives a new folder name on each run, so saveBitmap has to create the
        // parent folder itself.
        File dir = new File(System.getProperty("java.io.tmpdir"), "p2share" + System.nanoTime());
        File out = new File(dir, "card.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertTrue(WebShareUtil.saveBitmap(bitmap, out.getPath()));
        assertTrue(out.length() > 0);
        // A null bitmap makes saveBitmap return false.
        assertFalse(WebShareUtil.saveBitmap(null, out.getPath()));
    }
}
