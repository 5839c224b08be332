/*
 * Holds a menu entry's id and title, both set at construction, with a checked flag that starts
 * false.
 */
package com.pelrofen.menu;

public class MenuItem2 {
    private int id;

    private String title;

    private boolean checked;

    /**
     * @return the checked
     */
    public boolean isChecked() {
        return checked;
    }

    public MenuItem2(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

}
