/*
 * Activity with no content of its own; onCreate only runs the base setup.
 */
package com.pelrofen.tsapp.sync;

import android.os.Bundle;

import com.pelrofen.actionbar.ActionBarActivity;

public class BlankActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
