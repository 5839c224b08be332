package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/** A tapped LinkedIn search row becomes the chosen person that the send and save buttons act on. */
class LinkedInResultClickListener implements AdapterView.OnItemClickListener {
    private final LinkedInSearchList activity;

    LinkedInResultClickListener(LinkedInSearchList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedIndex = position;
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
    }
}
