/*
 * Supplies the group member fragment's alphabet text to the index adapter.
 */
package com.pelrofen.camcard.main.fragments;

class GroupMemberIndexProvider implements IndexAdapter.SortTextProvider {
    @SuppressWarnings("WeakerAccess")
    final GroupMemberFragment fragment;

    GroupMemberIndexProvider(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence getAlphabet() {
        return fragment.alphabetText;
    }
}
