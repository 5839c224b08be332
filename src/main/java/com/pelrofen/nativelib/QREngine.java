/*
 * Wraps a native QR library that decodes from a file, raw image data or JPEG bytes and encodes
 * text. The encoder returns one byte per module of a square grid, where zero means a dark module.
 * encodeToBitmap draws that grid at one pixel per module with fixed colors. generateBitmap scales
 * the grid to a requested size in black and white.
 */
package com.pelrofen.nativelib;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * QR相关调用
 *
 */

public class QREngine {
    static {
        System.loadLibrary("QREngine");
    }

    public static native String decodeFile(String file);

    public static native String decode(byte[] data, int width, int height);

    public static native String decodeJpgByte(byte[] jpeg);

    public static native byte[] encode(String content);

    public static native int encodeToFile(String content, String outputFile);

    public static Bitmap encodeToBitmap(String content){
        byte[] data = encode(content);
        if (data == null || data.length == 0) {
            return null;
        }
        // The grid side is the floor of the square root of the byte count, so 441 bytes give a 21
        // by 21 bitmap.
        int size = (int)Math.sqrt(data.length);
        Bitmap bitmap = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888);
        // Four bytes per pixel; a zero module gets the fixed bytes of the dark color, and any
        // other value gets all four bytes 0xFF, which is opaque white.
        byte[] byteData = new byte[data.length*4];
        for(int i=0; i<data.length; i++){
            if(data[i] == 0){
                byteData[i*4] =  0;
                byteData[i*4+1] =  44;
                byteData[i*4+2] =  84;
                byteData[i*4+3] =  -1;
            }else{
                byteData[i*4] =  -1;
                byteData[i*4+1] =  -1;
                byteData[i*4+2] =  -1;
                byteData[i*4+3] =  -1;
            }

        }


        // Bytes are copied in row order from the top left, so module i lands at row i / size and
        // column i % size.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(byteData));
        return bitmap;
    }

    /**
     * Draws the code of content in black on white, scaled to width x height; with margin, a
     * quiet zone of 4 modules surrounds it. Returns null when nothing can be encoded.
     */
    public static Bitmap generateBitmap(String content, int width, int height, boolean margin) {
        // Null or empty content skips the native call.
        byte[] data = content == null || content.isEmpty() ? null : encode(content);
        if (data == null || data.length == 0 || width <= 0 || height <= 0) {
            return null;
        }
        int size = (int) Math.sqrt(data.length);
        int quiet = margin ? 4 : 0;
        // Modules per side including the quiet zone on both sides; for example, 21 + 8 = 29.
        int modules = size + 2 * quiet;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Maps a pixel row to a module row by integer scaling, then subtracts the quiet zone;
            // with 29 modules over 290 px, y = 0 gives -4 (margin) and y = 40 gives 0, the first
            // code row.
            int my = y * modules / height - quiet;
            for (int x = 0; x < width; x++) {
                int mx = x * modules / width - quiet;
                // Coordinates in the quiet zone or past the grid stay light.
                boolean dark = mx >= 0 && my >= 0 && mx < size && my < size && data[my * size + mx] == 0;
                pixels[y * width + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
