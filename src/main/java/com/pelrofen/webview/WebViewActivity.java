/*
 * Full-screen host for WebViewFragment. The static start helpers pack the URL and display options
 * into intent extras. Listeners and the class provider cannot go in an intent, so they are parked
 * in static pending fields, copied into instance fields in onCreate, and cleared in onDestroy
 * unless the activity is being recreated. loadIntentParams reads the extras, sets up the optional
 * bottom buttons and passes the page options to the fragment. It runs in onCreate and again for
 * every onNewIntent.
 */
package com.pelrofen.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.log.Logger;

public class WebViewActivity extends ActionBarActivity {

    /**
     * Set by start helpers just before startActivity, so a second start before the first onCreate
     * replaces the first caller's listeners.
     */
    static BottomButtonListener pendingOkListener, pendingCancelListener;
    BottomButtonListener okListener, cancelListener;
    public static ClassProvider pendingClassProvider;
    ClassProvider classProvider;
    private WebViewFragment webFragment;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("targeturl", url);
        context.startActivity(intent);
    }

    /**
     * 使用webviewactivity承载网页
     */
    public static void startWithResetUa(Context activity, String url, boolean reset) {
        Intent intent = AppUtils.intentWithStringExtra(activity, WebViewActivity.class
                , "targeturl", url);
        intent.putExtra("EXTRA_KEY_RESET_UA", reset);
        activity.startActivity(intent);

    }

    public static void startWithSearch(Context in, String url, String search) {
        Intent intent = AppUtils.intentWithStringExtra(in, WebViewActivity.class, "targeturl", url);
        intent.putExtra("search", search);

        in.startActivity(intent);
    }

    /**
     * okLabel is a string resource id, and -1 means no bottom bar.
     */
    public static void startWithOkButton(Context activity, String url, int okLabel, boolean isshowmomenu,
                                         BottomButtonListener listener) {
        pendingOkListener = listener;
        Intent intent = AppUtils.intentWithStringExtra(activity, WebViewActivity.class
                , "targeturl", url);
        intent.putExtra("EXTRA_KEY_BOTTOM_BUTTON_LABEL_OK", okLabel);
        intent.putExtra("isshowbottombtn", okLabel != -1);
        intent.putExtra("isshowmoremenu", isshowmomenu);
        activity.startActivity(intent);
    }

    public static void startWithOkAndCancel(Context in, String url,
                                            int okLabel, BottomButtonListener okListener,
                                            int cancelLabel, BottomButtonListener cancelListener
    ) {
        // The bottom bar is always shown here, but a -1 label still leaves that button hidden.
        pendingCancelListener = cancelListener;
        pendingOkListener = okListener;
        Intent intent = AppUtils.intentWithStringExtra(in
                , WebViewActivity.class, "targeturl", url);
        intent.putExtra("EXTRA_KEY_BOTTOM_BUTTON_LABEL_OK", okLabel);
        intent.putExtra("EXTRA_KEY_BOTTOM_BUTTON_LABEL_CANCEL", cancelLabel);
        intent.putExtra("isshowbottombtn", true);
        intent.putExtra("isshowmoremenu", false);

        in.startActivity(intent);
    }

    public static void startWithMoreMenu(Context activity, String url, boolean showMenu) {
        Intent intent = AppUtils.intentWithStringExtra(activity, WebViewActivity.class, "targeturl", url);
        intent.putExtra("isshowmoremenu", showMenu);
        activity.startActivity(intent);
    }

    public static void startWithMenuAndFlags(Context activity, String url, boolean showMenu, boolean withAnimation) {
        Intent intent = AppUtils.intentWithStringExtra(activity, WebViewActivity.class
                , "targeturl", url);
        intent.putExtra("isshowmoremenu", showMenu);
        // The no-animation flag is added only when withAnimation is false.
        if (!withAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        activity.startActivity(intent);
    }

    /**
     * 使用webview承载网页
     */
    public static void startWithLabel(Context context, String url, String label, boolean showMenu, boolean islabelfix) {
        Intent intent = AppUtils.intentWithStringExtra(context, WebViewActivity.class, "targeturl", url);
        intent.putExtra("tagetkfkalabel", label);
        intent.putExtra("isshowmoremenu", showMenu);
        intent.putExtra("islabelfix", islabelfix);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("WebViewActivity", "onCreate: 显示隐私条款的网页");
        super.onCreate(savedInstanceState);

        // Listeners are copied from the statics so this instance keeps them even after the statics
        // are reset.
        classProvider = pendingClassProvider;
        okListener = pendingOkListener;
        cancelListener = pendingCancelListener;

        // WebViewUtils is initialised with the application before its host is used on the next
        // line.
        WebViewUtils.init(getApplication());
        WebViewUtils.host.setupActivity(this);
        setContentView(R.layout.web_ac_web_view);

        // The fragment is found in the layout and set up by loadIntentParams before the add check.
        // If the lookup gives null, loadIntentParams creates one, which is then not added, so it
        // gets committed into the container.
        webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        loadIntentParams(getIntent());
        if (!webFragment.isAdded()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.add(R.id.fragment_container, webFragment);
            beginTransaction.commit();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated activity reads the pending fields again in onCreate, so they are kept across
        // configuration changes.
        if (!isChangingConfigurations()) {
            pendingClassProvider = null;
            pendingOkListener = null;
            pendingCancelListener = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees keys first, and the default handling, which would close the screen on
        // back, runs only if the fragment declines.
        if (webFragment.handleKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() still returns the first intent while the
        // fragment gets the new options.
        loadIntentParams(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button is logged as 300007 and closes the screen.
                WebViewUtils.host.logAction(300007);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume: \" + \"显示隐私条款的网页");
        Logger.info("WebViewActivity", "onResume: 显示隐私条款的网页");
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("onStart: 显示隐私条款的网页");
        Logger.info("WebViewActivity", "onStart: 显示隐私条款的网页");
    }


    /**
     * Defaults: more menu shown, bottom bar hidden, user agent not reset, not fullscreen, no
     * search.
     */
    public void loadIntentParams(Intent intent) {
        final String url = intent.getStringExtra("targeturl");
        String kfkaLabel = intent.getStringExtra("tagetkfkalabel");
        boolean labelfix = intent.getBooleanExtra("islabelfix", false);
        boolean isShowMoreMenu = intent.getBooleanExtra("isshowmoremenu", true);
        boolean isShowBottom = intent.getBooleanExtra("isshowbottombtn", false);
        boolean reset_ua = intent.getBooleanExtra("EXTRA_KEY_RESET_UA", false);
        String search = intent.getStringExtra("search");
        // The bar is only ever made visible here; a later intent without the flag does not hide
        // it.
        if(isShowBottom){
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);

            int okLabel = intent.getIntExtra("EXTRA_KEY_BOTTOM_BUTTON_LABEL_OK", -1);
            TextView btOk = (TextView) findViewById(R.id.bt_ok);
            // -1 marks a button that was not asked for, and that button keeps its layout
            // visibility.
            if(okLabel != -1){
                btOk.setText(okLabel);
                btOk.setVisibility(View.VISIBLE);
                btOk.setOnClickListener(new ActionClickListener(this));
            }
            int cancelLabel = intent.getIntExtra("EXTRA_KEY_BOTTOM_BUTTON_LABEL_CANCEL", -1);
            TextView btCancel = (TextView) findViewById(R.id.bt_cancel);
            if(cancelLabel != -1){
                btCancel.setText(cancelLabel);
                btCancel.setVisibility(View.VISIBLE);
                btCancel.setOnClickListener(new SecondaryActionClickListener(this));
            }
        }
        if (webFragment == null) {
            webFragment = new WebViewFragment();
        }
        boolean isshowfullscreen = intent.getBooleanExtra("isshowfullscreen",false);
        webFragment.initPage(url, kfkaLabel, labelfix, isShowMoreMenu, reset_ua,isshowfullscreen);
        // Search text goes to the fragment as pending data only when the intent carries it.
        if (search != null) {
            webFragment.setPendingData(search);
        }
    }

    public void setTranslucentStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    @Deprecated
    public interface ClassProvider {
        Class getTargetClass();
    }

    public interface BottomButtonListener {
        /**
         * Gets the activity and the clicked view, so the handler can finish or start screens from
         * it.
         */
        void onBottomButtonClick(Activity context, View view);
    }
}
