/*
 * Only the static resolve does any work, and it chooses by scheme. A file URI returns its own
 * path, a scheme that is neither file nor content returns null, and a content URI needs a
 * display-name query and then a full byte copy into the pdf folder under the cache directory. The
 * file name alone picks the target, so a later document with the same name overwrites the earlier
 * copy.
 */
package pdf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked document's URI into a file path: a file URI gives its own path, a content URI is
 * copied under its display name into the app's cache, whose path is returned. Null when the
 * document can't be read.
 */
public final class PathResolver {

    private PathResolver() {
    }

    public static String resolve(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // The provider's display name is asked for first; a null cursor or a cursor with no rows
        // leaves name null.
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // When the provider gives no name, the URI's last path segment is used instead.
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "pdf");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // getName keeps only the text after the last separator, so a name such as "a/b.pdf" is
        // written as b.pdf directly in the pdf folder.
        File out = new File(dir, new File(name).getName());
        // Both streams are closed when the block ends, whichever return or exception ends it.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // The copy runs in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return out.getAbsolutePath();
    }
}
