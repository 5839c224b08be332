package com.pelrofen.camcard;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.DownloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The other apps that the jobs look up are named in the manifest's queries: Android 11 and later show an
 * app that targets 30 or more only those (the host shows it every app), so the share panel would list no
 * app, the camera and the installer of a downloaded update would not be found, and Rate the app would open
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageVisibilityTest {

    @Test
    public void theOtherAppsThatTheJobsLookUpAreNamedInTheQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<IntentFilter> queries = new ArrayList<>();
        NodeList intents = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("intent");
        for (int i = 0; i < intents.getLength(); i++) {
            Element intent = (Element) intents.item(i);
            if (!"queries".equals(intent.getParentNode().getNodeName())) continue;
            IntentFilter query = new IntentFilter();
            for (String tag : new String[] {"action", "category", "data"}) {
                NodeList parts = intent.getElementsByTagName(tag);
                for (int j = 0; j < parts.getLength(); j++) {
                    Element part = (Element) parts.item(j);
                    if (tag.equals("action")) query.addAction(part.getAttribute("android:name"));
                    if (tag.equals("category")) query.addCategory(part.getAttribute("android:name"));
                    if (part.hasAttribute("android:scheme")) query.addDataScheme(part.getAttribute("android:scheme"));
                    if (part.hasAttribute("android:mimeType")) query.addDataType(part.getAttribute("android:mimeType"));
                }
            }
            queries.add(query);
        }
        Intent[] lookedUp = {
                // the share panel (ISShare), for a text and for a QR code's picture
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"),
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/jpeg"),
                // an SMS share (EntryActivity, ChatMediaUtils.sendSmsIntent)
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "", null)),
                // the camera (Util.checkCamera)
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                // the downloaded update's installer (DownloadUtil.installApk)
                DownloadUtil.buildInstallIntent(app, null, new Intent(), false),
                // About -> Rate the app (CommentGuideUtil)
                new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.android_market_url_all, app.getPackageName())))};
        for (Intent intent : lookedUp) {
            boolean named = false;
            for (IntentFilter query : queries) {
                named |= query.match(app.getContentResolver(), intent, false, "queries") >= 0;
            }
            assertTrue(intent.toString(), named);
        }
    }
}
