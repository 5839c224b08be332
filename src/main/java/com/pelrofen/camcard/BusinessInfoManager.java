/*
 * Decides whether a promotional dialog may appear, and keeps the data behind that decision.
 * downloadBusinessInfo starts a thread whose DownloadTask sends getBusinessInfoParams to
 * TianShuAPI.queryAdvert. When the reply's version is new, or the download is forced, it stores
 * the raw JSON in the private file business_info.txt and the version in default SharedPreferences.
 * getBusinessTypeInfo later parses that file to pick an entry by type id. shouldShowDialog then
 * checks expiry, followed by either per-day display rules or weekly and monthly caps whose counts
 * also live in preferences. The stored version goes back out as a request parameter unless the
 * download is forced.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.connection.BusinessInfo;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.webview.WebViewActivity;

import app.capture.CaptureLauncher;
import app.startpicture.ExpandUtil;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessInfoManager {

    public static String SPLASH_DIALOG_SHOWING_KEY = "KEY_SPLASH_BUSINESS_DIALOG_SHOWING";

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static BusinessInfoManager INSTANCE = new BusinessInfoManager();
    }

    /**
     * Single listener, replaced by setCallback, invoked on the download thread rather than the
     * main thread.
     */
    private BusinessInfoCallback callback;

    public interface BusinessInfoCallback {
        void onBusinessInfoReady();
    }

    private BusinessInfoManager() {
    }

    public static BusinessInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Same default preferences that getBusinessInfoParams and DownloadTask use, so versions, day
     * stamps and counters share one store.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BcrApplication.getAppInstance()
                .getApplicationContext());
    }


    /**
     * Day stamp as yyyyMMdd in the default time zone; the dialog rules treat equal strings as the
     * same day.
     */
    public String getCurrentDate() {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Func: 将取启动窗广告所需要的参数封到一起
     */
    public String[] getBusinessInfoParams() {
        // The array is positional: DownloadTask overwrites index 7, the local version, so the
        // element order must not change.
        Context context = BcrApplication.getAppInstance().getApplicationContext();
        String app = ExpandUtil.getAppVersion(context);
        String language = ExpandUtil.getLanguage();
        String account_type = ExpandUtil.getAccountType(context);
        String type = "normal";
        String package_id = ExpandUtil.getAppEdition(BcrApplication.getAppInstance());
        String platform = "android";
        String country = ExpandUtil.getCountry();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String version = String.valueOf(preferences
                .getInt("business_info_local_version", 0));
        String table = "phone";
        String email = ExpandUtil.getUid(context);

        String[] businessInfoParams = new String[]{
                app,
                language,
                account_type,
                type,
                package_id,
                platform,
                country,
                version,
                table,
                email};
        return businessInfoParams;
    }

    public void setCallback(BusinessInfoCallback callback) {
        this.callback = callback;
    }

    public void openWebView(Context context, String url) {
        WebViewActivity.start(context, url);
    }

    //增加次数
    private void incrementDialogCount(String key, String formatDateRage) {
        // Adds one to the count of a weekly or monthly record and stamps it with today's date and
        // the given period. With no record it does nothing. If the third field is missing or not a
        // number, the exception is printed and the record stays as it was.
        SharedPreferences preferences = getPreferences();
        String statusString = preferences.getString(key, null);

        if (TextUtils.isEmpty(statusString)) {
            Util.d("GetBusinessInfoSingleton", "本地Sp为空");
            return;
        } else {
            try {
                String[] statusArray = statusString.split("_");
                int times = Integer.parseInt(statusArray[2]) + 1;
                saveDialogStatus(key, formatDateRage, getCurrentDate(), String.valueOf(times));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins period, date and count with underscores, the layout the readers split on '_'; commit()
     * writes synchronously, so the next read sees it.
     */
    private void saveDialogStatus(String key, String formatDateRage, String currentDate, String count) {
        StringBuilder statusInfoBuilder = AppUtils.newBuilderFour(formatDateRage,
                "_", currentDate, "_", count);
        Util.d("GetBusinessInfoSingleton", AppUtils.newBuilderOf("putBusinessValue:")
                .append(statusInfoBuilder.toString()).toString());
        SharedPreferences preferences = getPreferences();
        preferences.edit().putString(key, statusInfoBuilder.toString()).commit();
    }

    /**
     * func:是否可以为true，不可以为false
     * 规则：只针对周限制和月限制，日限制直接操作sp即可
     */
    private boolean canShowDialogToday(String formatDateRage, String currentDate, int showTimes, String key) {
        // Reads the record 'period_date_count' under key. It allows the dialog, and resets the
        // record to today with count 0, when no record exists, when the stored period differs from
        // formatDateRage, or when the text cannot be parsed. Within the same period it refuses if
        // the stored date is today or the count has reached showTimes.
        SharedPreferences preferences = getPreferences();
        String statusString = preferences.getString(key, null);
        String[] statusArray = null;
        if (TextUtils.isEmpty(statusString)) {
            Util.d("GetBusinessInfoSingleton", "本地Sp为空");
            saveDialogStatus(key, formatDateRage, currentDate, "0");
            return true;
        } else {
            try {
                statusArray = statusString.split("_");
                if (statusArray.length > 0) {
                    Util.d("GetBusinessInfoSingleton", "statusArray:" + statusArray[0] + statusArray[1] + statusArray[2] +
                            " cur:" + currentDate + " period:" + formatDateRage);
                    // Example with showTimes 2: 'W_D1_1' checked on day D2 of period W gives true.
                    // After incrementDialogCount the record is 'W_D2_2', so on D3 the count 2 is
                    // not below 2 and the result is false.
                    if (formatDateRage.equals(statusArray[0])) {
                        Util.d("GetBusinessInfoSingleton", "日期范围相等");
                        if (currentDate.equals(statusArray[1])) {
                            Util.d("GetBusinessInfoSingleton", "当日已弹出");
                            return false;
                        } else {
                            Integer time = Integer.parseInt(statusArray[2]);
                            if (time >= showTimes) {
                                Util.d("GetBusinessInfoSingleton", "当日未弹出,已到达最大次数");
                                return false;
                            } else {
                                Util.d("GetBusinessInfoSingleton", "当日未弹出,第" + (time + 1) + "次");
                                return true;
                            }
                        }
                    } else {
                        Util.d("GetBusinessInfoSingleton", "日期范围不相等,覆盖并弹框");
                        saveDialogStatus(key, formatDateRage, currentDate, "0");
                        return true;
                    }
                } else {
                    saveDialogStatus(key, formatDateRage, currentDate, "0");
                    return true;
                }
            } catch (Exception e) {
                Util.d("GetBusinessInfoSingleton", e.toString());
                saveDialogStatus(key, formatDateRage, currentDate, "0");
                return true;
            }
        }
    }

    /**
     * Day rules by info.display: 2 and 4 always allow and any other unlisted value refuses. Only
     * case 1 writes today's date under key; case 3 reads it without writing.
     */
    public boolean shouldShowByDisplay(BusinessInfo.BusinessTypeInfo info, String key) {
        boolean flag;
        int display = info.display;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (BcrApplication.getAppInstance().getApplicationContext());
        //1: 每天只弹一次并记录日期；3: 当日已记录则不弹
        switch (display) {
            case 1: {
                String currentData = getCurrentDate();
                if (!TextUtils.equals(currentData, preferences.getString(key, null))) {
                    preferences.edit().putString(key, currentData).commit();
                    flag = true;
                } else {
                    flag = false;
                }
                break;
            }
            case 2:
                flag = true;
                break;
            case 3: {
                String currentData = getCurrentDate();
                if (TextUtils.equals(currentData, preferences.getString(key, null))) {
                    flag = false;
                } else {
                    flag = true;
                }
                break;
            }
            case 4:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /** Posted (sticky) when the business card should show again, as after a log-in. */
    public static class UpdateEvent {
    }

    /** A log-in changes the account the offers are asked for (getBusinessInfoParams), so they are fetched anew. */
    public void setLoginState(boolean loggedIn) {
        if (loggedIn) {
            downloadBusinessInfo(true);
        }
    }

    /**
     * A new thread per call; the parameters are collected on the caller's thread when DownloadTask
     * is built.
     */
    public void downloadBusinessInfo(boolean forceUpdate) {
        new Thread(new DownloadTask(forceUpdate)).start();
    }

    /**
     * Func: 判断是否弹出窗口
     */
    public boolean shouldShowDialog(BusinessInfo.BusinessTypeInfo businfo, String key, boolean forcePop) {
        //判断该条信息是否过期
        boolean isExpire = false;
        // expire_time is compared with the clock in seconds, and -1 means no expiry; a null info
        // counts as expired.
        if (businfo != null) {
            long temptime;
            temptime = businfo.expire_time;
            if (temptime != -1 && temptime <= System.currentTimeMillis() / 1000) {
                //拿取的信息已过期
                isExpire = true;
            }
        } else {
            isExpire = true;
        }

        if (isExpire) {
            return false;
        }
        // With forcePop the server's show_mode decides; without it only display is used.
        if (forcePop) {
            BusinessInfo.ShowMode showMode = businfo.show_mode;

            if (showMode == null) {
                return false;

            }
            try {
                // always of '1' sets display to 1 on the passed object itself, so later users of
                // businfo see it too, and this path skips the weekly and monthly counters. A null
                // always throws, and the catch returns false.
                if (showMode.always.equals("1")) {
                    businfo.display = 1;
                    return shouldShowByDisplay(businfo, key);
                } else {
                    Util.d("GetBusinessInfoSingleton", "Data weekly:" + showMode.weekly + " monthly:" + showMode.monthly);
                    boolean weeklyFlag = false;
                    boolean monthlyFlag = false;
                    if (showMode.weekly > 0) {
                        weeklyFlag = canShowDialogToday(CaptureLauncher.formatDateRange(true, new Date()), getCurrentDate(), showMode.weekly, "base_4_4_business_ch_dialog_show_mode_week_key");
                    } else {
                        weeklyFlag = true;
                    }

                    if (showMode.monthly > 0) {

                        // Both checks run even when the weekly one refused, and each may reset its
                        // own record.
                        monthlyFlag = canShowDialogToday(CaptureLauncher.formatDateRange(false, new Date()), getCurrentDate(), showMode.monthly, "base_4_4_business_ch_dialog_show_mode_month_key");
                    } else {
                        monthlyFlag = true;
                    }
                    if (!weeklyFlag || !monthlyFlag) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Reached only when both caps allow: each record gets today's date and one more
            // showing. A key with no record stays empty, which happens when its cap is 0 or less
            // and it was never written.
            incrementDialogCount("base_4_4_business_ch_dialog_show_mode_week_key", CaptureLauncher.formatDateRange(true, new Date()));
            incrementDialogCount("base_4_4_business_ch_dialog_show_mode_month_key", CaptureLauncher.formatDateRange(false, new Date()));
            return true;
        } else {
            return shouldShowByDisplay(businfo, key);
        }
    }

    /**
     * Ret:窗口信息
     * Usages: 存在本地文件里，解析
     *
     * @return BusinessTypeInfo
     */
    public BusinessInfo.BusinessTypeInfo getBusinessTypeInfo(int type_id) {
        // Reads the whole file into memory and decodes it with the platform default charset; a
        // missing file or bad JSON leaves object null, shown only by a printed stack trace.
        JSONObject object = null;
        try {
            FileInputStream fis = BcrApplication.getAppInstance().getApplicationContext().
                    openFileInput("business_info.txt");
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            fis.close();
            baos.close();
            String str = new String(baos.toByteArray());
            object = new JSONObject(str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BusinessInfo businessInfo = new BusinessInfo(object);
        BusinessInfo.BusinessTypeInfo ok = null;
        try {
            if (businessInfo.data == null || businessInfo.data.list == null) return null;
            // No break, so when several entries share type_id the last one wins, returning the
            // first element of its inner list. An empty inner list throws and is caught, keeping
            // any earlier match or null.
            for (int i = 0; i < businessInfo.data.list.length; i++) {
                if (businessInfo.data.list[i].type_id == type_id) {
                    ok = businessInfo.data.list[i].list[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;

    }

    private class DownloadTask implements Runnable {
        private boolean forceUpdate;
        private String[] params;

        public DownloadTask(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            params = getBusinessInfoParams();
        }

        @Override
        public void run() {
            String businessString = null;
            // Index 7 is the local version; sending 0 matches the request of a device with nothing
            // stored.
            if (forceUpdate) {
                params[7] = String.valueOf(0);
            }
            try {
                businessString = TianShuAPI.queryAdvert(params);
                Util.info("GetBusinessInfoSingleton", "Downloaded BusinessInfo = " + params);
            } catch (TianShuException e) {
                e.printStackTrace();
            }
            // A failed query returns before the callback, so the listener hears only of replies
            // that arrived.
            if (businessString == null) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(businessString);
                BusinessInfo businessInfo = new BusinessInfo(obj);
                Context context = BcrApplication.getAppInstance().getApplicationContext();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Only ret 0 replies are stored; a missing data block throws NullPointerException,
                // caught below.
                if (businessInfo.ret == 0) {
                    //写入文件
                    int version = businessInfo.data.version;
                    //forceUpdate忽略本地版本号
                    if (version != 0) {
                        // A version of 0 is never stored. Otherwise the reply is saved when forced
                        // or when the version differs, and the version is committed before the
                        // file is written.
                        if (forceUpdate || version != preferences.getInt("business_info_local_version", 0)) {

                            preferences.edit().putInt("business_info_local_version", version).commit();
                            FileOutputStream fos = BcrApplication.getAppInstance().getApplicationContext().
                                    openFileOutput("business_info.txt", Context.MODE_PRIVATE);
                            fos.write(businessString.getBytes());
                            fos.flush();
                            fos.close();

                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                //解析的数据为空
                e.printStackTrace();
            }
            // Runs after every non-null reply, whatever the parse or write outcome.
            if (callback != null) {
                callback.onBusinessInfoReady();
            }
        }
    }
}
