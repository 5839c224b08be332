/*
 * Shows the user's own business cards from a single card group, one at a time. From here the user
 * can page through them, flip between front and back images, choose the default card, and add,
 * edit, rotate, share or delete cards. onStart builds the views, image loader and gesture
 * detectors, then calls reloadCards. reloadCards reads the group cursor and several per-card
 * provider queries into a list of MyCardItem and appends an "add new card" placeholder. showCardAt
 * and showCardInfo render the entry at an index. The static helpers let listener classes act on
 * the shared fields cards, cardCount, currentIndex and currentCardId. onStop undoes what onStart
 * set up: it closes the cursor, stops the loader and recycles bitmaps.
 */
package com.pelrofen.camcard.mycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.camcard.AnimIds;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrMainActivity;
import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.DimenIds;
import com.pelrofen.camcard.DrawableIds;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.EmailSignatureRecognizeActivity;
import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.cardholder.ViewCard;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.gesture.ScaleDetector;
import com.pelrofen.log.LogAgent2;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.view.BitmapRecycler;
import com.pelrofen.view.ImageViewTouch;
import com.pelrofen.view.ImageViewTouchBase;
import com.pelrofen.view.RotatedBitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles clicks for the flip button and the default-card checkbox, which onCreate registers with
 * this listener.
 */
public class MyCardActivity extends Activity implements android.view.View.OnClickListener {

    /**
     * Set once the add-card dialog has been shown from onStart, so later onStart calls on the same
     * instance do not prompt again when only the placeholder exists.
     */
    private boolean promptShown;
    /**
     * Passes the index, the list and the cardListener queue to cardLoader with a callback bound to
     * that index, then fills the text fields at once; cardLoader is null before onStart and after
     * onStop, and then only the text is updated.
     */
    private void showCardAt(int i) {
        CardLoadedCallback loadedCallback = new CardLoadedCallback(this, i);
        if (cardLoader != null)
            cardLoader.load(i, loadedCallback, cards, cardListener);
        showCardInfo(i);
    }

    /**
     * Registered on cardCursor when reloadCards first queries it and unregistered in onStop before
     * the cursor is closed.
     */
    private CardObserver cardObserver;
    /**
     * Holds -1 from onCreate; onAddCardOptionSelected sets it to cardCount so reloadCards can move
     * the selection to the last entry.
     */
    int lastIndex;

    private CardImageLoader cardLoader;
    /**
     * Built in onStart with a CardScaleListener, next to the tap/fling gestureDetector.
     */
    ScaleDetector swipeDetector;

    /**
     * Moves by a relative offset and ignores moves past either end; for example, with currentIndex
     * 2, cardCount 3 and offset +1, index 3 fails the range check and nothing happens.
     * currentIndex itself is not assigned here.
     */
    static void showCardByOffset(MyCardActivity activity, int offset) {
        int index = activity.currentIndex + offset;
        if (index >= 0 && index < activity.cardCount) {
            activity.showCardAt(index % activity.cardCount);
        }
    }

