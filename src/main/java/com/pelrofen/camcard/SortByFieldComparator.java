/*
 * Comparator over EditContactActivity2.ContactHolder items that puts the highest index first.
 */
package com.pelrofen.camcard;

import java.util.Comparator;

class SortByFieldComparator implements Comparator {

    SortByFieldComparator(EditContactActivity2 editContactActivity2) {
    }

    @Override 
    public int compare(Object object1, Object object2) {
        EditContactActivity2.ContactHolder holder1 = (EditContactActivity2.ContactHolder) object1;
        EditContactActivity2.ContactHolder holder2 = (EditContactActivity2.ContactHolder) object2;
        // holder2 minus holder1 gives descending order: indexes 1 and 4 compare as 3, which puts 4
        // first.
        return holder2.index - holder1.index;
    }
}
