/*
 * A WebView that loads a tips page chosen by its tag: the server host depends on
 * BcrApplication.getServerEnv, the page type on whether the tag equals hc_edit or choose_template,
 * and the language code goes in the l parameter. Any other tag loads nothing. Links in the page
 * open inside this same view through TipsWebViewClient.
 */
package com.pelrofen.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;

public class TipsWebView extends WebView {
    String hcEditTag = "hc_edit";
    String templateTag = "choose_template";

    public TipsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    void initWebView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setWebViewClient(new TipsWebViewClient(this));
        // The tag is read once here, during construction; a tag set afterwards does not trigger a
        // load.
        Object obj = getTag();

        String url = "https://www.businesscards.example";
        // Environments 2 and 1 pick other hosts; any other value keeps the default.
        if (BcrApplication.getServerEnv() == 2) {
            url = "https://test.businesscards.example";
        } else if (BcrApplication.getServerEnv() == 1) {
            url = "https://www.businesscards-alt.example";
        }

        String lang = Util.getLanguageCode();

        // Calling equals on the String constant with the tag as argument returns false for a null
        // tag.
        if (hcEditTag.equals(obj)) {
            url += "/mobile/arnote?from=android&type=arpreview&l=" + lang;

        } else if (templateTag.equals(obj)) {
            url += "/mobile/arnote?from=android&type=artemplate&l=" + lang;
        } else {
            // no matching tag: there is no page to load
            return;
        }

        loadUrl(url);
    }

    public TipsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }


    /** Keeps the tips' links inside this view. */
    static class TipsWebViewClient extends WebViewClient {
        final TipsWebView view;

        TipsWebViewClient(TipsWebView view) {
            this.view = view;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true tells the WebView the URL was handled, after it has been loaded in
            // this view.
            webView.loadUrl(url);
            return true;
        }
    }
}
