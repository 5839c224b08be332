/*
 * Shows a premium-features screen with a feature table, terms-of-service and privacy-policy links,
 * and monthly and yearly auto-renew buttons, each wired to its own listener object that receives
 * this activity. startPurchase turns a request type into a category string taken from the
 * application object and opens native Google Pay with it. It ignores repeat calls within one
 * second and shows a load-error toast when no category is available.
 */
package com.pelrofen.advancedaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.view.PremiumFuncTableLayout;

public class VipRightsShowActivity extends ActionBarActivity {

    private PremiumFuncTableLayout premiumFuncTable;
    private View termsView;
    private View privacyView;
    private View monthRenewView;
    private View yearRenewView;
    /**
     * Starts at zero, so the first call to startPurchase always passes the one-second check.
     */
    private long lastClickTime = 0;

    /**
     * Type 2 uses the country code and type 1 the channel name; any other type leaves category
     * null and ends in the error toast. Example: calls at 5000 ms and 5600 ms differ by 600, so
     * the second is dropped.
     */
    void startPurchase(int type) {
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 1000) {
            // 防连点
            return;
        }

        lastClickTime = System.currentTimeMillis();

        String category = null;
        if (type == 2) {
            category = ((BcrApplication)getApplication()).getCountryCode(this);
        } else if (type == 1) {
            category = ((BcrApplication)getApplication()).getChannelName();
        }

        // Null and empty strings both take the toast branch.
        if (!TextUtils.isEmpty(category)) {
            LogAgent.action("CCGuide", "click_try", null);
            GooglePayActivity.startNativeGooglePay(this, category, true);
        } else {
            Toast.makeText(this, getResources().getString(R.string.cc_load_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_rights_show);
        premiumFuncTable = findViewById(R.id.permium_func_table_layout);
        premiumFuncTable.populate(this, true);
        findViewById(R.id.btn_try_subscription);
        termsView = findViewById(R.id.tv_term_of_service);
        privacyView = findViewById(R.id.tv_privacy_policy);
        termsView.setOnClickListener(new TermsOfServiceClickListener(this));
        privacyView.setOnClickListener(new PrivacyPolicyClickListener(this));
        monthRenewView = findViewById(R.id.btn_month_auto_renew);
        yearRenewView = findViewById(R.id.btn_year_auto_renew);
        monthRenewView.setOnClickListener(new VipRightsFirstTabListener(this));
        yearRenewView.setOnClickListener(new VipRightsSecondTabListener(this));
    }
}
