/*
 * Checks that JCardInfo reads a server card's JSON arrays of telephone, email and org entries into
 * typed data. Known LABEL values become subtypes, and any other label becomes a custom subtype
 * that keeps its text. PhoneData also writes a subtype back out as its label name.
 */
package com.pelrofen.jcard;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
public class JCardInfoTest {

    /** A card from the server: its typed fields and labels, and the reverse for a new entry. */
    @Test
    public void readsServerCard() throws Exception {
        // Each entry is an object with VALUE and LABEL. The org VALUE is an array of parts, with
        // an empty middle part.
        JSONObject json = new JSONObject("{"
                + "\"telephone\":[{\"VALUE\":\"139\",\"LABEL\":\"MOBILE\"},{\"VALUE\":\"010\",\"LABEL\":\"Desk\"}],"
                + "\"email\":[{\"VALUE\":\"a@b.c\",\"LABEL\":\"WORK\"}],"
                + "\"org\":[{\"VALUE\":[\"Acme\",\"\",\"Lead\"]}]}");
        JCardInfo card = new JCardInfo(json);

        PhoneData mobile = card.getPhones()[0];
        assertEquals("139", mobile.getValue());
        assertEquals(PhoneData.SUBTYPE_MOBILE, mobile.getSubType());
        // "Desk" matches no known label, so it becomes SUBTYPE_CUSTOME and the text is kept as the
        // custom label.
        assertEquals(BaseData.SUBTYPE_CUSTOME, card.getPhones()[1].getSubType());
        assertEquals("Desk", card.getPhones()[1].getCustomLabel());
        assertEquals(EmailData.SUBTYPE_WORK, card.getEmails()[0].getSubType());
        // The parts ["Acme", "", "Lead"] format as "Acme Lead": the empty part adds no extra
        // space.
        assertEquals("Acme Lead", card.getCompanies()[0].getFormatedString());

        PhoneData fax = new PhoneData("020", PhoneData.SUBTYPE_FAX_WORK, null);
        // The reverse direction: SUBTYPE_FAX_WORK is written as the label "FAX_WORK".
        assertEquals("FAX_WORK", fax.toJSONObject().getString("LABEL"));
    }
}