    /**
     * Removes the current card from the list, deletes its image files and marks the contact.
     * Returns whether the removed card was the default card.
     */
    static boolean deleteCurrentCard(MyCardActivity activity) {
        // The id is read before the remove, because removing the entry shifts later entries down
        // to this index.
        long cardId = ((MyCardItem) activity.cards.get(activity.currentIndex)).id;
        activity.cards.remove(activity.currentIndex);
        // Keeps cardCount equal to the list size, placeholder included, for the callers that
        // re-show the list.
        activity.cardCount = activity.cards.size();
        // The files leave the current account's image sync folder.
        ContactSyncUtil.ImageSync store = new ContactSyncUtil.ImageSync(activity.getApplicationContext());
        // Reads data2 as a file path from every data row of this contact whose content_mimetype is
        // 12 or 13.
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
        Cursor cursor = activity.getContentResolver()
                .query(uri, new String[]{"data2"}, "content_mimetype=12 OR content_mimetype=13", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null or empty path are skipped, so only real files are deleted
                // locally and from the sync store by file name.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    file.delete();
                    store.deleteFileLocal(file.getName());
                }
            }
            cursor.close();
        }
        // Runs after the files are gone, so the card's sync state for this id is set whatever the
        // file deletions returned.
        ProviderSyncHelper.updateSyncState(activity.getApplicationContext(), cardId, 2, true);
        // Compares against the default card id, not the index, so the caller learns whether a new
        // default must be chosen.
        return cardId == activity.currentCardId;
    }

    /**
     * which is the item position from showCardSourceDialog: 0 camera, 1 gallery, 2 manual entry, 3
     * email signature.
     */
    static void onAddCardOptionSelected(MyCardActivity activity, int which) {
        switch (which) {
            case 0:
                activity.startCardCapture(false);
                break;
            case 1:
                // Request code 12 comes back in onActivityResult, where a JPEG pick is opened in
                // ViewImageActivity as a new card.
                activity.pickImageFromGallery(12);
                break;
            case 2:
                {
                    Intent intent = new Intent(activity, EditContactActivity2.class);
                    // Origin code 5 marks the manual add path; the edit menu item sends 1 with a
                    // contact_id instead.
                    intent.putExtra("edit_contact_from", 5);
                    intent.putExtra("add_my_card", true);
                    intent.putExtra("group_id", activity.groupId);
                    activity.startActivity(intent);
                    break;
                }
            case 3:
                {
                    Intent intent = new Intent(activity, EmailSignatureRecognizeActivity.class);
                    intent.putExtra("add_my_card", true);
                    intent.putExtra("group_id", activity.groupId);
                    activity.startActivity(intent);
                    break;
                }
            default:
                break;
        }
        // Set for every choice, including cancelled or unknown ones; reloadCards compares it with
        // the rebuilt cardCount.
        activity.lastIndex = activity.cardCount;
    }

    /**
     * Both branches read the first list entry. A positive id becomes the stored default.
     * Otherwise, such as when only the placeholder with id -1 is left, the stored default is
     * cleared to -1 and false is returned.
     */
    static boolean changeMyCardDefaultId(MyCardActivity activity) {
        long cardId;
        if (activity.currentIndex == 0) {
            cardId = ((MyCardItem) activity.cards.get(activity.currentIndex)).id;
        } else {
            cardId = ((MyCardItem) activity.cards.get(0)).id;
        }
        activity.log.debug("changeMyCardDefaultId mCurrentPosition=" + activity.currentIndex + " id=" + cardId);
        boolean changed;
        if (cardId > 0L) {
            activity.currentCardId = cardId;
            CardUtils.setMyCardId(activity, cardId);
            changed = true;
        } else {
            CardUtils.setMyCardId(activity, -1L);
            changed = false;
        }
        return changed;
    }

    static void showFirstCard(MyCardActivity activity) {
        activity.showCardAt(0);
    }

    static void refreshCards(MyCardActivity activity) {
        activity.reloadCards(false);
    }

    /**
     * Starts a back-image capture; the result arrives under request code 11 (system camera) or 15
     * (in-app capture).
     */
    static void captureBackImage(MyCardActivity activity) {
        activity.startCardCapture(true);
    }

    /**
     * Request code 13 makes onActivityResult copy the picked file into the image folder before
     * processing it.
     */
    static void pickBackImage(MyCardActivity activity) {
        activity.pickImageFromGallery(13);
    }

    /**
     * Rebuilds the card list; the last entry is a placeholder for adding a new card.
     */
    private void reloadCards(boolean flag) {
        // Taken before the list is rebuilt, since cardCount changes below; it decides whether the
        // placeholder must be re-shown.
        boolean wasLastCard = currentIndex == cardCount - 1;
        // The same list object is reused after the first call, so listener classes holding this
        // activity always see the current contents.
        if(cards == null){
            cards = new ArrayList<MyCardItem>();
        }
        else{
            cards.clear();
        }
        // Reloaded every time, since the default may have changed in another screen.
        currentCardId = CardUtils.getMyCardId(this);
        // With no valid group, no card rows are read and the list holds only the placeholder.
        if(groupId>0){
            MyCardItem.init(getResources());
            // A cursor left closed by onStop is replaced by a fresh query; an open one is
            // requeried. The observer is registered only on a newly created cursor, so it is never
            // registered twice on one cursor.
            if(cardCursor != null && !cardCursor.isClosed()){
                cardCursor.requery();
            }
            else{
                Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI,groupId);
                String projection[] = new String[1];
                projection[0] = "_id";
                // Ordering by created_date ascending keeps page positions stable: older cards
                // first, newest just before the placeholder.
                cardCursor = getContentResolver().query(uri, projection, null, null, "created_date ASC");
                if(cardCursor != null){
                    cardCursor.registerContentObserver(cardObserver);
                }
            }
            boolean found = false;
            if(cardCursor != null){
                int i = 0;
                // For each card id, separate queries fill the item. A query that returns no rows
                // gives empty strings and rotation 0. A null cursor leaves the field at its
                // default.
                while(cardCursor.moveToNext()){
                    MyCardItem item = new MyCardItem();
                    long cardId = cardCursor.getLong(0);
                    item.id = cardId;
                    item.position = i;
                    item.setDefaultImage(DrawableIds.defaultCardImage);
                    Cursor mycursor = ViewCard.queryCardName(this, cardId);
                    if(mycursor != null){
                        if(mycursor.moveToFirst()){
                            item.name = mycursor.getString(0);
                        }else{
                            item.name = "";
                        }
                        mycursor.close();
                    }
                    // Column 0 is the front path, 1 its rotation and 2 the trimmed path, matching
                    // the getString/getInt calls below.
                    mycursor = ViewCard.queryCardImages(this, cardId);
                    if(mycursor != null){
                        if(mycursor.moveToFirst()){
                            item.frontImagePath = mycursor.getString(0);
                            item.frontTrimmedPath = mycursor.getString(2);
                            item.frontRotation = mycursor.getInt(1);
                        }else{
                            item.frontImagePath = "";
                            item.frontTrimmedPath = "";
                            item.frontRotation = 0;
                        }
                        mycursor.close();
                    }
                    mycursor = ViewCard.queryCardBackImage(this, cardId);
                    if(mycursor != null){
                        if(mycursor.moveToFirst()){
                            item.backImagePath = mycursor.getString(0);
                            item.backRotation = mycursor.getInt(1);
                        }else{
                            item.backImagePath = "";
                            item.backRotation = 0;
                        }
                        mycursor.close();
                    }
                    // From the content_mimetype 4 row, column 1 (data6) becomes the company and
                    // column 0 (data4) the title.
                    mycursor = getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId), new String[] {
                            "data4", "data6"
                    }, "content_mimetype = 4", null, null);
                    if(mycursor != null){
                        if(mycursor.moveToFirst()){
                            item.company = mycursor.getString(1);
                            item.title = mycursor.getString(0);
                        }else{
                            item.company = "";
                            item.title = "";
                        }
                        mycursor.close();
                    }
                    // From the content_mimetype 15 row, data1 becomes the avatar file path shown
                    // by showCardInfo.
                    mycursor = getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId), new String[] {
                            "data1"
                    }, "content_mimetype = 15", null, null);
                    if(mycursor != null){
                        if(mycursor.moveToFirst()){
                            item.avatarPath = mycursor.getString(0);
                        }else{
                            item.avatarPath = "";
                        }
                        mycursor.close();
                    }
                    if(currentCardId == cardId){
                        found = true;
                        // Only the first load after onCreate jumps to the default card; later
                        // reloads, such as from the observer, keep the user's current page.
                        if(initialLoad){
                            currentIndex = i;
                        }
                    }
                    cards.add(item);
                    i++;
                }
                cardCount = cards.size();
            }
            // When the stored default no longer matches any card (for example, it was deleted),
            // the oldest card becomes the default and is saved; with no cards, the stored id stays
            // as it was.
            if(!found && cardCount>0){
                currentCardId = ((MyCardItem)cards.get(0)).id;
                CardUtils.setMyCardId(this, currentCardId);
            }

        }
        // The placeholder uses id -1, which showCardInfo, menu handling and changeMyCardDefaultId
        // test for; with 2 real cards it gets position 2 and cardCount becomes 3.
        MyCardItem temp = new MyCardItem();
        temp.id = -1L;
        temp.name = getString(StringIds.addNewCard);
        temp.frontImagePath = null;
        temp.frontTrimmedPath = null;
        temp.backImagePath = null;
        temp.position = cards.size();
        cards.add(temp);
        cardCount = cards.size();
        // Shows the card area, hides the progress layout and clears the zoomed image view before
        // the first card is drawn.
        View rotate = findViewById(ViewIds.cardContainer);
        View progressView = findViewById(ViewIds.progressLayout);
        rotate.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        mainImageView.clear();
        rotate.getRootView().requestLayout();

        // Because the placeholder is always appended last with id -1, the id clause fails here,
        // and the jump happens only when cardCount is below 2.
        if(lastIndex != -1 && lastIndex < cardCount
                && (((MyCardItem)cards.get(cardCount - 1)).id != -1L || cardCount < 2)){
            currentIndex = cardCount - 1;
        }

        // More than one entry means at least one real card besides the placeholder.
        if(cardCount>1){
            // Opened in add mode, the screen lands on the placeholder so the add-card dialog shown
            // from onStart sits over it.
            if(addMyCardMode){
                currentIndex = cardCount -1;
                showCardAt(currentIndex);
            }else{
                // Clamps after a deletion; for example, currentIndex 3 with a new cardCount of 3
                // becomes 2.
                if(currentIndex >= cardCount){
                    currentIndex = cardCount - 1;
                }

                if(currentIndex == cardCount -1){
                    flipButton.setVisibility(View.GONE);
                    defaultCheckBox.setEnabled(false);
                    // The placeholder is redrawn on the first load (flag true) or when the user
                    // was on a real card before; if it was already shown, it is left as is.
                    if(flag || !wasLastCard){
                        showCardAt(currentIndex);
                    }
                } else{
                    boolean showBack;
                    Integer flipTag = (Integer)flipButton.getTag();
                    // Tag 2 means the back was showing, so showCardInfo is skipped because it
                    // would reset the tag to 0 or 1 and the view would fall back to the front.
                    if(flipTag != null && flipTag.intValue() == 2){
                        showBack = true;
                    }else{
                        showCardInfo(currentIndex);
                        showBack = false;
                    }
                    showCardImage(showBack);
                    flipButton.setVisibility(View.VISIBLE);
                }
            }

        }else{
            // Only the placeholder is present: with cardCount 1, updateCounter(0) shows "1/1" and
            // the options menu is blocked through menuEnabled.
            showCardAt(0);
            flipButton.setVisibility(View.GONE);
            defaultCheckBox.setEnabled(false);
            updateCounter(cardCount-1);
            menuEnabled = false;
        }

    }

    /**
     * Shows a 1-based position over the total, placeholder included; index 0 of 3 shows "1/3". An
     * index at or past cardCount is printed unchanged.
     */
    private void updateCounter(int i) {
        if(i >= cardCount){
           pageCounter.setText(i+"/"+cardCount);
        }
        else{
            pageCounter.setText((i+1)+"/"+cardCount);
        }
    }

    /**
     * Owned by this activity; onStop closes it but keeps the reference, and reloadCards' isClosed
     * check then queries anew.
     */
    private Cursor cardCursor;
    /**
     * The order of items here must match the switch in onAddCardOptionSelected, which receives the
     * chosen position.
     */
    final void showCardSourceDialog() {
        String items[] = new String[4];
        items[0] = getString(StringIds.takePhoto);
        items[1] = getString(StringIds.chooseFromGallery);
        items[2] = getString(StringIds.inputManually);
        items[3] = getString(StringIds.emailSignature);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.addMyCard);
        builder.setItems(items, new AddCardSourceListener(this));
        builder.create();
        builder.show();
    }

    /**
     * Tag 2 means the back is shown and the button leads to the front; tag 1 means the reverse.
     * onClick and onOptionsItemSelected branch on these tags.
     */
    private void updateFlipButton(boolean showBack) {
        showCardImage(showBack);
        if (showBack) {
            flipButton.setTag(Integer.valueOf(2));
            flipButton.setBackgroundResource(DrawableIds.flipToFront);
            return;
        } else {
            flipButton.setTag(Integer.valueOf(1));
            flipButton.setBackgroundResource(DrawableIds.flipToBack);
            return;
        }
    }

    private static final int SIGNS[] = {
            0, 1, -1
    };

    /**
     * Decodes the chosen side of the current card at full size (inSampleSize 1) into the active
     * card view. If decoding yields null, for example from an empty path or a missing file, the
     * default card drawable is used with rotation 0, so the stored rotation is not applied to it.
     */
    private void showCardImage(boolean showBack) {
        ImageViewTouchBase rotate = cardViews[activeViewIndex];
        rotate.setVisibility(View.VISIBLE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int rotation;
        if (showBack) {
            rotation = ((MyCardItem) cards.get(currentIndex)).backRotation;
        } else {
            rotation = ((MyCardItem) cards.get(currentIndex)).frontRotation;
        }
        Bitmap bitmap;
        if (showBack) {
            bitmap = CardUtils.decodeFile(((MyCardItem) cards.get(currentIndex)).backImagePath, options);
        } else {
            bitmap = CardUtils.decodeFile(((MyCardItem) cards.get(currentIndex)).frontImagePath, options);
        }

        if (bitmap == null) {
            bitmap = CardUtils.decodeResource(getResources(), DrawableIds.defaultCardImage);
            rotation = 0;
        }

        rotate.setImageRotateBitmap(new RotatedBitmap(ViewCard.rotateBitmap(bitmap, rotation)));
    }

    /**
     * Returns null when storage is not ready, no intent came back, or the picked item's mime type
     * is not image/jpeg (a toast is shown in that case). A missing or empty cursor leaves the URI
     * accepted unchecked.
     */
    private Uri getSelectedImageUri(Intent data) {
        Uri uri;
        if ((((BcrApplication) getApplication()).isStorageReady()) && (data != null)) {
            uri = null;
            try {
                String[] projection = new String[1];
                projection[0] = "mime_type";
                uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if ((cursor != null) && (cursor.moveToFirst())) {
                    String mimeType = cursor.getString(0);
                    if (!"image/jpeg".equals(mimeType)) {
                        Toast.makeText(this, StringIds.onlyJpegSupported, Toast.LENGTH_SHORT).show();
                        uri = null;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        } else {
            uri = null;
        }

        return uri;

    }

    /**
     * Resolves a content URI to a file path through the _data column and closes the cursor on both
     * paths. It returns null when storage is not ready, the URI is null, or no row is found.
     */
    private String getImageFilePath(Uri uri)
    {
        if ((((BcrApplication)getApplication()).isStorageReady()) && (uri != null))
        {
            try {
                String[] projection = new String[1];
                projection[0] = "_data";
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if ((cursor != null) && (cursor.moveToFirst())) {
                    String path = cursor.getString(0);
                    cursor.close();
                    return path;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * pathway true is the back-image path: the file is copied into the image folder under a
     * generated name and the copy goes to ViewCard.openDealImage, leaving the gallery original
     * untouched. false opens ViewImageActivity to add a new card to this group.
     */
    private void importMyCardImage(final Uri uri, final boolean pathway) {
        if (uri != null) {
            if (pathway) {
                String imagePath = getImageFilePath(uri);
                if (imagePath != null) {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        String copiedPath = (new StringBuilder(String.valueOf(PathConstants.imageDir))).append(CardUtils.generateFileName()).append(".jpg").toString();
                        File copiedFile = new File(copiedPath);
                        if (CardUtils.copyFile(imageFile, copiedFile)) {
                            ViewCard.openDealImage(this, copiedPath);
                        }
                    }
                }
            } else {
                Intent viewIntent = new Intent(this, ViewImageActivity.class);
                viewIntent.setData(uri);
                viewIntent.putExtra("add_my_card", true);
                viewIntent.putExtra("group_id", groupId);
                this.startActivity(viewIntent);
            }
        }

    }

    private void startCardCapture(boolean back) {
        // The system camera is used only when the user enabled it and storage is ready and
        // writable; otherwise the in-app capture screen runs.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_use_system_camera", false)
                && CardUtils.isStorageReady() && CardUtils.isStorageWritable()) {
            if (back) {
                // The target path is kept in a field and saved in onSaveInstanceState, so
                // onActivityResult can still find the file if the activity was recreated while the
                // camera ran.
                currentImagePath = (new StringBuilder(String.valueOf(PathConstants.imageDir))).append("/").append(CardUtils.generateFileName()).append(".jpg").toString();
                BcrMainActivity.startCameraCapture(this, currentImagePath, 11);
            } else {
                imageFilePath = (new StringBuilder(String.valueOf(PathConstants.imageDir))).append("/").append(CardUtils.generateFileName()).append(".jpg").toString();
                BcrMainActivity.startCameraCapture(this, imageFilePath, 10);
            }
        } else {
            // The in-app capture intent is limited to this package. A back capture waits for
            // result 15 with image paths; a front capture starts without a result and saves the
            // card on its own, using the group id.
            Intent intent = new Intent("com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
            intent.setPackage(getPackageName());
            intent.putExtra("hide_batch_mode", true);
            if (back) {
                intent.putExtra("what_is_it", true);
                startActivityForResult(intent, 15);
            } else {
                intent.putExtra("group_id", groupId);
                intent.putExtra("add_my_card", true);
                startActivity(intent);
            }
        }
    }

    private String imageFilePath;
    String currentImagePath;
    /**
     * mode is the request code, 12 for a new card or 13 for a back image. When no picker activity
     * exists, the exception is printed and nothing starts.
     */
    private void pickImageFromGallery(int mode) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, mode);
        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    private TextView nameText;
    private ImageView cardPhoto;
    private TextView companyText;
    private TextView jobTitleText;
    private Button flipButton;
    private TextView pageCounter;
    private RelativeLayout actionLayout;
    private CheckBox defaultCheckBox;

    /**
     * Read in onCreate and passed to every add-card screen so new cards land in this group.
     */
    long groupId;
    /**
     * Id of the default card, or -1 when none is set; set by the checkbox, reloadCards and
     * changeMyCardDefaultId.
     */
    long currentCardId;
    /**
     * Raw list of MyCardItem; after reloadCards its last entry is always the placeholder.
     */
    ArrayList cards;

    Animation showAnimations[];
    Animation hideAnimations[];

    GestureDetector gestureDetector;

    PopupWindow exchangePopup;
    /**
     * Index into cardViews of the view showCardImage draws into.
     */
    int activeViewIndex;
    private final int leftIndex = 0;
    private final int rightIndex = 0;
    private final int secondIndex = 1;
    private final int thirdIndex = 0;

    private boolean initialLoad;
    private boolean addMyCardMode;
    private boolean menuEnabled;

    /**
     * Two card views, both made invisible in onStart until a card image is drawn.
     */
    final ImageViewTouchBase cardViews[] = new ImageViewTouchBase[2];

    int currentIndex;

    public MyCardActivity()
    {
        this.activeViewIndex = 0;
        this.cardCount = 0;
        this.menuEnabled = true;
        this.promptShown = false;
        this.cardCursor = null;
        this.initialLoad = false;
        this.addMyCardMode = false;
    }

    /**
     * Number of list entries including the placeholder, so a value of 1 means no real card.
     */
    int cardCount;
    private final int modeCapture = 0;
    private final int modeView = 1;
    private final int modeEdit = 2;
    private final int modePick = 3;
    private final int typeFront = 0;
    private final int typeBack = 1;
    private final int typeBoth = 2;
    private final int rotationStep = 90;
    private SharedPreferences prefs;
    static final int tempIntArray[] = new int[1];
    private ImageViewTouch mainImageView;
    /**
     * Queue handed to cardLoader with every load request from showCardAt.
     */
    final LoadQueue cardListener = new LoadQueue();
    /**
     * Shared by the main image view and both card views; onStop recycles all its bitmaps after the
     * views are cleared.
     */
    private BitmapRecycler touchHelper;
    Logger log = LoggerFactory.getLogger("MyCardActivity");

    @Override
    public void onClick(android.view.View v) {
        int i = v.getId();
        if (i == ViewIds.flipButton){
            // Tag 0 is set by showCardInfo when the card has no back image, so the click offers to
            // add one; tags 1 and 2 flip sides. Action 1009 is logged even when storage is
            // unavailable.
            switch((Integer)flipButton.getTag()){
                case 0:
                    if (!CardUtils.isStorageReady()) {
                        Toast.makeText(this, StringIds.storageUnavailable, Toast.LENGTH_LONG).show();
                    } else {
                        String items[] = new String[2];
                        items[0] = getString(StringIds.takePhoto);
                        items[1] = getString(StringIds.chooseFromGallery);
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle(StringIds.addBackImage);
                        builder.setItems(items, new BackImageSourceListener(this));
                        builder.create();
                        builder.show();
                    }
                    LogAgent2.logAction(1009);
                    break;
                case 1:
                    updateFlipButton(true);
                    break;
                case 2:
                    updateFlipButton(false);
                    break;
                default:
                    break;
            }
        }else{
            // Clicks from cardPhoto match neither id and do nothing here.
            if(i == ViewIds.defaultCheckBox){
                long cardId = ((MyCardItem)cards.get(currentIndex)).id;
                // Changing the default is saved and triggers a manual sync only when the id really
                // differs; once checked, the box is disabled so it cannot be unchecked by another
                // click.
                if(cardId != currentCardId){
                    currentCardId = cardId;
                    CardUtils.setMyCardId(this, cardId);
                    defaultCheckBox.setChecked(true);
                    ProviderSyncHelper.requestManualSync(getApplicationContext());
                }
                if(defaultCheckBox.isChecked()){
                    defaultCheckBox.setEnabled(false);
                }
                LogAgent2.logAction(1013);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if(resultCode == RESULT_OK){
            // 10 and 11 follow the system camera paths saved in startCardCapture. 12 and 13 are
            // gallery picks for a new card or a back image. 15 saves the in-app back capture's
            // image paths to the current card.
            switch(requestCode){
                default: break;
                case 10:
                    BcrMainActivity.openViewImage(this, imageFilePath, true);
                    break;
                case 11:
                    ViewCard.openDealImage(this, currentImagePath);
                    break;
                case 12:
                    Uri mInfo = getSelectedImageUri(data);
                    if(mInfo != null){
                        importMyCardImage(mInfo, false);
                    }
                    break;
                case 13:
                    mInfo = getSelectedImageUri(data);
                    if(mInfo != null){
                        importMyCardImage(mInfo, true);
                    }
                    break;

                case 15:
                    String ipath = data.getStringExtra("image_path");
                    String ipathTrim = data.getStringExtra("trimed_image_path");
                    // The paths are stored for the card at currentIndex, so the page must not have
                    // changed while the capture screen was open.
                    ViewCard.saveCardImagePaths(this, ((MyCardItem)cards.get(currentIndex)).id, ipath, ipathTrim);
                    break;
            }


        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills the text fields, avatar, checkbox, flip button and counter for one entry. The
     * placeholder disables the checkbox, hides the flip button and blocks the menu.
     */
    private void showCardInfo(int index) {
        updateCounter(index);
        MyCardItem mycard = (MyCardItem)cards.get(index);
        TextView targetView = nameText;
        String name = mycard.name;
        if(TextUtils.isEmpty(name)){
            name = getString(StringIds.noName);
        }
        targetView.setText(name);
        if (mycard.avatarPath != null && mycard.avatarPath.trim().length() > 0) {
                Bitmap mybitmap = CardUtils.loadAvatar(mycard.avatarPath);
                if (mybitmap == null) {
                    cardPhoto.setImageResource(DrawableIds.avatarLoadFailed);
                } else {
                    cardPhoto.setImageBitmap(mybitmap);
                }

        } else {
            cardPhoto.setImageResource(DrawableIds.defaultAvatar);
        }
        // The currentCardId > 0 test stops the placeholder from showing as default when both ids
        // are -1.
        if (currentCardId == mycard.id && currentCardId > 0) {
            defaultCheckBox.setChecked(true);
            defaultCheckBox.setEnabled(false);
        } else {
            defaultCheckBox.setChecked(false);
            defaultCheckBox.setEnabled(true);
        }
        if (mycard.id == -1L) {
            defaultCheckBox.setEnabled(false);
            flipButton.setVisibility(View.GONE);
            menuEnabled = false;
        } else {
            flipButton.setVisibility(View.VISIBLE);
            menuEnabled = true;
        }
        String backImagePath = ((MyCardItem) cards.get(index)).backImagePath;
        // A blank back path counts as none, so the flip button turns into an add-back button with
        // tag 0.
        if (backImagePath != null && backImagePath.trim().length() > 0) {
            flipButton.setTag(Integer.valueOf(1));
            flipButton.setBackgroundResource(DrawableIds.flipToBack);
        } else {
            flipButton.setTag(Integer.valueOf(0));
            flipButton.setBackgroundResource(DrawableIds.addBackImage);
        }

        MyCardItem item = (MyCardItem) cards.get(index);
        String company = item.company;
        String jobTitle = item.title;
        // Only null falls back to the "no company"/"no title" text; the empty strings set by
        // reloadCards show as empty.
        if (company != null) {
            companyText.setText(company);
        } else {
            companyText.setText(StringIds.noCompany);
        }
        if(jobTitle != null){
            jobTitleText.setText(jobTitle);
        }
        else{
            jobTitleText.setText(StringIds.noTitle);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Key repeats are consumed. A first Menu press is swallowed while menuEnabled is false, so
        // the options menu never opens on the placeholder.
        if (event.getRepeatCount() <= 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    if (!menuEnabled) {
                        return true;
                    }
                    break;

                default:
                    break;

            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids match those added in onCreateOptionsMenu; every selection is reported as
        // handled by returning true.
        switch (item.getItemId()) {
            default:
                break;
            case 2:
                Intent intent2 = new Intent(this, EditContactActivity2.class);
                intent2.putExtra("edit_contact_from", 1);
                intent2.putExtra("add_my_card", true);
                long editCardId = ((MyCardItem) cards.get(currentIndex)).id;
                intent2.putExtra("contact_id", editCardId);
                startActivity(intent2);
                LogAgent2.logAction(1021);
                break;
            case 3:
                {
                    Integer tag = (Integer) flipButton.getTag();
                    MyCardItem card = (MyCardItem) cards.get(currentIndex);
                    int rotation = 0;
                    boolean back;
                    // Tags 0 and 1 mean the front is shown, and 2 the back; a null tag would fail
                    // on unboxing.
                    switch (tag) {
                        case 0:
                        case 1:
                            rotation = card.frontRotation;
                            back = false;
                            break;
                        case 2:
                            rotation = card.backRotation;
                            back = true;
                            break;
                        default:
                            back = false;
                            break;
                    }
                    // Adds a quarter turn and wraps: 270 becomes 360, and 360 % 360 gives 0. The
                    // value is saved in the provider and cached in the item.
                    rotation += 90;
                    int k = rotation % 360;
                    ViewCard.updateImageRotation(this, card.id, k, back);
                    if (back) {
                        card.backRotation = k;
                    } else {
                        card.frontRotation = k;
                    }
                    LogAgent2.logAction(1020);
                    break;
                }
            case 4:
                long shareCardId = ((MyCardItem) cards.get(currentIndex)).id;
                String s = ViewCard.buildCardText(getApplicationContext(), shareCardId);
                // Sends the card text both as sms_body and as EXTRA_TEXT, with the front image
                // file as the stream.
                Intent intent3 = new Intent("android.intent.action.SEND");
                intent3.setType("image/*");
                intent3.putExtra("sms_body", s);
                intent3.putExtra("android.intent.extra.TEXT", s);
                Uri uri = Uri.fromFile(new File(((MyCardItem) cards.get(currentIndex)).frontImagePath));
                intent3.putExtra("android.intent.extra.STREAM", uri);
                startActivity(intent3);
                LogAgent2.logAction(1015);
                break;
            case 6:
                long qrCardId = ((MyCardItem) cards.get(currentIndex)).id;
                Intent intent4 = new Intent(this, QRShareActivity.class);
                // QRShareActivity receives the card's content URI built from its id.
                intent4.setData(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, qrCardId));
                startActivity(intent4);
                LogAgent2.logAction(1015);
                break;
            case 5:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(StringIds.deleteConfirmTitle);
                builder.setMessage(StringIds.deleteConfirmMessage);
                // Deletion happens only through DeleteCardListener after the user confirms; Cancel
                // just dismisses the dialog.
                builder.setPositiveButton(StringIds.ok, new DeleteCardListener(this));
                builder.setNegativeButton(StringIds.cancel, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                LogAgent2.logAction(1014);
                break;
        }
        return true;
    }

    /**
     * Bundle keys for the two camera target paths, kept across activity recreation.
     */
    private static final String KEY_IMAGE_FILE_PATH = "mImageFilePath";
    private static final String KEY_CURRENT_IMAGE_PATH = "mCurrentImagePath";

    /**
     * The popup is built once and reused. Each call shows it under the anchor, moved up by the
     * exchangePopupOffset dimension.
     */
    public void onExchange(View anchor) {
        if (exchangePopup == null) {
            exchangePopup = new PopupWindow(this);
            View view = View.inflate(this, LayoutIds.exchangePopup, null);
            exchangePopup.setWidth(LayoutParams.WRAP_CONTENT);
            exchangePopup.setHeight(LayoutParams.WRAP_CONTENT);
            exchangePopup.setContentView(view);
            exchangePopup.setFocusable(true);
        }
        int off = getResources().getDimensionPixelSize(DimenIds.exchangePopupOffset);
        exchangePopup.showAsDropDown(anchor, 0, -off);
    }


    /**
     * Binds views and click listeners only; cards load in onStart. initialLoad lets the first
     * reloadCards jump to the default card, and the intent extra turns on add mode.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.myCardActivity);
        groupId = CardUtils.getMyCardGroupId(this);
        pageCounter = (TextView) findViewById(ViewIds.pageCounter);
        actionLayout = (RelativeLayout) findViewById(ViewIds.actionLayout);
        flipButton = (Button) findViewById(ViewIds.flipButton);
        defaultCheckBox = (CheckBox) findViewById(ViewIds.defaultCheckBox);
        nameText = (TextView) findViewById(ViewIds.nameText);
        cardPhoto = (ImageView) findViewById(ViewIds.cardPhoto);
        companyText = (TextView) findViewById(ViewIds.companyText);
        jobTitleText = (TextView) findViewById(ViewIds.jobTitleText);
        flipButton.setOnClickListener(this);
        defaultCheckBox.setOnClickListener(this);
        cardPhoto.setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        currentIndex = 0;
        lastIndex = -1;
        initialLoad = true;
        cardObserver = new CardObserver(this, new Handler());
        addMyCardMode = getIntent().getBooleanExtra("MyCardActivity.intent_add_my_card", false);
    }

    @Override
    protected android.app.Dialog onCreateDialog(int i) {
        Dialog dialog;
        switch (i) {
            default:
                dialog = super.onCreateDialog(i);
                break;
            // Dialog 50 is a spinner (style 0) that cannot be cancelled, with the "delete card"
            // text followed by an ellipsis.
            case 50:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setProgressStyle(0);
                progressDialog.setMessage((new StringBuilder(String.valueOf(getString(StringIds.deleteCard)))).append("...").toString());
                progressDialog.setCancelable(false);
                break;
        }
        return dialog;
    }

    /**
     * The ids 2 through 6 added here are the cases handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(android.view.Menu.NONE, 2, android.view.Menu.NONE, StringIds.edit).setIcon(DrawableIds.icMenuEdit);
        menu.add(android.view.Menu.NONE, 3, android.view.Menu.NONE, StringIds.rotate).setIcon(DrawableIds.icMenuRotate);
        menu.add(android.view.Menu.NONE, 4, android.view.Menu.NONE, StringIds.share).setIcon(DrawableIds.icMenuShare);
        menu.add(android.view.Menu.NONE, 6, android.view.Menu.NONE, StringIds.qrCode).setIcon(DrawableIds.icMenuQrCode);
        menu.add(android.view.Menu.NONE, 5, android.view.Menu.NONE, StringIds.deleteCard).setIcon(DrawableIds.icMenuDelete);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        imageFilePath = bundle.getString(KEY_IMAGE_FILE_PATH);
        currentImagePath = bundle.getString(KEY_CURRENT_IMAGE_PATH);
    }

    /**
     * Only non-null paths are saved, so a restore yields null for a path that was never set.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(imageFilePath != null){
            outState.putString(KEY_IMAGE_FILE_PATH, imageFilePath);
        }

        if(currentImagePath != null){
            outState.putString(KEY_CURRENT_IMAGE_PATH, currentImagePath);
        }
    }

    /**
     * Rebuilds everything onStop released: the bitmap recycler, a new image loader, animations,
     * views and gesture handling. It then loads cards. The add-card dialog opens when only the
     * placeholder exists and it has not been shown yet, or when the activity was opened in add
     * mode.
     */
    @Override
    protected void onStart() {

        super.onStart();

        log.debug("onStart ");
        touchHelper = new BitmapRecycler();
        mainImageView = (ImageViewTouch)findViewById(ViewIds.mainImageView);
        mainImageView.setRecycler(touchHelper);
        cardLoader = new CardImageLoader(getContentResolver());
        Animation showArray[] = new Animation[2];
        showArray[0] = AnimationUtils.loadAnimation(this, AnimIds.cardShowFirst);
        showArray[1] = AnimationUtils.loadAnimation(this, AnimIds.cardShowSecond);
        showAnimations = showArray;
        Animation hideArray[] = new Animation[2];
        hideArray[0] = AnimationUtils.loadAnimation(this, AnimIds.cardHideFirst);
        hideArray[1] = AnimationUtils.loadAnimation(this, AnimIds.cardHideSecond);
        hideAnimations = hideArray;
        cardViews[0] = (ImageViewTouchBase)findViewById(ViewIds.firstCardView);
        cardViews[1] = (ImageViewTouchBase)findViewById(ViewIds.secondCardView);
        ImageViewTouchBase mainImageview;
        mainImageview = cardViews[0];
        mainImageview.setVisibility(View.INVISIBLE);
        mainImageview.setRecycler(touchHelper);
        mainImageview = cardViews[1];
        mainImageview.setVisibility(View.INVISIBLE);

        mainImageview.setRecycler(touchHelper);
        gestureDetector = new GestureDetector(this, new CardGestureListener(this, (byte) 0));
        swipeDetector = new ScaleDetector(this, new CardScaleListener(this, (byte) 0));
        CardGestureCallback gestureCallback = new CardGestureCallback(this);
        CardTouchListener listener = new CardTouchListener(this, gestureCallback);
        // Touches on the card container go through CardTouchListener with a callback bound to this
        // activity.
        findViewById(ViewIds.cardContainer).setOnTouchListener(listener);
        findViewById(ViewIds.cardContainer).setPadding(10, 0, 10, 0);
        reloadCards(true);
        if((cardCount==1 && !promptShown) || addMyCardMode){
            showCardSourceDialog();
            promptShown = true;
            // Clearing add mode here stops later restarts from jumping to the placeholder again.
            addMyCardMode = false;
        }
        // Cleared after the first load so later reloads keep the user's page instead of jumping to
        // the default card.
        initialLoad = false;


    }


    /**
     * Unregisters the observer before closing the cursor. It cancels, stops and nulls the loader
     * so showCardAt skips loading while stopped. It clears every image view before the recycler
     * frees their bitmaps, then releases MyCardItem's shared resources loaded by reloadCards.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(cardCursor != null){
            cardCursor.unregisterContentObserver(cardObserver);
            cardCursor.close();
        }
        if(cardLoader != null){
            cardLoader.cancel();
            cardLoader.stop();
            cardLoader = null;
        }
        mainImageView.clear();
        touchHelper.recycleAll();
        ImageViewTouchBase cardviews[] = cardViews;
        int len = cardviews.length;
        int index = 0;
        while(index<len)
        {
            ImageViewTouchBase cardview = cardviews[index];
            cardview.clear();
            index++;
        }
        MyCardItem.release();
    }
}
