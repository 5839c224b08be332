/*
 * On click, opens NameOrderActivity with NAME_ORDER_ACTIVITY_TYPE set to 1 and returns true. It
 * differs from the type-two listener only in that value.
 */
package com.pelrofen.camcard.settings;

import android.content.Intent;
import android.preference.Preference;

class NameOrderTypeOneClickListener implements android.preference.Preference.OnPreferenceClickListener
{
    final OcrManagerActivity activity;

    NameOrderTypeOneClickListener(OcrManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Intent nameOrderIntent = new Intent(activity, NameOrderActivity.class);
        nameOrderIntent.putExtra("NAME_ORDER_ACTIVITY_TYPE", 1);
        activity.startActivity(nameOrderIntent);
        return true;
    }
}
