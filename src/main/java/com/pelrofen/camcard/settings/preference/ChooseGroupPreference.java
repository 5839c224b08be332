/*
 * A checkbox preference that mirrors one boolean key in the default shared preferences. Its state
 * is read from that key at construction, defaulting to false, and written back after every click.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import app.util.AppUtils;

/**
 * 是否显示选择分组提示
 */
public class ChooseGroupPreference extends CheckBoxPreference {

	public ChooseGroupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshChecked();
	}

	public ChooseGroupPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		refreshChecked();
	}

	/**
	 * Rereads the key and replaces whatever checked state the base class restored; an absent key
	 * counts as false.
	 */
	public void refreshChecked() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean show = sharedPrefs.getBoolean("KEY_SHOW_SELECT_GROUP_TIPS", false);
		setChecked(show);
	}

	@Override
	protected void onClick() {
		// The base click has already flipped the state, so the stored value always equals the new
		// checked state.
		super.onClick();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		if (isChecked()) {
			AppUtils.putBooleanPref(sharedPrefs, "KEY_SHOW_SELECT_GROUP_TIPS", true);
		} else {
		    AppUtils.putBooleanPref(sharedPrefs, "KEY_SHOW_SELECT_GROUP_TIPS", false);
		}
	}
	
}
