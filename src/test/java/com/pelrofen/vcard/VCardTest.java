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
@Config(application = Application.class)
public class VCardTest {

    /** A 2.1 card as phones export it (quoted-printable UTF-8, folded base64) and a 3.0 card. */
    @Test
    public void parsesExchangedCards() {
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
        assertEquals("\u738b\u5c0f\u660e", first.getDisplayName());
        assertEquals(2, first.getPhoneList().size());
        assertEquals(2, first.getPhoneList().get(0).type);
        assertEquals("+86 139 0000 1111", first.getPhoneList().get(0).data);
        assertEquals(4, first.getPhoneList().get(1).type);
        assertEquals("wang@example.com", first.getEmailList().get(0).data);
        assertEquals("Acme", first.getOrganizationList().get(0).companyName);
        assertEquals("Sales", first.getOrganizationList().get(0).departmentName);
        assertEquals(5, first.getPhotoList().get(0).photoBytes.length);

        VCardEntry second = cards.get(1);
        assertEquals("Smith, John", second.getDisplayName());
        assertEquals(3, second.getPhoneList().get(0).type);

        assertNull(VCard.parseOneCard("no card".getBytes()));
    }
}
