/*
 * Sorts ContactHolder objects by their index field from highest to lowest; the constructor
 * argument is ignored.
 */
package com.pelrofen.camcard;

import java.util.Comparator;

class DescendingCountComparator implements Comparator {
    DescendingCountComparator(EditContactActivity2 activity2) {
    }

    @Override
    public int compare(Object object1, Object object2) {

        EditContactActivity2.ContactHolder h1 = (EditContactActivity2.ContactHolder) object1;
        EditContactActivity2.ContactHolder h2 = (EditContactActivity2.ContactHolder) object2;

        // Subtracting h1 from h2 reverses the natural order: indexes 3 and 7 give 4, so 7 sorts
        // first.
        return h2.index - h1.index;
    }
}
