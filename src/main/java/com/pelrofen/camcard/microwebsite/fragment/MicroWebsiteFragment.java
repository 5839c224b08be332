/*
 * Shows a web page for a business card in a WebView, loading the URL passed in the fragment
 * arguments with a login flag added. When the arguments mark the card as the user's own, onCreate
 * reads that card's data row into the name, title, company and department fields and sets up the
 * WeChat API. A Weibo and WeChat share menu appears only if that row yields a usable primary
 * value. The WeChat entries are hidden when WeChat is unusable. The lifecycle callbacks pass
 * pause, resume, stop and destroy on to the WebView, and the nested Activity hosts the fragment
 * using its launch Intent's extras as arguments.
 */
package com.pelrofen.camcard.microwebsite.fragment;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Data;
import androidx.fragment.app.Fragment;
import androidx.core.content.PermissionChecker;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.snslogin.weibo.WeiboLogin;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;

/**
 * 用于加载微名片的Webview。 使用方法：传入url 参数，作为webview 加载的url参数。
 * 
 * @see newInstance(String url)
 */
public class MicroWebsiteFragment extends Fragment {

    ProgressBar progressBar;

    private WebView webView;

    IWXAPI weixinApi = null;

    public static final String ARGS_URL = "MicroWebsiteFragment.args_url";

    private static final String FRAGMENT_TAG = "MicroWebsiteFragment_fagment";

    private static final String ARGS_ISMYCARD = "MicroWebsiteFragment.args_ismycard";

    private boolean mIsWeixinAvailable = false;
    private boolean isMyCard = false;

    /**
     * Stays null unless the own-card row has a DATA1 value that is neither empty nor "0"; onCreate
     * shows the share menu only when this is set.
     */
    private String primaryValue;

    String title;

    String department; // 部门

    String name;

    String company;

    /**
     * Holds the URL actually loaded, including the cc_login parameter appended in onCreateView.
     */
    String url;

