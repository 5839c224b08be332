/*
 * Compares three key fields of two cards, either exactly or by substring when fuzzy is set.
 * street, region and postcode are held but never compared.
 */
package com.pelrofen.camcard.cardinfo.data;

import android.text.TextUtils;

public class CardMatchKey {
	public String primary;
	public String secondary;
	public String tertiary;
	public boolean fuzzy = false;
	public String street;
	public String region;
	public String postcode;
	
	public CardMatchKey(String primary, String secondary, String tertiary,boolean fuzzy) {
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.fuzzy = fuzzy;
	}
	
	// an empty value matches only an empty key; otherwise an empty key or a contained key matches
	private boolean matchesField(String data, String key) {
		if (TextUtils.isEmpty(data)) {
			return TextUtils.isEmpty(key);
		}
		return TextUtils.isEmpty(key) || data.contains(key);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof CardMatchKey)) {
			return false;
		}
		CardMatchKey key = (CardMatchKey) o;
		// The receiver decides everything: its fuzzy flag and its own fields. In fuzzy mode the
		// other key's field must contain this field. In exact mode an empty field on this key
		// matches anything.
		if (fuzzy) {
			if (!matchesField(key.primary, primary)) {
				return false;
			}
		} else if (!TextUtils.isEmpty(primary) && !primary.equals(key.primary)) {
			return false;
		}
		if (fuzzy) {
			if (!matchesField(key.secondary, secondary)) {
				return false;
			}
		} else if (!TextUtils.isEmpty(secondary)
				&& !secondary.equals(key.secondary)) {
			return false;
		}
		if (fuzzy) {
			if (!matchesField(key.tertiary, tertiary)) {
				return false;
			}
		} else if (!TextUtils.isEmpty(tertiary)
				&& !tertiary.equals(key.tertiary)) {
			return false;
		}
		return true;
	}

}
