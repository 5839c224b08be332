/*
 * Sets up Log2 from a Properties object that selects the rolling appender, writes one error, and
 * shuts down. It does this twice over the same folder. The files planted beforehand force a
 * rollover on the first run; the second run must append to the file that the first run created.
 * Reading that file back through ISEncryptFile shows both lines.
 */
package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrofen.encryptfile.ISEncryptFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RollingFileAppenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Buffering is off, the cap is 1K per file and at most 2 files are kept; both runs use the
     * same settings.
     */
    private Properties props(File dir) {
        Properties p = new Properties();
        p.put("log4a.appender", "rolling");
        p.put("log4a.appender.buffer", "false");
        p.put("log4a.appender.file.dir", dir.getPath());
        p.put("log4a.appender.file.maxsize", "1K");
        p.put("log4a.appender.file.maxcount", "2");
        p.put("log4a.level", "debug");
        return p;
    }

    /**
     * Reads the decrypting stream in 256-byte chunks until read returns 0 or less, then decodes
     * the bytes as UTF-8.
     */
    private static String decrypt(File f) throws IOException {
        InputStream in = ISEncryptFile.ISDecryptFileInStream(f.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * A full newest file rolls over to a new encrypted file and the oldest goes; the next start
     * appends to the new file, and both runs read back.
     */
    @Test
    public void rollsWritesAndReadsBack() throws IOException {
        File dir = tmp.newFolder("logs");
        // The timestamps in the names make this file older than full.
        File oldest = new File(dir, "log-1999-01-01_00-00-00.log");
        File full = new File(dir, "log-2000-01-01_00-00-00.log");
        new FileOutputStream(oldest).close();
        FileOutputStream out = new FileOutputStream(full);
        // 2000 bytes is above the 1K cap, so the newest file counts as full.
        out.write(new byte[2000]);
        out.close();

        Log2.init(props(dir));
        Log2.getLogger("T").error("first run");
        Log2.shutdown();

        assertFalse(oldest.exists());
        assertTrue(full.exists());
        String[] names = dir.list();
        // After sorting, the new file is expected at index 1, after full, because its name sorts
        // later.
        Arrays.sort(names);
        assertEquals(2, names.length);
        File current = new File(dir, names[1]);
        assertTrue(ISEncryptFile.FileEncryptedByISCrypter(current.getPath()));

        Log2.init(props(dir));
        Log2.getLogger("T").error("second run");
        Log2.shutdown();

        // Still two files after the second run: it appended to the current file instead of rolling
        // over.
        assertEquals(2, dir.list().length);
        String text = decrypt(current);
        assertTrue(text, text.contains("ERROR T: first run"));
        assertTrue(text, text.contains("ERROR T: second run"));
    }
}
