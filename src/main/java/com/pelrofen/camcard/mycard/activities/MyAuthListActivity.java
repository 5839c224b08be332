/*
 * Shows two verifications, a zmxy one and a company one, and whether each is done. onResume
 * reloads the state each time the screen returns: the zmxy state from a per-account boolean
 * preference, the company state from ECardSyncHelper.getCreditInfo, and then it starts an
 * AuthStatusThread. Clicking a verified row opens its auth page in a web view, while an unverified
 * row opens a PreOperationDialogFragment with a listener for that kind. The instructions link
 * opens an intro page chosen by server environment. Each click path also logs a behavior event.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.webview.WebViewActivity;

public class MyAuthListActivity extends ActionBarActivity implements View.OnClickListener {
    String accountKey;
    /**
     * Assigned in onResume; isZmxyAuthorized reads it, so it must not be called before the first
     * resume.
     */
    SharedPreferences preferences;
    private View zmxyAuthView;
    TextView zmxyAuthStateView;
    TextView companyAuthStateView;
    long userId;
    int zmxyStatus;
    /**
     * A value of 1 means verified; it drives both the label in onResume and the branch in onClick.
     */
    int companyStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_auth_list);
        zmxyAuthView = findViewById(R.id.ll_zmxy_auth);
        zmxyAuthStateView = (TextView) findViewById(R.id.tv_zmxy_auth_state);
        zmxyAuthView.setOnClickListener(this);

        View companyAuthView = findViewById(R.id.ll_company_auth);
        companyAuthStateView = (TextView) findViewById(R.id.tv_company_auth_state);
        companyAuthView.setOnClickListener(this);

        TextView zmxyAuthDesc = (TextView) findViewById(R.id.tv_zmxy_auth_instructions);
        zmxyAuthDesc.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BcrApplication application = (BcrApplication) getApplication();
        accountKey = application.getAccountKey();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (isZmxyAuthorized(accountKey)){
            zmxyAuthStateView.setText(R.string.c_msg_arealdy_verify);
        }else{
            zmxyAuthStateView.setText(R.string.cc_ecard_1_3_auth_now);
        }

        userId = Util.getMyCardId(this);
        // Index 0 of the result is the zmxy status and index 1 the company status; the zmxy label
        // is set from the preference instead.
        int[] result = ECardSyncHelper.getCreditInfo(this, userId);
        zmxyStatus = result[0];
        companyStatus = result[1];
        if(companyStatus == 1) {
            companyAuthStateView.setText(R.string.c_msg_arealdy_verify);
        } else {
            companyAuthStateView.setText(R.string.cc_ecard_1_3_auth_now);
        }

        // A new thread is started on every resume.
        new AuthStatusThread(this).start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_zmxy_auth:
                // This branch reads the per-account preference, not zmxyStatus, matching the label
                // shown in onResume.
                if (isZmxyAuthorized(accountKey)){
                    String uri = AppUrls.buildAuthUrl(null, true, false);
                    WebViewActivity.startWithMoreMenu(this, uri, false);
                }else{
                    CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000, 110069, null);
                    PreOperationDialogFragment fragment = PreOperationDialogFragment.newInstance(
                            new ZmCreditAuthListener(this));
                    final Bundle args = new Bundle();
                    // The two rows pass the same arguments except TYPE_AUTH_LIST_COMPANY, which is
                    // true only for the company row.
                    args.putBoolean("EXTRA_ACTION_CHECk_ALL", true);
                    args.putBoolean("TYPE_AUTH_LIST_COMPANY", false);
                    fragment.setArguments(args);
                    fragment.setFromType(101);
                    fragment.show(getSupportFragmentManager(), "MyAuthListActivity_preoperation");
                }
                break;
            case R.id.ll_company_auth:
                if(companyStatus == 1) {
                    String uri = AppUrls.buildAuthUrl(null, false, true);
                    WebViewActivity.startWithMoreMenu(this, uri, false);
                } else {
                    PreOperationDialogFragment fragment = PreOperationDialogFragment.newInstance(
                            new ColleagueAuthListener(this));
                    final Bundle args = new Bundle();
                    args.putBoolean("EXTRA_ACTION_CHECk_ALL", true);
                    args.putBoolean("TYPE_AUTH_LIST_COMPANY", true);
                    fragment.setArguments(args);
                    fragment.setFromType(101);
                    fragment.show(getSupportFragmentManager(), "MyAuthListActivity_preoperation");
                    CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000, 110068, null);
                }
                break;
            case R.id.tv_zmxy_auth_instructions:
                int env = BcrApplication.getServerEnv();
                String url;
                // Environments 1 and 2 choose other hosts; any other value uses the default page.
                switch (env) {
                    case 1:
                        url = "https://m.bizcard-global.example/auth/intro";
                        break;
                    case 2:
                        url = "https://m12013.bizcard.example/auth/intro";
                        break;
                    default:
                        url = "https://m.bizcard.example/auth/intro";
                        break;
                }
                WebViewActivity.startWithMoreMenu(this, url, false);
                CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000, 110070, null);
                break;
        }
    }

    public boolean isZmxyAuthorized(String accountKey){
        // The key is a fixed prefix plus accountKey, so each account has its own flag; a missing
        // key reads as false and yields false.
        long flag = preferences.getBoolean("KEY_ZMXY_AUTH_STATUS" + accountKey, false) ? 1 : 0;
        return flag > 0;
    }


}
