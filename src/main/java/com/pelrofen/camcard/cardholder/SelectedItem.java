package com.pelrofen.camcard.cardholder;

/** One checked row of a MulSelectListView: its position and its adapter id. */
class SelectedItem {
    final int position;
    final long id;

    SelectedItem(int position, long id) {
        this.position = position;
        this.id = id;
    }
}
