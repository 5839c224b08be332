package com.pelrofen.camcard.entity;

import java.io.Serializable;

/**
 * A card group (or a pseudo group such as "ungrouped" with id -1): id, name, number of cards and
 * whether it is checked in a group chooser. Lists of it are passed between screens as extras.
 */
public class GroupData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int count;
    private boolean checked = false;
    /** A system account group that the account itself marks as its default (one with a system id). */
    private boolean googleDefaultGroup = false;

    public GroupData(long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isGoogleDefaultGroup() {
        return googleDefaultGroup;
    }

    public void setGoogleDefaultGroup(boolean googleDefaultGroup) {
        this.googleDefaultGroup = googleDefaultGroup;
    }
}
