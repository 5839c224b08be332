/*
 * Ordered list of MenuItem2 entries looked up by position, in the order they were added.
 */
package com.pelrofen.menu;

import android.content.Context;

import java.util.ArrayList;

public class MenuItemList {

    private ArrayList<MenuItem2> items;

    public MenuItemList(Context context) {
        items = new ArrayList<MenuItem2>();
    }

    public void addItem(MenuItem2 item2) {
        items.add(item2);
    }

    /**
     * get() throws for an out-of-range position; -1 comes back only when a null item was added at
     * that position.
     */
    public int getItemId(int position) {
        MenuItem2 item = items.get(position);
        if (item == null) {
            return -1;
        }
        return item.getId();
    }

    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

}
