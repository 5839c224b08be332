/*
 * Shows one business card at a time from a card list and lets the user page through it, act on it
 * and edit it. onCreate wires the views and reads the list's category, sort order, position and
 * card id from the intent. onStart queries the card cursor, fills the single CardData slot in
 * cardInfoList and shows the card through CardImageLoader; onStop tears all of that down again.
 * Per-card state (mCardId, contact arrays, note, back-image and rotation flags) lives in fields
 * that updateCardViewStatus and updateBatchButtonState refresh and that onClick and the menu
 * handlers read. Card data sits in a content provider as rows typed by content_mimetype, and
 * static helpers build share text, vCards, QR codes and image paths from those rows, while
 * onActivityResult routes each started screen's result to the matching save step.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.camcard.AnimIds;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.BCRService;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrMainActivity;
import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.DealImage;
import com.pelrofen.camcard.DimenIds;
import com.pelrofen.camcard.DrawableIds;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.mycard.CardData;
import com.pelrofen.camcard.mycard.CardImageLoader;
import com.pelrofen.camcard.mycard.LoadQueue;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.gesture.ScaleDetector;
import com.pelrofen.log.LogAgent2;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.qrcode.QRCode_Engine;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.vcard.Contacts;
import com.pelrofen.vcard.VCardBuilder;
import com.pelrofen.view.BitmapRecycler;
import com.pelrofen.view.RotatedBitmap;
import com.pelrofen.view.ImageViewTouch;
import com.pelrofen.view.ImageViewTouchBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewCard extends Activity implements View.OnClickListener {
    static Logger logger = LoggerFactory.getLogger("ViewCard");

    /**
     * Id of the card on screen. It is seeded from the intent extra, restored from saved state, and
     * reset from cardInfoList's slot by updateBatchButtonState, so every query keyed on it follows
     * whichever card was last loaded.
     */
    long mCardId;
    /**
     * Holds exactly one CardData once onStart adds it. loadCardInfo overwrites index 0 for each
     * card shown and onStop clears the list, so any get(0) outside onStart..onStop would throw.
     */
    ArrayList<CardData> cardInfoList = new ArrayList<CardData>();

    private TextView nameText;
    private TextView positionText;

    ImageButton switchButton;

    PopupWindow popupMenu;

    private String sortOrder;

    /**
     * phones and phoneLabels are filled together by updateCardViewStatus and stay index-aligned.
     * phones keeps the raw number used to dial or text, and phoneLabels holds the same number
     * prefixed with its type label for the selection dialogs.
     */
    String[] phones;
    String[] phoneLabels;
    /**
     * emails, websites and addresses are null when the card has no non-blank value of that kind,
     * and onClick and sendLinkedInMessage test for null before indexing.
     */
    String[] emails;
    String[] websites;
    String[] addresses;

    /**
     * -1 lists all cards, or those outside the MyCards group when that group exists; -2 lists my
     * cards; any other value is a group id. See queryCards.
     */
    private long mCategoryId = -1;
    /**
     * Zero-based row of the shown card in cardCursor. It is clamped to mCardCount - 1 whenever the
     * list shrinks.
     */
    int mPosition = 0;
    int mCardCount;
    /**
     * Set to true by deleteCard and onSaveInstanceState, and reset to false in onCreate.
     */
    boolean cardChanged = false;

    String firstName = "";

    String lastName = "";

    private ProgressDialog progressDialog;
    ProgressDialog importProgressDialog;

    private long systemGroupId;

    // no note by default
    String note;
    ImageButton noteButton;
    private LinedEditText noteEditor;

    private ImageViewTouch mainImageView;

    /**
     * Two stacked image views for the card image. currentImageIndex chooses which one
     * showCardImage draws into, and onStart gives both the same BitmapRecycler.
     */
    final ImageViewTouchBase[] imageViews = new ImageViewTouchBase[2];
    int currentImageIndex = 0;
    /**
     * Loaded in onStart as pairs: index 0 is the double-card fade, index 1 the single-card show or
     * disappear animation.
     */
    Animation[] inAnimations;
    Animation[] outAnimations;

    private CardImageLoader imageLoader;

    /**
     * Passed to every imageLoader.load call made by showCardAt.
     */
    final LoadQueue cardQueue = new LoadQueue();

    private static final int[] rotateSigns = { 0, 1, -1 };
    static final int[] intHolder = new int[1];

    /**
     * Card list from queryCards with columns _id (0) and recognize_state (1). Several methods read
     * column 1 at the cursor's current row, so the cursor must stay positioned on the shown card.
     */
    Cursor cardCursor;
    /**
     * Target file for a system-camera capture, which requests 17 and 20 read back because their
     * result carries no path. It is kept in the saved instance state.
     */
    String currentImagePath;

    CardContentObserver cardObserver;
    GestureDetector gestureDetector;
    ScaleDetector scaleDetector;

    /**
     * Prepended to website values that lack it before they are opened.
     */
    final String httpPrefix = "http://";
    private final String contactIdKey = "contact.id";
    private final String contactPositionKey = "contact.position";

    /**
     * Menu item ids, offset from Menu.FIRST so they are distinct and positive.
     */
    private final int menuEditId = Menu.FIRST + 1;
    private final int menuShareId = Menu.FIRST + 2;
    private final int showOtherId = Menu.FIRST + 3;
    private final int hideOtherId = Menu.FIRST + 4;
    private final int menuExportId = Menu.FIRST + 5;
    private final int menuDeleteId = Menu.FIRST + 6;
    private final int menuRotateId = Menu.FIRST + 7;

    /**
     * Message codes for handler. generateQRCode posts the literal values 1000 to 1003, which equal
     * these fields, and the switch button posts msgShowOther or msgHideOther after a 100 ms delay.
     */
    private final int msgQrSaved = 1000;
    private final int msgQrNoData = 1001;
    private final int msgQrFailed = 1002;
    private final int msgQrTooLarge = 1003;
    private final int msgShowOther = 1004;
    private final int msgHideOther = 1005;

    protected Matrix matrix = new Matrix();
    protected Matrix savedMatrix  = new Matrix();
    protected final RotatedBitmap displayBitmap = new RotatedBitmap(null);

    int lastX = -1;
    int lastY = -1;

    private ImageView stateIcon;
    private TextView statusText;

    /**
     * Display width in pixels that onCreate treats as narrow. Only an exact match sets
     * narrowScreen, which shifts the popup further right.
     */
    private final int narrowScreenWidth = 240;
    private boolean narrowScreen = false;

    /**
     * True when the card has no recognition state, meaning not 1, 2 or 3. While it is false,
     * onKeyDown swallows the menu key.
     */
    private boolean emptyState = true;

    private View cardInfoView;
    private View pendingStateView;
    private View recognizingStateView;

    /**
     * enableSwitch, showOtherImage and switchPosition describe the front/back toggle.
     * showOtherImage asks for the back image, switchPosition records the list position it was
     * turned on for, and updateCardViewStatus clears all three when the shown position changes.
     */
    boolean enableSwitch = false;
    boolean noBackImage = false;
    boolean showOtherImage = false;
    int switchPosition = -1;
    /**
     * updateCardViewStatus resets rotatePosition and rotateStep to -2 and 0 when the position
     * changes. The switch button resets them to -1 and 0, and the rotate menu item sets
     * rotatePosition to the current position.
     */
    int rotatePosition = -1;
    int rotateStep = 0;
    private int pageState = 0;

    private String pageCountText;

    private BitmapRecycler imageTouchHandler;

    /**
     * Popup offsets read from dimension resources in onCreate. The show-more-info click uses them
     * to place the popup menu above its anchor.
     */
    int popupXOffset;
    int popupYOffset;

    /**
     * Handler bound to this activity. generateQRCode and the switch button post their messages to
     * it.
     */
    Handler handler = new CardHandler(this);

    // Builds the QR code image of a card; returns 1 on success, -1 otherwise
    static int generateQRCode(ViewCard card, int cardId, String qrFilePath) {
        // Encodes the card as a size-limited vCard and writes the QR image to qrFilePath,
        // reporting each outcome to the handler. It sends 1001 for a missing id or path, 1003 when
        // the vCard reaches 500 bytes, 1002 when the engine fails to build or save, and 1000 with
        // arg1 100 on success. When QRCode_Engine.getInstance returns null, no message is sent and
        // -1 is returned.
        int result = -1;
        if (cardId > 0 && qrFilePath != null) {
            // With smsMaxContent true, buildVCard stops adding properties once its estimate would
            // pass 500 bytes. A vCard whose real byte size still reaches 500, for example 512, is
            // reported as too large rather than encoded.
            String vcard = buildVCard(card, cardId, true);
            logger.debug(vcard.getBytes().length + "\n" + vcard);
            if (vcard.getBytes().length >= 500) {
                card.handler.sendEmptyMessage(1003);
            } else {
                QRCode_Engine engine = QRCode_Engine.getInstance();
                if (engine != null) {
                    // Both engine steps return a positive value on success. Zero or less at either
                    // step sends the failure message and leaves result at -1.
                    if (engine.createRawQRFromVCard(vcard) <= 0) {
                        card.handler.sendMessage(Message.obtain(card.handler, 1002, 0, 0));
                    } else if (engine.saveQRImageToFile(qrFilePath) <= 0) {
                        card.handler.sendMessage(Message.obtain(card.handler, 1002, 0, 0));
                    } else {
                        card.handler.sendMessage(Message.obtain(card.handler, 1000, 100, 0));
                        result = 1;
                    }
                }
            }
        } else {
            card.handler.sendMessage(Message.obtain(card.handler, 1001, 0, 0));
        }
        return result;
    }

    /**
     * Replaces the card's front image with the file at filePath and queues it for recognition. It
     * marks the card as recognizing, deletes the files named by the old mimetype 12 row and drops
     * the old original from image sync. It then moves the new file into IMAGE_DIR, writes a
     * thumbnail, points the row at the new paths and starts BCRService with the card id and image
     * path.
     */
    private void saveCardImage(final long cardId, String filePath) {
        ContentValues values = new ContentValues();

        final ContentResolver resolver = getContentResolver();
        // recognize_state 1 is set before any file work, so the card shows as recognizing at once.
        // resumePendingRecognition also restarts recognition for cards left in this state.
        values.put("recognize_state", Integer.valueOf(1));
        resolver.update(ProviderSyncHelper.CardsColumns.CONTENT_URI, values, "_id = " + cardId, null);

        // The projection fixes the column order used below: 0 is data5 (thumbnail), 1 is data1
        // (image) and 2 is data2 (original file).
        Cursor cursor = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[] {
                "data5",
                "data1",
                "data2"
        }, "contact_id = " + cardId + " AND content_mimetype = 12", null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
            // remove image data & original file first.
                String thumbName = cursor.getString(0);
                String imageName = cursor.getString(1);
                String originalFilepath = cursor.getString(2);

                // deleteFileIfExists ignores null paths and files that are already gone, so a
                // partly filled row is tolerated.
                deleteFileIfExists(thumbName);
                deleteFileIfExists(imageName);
                deleteFileIfExists(originalFilepath);
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                // The file leaves the current account's image sync folder.
                new ContactSyncUtil.ImageSync(getApplicationContext())
                        .deleteFileLocal(CardUtils.getFileName(originalFilepath));
            }
            cursor.close();
        }

         // rename saved original file
        final String newFilename = CardUtils.generateFileName() + cardId;
        // The card id is appended to the generated name, so two cards given the same generated
        // name still get distinct files. The thumbnail path reuses the same stem without the .jpg
        // extension.
        String uniqueID = newFilename + ".jpg";
        String imagePath = PathConstants.IMAGE_DIR + uniqueID;
        String thumbnailPath = PathConstants.THUMB_DIR + newFilename;
        final File to = new File(imagePath);
        final File saveFile = new File(filePath);
        // The file is copied only when renameTo fails, and the source is deleted only if that copy
        // succeeded.
        if (!saveFile.renameTo(to) && CardUtils.copyFile(saveFile, to)) {
            saveFile.delete();
        }

        // Load sample image to save thumbnail
        String bigFilename = imagePath;

        BitmapFactory.Options opt = new  BitmapFactory.Options();
        // Decoding at one eighth of each side keeps the bitmap small before thumbnailing; for
        // example, a 2048x1536 photo decodes to 256x192. RGB_565 uses two bytes per pixel instead
        // of the four of ARGB_8888.
        opt.inSampleSize = 8;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(
                    bigFilename, opt);
            if (bitmap != null) {
                Bitmap thumbnail = CardUtils.createThumbnail(this, bitmap);
                // The sampled bitmap is recycled as soon as the thumbnail exists, and the
                // thumbnail right after it is saved, to keep peak memory low.
                bitmap.recycle();

                if (thumbnail != null) {
                    CardUtils.saveBitmap(thumbnailPath, thumbnail);
                    thumbnail.recycle();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }

        // values is reused, so it is cleared of recognize_state before it holds data-row columns.
        values.clear();
        // store the new image paths in the database
        values.put("data1", imagePath);
        // data1 and data2 both receive the new image path and data5 the thumbnail, matching the
        // columns read at the top of this method.
        values.put("data2", imagePath);
        values.put("data5", thumbnailPath);
        values.put("content_mimetype", Integer.valueOf(12));
        resolver.update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values,
                "contact_id = " + cardId + " AND content_mimetype = 12", null);
        // BCRService gets imagePath rather than filePath, because the file has been moved there.
        final Intent intent = new Intent(this, BCRService.class);
        intent.putExtra("BCRService.cardId", cardId);
        intent.putExtra("BCRService.fileName", imagePath);
        startService(intent);
    }

    /**
     * Loads the text fields for the card at position into cardInfoList's slot, then asks
     * imageLoader to load slot 0 with a callback that carries position. Each step is skipped
     * silently when cardCursor or imageLoader is null, that is, outside onStart..onStop. mPosition
     * is not changed here.
     */
    private void showCardAt(int position) {
        if (cardCursor != null) {
            // moveToPosition's result is not checked, so position must already lie within
            // 0..count-1; callers clamp it first.
            cardCursor.moveToPosition(position);
            long cardId = cardCursor.getLong(0);
            loadCardInfo(cardId);
        }
        CardImageLoadCallback callback = new CardImageLoadCallback(this, position);
        if (imageLoader != null) {
            imageLoader.load(
                    0, callback, cardInfoList, cardQueue);
        }
    }

    /**
     * Fills cardInfoList's slot from three per-card queries: the name row (mimetype 1), the front
     * image row (12) and the back image row (13). A query with no row blanks the matching fields
     * (empty paths, rotation 0), but a null cursor leaves the previous card's values in place.
     */
    private void loadCardInfo(long cardId) {
        CardData dataSet = cardInfoList.get(0);
        dataSet.id = cardId;
        Cursor name = queryCardName(this, cardId);
        if (name != null) {
            if (name.moveToFirst()) {
                dataSet.name = name.getString(0);
            } else {
                dataSet.name = "";
            }
            name.close();
        }
        Cursor cardImages = queryCardImages(this, cardId);
        if (cardImages != null) {
            if (cardImages.moveToFirst()) {
                // Indices follow the queryCardImages projection: 0 is data1 (image path), 1 is
                // data4 (rotation) and 2 is data5 (thumbnail path).
                dataSet.imagePath = cardImages.getString(0);
                dataSet.thumbPath = cardImages.getString(2);
                dataSet.rotation = cardImages.getInt(1);
            } else {
                dataSet.imagePath = "";
                dataSet.thumbPath = "";
                dataSet.rotation = 0;
            }
            cardImages.close();
        }
        Cursor backImage = queryCardBackImage(this, cardId);
        if (backImage != null) {
            if (backImage.moveToFirst()) {
                dataSet.backImagePath = backImage.getString(0);
                dataSet.backRotation = backImage.getInt(1);
            } else {
                dataSet.backImagePath = "";
                dataSet.backRotation = 0;
            }
            backImage.close();
        }
    }

    /**
     * Returns data1 of the card's mimetype 1 rows, queried through PERSON_URI with the card id
     * appended. The caller owns the cursor and must close it.
     */
    public static Cursor queryCardName(Context context, long cardId) {
        final String[] QUERY_PROJECTJONS = new String[] {
                "data1"
        };
        return context.getContentResolver().query(ContentUris.withAppendedId(
                ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                QUERY_PROJECTJONS, "content_mimetype = 1", null, null);
    }

    /**
     * Returns data1, data4 and data5 of the card's mimetype 12 rows, which this class uses as
     * image path, rotation and thumbnail path. The caller closes the cursor.
     */
    public static Cursor queryCardImages(Context context, long cardId) {
        final String[] QUERY_PROJECTJONS = new String[] {
                 "data1",
                 "data4",
                 "data5"
        };
        return context.getContentResolver().query(ContentUris.withAppendedId(
                ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                QUERY_PROJECTJONS, "content_mimetype = 12", null, null);
    }

    /**
     * Same lookup for mimetype 13 rows, returning data1 as the back image path and data4 as its
     * rotation.
     */
    public static Cursor queryCardBackImage(Context context, long cardId) {
        final String[] QUERY_PROJECTJONS = new String[] {
                 "data1",
                 "data4"
        };
        return context.getContentResolver().query(ContentUris.withAppendedId(
                ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                QUERY_PROJECTJONS, "content_mimetype = 13", null, null);
    }

    /**
     * Restarts recognition for every card still at recognize_state 1, passing each card's first
     * mimetype 12 data1 path to BCRService. Nothing runs while BCRService.running is set, and
     * cards without an image row are skipped.
     */
    private void resumePendingRecognition() {
        if (!BCRService.running) {
            Cursor cursor = getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[] {
                    "_id"
            }, "recognize_state = 1", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long contactId = cursor.getLong(0);
                    Cursor cardImages = queryCardImages(this, contactId);
                    if (cardImages != null) {
                        if (cardImages.moveToNext()) {
                            // get filename
                            Intent intent = new Intent(this, BCRService.class);
                            intent.putExtra("BCRService.cardId", contactId);
                            intent.putExtra("BCRService.fileName", cardImages.getString(0));
                            startService(intent);
                        }
                        cardImages.close();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Starts a capture, either with the system camera or with the app's own capture screen, and
     * picks the request code that onActivityResult maps to the next step. With need_trim the photo
     * goes to cropping and is saved as the back image (17 then 15, or 15 directly). Without
     * need_trim it replaces the front image (20 or 18).
     */
    final void startCapture(boolean need_trim) {
        final SharedPreferences setting = PreferenceManager
                .getDefaultSharedPreferences(this);
        int requestCode = -1;
        boolean useSystemCam = setting.getBoolean(
                "setting_use_system_camera", false);
        if (useSystemCam) {
            // The target file is named before launch and kept in currentImagePath, because the
            // result for 17 or 20 is handled with this stored path.
            currentImagePath = PathConstants.IMAGE_DIR + CardUtils.generateFileName() + ".jpg";
            requestCode = need_trim ? REQUEST_CODE_IMPORT_FROM_CAMERA_TRIM_MODE
                    : REQUEST_CODE_IMPORT_FROM_CAMERA_BATCH_MODE;
            BcrMainActivity.startCameraCapture(this, currentImagePath, requestCode);
        } else {
            final Intent intent = new Intent(
                    "com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
            intent.setPackage(getPackageName());
            // what_is_it ends up true on both branches; only need_trim differs.
            if (need_trim) {
                // do with auto trim mode
                intent.putExtra(
                        "what_is_it", need_trim);
                intent.putExtra(
                        "need_trim", need_trim);
            } else {
                // do with patch mode
                intent.putExtra("what_is_it", true);
                intent.putExtra("need_trim", false);
            }
            intent.putExtra("hide_batch_mode", true);

            requestCode = need_trim ? 15 : 18;

            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Sends a LinkedIn message to the card's email. It needs loaded emails plus a non-blank first
     * name (data2) and last name (data3) from the name row. With two or more emails the user picks
     * one through LinkedInEmailSelectListener; otherwise the only one is used. A failed send
     * clears the stored credentials, so checkLinkedInAuth reports false afterwards.
     */
    final void sendLinkedInMessage() {
        if (emails != null && emails.length > 0) {
            // Names are reset first so a card without a name row cannot reuse the previous card's
            // names.
            firstName = "";
            lastName = "";
            Cursor name = getContentResolver().query(ContentUris.withAppendedId(
                            ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                            mCardId),
                        new String[] { "contact_id", "data3", "data2"},
                        "content_mimetype = 1",
                        null, null);
            if (name != null) {
                if (name.moveToFirst()) {
                    firstName = name.getString(2);
                    lastName = name.getString(1);
                }
                name.close();
            }

            // First name is checked before last name, so a card missing both shows only the
            // first-name message.
            if (firstName == null || firstName.trim().length() <= 0) {
                Toast.makeText(this, StringIds.cantSendLinkedInMessageNoName, Toast.LENGTH_LONG).show();
            } else if (lastName == null || lastName.trim().length() <= 0) {
                Toast.makeText(this, StringIds.cantSendLinkedInMessageNoLastName, Toast.LENGTH_LONG).show();
            } else {
                if (emails.length >= 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(StringIds.selectEmail);
                    dialog.setItems(emails,  new LinkedInEmailSelectListener(this));
                    dialog.create();
                    dialog.show();
                } else {
                    String email = new String();
                    email = emails[0];

                    LinkedInSearchHelper helper = new LinkedInSearchHelper();
                    String msg = getString(StringIds.message_text);
                    String hitrates = getString(StringIds.linked_in_hitrates);
                    if (helper.sendMessage(email, firstName, lastName, msg, hitrates)) {
                        Toast.makeText(this, StringIds.linkedInMessageSent, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, StringIds.linkedInAuthFailed, Toast.LENGTH_LONG).show();
                        // clear existing authentication info, regard as account lost.
                        clearLinkedInAuth();
                    }
                }
            }
        } else {
            Toast.makeText(this, StringIds.noEmail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens LinkedInSearchList with the card's first and last name, plus its company and postcode
     * when each is unambiguous. Company comes from data6 of organization rows (mimetype 4) and
     * postcode from data8 of address rows (mimetype 3). Each is passed only when exactly one such
     * row exists, and is null when there are none or several.
     */
    final void openLinkedInSearch() {
        firstName = "";
        lastName = "";

        Cursor name = getContentResolver().query(ContentUris.withAppendedId(
                        ProviderSyncHelper.ContactsDataColumns.PERSON_URI, mCardId),
                    new String[] { "contact_id",
                        "data3",
                        "data2" },
                    "content_mimetype = 1",
                    null, null);
        if (name != null) {
            if (name.moveToFirst()) {
                firstName = name.getString(2);
                lastName = name.getString(1);
            }
            name.close();
        }

        String company = null;
        Cursor company_query = getContentResolver().query(ContentUris.withAppendedId(
                        ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                        mCardId),
                    new String[] {"contact_id",
                        "data6"},
                    "content_mimetype = 4",
                    null, null);
        if (company_query != null) {
            boolean uniqueCompany = true;
            String tempCompany = null;
            while (company_query.moveToNext()) {
                // getCount is the total row count, not the rows seen so far. One row gives that
                // row's value, while two or more break out on the first row with uniqueCompany
                // false; for example, rows A and B give company null.
                if (company_query.getCount() < 2) {
                    tempCompany = company_query.getString(1);
                } else {
                    uniqueCompany = false;
                    break;
                }
            }
            company_query.close();
            if (uniqueCompany) {
                company = tempCompany;
            }
        }

        String postcode = null;
        Cursor cards_count = getContentResolver().query(ContentUris.withAppendedId(
                        ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                        mCardId),
                    new String[] {"contact_id",
                        "data8"},
                    "content_mimetype = 3",
                    null,
                    null);
        if (cards_count != null) {
            boolean uniquePostCode = true;
            String tempPostCode = null;
            // Postcode follows the same single-row rule, using data8 of the address rows.
            while (cards_count.moveToNext()) {
                if (cards_count.getCount() < 2) {
                    tempPostCode = cards_count.getString(1);
                } else {
                    uniquePostCode = false;
                    break;
                }
            }
            cards_count.close();
            if (uniquePostCode) {
                postcode = tempPostCode;
            }
        }
        Intent intent = new Intent(this, LinkedInSearchList.class);
        intent.putExtra("LinkedInSearchList.firstname", firstName);
        intent.putExtra("LinkedInSearchList.lastname", lastName);
        intent.putExtra("LinkedInSearchList.company", company);
        intent.putExtra("LinkedInSearchList.postcode", postcode);
        intent.putExtra("LinkedInSearchList.cardContactId", mCardId);
        startActivity(intent);
    }

    /**
     * Writes null for the security code, token and secret in one commit. Afterwards
     * checkLinkedInAuth reads a null token and returns false.
     */
    final void clearLinkedInAuth() {
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putString("setting_linkedin_security_code", null)
            .putString("authToken", null)
            .putString("authSecret", null)
            .commit();
    }

    /**
     * Returns true only when both authToken and authSecret are stored, and in that case installs
     * them through LinkedInSearchHelper's static setAuth.
     */
    static boolean checkLinkedInAuth(ViewCard card) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(card);
        prefs.getString("setting_linkedin_security_code", "");
        String authToken = prefs.getString("authToken", null);
        String authSecret = prefs.getString("authSecret", null);
        boolean hasAuth;
        if (authToken != null && authSecret != null) {
            new LinkedInSearchHelper();
            LinkedInSearchHelper.setAuth(authToken, authSecret);
            hasAuth = true;
        } else {
            hasAuth = false;
        }
        return hasAuth;
    }

    /**
     * Opens LinkedInLogin for a result. For request 10 or 11 with RESULT_OK, onActivityResult
     * resumes with sendLinkedInMessage or openLinkedInSearch respectively.
     */
    static void startLinkedInLogin(ViewCard card, int requestCode) {
        card.startActivityForResult(new Intent(card, LinkedInLogin.class), requestCode);
    }

    /**
     * Asks for confirmation. Only the positive button's DeleteCardListener acts, and Cancel just
     * closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setIcon(android.R.drawable.ic_dialog_alert);
        deleteDialog.setTitle(StringIds.titleDeleteCurrent);
        deleteDialog.setMessage(StringIds.sureToDelete);
        deleteDialog.setPositiveButton(StringIds.delete, new DeleteCardListener(this));
        deleteDialog.setNegativeButton(StringIds.cancel, null);
        deleteDialog.create().show();
    }

    /**
     * Deletes the card's stored original image files and their sync entries, records the change
     * through updateSyncState, then requeries the list and shows the card now at the same
     * position. When the list is empty the activity finishes. Otherwise the position is clamped:
     * deleting the last of five cards at position 4 leaves four cards and shows position 3.
     */
    static void deleteCard(ViewCard card, long cardId) {
        card.cardChanged = true;
        ContactSyncUtil.ImageSync imageSync = new ContactSyncUtil.ImageSync(card.getApplicationContext());
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
        Cursor cursor = card.getContentResolver()
                .query(uri, new String[] { "data2" }, "content_mimetype=12 OR content_mimetype=13", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String originalFilepath = cursor.getString(0);
                if (!TextUtils.isEmpty(originalFilepath)) {
                    File file = new File(originalFilepath);
                    file.delete();
                    imageSync.deleteFileLocal(file.getName());
                }
            }
            cursor.close();
        }
        // No delete call is made on the provider here; the change is recorded through
        // updateSyncState with state 2, and the requery below shows whatever list results.
        ProviderSyncHelper.updateSyncState(card.getApplicationContext(), cardId, 2, true);
        if (card.cardCursor != null) {
            card.cardCursor.close();
        }
        // The old cursor is replaced by a fresh query so the count and positions match the
        // provider. The observer is registered on the new cursor only when cards remain.
        card.cardCursor = card.queryCards();
        if (card.cardCursor != null) {
            card.mCardCount = card.cardCursor.getCount();
            if (card.mCardCount <= 0) {
                card.cardCursor.close();
                card.cardCursor = null;
                card.finish();
            } else {
                if (card.mPosition >= card.mCardCount) {
                    card.mPosition = card.mCardCount - 1;
                }
                card.cardCursor.registerContentObserver(card.cardObserver);
                card.showCardAt(card.mPosition);
            }
        }
    }

    /**
     * Shows the card offset places away, such as -1 or +1, when that position exists. Out-of-range
     * positions are ignored, so paging stops at the first and last card instead of wrapping, and
     * the modulo leaves an in-range position unchanged.
     */
    static void showNeighborCard(ViewCard card, int offset) {
        int position = card.mPosition + offset;
        if (position >= 0 && position < card.mCardCount) {
            card.showCardAt(position % card.mCardCount);
        }
    }

    /**
     * Hides the note button while the image is zoomed in (scale above 1). At normal scale it shows
     * the button only when the current cardCursor row has a recognize_state other than 1, 2 or 3,
     * the same rule updateBatchButtonState uses.
     */
    static void updateNoteButtonVisibility(ViewCard card, float scale) {
        if (scale > 1.0F) {
            card.noteButton.setVisibility(View.GONE);
        } else {
            int recognizeState = card.cardCursor.getInt(1);
            if (recognizeState != 1 && recognizeState != 3 && recognizeState != 2) {
                card.noteButton.setVisibility(View.VISIBLE);
            } else {
                card.noteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the one-based position over the count; for example, mPosition 2 of 7 cards gives 3/7.
     * It also refreshes pageCountText.
     */
    final void updatePositionText() {
        pageCountText = "/" + Integer.toString(mCardCount);
        String posStr = Integer.toString(mPosition + 1);

        String numberStr = posStr + pageCountText;
        positionText.setText(numberStr);

    }

    /**
     * Replaces the card's note with the trimmed editor text and closes the note editor. All
     * mimetype 8 rows are deleted first, so saving blank text removes the note. Non-blank text is
     * inserted as one new row and the card's sync state is updated with 3, and the note field and
     * note button follow the saved result.
     */
    final void saveNote() {
        String note_text = noteEditor.getText().toString();

        getContentResolver().delete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    "content_mimetype = 8 and contact_id = " + mCardId, null);

        if (note_text != null && note_text.trim().length() > 0) {
            note = note_text.trim();
            ContentValues values = new ContentValues();
            values.put("content_mimetype", Integer.valueOf(8));
            values.put("data1", note);
            values.put("contact_id", Long.valueOf(mCardId));
            Uri noteUpdateUri = getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
            logger.debug("note update uri=" + noteUpdateUri);
            ProviderSyncHelper.updateSyncState(
                    getApplicationContext(), mCardId, 3,
                    true);
        } else {
            note = null;
        }

        // Store note, and hide input scene
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. The keyboard is hidden before the note
        // layout is removed from view.
        imm.hideSoftInputFromWindow(findViewById(ViewIds.note_layout).getWindowToken(), 2);
        findViewById(ViewIds.card_view_layout).setVisibility(View.VISIBLE);
        findViewById(ViewIds.card_button_layout).setVisibility(View.VISIBLE);
        findViewById(ViewIds.note_layout).setVisibility(View.GONE);
        updateNoteButton();
    }

    /**
     * Handles the rename and facebook items of the popup menu inflated in onCreate.
     */
    private View.OnClickListener popupClickListener = new PopupItemClickListener(this);

    /**
     * Rebuilds emails from data1 of the card's mimetype 5 rows, keeping non-blank values in query
     * order. emails stays null when none remain, so callers test for null instead of length.
     */
    final void loadEmails() {
        emails = null;
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, mCardId);

        String[] QUERY_PROJECTJONS = new String[] { "data1" };
        String selection = "content_mimetype = 5";

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, QUERY_PROJECTJONS, selection, null, null);

        // An empty cursor returns early with emails already null.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        ArrayList<String> emailList = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String email = cursor.getString(0);
            if (email == null || email.trim().length() <= 0) {
                continue;
            }
            emailList.add(email);
        }
        cursor.close();
        int emailCount = emailList.size();

        if (emailCount > 0) {
            emails = new String[emailCount];
            emailList.toArray(emails);
        }
    }

    /**
     * Same pattern as loadEmails, reading mimetype 7 rows into websites.
     */
    final void loadWebsites() {
        websites = null;
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, mCardId);

        String[] QUERY_PROJECTJONS = new String[] { "data1", };
        String selection = "content_mimetype = 7";
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, QUERY_PROJECTJONS, selection, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        ArrayList<String> websiteList = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String website = cursor.getString(0);
            if (website == null || website.trim().length() <= 0) {
                continue;
            }
            websiteList.add(website);
        }
        cursor.close();
        int websiteCount = websiteList.size();

        if (websiteCount > 0) {
            websites = new String[websiteCount];
            websiteList.toArray(websites);
        }
    }

    /**
     * Builds one display line per mimetype 3 row for the map action. Non-empty columns are joined
     * in the order data9, data7, data6, data4, data5, each followed by a space except the last.
     * For example, data9 A, empty data7, data6 B and data4 C give "A B C ". Rows with no text are
     * dropped, and addresses stays null when none remain.
     */
    final void loadAddresses() {
        addresses = null;
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, mCardId);
        String[] QUERY_PROJECTJONS = new String[] { "data4",
                "data6", "data7",
                "data9", "data5", };
        String selection = "content_mimetype = 3";

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, QUERY_PROJECTJONS, selection, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        ArrayList<String> addressList = new ArrayList<String>();
        StringBuilder address = new StringBuilder();
        while (cursor.moveToNext()) {
            String country = cursor.getString(3);
            if (!TextUtils.isEmpty(country)) {
                address.append(country + " ");
            }
            String postcode = cursor.getString(2);
            if (!TextUtils.isEmpty(postcode)) {
                address.append(postcode + " ");
            }
            String district = cursor.getString(1);
            if (!TextUtils.isEmpty(district)) {
                address.append(district + " ");
            }
            String street = cursor.getString(0);
            if (!TextUtils.isEmpty(street)) {
                address.append(street + " ");
            }
            String poBox = cursor.getString(4);
            if (!TextUtils.isEmpty(poBox)) {
                address.append(poBox);
            }
            // The builder is reset only after a non-blank line is added. A blank row appended
            // nothing, so the next row still starts empty.
            if (address.toString().trim().length() > 0) {
                addressList.add(address.toString());
                address.setLength(0);
            }
        }
        cursor.close();
        int addressCount = addressList.size();
        if (addressCount > 0) {
            addresses = new String[addressCount];
            addressList.toArray(addresses);
        }
    }

    /**
     * Uses the selected background whenever the card has a note, so a note's presence shows
     * without opening it.
     */
    final void updateNoteButton() {
        // update note button to selected, in case note not empty
        if (TextUtils.isEmpty(note)) {
            noteButton.setBackgroundResource(DrawableIds.card_menu_note_selector);
        } else {
            noteButton.setBackgroundResource(DrawableIds.card_menu_note_selected_selector);
        }
    }

    /**
     * Requires mounted external storage and at least 2 MiB (2,097,152 bytes) free, showing a toast
     * for whichever check fails. Free space is block size times available blocks; for example,
     * 4096 x 400 = 1,638,400 bytes fails the check.
     */
    private boolean checkStorageAvailable() {
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            Toast.makeText(this, StringIds.mustInsertSDCard, Toast.LENGTH_LONG).show();
            return false;
        } else {
            // check available storage space
            File sdCardPath = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(sdCardPath.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long availableSize = blockSize * availableBlocks;
            if (availableSize < 2 * 1024 * 1024) {
                Toast.makeText(this, StringIds.requireStorageSpace, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Request codes for system-camera captures; the in-app capture uses 15 and 18 instead (see
     * startCapture).
     */
    private static final int REQUEST_CODE_IMPORT_FROM_CAMERA_TRIM_MODE = 17;
    private static final int REQUEST_CODE_IMPORT_FROM_CAMERA_BATCH_MODE = 20;
    /**
     * Aligns the name text, mCardId, back-image flag and recognition-state views with
     * cardInfoList's slot and the current cardCursor row. States 1, 2 and 3 show their state views
     * and hide the note button, switch button and button bar. Any other state hides the state
     * views and shows those controls, and emptyState records which case applies.
     */
    final void updateBatchButtonState() {
        boolean hideAll = true;
        int recognize_state = 0;
        String backImagePath = "";

        try {
            CardData dataSet = cardInfoList.get(0);

            nameText.setText(dataSet.name);

            // recognize state
            mCardId = dataSet.id;
            backImagePath = dataSet.backImagePath;
            // recognize_state comes from the cursor's current row, which showCardAt or
            // refreshCards positioned. If an SQLiteException is thrown first, the state stays 0
            // and the state views are hidden.
            recognize_state = cardCursor.getInt(1);
            logger.debug("updateBatchBtnState position=" + mPosition
                    +" back image path is " + backImagePath + " mCardId=" + mCardId);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        // update state icon
        if (stateIcon != null) {
            // Only state 2 shows pendingStateView and only state 3 shows recognizingStateView.
            // State 1 hides both and relies on the icon and status text alone.
            switch (recognize_state) {
                case 1:
                    recognizingStateView.setVisibility(View.GONE);
                    pendingStateView.setVisibility(View.GONE);
                    stateIcon.setImageResource(DrawableIds.scr_icon_recognizing);
                    statusText.setText(StringIds.recognizing);
                    hideAll = false;
                    break;
                case 2:
                    recognizingStateView.setVisibility(View.GONE);
                    pendingStateView.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(DrawableIds.scr_icon_failed);
                    statusText.setText(StringIds.recognizedFailed);
                    hideAll = false;
                    break;
                case 3:
                    pendingStateView.setVisibility(View.GONE);
                    recognizingStateView.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(DrawableIds.scr_icon_success);
                    statusText.setText(StringIds.recognizedSuccess);
                    hideAll = false;
                    break;
                default:
                    break;
            }
            stateIcon.setVisibility(hideAll ? View.GONE : View.VISIBLE);
        }

        emptyState = hideAll;
        cardInfoView.setVisibility(hideAll ? View.GONE : View.VISIBLE);
        statusText.setVisibility(hideAll ? View.GONE : View.VISIBLE);
        noteButton.setVisibility(hideAll ? View.VISIBLE : View.GONE);
        switchButton.setVisibility(hideAll ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.card_button_layout).setVisibility(hideAll ? View.VISIBLE : View.GONE);
        // A null or empty back path marks the card as having no back image, which turns the switch
        // button into an add-image button.
        if (backImagePath != null && backImagePath.length() > 0) {
            noBackImage = false;
        } else {
            noBackImage = true;
        }
    }

    /**
     * Refreshes everything shown for the current card. Position text and state views come first,
     * since updateBatchButtonState sets the mCardId used by every query after it. Then phones,
     * emails, websites, addresses and note are loaded, followed by the enabled state of each popup
     * action and the note and switch buttons. Finally, the front/back toggle and rotation tracking
     * are dropped when the shown position is not the one they were set for.
     */
    static void updateCardViewStatus(ViewCard card) {
        logger.debug("updateCardViewStatus");
        card.updatePositionText();
        card.updateBatchButtonState();
        card.phones = null;
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, card.mCardId);
        String[] QUERY_PROJECTJONS = { "data2", "data1" };
        Cursor cursor = card.getContentResolver().query(uri, QUERY_PROJECTJONS, "content_mimetype = 2", null, null);
        ArrayList<String> phoneList = new ArrayList<String>();
        ArrayList<String> labelList = new ArrayList<String>();
        // Each non-empty number goes to phones unchanged, and to labelList with a prefix chosen by
        // data2. Type 1, 2 and 3 use the phoneHomeLabel, phoneCellLabel and phoneWorkLabel
        // strings, 4 and 5 use phoneFaxLabel, and other types get no prefix.
        while (cursor.moveToNext()) {
            String phone = cursor.getString(1);
            if (phone != null && phone.length() > 0) {
                phoneList.add(phone);
                switch (cursor.getInt(0)) {
                    case 1:
                        phone = card.getString(StringIds.phoneHomeLabel) + ": " + phone;
                        break;
                    case 2:
                        phone = card.getString(StringIds.phoneCellLabel) + ": " + phone;
                        break;
                    case 3:
                        phone = card.getString(StringIds.phoneWorkLabel) + ": " + phone;
                        break;
                    case 4:
                    case 5:
                        phone = card.getString(StringIds.phoneFaxLabel) + ": " + phone;
                        break;
                    default:
                        break;
                }
                labelList.add(phone);
            }
        }
        cursor.close();
        int phoneCount = phoneList.size();
        // With no numbers, phones stays null, which disables call and SMS below. phoneLabels keeps
        // its previous array but is read only when phones is set.
        if (phoneCount > 0) {
            card.phones = new String[phoneCount];
            card.phoneLabels = new String[phoneCount];
            phoneList.toArray(card.phones);
            labelList.toArray(card.phoneLabels);
        }
        card.loadEmails();
        card.loadWebsites();
        card.loadAddresses();
        // Only the first mimetype 8 row is read; note stays null when there is none.
        card.note = null;
        Uri noteUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, card.mCardId);
        String[] NOTE_PROJECTJONS = { "data1" };
        Cursor noteCursor = card.getContentResolver().query(noteUri, NOTE_PROJECTJONS, "content_mimetype = 8", null, null);
        if (noteCursor != null) {
            if (noteCursor.moveToNext()) {
                card.note = noteCursor.getString(0);
            }
            noteCursor.close();
        }
        if (card.phones != null && card.phones.length > 0) {
            card.findViewById(ViewIds.popup_item_call).setEnabled(true);
            card.findViewById(ViewIds.popup_item_sms).setEnabled(true);
            card.findViewById(ViewIds.popup_item_call).setBackgroundResource(DrawableIds.btn_call);
            card.findViewById(ViewIds.popup_item_sms).setBackgroundResource(DrawableIds.btn_sms);
        } else {
            card.findViewById(ViewIds.popup_item_call).setEnabled(false);
            card.findViewById(ViewIds.popup_item_sms).setEnabled(false);
            card.findViewById(ViewIds.popup_item_call).setBackgroundResource(DrawableIds.btn_call_disabled);
            card.findViewById(ViewIds.popup_item_sms).setBackgroundResource(DrawableIds.btn_sms_disabled);
        }
        if (card.emails != null && card.emails.length > 0) {
            card.findViewById(ViewIds.popup_item_email).setEnabled(true);
            card.findViewById(ViewIds.popup_item_email).setBackgroundResource(DrawableIds.btn_email);
        } else {
            card.findViewById(ViewIds.popup_item_email).setEnabled(false);
            card.findViewById(ViewIds.popup_item_email).setBackgroundResource(DrawableIds.btn_email_disabled);
        }
        if (card.websites != null && card.websites.length > 0) {
            card.findViewById(ViewIds.popup_item_web).setEnabled(true);
            card.findViewById(ViewIds.popup_item_web).setBackgroundResource(DrawableIds.btn_web);
        } else {
            card.findViewById(ViewIds.popup_item_web).setEnabled(false);
            card.findViewById(ViewIds.popup_item_web).setBackgroundResource(DrawableIds.btn_web_disabled);
        }
        if (card.addresses != null && card.addresses.length > 0) {
            card.findViewById(ViewIds.popup_item_map).setEnabled(true);
            card.findViewById(ViewIds.popup_item_map).setBackgroundResource(DrawableIds.btn_map);
        } else {
            card.findViewById(ViewIds.popup_item_map).setEnabled(false);
            card.findViewById(ViewIds.popup_item_map).setBackgroundResource(DrawableIds.btn_map_disabled);
        }
        card.updateNoteButton();
        if (card.noBackImage) {
            card.switchButton.setBackgroundResource(DrawableIds.add_other_selector);
        } else {
            card.switchButton.setBackgroundResource(DrawableIds.switch_other_selector);
        }
        // Leaving a position turns off the back-image view, so a card reached from another
        // position starts on its front image.
        if (card.switchPosition != card.mPosition) {
            card.enableSwitch = false;
            card.showOtherImage = false;
            card.switchPosition = -1;
        }
        // -2 differs from every real position and from the -1 the switch button sets.
        if (card.rotatePosition != card.mPosition) {
            card.rotatePosition = -2;
            card.rotateStep = 0;
        }
    }

    /**
     * Stores rotation in data4 of the card's front (12) or back (13) image row and updates the
     * card's sync state with 3. For the front image it then rebuilds the thumbnail. The data1
     * image is loaded at half size with the rotation read back from data4 and saved over the path
     * in data5.
     */
    public static void updateImageRotation(Context context, long contactId, int rotation, boolean isBackImage) {
        logger.debug("", "updateRotationInCardTable degree=" + rotation + " isBackImage=" + isBackImage);
        ContentValues values = new ContentValues();
        values.put("data4", Integer.valueOf(rotation));
        String where = "contact_id =" + contactId + " AND content_mimetype=" + (isBackImage ? 13 : 12);
        context.getContentResolver().update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values, where, null);
        ProviderSyncHelper.updateSyncState(context, contactId,
                3, true);

        if (!isBackImage) {
            Cursor origin = context.getContentResolver().query(
                    ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId),
                    new String[] { "data5", "data1", "data4"},
                    "content_mimetype = 12",
                    null, null);
            if (origin != null) {
                if (origin.moveToFirst()) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // inSampleSize 2 halves each side before createThumbnail scales further; for
                    // example, 1600x1000 loads as 800x500.
                    options.inSampleSize = 2;
                    Bitmap originBitmap = CardUtils.loadBitmap(origin.getString(1), options,
                            origin.getInt(2));
                    if (originBitmap != null) {
                        Bitmap serialThumbnail = CardUtils.createThumbnail(context,
                                originBitmap);
                        if (serialThumbnail != null) {
                            String destThumbnail = origin.getString(0);
                            CardUtils.saveBitmap(destThumbnail, serialThumbnail);
                            serialThumbnail.recycle();
                        }
                    }
                }
                origin.close();
            }
        }
    }

    /**
     * Saves a cropped back image for the card. CardUtils.storeBackImage writes it into the
     * account's sync directory, which is SYNC_DIR plus the Account_UID preference or a built-in
     * default name, and returns the file name. That name is registered with image sync and the
     * previous back image's name is removed from sync. The mimetype 13 row is then updated, or
     * inserted when none matched.
     */
    public static void saveCardImagePaths(Context context, long cardId, String imagePath, String trimmedImagePath) {
        String mAccountId = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("Account_UID", "noaccount@default");
        String syncDir = PathConstants.SYNC_DIR + mAccountId + "/";
        String fileName = CardUtils.storeBackImage(imagePath, trimmedImagePath, syncDir);
        String syncPath = syncDir + fileName;
        String localPath = PathConstants.IMAGE_DIR + fileName;
        ContactSyncUtil.ImageSync imageSync = new ContactSyncUtil.ImageSync(context);
        imageSync.addFileByName(syncPath, fileName);
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
        Cursor cursor = context.getContentResolver()
                .query(uri, new String[] { "data2" }, "content_mimetype=13", null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String oldPath = cursor.getString(0);
                if (!TextUtils.isEmpty(oldPath)) {
                    imageSync.deleteFileLocal(CardUtils.getFileName(oldPath));
                }
            }
            cursor.close();
        }
        // data1 receives the local IMAGE_DIR path and data2 the sync path.
        String data1 = localPath == null ? syncPath : localPath;
        ContentValues values = new ContentValues();
        values.put("data1", data1);
        values.put("data2", syncPath);
        // update returns the number of rows changed. Zero means the card had no back image row
        // yet, so contact_id and content_mimetype are added and a new row is inserted.
        if (context.getContentResolver().update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values,
                "contact_id = " + cardId + " AND content_mimetype=13", null) == 0) {
            values.put("contact_id", Long.valueOf(cardId));
            values.put("content_mimetype", Integer.valueOf(13));
            context.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        }
        ProviderSyncHelper.updateSyncState(context, cardId, 3, true);
    }

    /**
     * Opens the crop screen on a file URI built from imagePath with request code 15, so the result
     * returns to onActivityResult's case 15 and is saved as the back image. context must be an
     * Activity, because it is cast for startActivityForResult.
     */
    public static void openDealImage(Context context, String imagePath) {
        Intent intent = new Intent(context, DealImage.class);
        intent.setData(Uri.parse("file://" + imagePath));
        intent.putExtra("from_capture_activity", false);
        intent.putExtra("what_is_it", true);
        ((Activity) context).startActivityForResult(intent, 15);
    }

    /**
     * Shares the card as text from buildCardText plus the front image file. The file is attached
     * as EXTRA_STREAM only when it exists on disk, and the same text also goes into sms_body.
     */
    public static void shareCard(Activity activity, long cardId) {
        String imagePath = null;
        String cardText = buildCardText(activity, cardId);
        String shareText = "" + cardText + "\n";
        if (shareText != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.putExtra("sms_body", shareText);
            Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
            Cursor cursor = activity.getContentResolver()
                    .query(uri, new String[] { "data1" }, "content_mimetype=12", null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    imagePath = cursor.getString(0);
                }
                cursor.close();
            }
            if (imagePath != null) {
                File file = new File(imagePath);
                if (file.exists()) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }
            // The chooser is started with request code 3, for which onActivityResult has no case.
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(StringIds.shareChooserTitle)), 3);
        }
    }

    /**
     * Deletes path when it names an existing file. Null or missing paths do nothing, and the
     * delete result is ignored.
     */
    private static void deleteFileIfExists(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns a new bitmap rotated by -degree through Matrix.setRotate. At 90 or 270 degrees width
     * and height swap, so 400x250 becomes 250x400. A null image is returned unchanged, and the
     * source bitmap is not recycled here.
     */
    public static Bitmap rotateBitmap(Bitmap image, int degree) {
        Bitmap result = image;
        if (image != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-degree);
            logger.debug("rotate rotation=" + degree + " w=" + image.getWidth() + " h=" + image.getHeight());
            result = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                    image.getHeight(), matrix, false);
            logger.debug("after rotation=" + degree + " w=" + result.getWidth() + " h=" + result.getHeight());
        }
        return result;
    }

    /**
     * Draws the front or back image of the loaded card into the current image view, rotated by
     * that side's stored rotation. Asking for the back of a card without a back path falls back to
     * the front image and rotation and switches the button to its add state. A file that fails to
     * decode is replaced by the empty_card drawable.
     */
    void showCardImage(boolean back) {
        ImageViewTouchBase imageView = imageViews[currentImageIndex];
        imageView.setVisibility(View.VISIBLE);
        int rotation = back ? cardInfoList.get(0).backRotation : cardInfoList.get(0).rotation;
        Bitmap bitmap;
        if (back) {
            bitmap = CardUtils.decodeFile(cardInfoList.get(0).backImagePath);
            if (TextUtils.isEmpty(cardInfoList.get(0).backImagePath)) {
                noBackImage = true;
                switchButton.setBackgroundResource(DrawableIds.add_other_selector);
                rotation = cardInfoList.get(0).rotation;
                bitmap = CardUtils.decodeFile(cardInfoList.get(0).imagePath);
            }
        } else {
            bitmap = CardUtils.decodeFile(cardInfoList.get(0).imagePath);
        }
        imageView.setBitmap(rotateBitmap(bitmap == null
                ? CardUtils.loadResourceBitmap(getResources(), DrawableIds.empty_card) : bitmap, rotation), true);
    }

    /**
     * Builds plain share text from all data rows of the card. Each row adds "label: value" lines
     * to a section chosen by its content_mimetype, and the sections are joined in a fixed order
     * whatever order the rows arrive in. Types without a case, such as notes (8) and images (12
     * and 13), are left out.
     */
    public static String buildCardText(Context context, long cardId) {
        final Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
        final Cursor cursor = context.getContentResolver().query(
                uri, null, null,
                null, null
        );
        String name = "";
        String phones = "";
        String websites = "";
        String emails = "";
        String organizations = "";
        String addresses = "";
        String ims = "";
        String sns = "";
        String events = "";
        String nickNames = "";
        // Columns used by every type are looked up once here; columns needed only for address and
        // organization rows are looked up per row below.
        final int indexMimeType = cursor.getColumnIndex("content_mimetype");
        final int indexData1 = cursor.getColumnIndex("data1");
        final int indexData2 = cursor.getColumnIndex("data2");
        final int indexData3 = cursor.getColumnIndex("data3");

        while (cursor.moveToNext()) {
            int mimetype = cursor.getInt(indexMimeType);
            final String data1 = cursor.getString(indexData1);
            // data2 is read as an int for every row, but only phone, IM, social network and event
            // rows use it as a type code.
            final int data2 = cursor.getInt(indexData2);
            final String data3 = cursor.getString(indexData3);
            switch (mimetype) {
                case 1: // name
                    if (!TextUtils.isEmpty(data1)) {
                        name = name + context.getString(StringIds.structuredNameLabel) + ": " + data1 + "\n";
                    }
                    break;
                case 2: // phone
                    if (!TextUtils.isEmpty(data1)) {
                        switch (data2) {
                            case 1:
                                phones = phones + context.getString(StringIds.phoneHomeLabel) + ": " + data1 + "\n";
                                break;
                            case 2:
                                phones = phones + context.getString(StringIds.phoneCellLabel) + ": " + data1 + "\n";
                                break;
                            case 3:
                                phones = phones + context.getString(StringIds.phoneWorkLabel) + ": " + data1 + "\n";
                                break;
                            case 4:
                            case 5:
                                phones = phones + context.getString(StringIds.phoneFaxLabel) + ": " + data1 + "\n";
                                break;
                            default:
                                phones = phones + data1 + "\n";
                                break;
                        }
                    }
                    break;
                case 3: // postal address
                    if (!TextUtils.isEmpty(data1)) {
                        addresses = addresses + context.getString(StringIds.addressLabel) + ": " + data1 + "\n";
                        // For address rows, data8 is added on its own componentsLabel line when
                        // present.
                        final String data8 = cursor.getString(cursor.getColumnIndex("data8"));
                        if (!TextUtils.isEmpty(data8)) {
                            addresses += context.getString(StringIds.componentsLabel) + ": " + data8 + "\n";
                        }
                    }
                    break;
                // Organization rows read data6, data5 and data4 and are added even when data1 is
                // empty, unlike the other types.
                case 4: { // organization
                    final String dataCompany = cursor.getString(cursor.getColumnIndex("data6"));
                    final String dept = cursor.getString(cursor.getColumnIndex("data5"));
                    final String dataTitle = cursor.getString(cursor.getColumnIndex("data4"));
                    if (!TextUtils.isEmpty(dataCompany)) {
                        organizations += context.getString(StringIds.companyLabel) + ": " + dataCompany + "\n";
                    }
                    if (!TextUtils.isEmpty(dept)) {
                        organizations += context.getString(StringIds.departmentLabel) + ": " + dept + "\n";
                    }
                    if (!TextUtils.isEmpty(dataTitle)) {
                        organizations += context.getString(StringIds.titleLabel) + ": " + dataTitle + "\n";
                    }
                    break;
                }
                case 5: // email
                    if (!TextUtils.isEmpty(data1)) {
                        emails = emails + context.getString(StringIds.emailLabel) + ": " + data1 + "\n";
                    }
                    break;
                case 6: // instant messenger
                    if (!TextUtils.isEmpty(data1)) {
                        String labelIm = data3;
                        // A non-zero data2 picks a type label from Util.getTypeLabel; zero keeps
                        // the custom label stored in data3.
                        if (data2 != 0) {
                            labelIm = com.pelrofen.camcard.Util.getTypeLabel(context.getResources(), mimetype, data2);
                        }
                        ims = ims + context.getString(StringIds.imLabel) + " " + labelIm + ": " + data1 + " \n";
                    }
                    break;
                case 7: // website
                    if (!TextUtils.isEmpty(data1)) {
                        websites = websites + context.getString(StringIds.webLabel) + ": " + data1 + "\n";
                    }
                    break;
                case 9: // nickname
                    if (!TextUtils.isEmpty(data1)) {
                        nickNames = nickNames + context.getString(StringIds.nickNameLabel) + ": " + data1 + "\n";
                    }
                    break;
                case 10: // social network
                    if (!TextUtils.isEmpty(data1)) {
                        String labelSns = data3;
                        if (data2 != 0) {
                            labelSns = com.pelrofen.camcard.Util.getTypeLabel(context.getResources(), mimetype, data2);
                        }
                        sns = sns + labelSns + ": " + data1 + "\n";
                    }
                    break;
                case 11: // event
                    if (!TextUtils.isEmpty(data1)) {
                        String labelEvent = data3;
                        if (data2 != 0) {
                            labelEvent = com.pelrofen.camcard.Util.getTypeLabel(context.getResources(), mimetype, data2);
                        }
                        events = events + labelEvent + ": " + data1 + " \n";
                    }
                    break;
                default:
                    break;
            }
        }
        cursor.close();
        // Sections are appended in the order shown, so all phones come before all emails even if
        // rows were interleaved.
        StringBuilder cardInfo = new StringBuilder()
                .append(name).append(phones).append(emails)
                .append(websites).append(ims).append(organizations)
                .append(addresses).append(nickNames).append(sns).append(events);
        return cardInfo.toString();
    }

    /**
     * Builds a vCard from the card's rows sorted by content_mimetype: name (1), phones, addresses,
     * organization, emails, IMs, websites, nicknames, social networks, then events. With
     * smsMaxContent each property is checked before it is added. Its value bytes, a 50-byte
     * allowance for the property name and the builder's current size must total 500 or less. The
     * first property that would go over returns the vCard built so far, dropping that row and
     * every later one.
     */
    public static String buildVCard(Context context, long contactId,
            boolean smsMaxContent) {
        ContentResolver resolver = context.getContentResolver();
        VCardBuilder builder = new VCardBuilder();
        final Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
        Cursor cursor = resolver.query(uri, null, null,
                null, "content_mimetype ASC");

        // index data columns
        int indexMimetype = cursor.getColumnIndex("content_mimetype");
        int indexData2 = cursor.getColumnIndex("data2");
        int indexData3 = cursor.getColumnIndex("data3");
        int indexData1 = cursor.getColumnIndex("data1");
        int indexIsPrimary = cursor.getColumnIndex("is_primary");

        String qpVCard = null;
        int type = 0;

        // Rows with empty data1 are skipped before the type switch, so an organization or address
        // row is added only when its data1 is non-empty.
        while (cursor.moveToNext()) {
            int mimetype = cursor.getInt(indexMimetype);
            try {
                // If data2 cannot be read as an int, type keeps the previous row's value.
                type = cursor.getInt(indexData2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String label = cursor.getString(indexData3);
            String data1 = cursor.getString(indexData1);

            if(TextUtils.isEmpty(data1))
                continue;
            // is_primary counts as true for any non-zero value.
            boolean isPrimary = cursor.getInt(indexIsPrimary) == 0 ? false : true;

            switch (mimetype) {
                case 1: { // name
                    String dataGivenName = cursor.getString(cursor.getColumnIndex("data2"));
                    String dataFamilyName = cursor.getString(cursor.getColumnIndex("data3"));
                    String dataMiddleName = cursor.getString(cursor.getColumnIndex("data5"));
                    String dataNamePrefix = cursor.getString(cursor.getColumnIndex("data6"));
                    String dataNameSuffix = cursor.getString(cursor.getColumnIndex("data4"));
                    String dataDisplayName = cursor.getString(cursor.getColumnIndex("data1"));

                    HashMap nameData = new HashMap(5);
                    nameData.put(Contacts.StructuredName.GIVEN_NAME, dataGivenName);
                    nameData.put(Contacts.StructuredName.FAMILY_NAME, dataFamilyName);
                    nameData.put(Contacts.StructuredName.MIDDLE_NAME, dataMiddleName);
                    nameData.put(8, dataNamePrefix);
                    nameData.put(7, dataNameSuffix);
                    nameData.put(Contacts.StructuredName.DISPLAY_NAME, dataDisplayName);

                    if (smsMaxContent) {
                        // The six name parts are summed; for example, parts of 10, 4 and 5 bytes
                        // give 19. With 60 bytes already built, 19 + 60 + 50 = 129, so the name is
                        // added.
                        int contentLength = (dataDisplayName == null ? 0 : dataDisplayName.getBytes().length)
                                + (dataGivenName == null ? 0 : dataGivenName.getBytes().length)
                                + (dataMiddleName == null ? 0 : dataMiddleName.getBytes().length)
                                + (dataFamilyName == null ? 0 : dataFamilyName.getBytes().length)
                                + (dataNamePrefix == null ? 0 : dataNamePrefix.getBytes().length)
                                + (dataNameSuffix == null ? 0 : dataNameSuffix.getBytes().length);

                        int propertyNameLength = 50;

                        if (contentLength + builder.getCurrentSize() + propertyNameLength > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }
                    builder.appendNameProperties(nameData);
                    break;
                }

                case 2: // phone
                    if (smsMaxContent) {
                        // For example, a 13-byte phone with 440 bytes already built gives 13 + 50
                        // + 440 = 503, so the vCard is returned without it.
                        if (data1.getBytes().length + 50 + builder.getCurrentSize() > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }
                    builder.appendPhone(type, label, data1, isPrimary);
                    break;

                case 5: // email
                    if (smsMaxContent) {
                        if (data1.getBytes().length + 50 + builder.getCurrentSize() > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }
                    builder.appendEmail(type, label, data1, isPrimary);
                    break;

                case 4: { // organization
                    String dataOrganization = cursor.getString(cursor.getColumnIndex("data6"));
                    String dept = cursor.getString(cursor.getColumnIndex("data5"));
                    String dataTitle = cursor.getString(cursor.getColumnIndex("data4"));

                    if (smsMaxContent) {
                        // Company, department and title bytes are summed for the same check.
                        int contentLength = (dataOrganization == null ? 0
                                : dataOrganization.getBytes().length)
                                + (dept == null ? 0 : dept.getBytes().length)
                                + (dataTitle == null ? 0 : dataTitle.getBytes().length);

                        int propertyNameLength = 50;

                        if (contentLength + builder.getCurrentSize() + propertyNameLength > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }
                    builder.appendOrganization(type, label, dataOrganization, dept,
                            dataTitle, isPrimary);
                    break;
                }

                case 3: { // postal address
                    String dataPOBox = cursor.getString(cursor.getColumnIndex("data4"));
                    String dataLocality = cursor.getString(cursor.getColumnIndex("data6"));
                    String dataRegion = cursor.getString(cursor.getColumnIndex("data7"));
                    String dataCountry = cursor.getString(cursor.getColumnIndex("data9"));
                    String dataPostCode = cursor.getString(cursor.getColumnIndex("data8"));
                    String dataAddress = cursor.getString(cursor.getColumnIndex("data5"));

                    HashMap address_data = new HashMap(5);
                    address_data.put(3, dataLocality);
                    address_data.put(4, dataRegion);
                    address_data.put(5, dataCountry);
                    address_data.put(2, dataPOBox);
                    address_data.put(1, dataPostCode);
                    address_data.put(7, dataAddress);

                    if (smsMaxContent) {
                        // All six address parts count toward the size check, even those that end
                        // up empty.
                        int contentLength = (dataLocality == null ? 0
                                : dataLocality.getBytes().length)
                                + (dataRegion == null ? 0 : dataRegion.getBytes().length)
                                + (dataCountry == null ? 0 : dataCountry.getBytes().length)
                                + (dataPOBox == null ? 0 : dataPOBox.getBytes().length)
                                + (dataPostCode == null ? 0 : dataPostCode.getBytes().length)
                                + (dataAddress == null ? 0 : dataAddress.getBytes().length);

                        int propertyNameLength = 50;

                        if (contentLength + builder.getCurrentSize() + propertyNameLength > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }

                    builder.appendPostal(type, label, address_data, isPrimary);
                    break;
                }

                case 9: // nickname
                    if (smsMaxContent) {
                        if (data1.getBytes().length + 50 + builder.getCurrentSize() > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }
                    builder.appendNickName(data1);
                    break;

                case 7: // website
                    if (smsMaxContent) {
                        if (data1.getBytes().length + 50 + builder.getCurrentSize() > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }
                    builder.appendWebsite(type, label, data1);
                    break;

                case 6: // instant messenger
                    if (smsMaxContent) {
                        if (data1.getBytes().length + 50 + builder.getCurrentSize() > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }
                    builder.appendIm(type, label, data1, isPrimary);
                    break;

                case 10: // social network
                    if (smsMaxContent) {
                        if (data1.getBytes().length + 50 + builder.getCurrentSize() > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }
                    builder.appendSNS(type, label, data1);
                    break;

                case 11: // event
                    if (smsMaxContent) {
                        if (data1.getBytes().length + 50 + builder.getCurrentSize() > 500) {
                            cursor.close();
                            qpVCard = builder.toString();
                            return qpVCard;
                        }
                    }

                    if (type == 3)
                        builder.appendAnniversary(type, label, data1);
                    else
                        builder.appendAnniversary(type, label, data1);
                    break;

                default:
                    break;
            }
        }
        // When every row fits, the full vCard is returned after the cursor is closed; the early
        // returns close it themselves.
        cursor.close();

        qpVCard = builder.toString();

        return qpVCard;
    }

    /**
     * Wires the click targets and popup menu, reads the list context from the intent, and looks up
     * the MyCards group id. Card data is not loaded here; onStart queries and shows it each time
     * the activity becomes visible.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(LayoutIds.card_view);

        findViewById(ViewIds.popup_item_call).setOnClickListener(this);
        findViewById(ViewIds.popup_item_sms).setOnClickListener(this);
        findViewById(ViewIds.popup_item_email).setOnClickListener(this);
        findViewById(ViewIds.popup_item_map).setOnClickListener(this);
        findViewById(ViewIds.popup_item_web).setOnClickListener(this);
        findViewById(ViewIds.show_more_info).setOnClickListener(this);
        nameText = (TextView) findViewById(ViewIds.name_text);
        positionText = (TextView) findViewById(ViewIds.position_text);

        noteButton = (ImageButton) findViewById(ViewIds.note_button);
        noteButton.setOnClickListener(this);
        noteEditor = (LinedEditText) findViewById(ViewIds.note_edit_text);
        findViewById(ViewIds.save_note).setOnClickListener(this);
        findViewById(ViewIds.cancel_note).setOnClickListener(this);
        findViewById(ViewIds.add_card_place_holder).setOnClickListener(this);
        findViewById(ViewIds.delete_button).setOnClickListener(this);
        findViewById(ViewIds.edit_button).setOnClickListener(this);
        findViewById(ViewIds.edit_info_button).setOnClickListener(this);

        cardInfoView = findViewById(ViewIds.card_info_view);
        pendingStateView = findViewById(ViewIds.pending_state_view);
        recognizingStateView = findViewById(ViewIds.recognizing_state_view);

        statusText = (TextView) findViewById(ViewIds.recognize_status);

        switchButton = (ImageButton) findViewById(ViewIds.switch_button);
        switchButton.setOnClickListener(this);
        stateIcon = (ImageView) findViewById(ViewIds.state_icon);

        Intent intent = getIntent();
        // The intent gives the list the user came from: its category, the position in it, its sort
        // order (passed to queryCards) and the tapped card's id, which onStart uses to correct the
        // position.
        mCategoryId = intent.getLongExtra("viewcard.categoryId", -1);
        mPosition = intent.getIntExtra("viewcard.cardPosition", 0);
        sortOrder = intent.getStringExtra("viewcard.categoryIdOrderType");
        mCardId = intent.getLongExtra("viewcard.card_id", -1);
        cardChanged = false;

        LayoutInflater inflater = getLayoutInflater();
        View qrLayout = inflater.inflate(LayoutIds.popup_menu, null);
        qrLayout.findViewById(ViewIds.popup_item_rename).setOnClickListener(popupClickListener);
        qrLayout.findViewById(ViewIds.popup_item_facebook).setOnClickListener(popupClickListener);
        popupMenu = new PopupWindow(this);
        Drawable bd = getResources().getDrawable(
                DrawableIds.menu_bg);
        popupMenu.setBackgroundDrawable(bd);
        popupMenu.setContentView(qrLayout);
        Resources resource = getResources();

        // Dimensions are cast to int pixels, dropping any fraction.
        popupXOffset = (int) resource
                .getDimension(DimenIds.action_bar_popup_padding_x);

        popupYOffset = (int) resource
                .getDimension(DimenIds.action_bar_popup_padding_y);

        popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    
        popupMenu.update();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Only a display exactly 240 pixels wide counts as narrow.
        if (displayMetrics.widthPixels == narrowScreenWidth) {
            narrowScreen = true;
        } else {
            narrowScreen = false;
        }
        // The observer is attached to cardCursor in onStart and deleteCard and detached in onStop.
        cardObserver = new CardContentObserver(this, new Handler());
        // Cards left in recognize_state 1 are handed back to BCRService as soon as the viewer
        // opens, unless the service is running.
        resumePendingRecognition();

        // id of the MyCards group
        final Cursor systemCursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[] { "_id" },
                "sync_gid='MyCards'", null, null);
        // systemGroupId stays -1 when no group has sync_gid MyCards. queryCards then lists all
        // cards for category -1 instead of those outside that group.
        long systemGroup = -1;
        if (systemCursor.moveToNext()) {
            systemGroup = systemCursor.getLong(0);
        }
        systemCursor.close();
        systemGroupId = systemGroup;
    }

    /**
     * Queries _id and recognize_state for the current list in sortOrder. Category -1 gives cards
     * outside the MyCards group, or all cards when that group is missing; -2 gives MY_CARDS_URI;
     * any other value gives that group's cards. Callers depend on the column order: id at 0 and
     * recognition state at 1.
     */
    final Cursor queryCards() {
        final String[] QUERY_PROJECTJONS = {
                "_id", "recognize_state"
        };

        logger.debug("groupId is  " + mCategoryId);
        Uri uri = null;
        if (mCategoryId == -1) {
            if (systemGroupId > 0) {
                uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.OUTSIDE_GROUP_URI, systemGroupId);
            } else {
                // all cards
                uri = ProviderSyncHelper.CardsColumns.CONTENT_URI;
            }
        } else if (mCategoryId == -2) {
            // my cards
            uri = ProviderSyncHelper.CardsColumns.MY_CARDS_URI;
        } else {
            uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI, mCategoryId);
        }
        Cursor cursor = getContentResolver().query(uri, QUERY_PROJECTJONS, null, null, sortOrder);
        return cursor;
    }

    /**
     * Re-renders the card at mPosition from the existing cardCursor without the image loader. It
     * finishes when the cursor is empty, clamps the position, loads the card's data, updates the
     * state and position views, and draws the front or back image directly.
     */
    final void refreshCards() {

        Cursor cursor = cardCursor;
        if (cursor != null) {

            mCardCount = cursor.getCount();
            if (mCardCount <= 0) {
                finish();
                return;
            }

            pageCountText = "/" + Integer.toString(mCardCount);
            if (mPosition >= mCardCount) {
                mPosition = mCardCount - 1;
            }

            cursor.moveToPosition(mPosition);
            long cardId = cursor.getLong(0);
            loadCardInfo(cardId);
            updateBatchButtonState();
            updatePositionText();
            showCardImage(showOtherImage);

        }

    }

    /**
     * Routes finished sub-activities by request code and handles only RESULT_OK. 10 and 11 resume
     * LinkedIn actions after login, 15 saves a cropped back image, 16 imports a gallery JPEG and
     * sends a copy to cropping, and 17 sends a system-camera photo to cropping. 18, 19 and 20
     * replace the front image with the captured or chosen file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imageFILE = "";
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 10:
                sendLinkedInMessage();
                break;
            case 11:
                openLinkedInSearch();
                break;
            case 15: {
                // The crop screen returns both the full and the trimmed image path, which
                // saveCardImagePaths stores as the back image of mCardId.
                String fileName = data.getStringExtra("image_path");
                String trimedFileName = data.getStringExtra("trimed_image_path");
                saveCardImagePaths(this, mCardId, fileName, trimedFileName);
                break;
            }
            case 16: {
                // Needs storage ready and a result intent; the picked image's row is then queried
                // for its mime type.
                if (((BcrApplication) getApplication()).isStorageReady()
                        && data != null) {
                    Uri imageUri = data.getData();
                    Cursor imageCur = getContentResolver().query(imageUri,
                            new String[] {
                                    "_data",
                                    "mime_type"
                            }, null, null, null);
                    if (imageCur != null && imageCur.getCount() > 0) {
                        imageCur.moveToFirst();
                        imageCur.getString(imageCur.getColumnIndexOrThrow("_data"));

                        // only JPEG images are accepted
                        String mimetypeStr = imageCur.getString(imageCur
                                .getColumnIndexOrThrow("mime_type"));
                        // Anything other than image/jpeg, including a missing mime type, gets a
                        // toast and goes no further.
                        if (!"image/jpeg".equals(mimetypeStr)) {
                            Toast.makeText(this,
                                    StringIds.importRequiredJpegImage,
                                    Toast.LENGTH_SHORT).show();
                            imageUri = null;
                        }
                        if (imageUri != null) {
                            String originalFilePath = null;
                            // The file path is read through a second query, while the first cursor
                            // stays open until after this block.
                            Cursor cur = getContentResolver()
                                    .query(imageUri,
                                            new String[] {
                                                "_data"
                                            },
                                            null,
                                            null, null);
                            if (cur != null) {
                                if (cur.moveToFirst())
                                    originalFilePath = cur.getString(0);
                                cur.close();
                            }
                            if (originalFilePath != null) {
                                File originalFile = new File(originalFilePath);
                                if (originalFile.exists()) {
                                    // The picked file is copied into IMAGE_DIR under a new name,
                                    // so cropping works on the copy. If the copy fails, nothing
                                    // else happens.
                                    String uniqueID = CardUtils.generateFileName()
                                            + ".jpg";
                                    String newFilePath = PathConstants.IMAGE_DIR + uniqueID;
                                    File destFile = new File(
                                            newFilePath);
                                    if (CardUtils.copyFile(originalFile,
                                                destFile)) {
                                        openDealImage(this, newFilePath);
                                    }

                                } else {
                                    logger.error("go2DealImage:bitmap is null");
                                }
                            } else {
                                Toast.makeText(
                                        this,
                                        StringIds.importNoImageSpecified,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    if (imageCur != null) {
                        imageCur.close();
                    }
                }
                break;
            }
            case REQUEST_CODE_IMPORT_FROM_CAMERA_TRIM_MODE: {
                // currentImagePath was set by startCapture before the camera opened, or restored
                // after recreation.
                openDealImage(this, currentImagePath);
                break;
            }
            case 18:
                imageFILE = data.getStringExtra("image_path");
                saveCardImage(mCardId, imageFILE);
                break;
            case 19: {
                Uri selectedImage = data.getData();
                // Request 19 returns a content URI, which is converted to a file path before
                // saving; request 18 returns the path directly in image_path.
                imageFILE = CardUtils.getPathFromUri(this, selectedImage);
                saveCardImage(mCardId, imageFILE);
                break;
            }
            case REQUEST_CODE_IMPORT_FROM_CAMERA_BATCH_MODE: {
                saveCardImage(mCardId, currentImagePath);
                break;
            }
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Releases everything onStart built: stops the image loader, detaches the observer and closes
     * the card cursor, empties cardInfoList, clears the image views and recycled bitmaps, then
     * releases CardData. onStart rebuilds each part, so the two methods must stay paired.
     */
    @Override
    protected void onStop() {
        logger.debug("onStop");

        super.onStop();
        if (imageLoader != null) {
            imageLoader.cancel();
            imageLoader.stop();
            imageLoader = null;
        }

        // The observer is removed before the cursor is closed.
        if (cardCursor != null) {
            cardCursor.unregisterContentObserver(cardObserver);
            cardCursor.close();
        }

        cardInfoList.clear();
        mainImageView.clear();
        imageTouchHandler.recycleAll();
        for (ImageViewTouchBase imageView : imageViews) {
            imageView.clear();
        }
        CardData.release();
    }

    /**
     * Back first closes the note editor, asking through dialog 4 when the text differs from the
     * saved note (a null note compares as empty); otherwise it closes an open popup menu. The menu
     * key does nothing while a recognition state is shown, every other key gets default handling,
     * and the handled cases return true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(ViewIds.note_layout).getVisibility() == View.VISIBLE) {
            String note_text = noteEditor.getText().toString();
            if (!note_text.equals(note == null ? "" : note)) {
                showDialog(4);
            } else {
                findViewById(ViewIds.card_view_layout).setVisibility(View.VISIBLE);
                findViewById(ViewIds.card_button_layout).setVisibility(View.VISIBLE);
                findViewById(ViewIds.note_layout).setVisibility(View.GONE);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_MENU && !emptyState) {
            // no options menu while a recognition state is shown
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Handles the option items; the super call's result is ignored and true is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case menuEditId: {
                logger.debug("menu_edit clicked");
                LogAgent2.log(1096);
                // Editing depends on the card's recognition state read from the provider. State 1
                // asks the user to wait; state 2 reopens the capture screen to recognize the
                // stored image again unless BCRService is busy. State 3 and any other state open
                // EditContactActivity2 with edit_contact_from 6 or 1.
                Cursor cursor = getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[] {
                        "_id", "recognize_state"
                    },
                    "_id = " + mCardId, null, null);
                // Requires a card row for mCardId, because moveToFirst is not checked.
                cursor.moveToFirst();
                int recognize_state = cursor.getInt(1);
                switch (recognize_state) {
                    case 1:
                        Toast.makeText(this, StringIds.recognizingPleaseWait, Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        if (!CardUtils.isSdCardAvailable()) {
                            Toast.makeText(this, StringIds.sdCardUnavailable, Toast.LENGTH_LONG).show();
                            break;
                        }
                        if (!BCRService.running) {
                            final String[] PROJECTJONS = new String[] { "data1" };
                            final ContentResolver resolver = getContentResolver();
                            // data1 of the first mimetype 12 row is passed as the file to
                            // recognize, and it stays null when the card has no image row.
                            final Cursor cursor2 = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                    PROJECTJONS, "contact_id=" + mCardId
                                            + " AND content_mimetype=12", null, null);
                            String fileName = null;
                            if (cursor2.moveToNext()) {
                                fileName = cursor2.getString(0);
                            }
                            cursor2.close();
                            final Intent intent = new Intent(
                                    "com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
                            intent.setPackage(getPackageName());
                            intent.putExtra(
                                    "com.pelrofen.BizCardReaderPreview.to_recognize_the_patch_mode_from_cardholder",
                                    true);
                            intent.putExtra("com.pelrofen.BizCardReaderPreview.card_id", mCardId);
                            intent.putExtra(
                                    "com.pelrofen.BizCardReaderPreview.orginal_file_name",
                                    fileName);
                            startActivity(intent);
                        } else {
                            Toast.makeText(this, StringIds.recognizingPleaseWait, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 3: {
                        if (!CardUtils.isSdCardAvailable()) {
                            Toast.makeText(this, StringIds.sdCardUnavailable, Toast.LENGTH_LONG).show();
                            // This branch closes the cursor itself because it returns before the
                            // shared close below.
                            cursor.close();
                            return true;
                        }
                        final Intent editIntent = new Intent(this, EditContactActivity2.class);
                        editIntent.putExtra("edit_contact_from", 6);
                        editIntent.putExtra("contact_id", mCardId);
                        startActivity(editIntent);
                        break;
                    }
                    default: {
                        final Intent intent = new Intent(this, EditContactActivity2.class);
                        intent.putExtra("edit_contact_from", 1);
                        intent.putExtra("contact_id", mCardId);
                        startActivity(intent);
                        break;
                    }
                }
                cursor.close();
                break;
            }
            case menuShareId: {
                logger.debug("menu_share clicked");
                shareCard(this, mCardId);
                break;
            }
            case menuExportId: {
                logger.debug("menu_take_photo Menu_Export_QRCode mTargetCategoryId=" + mCategoryId);
                boolean storageAvailabled = false;
                // Export needs the SD card and enough free storage. ExportQRCodeTask runs only
                // when both hold; otherwise one toast names the failing check.
                if (CardUtils.isSdCardAvailable()) {
                    if (CardUtils.hasEnoughStorage()) {
                        storageAvailabled = true;
                    } else {
                        Toast.makeText(this, StringIds.storageNotEnough, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, StringIds.sdCardUnavailable, Toast.LENGTH_LONG).show();
                }

                if (storageAvailabled) {
                    new ExportQRCodeTask(this).execute();
                }
                break;
            }
            case menuDeleteId:
                showDeleteDialog();
                LogAgent2.log(1094);
                break;
            // Rotates the shown side a quarter turn by adding 90 to its stored rotation modulo
            // 360; for example, 270 becomes 0. The back rotation is used only while the toggle is
            // enabled and showing the back.
            case menuRotateId: {
                rotatePosition = mPosition;
                int degree = 0;
                try {
                    CardData dataSet = cardInfoList.get(0);
                    if (enableSwitch) {
                        if (showOtherImage) {
                            degree = (dataSet.backRotation + 90) % 360;
                        } else {
                            degree = (dataSet.rotation + 90) % 360;
                        }
                    } else {
                        degree = (dataSet.rotation + 90) % 360;
                    }
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                    degree = 0;
                }
                updateImageRotation(this, mCardId, degree, showOtherImage);
                logger.debug("rotate menu enableSwitch=" + enableSwitch + " enableShowOtherImg=" + showOtherImage + " degree=" + degree);
                break;
            }
            default:
                logger.debug("non menu clicked");
                break;
        }
        return true;
    }

    /**
     * Closes the popup menu whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        logger.debug("onPause()");
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        super.onPause();
    }

    /**
     * Saves the position, card id and any pending camera file path under the keys
     * onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        cardChanged = true;

        outState.putInt(contactPositionKey, mPosition);
        outState.putLong(contactIdKey, mCardId);
        logger.debug("onSaveInstanceState mPosition=" + mPosition + " mCardId=" + mCardId);
        if (currentImagePath != null) {
            outState.putString("mCurrentImagePath", currentImagePath);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the viewing state each time the activity becomes visible. It sets up CardData and the
     * single list slot, queries the card list, realigns mPosition to mCardId and attaches the
     * observer. It then creates the image loader, animations, detectors and touch handling, and
     * shows the card. With no cursor or no cards the activity finishes.
     */
    @Override
    protected void onStart() {
        logger.debug("onStart");
        super.onStart();
        CardData.init(getResources());
        cardInfoList.add(new CardData());

        cardCursor = queryCards();
        Cursor cursor = cardCursor;

        // If the row at mPosition is not mCardId, the list is scanned for it; for example, the
        // intent said 3 but the card now sits at 5. A position past the end yields id 0 and skips
        // the scan, and an id that is not found keeps mPosition for the clamp below.
        if (mCardId > 0 && cursor != null) {
            long id = 0;
            if (cursor.moveToPosition(mPosition)) {
                id = cursor.getLong(0);
            }
            if (id != mCardId && id > 0) {
                boolean move = cursor.moveToFirst();
                while (move) {
                    id = cursor.getLong(0);
                    if (id == mCardId) {
                        mPosition = cursor.getPosition();
                        break;
                    }
                    move = cursor.moveToNext();
                }
            }
        }

        if (cardCursor != null) {
            cardCursor.registerContentObserver(cardObserver);

            imageTouchHandler = new BitmapRecycler();
            mainImageView = (ImageViewTouch) findViewById(ViewIds.main_image);
            mainImageView.setRecycler(imageTouchHandler);
            imageLoader = new CardImageLoader(
                    getContentResolver());
            inAnimations = new Animation[] {
                    AnimationUtils.loadAnimation(this, AnimIds.double_card_fade_in),
                    AnimationUtils.loadAnimation(this, AnimIds.fade_in_card_show),
            };
            outAnimations = new Animation[] {
                    AnimationUtils.loadAnimation(this, AnimIds.double_card_fade_out),
                    AnimationUtils.loadAnimation(this, AnimIds.fade_out_card_disappear),
            };

            // finds the two image views
            imageViews[0] = (ImageViewTouchBase) findViewById(ViewIds.current_image);
            imageViews[1] = (ImageViewTouchBase) findViewById(ViewIds.next_image);

            // Both image views start invisible; showCardImage makes the current one visible when
            // it draws.
            for (ImageViewTouchBase imageView : imageViews) {
                imageView.setVisibility(View.INVISIBLE);
                imageView.setRecycler(imageTouchHandler);
            }
            gestureDetector = new GestureDetector(this, new CardGestureListener(this, (byte) 0));
            scaleDetector = new ScaleDetector(this,
                    new CardScaleListener(this, (byte) 0));

            CardGestureHandler viewGuestureDetector = new CardGestureHandler(this);
            CardTouchListener touch = new CardTouchListener(this, viewGuestureDetector);
            // Touches on the card background go through CardTouchListener with its own
            // CardGestureHandler.
            findViewById(ViewIds.card_background).setOnTouchListener(touch);
            findViewById(ViewIds.card_background).setPadding(10, 10, 10, 10);

            // showOtherImage is not reset by onStop, so a back image that was showing is redrawn
            // directly by refreshCards; otherwise the card is shown through the image loader.
            if (showOtherImage) {
                refreshCards();
            } else {
                mCardCount = cardCursor.getCount();
                if (mCardCount <= 0) {
                    finish();
                    return;
                }

                pageCountText = "/" + Integer.toString(mCardCount);
                if (mPosition >= mCardCount) {
                    mPosition = mCardCount - 1;
                }
                logger.debug("numberStr=" + pageCountText);
                showCardAt(mPosition);
            }
        } else {
            finish();
        }
    }

    /**
     * Creates the managed dialogs opened with showDialog. Ids 1 and 2 share ViewCardDialog, 3 is a
     * non-cancelable export spinner, 4 asks whether to discard changed note text, and 5 is a
     * non-cancelable horizontal progress bar starting at 0. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
            case 2: {
                ViewCardDialogListener listener = new ViewCardDialogListener(this);
                dialog = new ViewCardDialog(this, listener);
                break;
            }
            case 3:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(StringIds.exportingMsg));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                dialog = progressDialog;
                break;
            case 4: {
                dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(StringIds.abandonNote).setMessage(StringIds.noteChangedNotSaved)
                .setPositiveButton(StringIds.delete, new DiscardNoteListener(this))
                .setNegativeButton(StringIds.cancel, new KeepNoteListener(this)).create();
                break;
            }
            case 5:
                importProgressDialog = new ProgressDialog(this);
                importProgressDialog.setMessage(getString(StringIds.importQQMsg));
                importProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                importProgressDialog.setCancelable(false);
                importProgressDialog.setProgress(0);
                dialog = importProgressDialog;
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * All five items share order 1, so they appear in the order they are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, menuEditId, 1, StringIds.menuModify).setIcon(DrawableIds.full_menu_edit_selector);
        menu.add(0, menuShareId, 1, StringIds.menuShare).setIcon(DrawableIds.full_menu_share_selector);
        menu.add(0, menuExportId, 1, StringIds.menuExportQuickmark).setIcon(DrawableIds.full_menu_qr_code_selector);
        menu.add(0, menuDeleteId, 1, StringIds.menuViewCardDelete).setIcon(DrawableIds.trashcan);
        menu.add(0, menuRotateId, 1, StringIds.menuRotate).setIcon(DrawableIds.image_rotate);
        return true;
    }

    /**
     * Reads back the position, card id and pending camera path saved by onSaveInstanceState.
     * Android calls this after onStart, so the card shown during onStart came from the values set
     * in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mPosition = savedInstanceState.getInt(contactPositionKey);
        mCardId = savedInstanceState.getLong(contactIdKey);
        logger.debug("onRestoreInstanceState mPosition=" + mPosition + " mCardId=" + mCardId);
        currentImagePath = savedInstanceState.getString("mCurrentImagePath");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        logger.debug("onResume");
        super.onResume();
    }

    /**
     * Dispatches taps by view id after closing any open popup. Contact actions (call, SMS, email,
     * web, map) use the arrays updateCardViewStatus loaded: with two or more values the user picks
     * one, with one it is used directly, and with none a toast says so. Other ids open, save or
     * cancel the note editor, toggle or add the back image, delete, edit or capture a new front
     * image.
     */
    @Override
    public void onClick(View v) {
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        int tappedId = v.getId();
        if (tappedId == ViewIds.popup_item_call) {
            if (phones != null) {
                if (phones.length >= 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(StringIds.selectDial);
                    dialog.setItems(phoneLabels, new CallSelectListener(this));
                    dialog.create();
                    dialog.show();
                } else {
                    // A single number is dialed directly with ACTION_CALL, and a failure to start
                    // the call is only printed.
                    String mobile = "tel:" + phones[0];
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(mobile));
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(this, StringIds.noPhone, Toast.LENGTH_SHORT).show();
            }
            LogAgent2.log(1097);
        } else if (tappedId == ViewIds.popup_item_sms) {
            if (phones != null) {
                if (phones.length >= 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(StringIds.selectDial);
                    dialog.setItems(phoneLabels, new SmsSelectListener(this));
                    dialog.create();
                    dialog.show();
                } else {
                    final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    // SMS uses the messaging content type with the number in the address extra,
                    // offered through a chooser.
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("address", phones[0]);
                    startActivity(Intent.createChooser(smsIntent, getString(StringIds.chooserSMS)));
                }
            } else {
                Toast.makeText(this, StringIds.noPhone, Toast.LENGTH_SHORT).show();
            }
            LogAgent2.log(1098);
        } else if (tappedId == ViewIds.popup_item_email) {
            if (emails != null) {
                if (emails.length >= 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(StringIds.selectEmail);
                    dialog.setItems(emails, new EmailSelectListener(this));
                    dialog.create();
                    dialog.show();
                } else {
                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    String email = new String();
                    // A single email opens a mailto URI with ACTION_SENDTO through a chooser.
                    email = emails[0];
                    emailIntent.setData(Uri.parse("mailto:" + email));
                    startActivity(Intent.createChooser(emailIntent, getString(StringIds.chooserEmail)));
                }
            } else {
                Toast.makeText(this, StringIds.noEmail, Toast.LENGTH_SHORT).show();
            }
            LogAgent2.log(1099);
        } else if (tappedId == ViewIds.show_more_info) {

            LogAgent2.log(1102);
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            } else {
                // Places the popup relative to the tapped view. With popupXOffset 40 the x shift
                // is -10, or 30 on a narrow screen after adding 40/4 + 30. The y shift moves up by
                // popupYOffset plus the view height.
                int xoff = -popupXOffset + 30;
                if (narrowScreen) {
                    xoff += popupXOffset / 4 + 30;
                }
                int yoff = -popupYOffset - v.getHeight();
                popupMenu.showAsDropDown(v, xoff, yoff);
                popupMenu.setFocusable(true);
                popupMenu.setTouchable(true);
            }

        } else if (tappedId == ViewIds.note_button) {
            LogAgent2.log(1093);
            findViewById(ViewIds.card_view_layout).setVisibility(View.GONE);
            findViewById(ViewIds.card_button_layout).setVisibility(View.GONE);
            findViewById(ViewIds.note_layout).setVisibility(View.VISIBLE);

            // restore latest editing text
            if (note != null) {
                // The editor starts from the saved note with the cursor at its end, or empty, so
                // Back can compare the text with note to detect edits.
                noteEditor.setText(note);
                noteEditor.setSelection(note.length());
            } else {
                noteEditor.setText("");
            }
        } else if (tappedId == ViewIds.save_note) {
            saveNote();
        } else if (tappedId == ViewIds.cancel_note) {
            // Hide input scene without saving
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Cancel discards the editor text; note keeps its saved value.
            imm.hideSoftInputFromWindow(findViewById(ViewIds.note_layout).getWindowToken(), 2);
            findViewById(ViewIds.card_view_layout).setVisibility(View.VISIBLE);
            findViewById(ViewIds.card_button_layout).setVisibility(View.VISIBLE);
            findViewById(ViewIds.note_layout).setVisibility(View.GONE);
        } else if (tappedId == ViewIds.switch_button) {
            if (noBackImage) {
                // Without a back image, the button offers taking a photo or picking one from the
                // gallery, once the storage check passes.
                if (checkStorageAvailable()) {
                    String[] items = {
                            getString(StringIds.takePhoto), getString(StringIds.selectFromGallery)
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(StringIds.addBackImageTitle);
                    builder.setItems(items, new BackImageSourceListener(this));
                    builder.create();
                    builder.show();
                } else if (!CardUtils.isSdCardAvailable()) {
                    Toast.makeText(this, StringIds.sdCardUnavailable,
                            Toast.LENGTH_LONG).show();
                } else if (!CardUtils.hasEnoughStorage()) {
                    Toast.makeText(this, StringIds.storageNotEnough, Toast.LENGTH_LONG).show();
                }
            } else {
                // With a back image, a tap at the position already toggled flips between sides,
                // while the first tap at a new position shows the back and records the position.
                // Either way a message is posted 100 ms later and the image is drawn at once.
                rotateStep = 0;
                rotatePosition = -1;
                enableSwitch = true;
                if (switchPosition == mPosition) {
                    showOtherImage = !showOtherImage;
                    if (showOtherImage) {
                        handler.sendEmptyMessageDelayed(msgShowOther, 100);
                    } else {
                        handler.sendEmptyMessageDelayed(msgHideOther, 100);
                    }
                } else {
                    showOtherImage = true;
                    switchPosition = mPosition;
                    handler.sendEmptyMessageDelayed(msgShowOther, 100);
                    logger.debug("add_other_image_selectors");
                }
                showCardImage(showOtherImage);
            }
            logger.debug("switch btn is clicked.");
        } else if (tappedId == ViewIds.popup_item_web) {
            if (websites != null) {
                if (websites.length >= 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(StringIds.selectWebsite);
                    dialog.setItems(websites, new WebsiteSelectListener(this));
                    dialog.create();
                    dialog.show();
                } else {
                    String url = new String();
                    url = websites[0];
                    if (!url.contains(httpPrefix) && !url.startsWith("https://")) {
                        url = httpPrefix + url;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } else {
                Toast.makeText(this, StringIds.noWeb, Toast.LENGTH_SHORT).show();
            }
        } else if (tappedId == ViewIds.popup_item_map) {
            if (addresses != null) {
                // Several addresses open a selection dialog handled by AddressSelectListener; a
                // single address goes to the map query after Uri.encode, so spaces and other
                // reserved characters are escaped.
                if (addresses.length >= 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(StringIds.selectAddress);
                    dialog.setItems(addresses, new AddressSelectListener(this));
                    dialog.create();
                    dialog.show();
                } else {
                    // The address text is encoded and appended to the maps query.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(addresses[0]))));
                }
            } else {
                Toast.makeText(this, StringIds.noAddress, Toast.LENGTH_SHORT).show();
            }
        } else if (tappedId == ViewIds.delete_button) {
            // The delete button uses the same confirmation dialog as the menu item.
            showDeleteDialog();
        } else if (tappedId == ViewIds.edit_button) {
            final Intent intent = new Intent(this, EditContactActivity2.class);
            intent.putExtra("edit_contact_from", 6);
            intent.putExtra("contact_id", mCardId);
            // The edit button passes the front image path along with the card id, while
            // edit_info_button opens the same editor without it.
            String mainImagePath = cardInfoList.get(0).imagePath;
            intent.putExtra("image_path", mainImagePath);
            startActivity(intent);
        } else if (tappedId == ViewIds.add_card_place_holder) {
            // A new front image is captured only with mounted storage and 2 MiB free;
            // startCapture(false) replaces the front image through request 18 or 20.
            if (checkStorageAvailable()) {
                startCapture(false);
            }
        } else if (tappedId == ViewIds.edit_info_button) {
            final Intent intent = new Intent(this, EditContactActivity2.class);
            intent.putExtra("edit_contact_from", 6);
            intent.putExtra("contact_id", mCardId);
            startActivity(intent);
        }
    }
}
