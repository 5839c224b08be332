/*
 * Builds a settings detail screen. onCreate binds the rate, follow, contact and update rows and
 * the two legal links, composes the version text, and shows an update badge when a saved update
 * address exists. Taps lead to the market rating, the like screen, a custom contact dialog, the
 * update flow or a web page. When an update is already known, the update row opens
 * UpdateAppActivity at once. Otherwise it shows a progress dialog and runs UpdateCheckTask, whose
 * onPostExecute dismisses the dialog and then either shows a toast or opens the update screen.
 */
package com.pelrofen.camcard.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cloud.AppConfig;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.CcActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.CommentGuideUtil;
import com.pelrofen.util.PermissionRequester;

public class SettingDetailActivity extends CcActivity implements View.OnClickListener {

    private LinearLayout rateLayout;
    private LinearLayout followLayout;
    private LinearLayout contactLayout;
    private LinearLayout updateLayout;
    private ImageView appUpdateNewImageView;
    private TextView appNameVersionTextView;
    private TextView tvTermOfService;
    private TextView tvPrivacyPolicy;
    private ProgressDialog2 progressDialog;
    /**
     * True when preferences hold key_app_update_url. It is set in onCreate and refreshed by
     * UpdateCheckTask after an update is found, and it decides whether the update row skips the
     * check.
     */
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_detail);
        rateLayout = (LinearLayout) findViewById(R.id.rate_LinearLayout);
        followLayout = (LinearLayout) findViewById(R.id.follow_LinearLayout);
        contactLayout = (LinearLayout) findViewById(R.id.contact_LinearLayout);
        updateLayout = (LinearLayout) findViewById(R.id.update_LinearLayout);
        appUpdateNewImageView = (ImageView) updateLayout
                .findViewById(R.id.app_update_new_ImageView);
        appNameVersionTextView = (TextView) findViewById(R.id.tv_app_name_and_version);
        tvTermOfService = (TextView) findViewById(R.id.tv_term_of_service);
        tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);

        rateLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);

        // The app_version text is put in front of whatever text the layout already gives this
        // view.
        String appName = getString(R.string.app_version);
        // show app name and version
        appNameVersionTextView.setText(AppUtils.newBuilderOf(appName)
                .append(appNameVersionTextView.getText())
                .toString());

        // hide company text for English
        String langCode = Util.getLocaleCode();
        TextView copyrightTextView = (TextView) findViewById(R.id.tv_company);
        // Any locale code starting with en, such as en-US, hides the company line.
        if (langCode.startsWith("en")) {
            copyrightTextView.setVisibility(View.GONE);
        }
        tvTermOfService.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        //是否有更新推送
        isUpdate = PreferenceManager.getDefaultSharedPreferences(this)
                .contains("key_app_update_url");
        // Only the key's presence counts, not its value.
        if (isUpdate) {
            appUpdateNewImageView.setVisibility(View.VISIBLE);
        } else {
            appUpdateNewImageView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rate_LinearLayout) {
            //评价
            CommentGuideUtil.openMarketComment(this);
            LogAgent2.logAction(2005);
        } else if (id == R.id.follow_LinearLayout) {
            //点赞
            AppUtils.startActivityOf(this, LikeSettingDelegate.LikeSettingActivity.class);
        } else if (id == R.id.contact_LinearLayout) {
            //联系我们,弹出一个自带样式的dialog
            final AlertDialog dlg = new AlertDialog.Builder(this).create();
            // The dialog is shown before its window content is replaced. Otherwise the custom view
            // set below would be overwritten by the standard AlertDialog layout when the dialog is
            // created.
            dlg.show();
            View contactUsView = LayoutInflater.from(SettingDetailActivity.this).inflate(R.layout.dlg_setting_contact_us, null);
            View tvContactEmail = contactUsView.findViewById(R.id.tv_contact_email);
            tvContactEmail.setOnClickListener(new ReportLogClickListener(this, dlg));
            // The phone row is clickable only outside the international version; there the whole
            // phone panel is hidden.
            if (!AppConfig.getInstance().isInternationalVersion()) {
                TextView tvContactPhone = (TextView) contactUsView.findViewById(R.id.tv_contact_phone);
                tvContactPhone.setOnClickListener(new DialClickListener(this, tvContactPhone, dlg));
            } else {
                contactUsView.findViewById(R.id.ll_contact_us_phone_panel).setVisibility(View.GONE);
            }
            contactUsView.findViewById(R.id.rl_cancel).setOnClickListener(new DismissClickListener(this, dlg));
            // A transparent window background lets the inflated layout draw its own background.
            dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dlg.getWindow().setContentView(contactUsView);
        } else if (id == R.id.update_LinearLayout) {
            //更新
            Intent intent = new Intent(SettingDetailActivity.this, UpdateAppActivity.class);
            if (isUpdate) {
                intent.putExtra("intent_is_show_update", true);
                this.startActivity(intent);
            } else {
                // Created once and reused across taps. A failure to show it is only logged, and
                // the check still starts.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog2(SettingDetailActivity.this);
                }
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 检查版本更新
                new UpdateCheckTask().execute();
            }


        } else if (id == R.id.tv_term_of_service) {
            PermissionRequester.openUrl(SettingDetailActivity.this, getString(R.string.url_term_of_service), true);
        } else if (id == R.id.tv_privacy_policy) {
            PermissionRequester.openUrl(SettingDetailActivity.this, getString(R.string.url_privacy_policy), true);
        }
    }


    /**
     * 检查版本更新
     */
    class UpdateCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String result = "";
            // A sendReportAndFetchInfo result of 0 is an answer: the offered update's address, which
            // it saves as key_app_update_url, else "N/A" (no update). Any other value maps to null,
            // which onPostExecute reports as a server error. This local shadows the activity's
            // isUpdate field.
            int isUpdate = UpdateAppActivity.sendReportAndFetchInfo(SettingDetailActivity.this, null, null);
            if (isUpdate == 0) {
                result = PreferenceManager.getDefaultSharedPreferences(SettingDetailActivity.this)
                        .getString("key_app_update_url", "N/A");
            } else {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first on every outcome, whether null, N/A or an address.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == null) {
                Util.showToast(SettingDetailActivity.this, getString(R.string.server_error), false);
            } else if (result.equals("N/A")) {
                Util.showToast(SettingDetailActivity.this, getString(R.string.no_update), false);
            } else {
                Intent intent = new Intent(SettingDetailActivity.this, UpdateAppActivity.class);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingDetailActivity.this);
                // Refreshes the activity's isUpdate field, so later taps on the update row open
                // the update screen directly without another check.
                isUpdate = pref.contains("key_app_update_url");
                if (isUpdate) {
                    intent.putExtra("intent_is_show_update", true);
                }
                startActivity(intent);
            }

        }

    }
}
