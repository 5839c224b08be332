/*
 * Writes formatted events to a .log file in the configured log directory. It reuses the newest
 * existing file until that file exceeds the size limit, then starts a new timestamped one.
 * openFile picks or creates the file, optionally wraps the stream in GZIP and records filePath;
 * write appends each event followed by a separator; start reopens the file; stop flushes and
 * closes it. write and the stream close in start share this object's monitor.
 */
package log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import app.util.AppUtils;

public class FileAppender extends BaseAppender {

    OutputStream stream = null;
    boolean immediateFlush = false;
    /**
     * CR LF bytes written after every event.
     */
    byte[] lineSeparator = { 13, 10 };
    String filePath;

    public FileAppender(Config config, int startBufferThread) {
        super(config, startBufferThread);
        openFile(config);
    }

    @Override
    public void start(Config config) {
        if (thread == null) {
            running = true;
            thread = new Thread(this, "Appender");
            thread.setPriority(3);
            thread.start();
        }
        // The old stream is closed under the same monitor that write holds, so a write in progress
        // finishes before the close.
        synchronized (this) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            stream = null;
        }
        openFile(config);
    }

    public String getFilePath() {
        return filePath;
    }

    void openFile(Config config) {
        String filename = config.getLogDir();
        try {
            // the oldest in the first
            File f = new File(filename);
            boolean exists = f.exists();
            if (!exists) {
                if (!f.mkdirs()) {
                    return;
                }
            }
            // Lists only names ending in ".log". The lexicographic sort puts the
            // yyyy-MM-dd_HH-mm-ss names from createStream oldest first and newest last.
            String[] filelist = f.list(new LogFileFilter(this));

            if (filelist == null || filelist.length < 1) {
                stream = createStream(new File(filename));
            } else {
                int n = filelist.length;
                Arrays.sort(filelist, new LogFileComparator(this));
                String s = filelist[n - 1];

                f = new File(f, s);
                // Rotation example: with a max file count of 3 and n = 5, i runs 5, 4, 3 and
                // deletes filelist[0], [1] and [2], the three oldest, before a new file is
                // created. When n is below the count, nothing is deleted.
                if (f.length() > config.getMaxFileSize()) {
                    for (int i = n; i >= config.getMaxFileCount(); i--) {
                        new File(filename, filelist[n - i]).delete();
                    }
                    stream = createStream(new File(filename));
                } else {
                    // The newest file is still within the size limit, so it is opened for
                    // appending.
                    stream = new FileOutputStream(f, true);
                    filePath = f.getAbsolutePath();
                }
            }
            // Boolean.parseBoolean returns true only for "true", ignoring case, and false for
            // anything else including null. When true, all bytes written from here on are
            // gzip-compressed.
            String str = config.properties.getProperty("log4a.appender.file.zip", "false");
            boolean useZip = false;

            try {
                useZip = Boolean.parseBoolean(str);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (useZip) {
                stream = new GZIPOutputStream(stream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        immediateFlush = config.isImmediateFlush();
    }

    OutputStream createStream(File basedir) throws FileNotFoundException {
        // The file name comes from the current time to the second, so lexicographic order of names
        // matches creation order.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String time = format.format(new Date());
        String filename = AppUtils.newBuilderOf("log-").append(time).append(".log").toString();
        File f = new File(basedir, filename);
        filePath = f.getAbsolutePath();
        return new FileOutputStream(f);
    }

    @Override
    public synchronized void write(final LogEvent event) {
        try {
            // getBytes uses the platform default charset. Without immediateFlush, output may stay
            // buffered until stop flushes it.
            stream.write(event.format(this.config).getBytes());
            stream.write(lineSeparator);
            if (immediateFlush) {
                stream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        super.stop();
        try {
            if (stream != null) {
                stream.flush();
                stream.close();
            }
            stream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
