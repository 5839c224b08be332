/*
 * Gives the index adapter PeopleFragment's pendingTitle as its alphabet.
 */
package com.pelrofen.camcard.main.fragments;

class PeopleIndexProvider implements IndexAdapter.SortTextProvider {

    final PeopleFragment fragment;

    PeopleIndexProvider(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence getAlphabet() {
        return fragment.pendingTitle;
    }

}
