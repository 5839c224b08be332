/*
 * Runs the native card engine from plain JUnit. A card drawn with Java AWT and encoded as JPEG
 * must come back as typed fields in a fixed order. A mail signature and an address string must be
 * split into parts, and undecodable bytes must give a negative result code.
 */
package com.pelrofen.nativelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The card engine's jobs through its Java binding: a rendered card, a mail signature, an address. */
public class BCREngineTest {

    private static byte[] renderCard(String... lines) throws Exception {
        // The height grows by 55 pixels per line to match the baseline step; for three lines it is
        // 285 pixels, with the last baseline at 190.
        BufferedImage image = new BufferedImage(900, 120 + 55 * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int i = 0; i < lines.length; i++) {
            g.setFont(new Font(Font.SANS_SERIF, i == 0 ? Font.BOLD : Font.PLAIN, i == 0 ? 44 : 28));
            g.drawString(lines[i], 40, 80 + i * 55);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Reduces a card to its field type codes in item order, so the asserts compare kinds and order
     * without the text.
     */
    private static int[] types(BCREngine.ResultCard card) {
        BCREngine.ResultItem[] items = card.getItems();
        int[] types = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            types[i] = items[i].getType();
        }
        return types;
    }

    @Test
    public void recognisesARenderedCardIntoSortedFields() throws Exception {
        BCREngine.ResultCard card = BCREngine.RecognizeCard(renderCard("Ada Lovelace",
                "ada@engines.example.com", "Tel: +44 20 7946 0000", "Chief Engineer",
                "www.engines.example.com", "12 Baker Street, London", "Analytical Engines Ltd"), 2);
        assertTrue(card.getResultCode() > 0);
        // Fields come back in type order, not drawing order: name, company and job title first,
        // then phone, email, address and web.
        assertArrayEquals(new int[] {BCREngine.BCR_NAME, BCREngine.BCR_COMPANY, BCREngine.BCR_JOBTITLE,
                BCREngine.BCR_WORKTEL, BCREngine.BCR_EMAIL, BCREngine.BCR_ADDRESS, BCREngine.BCR_WEB}, types(card));
        BCREngine.ResultItem[] items = card.getItems();
        assertEquals("Ada Lovelace", items[0].getContent());
        assertEquals("+44 20 7946 0000", items[3].getContent());
        assertTrue(items[5] instanceof BCREngine.AddressItem);
    }

    @Test
    public void signatureAddressAndUnreadableImage() {
        BCREngine.ResultCard card = new BCREngine.ResultCard();
        // RecogSignature fills the given card in place and returns 0 on success, unlike the
        // positive code checked for RecognizeCard above.
        assertEquals(0, BCREngine.RecogSignature("Grace Hopper\nMobile: +1 202 555 0147\ngrace@navy.example", card));
        assertArrayEquals(new int[] {BCREngine.BCR_NAME, BCREngine.BCR_MOBILE, BCREngine.BCR_EMAIL}, types(card));
        // ParseAddress lists the parts from largest to smallest: country, state, city, postal
        // code, then street.
        assertArrayEquals(new String[] {"USA", "IL", "Springfield", "62701", "1 Main St"},
                BCREngine.ParseAddress("1 Main St, Springfield, IL 62701, USA"));
        assertTrue(BCREngine.RecognizeCard(new byte[] {1, 2, 3}, 2).getResultCode() < 0);
    }
}
