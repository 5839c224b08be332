/*
 * Byte-array cipher with encrypt and decrypt; WebSocketClient casts its instance to AesCipher
 * before use.
 */
package com.pelrofen.tianshu.socket;

public interface Cipher2 {
    byte[] encrypt(byte[] msg);

    byte[] decrypt(byte[] msg);
}
