/*
 * Encrypts and decrypts whole byte messages with AES in CBC mode with PKCS5 padding. The key and
 * IV are built once, in the constructor, from the UTF-8 bytes of two fixed strings.
 */
package com.pelrofen.camcard.scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.pelrofen.tianshu.socket.Cipher2;

/**
 * Cipher implemented by Java JCE API
 */
public class AesCipher implements Cipher2 {

    static String ivText =  "AES_IV_16_BYTES_";
    static String keyText = "AES_KEY_16_BYTES";
    
    Cipher encryptCipher;
    Cipher decryptCipher;
    SecretKeySpec secretKey;
    
    public AesCipher() {
        try {
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            secretKey = new SecretKeySpec(keyText.getBytes("UTF-8"), "AES");
            
            // Each Cipher is initialized once, and doFinal returns it to this initialized state.
            // So every call processes one complete message with the same key and IV.
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(ivText.getBytes("UTF-8")));
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivText.getBytes("UTF-8")));
     
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public byte[] decrypt(byte[] msg){
        // On any failure the input array is returned unchanged, and the same holds for encrypt.
        // This includes a cipher left null because the constructor failed.
        try {
            return decryptCipher.doFinal(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return msg;
        }
    }

    @Override
    public byte[] encrypt(byte[] msg) {
        try {
            return encryptCipher.doFinal(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return msg;
        }
    }
}
