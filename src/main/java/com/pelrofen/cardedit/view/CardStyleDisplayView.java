/*
 * Shows the card held in CardEditShareState in one of two child views: an image loaded with Glide,
 * or a WebView rendering the card's HTML from a local file. loadCard picks the branch from the
 * shared state, switches which view is visible and reports whether something was loaded. For the
 * HTML branch, ShareClient's page-finished hook tells the ShareCallback that the card is ready;
 * the image branches send no such signal from here.
 */
package com.pelrofen.cardedit.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelrofen.camcard.R;
import com.pelrofen.cardedit.CardEditShareState;
import com.pelrofen.camcard.infoflow.util.NameFormatUtil;
import com.pelrofen.tianshu.TianShuAPI;

import callback.ShareCallback;
import logging.AppLog;
import com.pelrofen.util.glide.RotateTransformation;

public class CardStyleDisplayView extends RelativeLayout {

    private ShareCallback shareCallback;
    private WebView webView;
    private ImageView imageView;
    private Activity activity;

    /**
     * Inflates no layout and sets none of the fields, so the views, activity and callback stay
     * null; the Activity constructor below is the one that builds the content.
     */
    public CardStyleDisplayView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CardStyleDisplayView(Activity activity, ShareCallback shareCallback) {
        super(activity);

        this.activity = activity;
        this.shareCallback = shareCallback;

        //加载主要
        LayoutInflater.from(activity).inflate(R.layout.view_card_style_display, this, true);
        imageView = (ImageView) findViewById(R.id.iv_card_image);
        webView = findViewById(R.id.wv_card_share_image);
        // The WebView is configured through CardEditShareState and given ShareClient before any
        // page loads, so the first loadCard already reports completion.
        CardEditShareState.setupWebView(webView);
        webView.setWebViewClient(new ShareClient());

        //加载vip标识
        final ImageView vipLabel = (ImageView) findViewById(R.id.iv_profile_vip_label);
    }

    /**
     * Returns true once a branch has started showing the card, and false when there is no card
     * info, when the fallback branch finds no photo, or when an exception is caught before the
     * flag is set; exceptions are logged, never rethrown.
     */
    public final boolean loadCard() {
        boolean isImageCard = false;
        try {
            if (CardEditShareState.getCardInfo() != null) {
                if (CardEditShareState.isImageCard()) {
                    imageView.setVisibility(VISIBLE);
                    webView.setVisibility(GONE);
                    String imageUrl = CardEditShareState.getCardInfo().getImage_url();
                    Glide.with(activity)
                            .load(imageUrl)
                            .into(imageView);
                } else if (!TextUtils.isEmpty(CardEditShareState.getCardInfo().getEcard_html())) {
                    imageView.setVisibility(GONE);
                    webView.setVisibility(VISIBLE);
                    // Caches the HTML as a file named userId_requestTime.html, e.g. user 42 and
                    // request time 123 give htmlDirectory + "42_123.html"; the file is rewritten
                    // only when the saved name for this directory and user differs from
                    // "123.html".
                    String savedString = CardEditShareState.getSavedFileName(CardEditShareState.htmlDirectory,
                            TianShuAPI.getUserInfo().getUserID());
                    String newString = CardEditShareState.getCardInfo().getRequest_time() + ".html";
                    String filePath = CardEditShareState.htmlDirectory + TianShuAPI.getUserInfo().getUserID() + "_" + newString;
                    if (!newString.equals(savedString)) {
                        CardEditShareState.writeHtmlFile(CardEditShareState.getCardInfo().getEcard_html(), filePath);
                    }
                    webView.loadUrl("file://" + filePath);
                } else {
                    if (TextUtils.isEmpty(CardEditShareState.getCardInfo().getCardPhoto())) {
                        return false;
                    }
                    imageView.setVisibility(VISIBLE);
                    webView.setVisibility(GONE);
                    if (TextUtils.isEmpty(CardEditShareState.getCardInfo().getCardPhoto())) {
                        return false;
                    }
                    isImageCard = true;
                    // The photo id is turned into a URL and drawn rotated by the card's stored
                    // photo rotation.
                    String url = NameFormatUtil.getPhotoUrl(CardEditShareState.getCardInfo().getCardPhoto());
                    Glide.with(activity)
                            .load(url)
                            .transform(new RotateTransformation(CardEditShareState.getCardInfo().getCardPhotoRotate()))
                            .into(imageView);
                }
                isImageCard = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("CardStyleDisplayView", e.toString());
        }
        return isImageCard;
    }

    class ShareClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            shareCallback.onReady();
        }
    }
}
