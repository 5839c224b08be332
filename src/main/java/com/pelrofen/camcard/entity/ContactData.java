/*
 * Adapts contact data to BCREngine's result types: ContactData holds an item array that is set and
 * read through the overrides, and its rotation is always 0.
 */
package com.pelrofen.camcard.entity;

import com.pelrofen.nativelib.BCREngine;

public class ContactData extends BCREngine.ResultCard {

    BCREngine.ResultItem[] items;

    @Override
    public BCREngine.ResultItem[] getItems() {
        return items;
    }

    @Override
    public void setItems(BCREngine.ResultItem[] items) {
        this.items = items;
    }
    @Override
    public int getRotation() {
        return 0;
    }

    /**
     * Keeps type and content in its own fields as well as passing them to the superclass;
     * getBounds returns null, so these items carry no bounds.
     */
    public static class ConatctItem extends BCREngine.ResultItem {
        int type;
        String content;
        public ConatctItem(int type, String content) {
            super(type, content);
            this.type = type;
            this.content = content;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public int getType() {
            return type;
        }
        @Override
        public int[] getBounds() {
            return null;
        }

    }

}
