/*
 * Shows an about screen with the app version and a set of links, and routes each tapped link by
 * its view id to an outside app or an in-app screen. onCreate registers the activity as listener
 * for all six clickable views, so onClick is the one dispatcher. Most branches wrap a view or send
 * intent in a chooser titled from whichApplication; several also log a numeric event through
 * LogAgent2, and the review and recommend branches close the screen afterwards.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.log.LogAgent2;

public class AboutDialogActivity extends Activity implements View.OnClickListener {
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.facebook_btn) {
            Intent faceBookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/pages/ExampleScanner/100000000000001"));
            startActivity(Intent.createChooser(faceBookIntent, getString(R.string.whichApplication)));
            LogAgent2.logEvent(1117);
        } else if (id == R.id.twitter_btn) {
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/ExampleScanner"));
            startActivity(Intent.createChooser(twitterIntent, getString(R.string.whichApplication)));
            LogAgent2.logEvent(1118);
        } else if (id == R.id.bcrWeb) {
            Uri uri = Uri.parse(getString(R.string.bcr_url));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(Intent.createChooser(it, getString(R.string.whichApplication)));
        } else if (id == R.id.btn_review) {
            String url = getString(R.string.android_about_market_url);
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(Intent.createChooser(intent, getString(R.string.whichApplication)));
            } catch (ActivityNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.bcr_url)));
                startActivity(Intent.createChooser(intent, getString(R.string.whichApplication)));
            }
            // The event is logged and the screen finished on both paths, so the about screen
            // closes once the store or web page is launched.
            LogAgent2.logEvent(2005);
            finish();
        } else if (id == R.id.btn_recommend) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.button_recommend_str));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.c_share_email_title));
            try {
                // The chooser is started for a result with request code 3; on
                // ActivityNotFoundException the web page opens instead, and the screen finishes in
                // either case.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.button_recommend)), 3);
            } catch (ActivityNotFoundException e2) {
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.bcr_url))), getString(R.string.whichApplication)));
            }
            LogAgent2.logEvent(2004);
            finish();
        } else if (id == R.id.bcrEmail) {
            // Support email goes through ReportLogActivity with EXTRA_ASUPPORT set, not through an
            // external mail intent, and this screen stays open.
            Intent intentEmail = new Intent(this, ReportLogActivity.class);
            intentEmail.putExtra("EXTRA_ASUPPORT", true);
            startActivity(intentEmail);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        TextView appVersionTextView = (TextView) findViewById(R.id.app_version);
        // The version resource fills the placeholder in the a_about_app_version format string.
        appVersionTextView.setText(getString(R.string.a_about_app_version, getString(R.string.app_version)));
        findViewById(R.id.facebook_btn).setOnClickListener(this);
        findViewById(R.id.twitter_btn).setOnClickListener(this);
        findViewById(R.id.bcrWeb).setOnClickListener(this);
        findViewById(R.id.btn_review).setOnClickListener(this);
        findViewById(R.id.btn_recommend).setOnClickListener(this);
        // After this, the email and web views get underlined, coloured, link-style text built from
        // HTML around their string resources.
        findViewById(R.id.bcrEmail).setOnClickListener(this);
        ((TextView) findViewById(R.id.bcrEmail)).setText(Html.fromHtml("<a><u><font color='#1da9ff'>" + getString(R.string.bcr_email) + "</font></u></a>"));
        ((TextView) findViewById(R.id.bcrWeb)).setText(Html.fromHtml(AppUtils.newBuilderOf("<a><u><font color='#1da9ff'>").append(getString(R.string.bcr_url)).append("</font></u></a>").toString()));
        // This is logged once each time the screen is created, after all views are set up.
        LogAgent2.logEvent(1116);
    }
}
