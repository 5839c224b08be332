/*
 * Shows the ac_save_card_expire layout in an action bar activity and adds no behavior of its own.
 */
package com.pelrofen.camcard.chat;

import android.os.Bundle;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

public class SaveCardExpireActivity extends ActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_save_card_expire);
	}
}
