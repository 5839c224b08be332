/*
 * Guide screen with scan and import buttons, each served by a listener created with this activity.
 * It keeps the default shared preferences in a package-visible field, and finishes when a result
 * for request code 1 returns RESULT_OK.
 */
package com.pelrofen.camcard.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.CcActivity;

public class GuideFlowActivity extends CcActivity {
    private TextView importButton;
    private TextView scanButton;

    SharedPreferences preferences = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the guide open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_guide_flow);

        importButton = (TextView) findViewById(R.id.guide_flow_import);
        scanButton = (TextView) findViewById(R.id.guide_flow_scan);
        getIntent().getBooleanExtra("is_empty_to_capture", false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        scanButton.setOnClickListener(new ScanClickListener(this));
        importButton.setOnClickListener(new ImportClickListener(this));
    }
}
