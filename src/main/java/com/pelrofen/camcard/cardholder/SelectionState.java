package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.widget.Checkable;

import java.util.ArrayList;

/** The checked rows of a MulSelectListView, by adapter id; a row's view shows its check when it has one. */
class SelectionState {
    final MulSelectListView listView;
    final ArrayList<SelectedItem> items = new ArrayList<SelectedItem>();

    SelectionState(MulSelectListView listView) {
        this.listView = listView;
    }

    boolean contains(long id) {
        return indexOf(id) >= 0;
    }

    private int indexOf(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /** Checks the row; an id already checked stays once. */
    void add(int position, long id, View view) {
        if (!contains(id)) {
            items.add(new SelectedItem(position, id));
        }
        showCheck(view, true);
    }

    /** Checks an unchecked row and unchecks a checked one; true when it is checked now. */
    boolean toggle(int position, long id, View view) {
        int index = indexOf(id);
        if (index >= 0) {
            items.remove(index);
            showCheck(view, false);
            return false;
        }
        add(position, id, view);
        return true;
    }

    static void showCheck(View view, boolean checked) {
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
    }
}
