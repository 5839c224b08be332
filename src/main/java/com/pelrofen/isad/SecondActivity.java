/*
 * Shows the shared ad layout and does nothing else, with no listeners or menu.
 */
package com.pelrofen.isad;

import android.app.Activity;
import android.os.Bundle;

public class SecondActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.adLayout);
    }
}
