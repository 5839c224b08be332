package com.pelrofen.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the document scanner engine (a native library that can't be had), in plain Java on
 * android.graphics: it finds the card's four corners as the extreme points of the area that stands
 * out from the image's edge, trims it by a perspective warp to a rectangle, stretches the contrast
 * to enhance it and scales images. Images live under integer handles between decode and encode.
 * Progress goes to the listener of the thread context (stage 2 detect, 3 trim, 4 enhance); a
 * listener that answers false cancels the step. The serial check never accepts a serial.
 */
public class ScannerEngine {

    public interface ScannerProcessListener {
        /** Returns false to cancel the running step. */
        boolean onProcess(int stage, int progress);
    }

    public static final int STAGE_DETECT = 2;
    public static final int STAGE_TRIM = 3;
    public static final int STAGE_ENHANCE = 4;
    private static final int ERROR = -1;
    private static final int CANCELLED = -10;

    private static final Map<Integer, Bitmap> images = new ConcurrentHashMap<>();
    private static final Map<Integer, ScannerProcessListener> listeners = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static volatile ScannerProcessListener defaultListener;
    private static volatile int processDelay;
    private static volatile byte[] backup;

    public static boolean loadLibrary(String libPath) {
        return true;
    }

    public static int initEngine(Context context, String key) {
        return 0;
    }

    public static boolean verifySN(String deviceId, String product, String serial) {
        return false;
    }

    public static int initThreadContext() {
        return nextHandle.getAndIncrement();
    }

    public static void destroyThreadContext(int context) {
        listeners.remove(context);
    }

    public static void setProcessListener(ScannerProcessListener listener) {
        defaultListener = listener;
    }

    public static void setProcessListener(int context, ScannerProcessListener listener) {
        if (listener == null) {
            listeners.remove(context);
        } else {
            listeners.put(context, listener);
        }
    }

    /** Milliseconds to wait after each progress report, so that animations can follow. */
    public static void setProcessDelay(int delay) {
        processDelay = delay;
    }

    public static void backupImageFile(String path) {
        try {
            backup = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            backup = null;
        }
    }

    /** Writes the image kept by backupImageFile to path. */
    public static int restoreImageFile(String path) {
        byte[] data = backup;
        if (data == null) {
            return ERROR;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return 0;
        } catch (IOException e) {
            return ERROR;
        }
    }

    public static int decodeImageS(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return ERROR;
        }
        int handle = nextHandle.getAndIncrement();
        images.put(handle, bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true));
        return handle;
    }

    public static void releaseImageS(int image) {
        Bitmap bitmap = images.remove(image);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /** Writes the image as a JPEG and releases it. */
    public static int encodeImageS(int image, String path, int quality) {
        Bitmap bitmap = images.remove(image);
        if (bitmap == null) {
            return ERROR;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : ERROR;
        } catch (IOException e) {
            return ERROR;
        } finally {
            bitmap.recycle();
        }
    }

    public static int detectImageS(int image, int[] corners) {
        return detect(defaultListener, images.get(image), corners);
    }

    public static int detectImageS(int context, int image, int[] corners) {
        return detect(listeners.get(context), images.get(image), corners);
    }

    public static int trimImageS(int image, int[] corners) {
        return trim(defaultListener, image, corners);
    }

    /** With null corners the card is found first. */
    public static int trimImageS(int context, int image, int[] corners) {
        return trim(listeners.get(context), image, corners);
    }

    public static int enhanceImageS(int image, int mode) {
        return enhance(defaultListener, images.get(image), mode);
    }

    public static int enhanceImageS(int context, int image, int mode) {
        return enhance(listeners.get(context), images.get(image), mode);
    }

    public static int enhanceImage(Bitmap bitmap, int mode) {
        return enhance(defaultListener, bitmap, mode);
    }

    public static int enhanceImage(int context, Bitmap bitmap, int mode) {
        return enhance(listeners.get(context), bitmap, mode);
    }

    public static int calculateNewSize(int width, int height, int[] corners, int[] newSize) {
        if (corners == null || corners.length < 8 || newSize == null || newSize.length < 2) {
            return ERROR;
        }
        for (int i = 0; i < 8; i += 2) {
            if (corners[i] < 0 || corners[i + 1] < 0 || corners[i] > width || corners[i + 1] > height) {
                return ERROR;
            }
        }
        int[] size = quadSize(corners);
        if (size[0] <= 0 || size[1] <= 0) {
            return ERROR;
        }
        newSize[0] = size[0];
        newSize[1] = size[1];
        return 0;
    }

    public static int calculateNewSize(int context, int width, int height, int[] corners, int[] newSize) {
        return calculateNewSize(width, height, corners, newSize);
    }

    /**
     * Draws into target the source with its corners moved progress/total of the way to target's
     * edges: at the end the trimmed card fills target.
     */
    public static int trimBitmap(int context, Bitmap source, int[] corners, Bitmap target, int progress, int total) {
        if (source == null || target == null || corners == null || corners.length < 8 || total <= 0) {
            return ERROR;
        }
        float t = Math.max(0f, Math.min(1f, progress / (float) total));
        float w = target.getWidth(), h = target.getHeight();
        float sx = w / source.getWidth(), sy = h / source.getHeight();
        float[] edge = {0, 0, w, 0, w, h, 0, h};
        float[] src = new float[8];
        float[] dst = new float[8];
        for (int i = 0; i < 8; i++) {
            src[i] = corners[i];
            float start = corners[i] * (i % 2 == 0 ? sx : sy);
            dst[i] = start + (edge[i] - start) * t;
        }
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            return ERROR;
        }
        Canvas canvas = new Canvas(target);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return 0;
    }

    /**
     * Scales the image at input by scale (at most 1), turns it by orientation degrees and writes
     * it to output as a JPEG of the given quality.
     */
    public static int scaleImage(String input, int orientation, float scale, int quality, String output) {
        Bitmap bitmap = input == null ? null : BitmapFactory.decodeFile(input);
        if (bitmap == null || output == null) {
            return ERROR;
        }
        float s = scale > 0 && scale < 1 ? scale : 1f;
        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        matrix.postRotate(orientation);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try (OutputStream out = new FileOutputStream(output)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : ERROR;
        } catch (IOException e) {
            return ERROR;
        }
    }

    public static int scaleImage(String input, String output, float scale, int orientation, int quality) {
        return scaleImage(input, orientation, scale, quality, output);
    }

    /**
     * Moves the corner of bound nearest to touch there, when it lies within a third of the
     * region's shorter side; result gets the new corners. Returns the corner's index, or -1 when
     * no corner is near enough.
     */
    public static int adjustBound(int[] bound, int[] touch, int[] result, int mode) {
        if (bound == null || bound.length < 8 || touch == null || touch.length < 2 || result == null) {
            return ERROR;
        }
        int[] size = quadSize(bound);
        double reach = Math.min(size[0], size[1]) / 3.0;
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            double d = Math.hypot(bound[2 * i] - touch[0], bound[2 * i + 1] - touch[1]);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        if (bestDistance > reach) {
            return ERROR;
        }
        System.arraycopy(bound, 0, result, 0, 8);
        result[2 * best] = touch[0];
        result[2 * best + 1] = touch[1];
        return isValidRect(result, Integer.MAX_VALUE, Integer.MAX_VALUE) != 0 ? best : ERROR;
    }

    /** 1 when the corners (clockwise from top left) make a convex region inside width x height. */
    public static int isValidRect(int[] corners, int width, int height) {
        if (corners == null || corners.length < 8) {
            return 0;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            int x = corners[2 * i], y = corners[2 * i + 1];
            if (x < 0 || y < 0 || x > width || y > height) {
                return 0;
            }
            int j = (i + 1) % 4, k = (i + 2) % 4;
            long cross = (long) (corners[2 * j] - x) * (corners[2 * k + 1] - corners[2 * j + 1])
                    - (long) (corners[2 * j + 1] - y) * (corners[2 * k] - corners[2 * j]);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return 0;
            }
            sign = s;
        }
        return 1;
    }

    /**
     * Size {width, height} of the plane the region is dewarped to; dpi has no use here, the size
     * follows the region's sides. Null for a region that is not valid.
     */
    public static int[] nativeDewarpImagePlaneForSize(int dpi, int width, int height, int[] corners) {
        if (isValidRect(corners, width, height) == 0) {
            return null;
        }
        return quadSize(corners);
    }

    private static int[] quadSize(int[] c) {
        double top = Math.hypot(c[2] - c[0], c[3] - c[1]);
        double bottom = Math.hypot(c[4] - c[6], c[5] - c[7]);
        double left = Math.hypot(c[6] - c[0], c[7] - c[1]);
        double right = Math.hypot(c[4] - c[2], c[5] - c[3]);
        return new int[] {(int) Math.round((top + bottom) / 2), (int) Math.round((left + right) / 2)};
    }

    private static boolean report(ScannerProcessListener listener, int stage, int progress) {
        if (listener == null) {
            return true;
        }
        boolean go = listener.onProcess(stage, progress);
        int delay = processDelay;
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return go;
    }

    /**
     * The card is the area whose luminance stands out from the image's edge by more than 40; its
     * corners are its extreme points towards each corner of the image. Returns 4 with corners
     * found (x, y clockwise from top left), 0 without, negative on error or cancel.
     */
    private static int detect(ScannerProcessListener listener, Bitmap bitmap, int[] corners) {
        if (bitmap == null || corners == null || corners.length < 8) {
            return ERROR;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / 400);
        int gw = (w + step - 1) / step, gh = (h + step - 1) / step;
        int[] lum = new int[gw * gh];
        int[] row = new int[w];
        for (int gy = 0; gy < gh; gy++) {
            bitmap.getPixels(row, 0, w, 0, gy * step, w, 1);
            for (int gx = 0; gx < gw; gx++) {
                int p = row[gx * step];
                lum[gy * gw + gx] = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
            }
        }
        if (!report(listener, STAGE_DETECT, 30)) {
            return CANCELLED;
        }
        long edge = 0;
        for (int x = 0; x < gw; x++) {
            edge += lum[x] + lum[(gh - 1) * gw + x];
        }
        for (int y = 0; y < gh; y++) {
            edge += lum[y * gw] + lum[y * gw + gw - 1];
        }
        int level = (int) (edge / (2L * (gw + gh)));
        // extreme points: min x+y (top left), max x-y (top right), max x+y, min x-y (bottom left)
        int[] best = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE};
        int[][] at = new int[4][2];
        int count = 0;
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                if (Math.abs(lum[y * gw + x] - level) <= 40) {
                    continue;
                }
                count++;
                int[] v = {x + y, x - y, x + y, x - y};
                for (int k = 0; k < 4; k++) {
                    boolean better = k == 0 || k == 3 ? v[k] < best[k] : v[k] > best[k];
                    if (better) {
                        best[k] = v[k];
                        at[k][0] = x;
                        at[k][1] = y;
                    }
                }
            }
        }
        if (!report(listener, STAGE_DETECT, 100)) {
            return CANCELLED;
        }
        if (count * 20 < gw * gh) {
            return 0;
        }
        for (int k = 0; k < 4; k++) {
            corners[2 * k] = Math.min(w - 1, at[k][0] * step);
            corners[2 * k + 1] = Math.min(h - 1, at[k][1] * step);
        }
        return isValidRect(corners, w, h) != 0 ? 4 : 0;
    }

    private static int trim(ScannerProcessListener listener, int image, int[] corners) {
        Bitmap bitmap = images.get(image);
        if (bitmap == null) {
            return ERROR;
        }
        if (corners == null) {
            corners = new int[8];
            if (detect(null, bitmap, corners) <= 0) {
                return 0;
            }
        }
        int[] size = new int[2];
        if (calculateNewSize(bitmap.getWidth(), bitmap.getHeight(), corners, size) < 0) {
            return ERROR;
        }
        for (int p = 10; p < 100; p += 10) {
            if (!report(listener, STAGE_TRIM, p)) {
                return CANCELLED;
            }
        }
        Bitmap trimmed = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        if (trimBitmap(0, bitmap, corners, trimmed, 1, 1) < 0) {
            trimmed.recycle();
            return ERROR;
        }
        images.put(image, trimmed);
        bitmap.recycle();
        return report(listener, STAGE_TRIM, 100) ? 0 : CANCELLED;
    }

    /**
     * Stretches the luminance so that the darkest and brightest 1% of the pixels become black and
     * white, channel by channel; mode 0 leaves the image as it is.
     */
    private static int enhance(ScannerProcessListener listener, Bitmap bitmap, int mode) {
        if (bitmap == null || !bitmap.isMutable()) {
            return ERROR;
        }
        if (mode == 0) {
            return 0;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] histogram = new int[256];
        for (int p : pixels) {
            histogram[(Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100]++;
        }
        int low = 0, high = 255, cut = pixels.length / 100, sum = 0;
        while (low < 255 && (sum += histogram[low]) <= cut) {
            low++;
        }
        sum = 0;
        while (high > 0 && (sum += histogram[high]) <= cut) {
            high--;
        }
        if (!report(listener, STAGE_ENHANCE, 50)) {
            return CANCELLED;
        }
        if (high > low) {
            int[] map = new int[256];
            for (int v = 0; v < 256; v++) {
                map[v] = Math.max(0, Math.min(255, (v - low) * 255 / (high - low)));
            }
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                pixels[i] = Color.argb(Color.alpha(p), map[Color.red(p)], map[Color.green(p)], map[Color.blue(p)]);
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        return report(listener, STAGE_ENHANCE, 100) ? 0 : CANCELLED;
    }
}
