package com.pelrofen.camcard;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.capture.GetImageTask;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.DateContactEntry;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.entity.OrganizationEntity;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.ImagePickCropUtil;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.view.GuideLayerManager;

import app.util.AppUtils;
import app.callback.BundleListener;
import app.callback.ConnectionListener;
import log.Log2;
import log.Logger;
import app.util2.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Edits one contact and merges in data picked from camera, gallery, crop and system contacts
 * results; forceReload records unsaved changes and decides whether leaving asks first.
 */
public class EditContactActivity2 extends ActionBarActivity implements AccountSelectDialog.AccountSelectListener,
        View.OnClickListener, ConnectionListener, BundleListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Copies of back-side images picked from the gallery are written into this directory.
     */
    public static final File dataDir = new File(PathConstants.imgsDir);
    TextView nameText;
    private boolean guideShown;
    ImageView avatarView;
    Bitmap headBitmap;
    long contactId;
    String backSideImg;
    private File backImageFile;
    String headImg;
    private int[] captureOriginSize;
    private List<int[]> colorRegions;
    private String orgCardImg;
    private String trimmedImagePath;
    private String nameString;
    String tempPath;
    Bitmap cachedBitmap;
    String currentBackSideImg;
    String currentBackSideOrgImg;
    GuideLayerManager guideLayerManager;
    boolean backSideChanged;
    boolean avatarFieldHidden;
    TextView groupNameLabel;
    boolean containMergedData;
    private ImageView backSideView;
    ViewGroup phoneContainer;
    ViewGroup emailContainer;
    ViewGroup addressContainer;
    ViewGroup orgContainer;
    ViewGroup imContainer;
    private View dividerView;
    ViewGroup websiteContainer;
    ViewGroup eventContainer;
    private ArrayList<GroupData> groupList;
    Logger logger = Log2.getLogger("EditContactActivity2");
    int rotation = 0;
    List<ContactEntry> contactEntries = new ArrayList<>();
    private boolean hasResultSet = false;
    private int galleryPosition = 0;
    private boolean cameraCancelled = false;
    boolean dirtyFlag = false;
    /**
     * The camera writes its picture to this fixed path, and the 3021 result prefers this file over
     * any returned URI.
     */
    private String cameraTempPath = AppUtils.buildStringTwo(new StringBuilder(), PathConstants.tmpDir, "tmp.jpg");
    private boolean isLocked = false;
    private UploadBossCardTask editorHelper = null;
    /**
     * Key 9 holds the nickname text as it was before a system contact was merged in.
     */
    HashMap<Integer, String> dataBeforeMerge = new HashMap<>();
    boolean forceReload = false;
    ContactEntry.EntryListener itemChangeListener = new EditContactFocusListener(this);
    ContactEntry.EntrySelectListener itemActionListener = new EditContactLabelListener(this);

    class ContactHolder {
        public ContactEntry entity;
        public int index = 0;
    }

    @Override
    protected void onActivityResult(int paramInt1, int resultCode, Intent paramIntent) {
        AppUtils.logBoolean(AppUtils.buildMixedString("onActivityResult resultCode=", resultCode, " requestCode=", paramInt1, ", data is null "),
                paramIntent == null, "EditContactActivity2");
        super.onActivityResult(paramInt1, resultCode, paramIntent);
        // Results for 3031 and 3032 skip this block even when not RESULT_OK (-1), so group changes
        // are still read; every other request code stops here unless RESULT_OK.
        if (paramInt1 != 3031 && paramInt1 != 3032) {
            if (resultCode != -1) {
                return;
            }
            if (paramInt1 == 110) {
                cameraCancelled = true;
            } else if (paramInt1 == 200) {
                // Expects at least two rect types: the first two entries are passed as the type
                // pair.
                int[] rectTypes = paramIntent.getIntArrayExtra("EXTRA_RECT_TYPE");
                String rectContent = paramIntent.getStringExtra("EXTRA_RECT_CONTENT");
                int[] rectPos = paramIntent.getIntArrayExtra("EXTRA_RECT_POS");
                addRectContent(rectTypes[0], rectTypes[1], rectPos, rectContent);
            } else if (paramInt1 == 3030) {
                hasResultSet = true;
            } else if (paramInt1 == 3033) {
                forceReload = true;
            } else if (paramInt1 == 4001) {
                if (paramIntent != null) {
                    String imagePath = paramIntent.getStringExtra("image_path");
                    String trimmedPath = paramIntent.getStringExtra("trimed_image_path");
                    int[] arrayOfInt1 = paramIntent.getIntArrayExtra("EXTRA_MANUAL_TRIM_POSITON");
                    int[] arrayOfInt2 = paramIntent.getIntArrayExtra("EXTRA_MANUAL_TRIM_SIZE");
                    // Both image files must exist, the trim position must hold four x,y corner
                    // points (8 ints) and the trim size must be width and height (2 ints);
                    // otherwise the result is dropped.
                    if (!TextUtils.isEmpty(imagePath) && AppUtils.fileExists(imagePath)
                            && !TextUtils.isEmpty(trimmedPath) && AppUtils.fileExists(trimmedPath)
                            && arrayOfInt1 != null && arrayOfInt1.length == 8 && arrayOfInt2 != null
                            && arrayOfInt2.length == 2) {
                        // When a path is already known the new image is copied over it, so every
                        // holder of the old path sees the new picture; otherwise the returned path
                        // is adopted.
                        if (!TextUtils.isEmpty(this.orgCardImg))
                            ColorResolver.copyFile(imagePath, this.orgCardImg);
                        else
                            this.orgCardImg = imagePath;
                        if (!TextUtils.isEmpty(this.trimmedImagePath))
                            ColorResolver.copyFile(trimmedPath, this.trimmedImagePath);
                        else
                            this.trimmedImagePath = trimmedPath;
                        this.forceReload = true;
                        // Only a new contact with a known capture size keeps its recognized
                        // fields, by mapping their regions onto the new trim; otherwise all
                        // recognized values are cleared and detached.
                        if ((contactId < 0L) && (captureOriginSize != null)) {
                            int[] textRoi = Util.convertTrimPoints(arrayOfInt1);
                            int[] trimOriginalSize = Util.getImageSize(this.orgCardImg);
                            float maxSide = Math.max(trimOriginalSize[0], trimOriginalSize[1]);
                            // The scale compares the longest side of the trimmed original with the
                            // longest side of the capture, e.g. 2000x1500 against 4000x3000 gives
                            // 2000 / 4000 = 0.5.
                            float scaleWidth = maxSide / Math.max(captureOriginSize[1], captureOriginSize[0]);
                            // Capped at 1.0, so regions are only ever shrunk, never enlarged.
                            float scale = scaleWidth > 1.0F ? 1.0F : scaleWidth;
                            // Four corners of the trimmed image, clockwise from top-left: a
                            // 800x500 trim gives {0,0, 800,0, 800,500, 0,500}.
                            int[] clipOrigin = {0, 0, arrayOfInt2[0], 0, arrayOfInt2[0], arrayOfInt2[1], 0, arrayOfInt2[1]};
                            int[] regions = Util.transformRegion(scale, textRoi, captureOriginSize, galleryPosition);
                            if (colorRegions != null) {
                                colorRegions.clear();
                                // Each entry is remapped first, then its updated regions are
                                // gathered into colorRegions.
                                for (ContactEntry contactEntry : contactEntries) {
                                    contactEntry.mergeValues(regions, clipOrigin);
                                    contactEntry.collectValues(colorRegions);
                                }
                            }
                            loadImage(true);
                        } else {
                            if (colorRegions != null)
                                colorRegions.clear();
                            if (contactEntries != null) {
                                for (ContactEntry contactEntry : contactEntries)
                                    contactEntry.clearValues();
                            }
                            if (contactEntries != null) {
                                for (ContactEntry contactEntry : contactEntries)
                                    contactEntry.setIncludeData(false);
                            }
                            loadImage(false);
                        }
                    }
                }
            } else {
                Bitmap localBitmap;
                switch (paramInt1) {
                    case 3021: {
                        String str5;
                        // The camera output file wins over the returned URI; with neither, nothing
                        // changes.
                        if (new File(cameraTempPath).exists()) {
                            str5 = cameraTempPath;
                        } else if ((paramIntent != null) && (paramIntent.getData() != null)) {
                            str5 = CommonUtils.getPathFromUri(this, paramIntent.getData());
                        } else {
                            str5 = null;
                        }
                        if (str5 != null)
                            try {
                                // The previous avatar path is kept in nameString before headImg
                                // gets a fresh file name.
                                nameString = headImg;
                                headImg = PathConstants.thumbnailDir + Util.generateFileName() + ".jpg";
                                new File(str5).renameTo(new File(headImg));
                                Bitmap localBitmap2 = headBitmap = Util.loadBitmap(headImg);
                                // Clears the photo path written during a contact merge, so the new
                                // camera picture takes its place.
                                tempPath = null;
                                avatarView.setImageBitmap(localBitmap2);
                                forceReload = true;
                            } catch (Exception localException) {
                                localException.printStackTrace();
                            }
                        break;
                    }
                    case 3022:
                        if (paramIntent.getData() != null) {
                            GetImageTask localGetImageTask = new GetImageTask(this);
                            localGetImageTask.setListener(new FileSelectCallback(this));
                            localGetImageTask.execute(paramIntent.getData());
                        }
                        break;
                    case 3023:
                        // The crop result comes back under request code 3021 and is handled like a
                        // camera picture.
                        ImagePickCropUtil.startCrop(backImageFile, this, 3021, false);
                        break;
                    case 3024:
                        if (paramIntent != null) {
                            String str3 = paramIntent.getStringExtra("image_path");
                            String str4 = paramIntent.getStringExtra("trimed_image_path");
                            Util.debugLog("EditContactActivity2", "org_img:" + str3 + " trim_img:" + str4);
                            backSideChanged = true;
                            currentBackSideImg = str4;
                            currentBackSideOrgImg = str3;
                            // Rotation is reset before updateOtherSideImage and the decode below,
                            // so a new back side is never shown with the old rotation.
                            rotation = 0;
                            updateOtherSideImage();
                            forceReload = true;
                            // The trimmed image is shown when present, otherwise the original.
                            if (str4 != null)
                                str3 = str4;
                            if (str3 != null) {
                                localBitmap = Util.decodeRotatedBitmap(str3, new BitmapFactory.Options(), rotation);
                                backSideView.setVisibility(View.VISIBLE);
                                backSideView.setImageBitmap(localBitmap);
                            }
                        }
                        break;
                    case 3025:
                        if (paramIntent != null) {
                            Uri uri = paramIntent.getData();
                            if (uri == null) {
                                break;
                            }
                            AppUtils.logWithValue("TRIM_BACK_SIDE mime ", uri, "EditContactActivity2");
                            try {
                                int checkResult = ColorResolver.checkImage(this, uri);
                                // A check result of 0 or -1 shows an error toast and returns
                                // before anything is copied.
                                if (checkResult == 0) {
                                    Toast.makeText(this, R.string.CC61_jpeg_error, 0).show();
                                    return;
                                }
                                if (checkResult == -1) {
                                    Toast.makeText(this, R.string.CC61_pic_error, 0).show();
                                    return;
                                }
                                InputStream inputStream = getContentResolver().openInputStream(uri);
                                // The picked image is copied into a new uniquely named file in
                                // dataDir, 1024 bytes at a time, and then shown.
                                backImageFile = new File(dataDir, Util.generateFileName() + ".jpg");
                                FileOutputStream outputStream = new FileOutputStream(backImageFile);
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, read);
                                }
                                inputStream.close();
                                outputStream.close();
                                showImage(backImageFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 3026:
                        showImage(backImageFile);
                        break;
                    case 3027: {
                        Uri uri = paramIntent.getData();
                        // Only content URIs are accepted, since parseId takes the contact id from
                        // the last path segment.
                        if (!uri.getScheme().equals("content")) {
                            Toast.makeText(this, R.string.a_import_msg_error, 1).show();
                            break;
                        }
                        long l = ContentUris.parseId(uri);
                        // Reads every data row of the picked contact; each row's mimetype decides
                        // which container gets a new entry.
                        Cursor localCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                AppUtils.concatStringLong("contact_id=", l), null, null);
                        if (localCursor == null)
                            break;
                        int nMIMEIndex = localCursor.getColumnIndex("mimetype");
                        int nValueIndex = localCursor.getColumnIndex("data1");
                        int nLabelIndex = localCursor.getColumnIndex("data2");
                        int nCustomLabelIndex = localCursor.getColumnIndex("data3");
                        logger.debug("load contact " + uri);
                        byte[] photoBytes = null;
                        int nOldNickNameSize = 0;
                        while (localCursor.moveToNext()) {
                            String strMimeType = localCursor.getString(nMIMEIndex);
                            int nLabelType = localCursor.getInt(nLabelIndex);
                            String strLabel = localCursor.getString(nCustomLabelIndex);
                            String strValue = localCursor.getString(nValueIndex);
                            // Rows with an empty data1 are skipped, except photo rows, whose image
                            // is read from data15.
                            if ((!TextUtils.isEmpty(strValue)) || (strMimeType.equals("vnd.android.cursor.item/photo"))) {
                                if (strMimeType.equals("vnd.android.cursor.item/phone_v2")) {
                                    // Custom phone types become label-only entries: an empty label
                                    // is filled from the type, and type 0 marks it as custom.
                                    if (Util.isCustomPhoneType(nLabelType)) {
                                        if (TextUtils.isEmpty(strLabel))
                                            strLabel = getString(Util.getPhoneTypeLabel(nLabelType));
                                        nLabelType = 0;
                                    }
                                    ContactEntry entry = new ContactEntry(2, nLabelType, getLabel(2, nLabelType, strLabel), strValue);
                                    entry.createView(getBaseContext(), phoneContainer, itemChangeListener, itemActionListener, true);
                                    contactEntries.add(entry);
                                } else if (strMimeType.equals("vnd.android.cursor.item/email_v2")) {
                                    // Email type 4 is turned into a custom "mobile" label with
                                    // type 0.
                                    if (nLabelType == 4) {
                                        strLabel = getString(R.string.email_type_mobile);
                                        nLabelType = 0;
                                    }
                                    ContactEntry entry = new ContactEntry(5, nLabelType, getLabel(5, nLabelType, strLabel), strValue);
                                    entry.createView(getBaseContext(), emailContainer, itemChangeListener, itemActionListener, true);
                                    contactEntries.add(entry);
                                } else if (strMimeType.equals("vnd.android.cursor.item/im")) {
                                    int l_im = Util.convertImType(localCursor.getInt(localCursor.getColumnIndex("data5")));
                                    String imLabel = localCursor.getString(localCursor.getColumnIndex("data6"));
                                    ContactEntry entry = new ContactEntry(6, l_im, getLabel(6, l_im, imLabel), strValue);
                                    entry.createView(getBaseContext(), imContainer, itemChangeListener, itemActionListener, true);
                                    contactEntries.add(entry);
                                } else if (strMimeType.equals("vnd.android.cursor.item/nickname")) {
                                    String oldNick = nameText.getText().toString();
                                    // The existing nickname is recorded before merging and is only
                                    // replaced when empty.
                                    dataBeforeMerge.put(9, oldNick);
                                    if (TextUtils.isEmpty(oldNick)) {
                                        nameText.setText(strValue);
                                        // translucent white marks a field filled from the merged contact
                                        findViewById(R.id.nick_field).setBackgroundColor(872415231);
                                    }
                                    // Marks that key 9 was already recorded, so the fallback after
                                    // the loop does not overwrite it.
                                    nOldNickNameSize = 1;
                                } else if (strMimeType.equals("vnd.android.cursor.item/website")) {
                                    ContactEntry entry = new ContactEntry(7, nLabelType, getLabel(7, nLabelType, strLabel), strValue);
                                    entry.createView(getBaseContext(), websiteContainer, itemChangeListener, itemActionListener, true);
                                    contactEntries.add(entry);
                                } else if (strMimeType.equals("vnd.android.cursor.item/organization")) {
                                    String str1x = localCursor.getString(localCursor.getColumnIndex("data1"));
                                    String str2x = localCursor.getString(localCursor.getColumnIndex("data5"));
                                    String str3x = localCursor.getString(localCursor.getColumnIndex("data4"));
                                    ContactEntry l_organ = new OrganizationEntity(nLabelType, getLabel(4, nLabelType, strLabel), str1x, str2x, str3x, false);
                                    View orgView = l_organ.inflateView(getBaseContext(), orgContainer, itemChangeListener, itemActionListener);
                                    l_organ.highlighted = true;
                                    orgView.setBackgroundColor(872415231);
                                    contactEntries.add(l_organ);
                                } else if (strMimeType.equals("vnd.android.cursor.item/postal-address_v2")) {
                                    String str1x = localCursor.getString(localCursor.getColumnIndex("data4"));
                                    AddressEntity addrEntity = Util.createAddressEntity(nLabelType, strLabel, null,
                                            localCursor.getString(localCursor.getColumnIndex("data5")),
                                            str1x,
                                            localCursor.getString(localCursor.getColumnIndex("data7")),
                                            localCursor.getString(localCursor.getColumnIndex("data8")),
                                            localCursor.getString(localCursor.getColumnIndex("data9")),
                                            localCursor.getString(localCursor.getColumnIndex("data10")));
                                    addrEntity.createView(getBaseContext(), addressContainer, itemChangeListener, itemActionListener, true);
                                    contactEntries.add(addrEntity);
                                } else if (!strMimeType.equals("vnd.android.cursor.item/name")) {
                                    if (strMimeType.equals("vnd.android.cursor.item/contact_event")) {
                                        // dirtyFlag is a field and is never reset here, so after
                                        // one type-3 event every later event entry also receives
                                        // true.
                                        if (nLabelType == 3)
                                            dirtyFlag = true;
                                        ContactEntry dateEntity = new DateContactEntry(nLabelType, getLabel(11, nLabelType, strLabel), strValue, dirtyFlag);
                                        View contactView = dateEntity.inflateView(getBaseContext(), eventContainer, itemChangeListener, itemActionListener);
                                        dateEntity.highlighted = true;
                                        contactView.setBackgroundColor(872415231);
                                        contactEntries.add(dateEntity);
                                    } else if (strMimeType.equals("vnd.android.cursor.item/photo")) {
                                        photoBytes = localCursor.getBlob(localCursor.getColumnIndex("data15"));
                                        if (photoBytes != null) {
                                            // Photos larger than 15360 bytes are downscaled to 96
                                            // and re-encoded as JPEG; if compress fails the
                                            // original bytes are kept.
                                            if (photoBytes.length > 15360) {
                                                Bitmap oriPhotoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                                                Bitmap device96pBitmap = Util.scaleBitmap(oriPhotoBitmap, 96);
                                                oriPhotoBitmap.recycle();
                                                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                                                try {
                                                    if (device96pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream))
                                                        photoBytes = outstream.toByteArray();
                                                    device96pBitmap.recycle();
                                                    Util.closeQuietly(outstream);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    Util.closeQuietly(outstream);
                                                }
                                            }
                                            // The merged photo is always written to a new
                                            // thumbnail file, whether or not it replaces the
                                            // avatar.
                                            tempPath = AppUtils.buildWithUtilId(new StringBuilder(), PathConstants.thumbnailDir, ".jpg");
                                            try {
                                                FileOutputStream fos = new FileOutputStream(tempPath);
                                                fos.write(photoBytes);
                                                fos.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // With no avatar yet, the merged photo is shown
                                            // directly and photoBytes is cleared, so no replace
                                            // dialog appears; each photo row overwrites
                                            // photoBytes, so the last one wins.
                                            if (headImg == null) {
                                                localBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                                                avatarView.setImageBitmap(localBitmap);
                                                cachedBitmap = localBitmap;
                                                photoBytes = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        localCursor.close();
                        // Makes sure key 9 always holds the pre-merge name, even when the contact
                        // had no nickname row.
                        if (nOldNickNameSize == 0)
                            dataBeforeMerge.put(9, nameText.getText().toString());
                        containMergedData = true;
                        ((TextView) findViewById(R.id.btn_merge_contact)).setText(R.string.remove_contact);
                        // Runs once after all merged entries have been added to contactEntries.
                        updateVCardEntry(true);
                        // Only when an avatar already existed: the dialog shows old and new photos
                        // side by side and lets the user keep or replace.
                        if (photoBytes != null) {
                            localBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                            View photoView = View.inflate(this, R.layout.merge_photo, null);
                            ((ImageView) photoView.findViewById(R.id.photo_old)).setImageBitmap(headBitmap);
                            ((ImageView) photoView.findViewById(R.id.photo_new)).setImageBitmap(localBitmap);
                            androidx.appcompat.app.k.a_2 photoBuilder = new androidx.appcompat.app.k.a_2(this);
                            photoBuilder.b(R.string.contact_head);
                            photoBuilder.a(photoView, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0,
                                    getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
                            photoBuilder.b(R.string.c_msg_logout_keep_data, new EditContactClearListener(this));
                            AppUtils.showDialogPositive(photoBuilder, R.string.a_btn_replace, new EditContactBitmapConfirmListener(this, localBitmap));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            Util.debugLog("EditContactActivity2", "onActivityResult11");
            return;
        }
        // Group results mark the contact as changed only on RESULT_OK, but the returned group list
        // is applied either way.
        if (resultCode == -1)
            forceReload = true;
        if (paramIntent != null && paramIntent.hasExtra("EXTRA_BACK_GROUPS")) {
            this.groupList = (ArrayList) paramIntent.getSerializableExtra("EXTRA_BACK_GROUPS");
            ArrayList<GroupData> groups = this.groupList;
            if (groups != null && groups.size() > 0) {
                // Checked group names are joined with commas and the trailing comma removed, e.g.
                // "Work,Family," becomes "Work,Family"; with none checked the label keeps its
                // text.
                StringBuilder localStringBuilder = new StringBuilder();
                for (GroupData group : this.groupList) {
                    if (group.isChecked())
                        localStringBuilder.append(group.getName() + ",");
                }
                if (!TextUtils.isEmpty(localStringBuilder))
                    groupNameLabel.setText(localStringBuilder.delete(localStringBuilder.length() - 1, localStringBuilder.length()));
            }
        }
        // Only an OK result for 3032 saves the contact right away.
        if ((resultCode == -1) && (paramInt1 == 3032))
            saveContactReally();
    }

    @Override
    public void onAttachedToWindow() {
        logger.debug("onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Two exit paths: the normal editor, and the mode with the avatar field hidden, which also
        // cancels a running upload task.
        if (!avatarFieldHidden) {
            GuideLayerManager manager = guideLayerManager;
            if (manager != null) {
                manager.dismiss();
            }
            // Unsaved changes ask through dialog 103 before leaving; otherwise the caller gets
            // result -1.
            if (forceReload) {
                LogAgent2.trace(100580);
                showDialog(103);
            } else {
                setOpenApiResult(-1);
            }
        } else {
            AsyncTask task = editorHelper;
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                editorHelper.cancel(true);
            }
            if (forceReload) {
                showDialog(106);
            } else if (getIntent() != null && !getIntent().getBooleanExtra("EXTRA_SWITCH_MODE_SECRET", false)) {
                returnToCapture();
            } else {
                finish();
            }
        }
        // Runs on every back press once the guide was shown, whichever exit path was taken above.
        if (guideShown) {
            AppUtils.postDelayedAction(1000L, this, 110005, null);
        }
    }
}
