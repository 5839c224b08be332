/*
 * Copies a gray-test title and content into the fragment's tool box text views.
 */
package com.pelrofen.camcard.main.fragments;

import android.text.TextUtils;

import com.pelrofen.camcard.data.GrayTestInfo;

class GrayTestTextUpdater implements Runnable {
    @SuppressWarnings("WeakerAccess")
    final PeopleFragment fragment;
    final GrayTestInfo.Data data;

    GrayTestTextUpdater(PeopleFragment fragment, GrayTestInfo.Data data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        // Each field is applied on its own. A null or empty value, or a view not yet created,
        // leaves that view's current text.
        if(data != null && !TextUtils.isEmpty(data.title) && fragment.toolBoxTitle != null){
            fragment.toolBoxTitle.setText(data.title);
        }
        if(data != null && !TextUtils.isEmpty(data.content) && fragment.toolBoxContent != null){
            fragment.toolBoxContent.setText(data.content);
        }
    }
}
