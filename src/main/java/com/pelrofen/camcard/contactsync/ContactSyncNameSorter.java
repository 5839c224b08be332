/*
 * Sorts in place with Collections.sort, which is stable, so entries equal on both letter and
 * pinyin keep their input order.
 */
package com.pelrofen.camcard.contactsync;

import com.pelrofen.camcard.contactsync.data.ContactSyncNameBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Orders the contacts of a backup by index letter, "#" last, then by the pinyin of the name. */
class ContactSyncNameSorter {

    static void sortNames(List<ContactSyncNameBean> beans) {
        Collections.sort(beans, new Comparator<ContactSyncNameBean>() {
            @Override
            public int compare(ContactSyncNameBean a, ContactSyncNameBean b) {
                boolean aOther = "#".equals(a.firstLetter);
                boolean bOther = "#".equals(b.firstLetter);
                if (aOther != bOther) {
                    // Example: "#" against "A" gives 1, so "#" goes after it; two "#" entries fall
                    // through and tie on the letter.
                    return aOther ? 1 : -1;
                }
                int byLetter = a.firstLetter.compareToIgnoreCase(b.firstLetter);
                if (byLetter != 0) {
                    return byLetter;
                }
                // A null pinyin counts as empty, so under the same letter it sorts before any name
                // that has pinyin.
                String pa = a.namePinyin == null ? "" : a.namePinyin;
                String pb = b.namePinyin == null ? "" : b.namePinyin;
                return pa.compareToIgnoreCase(pb);
            }
        });
    }
}
