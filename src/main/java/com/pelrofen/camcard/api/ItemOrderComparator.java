/*
 * Orders PhoneEntry items by descending type, so types 3 and 1 put the 3 first; the constructor
 * ignores its activity.
 */
package com.pelrofen.camcard.api;

import java.util.Comparator;

class ItemOrderComparator implements Comparator {
	ItemOrderComparator(OpenApiActivity activity) {
	}

	@Override
	public int compare(Object object1, Object object2) {
		OpenApiActivity.PhoneEntry value1 = (OpenApiActivity.PhoneEntry) object1;
		OpenApiActivity.PhoneEntry value2 = (OpenApiActivity.PhoneEntry) object2;

		return value2.type - value1.type;
	}
}
