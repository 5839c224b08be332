/*
 * Builds the buy and cloud settings screen from setting_buy and hides categories that do not
 * apply. A nonzero DPS balance empties the buy category and collapses the header of the cloud-last
 * category. If cloud cost is disabled or cards are not synced, the cloud-last category is emptied;
 * otherwise a BalanceRunnable thread starts. If both categories end up hidden, the screen closes
 * at once.
 */
package com.pelrofen.camcard.settings;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceCategory;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.mycard.CloudUtil;

public class BuySettingsActivity extends CustomPreferenceActivity {

    private boolean showBuyCategory = true;
    private boolean showCloudLastCategory = true;

    Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.setting_buy);

        int credit = CloudUtil.getDpsBalance(this);
		// Any nonzero balance counts, negative values included.
		if (credit != 0) { // remove
			showBuyCategory = false;
			PreferenceCategory pc = (PreferenceCategory) findPreference("setting_buy_category");
			pc.setLayoutResource(R.layout.empty_layout);
			pc.removeAll();

			pc = (PreferenceCategory) findPreference("setting_cloud_last_category");
			pc.setLayoutResource(R.layout.empty_layout);
		}

		// The handler is created before the balance thread starts.
		handler = new BuySettingsHandler(this);

		if (!CloudUtil.isCloudCostEnabled(this)
				|| !((BcrApplication) getApplicationContext()).isCardSynced()) {
			showCloudLastCategory = false;
			PreferenceCategory pc = (PreferenceCategory) findPreference("setting_cloud_last_category");
			pc.removeAll();
		} else {
			new Thread(new BalanceRunnable(this)).start();
		}

		// finish runs only when neither category remains, for example with a nonzero balance and
		// syncing off.
		if (!showBuyCategory && !showCloudLastCategory) {
            finish();
        }
	}
}
