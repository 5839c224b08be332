/*
 * Shows a rate-this-app dialog at most once per 30 days and at most four times in total, keeping
 * the show count and last show time in default shared preferences. The close button only dismisses
 * the dialog; the rate button sets commentClicked, opens a store through openMarketComment and
 * dismisses; the dismiss listener logs a close only when that flag is unset, then resets it. Store
 * choice tries region, vendor and manufacturer specific packages before falling back to the
 * generic market URL in openMarketFallback.
 */
package com.pelrofen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;

public class CommentGuideUtil
{
    public static int reservedCount;
    
    public static int reservedLimit;
    
    /**
     * Set by the rate button just before it dismisses the dialog, then read and reset by the
     * dismiss listener; being static, it is shared by every dialog shown.
     */
    public static boolean commentClicked = false;
    
    /**
     * Returns true only when the dialog was shown by this call; it returns false when the show
     * limit is used up or the last show is under 30 days old.
     */
    public static boolean showCommentGuide(Context context, String from)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        
        int gTimes = pref.getInt("key_comment_times", 0);
        
        // 超过3次不再弹好评窗
        if (gTimes > 3)
        {
            return false;
        }
        
        long currentTime = System.currentTimeMillis();
        
        // -1 when the dialog was never shown, so on first use the elapsed time is the whole
        // current time and the check passes.
        long lastTime = pref.getLong("key_is_last_comment_time", -1);
        
        boolean result = false;
        // 30 * 24 * 3600 is 2,592,000 as an int; the long 1000l makes the last product
        // 2,592,000,000 ms, which is past the int maximum of 2,147,483,647.
        if (currentTime - lastTime > 30 * 24 * 3600 * 1000l)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.like_dialog_progress, null);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            
            builder.setView(view);
            builder.setCancelable(false);
            builder.setOnDismissListener(new CommentGuideDismissListener());
            
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            
            dialog.show();
            
            View v = view.findViewById(R.id.close);
            // Each button listener gets the dialog so it can dismiss it; that dismissal then runs
            // CommentGuideDismissListener.
            v.setOnClickListener(new CommentGuideCloseListener(dialog));
            
            TextView rateView = (TextView) view.findViewById(R.id.rate_it);
            rateView.setText(R.string.os_rate_popup_go);
            rateView.setOnClickListener(new CommentGuideRateListener(context, dialog));
            
            LogAgent.pageView("CCCommentGuide", LogAgent.json().add("from", from).get());
            
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Util.dip2px(context, 312f);
            dialog.getWindow().setAttributes(params);
            
            // Stores this show time and bumps the count: counts 0 to 3 pass the check above, so
            // the fourth show stores 4 and every later call returns false. commit() writes
            // synchronously.
            pref.edit().putLong("key_is_last_comment_time", currentTime).putInt("key_comment_times", gTimes + 1).commit();
            result = true;
            
        }
        else
        {
            return false;
        }
        return result;
        
    }
    
    /**
     * Opens a store page for this app. The context must be an Activity whose application is a
     * BcrApplication, or the casts throw ClassCastException. Outside the China region it goes
     * straight to openMarketFallback.
     */
    public static void openMarketComment(Context context)
    {
        boolean gotoMarket = false;
        Activity activity = ((Activity) context);
        BcrApplication application = (BcrApplication) activity.getApplication();
        if (Util.isChinaRegion())
        {
            application = (BcrApplication) activity.getApplication();
            String pkg = context.getString(R.string.android_chinese_market_url_all, application.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pkg));
            
            String vendor_id = BcrApplication.vendor;
            Util.d("MarketCommentUtil", "vendor_id:" + vendor_id);
            // Maps the build's vendor id to a store package; an unknown vendor, or Market_360,
            // leaves it empty so the manufacturer step runs next.
            String market = "";
            if ("Market_360".equals(vendor_id))
            {
                market = "";
            }
            else if ("Market_91".equals(vendor_id) || "Market_Baidu".equals(vendor_id))
            {
                market = "com.baidu.appsearch";
            }
            else if ("Market_Hiapk".equals(vendor_id))
            {
                market = "com.hiapk.marketpho";
            }
            else if ("Market_Tencent".equals(vendor_id))
            {
                market = "com.tencent.android.qqdownloader";
            }
            else if ("Market_Wandoujia".equals(vendor_id))
            {
                market = "com.wandoujia.phoenix2";
            }
            if (!TextUtils.isEmpty(market))
            {
                intent.setPackage(market);
                // Starts the store only if an activity in that package resolves the intent;
                // otherwise gotoMarket stays false and the next step is tried.
                if (null != intent.resolveActivity(context.getPackageManager()))
                {
                    context.startActivity(intent);
                    gotoMarket = true;
                }
            }
            if (!gotoMarket)
            {
                // 按手机厂商选择应用市场
                Intent manufacturerIntent = new Intent(Intent.ACTION_VIEW);
                manufacturerIntent.setData(Uri.parse(context.getString(R.string.android_chinese_market_url_all, application.getPackageName())));
                String manufacturer = Build.MANUFACTURER;
                Util.d("MarketCommentUtil", "mode:" + manufacturer);
                String manufacturerMarket = "";
                if (manufacturer.equalsIgnoreCase(""))
                {
                    manufacturerMarket = "";
                }
                else if (manufacturer.equalsIgnoreCase(""))
                {
                    manufacturerMarket = "";
                }
                else if (manufacturer.equalsIgnoreCase(""))
                {
                    manufacturerMarket = "";
                }
                // Same rule as the vendor step: an empty package or an unresolvable intent falls
                // through to the unpinned market intent below.
                if (!TextUtils.isEmpty(manufacturerMarket))
                {
                    manufacturerIntent.setPackage(manufacturerMarket);
                    if (null != manufacturerIntent.resolveActivity(context.getPackageManager()))
                    {
                        context.startActivity(manufacturerIntent);
                        gotoMarket = true;
                    }
                }
                if (!gotoMarket)
                {
                    // With no package set, any app that handles the URI may open it; if starting
                    // it throws, the generic store URL in openMarketFallback is tried.
                    try
                    {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse(context.getString(R.string.android_chinese_market_url_all, application.getPackageName())));
                        context.startActivity(marketIntent);
                    }
                    catch (Exception e)
                    {
                        openMarketFallback(context, application);
                    }
                }
            }
        }
        else
        {
            openMarketFallback(context, application);
        }
    }
    
    /**
     * Opens the general store page: edition 5 gets a fixed URL with no package name, and every
     * other edition gets the package-formatted general URL. The edition is read from the
     * application context, not from the application argument.
     */
    private static void openMarketFallback(Context context, BcrApplication application)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (((BcrApplication) context.getApplicationContext()).getEdition() == 5)
        {// /< 日语版本
            intent.setData(Uri.parse(context.getString(R.string.android_market_url_japanese)));
        }
        
        else
        {
            String pkg = context.getString(R.string.android_market_url_all, application.getPackageName());
            intent.setData(Uri.parse(pkg));
        }
        // Nothing opens when no activity resolves the URI, and a failed start is only logged.
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }
}
