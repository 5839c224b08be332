/*
 * Shows the debug layout, using resource ids from the camcard package. Radio-group selection
 * changes go to a listener that keeps a reference to this activity.
 */
package com.pelrofen.log;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.ViewIds;

public class DebugActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.debugLayout);
        RadioGroup radioGroup = (RadioGroup) findViewById(ViewIds.debugRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
	}
}
