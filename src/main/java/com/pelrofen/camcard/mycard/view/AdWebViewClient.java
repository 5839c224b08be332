/*
 * Steers the ad WebView between the bundled local page and the online page. Any URL that starts
 * with "file" counts as local. Two flags hold the shared state. receivedError is reset at the
 * start of every page and marks the current load as failed. errorShown is set on the first error
 * and is never reset, so after any error a finished local page no longer triggers an online load.
 */
package com.pelrofen.camcard.mycard.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.tianshu.AppVersionFormatter;

class AdWebViewClient extends WebViewClient
{
   
    
    /**
     * 关注页是否有错误
     */
    boolean receivedError = false;
    
    /**
     * 系统是否显示错误信息
     */
    boolean errorShown = false;

    /**
     * The fragment whose activity, strings and webView field are used; its webView must already be
     * set when callbacks arrive.
     */
    final AdFragment fragment;

    AdWebViewClient(AdFragment adFragment)
    {
        this.fragment = adFragment;
    }
    
    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        
        if(url.startsWith("file"))
        {
            if(!errorShown)
            {
                // 本地页加载完成且未出过错误时，加载线上关注页
                Activity activity = fragment.getActivity();

                // The online page is only requested when the network is available; otherwise the
                // local page stays on screen.
                if (Util.isNetworkAvailable(activity))
                {
                    String lang = Util.getLanguageCode();
                    String loadUrl = String.format(AppUrls.getAdUrlFormat(), lang,
                            AppVersionFormatter.format(fragment.getString(R.string.app_version)));
                    fragment.webView.loadUrl(loadUrl);
                }
            }
        }
        else
        {
            // Only an online page that finishes with no error during its own load clears
            // KEY_FIRST_SHOW. After that, AdFragment goes straight to the online URL.
            if(!receivedError)
            {
                // 关注页面成功打开，将KEY_FIRST_SHOW设为false
                try
                {
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(fragment.getActivity());
                    // commit writes synchronously. Any exception, such as one from a missing
                    // activity, is printed and ignored.
                    preferences.edit().putBoolean(AdFragment.KEY_FIRST_SHOW, false).commit();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Reset before each load so that an error from an earlier page does not block the flag
        // write for this one.
        receivedError = false;
        super.onPageStarted(view, url, favicon);
    }

    /**
     * 网页无法正常打开，加载本地的关注页面
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        receivedError = true;
        // Once set, this stops the local page loaded below from requesting the online page again,
        // so a failing online page and the local page cannot alternate.
        errorShown = true;
        // 加载本地关注页
        fragment.loadAdPage();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // 在当前的webview里面打开网页
        view.loadUrl(url);
        // Returning true after loading the URL in the same view keeps every link inside this
        // WebView.
        return true;
    }
}
