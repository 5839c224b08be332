package com.pelrofen.nativelib;

/**
 * Stand-in for the native focus-area finder (a library that can't be had): it scores a grid of
 * points on the luminance of a preview frame by the detail around them (sum of the gradients in a
 * small window), so the camera focuses where the card's text is.
 */
public class FocusAreaUtil {
    private static final int GRID = 5;
    private static final int WINDOW = 16;

    /** GRID x GRID points as x, y, score triples, spread evenly over a width x height frame. */
    public static int[] generatePoints(int width, int height) {
        int[] points = new int[GRID * GRID * 3];
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                int i = (row * GRID + col) * 3;
                points[i] = (2 * col + 1) * width / (2 * GRID);
                points[i + 1] = (2 * row + 1) * height / (2 * GRID);
            }
        }
        return points;
    }

    /** Scores each point on the frame's luminance plane (its first width*height bytes). */
    public static void FindFocusPoints(byte[] data, int width, int height, int[] points) {
        if (data == null || points == null || data.length < width * height) {
            return;
        }
        for (int i = 0; i + 2 < points.length; i += 3) {
            int x0 = Math.max(1, points[i] - WINDOW), x1 = Math.min(width - 1, points[i] + WINDOW);
            int y0 = Math.max(1, points[i + 1] - WINDOW), y1 = Math.min(height - 1, points[i + 1] + WINDOW);
            int score = 0;
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    int p = data[y * width + x] & 0xFF;
                    score += Math.abs(p - (data[y * width + x - 1] & 0xFF))
                            + Math.abs(p - (data[(y - 1) * width + x] & 0xFF));
                }
            }
            points[i + 2] = score;
        }
    }

    /**
     * Centre {x, y} of the areaWidth x areaHeight focus area, kept inside the frame, around the
     * point with the most detail; null when no point shows any.
     */
    public static int[] findBestPoint(int[] points, int areaWidth, int areaHeight, int width, int height) {
        if (points == null) {
            return null;
        }
        int best = -1;
        for (int i = 0; i + 2 < points.length; i += 3) {
            if (points[i + 2] > 0 && (best < 0 || points[i + 2] > points[best + 2])) {
                best = i;
            }
        }
        if (best < 0) {
            return null;
        }
        int halfW = Math.min(areaWidth, width) / 2, halfH = Math.min(areaHeight, height) / 2;
        int x = Math.max(halfW, Math.min(width - halfW, points[best]));
        int y = Math.max(halfH, Math.min(height - halfH, points[best + 1]));
        return new int[] {x, y};
    }
}
