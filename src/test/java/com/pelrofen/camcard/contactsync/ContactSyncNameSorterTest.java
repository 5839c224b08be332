/*
 * Checks in plain JUnit that the sorter orders contact beans by the first letter of the name or of
 * its pinyin, and puts a name starting with a digit last under #.
 */
package com.pelrofen.camcard.contactsync;

import static org.junit.Assert.assertEquals;

import com.pelrofen.camcard.contactsync.data.ContactSyncData;
import com.pelrofen.camcard.contactsync.data.ContactSyncNameBean;
import com.pelrofen.camcard.contactsync.data.ContactSyncNameData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The contacts of a backup are listed by the letter of their (pinyin) name, other names last. */
public class ContactSyncNameSorterTest {

    /**
     * Builds a bean from sync data whose name holds only a first part, the part the sorter works
     * from.
     */
    private static ContactSyncNameBean contact(String first) {
        ContactSyncNameData name = new ContactSyncNameData();
        name.setFirst(first);
        ContactSyncData data = new ContactSyncData();
        data.setName(name);
        return new ContactSyncNameBean(data);
    }

    @Test
    public void namesGoUnderTheirLetterAndOthersLast() {
        List<ContactSyncNameBean> beans = new ArrayList<>();
        beans.add(contact("3M"));
        beans.add(contact("\u5f20\u4e09"));
        beans.add(contact("Ann"));
        ContactSyncNameSorter.sortNames(beans);
        assertEquals("Ann", beans.get(0).fullName);
        // The escaped name is expected under Z with pinyin zhangsan, after the Latin name and
        // before the one starting with a digit.
        assertEquals("Z", beans.get(1).firstLetter);
        assertEquals("zhangsan", beans.get(1).namePinyin);
        assertEquals("#", beans.get(2).firstLetter);
    }
}
