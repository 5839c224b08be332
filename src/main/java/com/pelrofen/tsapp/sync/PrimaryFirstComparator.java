/*
 * Orders organization sort items so a primary entry comes first; otherwise items go by descending
 * sortKey.
 */
package com.pelrofen.tsapp.sync;

import java.util.Comparator;

final class PrimaryFirstComparator implements Comparator {
    PrimaryFirstComparator() {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        ContactSyncUtil.OrganizationSortItem first = (ContactSyncUtil.OrganizationSortItem) obj;
        ContactSyncUtil.OrganizationSortItem second = (ContactSyncUtil.OrganizationSortItem) obj2;
        // Example: sortKeys 3 and 7, neither primary, give 7-3 = 4, so the item with key 7 sorts
        // first.
        return first.data.isPrimary ? -1 : second.data.isPrimary ? 1 : second.sortKey - first.sortKey;
    }
}
