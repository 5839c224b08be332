/*
 * Base for a custom share target shown alongside system apps. Subclasses build the Intent to
 * launch from SharedData, and order drives sorting.
 */
package com.pelrofen.isshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public abstract class ShareAction implements Comparable<ShareAction>, Serializable {
    public int icon = 0;
    /**
     * Transient, so a serialized action keeps its icon resource id but loses the drawable.
     */
    public transient Drawable drawable;
    public String title;
    int order = 0;

    public ShareAction(String title, Drawable icon) {
        this.title = title;
        drawable = icon;
    }

    protected ShareAction() {
    }

    public String getAppId() {
        return this.getClass().getName();
    }

    public String getAppPkg() {
        return null;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isCustomized() {
        return true;
    }

    public abstract Intent share(Context context, SharedData mData);

    @Override
    public String toString() {
        StringBuilder stringbd = new StringBuilder("ShareAction(");
        stringbd.append(order);
        stringbd.append("|");
        stringbd.append(title);
        stringbd.append(")");

        return stringbd.toString();
    }

    @Override
    public int compareTo(ShareAction shareAction) {
        // Sorts by descending order: an action with order 5 comes before one with order 2.
        return shareAction.order - order;
    }

    public ShareAction(String title, int iconID) {
        this.title = title;
        icon = iconID;
    }
}
