/*
 * Click handler that reads the clicked view's tag as a String and passes it to openCompanyDetail.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.view.View;

class PersonInfoTagListener implements android.view.View.OnClickListener {
    final PersonerInfoActivity activity;
    
    PersonInfoTagListener(PersonerInfoActivity aActivity) {
        activity = aActivity;
    }
    
    @Override
    public void onClick(View v) {
        // The tag must be a String or null; any other type throws ClassCastException.
        String tag = (String) v.getTag();
        activity.openCompanyDetail(tag);
    }
}
