package com.pelrofen.isad;

import android.content.Intent;
import android.view.MenuItem;

/**
 * "Go" on the test screen opens the second test screen.
 */
class AdMenuClickListener implements MenuItem.OnMenuItemClickListener {
    final TestAd activity;

    AdMenuClickListener(TestAd activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.startActivity(new Intent(activity, SecondActivity.class));
        return true;
    }
}
