/*
 * Spinner adapter over entry types, each paired with a label. buildTypeList pairs a fixed order of
 * types with the string array by position.
 */
package com.pelrofen.camcard.entity;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;
import java.util.List;

// -------------------------------------------------------------------
// Adapter Class
// -------------------------------------------------------------------
public class EntryTypeAdapter extends ArrayAdapter<EntryTypeAdapter.TypeItem> {

	public static class TypeItem {
		public int typeId;
		public String typeLabel;

		public TypeItem(int typeId, String typeLabel) {
			this.typeId = typeId;
			this.typeLabel = typeLabel;
		}

		@Override
		public String toString() {
			// ArrayAdapter shows each item through toString, so the label is what appears.
			return this.typeLabel;
		}
	}

	public EntryTypeAdapter(Context context, int viewResourceId,
			int textViewResourceId, List<TypeItem> objects) {
		super(context, viewResourceId, textViewResourceId, objects);
	}

	static public List<TypeItem> buildTypeList(Context context,
			ContactEntry excludeItem, boolean restricted) {
		// The string array must list labels in this same order, with at least nine entries.
		int[] typeArray = new int[] { 2, 5, 3, 4, 6, 7, 10, 11, 9 };
		String[] arrays = context.getResources().getStringArray(
				R.array.array_contact_entity);
		int asize = typeArray.length;
		List<TypeItem> result = new ArrayList<TypeItem>(asize - 1);
		int aidx = 0;
		for (int itemType : typeArray) {
			// The index moves forward before any skip, so every type keeps its own label.
			aidx++;
			// Example: excluding type 5 with restricted set gives 2, 3, 4, 6, 7, 10 and 11, seven
			// items.
			if (excludeItem.type != itemType) {
				if (restricted && itemType == 9)
					continue;
				result.add(new TypeItem(itemType, arrays[aidx - 1]));
			}
		}

		return result;
	}

}
