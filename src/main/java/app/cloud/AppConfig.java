/*
 * A process-wide settings store: load() fills one Properties object from a key=value stream, and
 * each getter reads one key and interprets it. Most getters trim the value and return true only
 * for the exact, case-sensitive text "true". Others return a string, a number chosen from a fixed
 * word list, or a flag limited to a date window. load() must run before any getter, because the
 * getters call trim on getProperty's result directly and so expect their key to be present.
 * RegionHelper reads the properties field directly.
 */
package app.cloud;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class AppConfig {

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares this one
     * Properties table.
     */
    private static AppConfig instance = new AppConfig();

    /**
     * Package-private so RegionHelper can read country_decide_by_system_lang itself. Only load()
     * fills it.
     */
    Properties properties = new Properties();

    private AppConfig() {

    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * The stream is read through an InputStreamReader with the platform default charset and is not
     * closed here, so the caller owns it. A second call adds keys to the same table, and repeated
     * keys overwrite earlier values. An IOException is printed and reported as false.
     */
    public boolean load(InputStream in) {
        try {
            properties.load(new InputStreamReader(in));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getMarketUserString() {
        // Whitespace around the value is dropped, so a value of only spaces yields "".
        String marketUser = properties.getProperty("market_user_string").trim();
        if (TextUtils.isEmpty(marketUser)) {
            return "";
        }
        return marketUser;
    }

    /**
     * A non-empty first line of the system file wins, used as read without trimming. If the file
     * is absent, empty or unreadable, the trimmed "vender" property is returned instead.
     */
    public String getVenderId() {
        String vender = "";
        File file = new File("/system/etc/Camcard_VenderId.txt");
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(in);
                String venderid = new BufferedReader(isr).readLine();
                if (!TextUtils.isEmpty(venderid)) {
                    vender = venderid;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The reader wraps this stream, so closing the FileInputStream is enough to
                // release the file.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (TextUtils.isEmpty(vender))
            vender = properties.getProperty("vender").trim();
        return vender;
    }

    // 是否有新功能提醒
    public boolean hasNewFeature() {
        String str = properties.getProperty("has_new_feature_in_this_version").trim();
        // The comparison is case-sensitive, so "TRUE", "yes" or "1" all read as false. The same
        // holds for every flag getter below.
        return TextUtils.equals("true", str);
    }

    // 是否是cloud版本
    public boolean isCloud() {
        String cloud = properties.getProperty("cloud").trim();
        return TextUtils.equals("true", cloud);
    }

    // 是否国际化
    public boolean isInternationalVersion() {
        String is_international_version = properties.getProperty("is_international_version")
                .trim();
        return TextUtils.equals("true", is_international_version);
    }

    // 是否特殊的市场
    public boolean isSpecialMarket() {
        // Returns true only when the flag is "true" and the current time lies inside the
        // configured begin/end dates. Otherwise it returns false.
        String is_special_market = properties.getProperty("is_special_market").trim();
        boolean isInTime = false;
        if (TextUtils.equals("true", is_special_market)) {
            String startTime = properties.getProperty("special_market_begin_time");
            String endTime = properties.getProperty("special_market_end_time");
            // If either date key is missing or empty, the result is false even with the flag on.
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                // Dates are parsed as midnight at the start of the given day in the default time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                try {
                    Date start = sdf.parse(startTime.trim());
                    Date end = sdf.parse(endTime.trim());
                    long currentTime = System.currentTimeMillis();
                    // Both bounds are inclusive, but the end is the midnight that begins the end
                    // day. Any moment later on that end day therefore falls outside the window.
                    if (currentTime >= start.getTime() && currentTime <= end.getTime()) {
                        isInTime = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            return isInTime;
        }
        return false;
    }

    // 是否需要强制登录
    public boolean isMustLogin() {
        String str = properties.getProperty("must_login").trim();
        return TextUtils.equals("true", str);
    }

    // 是否需要弹出升级引导
    public boolean isNeedShowUpgradeGuide() {
        String need_show_upgrade_guide = properties.getProperty("is_need_show_upgrade_guide")
                .trim();
        return TextUtils.equals("true", need_show_upgrade_guide);
    }

    // 是否使用扫描
    public boolean isUseScanner() {
        String use_scanner = properties.getProperty("use_scanner").trim();
        return TextUtils.equals("true", use_scanner);
    }

    // 是否有市场引导
    public boolean isShowMarketPicture() {
        String show = properties.getProperty("is_show_market_picture").trim();
        return TextUtils.equals("true", show);
    }

    // 显示流量提示
    public boolean isShowNetHint() {
        String need = properties.getProperty("show_net_hint").trim();
        return TextUtils.equals("true", need);
    }

    // Whether group chat is offered
    public boolean isGroupChatAvailable() {
        return TextUtils.equals("true", properties.getProperty("group_chat").trim());
    }

    // Whether the enterprise functions are offered
    public boolean isEnterpriseEnabled() {
        return TextUtils.equals("true", properties.getProperty("enterprise").trim());
    }

    // Whether the discovery tab shows the hot companies
    public boolean isHotCompanyEnabled() {
        return TextUtils.equals("true", properties.getProperty("hot_company").trim());
    }

    // Whether the app works without the cloud (no start-up network work)
    public boolean isOfflineMode() {
        return TextUtils.equals("true", properties.getProperty("offline_mode").trim());
    }

    // Whether login asks for the account's password (else a verification code is sent)
    public boolean isPasswordLoginEnabled() {
        return TextUtils.equals("true", properties.getProperty("password_login").trim());
    }

    // Whether this is a debug build
    public boolean isDebugBuild() {
        return TextUtils.equals("true", properties.getProperty("debug").trim());
    }

    // 是否Baidu定位
    public boolean isUseBaiduLocation() {
        String use = properties.getProperty("use_baidu_location").trim();

        return TextUtils.equals("true", use);

    }

    /**
     * Maps the trimmed "api" value to a number: "sandbox" gives 1, "prerelease" 2 and "alpha" 3.
     * Any other value gives 0.
     */
    public int getApiEnvironment() {
        String api = properties.getProperty("api").trim();
        if (TextUtils.equals("sandbox", api)) {
            return 1;
        } else if (TextUtils.equals("prerelease", api)) {
            return 2;
        } else if (TextUtils.equals("alpha", api)) {
            return 3;
        } else {
            return 0;
        }
    }
}
