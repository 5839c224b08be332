/*
 * Imports a batch of picked images as new cards on a background AsyncTask. For each image the task
 * copies the file into the thumbnail folder, shrinks large copies and calls saveCapturedImage.
 * That method inserts a card row, an optional group link and an image data row through the content
 * resolver, writes a small thumbnail and starts BCRService on the card. Progress (806) and
 * storage-full text (808) go to the caller's Handler, and dialog 10 is shown before the run and
 * dismissed after it. The task's constructor sets the outer hostActivity, which saveCapturedImage
 * and onPostExecute both read, so each new task replaces the activity the importer works with.
 */
package com.pelrofen.camcard;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import log.Log2;
import log.Logger;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.tsapp.service.ChannelService;
import com.pelrofen.util.NoteUtil;

import java.io.File;
import java.util.ArrayList;

public class CardImageImporter {
    static Logger LOG = Log2.getLogger("MultiRecImgUtil");
    /**
     * Both paths are built once, when the class loads; thumbnailDirPath is the copy target for
     * every imported image.
     */
    public static String externalStoragePath =
            Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String thumbnailDirPath = externalStoragePath + "/bcr/imgs/thumbnail/";
    /**
     * Set by ImportTask's constructor rather than by this class, so it stays null until a task has
     * been created.
     */
    private Activity hostActivity;

    public class ImportTask extends AsyncTask<Void, Void, Integer> {

        private ArrayList<Image> images;
        private Handler handler;
        private boolean finishOnDone;
        /**
         * Target group for the new cards; a value of 0 or less adds no group link in
         * saveCapturedImage.
         */
        private long groupId = -1;

        /**
         * finish tells onPostExecute to close the activity once the import has run.
         */
        public ImportTask(Activity activity, ArrayList<Image> images, boolean finish,
                Handler handler, long groupId) {
            super();
            this.images = images;
            CardImageImporter.this.hostActivity = activity;
            this.handler = handler;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);
            this.finishOnDone = finish;
            this.groupId = groupId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (images != null) {
                int size = images.size();
                int totalModImage = 100;
                // Share of the progress bar each image is worth. With 4 images this is 25.0, so
                // after the third image the message carries 75. An empty list divides to Infinity,
                // but the loop then never runs.
                float percent = totalModImage / (float) size;
                int inc = 0;
                int errorFile = 0;
                for (Image image : images) {
                    // Storage is checked before each image. When it runs out, message 808 carries
                    // the text for the handler to show, and the task returns 0 at once, leaving
                    // the later images unimported.
                    if (!Util.hasEnoughStorage()) {
                        handler.sendMessage(Message.obtain(handler, 808,
                                hostActivity.getString(R.string.sdcard_full)));
                        return 0;
                    }
                    // inc counts every list slot, null or not, so progress still advances past
                    // null entries.
                    inc++;
                    if (image != null) {
                        LOG.debug(" image=" + image);
                        String path = image.getPath();
                        // Images skipped here, or by a failed copy below, neither add to errorFile
                        // nor send a progress message.
                        if (!ColorResolver.isValidPath(path)) {
                            continue;
                        }
                        File imageFile = new File(path);
                        if (imageFile.exists()) {
                            StringBuilder fileNameBuilder = new StringBuilder();
                            fileNameBuilder.append(Util.generateFileName());
                            fileNameBuilder.append(".jpg");
                            String fileName = fileNameBuilder.toString();
                            // The copy gets a freshly generated name, and only the copy is scaled
                            // and registered; the picked source file is not touched by the steps
                            // below.
                            String thumbPath = thumbnailDirPath + fileName;
                            File thumbnailFile = new File(thumbPath);
                            if (!Util.copyFile(imageFile, thumbnailFile)) {
                                continue;
                            }
                            thumbPath = thumbnailFile.getAbsolutePath();
                            // Files over 1 MiB (1,048,576 bytes) are scaled, with the copy's
                            // path given as both input and output.
                            if (imageFile.length() > 1024 * 1024) {
                                NoteUtil.scaleImageFile(1600, thumbPath, thumbPath, 75);
                            }
                            saveCapturedImage(thumbPath, groupId);
                        }
                        // errorFile grows for every non-null image that reaches this point,
                        // whether or not its file existed.
                        errorFile++;
                    }
                    // arg1 is the percent rounded down and arg2 the count so far;
                    // OpenInterfaceHandler maps arg1 onto its import dialog's range.
                    handler.sendMessage(Message.obtain(handler, 806,
                            (int) (percent * inc), inc));
                }
                // Counts the entries that never reached errorFile++: nulls plus those skipped by
                // continue. For example, 5 images with one failed copy give 5 - 4 = 1.
                return size - errorFile;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Activity.dismissDialog throws IllegalArgumentException when dialog 10 was never
                // shown through showDialog; the catch lets the rest of the post-step run.
                hostActivity.dismissDialog(10);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Any positive result shows the format-error toast. For a one-image import the
            // activity then closes at once, and the group preference below is left unchanged.
            if (result > 0) {
                Toast.makeText(hostActivity, R.string.file_format_error,
                        Toast.LENGTH_SHORT).show();
                if (images.size() == 1) {
                    hostActivity.finish();
                    return;
                }
            }
            // 重置选中的分组
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(hostActivity);
            // commit writes synchronously, before any finish below.
            prefs.edit().putLong("setting_select_group_id", -1L).commit();
            if (finishOnDone) {
                hostActivity.finish();
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; onPostExecute dismisses the same dialog
            // id.
            hostActivity.showDialog(10);
        }
    }

