/*
 * Static helpers for a market-purchase and license-check flow. startMarketPurchase stores the
 * product, market URL and a PaymentVerifier in static fields and opens PreVerifyActivity.
 * checkLicense later queries the license server and hands the reply to that verifier. The static
 * state is shared by every caller, so startMarketPurchase must run before verifySerial or
 * checkLicense, or the verifier is null and both return false. initPaymentModule must also run
 * first, because queryLicenseProperty reads the client code from paymentModule; without it the
 * NullPointerException is caught and the query yields otherMessage.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.license.LicenseServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import org.apache.http.conn.ConnectTimeoutException;

public class PaymentUtils
{

	/**
	 * Set by initPaymentModule; supplies the client_app value of every license property query.
	 */
	public static CodeProvider paymentModule;
	/**
	 * These four strings are what queryLicenseProperty returns in place of a license reply on
	 * failure, and checkLicense passes them on to verifySerial like any other code; being public
	 * and non-final, they can be reassigned.
	 */
	public static String timeOutMessage = "time out";
	public static String noNetMessage = "no net";
	public static String otherMessage = "other";
	public static String noTradeMessage = "no trade";
	/**
	 * Set by startMarketPurchase and read by checkLicense as the property to query.
	 */
	static String productId;
	/**
	 * Stays empty until startMarketPurchase runs; isMarketSupported parses it into the VIEW intent
	 * it resolves.
	 */
	public static String marketUrl = "";
	public static String productName;
	public static boolean purchaseFlag;
    /**
     * Set only by startMarketPurchase; every verify, prepare and reset helper checks it for null
     * before use.
     */
    private static PaymentUtils.PaymentVerifier verifier;
    // Countries for which the market purchase is reported as unsupported
    private static HashSet<String> blockedCountryCodes = new HashSet<String>(Arrays.asList(new String[]{
        "cn", "tw", "ao", "ag", "uz", "uy", "ug", "bo", "by", "kw",
        "np", "ne", "ng", "ye", "pe", "tn", "bz", "bs", "am", "jo",
        "pk", "na", "gn", "pg", "la", "ga", "py", "bw", "pa", "mz",
        "bh", "qa", "sv", "rw", "bf", "bj", "id", "md", "zm", "gt", 
        "ma", "vn", "ec", "fj", "az", "kg", "lk", "dz", "co", "cl",
        "cv", "al", "cr", "kh", "om", "tm", "mu", "aw", "tz", "ba", 
        "mk", "tj", "zw", "my", "tg", "hn", "ml", "do", "ht", "lb",
        "ve", "jm", "bd", "tt", "an"
    }));
	// Logging is suppressed while this is true
	private static boolean logSilenced = true;
	// One shared timer thread runs the delayed keyboard tasks
	private static final Timer softInputTimer = new Timer(true);
	/**
	 * When false, isMarketSupported returns false without any lookup.
	 */
	private static boolean marketCheckEnabled = true;

    public static boolean verifySerial(String deviceId, String productId, String verifyCode, Context ctx)
    {
        // A null or empty code, or no verifier, gives false without calling the verifier.
        if (verifier != null && !TextUtils.isEmpty(verifyCode))
        {
            // Normalizes the code before verifying, e.g. " ab-cd_ef " trims to "ab-cd_ef", loses
            // '-' and '_' to "abcdef", then becomes "ABCDEF".
            verifyCode = verifyCode.trim().replace("-", "").replace("_", "").toUpperCase();
            return verifier.verifyLicense(deviceId, productId, verifyCode, ctx);
        } else
        {
            return false;
        }
    }

    /**
     * Returns null in both branches; the verifier's own string result is discarded.
     */
    public static String prepareVerifyState()
    {
        if (verifier != null)
        {
            verifier.prepareVerify();
            return null;
        } else
        {
            logError("Payment", "Verify is null");
            return null;
        }
    }

    /**
     * Builds the query fragment from "&net=" and "wifi" only when the active network is connected
     * and of type 1; a null context or no active network falls through to "mobile".
     */
    public static String networkParam(Context ctx)
    {
        boolean isWifi = false;
        if (ctx != null)
        {
            NetworkInfo networkInfo = ((ConnectivityManager)ctx.getSystemService("connectivity")).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == 1)
            {
                isWifi = true;
            }
        }
        return isWifi ? AppUtils.concatTwo("&net=", "wifi") : AppUtils.concatTwo("&net=", "mobile");
    }

    /**
     * True only when the check is enabled, exactly one activity of the market package resolves
     * marketUrl, and the country is not blocked.
     */
    public static boolean isMarketSupported(Context context)
    {
        if (marketCheckEnabled)
        {
            PackageManager pm = context.getPackageManager();
            Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
            marketIntent.setPackage("com.android.vending");
            List<ResolveInfo> lsResolved = pm.queryIntentActivities(marketIntent, 0x10000);
            // Zero matches, or more than one, fall through to false.
            if (lsResolved != null && lsResolved.size() == 1)
            {
                TelephonyManager phoneManager = (TelephonyManager)context.getSystemService("phone");
                String countryCode = phoneManager.getNetworkCountryIso();
                // Falls back to the locale's country when the network gives none, e.g. locale
                // country "DE" becomes "de", which is not in the set, so the result is true; if
                // both are empty the result is false.
                if (TextUtils.isEmpty(countryCode))
                {
                    String localeCountry = context.getResources().getConfiguration().locale.getCountry();
                    if (TextUtils.isEmpty(localeCountry))
                    {
                        return false;
                    }
                    countryCode = localeCountry.toLowerCase();
                }
                return !blockedCountryCodes.contains(countryCode);
            }
        }
        return false;
    }

    /**
     * Opens a mail chooser addressed to the feedback_mail string. The subject is built from
     * report_activate_fail, productName and "-Android)", and the body from ten HTML string
     * sections.
     */
    public static void sendActivationFailureEmail(Context context)
    {
        String emailAddress = context.getString(R.string.feedback_mail);
        String subject = AppUtils.buildStringTwo((new StringBuilder()).append(context.getString(R.string.report_activate_fail)).append("("), productName, "-Android)");
        StringBuilder bodyString = AppUtils.newBuilderOf("");
        String part1 = context.getString(R.string.email_body_section1);
        String part2 = context.getString(R.string.email_body_section2);
        String part3 = context.getString(R.string.email_body_section3);
        String part4 = context.getString(R.string.email_body_section4);
        String part5 = context.getString(R.string.email_body_section5);
        String part6 = context.getString(R.string.email_body_section6);
        // Resets the verifier before the body is built; with no verifier this only logs an error.
        resetVerifyState();
        String verifyState = null;
        String part7 = context.getString(R.string.email_body_section7, new Object[] {
            verifyState
        });
        String part8 = context.getString(R.string.email_body_section8);
        String part9 = context.getString(R.string.email_body_section9);
        String part10 = context.getString(R.string.email_body_section10);
        String stateByHtml = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10;
        // Html.fromHtml turns the joined sections into styled text, and the toString below keeps
        // only its plain characters, so the mail body carries no markup.
        bodyString.append(Html.fromHtml(stateByHtml));
        String emailBody = bodyString.toString();
        Intent mailIntent = new Intent("android.intent.action.SENDTO");
        mailIntent.setData(Uri.parse(emailAddress));
        mailIntent.putExtra("android.intent.extra.SUBJECT", subject);
        mailIntent.putExtra("android.intent.extra.TEXT", emailBody);
        // Any exception from starting the chooser is caught and dropped, so the method returns
        // normally with nothing shown.
        try
        {
            context.startActivity(Intent.createChooser(mailIntent, null));
        }
        catch (Exception e)
        {
        }
    }

    public static boolean isNotEmptyText(String message)
    {
        // False for null, "" and "null" in any case, e.g. "NULL".
        return !TextUtils.isEmpty(message) && !"null".equalsIgnoreCase(message);
    }

    /**
     * Like prepareVerifyState: always returns null and only logs when no verifier is set.
     */
    public static String resetVerifyState()
    {
        if (verifier != null)
        {
            verifier.resetVerify();
            return null;
        } else
        {
            logError("Payment", "Verify is null");
            return null;
        }
    }

    public static void showSoftInputDelayed(Context context, EditText edittext)
    {
        // Runs 300 ms later on the shared daemon timer thread, not on the caller's thread.
        softInputTimer.schedule(new ShowSoftInputTask(context, edittext), 300L);
    }

    public static String getLanguageTag(Context context)
    {
        String languageTag = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        String countryTag = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
        // Only six languages map to their own tag: "zh" with country "cn" gives "zh-cn", and any
        // other Chinese country, e.g. "hk", gives "zh-tw". Unlisted languages such as "es" give
        // "en-us".
        if ("zh".equals(languageTag))
        {
            if ("cn".equals(countryTag))
            {
                return "zh-cn";
            }
            return "zh-tw";
        }
        if ("de".equals(languageTag))
        {
            return "de-de";
        }
        if ("fr".equals(languageTag))
        {
            return "fr-fr";
        }
        if ("ja".equals(languageTag))
        {
            return "ja-jp";
        }
        if ("ko".equals(languageTag))
        {
            return "ko-kr";
        }
        if ("ru".equals(languageTag))
        {
            return "ru-ru";
        }
        return "en-us";
    }

    public static void initPaymentModule(Application app)
    {
        // The Application must implement CodeProvider; otherwise this throws and paymentModule is
        // left unchanged.
        if (!(app instanceof CodeProvider))
        {
            throw new RuntimeException("\u4F7F\u7528\u8D2D\u4E70\u6A21\u5757\uFF0CApplication\u5FC5\u987B\u7EE7\u627F PaymentModuleInterface \u63A5\u53E3"); 
        } else
        {
            paymentModule = (CodeProvider)app;
            return;
        }
    }

    /**
     * Overwrites all static purchase state, so a second call replaces the first call's verifier
     * and product before PreVerifyActivity is launched.
     */
    public static void startMarketPurchase(Context ctx, String productId, String productName, String marketUrl, PaymentUtils.PaymentVerifier verifier, boolean flag)
    {
        logDebug("Payment", "ChooseMarket()  product_id=" + productId + ", product_name=" + productName);
        PaymentUtils.verifier = verifier;
        PaymentUtils.productId = productId;
        PaymentUtils.productName = productName;
        PaymentUtils.marketUrl = marketUrl;
        purchaseFlag = flag;
        ctx.startActivity(new Intent(ctx, PreVerifyActivity.class));
    }

    public static void logError(String tag, String message)
    {
        // logSilenced starts true, so these log helpers write nothing unless it is cleared.
        if (!logSilenced)
        {
            Log.e(tag, message);
        }
    }

    /**
     * Tries the property query first and returns true as soon as the verifier accepts its reply;
     * in that case onLicenseChecked is not called.
     */
    public static boolean checkLicense(Context ctx)
    {
        resetVerifyState();
        String deviceId = null;
        // Both the connect and the read timeout are 3000 ms.
        String result = queryLicenseProperty(deviceId, productId, 3000, 3000);
        logDebug("Payment", "dodoQueryAndCheckLicense()   deviceId:" + deviceId + ",   response:" + result);
        if (verifySerial(deviceId, productId, result, ctx))
        {
            return true;
        }
        logDebug("Payment", "queryRegisteredLicense()");
        boolean status = false;
        // The fallback asks whether the product is registered. A reply of "1", in any case, gives
        // true, and the result is reported to onLicenseChecked. With no verifier the method
        // returns false and makes no callback.
        if (verifier != null)
        {
            String retStr = productId;
            resetVerifyState();
            String registered = LicenseServer.queryRegisteredLicense(retStr, deviceId);
            if (registered != null && registered.equalsIgnoreCase("1"))
            {
                status = true;
            }
            logDebug("Payment", "result:" + status);
            verifier.onLicenseChecked(ctx, status);
        }
        return status;
    }

    public static String queryLicenseProperty(String s, String s1, int i, int j)
    {
        HttpURLConnection connection = null;
        String result;
        try
        {
            String clientApp = paymentModule.getCode();
            // A plain GET to the server's query_property path, carrying user, property and client
            // app as query parameters.
            String url = LicenseServer.getApiUrl() + "/query_property?user_id=" + s + "&property_id=" + s1 + "&client_app=" + clientApp;
            connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setConnectTimeout(i);
            connection.setReadTimeout(j);
            int responseCode = connection.getResponseCode();
            // 200 yields the body, 406 yields noTradeMessage, and any other code yields
            // otherMessage.
            if (responseCode == 200)
            {
                InputStream stream = connection.getInputStream();
                // A single read into 60 bytes, so at most 60 bytes of the body are decoded with
                // the platform default charset.
                byte data [] = new byte[60];
                int read = stream.read(data);
                result = new String(data, 0, read);
            } else if (responseCode == 406)
            {
                connection.getHeaderField("X-IS-Error-Code");
                result = noTradeMessage;
            } else {	
            	result = otherMessage;
            }
        }
        catch (UnknownHostException uhe)
        {
            uhe.printStackTrace();
            result = noNetMessage;
        }
        catch (ConnectTimeoutException cte)
        {
        	result = timeOutMessage;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        	result = otherMessage;
        }
        finally
        {
            // Disconnects on every path once a connection was opened, including the exception
            // paths.
            if (connection != null)
            {
            	connection.disconnect();
            }
        }
        return result;
    }

    // Groups a serial into blocks of five, keeping an "SN-" or "AID-" prefix
    public static String formatSerial(String serial)
    {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(serial))
        {
            return serial;
        }
        boolean hasPrefix = true;
        String prefix;
        if (!serial.startsWith("SN-") && !serial.startsWith("AID-"))
        {
            prefix = "";
            hasPrefix = false;
        } else
        {
            // Only the first two '-' parts are kept, so "SN-ABC-DEF" formats as "SN-ABC".
            String[] parts = serial.split("-");
            prefix = AppUtils.buildStringTwo(new StringBuilder(), parts[0], "-");
            serial = parts[1];
        }
        int length = serial.length();
        // Up to five characters are left as they are. Six to ten get one dash, e.g. "ABCDEFG"
        // becomes "ABCDE-FG". Longer ones get two, and the tail stays whole, e.g.
        // "SN-ABCDEFGHIJKLMNOP" becomes "SN-ABCDE-FGHIJ-KLMNOP".
        if (length > 5)
        {
            serial = new StringBuilder().append(serial.substring(0, 5)).append("-")
                    .append(length <= 10 ? serial.substring(5, length) : serial.substring(5, 10) + "-" + serial.substring(10, length))
                    .toString();
        }
        return hasPrefix ? AppUtils.concatTwo(prefix, serial) : serial;
    }

    public static void hideSoftInputDelayed(Context context, EditText edittext)
    {
        // Shares the show task's timer and 300 ms delay, so a hide scheduled after a show runs
        // after it.
        softInputTimer.schedule(new HideSoftInputTask(context, edittext), 300L);
    }

    public static void logDebug(String tag, String message)
    {
        if (!logSilenced)
        {
            Log.d(tag, message);
        }
    }

    public static void logThrowable(String tag, String message, Throwable th)
    {
        if (!logSilenced)
        {
            Log.e(tag, message, th);
        }
    }

    public static void setScreenOrientation(Activity activity)
    {
        // Picks the requested orientation from the isLargeScreen boolean resource: 0 on large
        // screens, 1 otherwise.
        if (!activity.getResources().getBoolean(R.bool.isLargeScreen))
        {
            activity.setRequestedOrientation(1);
        } else
        {
            activity.setRequestedOrientation(0);
        }
    }

    /**
     * Callbacks supplied to startMarketPurchase. verifyLicense receives the normalized code and
     * onLicenseChecked receives the fallback result; the strings returned by prepareVerify and
     * resetVerify are ignored by the helpers here.
     */
    public interface PaymentVerifier
    {

        public abstract String prepareVerify();

        public abstract void onLicenseChecked(Context context, boolean flag);

        public abstract boolean verifyLicense(String s, String s1, String s2, Context context);

        public abstract String resetVerify();
    }

}
