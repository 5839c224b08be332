/*
 * Holds an optional Cipher2 for WebSocketClient; transform returns its input unchanged, and a null
 * cipher means send leaves bodies unencrypted.
 */
package com.pelrofen.tianshu.socket;

public class CipherWrapper {
    Cipher2 cipher;

    public CipherWrapper(Cipher2 unit) {
        this.cipher = unit;
    }

    public byte[] transform(byte[] in) {
        return in;
    }
}
