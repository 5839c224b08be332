/*
 * Describes one album by its name, the id of its cover image and the cursor positions of its
 * images; the count is the number of stored positions. Equality uses the name alone, which lets
 * list lookups merge rows from the same bucket.
 */
package com.pelrofen.camcard.chooseimage.data;

import android.text.TextUtils;

import java.util.ArrayList;

public class AlbumItem {
    private String name;
    private long id;
    private ArrayList<Integer> positions;
    private boolean isAll = false;

    public AlbumItem(String name, long id, boolean isAll) {
        this.name = name;
        this.id = id;
        this.positions = new ArrayList<Integer>();
        this.isAll = isAll;
    }

    public int getCount() {
        return positions.size();
    }

    public long getId() {
        return id;
    }

    public ArrayList<Integer> getPositions() {
        return positions;
    }

    public String getName() {
        return name;
    }

    public boolean isAll() {
        return isAll;
    }

    // Albums are identified by their name only
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AlbumItem) {
            return TextUtils.equals(name, ((AlbumItem) obj).name);
        }
        return false;
    }

    /**
     * Duplicate positions are kept, so each call raises getCount by one.
     */
    public void addPosition(int position) {
        positions.add(position);
    }
}
