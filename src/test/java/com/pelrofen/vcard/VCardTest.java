/*
 * Tests VCard.parse and VCard.parseOneCard on text in two vCard versions and on the output of
 * VCardBuilder. The checks cover the names, phone types, emails, organizations, notes and photo
 * bytes of the resulting VCardEntry objects. The second test is a round trip: properties appended
 * to a builder are serialized with toString, parsed back, and compared field by field.
 */
package com.pelrofen.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class VCardTest {

    /** A 2.1 card as phones export it (quoted-printable UTF-8, folded base64) and a 3.0 card. */
    @Test
    public void parsesExchangedCards() {
        // The 2.1 card uses CRLF line endings, an N value in quoted-printable split by a soft line
        // break, and a base64 photo folded over indented lines and ended by a blank line. The 3.0
        // card uses bare LF endings and a backslash-escaped comma in FN.
        String text = "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=8E=8B;=E5=B0=8F=\r\n=E6=98=8E;;;\r\n"
                + "TEL;CELL:+86 139 0000 1111\r\n"
                + "TEL;WORK;FAX:010-1234\r\n"
                + "item1.EMAIL;INTERNET:wang@example.com\r\n"
                + "ORG:Acme;Sales\r\nTITLE:Manager\r\n"
                + "PHOTO;ENCODING=BASE64;TYPE=JPEG:\r\n  AQID\r\n  BAU=\r\n\r\n"
                + "END:VCARD\r\n"
                + "BEGIN:VCARD\nVERSION:3.0\nFN:Smith\\, John\nN:Smith;John;;;\n"
                + "TEL;TYPE=WORK,VOICE:555\nEND:VCARD\n";
        ArrayList<VCardEntry> cards = VCard.parse(text);
        assertEquals(2, cards.size());

        VCardEntry first = cards.get(0);
        // The expected name comes from the N value after its two halves are joined across the soft
        // break and the result is decoded as UTF-8.
        assertEquals("\u738b\u5c0f\u660e", first.getDisplayName());
        assertEquals(2, first.getPhoneList().size());
        // CELL maps to type 2 and WORK with FAX maps to type 4; the 3.0 card's WORK,VOICE maps to
        // type 3 further down.
        assertEquals(2, first.getPhoneList().get(0).type);
        assertEquals("+86 139 0000 1111", first.getPhoneList().get(0).data);
        assertEquals(4, first.getPhoneList().get(1).type);
        assertEquals("wang@example.com", first.getEmailList().get(0).data);
        assertEquals("Acme", first.getOrganizationList().get(0).companyName);
        assertEquals("Sales", first.getOrganizationList().get(0).departmentName);
        // The two folded base64 lines join into one value that decodes to 5 bytes.
        assertEquals(5, first.getPhotoList().get(0).photoBytes.length);

        VCardEntry second = cards.get(1);
        // The escaped comma in FN comes back as a plain comma.
        assertEquals("Smith, John", second.getDisplayName());
        assertEquals(3, second.getPhoneList().get(0).type);

        // Bytes that hold no vCard give null rather than an empty entry.
        assertNull(VCard.parseOneCard("no card".getBytes()));
    }

    /** What the sync and sharing code writes with VCardBuilder reads back the same. */
    @Test
    public void builtCardReadsBack() {
        // Builds a card of the default type whose fields must all survive escaping on write and
        // unescaping on read.
        VCardBuilder builder = new VCardBuilder(VCardConfig.VCARD_TYPE_DEFAULT);
        java.util.HashMap<Integer, String> name = new java.util.HashMap<Integer, String>();
        name.put(Contacts.StructuredName.FAMILY_NAME, "\u5f20");
        name.put(Contacts.StructuredName.GIVEN_NAME, "\u4e09");
        builder.appendNameProperties(name);
        builder.appendPhone(4, null, "010-1234", false);
        // Type 0 with a label is the custom-label case, and the semicolon in the number has to be
        // escaped on write and restored on read.
        builder.appendPhone(0, "Assistant", "555;1", true);
        builder.appendOrganization(1, null, "Acme", "Sales", "Lead", false);
        // The newline in the note must be escaped on write and come back as a real newline.
        builder.appendNote("line one\nline two");
        builder.appendCid("c-42");
        builder.appendCardSourceID("u1;c1");
        builder.appendPhoto(new byte[] { 1, 2, 3 });

        // Serializes the builder and parses the bytes back as a single card.
        VCardEntry entry = VCard.parseOneCard(builder.toString().getBytes());
        assertEquals("\u5f20\u4e09", entry.getDisplayName());
        assertEquals(4, entry.getPhoneList().get(0).type);
        assertEquals(0, entry.getPhoneList().get(1).type);
        assertEquals("Assistant", entry.getPhoneList().get(1).label);
        assertEquals("555;1", entry.getPhoneList().get(1).data);
        assertEquals("Sales", entry.getOrganizationList().get(0).departmentName);
        assertEquals("line one\nline two", entry.getNotes().get(0));
        assertEquals(3, entry.getPhotoList().get(0).photoBytes.length);
    }
}
