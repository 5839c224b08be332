package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.pelrofen.camcard.Util;

import java.io.Closeable;
import java.io.File;

/**
 * Keyboard, file Uri and avatar helpers shared by the screens.
 */
public class CommonUtils {

    /** Delay before the keyboard is shown, so that the input has its window. */
    static final long KEYBOARD_DELAY = 200;

    /** Background colours of the name avatars; the key picks one. */
    static final int[] AVATAR_COLORS = { 0xFF4A90E2, 0xFF50B86C, 0xFFF5A623, 0xFFD0021B, 0xFF9013FE, 0xFF417505 };

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboardDelayed(final Context context, final EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, KEYBOARD_DELAY);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return Util.getPathFromUri(context, uri);
    }

    /** A file Uri, for use inside the app. */
    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static Uri getFileUri(Context context, String path) {
        return getFileUri(context, new File(path));
    }

    /**
     * Lets another app (the camera) write file: from Android 7 on through the app's FileProvider,
     * with write permission granted.
     */
    public static void attachFileUri(Context context, File file, Intent intent) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    public static void closeQuietly(Closeable c) {
        Util.closeQuietly(c);
    }

    /**
     * A round avatar of width by height with the first letter of key, on a colour that key picks.
     */
    public static Bitmap createAvatarBitmap(Context context, int width, int height, String key) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String text = key == null ? "" : key.trim();
        paint.setColor(AVATAR_COLORS[(text.hashCode() & 0x7fffffff) % AVATAR_COLORS.length]);
        float r = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, r, paint);
        if (text.length() > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(r);
            paint.setTextAlign(Paint.Align.CENTER);
            String letter = text.substring(0, text.offsetByCodePoints(0, 1)).toUpperCase();
            float y = bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letter, bitmap.getWidth() / 2f, y, paint);
        }
        return bitmap;
    }
}