    public void startImport(Activity activity, ArrayList<Image> imageStr, boolean finishOnDone,
            Handler handler, long groupId) {
        // Each call builds a fresh task, which rebinds hostActivity to the given activity before
        // any work starts.
        new ImportTask(activity, imageStr, finishOnDone, handler, groupId).execute();
    }

    private void saveCapturedImage(String jpegPath, long groupId) {

        Util.d("MultiRecImgUtil", "onCapture jpegPath " + jpegPath);

        ContentResolver resolver = hostActivity.getContentResolver();
        ContentValues values = new ContentValues();

        String fileName = jpegPath.replaceFirst("file://", "");

        long newCardId = -1;
        String thumbnailFileName = null;

        final BcrApplication application = (BcrApplication) hostActivity.getApplication();
        application.setUpgraded(true);

        final Integer ONE = 1;
        // The card row is inserted first, with the cloud display and recognize flags set to 1,
        // card_source 9 and sync_state -1. Its id must exist before the group link, the thumbnail
        // name and the data row, which all use it.
        values.put("cloud_task_display", ONE);
        values.put("recognize_state", ONE);
        values.put("card_source", 9);
        values.put("sync_state", -1);

        // parseId reads the trailing numeric segment of the Uri returned by the insert.
        newCardId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        if (groupId > 0) {
            // values is cleared and reused, so the card columns do not carry over into the
            // relationship row.
            values.clear();
            values.put("contact_id", newCardId);
            values.put("group_id", groupId);
            resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
        }

        try {
            // The card id is appended to the generated name, which keeps thumbnail names distinct
            // per card.
            thumbnailFileName = PathConstants.THUMBNAIL_DIR + Util.generateFileName() + newCardId;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass reads only the image dimensions and allocates no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;

            Resources res = hostActivity.getResources();
            int thumbnailWidth = res.getDimensionPixelSize(R.dimen.card_thumb_width);
            int thumbnailHeight = res.getDimensionPixelSize(R.dimen.card_thumb_height);
            // This is the integer ratio of the longest sides. A 3200x2400 photo with a 400-pixel
            // thumbnail side gives 8, which decodes to about 400x300. BitmapFactory treats values
            // below 1 as 1, so small images decode at full size.
            opts.inSampleSize = Math.max(width, height) / Math.max(thumbnailWidth, thumbnailHeight);
            opts.inJustDecodeBounds = false;
            Bitmap tempBm = BitmapFactory.decodeFile(fileName, opts);
            // Fits the longest side of the decoded bitmap to the thumbnail's longest side; in the
            // example above, 400/400 gives 1.0.
            float scale = (float) Math.max(thumbnailWidth, thumbnailHeight)
                    / Math.max(tempBm.getWidth(), tempBm.getHeight());
            Matrix m = new Matrix();
            // Portrait sources (width less than height) are turned 90 degrees, so the thumbnail
            // comes out landscape.
            if (width < height) {
                m.postRotate(90);
            }
            m.postScale(scale, scale);
            Bitmap retBm = Bitmap.createBitmap(tempBm, 0, 0, tempBm.getWidth(), tempBm.getHeight(),
                    m, false);
            tempBm.recycle();
            Util.saveBitmap(thumbnailFileName, retBm, 85);
            retBm.recycle();
        } catch (Exception e) {
            // Any failure, such as decodeFile returning null, leaves no thumbnail name, and the
            // data row then stores null in data5.
            thumbnailFileName = null;
            e.printStackTrace();
        }

        // Runs whether or not the thumbnail step succeeded, and receives the same name, which is
        // null after a failure.
        ScannerEngine.scaleImage(fileName, 0, 0.3f, 80, thumbnailFileName);

        values.clear();
        // data1 and data2 both point at the imported copy, and data5 holds the thumbnail path.
        values.put("data1", fileName);
        values.put("data2", fileName);
        values.put("data5", thumbnailFileName);
        values.put("contact_id", newCardId);
        values.put("content_mimetype", 12);
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

        Intent intent = new Intent(hostActivity, BCRService.class);
        intent.putExtra("BCRService.cardId", newCardId);
        intent.putExtra("BCRService.fileName", fileName);
        // Records whether WRITE_CONTACTS is granted at import time, and passes that to the service
        // as BCRService.SAVE_TO_SYSTEM.
        boolean saveToSystem =
                ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED;
        intent.putExtra("BCRService.SAVE_TO_SYSTEM", saveToSystem);
        ChannelService.startServiceSafely(hostActivity, intent);
    }
}
