/*
 * Builds the Intents that start a share and defines the ShareAction subclasses that choose among
 * them. Most targets do not send anything directly. Their share method packs the SharedData, plus
 * a target identifier under "AppType", into an intent for this app's EntryActivity or
 * WXEntryActivity. DefaultAction, and the file branch of createQQIntent, instead send ACTION_SEND
 * straight to a named activity of the other app. Target package and activity names are kept as
 * plain strings so they survive serialization, while the transient ResolveInfo and fragment
 * references do not. share can return null (from MoreAction or after a failed FileProvider
 * lookup), so callers must handle that.
 */
package com.pelrofen.isshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.pelrofen.BCRLite.R;
import com.pelrofen.isshare.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;

import java.io.Serializable;

/**
 * 封装的各种分享动作
 */
public class ShareActionWrapper {

    /**
     * All three extras travel in one Bundle. activityName is a fixed activity name such as
     * ShareImgUI, and isMiniProgram is true only when a WeChatShareAction was built with that
     * flag.
     */
    static Intent createWeChatIntent(Context context, SharedData shareData, String activityName, boolean isMiniProgram) {
        Bundle bundle = new Bundle();
        bundle.putString("AppType", activityName);
        bundle.putSerializable("extra_shared_data", shareData);
        bundle.putBoolean("share_by_wx_mini_program", isMiniProgram);
        Intent result = new Intent(context, WXEntryActivity.class);
        result.putExtras(bundle);
        return result;
    }

    /**
     * Uses the same "AppType" and "extra_shared_data" keys as createWeChatIntent but targets
     * EntryActivity. The callers here pass the fixed alias returned by their getAppId.
     */
    static Intent createEntryIntent(Context context, SharedData shareData, String activityName) {
        Bundle bundle = new Bundle();
        bundle.putString("AppType", activityName);
        bundle.putSerializable("extra_shared_data", shareData);

        Intent result = new Intent(context, EntryActivity.class);
        result.putExtras(bundle);
        return result;
    }

    /**
     * Builds exactly the same extras and target as createEntryIntent. The callers in this class
     * pass a package name ("com.twitter.android") rather than an activity name as AppType.
     */
    static Intent createEntryIntentForApp(Context context, SharedData shareData, String actionActivity) {
        Bundle bundle = new Bundle();
        bundle.putString("AppType", actionActivity);
        bundle.putSerializable("extra_shared_data", shareData);
        Intent result = new Intent(context, EntryActivity.class);
        result.putExtras(bundle);
        return result;
    }

