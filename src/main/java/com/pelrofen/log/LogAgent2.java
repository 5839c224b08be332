/*
 * A static front over one shared LogFileWriter: init makes the log folder under the app's files
 * directory, opens append-mode streams on the action and trace files and hands both to that
 * writer. Every logEvent overload wraps its arguments in a LogRecord whose first field is 0 for a
 * bare code and 1 for a code with a value, then passes it on under the class lock. sWriter and
 * sDir are the shared state; sWriter stays null when the folder cannot be made or a stream cannot
 * be opened, and then events go nowhere. saveReport may run before init and calls it itself. Each
 * differently named wrapper below ends in one of the three logEvent overloads.
 */
package com.pelrofen.log;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's own usage log: each event is a numeric code, alone or with a value. Codes alone go to
 * the action file as code and time (4 bytes each); codes with a value go to the trace file as
 * code, tab, value, tab, time, separator. saveReport puts both files after the report's own bytes
 * into one report file. Before init, events are dropped. The writer's streams are unbuffered, so
 * an event is in its file, and in the next report, as soon as the writer thread has written it.
 */
public class LogAgent2 {

    public static final int RECORD_SEPARATOR = '\n';

    static final String DIR = "logagent2";
    static final String ACTION_FILE = "action.log";
    static final String TRACE_FILE = "trace.log";
    static final String REPORT_FILE = "report.dat";

    private static LogFileWriter sWriter;
    private static File sDir;

    public static synchronized void init(Context context) {
        // A second init keeps the streams already open; if an earlier open failed, sWriter is
        // still null and the open is tried again.
        if (sWriter != null) {
            return;
        }
        // sDir is kept even when open fails, so saveReport can still find the folder if it exists.
        sDir = new File(context.getFilesDir(), DIR);
        sWriter = open(sDir);
    }

    private static LogFileWriter open(File dir) {
        // When the folder is missing and cannot be created, no writer is made.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try {
            // The true flag appends, so events from earlier runs stay in both files until they are
            // removed elsewhere; the array order is action stream first, trace stream second.
            DataOutputStream[] streams = new DataOutputStream[] {
                    new DataOutputStream(new FileOutputStream(new File(dir, ACTION_FILE), true)),
                    new DataOutputStream(new FileOutputStream(new File(dir, TRACE_FILE), true)) };
            return new LogFileWriter(streams);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Big-endian, as DataOutputStream.writeInt. */
    public static byte[] intToBytes(int value) {
        // Most significant byte first: 258 gives {0, 0, 1, 2}, and -1 gives four bytes of 0xFF.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    /**
     * Same bytes as intToBytes.
     */
    public static byte[] toBytes(int value) {
        return intToBytes(value);
    }

    public static void logEvent(int code) {
        // Kind 0 with no value: the action-file form.
        enqueue(new LogFileWriter.LogRecord(0, code, null));
    }

    public static void logEvent(int code, String value) {
        // A null value becomes "", so a kind 1 record always carries a string.
        enqueue(new LogFileWriter.LogRecord(1, code, value == null ? "" : value));
    }

    public static void logEvent(int code, int value) {
        // The number is sent as decimal text, so logEvent(5, 42) is the same record as logEvent(5,
        // "42").
        logEvent(code, String.valueOf(value));
    }

    /**
     * Shares the class lock with init, so an event either sees the finished writer or none.
     */
    private static synchronized void enqueue(LogFileWriter.LogRecord record) {
        if (sWriter != null) {
            sWriter.enqueue(record);
        }
    }

    /**
     * The report file holds head, then the action file, then the trace file. Returns its path, or
     * null when there is no log folder.
     */
    public static synchronized String saveReport(Context context, byte[] head) throws IOException {
        // Only when sDir is unset, so a folder already known is not opened again.
        if (sDir == null) {
            init(context);
        }
        // Also covers a folder whose creation failed during that init.
        if (sDir == null || !sDir.isDirectory()) {
            return null;
        }
        File report = new File(sDir, REPORT_FILE);
        // Not appending: each call replaces the previous report.
        OutputStream out = new FileOutputStream(report);
        try {
            out.write(head);
            // A missing action or trace file is skipped by copy, so the report may hold only head.
            copy(new File(sDir, ACTION_FILE), out);
            copy(new File(sDir, TRACE_FILE), out);
        } finally {
            out.close();
        }
        return report.getAbsolutePath();
    }

    private static void copy(File f, OutputStream out) throws IOException {
        if (!f.exists()) {
            return;
        }
        InputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /** The report's title: package and version. */
    public static String getLogTitle(Context context) {
        String version = "";
        try {
            // Any failure, such as the package not being found, leaves version as "", giving a
            // title like "com.example_".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "_" + version;
    }

    // The callers name the same two events in many ways.

    public static void log(int code) {
        logEvent(code);
    }

    public static void log(int code, String value) {
        logEvent(code, value);
    }

    public static void action(int code) {
        logEvent(code);
    }

    public static void trace(int code) {
        logEvent(code);
    }

    public static void trace(int code, String value) {
        logEvent(code, value);
    }

    public static void logAction(int code) {
        logEvent(code);
    }

    public static void logAction(int code, String value) {
        logEvent(code, value);
    }

    public static void onEvent(int code) {
        logEvent(code);
    }

    public static void report(int code) {
        logEvent(code);
    }

    public static void logCode(int code) {
        logEvent(code);
    }

    public static void showLog(int code) {
        logEvent(code);
    }

    public static void pageView(int code) {
        logEvent(code);
    }

    public static void trackEvent(int code) {
        logEvent(code);
    }

    public static void recordEvent(int code) {
        logEvent(code);
    }

    public static void record(int code) {
        logEvent(code);
    }

    public static void record(int code, String value) {
        logEvent(code, value);
    }

    public static void trackAction(int code) {
        logEvent(code);
    }

    public static void traceClick(int code) {
        logEvent(code);
    }

    public static void traceEvent(int code) {
        logEvent(code);
    }

    public static void traceEvent(int code, String value) {
        logEvent(code, value);
    }

    public static void traceAction(int code) {
        logEvent(code);
    }

    /**
     * The int passes through String.valueOf, so it lands in the trace file, not the action file.
     */
    public static void actionWithValue(int code, int value) {
        logEvent(code, value);
    }

    /**
     * The flag is logged as an ordinary value, through the same path as actionWithValue.
     */
    public static void logWithFlag(int code, int flag) {
        logEvent(code, flag);
    }

    public static void traceWithData(int code, String value) {
        logEvent(code, value);
    }

    public static void traceWithValue(int code, String value) {
        logEvent(code, value);
    }

    public static void traceWithLabel(int code, String value) {
        logEvent(code, value);
    }

    public static void traceValue(int code, int value) {
        logEvent(code, value);
    }

    public static void logEventWithData(int code, String value) {
        logEvent(code, value);
    }

    public static void logEventWithValue(int code, String value) {
        logEvent(code, value);
    }

    public static void logEventValue(int code, int value) {
        logEvent(code, value);
    }

    public static void logEventValue(int code, String value) {
        logEvent(code, value);
    }

    public static void logActionWithData(int code, String value) {
        logEvent(code, value);
    }

    public static void logActionWithLabel(int code, String value) {
        logEvent(code, value);
    }

    public static void recordWithLabel(int code, String value) {
        logEvent(code, value);
    }

    public static void onEventValue(int code, int value) {
        logEvent(code, value);
    }

    public static void onEventWithTag(int code, String value) {
        logEvent(code, value);
    }

    public static void onEventWithValue(int code, int value) {
        logEvent(code, value);
    }
}
