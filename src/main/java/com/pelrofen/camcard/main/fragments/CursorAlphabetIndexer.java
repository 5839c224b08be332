package com.pelrofen.camcard.main.fragments;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.text.Collator;

/**
 * Section indexer over a cursor column, using the given characters as sections.
 */
public class CursorAlphabetIndexer extends DataSetObserver implements SectionIndexer {

	
	/**
	 * Cursor whose column is indexed. Registered for data-change callbacks in the constructor when
	 * not null.
	 */
	protected Cursor cursor;
	protected int columnIndex;
	private String[] sections;
	protected CharSequence alphabet;
	private int alphabetLength;
	/**
	 * Maps a section character to the first row of its section. Cleared on every data change,
	 * because cached rows are only valid for the cursor contents they were computed from.
	 */
	private SparseIntArray positionCache;
	private Collator collator; // current Collator


	public CursorAlphabetIndexer(Cursor cursor, int columnIndex, CharSequence scannedString) {

		this.cursor = cursor;
		this.columnIndex = columnIndex;

		alphabet = scannedString;
		alphabetLength = scannedString.length();

		sections = new String[alphabetLength];
		for (int i = 0; i < alphabetLength; i++) {
			sections[i] = Character.toString(alphabet.charAt(i));
		}

		positionCache = new SparseIntArray(alphabetLength);

		if (cursor != null) {
			// Registration lets onChanged/onInvalidated drop cached positions when the data
			// changes.
			cursor.registerDataSetObserver(this);
		}
		
		collator = Collator.getInstance();
		// PRIMARY strength ignores case and accent differences, so "a", "A" and "á" compare equal.
		collator.setStrength(Collator.PRIMARY);
	}
	
    /**
     * Collator comparison of a row value against a one-letter section. Subclasses may override it
     * to change the ordering.
     */
    protected int compare(String word, String letter) {
        return collator.compare(word, letter);
    }

	@Override
	public int getPositionForSection(int sectionIndex) {
		SparseIntArray posCache = this.positionCache;
		Cursor cursor = this.cursor;
		if (cursor == null || alphabet == null) {
			// No cursor, the section doesn't exist so just return 0
			return 0;
		}

		if (sectionIndex <= 0) {
			// The first section always starts at 0
			return 0;
		}
		// Indexes past the end are clamped to the last section.
		if (sectionIndex >= alphabetLength) {
			sectionIndex = alphabetLength - 1;
		}

		// Restored after the search, so callers iterating the cursor are not disturbed.
		int savedCursorPos = cursor.getPosition();
		int count = cursor.getCount();
		int start = 0;
		int end = count;
		int pos = 0;

		char letter = alphabet.charAt(sectionIndex);
		String targetLetter = Character.toString(letter);
		// Check bounds
		if (sectionIndex > 0) {
			// Narrow the range, since we can know it won't be before the
			// previous item
			char prevLetter = alphabet.charAt(sectionIndex - 1);
			// The previous section's cached start is a lower bound for this one. Math.abs also
			// accepts entries stored as negative.
			int prevLetterPos = posCache.get(prevLetter, Integer.MIN_VALUE);
			if (prevLetterPos != Integer.MIN_VALUE) {
				start = Math.abs(prevLetterPos);
			}
		}

		// If we have a valid cache descriptor, limit the search at this
		// point (since a letter can only increase in location, we can't
		// find another occurrence after this one).
		int cacheDesc = posCache.get(letter, Integer.MIN_VALUE);
		if (Integer.MIN_VALUE != cacheDesc) {
			if (cacheDesc >= 0) {
				// Exact position, we're done
				return cacheDesc;
			} else {
				// Negative number indicates where we would insert this letter
				end = -cacheDesc;
			}
		}

		// Do a binary search
		for (pos = (start + end) / 2; pos < end; pos = (start + end) / 2) {
			cursor.moveToPosition(pos);

			String curName = cursor.getString(columnIndex);
			// Null names are treated as "#" so the comparison never sees null.
			if(curName==null){
				curName = "#";
			}
			
			int diff = compare(curName, targetLetter);
			if (diff != 0) {
				if (diff < 0) {
					pos++;
					if (pos >= count) {
						pos = count;
						break;
					}
					start = pos;
				} else {
					end = pos;
				}
			} else {
				// They're the same, so keep searching before this position
				if (start != pos) {
					end = pos;
				} else {
					// Exact match
					break;
				}
			}
		}

		// Cached even when the result is count, so a repeat call returns it without searching.
		posCache.put(letter, pos);

		// Restore the cursor position
		cursor.moveToPosition(savedCursorPos);

		return pos;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Only a value that collates equal to a whole section letter maps to that section. Any
		// other value, or a position the cursor cannot reach, maps to section 0.
		int savedCursorPos = cursor.getPosition();
		if(cursor.moveToPosition(position)){
			String curName = cursor.getString(columnIndex);
			if(curName==null){
				curName = "#";
			}
			cursor.moveToPosition(savedCursorPos);
			
			for(int i=0;i< alphabetLength;i++){
				String targetLetter = Character.toString(alphabet.charAt(i));
				int diff = compare(curName, targetLetter);
				if(diff==0){
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		// Positions depend on the cursor contents, so every change invalidates the whole cache.
		positionCache.clear();
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		positionCache.clear();
	}
}
