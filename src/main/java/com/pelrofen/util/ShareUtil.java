package com.pelrofen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The application context for the util helpers (PreferenceHelper binds its preferences to it) and
 * the small text, size and file helpers of card sharing; the sharing itself is SharedCardUtil's.
 */
public class ShareUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Appends text to a share body, followed by the link when there is one. */
    public static void appendText(StringBuilder builder, String text, String link) {
        builder.append(text);
        if (link != null && link.length() > 0) {
            builder.append('\n').append(link);
        }
    }

    /**
     * A copy of the picture turned by the angle, saved as name.jpg in the cache folder, for
     * attaching to a share; the original path when it cannot be read or written.
     */
    public static String rotateImage(String path, int angle, String name) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        File out = new File(appContext.getCacheDir(), name + ".jpg");
        return save(rotated, out, Bitmap.CompressFormat.JPEG) ? out.getAbsolutePath() : path;
    }

    /** The app's icon saved as a picture file, the thumbnail of a share that has none of its own. */
    public static String getDefaultThumbPath(Context context) {
        File out = new File(context.getCacheDir(), "share_default_thumb.png");
        if (!out.isFile()) {
            Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
            int width = Math.max(1, icon.getIntrinsicWidth());
            int height = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, width, height);
            icon.draw(new Canvas(bitmap));
            save(bitmap, out, Bitmap.CompressFormat.PNG);
        }
        return out.getAbsolutePath();
    }

    private static boolean save(Bitmap bitmap, File out, Bitmap.CompressFormat format) {
        try (FileOutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(format, 90, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The size in bytes of the file, or 0 when it does not exist. */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
