package com.pelrofen.camcard.entity;

/**
 * One tool of the home tools grid: its icon and title; a tool made with a reminder type shows the
 * red dot of that reminder (0: card sync).
 */
public class ToolItem {

    public final int iconRes;
    public final int titleRes;
    public final boolean showSyncReminder;
    public final int reminderType;

    public ToolItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.showSyncReminder = false;
        this.reminderType = -1;
    }

    public ToolItem(int iconRes, int titleRes, int reminderType) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.showSyncReminder = true;
        this.reminderType = reminderType;
    }
}
