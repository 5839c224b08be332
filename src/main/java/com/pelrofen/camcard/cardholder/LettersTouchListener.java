package com.pelrofen.camcard.cardholder;

import android.view.View;

import com.pelrofen.view.SideBar;

/**
 * The card list's letter column: a touched letter shows big over the list and the list moves to
 * the first card of that initial ('#', the cards without a letter, to the end of the list where
 * it stands: the top of an ascending list, the bottom of a descending one); lifting the finger hides the letter.
 */
class LettersTouchListener implements SideBar.OnLetterChangedListener, SideBar.OnLetterReleasedListener {
    private final CardHolderList list;

    LettersTouchListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onLetterChanged(String letter) {
        if (!list.listReady || letter == null || letter.length() == 0) {
            return;
        }
        list.floatingLetterView.setText(letter);
        list.floatingLetterView.setVisibility(View.VISIBLE);
        list.floatingLetterVisible = true;
        char first = letter.charAt(0);
        if (first == '#' || list.cardPinyinChars == null) {
            boolean top = list.letterIndexText == null || list.letterIndexText.startsWith("#");
            list.listView.setSelection(top ? 0 : list.listView.getCount() - 1);
            return;
        }
        int position = list.findLetterPosition(list.cardPinyinChars, first);
        while (position > 0 && list.cardPinyinChars[position - 1] == first) {
            position--;
        }
        list.listView.setSelection(position);
    }

    @Override
    public void onLetterReleased() {
        list.hideFloatingLetter();
    }
}
