/*
 * Exercises Util's static helpers against the Robolectric application: name order preferences,
 * language codes from the default Locale, the login history, a trim record appended to an image, a
 * vCard round trip and password encoding. setUp gives Util the application context and saves the
 * default Locale. tearDown restores the Locale because Locale.setDefault changes it for the whole
 * JVM and would leak into later tests.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private Locale saved;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Util.initAppContext(app);
        saved = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    @Test
    public void nameOrderFollowsTheNameOrderScreenKeys() {
        // Defaults: sort "default", display last-first.
        assertTrue(Util.isDefaultNameSort(app));
        assertTrue(Util.isDisplayLastFirst(app));
        // Setting both keys to 2 switches sorting to first-last and display to given name first,
        // using the alternate name.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("KEY_NAME_SORT_ORDER", 2).putInt("KEY_NAME_DISPLAY_ORDER", 2).commit();
        assertTrue(Util.isSortFirstLast(app));
        assertFalse(Util.isSortLastFirst(app));
        assertTrue(Util.isGivenNameFirst(app));
        assertTrue(Util.useAlternateName(app));
    }

    @Test
    public void languageCodesPickTheChineseScriptAndDropOtherCountries() {
        Locale.setDefault(Locale.TAIWAN);
        // Chinese keeps its country in lower case to mark the script, and getLocaleCode keeps the
        // country in upper case. For Korean only the language is kept.
        assertEquals("zh-tw", Util.getLanguageCode());
        Locale.setDefault(Locale.CHINA);
        assertEquals("zh-cn", Util.getLanguageCode());
        assertEquals("zh-CN", Util.getLocaleCode());
        assertEquals("zh-cn", Util.getLocaleString());
        Locale.setDefault(Locale.KOREA);
        assertEquals("ko", Util.getLanguage());
    }

    @Test
    public void accountHistoryKeepsNewestFirstWithoutDuplicates() {
        for (String a : new String[]{"a@x.com", "13800000000", "b@x.com", "c@x.com", "d@x.com", "e@x.com", "a@x.com"}) {
            Util.saveLoginAccount(a);
        }
        assertEquals(Arrays.asList("a@x.com", "e@x.com", "d@x.com", "c@x.com", "b@x.com"), Util.getAccountHistory(app));
        Util.saveLoginAccount("13800000000");
        assertNull(Util.getLastLoginEmail());
        Util.removeSavedAccount("13800000000");
        assertEquals("a@x.com", Util.getLastLoginEmail());
    }

    @Test
    public void trimRecordAppendedToAnImageIsReadBack() throws Exception {
        File img = tmp.newFile("card.jpg");
        FileOutputStream out = new FileOutputStream(img);
        // Five bytes that begin with the JPEG start-of-image marker, with no trim record yet.
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        out.close();
        // With no record the result is an empty array, not null.
        assertEquals(0, Util.loadTrimBorder(img.getPath()).length);
        // The record holds twelve numbers, and the border read back is the last eight, 1 to 8.
        assertTrue(Util.appendImageInfo(img.getPath(), "800,600,700,500,1,2,3,4,5,6,7,8"));
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8}, Util.loadTrimBorder(img.getPath()));
    }

    @Test
    public void exportedCardReadsBackWithItsFields() {
        String in = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lovelace;Ada;;;\r\nTEL;CELL:+44 20 7946 0000\r\n"
                + "EMAIL;WORK:ada@example.com\r\nADR;WORK:;;1 Main St;London;;N1 9GU;UK\r\nORG:Engines;R&D\r\nEND:VCARD\r\n";
        // Parses the text, writes the entry back out with Util.toVCardString and parses that
        // again, so each field below must survive the export.
        com.pelrofen.vcard.VCardEntry e = com.pelrofen.vcard.VCard.parse(
                Util.toVCardString(com.pelrofen.vcard.VCard.parse(in).get(0), false)).get(0);
        assertEquals("Lovelace", e.getFamilyName());
        assertEquals("+44 20 7946 0000", e.getPhoneList().get(0).data);
        assertEquals("ada@example.com", e.getEmailList().get(0).data);
        // ADR parts run PO box, extended, street, locality, region, postal code and country, so
        // London is the locality and N1 9GU the postal code.
        assertEquals("London", e.getPostalList().get(0).localty);
        assertEquals("N1 9GU", e.getPostalList().get(0).postalCode);
        assertEquals("R&D", e.getOrganizationList().get(0).departmentName);
    }

    @Test
    public void cardHolderPasswordIsStoredReversibly() {
        String stored = Util.cryptPassword("1234", true);
        assertFalse("1234".equals(stored));
        // Decrypting the stored form gives the password back, and encodePassword with true
        // produces the same stored form.
        assertEquals("1234", Util.cryptPassword(stored, false));
        assertEquals(stored, Util.encodePassword("1234", true));
    }
}
