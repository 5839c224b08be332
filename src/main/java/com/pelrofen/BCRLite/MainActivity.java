/*
 * Main screen of the lite edition, extending the shared card activity with a buy panel and
 * edition-specific prompts. On each resume it re-detects the edition, shows dialogs driven by
 * flags in the default shared preferences, and toggles the buy panel against the more panel. For a
 * base edition without an active trial it also starts a background update check, at most once a
 * week, judged by a stored timestamp. Settings open through an implicit intent limited to this
 * package.
 */
package com.pelrofen.BCRLite;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelrofen.camcard.BcrMainActivity;

public class MainActivity extends BcrMainActivity {



	View.OnClickListener buyClickListener = new BuyButtonClickListener(this);

	private void setButtonPanelVisible(boolean b) {
		findViewById(R.id.buy_btn_panel).setVisibility(b? View.VISIBLE : View.GONE);
		findViewById(R.id.liteImageView).setVisibility(b? View.VISIBLE : View.GONE);

		// The more panel always takes the opposite visibility of the buy panel, so exactly one of
		// the two is shown.
		if(findViewById(R.id.buy_btn_panel).getVisibility() == View.VISIBLE) {
			findViewById(R.id.more_btn_panel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.more_btn_panel).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void openSettings() {
		Intent intent = new Intent("com.pelrofen.bcr.SETTING");
		// Restricting the intent to this package keeps another app declaring the same action from
		// handling it.
		intent.setPackage(getPackageName());
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View in = findViewById(R.id.buy_btn);
		// The layout may have no buy button, hence the null check.
		if(in != null)  in.setOnClickListener(buyClickListener);
	}


	@Override
	protected void onResume()
	{
		if(CCApplication.isBaseEdition()) {
			((CCApplication)getApplication()).detectEdition();
		}

		if(((CCApplication)getApplication()).isBaseEdition()) {
			((CCApplication)getApplication()).checkSoftBankTrial();
			
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			if(defaultSharedPreferences.getBoolean("show_first_prompt", false)) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.card_reminder)
				.setMessage(R.string.a_main_msg_for_softbank)
				.setPositiveButton(R.string.label_register, new FirstPromptDialogListener(this))
				.setNegativeButton(R.string.remind_save_try_softbank, null)
				.create().show();
				// Clearing the flag right after showing makes the prompt appear only once, until
				// something sets the flag again.
				defaultSharedPreferences.edit().putBoolean("show_first_prompt", false).putBoolean("show_first_prompt_complete", true).commit();
			}
			if(defaultSharedPreferences.getBoolean("show_expire_prompt", false)) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.expire_dlg_title)
				.setMessage(R.string.a_main_msg_outdate)
				.setPositiveButton(R.string.remind_save_buy, new ExpirePromptDialogListener(this))
				.setNegativeButton(R.string.remind_save_try, null)
				.create().show();
				defaultSharedPreferences.edit().putBoolean("show_expire_prompt", false).putBoolean("enable_show_prompt", false).commit();
			}
			if(defaultSharedPreferences.getBoolean("show_logout_prompt", false)) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_title)
				.setMessage(R.string.a_main_msg_logout)
				.setNeutralButton(R.string.button_ok, null)
				.create().show();
				defaultSharedPreferences.edit().putBoolean("show_logout_prompt", false).putBoolean("enable_show_prompt", false).commit();
			}
		}
		if(CCApplication.isBaseEdition() && !(((CCApplication)getApplication()).isTrialActive())) {
			setButtonPanelVisible(true);
			// 7*24*3600*1000 is 604,800,000 ms, one week; with no stored time the default 0 makes
			// the check run at once.
			if(System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(this).getLong("setting_update_count_time", 0)  >= 7*24*3600*1000) {
				new Thread(new UpdateCheckTask(this)).start();
			}
		} else {
			setButtonPanelVisible(false);
		}
		super.onResume();
	}
}
