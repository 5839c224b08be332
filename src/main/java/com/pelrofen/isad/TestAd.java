/*
 * Shows the ad layout and hands ad-button clicks to a listener that holds this activity. It also
 * adds a one-item options menu whose "Go" item gets its own click listener.
 */
package com.pelrofen.isad;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class TestAd extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.adLayout);
        findViewById(ViewIds.adButton).setOnClickListener(new AdClickListener(this));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      menu.add("Go").setOnMenuItemClickListener(new AdMenuClickListener(this));
      return super.onCreateOptionsMenu(menu);
    }
}
