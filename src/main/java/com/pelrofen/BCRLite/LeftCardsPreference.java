/*
 * Shows a settings entry whose title and summary both embed the integer stored under
 * "setting_first_capture_count", read again each time the preference attaches to an activity.
 */
package com.pelrofen.BCRLite;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;

public class LeftCardsPreference extends Preference
{

	public LeftCardsPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public LeftCardsPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onAttachedToActivity()
	{
		super.onAttachedToActivity();
		SharedPreferences mPref = getSharedPreferences();
		// Defaults to 0 when the key was never written, so both strings then show zero.
		int nFirstCountLite = mPref.getInt("setting_first_capture_count", 0);
		this.setTitle(getContext().getString(R.string.c_setting_title_lite_left_card, nFirstCountLite));
		this.setSummary(getContext().getString(R.string.c_setting_summary_lite_left_card, nFirstCountLite));
	}

}
