/*
 * Checks that EntryActivity, started with the intent ShareActionWrapper builds for a chosen app
 * type, either starts that app's share page or finishes with an error result. Each test builds the
 * activity with Robolectric, runs only onCreate, and then reads what the activity started or
 * returned through its shadow. The WeChat tests target WXEntryActivity instead. The last one first
 * registers a WeChat package with the shadow package manager, so the code that looks for the app
 * finds one.
 */
package com.pelrofen.isshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The share entry screen hands the shared link to the app picked in the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    private static Intent entryIntent(String appType) {
        SharedData data = new SharedData("My card", "https://card.example/c/1", null, "Meet me", (String) null);
        return ShareActionWrapper.createEntryIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), data, appType);
    }

    @Test
    public void twitterShareOpensTheTweetPageWithTextAndLink() {
        // create() alone is enough: the activity starts the share from onCreate, so no resume is
        // needed before the shadow is read.
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class, entryIntent("com.twitter.android"))
                .create().get();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The tweet page is started for a result, and the test pins its request code to 10002.
        assertEquals(10002, started.requestCode);
        Uri page = started.intent.getData();
        assertEquals("twitter.com", page.getHost());
        // Text and link travel as separate query parameters, text and url, rather than being
        // joined into one string.
        assertEquals("Meet me", page.getQueryParameter("text"));
        assertEquals("https://card.example/c/1", page.getQueryParameter("url"));
    }

    @Test
    public void qqAndKakaoWithoutTheirAppsReportAnError() {
        EntryActivity qq = Robolectric.buildActivity(EntryActivity.class,
                entryIntent("com.tencent.mobileqq.activity.JumpActivity")).create().get();
        // No QQ package is installed under Robolectric, so the activity's own resultCode field
        // ends at -3.
        assertEquals(-3, qq.resultCode);

        EntryActivity kakao = Robolectric.buildActivity(EntryActivity.class,
                entryIntent("com.kakao.talk.activity.SplashConnectActivity")).create().get();
        // The Kakao case is read through the shadow instead: the activity finishes with result -3,
        // and the result intent echoes the app type back under extra_app_type.
        assertTrue(kakao.isFinishing());
        assertEquals(-3, shadowOf((Activity) kakao).getResultCode());
        assertEquals("com.kakao.talk.activity.SplashConnectActivity",
                shadowOf((Activity) kakao).getResultIntent().getStringExtra("extra_app_type"));
    }

    @Test
    public void weChatDirectShareWithoutWeChatClosesTheScreen() {
        Intent intent = entryIntent("com.tencent.mm.ui.tools.AddFavoriteUI");
        // The entry intent is pointed at WXEntryActivity and flagged as a timeline direct share.
        // With no WeChat installed, the activity only finishes.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(),
                com.pelrofen.isshare.wxapi.WXEntryActivity.class);
        intent.putExtra("timeline_direct_share", true);
        com.pelrofen.isshare.wxapi.WXEntryActivity wx = Robolectric
                .buildActivity(com.pelrofen.isshare.wxapi.WXEntryActivity.class, intent).create().get();
        assertTrue(wx.isFinishing());
    }

    @Test
    public void weChatChatShareOpensWeChatOnce() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new android.content.pm.ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        // The package carries one signature so that code which reads the installed app's
        // signatures finds one.
        weChat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        SharedData data = new SharedData("My card", "https://card.example/c/1", null, "Meet me", (String) null);
        com.pelrofen.isshare.wxapi.WXEntryActivity wx = Robolectric.buildActivity(com.pelrofen.isshare.wxapi.WXEntryActivity.class,
                ShareActionWrapper.createWeChatIntent(app, data, "com.tencent.mm.ui.tools.ShareImgUI", false)).create().get();
        assertEquals("com.tencent.mm", shadowOf(wx).getNextStartedActivity().getComponent().getPackageName());
        // getNextStartedActivity removes what it returns, so a second call returning null proves
        // WeChat was started exactly once.
        assertEquals(null, shadowOf(wx).getNextStartedActivity());
    }
}
