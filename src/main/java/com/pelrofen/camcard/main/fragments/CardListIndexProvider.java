/*
 * Gives the index adapter the fragment's alphabet, which CardListLoader computes from each loaded
 * cursor.
 */
package com.pelrofen.camcard.main.fragments;

class CardListIndexProvider implements IndexAdapter.SortTextProvider {

    final CardListFragment fragment;

    CardListIndexProvider(CardListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence getAlphabet() {
        return fragment.alphabet;
    }
}
