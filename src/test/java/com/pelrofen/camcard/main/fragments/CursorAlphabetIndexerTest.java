package com.pelrofen.camcard.main.fragments;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card holder's index bar: a letter jumps to the first card filed under it or after it. */
@RunWith(RobolectricTestRunner.class)
public class CursorAlphabetIndexerTest {

    private static MatrixCursor cards(String... letters) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "sort_letter"});
        for (int i = 0; i < letters.length; i++) {
            cursor.addRow(new Object[]{i, letters[i]});
        }
        return cursor;
    }

    @Test
    public void aLetterJumpsToItsFirstCardOrTheNextOne() {
        MatrixCursor cursor = cards("A", "A", "b", "D", "D", "#");
        cursor.moveToPosition(4);
        CursorAlphabetIndexer indexer = new CursorAlphabetIndexer(cursor, 1, "ABCD");
        assertEquals(0, indexer.getPositionForSection(0));
        // case is ignored
        assertEquals(2, indexer.getPositionForSection(1));
        // no card under C: the first one after it
        assertEquals(3, indexer.getPositionForSection(2));
        // past the end: the last letter
        assertEquals(3, indexer.getPositionForSection(9));
        // the list keeps its place
        assertEquals(4, cursor.getPosition());
        assertEquals(3, indexer.getSectionForPosition(4));
        assertEquals(0, indexer.getSectionForPosition(99));
    }
}
