/*
 * Decodes image files into bitmaps and turns them upright using the file's EXIF orientation.
 * loadBitmapSampled decodes at a fixed sample size, reading files that ISEncryptFile reports as
 * encrypted from its stream. On OutOfMemoryError it retries at double the sample size.
 * loadBitmapScaled first decodes only the bounds, then picks a sample size through
 * calculateInSampleSize and decodes once. Every rotation goes through rotateBitmap, which replaces
 * and recycles the decoded bitmap.
 */
package app.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.pelrofen.encryptfile.ISEncryptFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class with some bitmap manipulation methods.
 */
public class BitmapUtils {

    /**
     * Decodes at full resolution, but keeps the halving retries of loadBitmapSampled when memory
     * runs out.
     */
    public static Bitmap loadBitmap(String path) {
        return loadBitmapSampled(path, 1);
    }

    /**
     * Returns the clockwise degrees 0, 90, 180 or 270. Mirrored or unknown orientations, and any
     * IOException, give 0.
     */
    public static int readExifRotation(String path) {

        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public static Bitmap loadBitmapSampled(String path, int inSampleSize) {

        // Ends the retry chain: starting from 1, the sample sizes go 1, 2, 4 and 8, and reaching
        // 16 returns null. That allows at most four decode attempts.
        if (inSampleSize == 16)
            return null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = inSampleSize;

            if (ISEncryptFile.FileEncryptedByISCrypter(path)) {
                InputStream s = ISEncryptFile.ISDecryptFileInStream(path);
                try {
                    bitmap = BitmapFactory.decodeStream(s, null, options);
                } finally {
                    if (s != null) {
                        // The decrypted stream is closed even when decoding throws.
                        s.close();
                    }
                }
            } else {

                bitmap = BitmapFactory.decodeFile(path, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Each retry quarters the pixel count, so a 4000x3000 image decodes as 2000x1500 on
            // the first retry.
            return loadBitmapSampled(path, inSampleSize * 2);
        }
        // EXIF is read from the path after decoding, and a null bitmap is returned without
        // rotating.
        int rotate = readExifRotation(path);
        if (rotate != 0) {
            if (bitmap != null) {
                bitmap = rotateBitmap(bitmap, rotate);
            }
        }
        return bitmap;
    }

    /**
     * Called by ImageLoader2 with width as the smallest wanted side and height as a pixel budget.
     * calculateInSampleSize interprets them that way. Returns null on any Exception or a failed
     * bounds pass.
     */
    public static Bitmap loadBitmapScaled(String path, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Find out what the Bitmap's dimensions are, without actually
            // loading the content.
            bitmap = BitmapFactory.decodeFile(path, options);
            // The bounds pass reports -1 dimensions when the file cannot be decoded.
            if (options.mCancel || (options.outWidth == -1) || (options.outHeight == -1)) {
                return null;
            }

            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            options.inDither = false;

            // Unlike loadBitmapSampled, there is no retry here. An OutOfMemoryError keeps whatever
            // bitmap was last assigned, which is null if the full decode failed.
            bitmap = BitmapFactory.decodeFile(path, options);
            int rotate = readExifRotation(path);
            if (rotate != 0) {
                bitmap = rotateBitmap(bitmap, rotate);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            // fall back to the last bitmap decoded before running out of memory
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The input bitmap is recycled, so callers must use only the returned bitmap afterwards. The
     * final true asks createBitmap to filter while rotating.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap newBitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true);
        bitmap.recycle();
        return newBitmap;
    }

    // If size is -1, we'll pass the original image directly to decoder.
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int initialSize, minSideLength;
        double w = options.outWidth, h = options.outHeight;

        if (height == -1) {
            initialSize = 1;
        } else {
            // Height acts as a pixel budget. For a 4000x3000 image and a budget of 2073600:
            // sqrt(12000000/2073600) is about 2.41, so initialSize is 3.
            initialSize = (int) Math.ceil(Math.sqrt(w * h / height));
        }

        if (width == -1) {
            minSideLength = 128;
        } else {
            // Width acts as a minimum side. For the same image with width 1080: min(floor(3.70),
            // floor(2.78)) gives 2.
            minSideLength = (int) Math.min(Math.floor(w / width),
                    Math.floor(h / width));
        }

        // The side-based size replaces the budget-based one only when it is at least as large.
        // With 2 < 3 the value stays 3.
        if (minSideLength >= initialSize) {
            if (width == -1 && height == -1) {
                initialSize = 1;
            } else if (width != -1) {
                initialSize = minSideLength;
            }
        }
        // Small sizes round up to a power of two, so 3 becomes 4.
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        } else {
            // Larger sizes round up to a multiple of 8, so 10 becomes 16.
            return (initialSize + 7) / 8 * 8;
        }
    }
}
