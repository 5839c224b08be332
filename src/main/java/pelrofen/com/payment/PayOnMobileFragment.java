/*
 * Hosts a WebView checkout page and turns its outcome into a verification result. onCreateView
 * builds the start URL from the server base URL, the product id, the device id, the account token,
 * a language code and the network type, shows a progress dialog and loads the page with helper
 * clients attached. The page calls returnToApp through the "payment" JavaScript bridge, which
 * stores the returned URL and posts message 4 to VerifyHandler; that handler verifies the URL and
 * then either finishes the activity or shows a VerifyResultDialog. The web view client records
 * each finished URL for back-key handling and sends certificate errors to showSslErrorDialog.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.base.ServerConfig;

public class PayOnMobileFragment extends Fragment {
    private String startUrl;
    Activity hostActivity;
    private View rootView;
    private WebView webView;
    private String language;
    private VerifyResultDialog verifyDialog;
    String logTag = "PayOnMobileFragment";
    /**
     * Created in onCreateView before the page loads, because PayWebChromeClient2 updates and
     * dismisses it from progress events.
     */
    ProgressDialog progressDialog;
    /**
     * Set by PayWebViewClient2 so that only the first certificate error of this fragment opens a
     * dialog.
     */
    boolean sslErrorShown = false;
    /**
     * Written by the JavaScript bridge and read by VerifyHandler when message 4 arrives.
     */
    String returnedUrl = null;
    /**
     * URL of the last finished page. It starts empty, so a back press before any page finishes
     * matches no prefix.
     */
    String currentUrl = "";
    /**
     * Prefixes of checkout result pages on which handleKeyDown swallows the first back press.
     */
    private final String[] allowedUrls = {
            "http://api.vendor.example/payment_mobile/checkout_success.php",
            "http://api.vendor.example/payment_mobile/callback/gen_activation_code.php"};
    /**
     * Cleared on the first swallowed back press, so each fragment instance consumes at most one
     * press.
     */
    private boolean backAllowed = true;
    /**
     * Static, so VerifyHandler can read deviceId without an instance; onCreateView resets both
     * fields to null.
     */
    private static String accountToken;
    static String deviceId;
    /**
     * The default constructor binds the handler to the looper of the thread that builds the
     * fragment, so bridge calls arriving on a WebView thread are handled there instead.
     */
    private Handler handler = new VerifyHandler(this);

    @Override
    public void onAttach(Activity activity) {
        hostActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflateTool, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflateTool.inflate(R.layout.fragment_payment, null);
        PaymentManager.notifyVerifyStart();
        deviceId = null;
        PaymentManager.notifyVerifyEnd();
        accountToken = null;
        // Language and country are lower-cased so the comparisons below match; for example, en-GB
        // falls through to en-us.
        String lagString = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        String countryString = getResources().getConfiguration().locale.getCountry().toLowerCase();
        if ("zh".equals(lagString)) {
            // Any Chinese locale other than mainland China, including one with no country, maps to
            // zh-tw.
            language = "cn".equals(countryString) ? "zh-cn" : "zh-tw";
        } else if ("de".equals(lagString)) {
            language = "de-de";
        } else if ("fr".equals(lagString)) {
            language = "fr-fr";
        } else if ("ja".equals(lagString)) {
            language = "ja-jp";
        } else if ("ko".equals(lagString)) {
            language = "ko-kr";
        } else if ("ru".equals(lagString)) {
            language = "ru-ru";
        } else {
            language = "en-us";
        }

        // Both static values were just set to null, so concatenation writes uid=null&_cn=null;
        // product id 7 gives .../order/confirm?pid=7&uid=null&_cn=null.
        startUrl = ServerConfig.getBaseUrl() + "/order/confirm?pid=" + PaymentManager.productId +
                "&uid=" + deviceId + "&_cn=" + accountToken;
        // The network type string is appended right after the language code, with no separator
        // added here.
        startUrl += "&langid=" + language + PaymentManager.getNetworkType(getActivity());
        PaymentManager.logDebug(logTag, AppUtils.newBuilderOf("mLanguage = ").append(language).toString());
        PaymentManager.logDebug(logTag, AppUtils.newBuilderOf("startUrl = ").append(startUrl).toString());
        PaymentManager.logDebug(logTag, AppUtils.newBuilderOf("mDeviceId ").append(deviceId).toString());
        // Shown before loading starts, so the first progress callback finds it ready.
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.a_global_msg_loading));
        progressDialog.show();

        webView = (WebView) rootView.findViewById(R.id.web);
        // JavaScript must be on for the page to call the payment bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new PayWebViewClient2(this));
        webView.setWebChromeClient(new PayWebChromeClient2(this));
        // Exposes PaymentJsBridge to page scripts under the name payment.
        webView.addJavascriptInterface(new PaymentJsBridge(), "payment");
        webView.loadUrl(startUrl);
        return rootView;
    }

    /**
     * Uses id 100 for success and 101 for failure, with this fragment as target. Any exception
     * from show, such as committing after state is saved, is printed and no dialog appears.
     */
    final void showResultDialog(int dialogID) {
        try {
            VerifyResultDialog dialog = new VerifyResultDialog();
            Bundle arguments = new Bundle();
            arguments.putInt("DIALOG_ID", dialogID);
            dialog.setArguments(arguments);
            verifyDialog = dialog;
            verifyDialog.setTargetFragment(this, 0);
            verifyDialog.show(getFragmentManager(), logTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Consumes the first back press while a checkout result page is shown.
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the first back press while currentUrl starts with an allowed
        // prefix; other keys and later presses return false, so the caller handles them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentUrl != null) {
                PaymentManager.logDebug("onKeyDown", AppUtils.newBuilderOf("url:").append(currentUrl).toString());
                for (int i = 0; i < allowedUrls.length; i++) {
                    if (currentUrl.startsWith(allowedUrls[i]) && backAllowed) {
                        backAllowed = false;
                        PaymentManager.logDebug("onKeyDown", "compare string success");
                        return true;
                    }
                }
            }
            PaymentManager.logDebug("onKeyDown", "compare string failure");
        }

        return false;
    }

    /**
     * Cancels the load when no live activity can host a dialog; otherwise the user either
     * proceeds, or cancels and closes the activity.
     */
    void showSslErrorDialog(Activity activity, SslErrorHandler sslerrorhandler) {
        if ((activity == null) || (activity.isFinishing())) {
            sslerrorhandler.cancel();
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setTitle(R.string.verify_failure);
            builder.setMessage(R.string.a_msg_ssl_err);
            builder.setPositiveButton(R.string.ok, new SslProceedListener(this, sslerrorhandler));
            builder.setNegativeButton(R.string.cancel, new SslCancelListener(this, sslerrorhandler, activity));
            // Not cancelable, so the handler is resolved only through one of the two buttons.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * WebView calls these methods on a background thread, so the work is handed to the handler.
     */
    class PaymentJsBridge {
        @JavascriptInterface
        public void returnToApp(String returnedUrlIn) {
            returnedUrl = returnedUrlIn;
            // Message 4 is the only code VerifyHandler acts on.
            handler.sendEmptyMessage(4);
        }
    }

    public static class VerifyResultDialog extends DialogFragment {

        // Static helper method for creating a new instance of this dialog.
        public static VerifyResultDialog newInstance(int id) {
            VerifyResultDialog fragment = new VerifyResultDialog();
            Bundle args = new Bundle();
            args.putInt("DIALOG_ID", id);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both creation paths store DIALOG_ID in the arguments, and this line relies on it.
            int dialogID = this.getArguments().getInt("DIALOG_ID");

            switch (dialogID) {
                // Id 100 gives a success dialog whose OK button finishes the host activity.
                case 100:
                    return (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.verify_success).setMessage(R.string.verify_success_msg).setPositiveButton(R.string.ok, new VerifySuccessListener2(this)).create();
                case 101:
                    // Id 101 gives a failure dialog: try later only dismisses it, and contact
                    // sends feedback.
                    return (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.verify_failure).setMessage(R.string.verify_failure_message).setPositiveButton(R.string.try_later, new NoOpClickListener(this)).setNegativeButton(R.string.contact_with_server, new ContactServerListener(this)).create();
                default:
                    // Any other id falls back to DialogFragment's default dialog.
                    return super.onCreateDialog(savedInstanceState);
            }
        }
    }

}