    /**
     * Produces one of two intents. With a file, it is a direct ACTION_SEND to activityName inside
     * QQShareAction.PACKAGE_NAME, carrying the file as EXTRA_STREAM. Without a file, it is an
     * intent to EntryActivity whose bundle describes a link share. It returns null only when the
     * FileProvider lookup throws.
     */
    static Intent createQQIntent(Context context, SharedData shareData, String activityName) {
        Intent result;
        if (shareData.file != null) {
            result = new Intent(Intent.ACTION_SEND);
            result.setComponent(new ComponentName(QQShareAction.PACKAGE_NAME, activityName));
            Uri uri = null;
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    // The authority must match a provider declared in the manifest, or
                    // getUriForFile throws. The exception is logged, and no intent is returned.
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider.provider", shareData.file);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // The read grant is added on this path once the Uri lookup succeeded.
                result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(shareData.file);
            }
            result.putExtra(Intent.EXTRA_STREAM, uri);
            // A wildcard MIME type is set whatever the file extension, so every kind of file is
            // sent the same way.
            result.setType("*/*");
            return result;
        } else {
            Bundle bundle = new Bundle();
            // The link share uses req_type 1 with title, summary and targetUrl. A null field in
            // SharedData is simply stored as null.
            bundle.putInt("req_type", 1);
            bundle.putString("title", shareData.title);
            bundle.putString("summary", shareData.description);
            bundle.putString("targetUrl", shareData.url);
            if (!TextUtils.isEmpty(shareData.thumb)) {
                if (shareData.thumb.startsWith("http")) {
                    bundle.putString("imageUrl", shareData.thumb);
                } else {
                    bundle.putString("imageLocalUrl", shareData.thumb);
                }
            }
            // The plain JumpActivity target gets only AppType. The app name and the repeated link
            // fields below are added only for the other activity names.
            if ("com.tencent.mobileqq.activity.JumpActivity".equals(activityName)) {
                bundle.putString("AppType", "com.tencent.mobileqq.activity.JumpActivity");
            } else {
                // An activityName matching none of the three known names gets no AppType at all,
                // but it still receives the extra fields below.
                if ("com.tencent.mobileqq.activity.qfileJumpActivity".equals(activityName)) {
                    //发送到电脑
                    bundle.putString("AppType", "com.tencent.mobileqq.activity.qfileJumpActivity");
                } else if ("cooperation.qqfav.widget.QfavJumpActivity".equals(activityName)) {
                    //添加到收藏
                    bundle.putString("AppType", "cooperation.qqfav.widget.QfavJumpActivity");
                }
                // The string resource is the fallback. The installed package label replaces it
                // when the lookup succeeds; a NameNotFoundException is only logged and the
                // fallback is kept.
                String appName = context.getString(R.string.app_name);
                final PackageManager pm = context.getApplicationContext().getPackageManager();
                try {
                    ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                    appName = (String) pm.getApplicationLabel(info);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                bundle.putString("app_name", appName);
                // These repeat summary, targetUrl and thumb under a second set of keys. image_url
                // carries thumb unchanged, whether it is remote, local or null.
                bundle.putString("description", shareData.description);
                bundle.putString("url", shareData.url);
                bundle.putString("image_url", shareData.thumb);
            }
            result = new Intent(context, EntryActivity.class);
            result.putExtras(bundle);
            return result;
        }
    }

    /**
     * Generic action for an installed app found through a ResolveInfo. Subclasses override
     * getAppId and share to send specific apps through the entry activities instead.
     */
    public static class DefaultAction extends ShareAction implements Serializable {
        /**
         * Transient, so it is null after deserialization. The constructor copies the two name
         * strings below out of it so that the target survives.
         */
        public transient ResolveInfo resolveInfo;
        public String actionActivity;
        public String actionPackage;

        public DefaultAction(ResolveInfo resolveInfo) {
            this(resolveInfo, null, null);
        }

        /**
         * resolveInfo must be non-null because its activityInfo is read immediately. title and
         * drawable may be null and are filled in later by loadRes.
         */
        public DefaultAction(ResolveInfo resolveInfo, String title, Drawable drawable) {
            super(title, drawable);
            this.resolveInfo = resolveInfo;
            actionPackage = resolveInfo.activityInfo.packageName;
            actionActivity = resolveInfo.activityInfo.name;
        }

        @Override
        public boolean isCustomized() {
            return false;
        }

        @Override
        public String getAppId() {
            return actionActivity;
        }

        @Override
        public String getAppPkg() {
            return actionPackage;
        }

