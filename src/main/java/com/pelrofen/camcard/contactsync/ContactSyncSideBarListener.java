/*
 * Shows the letter touched on the side bar in toastText and scrolls the list to the position the
 * adapter gives for the section with that letter.
 */
package com.pelrofen.camcard.contactsync;

import android.view.View;

import com.pelrofen.view.SideBar;

class ContactSyncSideBarListener implements SideBar.OnLetterChangedListener {
    final ContactSyncDetailActivity activity;

    ContactSyncSideBarListener(ContactSyncDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterChanged(String s) {
        activity.toastText.setVisibility(View.VISIBLE);
        activity.toastText.setText(s);
        String[] sections = activity.adapter.getSections();
        if (sections.length > 0) {
            // Sections are searched from the end, so if a letter appears more than once the last
            // matching section wins. When nothing matches, the scroll position is left unchanged.
            for (int i = sections.length - 1; i > -1; i--) {
                String firstLetter = sections[i];
                if (firstLetter.equals(s)) {
                    activity.recyclerView.scrollToPosition(activity.adapter.getPositionForSection(i));
                    break;
                }
            }
        }
    }
}
