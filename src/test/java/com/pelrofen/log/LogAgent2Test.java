/*
 * Checks LogAgent2's binary log. Events are appended on a writer thread to an action file and a
 * trace file under the app's files folder. saveReport then writes one file holding a caller-given
 * head, followed by the action records and the trace records. Before each test, the static writer
 * and folder are cleared so that init builds them again for the new app. The test waits on file
 * sizes because the writes happen on another thread.
 */
package com.pelrofen.log;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogAgent2Test {

    /** The host keeps statics from test to test, each with a new app and folders: start afresh, as a new process. */
    @Before
    public void newProcess() throws Exception {
        // sWriter and sDir are reset to null by reflection, so init cannot reuse a writer or
        // folder left from an earlier test's app.
        for (String name : new String[] { "sWriter", "sDir" }) {
            java.lang.reflect.Field f = LogAgent2.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Events go to their files on the writer thread; the report holds head, actions, traces. */
    @Test
    public void reportHoldsHeadActionsAndTraces() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        LogAgent2.init(context);
        LogAgent2.trace(5001);
        LogAgent2.logEventWithData(201218, "http://x");
        LogAgent2.traceValue(100631, 3);

        // the writer thread writes them: action 8 bytes, traces 4+10+4+1 and 4+3+4+1
        File dir = new File(context.getFilesDir(), LogAgent2.DIR);
        // The action record is 8 bytes. The two trace records add up to 19 + 12 = 31 bytes.
        waitForSize(new File(dir, LogAgent2.ACTION_FILE), 8);
        waitForSize(new File(dir, LogAgent2.TRACE_FILE), 31);
        // toBytes(101) is read back below with readInt, so it gives a 4-byte big-endian int.
        byte[] head = LogAgent2.toBytes(101);
        String path = LogAgent2.saveReport(context, head);

        DataInputStream in = new DataInputStream(new FileInputStream(new File(path)));
        try {
            assertEquals(101, in.readInt());
            assertEquals(5001, in.readInt());
            long now = System.currentTimeMillis() / 1000;
            // The action's time is in seconds, and may differ from now by up to 5 seconds.
            assertEquals(now, in.readInt(), 5);
            assertEquals(201218, in.readInt());
            assertEquals("\thttp://x\t", readText(in, 10));
            // This 4-byte field of the trace record is read past without being checked.
            in.readInt();
            assertEquals(LogAgent2.RECORD_SEPARATOR, in.read());
            assertEquals(100631, in.readInt());
            assertEquals("\t3\t", readText(in, 3));
            in.readInt();
            assertEquals(LogAgent2.RECORD_SEPARATOR, in.read());
            // -1 proves nothing follows the second trace record.
            assertEquals(-1, in.read());
        } finally {
            in.close();
        }
    }

    /**
     * Polls for up to 500 × 20 ms, about 10 s. On a timeout or an interrupt it returns quietly, so
     * a short file shows up later as a failed read.
     */
    private static void waitForSize(File f, long size) {
        for (int i = 0; i < 500 && f.length() < size; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * readFully reads exactly n bytes or throws, and the bytes are decoded as UTF-8.
     */
    private static String readText(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, "utf-8");
    }
}
