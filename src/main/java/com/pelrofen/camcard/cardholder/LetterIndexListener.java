package com.pelrofen.camcard.cardholder;

import android.view.View;

import com.pelrofen.view.SideBar;

/**
 * The group member chooser's letter column: a touched letter shows big over the list and the list
 * moves to the first card of that initial (pinyinIndexes turns the sorted slot into its row; '#'
 * goes to the top of an ascending list and the bottom of a descending one); lifting the finger
 * hides the letter.
 */
class LetterIndexListener implements SideBar.OnLetterChangedListener, SideBar.OnLetterReleasedListener {
    private final SelectGroupMembers activity;

    LetterIndexListener(SelectGroupMembers activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterChanged(String letter) {
        if (!activity.dataReady || letter == null || letter.length() == 0) {
            return;
        }
        activity.floatingLetterView.setText(letter);
        activity.floatingLetterView.setVisibility(View.VISIBLE);
        activity.overlayShown = true;
        char first = letter.charAt(0);
        if (first == '#' || activity.cardPinyinChars == null) {
            activity.listView.setSelection(activity.sortDescending > 0 ? activity.listView.getCount() - 1 : 0);
            return;
        }
        int slot = activity.findLetterPosition(activity.cardPinyinChars, first);
        while (slot > 0 && activity.cardPinyinChars[slot - 1] == first) {
            slot--;
        }
        activity.listView.setSelection(activity.pinyinIndexes[slot]);
    }

    @Override
    public void onLetterReleased() {
        activity.hideOverlay();
    }
}
