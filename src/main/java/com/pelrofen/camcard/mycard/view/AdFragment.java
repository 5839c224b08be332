/*
 * Shows a promotional page in a WebView, either a bundled local HTML page or an online page whose
 * URL is built from the language code and app version. When the KEY_FIRST_SHOW preference is true
 * or unset, the local page is loaded; otherwise the online URL is loaded directly. After that, the
 * AdWebViewClient set in onActivityCreated takes over. It can follow a finished local page with
 * the online one, falls back to the local page on an error, and clears the flag once an online
 * page finishes cleanly. onCreateView must run before onActivityCreated, because it sets the
 * webView field that later calls use.
 */
package com.pelrofen.camcard.mycard.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.tianshu.AppVersionFormatter;

public class AdFragment extends Fragment
{
    WebView webView;

    /**
     * Picks a bundled page from the language code. "zh-cn" and "zh-tw" must match exactly, while
     * ko, ja, fr and de match as prefixes. Any other code, including null, gets the English page.
     * For example, "ko-kr" starts with "ko" and loads ko.html.
     */
    void loadAdPage()
    {
        // AdWebViewClient.onReceivedError also calls this method, so it can run while the fragment
        // has no activity; in that case nothing is loaded.
        if (getActivity() == null)
        {
            return;
        }
        String lang = Util.getLanguageCode();
        String url = "file:///android_asset/mycard_ad/en.htm";
        if(lang!= null)
        {
            if (TextUtils.equals("zh-cn", lang))
            {
                // 中文
                url = "file:///android_asset/mycard_ad/cn.htm";
            }
            else if (TextUtils.equals("zh-tw", lang))
            {
                // 繁体字
                url = "file:///android_asset/mycard_ad/zh.htm";
            }
            else if (lang.startsWith("ko"))
            {
                // 韩语
                url = "file:///android_asset/mycard_ad/ko.html";
            }
            else if (lang.startsWith("ja"))
            {
                // 日语
                url = "file:///android_asset/mycard_ad/ja.html";
            }
            else if (lang.startsWith("fr"))
            {
                // 法语
                url = "file:///android_asset/mycard_ad/fr.html";
            }
            else if (lang.startsWith("de"))
            {
                // 德语
                url = "file:///android_asset/mycard_ad/de.html";
            }
            else
            {
                url = "file:///android_asset/mycard_ad/en.htm";
            }
        }
        webView.loadUrl(url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        webView.setWebViewClient(new AdWebViewClient(this));
        // With LOAD_CACHE_ELSE_NETWORK, cached resources are used whenever they exist, and the
        // network is used only when they don't.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default is true, so on a fresh install with no stored key the local page is shown
        // first.
        boolean firstShow = prefs.getBoolean(KEY_FIRST_SHOW, true);

        // 本地关注页
        if (firstShow)
        {
            loadAdPage();
        }

        // 线上关注页
        if (!firstShow)
        {
            String lang = Util.getLanguageCode();
            // The format string from AppUrls takes two arguments in this order: the language code,
            // then the formatted app version.
            String loadUrl = String.format(AppUrls.getAdUrlFormat(), lang, AppVersionFormatter.format(getString(R.string.app_version)));
            webView.loadUrl(loadUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ad, null, false);
        webView = (WebView) view.findViewById(R.id.webview);
        return view;
    }
    /**
     * AdWebViewClient uses the same key to write false once an online page has loaded without
     * error.
     */
    public static final String KEY_FIRST_SHOW = "KEY_FIRST_SHOW";

}
