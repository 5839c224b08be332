/*
 * Draws the given lines of text in black on a white, 900-pixel-wide RGB image and saves it as a
 * JPEG, creating parent directories first. The first line is bold at 44 points and the rest are
 * plain at 28, so the first entry of ADA, the name, stands out.
 */
package com.pelrofen.camcard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A card photo for the capture tests: black lines of text on white, written as JPEG. */
public final class CardImages {
    public static final String[] ADA = {"Ada Lovelace", "ada@engines.example.com", "Tel: +44 20 7946 0000",
            "Chief Engineer", "www.engines.example.com", "12 Baker Street, London", "Analytical Engines Ltd"};

    public static File write(File file, String... lines) throws Exception {
        // Height grows with the line count at 120 plus 55 per line, so the seven lines of ADA give
        // 120 + 385 = 505 pixels.
        BufferedImage image = new BufferedImage(900, 120 + 55 * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int i = 0; i < lines.length; i++) {
            g.setFont(new Font(Font.SANS_SERIF, i == 0 ? Font.BOLD : Font.PLAIN, i == 0 ? 44 : 28));
            // Baselines start at y 80 and step by 55, so line i sits at 80 + 55i; the last of
            // seven lands at 410, inside the 505-pixel height.
            g.drawString(lines[i], 40, 80 + i * 55);
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private CardImages() {
    }
}
