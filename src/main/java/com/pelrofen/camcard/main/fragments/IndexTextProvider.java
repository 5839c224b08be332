package com.pelrofen.camcard.main.fragments;

class IndexTextProvider implements IndexAdapter.SectionTextSource {
    final GroupMemberFragment fragment;

    IndexTextProvider(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns whatever alphabetText holds at call time; the loader thread writes that field.
     */
    @Override
    public CharSequence getText() {
        return fragment.alphabetText;
    }
}
