/*
 * Parses inline vCard 3.0 text and reads values from VCardFieldExtractor by template keys such as
 * Telephone, iPhone and Fax. The first test shows how TEL entries with different TYPE parameters
 * land under separate keys; the second shows that a family name with square brackets keeps them.
 */
package app.vcard;

import static org.junit.Assert.assertEquals;

import com.pelrofen.vcard.VCard;

import org.junit.Test;

/** A card template reads a card's work fields by the type names the templates use. */
public class VCardFieldExtractorTest {
    @Test
    public void templateKeysReadTheWorkFields() {
        VCardFieldExtractor fields = VCardFieldExtractor.getInstance(VCard.parse("BEGIN:VCARD\r\nVERSION:3.0\r\n"
                + "FN:Grace Hopper\r\nN:Hopper;Grace;;;\r\nORG:Navy\r\n"
                + "TEL;TYPE=WORK:+1 202 555 0100\r\nTEL;TYPE=CELL:+1 202 555 0147\r\nTEL;TYPE=WORK,FAX:+1 202 555 0199\r\n"
                + "EMAIL;TYPE=WORK:grace@navy.example\r\nURL;TYPE=WORK:navy.example\r\n"
                + "ADR;TYPE=WORK:;;1 Main St;Arlington;VA;22201;USA\r\nEND:VCARD\r\n").get(0));
        assertEquals("+1 202 555 0100", fields.getValue("Telephone"));
        assertEquals("+1 202 555 0147", fields.getValue("iPhone"));
        // TYPE=WORK,FAX goes to Fax even though it also carries WORK, and Telephone still returns
        // the plain WORK number.
        assertEquals("+1 202 555 0199", fields.getValue("Fax"));
        assertEquals("grace@navy.example", fields.getValue("Email"));
        assertEquals("Navy", fields.getValue("Company"));
        assertEquals("navy.example", fields.getValue("Web"));
        // City is the fourth ADR component, after the empty post box, the empty extended address
        // and the street.
        assertEquals("Arlington", fields.getValue("City"));
    }

    @Test
    public void nameWithBracketsIsReadWhole() {
        VCardFieldExtractor fields = VCardFieldExtractor.getInstance(VCard.parse("BEGIN:VCARD\r\nVERSION:3.0\r\n"
                + "N:Hopper [Navy];Grace;;;\r\nEND:VCARD\r\n").get(0));
        // The given name comes first, then the whole family field with its brackets.
        assertEquals("Grace Hopper [Navy]", fields.getValue("Name"));
    }
}