        /**
         * Fills in only a missing title or icon and keeps any value passed to the constructor. It
         * does nothing once resolveInfo is null, as after deserialization, and any exception from
         * loading is only logged.
         */
        public void loadRes(PackageManager packageManager) {
            try {
                if (resolveInfo != null) {
                    if (TextUtils.isEmpty(title)) {
                        title = resolveInfo.loadLabel(packageManager).toString();
                    }
                    if (drawable == null) {
                        drawable = resolveInfo.loadIcon(packageManager);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends straight to the resolved activity through an explicit class name, so no chooser
         * appears. The description goes in as the text, and the title as both subject and title.
         */
        @Override
        public Intent share(Context activity, SharedData shareData) {
            Uri uri = null;
            Intent sendIntent = null;
            try {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setClassName(actionPackage, actionActivity);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareData.description);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareData.title);
                sendIntent.putExtra(Intent.EXTRA_TITLE, shareData.title);
                if (shareData.file != null) {
                    // Same API 24 rule as createQQIntent. If the Uri lookup throws, no intent is
                    // returned.
                    if (Build.VERSION.SDK_INT > 23) {
                        try {
                            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider.provider", shareData.file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    } else {
                        uri = Uri.fromFile(shareData.file);
                    }
                    // A file is sent as a generic binary stream. Without a file, the intent is a
                    // text/plain share of the extras set above.
                    sendIntent.setType("application/octet-stream");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    sendIntent.setType("text/plain");
                }
            } catch (Exception e) {
                // Any other failure is logged, and the intent built so far is still returned.
                e.printStackTrace();
            }
            return sendIntent;
        }

        /**
         * Debug form, for example "ShareAction(2|Mail|com.example.ComposeActivity)" for order 2,
         * title "Mail" and that activity name.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("ShareAction(");
            builder.append(order).append("|").append(title).append("|");
            builder.append(actionActivity).append(")");
            return builder.toString();
        }
    }

    /**
     * Replaces the resolved activity with a fixed alias and sends through EntryActivity instead of
     * ACTION_SEND. The ResolveInfo is still required by the DefaultAction constructor and feeds
     * loadRes.
     */
    public static class FaceBookShareAction extends DefaultAction {
        /**
         * Same value as FaceBookStickyShareAction.REQUEST_CODE.
         */
        public static final int REQUEST_CODE = 10001;

        public FaceBookShareAction(ResolveInfo activity) {
            super(activity);
        }

        public FaceBookShareAction(ResolveInfo activity, String title, Drawable drawable) {
            super(activity, title, drawable);
        }

        @Override
        public String getAppId() {
            return "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
        }

        @Override
        public Intent share(Context activity, SharedData shareData) {
            return createEntryIntent(activity, shareData, getAppId());
        }
    }

    /**
     * Identifies the target by the package name returned from getAppId rather than by an activity,
     * and sends through createEntryIntentForApp.
     */
    public static class TwitterShareAction extends DefaultAction {
        public static final int REQUEST_CODE = 10002;

        public TwitterShareAction(ResolveInfo resolveInfo) {
            super(resolveInfo);
        }

        public TwitterShareAction(ResolveInfo resolveInfo, String title, Drawable drawable) {
            super(resolveInfo, title, drawable);
        }

        @Override
        public String getAppId() {
            return "com.twitter.android";
        }

        @Override
        public Intent share(Context activity, SharedData shareData) {
            return createEntryIntentForApp(activity, shareData, getAppId());
        }
    }

    /**
     * Passes the fixed ShareToTimeLineUI name as AppType to WXEntryActivity, always with the
     * mini-program flag off.
     */
    public static class WeChatTimeLine extends DefaultAction {
        public WeChatTimeLine(ResolveInfo resolveInfo) {
            super(resolveInfo);
        }

        public WeChatTimeLine(ResolveInfo resolveInfo, String title, Drawable drawable) {
            super(resolveInfo, title, drawable);
        }

        @Override
        public String getAppId() {
            return "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        }

        @Override
        public Intent share(Context activity, SharedData shareData) {
            return createWeChatIntent(activity, shareData, "com.tencent.mm.ui.tools.ShareToTimeLineUI", false);
        }
    }

    /**
     * Same routing as WeChatTimeLine but with the AddFavoriteUI name, and also never a
     * mini-program share.
     */
    public static class WeChatFavorite extends DefaultAction {
        public WeChatFavorite(ResolveInfo resolveInfo) {
            super(resolveInfo);
        }

        public WeChatFavorite(ResolveInfo resolveInfo, String title, Drawable drawable) {
            super(resolveInfo, title, drawable);
        }

        @Override
        public String getAppId() {
            return "com.tencent.mm.ui.tools.AddFavoriteUI";
        }

        @Override
        public Intent share(Context activity, SharedData shareData) {
            return createWeChatIntent(activity, shareData, "com.tencent.mm.ui.tools.AddFavoriteUI", false);
        }
    }

    /**
     * Passes the ShareImgUI name to WXEntryActivity. It is the only variant whose mini-program
     * flag can be true.
     */
    public static class WeChatShareAction extends DefaultAction implements Serializable {
        private static final String PACKAGE_NAME = "com.tencent.mm";

        /**
         * 微信分享标识
         */
        private boolean isShareByMiniProgram = false;

        public WeChatShareAction(ResolveInfo activity) {
            super(activity);
        }

        public WeChatShareAction(ResolveInfo activity, String title, Drawable drawable) {
            super(activity, title, drawable);
        }

        /**
         * Only this constructor can set the flag. The other two leave it false, and
         * createWeChatIntent stores it under "share_by_wx_mini_program".
         */
        public WeChatShareAction(ResolveInfo activity, String title, Drawable drawable, boolean isShareByMiniProgram) {
            super(activity, title, drawable);
            this.isShareByMiniProgram = isShareByMiniProgram;
        }

        @Override
        public String getAppId() {
            return "com.tencent.mm.ui.tools.ShareImgUI";
        }

        @Override
        public Intent share(Context activity, SharedData shareData) {
            return createWeChatIntent(activity, shareData, "com.tencent.mm.ui.tools.ShareImgUI", isShareByMiniProgram);
        }
    }

    /**
     * Builds the same extras as createEntryIntent inline, with the SplashConnectActivity name as
     * AppType, so the intent targets EntryActivity.
     */
    public static class KaKaoShareAction extends DefaultAction {

        public KaKaoShareAction(ResolveInfo resolveInfo) {
            super(resolveInfo);
        }

        public KaKaoShareAction(ResolveInfo resolveInfo, String title, Drawable drawable) {
            super(resolveInfo, title, drawable);
        }

        @Override
        public String getAppId() {
            return "com.kakao.talk.activity.SplashConnectActivity";
        }

        @Override
        public Intent share(Context activity, SharedData shareData) {
            Bundle bundle = new Bundle();
            bundle.putString("AppType", "com.kakao.talk.activity.SplashConnectActivity");
            bundle.putSerializable("extra_shared_data", shareData);
            Intent result = new Intent(activity, EntryActivity.class);
            result.putExtras(bundle);
            return result;
        }
    }

    /**
     * Built from a title and a drawable resource instead of a ResolveInfo, so no resolved activity
     * is needed to create it. It shares through EntryActivity exactly as FaceBookShareAction does.
     */
    public static class FaceBookStickyShareAction extends ShareAction implements Serializable {
        public static final int REQUEST_CODE = 10001;

        /**
         * Despite the parameter name, this takes a Context and uses it only to read the title
         * string.
         */
        public FaceBookStickyShareAction(Context resolveInfo) {
            super(resolveInfo.getString(R.string.os_facebook), R.drawable.ic_facebook60x60_copy);
        }

        public FaceBookStickyShareAction(String title, int drawableRes) {
            super(title, drawableRes);
        }

        @Override
        public String getAppId() {
            return "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
        }

        @Override
        public Intent share(Context text, SharedData shareData) {
            return createEntryIntent(text, shareData, getAppId());
        }
    }

    /**
     * Resource-based counterpart of TwitterShareAction, with the same package-name AppType and the
     * same entry intent.
     */
    public static class TwitterStickyShareAction extends ShareAction implements Serializable {
        public static final int REQUEST_CODE = 10002;

        public TwitterStickyShareAction(Context resolveInfo) {
            super(resolveInfo.getString(R.string.os_twitter), R.drawable.ic_twitter60x60_copy);
        }

        public TwitterStickyShareAction(String title, int drawableRes) {
            super(title, drawableRes);
        }

        @Override
        public String getAppId() {
            return "com.twitter.android";
        }

        @Override
        public Intent share(Context text, SharedData shareData) {
            return createEntryIntentForApp(text, shareData, getAppId());
        }
    }

    /**
     * Sends to the JumpActivity name through createQQIntent. A file goes straight to that
     * activity, while a link goes through EntryActivity with AppType as its only app-specific
     * extra.
     */
    public static class QQShareAction extends DefaultAction implements Serializable {
        public static final String PACKAGE_NAME = "com.tencent.mobileqq";
        public static final int REQUEST_CODE = 10103;

        /**
         * Static, so whichever activity receives the result can forward it to
         * Tencent.onActivityResultData without an action instance. The listener argument passed is
         * null.
         */
        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }

        public QQShareAction(ResolveInfo activity) {
            super(activity);
        }

        public QQShareAction(ResolveInfo activity, String title, Drawable drawable) {
            super(activity, title, drawable);
        }

        @Override
        public String getAppId() {
            return "com.tencent.mobileqq.activity.JumpActivity";
        }

        @Override
        public Intent share(Context activity, SharedData shareData) {
            return createQQIntent(activity, shareData, "com.tencent.mobileqq.activity.JumpActivity");
        }

    }
    /**
     * Same routing with the QfavJumpActivity name. In the link case, createQQIntent adds AppType,
     * app_name and the repeated link fields for this name.
     */
    public static class QQCollectionShareAction extends DefaultAction implements Serializable {
        public static final String PACKAGE_NAME = "com.tencent.mobileqq";
        public static final int REQUEST_CODE = 10105;

        public QQCollectionShareAction(ResolveInfo activity) {
            super(activity);
        }

        public QQCollectionShareAction(ResolveInfo activity, String title, Drawable drawable) {
            super(activity, title, drawable);
        }

        @Override
        public String getAppId() {
            return "cooperation.qqfav.widget.QfavJumpActivity";
        }

        @Override
        public Intent share(Context activity, SharedData shareData) {
            return createQQIntent(activity, shareData, "cooperation.qqfav.widget.QfavJumpActivity");
        }
    }

    /**
     * Sends to the qfileJumpActivity name through createQQIntent. It has its own request code and
     * the same static result forwarder as QQShareAction.
     */
    public static class QQComputerShareAction extends DefaultAction implements Serializable {
        public static final String PACKAGE_NAME = "com.tencent.mobileqq";
        public static final int REQUEST_CODE = 10106;

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }

        public QQComputerShareAction(ResolveInfo activity) {
            super(activity);
        }

        public QQComputerShareAction(ResolveInfo activity, String title, Drawable drawable) {
            super(activity, title, drawable);
        }

        @Override
        public String getAppId() {
            return "com.tencent.mobileqq.activity.qfileJumpActivity";
        }

        @Override
        public Intent share(Context activity, SharedData shareData) {
            return createQQIntent(activity, shareData, "com.tencent.mobileqq.activity.qfileJumpActivity");
        }
    }

    /**
     * 占位action, 提供一些按钮操作
     */
    public static class MoreAction extends ShareAction implements Serializable {
        /**
         * Transient, so the fragment is not serialized along with the action.
         */
        private transient ShareDialogFragment mFragment;

        public MoreAction(ShareDialogFragment fragment) {
            super(fragment.getString(R.string.isshare_more), R.mipmap.isshare_ic_more);
            mFragment = fragment;
        }

        public MoreAction(String text, int drawableRes, ShareDialogFragment fragment) {
            super(text, drawableRes);
            mFragment = fragment;
        }

        /**
         * Starts nothing: it reports the click back to the fragment and returns null, which
         * callers of share must accept.
         */
        @Override
        public Intent share(Context activity, SharedData shareData) {
            mFragment.onItemClicked(this);
            return null;
        }

        @Override
        public boolean isCustomized() {
            return false;
        }

        /**
         * A fixed identifier that is not tied to any installed package.
         */
        @Override
        public String getAppId() {
            return "share_cc_more";
        }
    }
}
