/*
 * Activity that builds the IM settings screen from the im_settings preference XML when created.
 */
package com.pelrofen.camcard.chat;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.pelrofen.BCRLite.R;

public class IMSettingsActivity extends PreferenceActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.im_settings);
	}
	
}
