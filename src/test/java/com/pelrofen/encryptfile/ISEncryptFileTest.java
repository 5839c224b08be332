/*
 * Tests the encrypted file streams and the whole-file helpers. Text written, then appended in a
 * second stream, must not show as plaintext in the file bytes, and must read back whole through
 * the decrypting stream and through DecryptFileToFile. A plain binary file is refused by
 * DecryptFileToFile, encrypted in place with the same input and output path, and must then decrypt
 * byte for byte.
 */
package com.pelrofen.encryptfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ISEncryptFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads until read returns 0 or less, then closes the stream. The 7-byte buffer makes the
     * decrypting stream serve many short reads.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[7];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Written, appended to later, and read back: the appended part continues the cipher. */
    @Test
    public void appendedStreamReadsBack() throws IOException {
        String path = new File(tmp.getRoot(), "a.log").getPath();
        // append false starts a new encrypted file.
        ISEncryptFile.FileOutputStream first = new ISEncryptFile.FileOutputStream(path, false);
        first.write("first line\r\n".getBytes(StandardCharsets.UTF_8));
        first.close();
        // append true adds to the existing file; the read-back only passes if this part continues
        // the cipher from where the first stream stopped.
        ISEncryptFile.FileOutputStream second = new ISEncryptFile.FileOutputStream(path, true);
        second.write("second line".getBytes(StandardCharsets.UTF_8));
        second.close();

        assertTrue(ISEncryptFile.FileEncryptedByISCrypter(path));
        byte[] raw = Files.readAllBytes(new File(path).toPath());
        // ISO-8859-1 maps each byte to one char, so plaintext "line" in the raw bytes would show
        // up as that substring.
        assertFalse(new String(raw, StandardCharsets.ISO_8859_1).contains("line"));
        assertEquals("first line\r\nsecond line",
                new String(readAll(ISEncryptFile.ISDecryptFileInStream(path)), StandardCharsets.UTF_8));

        String plain = new File(tmp.getRoot(), "plain.log").getPath();
        // Decrypts to a separate plain file and returns ISCRYPTER_SUCCESS; the file must hold both
        // parts in order.
        assertEquals(ISEncryptFile.ISCRYPTER_SUCCESS, ISEncryptFile.DecryptFileToFile(path, plain));
        assertEquals("first line\r\nsecond line",
                new String(Files.readAllBytes(new File(plain).toPath()), StandardCharsets.UTF_8));
    }

    /** A plain file encrypted in place decrypts to what it held; a plain file is refused. */
    @Test
    public void fileEncryptedInPlace() throws IOException {
        File f = new File(tmp.getRoot(), "img.jpg");
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            // i * 7 cast to byte wraps modulo 256, giving 1000 varied byte values, not text.
            data[i] = (byte) (i * 7);
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        String copy = new File(tmp.getRoot(), "copy.jpg").getPath();
        // The file has not been encrypted yet, so decryption refuses it with
        // ISCRYPTER_ERROR_NOT_ENCRYPTED.
        assertEquals(ISEncryptFile.ISCRYPTER_ERROR_NOT_ENCRYPTED, ISEncryptFile.DecryptFileToFile(f.getPath(), copy));

        // The same path is given as input and output, so the file is encrypted in place.
        assertEquals(ISEncryptFile.ISCRYPTER_SUCCESS, ISEncryptFile.EncryptFileToFile(f.getPath(), f.getPath()));
        assertTrue(ISEncryptFile.FileEncryptedByISCrypter(f.getPath()));
        assertEquals(ISEncryptFile.ISCRYPTER_SUCCESS, ISEncryptFile.DecryptFileToFile(f.getPath(), copy));
        assertArrayEquals(data, Files.readAllBytes(new File(copy).toPath()));
    }
}
