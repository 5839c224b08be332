/*
 * Shows one switch for a per-account recommendation setting and returns its state to the caller.
 * onCreate takes the starting state from the intent's isRecommendKey extra, which defaults to the
 * stored preference for the current account, or true if nothing is stored. Both the back key and
 * the up button return the switch state with RESULT_OK.
 */
package com.pelrofen.camcard.infoflow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.image.ChatHelper;

/**
 * @Description:观点是否可以推荐个陌生人
 */
public class ShowScopeInfoActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchCompat recommendSwitch;

    private boolean recommendStranger;

    @Override
    public void onBackPressed() {
        // The result carries whatever the switch shows on exit, under the same isRecommendKey used
        // for input.
        boolean isChecked = recommendSwitch.isChecked();
        Intent intent = new Intent();
        intent.putExtra("isRecommendKey", isChecked);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_assign_info_show_scope);
        String accountId = ChatHelper.getAccountId();
        if(TextUtils.isEmpty(accountId)) {
            finish();
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        // The key is the fixed prefix joined with the account id, so each account keeps its own
        // value; with no stored value the default is true.
        boolean deValue = preference.getBoolean("setting_swticher_preference" + accountId, true);
        recommendSwitch = (SwitchCompat) findViewById(R.id.sw_is_recommend_stranger);
        if(getIntent() != null) {
            recommendStranger = getIntent().getBooleanExtra("isRecommendKey", deValue);
        } else {
            recommendStranger = deValue;
        }

        recommendSwitch.setChecked(recommendStranger);
        recommendSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so the result is set the same way as with the
                // back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
    }
}
