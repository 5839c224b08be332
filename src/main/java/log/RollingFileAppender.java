/*
 * FileAppender variant with the same directory, rotation and naming rules, but its streams are
 * ISEncryptFile.FileOutputStream instances and the zip option is never read. When it reuses the
 * newest file, a file that FileEncryptedByISCrypter does not accept is first run through
 * EncryptFileToFile in place. Every exception in openFile is printed and swallowed.
 */
package log;

import com.pelrofen.encryptfile.ISEncryptFile;

import app.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class RollingFileAppender extends FileAppender {

    public RollingFileAppender(Config config, int startBufferThread) {
        super(config, startBufferThread);
    }

    @Override
    public OutputStream createStream(File basedir) throws FileNotFoundException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String time = format.format(new Date());
        String filename = AppUtils.newBuilderOf("log-").append(time).append(".log").toString();
        File f = new File(basedir, filename);
        filePath = f.getAbsolutePath();
        // Opened with true as the second argument, as in openFile's reuse branch.
        return new ISEncryptFile.FileOutputStream(filePath, true);

    }

    @Override
    public void openFile(Config config) {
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
            String[] filelist = f.list(new RollingFileFilter(this));
            // Same rotation as FileAppender: with n files and max count c, i runs from n down to c
            // and deletes the n - c + 1 oldest. Example: n = 4 and c = 2 delete [0], [1] and [2].
            if (filelist != null && filelist.length >= 1) {
                int n = filelist.length;
                Arrays.sort(filelist, new RollingFileComparator(this));
                String s = filelist[n - 1];
                f = new File(f, s);
                if (f.length() > config.getMaxFileSize()) {
                    for (int i = n; i >= config.getMaxFileCount(); i--) {
                        new File(filename, filelist[n - i]).delete();
                    }
                    stream = createStream(new File(filename));
                } else {
                    filePath = f.getAbsolutePath();
                    // Source and target are the same path, so an existing file is converted in
                    // place before it is reopened for writing.
                    if (!ISEncryptFile.FileEncryptedByISCrypter(filePath)) {
                        ISEncryptFile.EncryptFileToFile(filePath, filePath);
                    }
                    stream = new ISEncryptFile.FileOutputStream(filePath, true);
                }
            } else {
                stream = createStream(new File(filename));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        immediateFlush = config.isImmediateFlush();
    }
}
