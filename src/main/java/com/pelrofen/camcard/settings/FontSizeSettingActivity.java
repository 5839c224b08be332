/*
 * Settings screen where the user picks one of three font sizes, index 0, 1 or 2, by tapping a
 * panel whose clicks go to FontSizeClickListener. selectFontSize moves the check mark and records
 * the index in fontSize. finish always saves that index, and only if it differs from the
 * previously stored one does it map it to a scale, update FontConfig, post a sticky FontScale
 * event and return RESULT_OK; otherwise it returns RESULT_CANCELED.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.FontConfig;

import org.greenrobot.eventbus.EventBus;

public class FontSizeSettingActivity extends ActionBarActivity {
	
	/**
	 * Selected index: 0 standard, 1 big, 2 large; stays 0 until onCreate loads the stored index.
	 */
	private int fontSize = 0;
	private ImageView standardCheck;
	private ImageView bigCheck;
	private ImageView largeCheck;
	private View.OnClickListener clickListener = new FontSizeClickListener(this);

	@Override
	public void finish() {
		// Read before being overwritten so the comparison below can still detect a change.
		int oldFontSize = Util.getFontSizeIndex();
		Util.setFontSizeIndex(getFontSize());
		boolean changed = (oldFontSize != getFontSize());
		if (changed) {
            // Trace label: 0 gives click_normal, 1 click_big, and any other index click_large.
            LogAgent.trace("CCFontSize", "show_font_size", LogAgent.json()
                    .add("fontsize", getFontSize() == 0 ? "click_normal" : (getFontSize() == 1 ? "click_big" : "click_large")).get());
			setResult(Activity.RESULT_OK);
			// Index to scale: 0 gives 1.0, 1 gives 1.3, 2 gives 1.5; any other index leaves the
			// stored scale as it was, so FontConfig and the event carry the previous value.
			if(getFontSize() == 0){
				Util.setFontScale(1f);
			}else if(1 == getFontSize()){
				Util.setFontScale(1.3f);
			}else if(2 == getFontSize()){
				Util.setFontScale(1.5f);
			}
			FontConfig.fontScale = Util.getFontScale();
			// Sticky, so subscribers that register after this post still receive the latest scale.
			EventBus.getDefault().postSticky(new FontScale(Util.getFontScale()));
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_setting);

		TextView standard = (TextView) findViewById(R.id.tv_set_font_size_standard);
		TextView big = (TextView) findViewById(R.id.tv_set_font_size_big);
		TextView large = (TextView) findViewById(R.id.tv_set_font_size_large);

		standardCheck = (ImageView) findViewById(R.id.iv_set_font_size_standard_check);
		bigCheck = (ImageView) findViewById(R.id.iv_set_font_size_big_check);
		largeCheck = (ImageView) findViewById(R.id.iv_set_font_size_large_check);

		findViewById(R.id.panel_set_font_size_standard).setOnClickListener(clickListener);
		findViewById(R.id.panel_set_font_size_big).setOnClickListener(clickListener);
		findViewById(R.id.panel_set_font_size_large).setOnClickListener(clickListener);
		// Starting from the stored index makes a reopened screen show the saved choice.
		int index = Util.getFontSizeIndex();
		selectFontSize(index);
        LogAgent.pageView("CCFontSize", null);
	}

	public void selectFontSize(int index) {
		// All checks are hidden first so exactly one is visible after the switch.
		hideChecks();
		setFontSize(index);
		Util.d("FontSizeSettingActivity", "当前选中字体大小编号："+index);
		switch (index){
		case 0:
			standardCheck.setVisibility(View.VISIBLE);
			break;
		case 1:
			bigCheck.setVisibility(View.VISIBLE);
			break;
		case 2:
			largeCheck.setVisibility(View.VISIBLE);
			break;
		// An out-of-range index shows the standard check, but fontSize keeps the raw index, which
		// finish then saves.
		default:
			standardCheck.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.d("FontSizeSettingActivity", "onResume");
	}

	public int getFontSize() {
		return fontSize;
	}
	
	public void setFontSize(int size) {
		this.fontSize = size;
	}
	
	public void hideChecks() {
		standardCheck.setVisibility(View.GONE);
		bigCheck.setVisibility(View.GONE);
		largeCheck.setVisibility(View.GONE);
	}
}
