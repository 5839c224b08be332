/*
 * Shows the intro benefit layout and does nothing else; it keeps no state and handles no input.
 */
package com.pelrofen.tsapp;

import android.app.Activity;
import android.os.Bundle;

import com.pelrofen.camcard.LayoutIds;

public class IntroBenefitActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_INTRO_BENEFIT);
    }
}
