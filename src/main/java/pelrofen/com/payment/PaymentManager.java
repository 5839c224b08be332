/*
 * Static entry point for a license check and purchase flow, with all of its state held in static
 * fields. init binds the Application as the ValueProvider, and startVerify stores the callback,
 * product id, product name, market URL and verify flag before opening PreVerifyActivity.
 * checkLicense asks the license server through queryProperty and passes the reply to the
 * callback's verify. If that fails, it asks LicenseServer for a registered license and reports the
 * result to onLicenseResult. The other methods cover store availability by country, a feedback
 * e-mail, delayed keyboard show and hide, a locale tag, screen orientation and logging gated by
 * logDisabled.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.license.LicenseServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

public class PaymentManager {

    /**
     * Supplied to startVerify. verify receives proof text already normalized by
     * PaymentManager.verify, onLicenseResult gets the registered-license result from checkLicense,
     * and the notify methods discard the String returned by onVerifyStart and onVerifyEnd.
     */
    public interface VerifyCallback {
        public boolean verify(String deviceId, String productId, String proofTxt, Context context);

        public void onLicenseResult(Context context, boolean ifLicenseAvailable);

        String onVerifyStart();

        String onVerifyEnd();
    }

    /**
     * Set only by init; queryProperty sends its getValue() as client_app, and a null module there
     * ends in otherMessage through the generic catch.
     */
    public static ValueProvider module;

    static String productId = null;

    public static String productName = null;

    /**
     * Parsed as the data of the VIEW intent in isMarketAvailable and replaced on every
     * startVerify.
     */
    public static String marketUrl = "";

    public static boolean needVerify = false;

    /**
     * Null until startVerify; every method here checks it before use, so earlier calls return
     * false or only log.
     */
    private static VerifyCallback verifyCallback;

    /**
     * Lower-case two-letter country codes; isMarketAvailable returns false when the detected
     * country is in this set.
     */
    private static HashSet<String> marketExcludedCountries = new HashSet<String>(Arrays.asList(new String[]{"cn",
            "tw",
            "ao",
            "ag",
            "uz",
            "uy",
            "ug",
            "bo",
            "by",  // 白俄罗斯
            "kw", // 科威特
            "np",
            "ne",
            "ng",
            "ye",
            "pe",
            "tn",
            "bz",
            "bs",
            "am",   //亚美尼亚
            "jo",
            "pk", //巴基斯坦
            "na", //纳米比亚
            "gn", //几内亚
            "pg", //巴布亚新几内亚
            "la", //老挝
            "ga", //加蓬
            "py",
            "bw",
            "pa",
            "mz",
            "bh",
            "qa",
            "sv",
            "rw",
            "bf",
            "bj",
            "id",
            "md",
            "zm",
            "gt",
            "ma",
            "vn",
            "ec",
            "fj",
            "az", // 阿塞拜疆
            "kg",
            "lk",
            "dz", //阿尔及利亚
            "co", //哥伦比亚
            "cl",
            "cv",
            "al",
            "cr",
            "kh",
            "om",
            "tm",
            "mu",
            "aw",
            "tz",
            "ba",
            "mk",
            "tj",
            "zw",
            "my",
            "tg",
            "hn",
            "ml",
            "do",
            "ht",
            "lb",
            "ve",
            "jm",
            "bd",
            "tt",
            "an"
    }));

    /**
     * Hard-coded true, so logDebug, logError and logErrorWithException print nothing unless it is
     * changed.
     */
    private static boolean logDisabled = true;

    private static boolean storeCheckEnabled = true;

    public static boolean verify(String deviceId, final String productId, final String proofTxt, Context context) {
        if (verifyCallback == null || TextUtils.isEmpty(proofTxt)) {
            return false;
        }
        // Normalizes the proof, e.g. " ab-cd_ef " becomes "ABCDEF", so dashes, underscores,
        // surrounding spaces and case do not affect the callback's check.
        String preprocessedText = proofTxt.trim()
                .replace("-", "")
                .replace("_", "")
                .toUpperCase();
        return verifyCallback.verify(deviceId, productId, preprocessedText, context);
    }

    public static String notifyVerifyEnd() {
        if (verifyCallback != null) {
            // The callback's return value is dropped, and this method always returns null.
            verifyCallback.onVerifyEnd();
        } else {
            logError("Payment", "Verify is null");
        }
        return null;
    }

    public static String getNetworkType(Context context) {
        boolean wifiConnected = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Only a connected Wi-Fi active network counts. A null context, no active network, or
            // any other network type all report mobile.
            wifiConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        if (wifiConnected) {
            return "&net=" + "wifi";
        } else {
            return "&net=" + "mobile";
        }
    }

    public static boolean isMarketAvailable(Context context) {
        if (storeCheckEnabled) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(marketUrl));

            // Restricts resolution to the package com.android.vending and requires exactly one
            // matching activity; zero or several give false.
            intent.setPackage("com.android.vending");
            List<ResolveInfo> list = packageManager.queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean marketAvailable = list != null && list.size() == 1;
            if (marketAvailable) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The network country is used as returned, and only the locale fallback is
                // lower-cased; an empty locale country gives false.
                String country = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = context.getResources().getConfiguration().locale.getCountry();
                    if (TextUtils.isEmpty(country)) {
                        return false;
                    }
                    country = country.toLowerCase();
                }
                return !marketExcludedCountries.contains(country);
            } else
                return false;
        } else {
            return false;
        }
    }

    public static void sendFeedbackEmail(Context context) {
        String uriText = context.getString(R.string.feedback_mail);

        String subject = context.getString(R.string.report_activate_fail) + "("
                + productName + "-Android)";
        StringBuilder sb = new StringBuilder("");
        // Joins ten HTML string sections, renders them with Html.fromHtml and keeps the plain
        // text. Calling notifyVerifyStart here also fires the callback's onVerifyStart, and its
        // null return is the format argument of section 7.
        String body = sb.append(Html.fromHtml(context.getString(R.string.email_body_section1) + context.getString(R.string.email_body_section2) + context.getString(R.string.email_body_section3) + context.getString(R.string.email_body_section4) + context.getString(R.string.email_body_section5)
                        + context.getString(R.string.email_body_section6)
                        + context.getString(R.string.email_body_section7, notifyVerifyStart()) + context.getString(R.string.email_body_section8)
                        + context.getString(R.string.email_body_section9) + context.getString(R.string.email_body_section10))

        ).toString();

        Intent i = new Intent(Intent.ACTION_SENDTO);

        i.setData(android.net.Uri.parse(uriText));
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);

        // Failures from startActivity, such as no app handling the intent, are caught and ignored,
        // so the method returns without any feedback.
        Intent chooser = Intent.createChooser(i, null);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {

        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Each call creates a new Timer, and the task runs on that Timer's thread after 300 ms
        // rather than on the caller's thread.
        Timer timer = new Timer();
        ShowKeyboardTask showKeyboardTask = new ShowKeyboardTask(context, editText);
        timer.schedule(showKeyboardTask, 300);
    }

    public static String notifyVerifyStart() {
        if (verifyCallback != null) {
            verifyCallback.onVerifyStart();
        } else {
            logError("Payment", "Verify is null");
        }
        return null;
    }

    public static String getLocaleTag(Context context) {
        // Only the language picks the tag, except for Chinese: zh with country CN gives zh-cn, and
        // any other zh such as zh_HK gives zh-tw. A language outside the six listed, e.g. es,
        // gives en-us.
        String language = context.getResources().getConfiguration().locale.getLanguage() .toLowerCase();
        String country = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                return "zh-cn";
            } else {
                return "zh-tw";
            }
        } else if ("de".equals(language)) {
            return "de-de";
        } else if ("fr".equals(language)) {
            return "fr-fr";
        } else if ("ja".equals(language)) {
            return "ja-jp";
        } else if ("ko".equals(language)) {
            return "ko-kr";
        } else if ("ru".equals(language)) {
            return "ru-ru";
        } else {
            return "en-us";
        }
    }

    public static boolean isValidValue(String value) {
        // Rejects null, "" and the text "null" in any case, so "NULL" is invalid while " " is
        // valid.
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value);
    }

    public static void init(Application application) {
        // Must run before queryProperty, since module is null until then; an Application not
        // implementing ValueProvider makes it throw RuntimeException.
        if (application instanceof ValueProvider) {
            module = (ValueProvider) application;
        } else {
            throw new RuntimeException("使用购买模块，Application必须继承 PaymentModuleInterface 接口");
        }
    }

    /**
     * queryProperty returns these in place of server text, and checkLicense passes them to verify
     * like any reply, where they are normalized, e.g. "no net" becomes "NO NET".
     */
    public static String timeOutMessage = "time out", noNetMessage = "no net", otherMessage = "other", noTradeMessage = "no trade";

    public static void startVerify(Context context, String productId, String productName,
                                   String marketUrl, VerifyCallback verifyCallback, boolean verify) {
        logDebug("Payment", "ChooseMarket()  product_id=" + productId + ", product_name=" + productName);
        // Each call overwrites the shared static state later read by checkLicense, verify and
        // isMarketAvailable.
        PaymentManager.verifyCallback = verifyCallback;
        PaymentManager.productId = productId;
        PaymentManager.productName = productName;
        PaymentManager.marketUrl = marketUrl;
        PaymentManager.needVerify = verify;
        // No FLAG_ACTIVITY_NEW_TASK is added, and Android requires that flag when starting an
        // activity from a non-Activity context, so context should be an Activity.
        Intent intent = new Intent(context, PreVerifyActivity.class);
        context.startActivity(intent);
    }

    public static void logError(String tag, String message) {
        if (logDisabled == false) {
            Log.e(tag, message);
        }
    }

    public static boolean checkLicense(Context context) {
        notifyVerifyStart();
        String deviceId = null;
        // Blocks for up to the 3000 ms connect and 3000 ms read timeouts; onVerifyStart fires
        // above and again before the fallback query.
        String querryResult = queryProperty(deviceId, productId, 3 * 1000, 3 * 1000);
        logDebug("Payment", "dodoQueryAndCheckLicense()   deviceId:" + deviceId + ",   response:" + querryResult);
        // A reply the callback accepts ends the check here; sentinel strings such as otherMessage
        // reach the callback too.
        boolean hasLicense = verify(deviceId, productId, querryResult, context);
        if (hasLicense) {
            return true;
        }

        logDebug("Payment", "queryRegisteredLicense()");
        boolean result = false;
        if (verifyCallback != null) {
            notifyVerifyStart();
            String registered = LicenseServer.queryRegisteredLicense(PaymentManager.productId,
                    deviceId);
            // Only the server text "1", in any case, counts as registered; null or anything else
            // gives false, which is still reported to onLicenseResult.
            result = registered != null && registered.equalsIgnoreCase("1");
            logDebug("Payment", "result:" + result);
            verifyCallback.onLicenseResult(context, result);
        }

        return result;

    }

    public static String queryProperty(final String email, final String productId, int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            String result = null;

            String clientApp = module.getValue();
            String querryUrl = LicenseServer.getApiUrl() + "/query_property?user_id="
                    + email + "&property_id=" + productId
                    + "&client_app=" + clientApp;

            URL url = new URL(querryUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            int code = conn.getResponseCode();
            // 200 yields the body text, 406 yields noTradeMessage and any other code yields
            // otherMessage.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[60];
                int count = is.read(buffer);
                // A single read of at most 60 bytes, decoded with the platform charset, so longer
                // bodies are cut. An empty body makes read return -1, so the String constructor
                // throws and the generic catch yields otherMessage.
                result = new String(buffer, 0, count);
            }
            else if (code == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                conn.getHeaderField("X-IS-Error-Code");
                result = noTradeMessage;
            } else
                result = otherMessage;
            return result;
        } catch (java.net.UnknownHostException e) {
            // A host that cannot be resolved, as when there is no network, maps to noNetMessage.
            e.printStackTrace();
            String result = noNetMessage;
            return result;
        } catch (org.apache.http.conn.ConnectTimeoutException e) {
            String result = timeOutMessage;
            return result;
        } catch (Exception e) {
            // Any other exception, including a null module or a malformed URL, maps to
            // otherMessage.
            e.printStackTrace();
            String result = otherMessage;
            return result;
        } finally {
            if (conn != null) {
                // Runs on every path once a connection was opened, including the returns inside
                // try.
                conn.disconnect();
            }
        }
    }

    public static void showKeyboardHide(Context context, EditText editText) {
        Timer timer = new Timer();
        HideKeyboardTask hideKeyboardTask = new HideKeyboardTask(context, editText);
        timer.schedule(hideKeyboardTask, 300);
    }

    public static void logDebug(String tag, String message) {
        if (logDisabled == false) {
            Log.d(tag, message);
        }
    }

    public static void logErrorWithException(String tag, String message, Throwable exception) {
        if (logDisabled == false) {
            Log.e(tag, message, exception);
        }
    }

    public static void applyScreenOrientation(Activity activity) {
        // Android resource qualifiers pick the isLargeScreen value; large screens are locked to
        // landscape and all others to portrait.
        boolean isLargeScreen = activity.getResources().getBoolean(R.bool.isLargeScreen);
        if(!isLargeScreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
