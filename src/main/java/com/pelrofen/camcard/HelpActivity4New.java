/*
 * Help screen with four buttons: one resets the first-launch guide flags, one opens the
 * first-launch guide, and two load the FAQ or online help into a WebView that slides up over the
 * screen. Back first slides that WebView away and restores the title before leaving. Ten
 * consecutive menu-key presses open a debug screen, but only when a marker file exists on external
 * storage.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.log.DebugActivity;

import java.io.File;
import java.util.Locale;

public class HelpActivity4New extends Activity implements View.OnClickListener {
	TextView titleText;
    int menuPressCount;

    @Override
    public void onBackPressed() {
        // While a page is showing, Back hides it instead of closing the activity.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.startAnimation(slideOutAnimation);
            webView.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            titleText.setText(StringIds.help);
        } else {
            super.onBackPressed();
        }
    }

    private String getFaqUrl() {
        // Picks the first asset in faq whose base name occurs in the locale string, e.g. locale
        // "zh_CN" matches "zh.html"; no match, or an exception such as a name with no dot, falls
        // back to en.html.
        String lang = Locale.getDefault().toString();
		AssetManager assetsManager = getAssets();
        try {
			String[] list = assetsManager.list("faq");
			for (String item : list) {
				if (lang.contains(item.substring(0, item.lastIndexOf('.')))) {
					return "file:///android_asset/faq/" + item;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "file:///android_asset/faq/en.html";
	}

	@Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.help_reset_guides) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // Setting the four flags to true makes their guides show again; the activity closes
            // after the toast.
            sp.edit()
                .putBoolean("setting_first_lauching_holder", true)
                .putBoolean("setting_first_lauching_group_guide", true)
                .putBoolean("setting_first_lauching_sync_guide", true)
                .putBoolean("setting_first_lauching_account_guide", true).commit();
            Toast.makeText(this, StringIds.guides_reset, Toast.LENGTH_LONG).show();
            finish();
        } else if (id == ViewIds.help_first_launch_guide) {
            Intent intent = new Intent(getApplication(), BcrFirstLaunchGuide.class);
            startActivity(intent);
        } else if (id == ViewIds.help_faq) {
            // clearView drops the previous page before the new one loads.
            webView.clearView();
            webView.loadUrl(getFaqUrl());
            webView.startAnimation(slideInAnimation);
            webView.setVisibility(View.VISIBLE);
            titleText.setText(StringIds.faq);
        } else if (id == ViewIds.help_online) {
            webView.clearView();
            webView.startAnimation(slideInAnimation);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(getString(StringIds.online_help_url));
            titleText.setText(StringIds.online_help);
        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.help_activity);
		
		titleText = (TextView) findViewById(ViewIds.help_title);
		webView = (WebView) findViewById(ViewIds.help_webview);
        webView.setWebViewClient(new HelpWebViewClient(this));
        // Slide-in moves from one own height below into place, slide-out moves down by one own
        // height; both take 300 ms.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                         Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(300);
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                         Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        slideOutAnimation.setDuration(300);

        int[] buttons = new int[] { ViewIds.help_reset_guides, ViewIds.help_first_launch_guide, ViewIds.help_faq, ViewIds.help_online };
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only first presses of the menu key count, not auto-repeats; any other key resets the
        // count.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() <= 0) {
            menuPressCount ++;
            // The count resets at ten whether or not the debug screen opens.
            if (menuPressCount >= 10) {
                menuPressCount = 0;
                if (new File("/sdcard/gubeb").exists()) {
                    startActivity(new Intent(this, DebugActivity.class));
                }
            }
        } else {
            menuPressCount = 0;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Set in onCreate, which must run before onBackPressed or onClick use it.
     */
    private WebView webView = null;
    Animation slideOutAnimation;
    Animation slideInAnimation;
}
