package com.pelrofen.tianshu.socket;

/** Byte helpers of the socket frames: ints are big-endian, as the frame reader reads them. */
public class ByteUtils {

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** Copies the first length bytes of src into dest at destPos. */
    public static void copyBytes(byte[] dest, int destPos, byte[] src, int length) {
        System.arraycopy(src, 0, dest, destPos, length);
    }
}
