/*
 * A screen that only displays the activity_networkerror layout; it reads no intent data and has no
 * behavior of its own.
 */
package com.pelrofen.camcard.qrexchange;

import android.os.Bundle;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

public class NetworkErrorActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networkerror);

    }
}
