/*
 * Shows a QR code for a download link and lets the user share a download message by SMS, by email
 * or through two direct social shares. onCreate picks one of two layouts and encodes the QR bitmap
 * from the edition, server env and language code. It then wires the share rows to onClick. On each
 * tap, onClick rebuilds the share text from the edition and region and dispatches on the clicked
 * view's id. onResume records a page view.
 */
package com.pelrofen.camcard.mycard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.cloud.RegionHelper;
import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.util.ShareUtil;

/**
 * Acts as its own click listener: every share row routes to onClick, which tells the rows apart
 * only by view id.
 */
public class RecommendDownloadActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A return value of 2 selects the _land layout, and any other value gets the default
        // layout. Both layouts must define the QR view and the SMS, email and wx rows, since those
        // are looked up below without null checks.
        if (Util.getOrientation(this) == 2){
            setContentView(R.layout.activity_recommend_download_land);
        }else {
            setContentView(R.layout.activity_recommend_download);
        }
        // Edition 5 (the carrier one) gets a fixed link with no %s, so String.format ignores the language code
        // there. The other links put the language code in place of %s. Server env 1 and 2 pick
        // their own hosts, and any other value uses the default host.
        Bitmap bitmap = QREngine.encodeToBitmap(String.format(
                ((BcrApplication) getApplication()).getEdition() == 5 ? "http://links.partner-store.example/carrier/app?id=com.example.cardreader"
                        : BcrApplication.getServerEnv() == 1 ? "https://www.card-share.example/mobile/guideinstall?l=%s"
                        : BcrApplication.getServerEnv() == 2 ? "https://w12013.card-app.example/mobile/guideinstall?l=%s" :
                        "https://www.card-app.example/mobile/guideinstall?l=%s",
                Util.getLanguageCode()));
        ((ImageView)findViewById(R.id.activity_recommend_qr)).setImageBitmap(bitmap);

        findViewById(R.id.activity_recommend_smsLayout).setOnClickListener(this);
        findViewById(R.id.activity_recommend_emailLayout).setOnClickListener(this);
        // The social rows may be missing from a layout, so their listeners and hiding are skipped
        // unless both rows exist. A layout with only one of them leaves that row without a
        // listener.
        if(findViewById(R.id.activity_recommend_facebookLayout) != null && findViewById(R.id.activity_recommend_twitterLayout) != null) {
            findViewById(R.id.activity_recommend_facebookLayout).setOnClickListener(this);
            findViewById(R.id.activity_recommend_twitterLayout).setOnClickListener(this);
            // Edition 5 hides both entries but keeps their listeners.
            if (((BcrApplication) getApplication()).getEdition() == 5) {
                findViewById(R.id.activity_recommend_facebookLayout).setVisibility(View.GONE);
                findViewById(R.id.activity_recommend_twitterLayout).setVisibility(View.GONE);
            }
        }
        // The wx row is hidden in every edition and is never given a listener.
        findViewById(R.id.activity_recommend_wxLayout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        String downLink = "";
        String text = getString(R.string.os_share_cc);
        // The share text is the message, a newline, then the link. Only edition 5 in the Japanese
        // region gets the other link; every other case uses the short link. downLink is also
        // passed as the link for the Facebook and Twitter shares.
        if (((BcrApplication)getApplication()).getEdition() == 5 && RegionHelper.isJapanese()) {
            downLink = "https://updates.partner-store.example/carrier/?id=com.example.cardreader";
            text = AppUtils.concatThreeStrings(text, "\n", downLink);
        } else {
            downLink = "https://short-link.example/16X5vz";
            text = AppUtils.concatThreeStrings(text, "\n", downLink);
        }
        // The share text is built before the id check, so every branch below uses the same text
        // and downLink.
        if (nId == R.id.activity_recommend_smsLayout) {
            // 短信
            LogAgent2.trackAction(5227);
            LogAgent.action("OS_Recommend", "share_sms", null);
            Util.sendSms(this, "", text);
        }
        else if (nId == R.id.activity_recommend_emailLayout) {
            // 邮箱
            LogAgent2.trackAction(5228);
            LogAgent.action("OS_Recommend", "share_email", null);
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and the
            // recipient is left empty for the user to fill in.
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.os_share_cc_email));
            email.putExtra(Intent.EXTRA_TITLE, getString(R.string.os_share_cc_email));
            email.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(email, getString(R.string.c_text_download_cc_by_email)));
        }
        else if (nId == R.id.activity_recommend_facebookLayout) {
            LogAgent.action("OS_Recommend", "share_facebook", null);
            // The social post body holds only the os_share_cc message. The link travels separately
            // as downLink inside SharedData instead of being appended, as it is for SMS and email.
            StringBuilder the = new StringBuilder();
            ShareUtil.appendText(the, this.getString(R.string.os_share_cc), "");
            // This share uses a fixed image URL, while the twitter branch uses ShareUtil's default
            // thumbnail path. Options.direct names one target handler, and a new
            // RecommendShareListener is passed for each tap.
            ISShare.share2(this, new SharedData(this.getString(R.string.os_cc), downLink,
                    "https://static.vendor-cdn.example/others/app/20170316/b2078c5651888.png", the.toString(), ""),
                    ISShare.Options.get().direct("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"),
                    new RecommendShareListener(this));
        }
        else if (nId == R.id.activity_recommend_twitterLayout) {
            LogAgent.action("OS_Recommend", "share_twitter", null);
            StringBuilder the = new StringBuilder();
            ShareUtil.appendText(the, this.getString(R.string.os_share_cc), "");
            String imgUrl = ShareUtil.getDefaultThumbPath(this);
            ISShare.share2(this, new SharedData(this.getString(R.string.os_cc), downLink, imgUrl, the.toString(), ""), ISShare.Options.get().direct("com.twitter.android"),
                    new RecommendShareListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from a share chooser logs another OS_Recommend
        // page view.
        LogAgent.pageView("OS_Recommend", null);
    }
}
