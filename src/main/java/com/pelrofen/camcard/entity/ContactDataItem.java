/*
 * Holds one labelled value of a contact with its group, position and sub-index, and defines
 * ordering and equality over those fields. compareTo sorts by group, then by position, while
 * equals and hashCode use the label, value, group and sub-index fields.
 */
package com.pelrofen.camcard.entity;

import android.text.TextUtils;

import com.pelrofen.jcard.BaseData;

public class ContactDataItem implements Comparable {
	public int position = -1;
	public String label = "";
	public String value = "";
	public int group;
	public int subIndex;
	public boolean primary;
	
	public boolean modified = false;
	public BaseData baseData;
	
	@Override
	public int compareTo(Object another) {
		// Orders by group first, then by position inside the group. Example: group 1 position 3
		// against group 1 position 5 gives -2, so the first item comes first.
		ContactDataItem that = (ContactDataItem)another;
		if(this.group == that.group)
			return this.position - that.position;
		else
			return this.group - that.group;
	}

	@Override
	public boolean equals(Object object) {
		// The primary, modified and baseData fields are not compared, so two items that differ
		// only in those fields are equal.
		if(object instanceof ContactDataItem){
			ContactDataItem another = (ContactDataItem) object;
			return TextUtils.equals(another.label, this.label)
					&& TextUtils.equals(another.value, this.value)
					&& another.position == this.position
					&& another.group == this.group
					&& another.subIndex == this.subIndex;
		}
		// For any object that is not a ContactDataItem this falls back to identity equality.
		return super.equals(object);
	}

	@Override
	public int hashCode() {
		// Position is left out of the hash, which still fits equals because equal items also have
		// equal label, value, group and sub-index.
		return value.hashCode() + label.hashCode() + group + subIndex;
	}	
}