    public static MicroWebsiteFragment newInstance(String url) {
        MicroWebsiteFragment fragment = new MicroWebsiteFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_URL, url);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Decodes percent and plus escapes, so "A%20B+C" becomes "A B C". Malformed input such as
     * "50%" makes URLDecoder throw IllegalArgumentException, and the raw text is then returned
     * unchanged. Null passes through as null.
     */
    private static String decodeOrRaw(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.microwebsite_share_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle arg0) {

        super.onCreate(arg0);
        // Arguments are always present when built through newInstance or the nested Activity,
        // which is what this unguarded call relies on.
        isMyCard = this.getArguments().getBoolean(ARGS_ISMYCARD, false);
        if (isMyCard) {

            long rawContactId = Util.getMyCardId(getActivity());

            if (rawContactId > 0) {
                Uri mDataUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, rawContactId);

                Cursor cursor = getActivity().getContentResolver().query(mDataUri,
                        new String[] {
                                Data.DATA6, Data.DATA1, Data.DATA5, Data.DATA4, Data.DATA2,
                                Data.DATA3, Data.DATA7
                        }, "content_mimetype=20", null, null);
                if (cursor != null) {
                    // Only the first matching row is read; the column indexes follow the
                    // projection order, so index 1 is DATA1 and index 0 is DATA6.
                    if (cursor.moveToNext()) {
                        String value = cursor.getString(1);
                        if (!TextUtils.isEmpty(value) && !value.equals("0")) {
                            primaryValue = value;
                            title = cursor.getString(0);
                            department = cursor.getString(2);
                            name = decodeOrRaw(cursor.getString(3));
                            company = decodeOrRaw(cursor.getString(4));
                        }
                    }

                    cursor.close();
                }
            }
            // The WeChat setup runs for the own card even when no primary value was found, but the
            // menu below still stays off in that case.
            String weixinAppId = com.pelrofen.isshare.ISShare.wechatAppKey;
            weixinApi = WXAPIFactory.createWXAPI(getActivity().getApplicationContext(),
                    weixinAppId, false);
            boolean result = weixinApi.registerApp(weixinAppId);
            // WeChat counts as available only if it is installed and its supported API level
            // reaches the SDK minimum; onPrepareOptionsMenu hides both WeChat items otherwise.
            mIsWeixinAvailable = weixinApi.isWXAppInstalled()
                    && weixinApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT;
            Util.d("MicroWebsiteFragment", "onCreateDialog weixinapi register " + result
                    + " appid " + weixinAppId + " mIsWeixinAvailable " + mIsWeixinAvailable);
            if (primaryValue != null) {
                setHasOptionsMenu(true);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mJustTextView = inflater.inflate(R.layout.microwebsite_layout, container, false);
        progressBar = (ProgressBar) mJustTextView.findViewById(R.id.progressBar);

        progressBar.setMax(100);
        FrameLayout webviewContainer = (FrameLayout) mJustTextView.findViewById(
                R.id.webview_container);
        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // The WebView is built in code and added to the layout's container at full size, rather
        // than being inflated from XML.
        WebView webview = new WebView(getActivity());
        webviewContainer.addView(webview, webViewLayoutParams);
        this.webView = webview;

        WebSettings webViewSetting = webView.getSettings();
        webViewSetting.setDefaultTextEncodingName("utf-8");
        // JavaScript is enabled for the page, and both clients receive this fragment so they can
        // reach its views and fields.
        webViewSetting.setJavaScriptEnabled(true);
        MicroWebViewClient microWebViewClient = new MicroWebViewClient(this);
        webView.setWebViewClient(microWebViewClient);
        MicroWebChromeClient chromWebViewClient = new MicroWebChromeClient(this);
        webView.setWebChromeClient(chromWebViewClient);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(ARGS_URL);
            boolean isLogined = Util.isAnonymousUser(getActivity()) ? false : true;
            // The flag is joined with "&", so the incoming URL is expected to already carry a
            // query string. For example, "...?id=5" becomes "...?id=5&cc_login=1" for a signed-in
            // user, and anonymous users get cc_login=0.
            url += "&cc_login=" + (isLogined ? "1" : "0");
            webView.loadUrl(url);
        }

        return mJustTextView;

    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
        // For request code 123, the host activity finishes only if CAMERA is among the returned
        // permissions and is now granted. It then returns RESULT_OK with add_qr_code set to true.
        // The inner break leaves only the loop.
        case 123:
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (TextUtils.equals(permission, Manifest.permission.CAMERA)
                            && PermissionChecker.checkSelfPermission(getActivity(), permission) == PermissionChecker.PERMISSION_GRANTED) {
                        Intent intent = new Intent();
                        intent.putExtra("add_qr_code", true);
                        getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    }
                }
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            // Any exception from pausing the WebView is printed and swallowed, so super.onPause
            // still runs.
            try {
                webView.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Each branch falls through to the superclass result. Both WeChat items run the same task;
        // the moments item differs only by passing true.
        if (itemId == R.id.share_weibo) {
            // 点击分享到微博
            WeiboLogin sinaWeiboManager = new WeiboLogin("YOUR_WEIBO_APP_KEY",
                    "http://www.app-host.example/index.php?option=member.action&command=login_oauth&type=sinaweibo_transit");
            ShareResultCallback sinaWeibolistener = new ShareResultCallback(this, sinaWeiboManager);
            sinaWeiboManager.authorize(getActivity(), sinaWeibolistener);

        } else if (itemId == R.id.share_weixin_firend) {
            WeixinShareTask weixinShareTask = new WeixinShareTask(this);
            weixinShareTask.execute();
        } else if (itemId == R.id.share_weixin_moments) {
            WeixinShareTask weixinShareTask = new WeixinShareTask(this);
            weixinShareTask.execute(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!mIsWeixinAvailable) {
            menu.findItem(R.id.share_weixin_firend).setVisible(false);
            menu.findItem(R.id.share_weixin_moments).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * This assumes onCreateView already created the WebView, since webView is not null-checked
     * here.
     */
    @Override
    public void onStop() {
        webView.stopLoading();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is torn down through Util only after the superclass has finished its own
        // destroy handling.
        Util.destroyWebView(webView);
    }

    public static class Activity extends ActionBarActivity {
        private MicroWebsiteFragment fragment;

        @Override
        protected void onCreate(Bundle arg0) {

            super.onCreate(arg0);
            setContentView(R.layout.new5d_layout);
            // The URL is passed to newInstance, but the next step replaces the whole argument
            // Bundle with the Intent's extras. Callers can therefore also supply the own-card flag
            // as an extra.
            fragment = MicroWebsiteFragment.newInstance(getIntent().getStringExtra(ARGS_URL));
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null)
                fragment.setArguments(intent.getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

}
