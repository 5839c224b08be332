/*
 * Entry point for sharing. init stores the application context and loads the QQ and WeChat app
 * keys from a JSON asset, and Options (the settings builder) can only be created after init.
 * share2 either launches one target directly or offers a choice of apps. Direct shares pack the
 * data and target into extras, store the callback in EntryActivity.shareCallback, and start
 * WXEntryActivity for the three WeChat targets or EntryActivity for anything else. Otherwise the
 * installed ACTION_SEND handlers for the MIME type are counted together with the custom
 * ShareActions to choose between a toast, launching the single option, and showing
 * ShareDialogFragment.
 */
package com.pelrofen.isshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.isshare.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ISShare
{


    /**
     * Filled by init from the QQ entry and read by EntryActivity when it creates the Tencent
     * instance.
     */
    public static String qqAppKey = "";
    public static String wechatAppKey = "";
    /**
     * Set once by init. It is also the guard that makes later init calls return at once, and
     * Options refuses to construct while it is null.
     */
    private static Context appContext;

    public static boolean isQQAppType(String appType)
    {
        if (TextUtils.isEmpty(appType))
            return false;

        // True only for the three QQ targets that shareViaTencent maps to shareToQQ,
        // addToQQFavorites and sendToMyComputer.
        if (!"com.tencent.mobileqq.activity.JumpActivity".equals(appType) && !"com.tencent.mobileqq.activity.qfileJumpActivity".equals(appType) && !
                "cooperation.qqfav.widget.QfavJumpActivity".equals(appType))
            return false;

        return true;
    }

    public static boolean isTwitterAppType(String appType)
    {
        if (TextUtils.isEmpty(appType))
            return false;

        // The second test covers the first, so any appType containing "twitter" matches. That
        // includes both com.twitter.android and its composer activity.
        if (!appType.contains("com.twitter.android") && !appType.contains("twitter"))
            return false;

        return true;
    }


    public static boolean isWeChatAppType(String appType)
    {
        if (TextUtils.isEmpty(appType))
            return false;

        // The same three WeChat names that share2 routes to WXEntryActivity.
        if (!"com.tencent.mm.ui.tools.ShareImgUI".equals(appType) && !"com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(appType) && !"com.tencent.mm.ui.tools.AddFavoriteUI".equals(appType))
            return false;

        return true;
    }


    /**
     * Loads the app keys once per process. The asset is expected to hold an appKeys array of
     * objects, each with appName and appKey. appName is matched case-insensitively against QQ and
     * WeChat, and other names are ignored. appContext is stored before parsing, so if reading or
     * parsing fails the error is only logged and later calls do not retry.
     */
    public static void init(Context context, String filename)
    {
        if (appContext != null)
        {
            return;
        }

        appContext = context.getApplicationContext();


        AssetManager am = context.getAssets();

        InputStream is = null;

        try
        {
            is = am.open(filename);
            byte[] buf = new byte[256];
            int length = 0;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // read returns -1 at end of stream, which ends the loop. The 256-byte buffer only sets
            // the chunk size.
            while ((length = is.read(buf)) > 0)
            {
                outStream.write(buf, 0, length);
            }
            String jsonStr = outStream.toString("utf-8");
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray appAry = jsonObject.getJSONArray("appKeys");
            for (int i = 0; i < appAry.length(); i++)
            {
                JSONObject item = appAry.getJSONObject(i);
                String appName = item.getString("appName");
                String appKey = item.getString("appKey");

                if (appName.equalsIgnoreCase("QQ"))
                {
                    ISShare.qqAppKey = appKey;
                } else if (appName.equalsIgnoreCase("WeChat"))
                {
                    ISShare.wechatAppKey = appKey;
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            // A failure while closing the asset stream is ignored; the keys already parsed are
            // kept.
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException ex)
                {
                }
            }
        }
    }

    /**
     * Always returns 0. In direct mode appID is non-null, because directShare() is true only when
     * an id was set.
     */
    public static int share2(Activity caller, SharedData shareData, Options shareOptions, ShareCallback callback)
    {

        if (shareOptions.directShare())
        {
            String appID = shareOptions.getDefaultDirectAppId();
            Bundle bnd = new Bundle();
            bnd.putBoolean("direct_share", true);
            // Any id containing "email" becomes the email target, and it is checked before sms, so
            // an id containing both goes to email. Every other id passes through unchanged as
            // AppType.
            if (appID.contains("email"))
            {
                bnd.putString("AppType", "email");
            } else if (appID.contains("sms"))
            {

                bnd.putString("AppType", "sms");
            } else
            {
                bnd.putString("AppType", appID);
            }

            bnd.putSerializable("extra_shared_data", shareData);

            Intent startIntent;

            // Both branches store the callback in the static EntryActivity field before starting
            // the activity, so it is in place when a result arrives.
            if (appID.equals("com.tencent.mm.ui.tools.ShareImgUI") || appID.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI") || appID.equals("com.tencent.mm.ui.tools.AddFavoriteUI"))
            {
                startIntent = new Intent(caller, WXEntryActivity.class);
                EntryActivity.shareCallback = callback;
            } else
            {
                startIntent = new Intent(caller, EntryActivity.class);
                EntryActivity.shareCallback = callback;
            }

            startIntent.putExtras(bnd);
            caller.startActivity(startIntent);
        } else
        {
            String mime = shareOptions.getMimeType();
            Intent queryIntent = new Intent(Intent.ACTION_SEND);
            queryIntent.addCategory(Intent.CATEGORY_DEFAULT);
            queryIntent.setType(mime);
            // Only activities matching CATEGORY_DEFAULT are counted, together with the custom
            // actions below.
            List<ResolveInfo> systemApps = caller.getPackageManager().queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
            int appCount = 0;
            if (systemApps != null)
            {
                appCount += systemApps.size();
            }

            List<ShareAction> shareActions = shareOptions.getShareAction();

            appCount += shareActions.size();

            // Worked cases: 0 system apps and 1 custom action launches that action's intent
            // directly. 1 system app and 0 custom actions launches it through DefaultAction. Two
            // or more options in any mix show the dialog.
            if (appCount == 0)
            {
                Toast.makeText(caller, R.string.isshare_util_a_msg_no_third_share_app, Toast.LENGTH_SHORT).show();
            } else if (appCount == 1)
            {
                // Because the total is 1, a single custom action means systemApps is empty. That
                // leaves the else branch with exactly one ResolveInfo.
                if (shareOptions.getShareAction().size() == 1)
                {
                    Intent data = shareOptions.getShareAction().get(0).share(caller, shareData);
                    // A null intent from the action starts nothing.
                    if (data != null)
                    {
                        caller.startActivity(data);
                    }
                } else
                {
                    ResolveInfo appinfo = systemApps.get(0);
                    ShareActionWrapper.DefaultAction emailAction = new ShareActionWrapper.DefaultAction(appinfo, null, null);
                    Intent data = emailAction.share(caller, shareData);
                    if (data != null)
                    {
                        caller.startActivity(data);
                    }
                }

            } else
            {
                try
                {
                    // The cast requires caller to be a FragmentActivity. Any failure is logged and
                    // no dialog appears.
                    ShareDialogFragment frag = ShareDialogFragment.newInstance(shareData, shareOptions, callback);
                    frag.setResolveInfos(systemApps);
                    frag.show(((FragmentActivity) caller).getSupportFragmentManager(), "ISShare");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }


        return 0;
    }

    public static boolean isFacebookAppType(String appType)
    {
        if (TextUtils.isEmpty(appType))
            return false;

        if (!appType.contains("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"))
            return false;

        return true;
    }

    public interface ShareCallback
    {
        /**
         * @param resultCode 分享结果码
         * @param appType    分享应用类型
         * @param appName    分享应用名称
         */
        void onResult(int resultCode, String appType, String appName);

        boolean onCustomShare(String appType, SharedData data, String appName);
    }

    /**
     * Fluent settings builder in which each setter returns this. Instances come only from get().
     */
    public static class Options implements Serializable
    {
        /**
         * dialog style {@link #style(int, int)}
         */
        public static final int STYLE_DIALOG = 0;
        /**
         * bottomsheet style {@link #style(int, int)}
         */
        public static final int STYLE_BOTTOMSHEET = 1;
        /**
         * grid layout {@link #style(int, int)}
         */
        public static final int STYLE_LAYOUT_GRID = 3;//grid
        /**
         * linear layout {@link #style(int, int)}
         */
        public static final int STYLE_LAYOUT_LIST = 2;//list
        /**
         * custom tittle dialog layout {@link #style(int, int)}
         */
        public static final int STYLE_CUSTOM_TITTLE_DIALOG = 4;
        /**
         * Package-visible and returned live by getShareAction, so share2 and the dialog see the
         * same list in insertion order.
         */
        ArrayList<ShareAction> shareActions = new ArrayList<>();
        private String mMime = "*/*";
        private String mTitle;

        private String[] mExcludeActivities;
        private int mPriorityShowActionsCount = 0;
        private String[] mPreferred;
        /**
         * Defaults are the grid layout (3) in a plain dialog (0).
         */
        private int mStyle = 3;
        private int mDialogStyle = 0;//0 means dialog style
        private int mCustomTitleViewResId;
        private boolean mCollapsed = false;

        private boolean isSharedByWxMiniProgram=false;
        /**
         * 是否通过微信小程序分享
         */
        protected boolean isSharedByWxMiniProgram()
        {
            return isSharedByWxMiniProgram;
        }

        public Options setShareByWxMiniProgram(boolean val){
            this.isSharedByWxMiniProgram=val;
            return this;
        }

        /**
         * Null means chooser mode. Any non-null id set through direct() switches share2 to direct
         * mode.
         */
        private String mDefaultDirectAppId;///* 是否要直接分享，不传值则表示不要直接分享 */


        /**
         * 指定MIME type，默认为“*&#47;*”
         *
         * @param type
         */
        public Options mimeType(String type)
        {
            mMime = type;
            return this;
        }

        /**
         * 直接分享
         *
         * @param parseID
         */
        public Options direct(String parseID)
        {
            mDefaultDirectAppId = parseID;
            return this;
        }

        /**
         * 获取是不是直接分享默认为不是
         */
        protected boolean directShare()
        {
            return mDefaultDirectAppId != null;
        }

        /**
         * 设置title
         *
         * @param title dialog /bottomSheet title
         */
        public Options title(String title)
        {
            mTitle = title;
            return this;
        }

        public Options setCustomTitle(int titleId)
        {
            mCustomTitleViewResId = titleId;
            return this;
        }

        public Options addShareAction(ShareAction shareAction)
        {
            shareActions.add(shareAction);
            return this;
        }

        /**
         * 排除掉不要的分享应用
         *
         * @param excludeActivity
         */
        public Options exclude(String[] excludeActivity)
        {
            mExcludeActivities = excludeActivity;
            return this;
        }


        /**
         * Call this method if you only want greater priority when displaying it on the Dialog/BottomSheet etc.
         *
         * @param prefer
         * @param n      the preferred top n of application.
         */
        public Options collapse(String[] prefer, int n)
        {
            // n must lie in 0..prefer.length. For example, three preferred ids accept n from 0 to
            // 3, and n = 4 throws. A valid call also turns on collapsed mode.
            if (n < 0 || n > prefer.length)
            {
                throw new IndexOutOfBoundsException("n can't > preferred length");
            }
            mPreferred = prefer;
            mPriorityShowActionsCount = n;
            mCollapsed = true;
            return this;
        }

        /**
         * @param prefer the preferred app ids
         * @return Options
         */
        public Options collapse(String[] prefer)
        {
            // Gives priority to every preferred id.
            return collapse(prefer, prefer.length);
        }

        /**
         * Grid{@link #STYLE_LAYOUT_GRID},List{@link #STYLE_LAYOUT_LIST} Style
         * <br> layout type
         * <br> Dialog {@link #STYLE_DIALOG},Bottom Sheet{@link #STYLE_BOTTOMSHEET},
         * {@link #STYLE_CUSTOM_TITTLE_DIALOG} style
         */
        public Options style(int dialog_style, int style)
        {
            mDialogStyle = dialog_style;
            mStyle = style;
            return this;
        }

        private Options()
        {
            // Throws unless ISShare.init has run, because the default title is read through the
            // stored application context.
            if (appContext == null)
            {
                throw new RuntimeException("使用分享模块，Application必须先初始化 ISShare.Init(this, \"isshare_config.json\");");
            }
            mTitle = appContext.getResources().getString(R.string.isshare_default_dlg_title);
        }

        public static Options get()
        {
            return new Options();
        }



        protected String getDefaultDirectAppId()
        {
            return mDefaultDirectAppId;
        }

        protected String getTitle()
        {
            return mTitle;
        }

        protected String[] getExcludeActivities()
        {
            return mExcludeActivities;
        }

        protected String getMimeType()
        {

            return mMime;
        }

        protected int getStyle()
        {
            return mStyle;
        }


        protected ArrayList<ShareAction> getShareAction()
        {
            // The live list, not a copy; changes made through it show up in the Options.
            return shareActions;
        }

        protected int getPriorityShowActionsCount()
        {
            return mPriorityShowActionsCount;
        }

        protected String[] getPreferred()
        {
            return mPreferred;
        }

        protected int getDialogStyle()
        {
            return mDialogStyle;
        }

        protected boolean isCollapsed()
        {
            return mCollapsed;
        }

        protected int getCustomTitleViewResId()
        {
            return mCustomTitleViewResId;
        }

    }

}
