package com.pelrofen.camcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.util.AppUtils;
import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import log.Log2;
import log.Logger;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactData;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.DateContactEntry;
import com.pelrofen.camcard.entity.LockableContactEntry;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.entity.OrganizationEntity;
import com.pelrofen.camcard.entity.SnsContactEntity;
import com.pelrofen.camcard.entity.TwCompanyCodeEntity;
import com.pelrofen.camcard.provider.CardContacts;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.view.ScrollableImageViewTouch;
import com.pelrofen.view.SlowGallery;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditContactActivity2 extends ActionBarActivity implements
        AccountSelectDialog.AccountSelectListener, View.OnClickListener, ConnectionListener,
        BundleListener, ActivityCompat.OnRequestPermissionsResultCallback {

    Logger logger = Log2.getLogger("EditContactActivity2");

    int editMode = 5;

    ScrollableImageViewTouch cardImageView;
    private SlowGallery contactGallery;
    TextView nameText;
    ImageView avatarView;
    private ImageView previewImageView;
    Bitmap displayBitmap;
    private String displayPath;
    String headImg;
    // 存储原图像文件的路径
    private String orgCardImg;
    Matrix imageMatrix;
    // 存储裁切后的图像文件的路径
    private String trimmedImagePath;
    String backSideImg;
    String backSideOrgImg;
    String currentBackSideImg;
    String currentBackSideOrgImg;
    String tempPath;
    private String bigHeadImg;
    long contactId;
    private String extraData;
    Bitmap headBitmap;
    int rotation = 0;
    // 存储模板id
    private String templateId;
    long frontImgId;
    long backImgId;
    long avatarId;

    private long templateRowId;
    View bottomBar;

    private String ccheckSource = null;

    Bitmap cachedBitmap;

    private NameEntity accountInfo;
    private List<int[]> colorRegions;

    ViewGroup phoneContainer, emailContainer, addressContainer, orgContainer;
    private View headerView;
    ViewGroup imContainer, websiteContainer, nicknameContainer;
    ViewGroup companyCodeContainer;
    ViewGroup snsContainer;
    ViewGroup eventContainer;

    List<ContactEntry> contactEntries = new ArrayList<ContactEntry>();
    List<TwCompanyCodeEntity> companyItems = new ArrayList<TwCompanyCodeEntity>();

    private boolean dirty = false;
    boolean dirtyFlag = false;
    SharedPreferences prefs = null;

    ContactEntry.EntryListener itemChangeListener = new ContactItemChangeListener(this);
    ContactEntry.EntrySelectListener itemActionListener = new ContactItemSelectListener(this);
    ContactEntry.EntryListener companyListener = new CompanyCodeChangeListener(this);

    // Deletes the back side images and the temporary image; the avatar image too unless in mode 1 or 6
    static void discardChanges(EditContactActivity2 activity, boolean cancel) {
        // tempPath is always removed. headImg is kept in edit modes 1 and 6.
        if (activity.currentBackSideOrgImg != null) {
            new File(activity.currentBackSideOrgImg).delete();
        }
        if (activity.currentBackSideImg != null) {
            new File(activity.currentBackSideImg).delete();
        }
        activity.deleteImageFile(true);
        if (activity.editMode != 1 && activity.editMode != 6) {
            activity.deleteImageFile(false);
        }
        // Without cancel the activity result is left as it is.
        if (cancel) {
            activity.setResult(RESULT_CANCELED);
        }
    }

    /**
     * tmp selects tempPath, otherwise headImg. A null path does nothing, and any exception is
     * printed and swallowed.
     */
    private void deleteImageFile(boolean tmp) {
        try {
            String file = null;
            if (tmp) {
                file = tempPath;
            } else {
                file = headImg;
            }
            if (file != null) {
                File imageFile = new File(file);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the trimmed image over the original. For a TW card the color regions are drawn onto
     * the bitmap through imageMatrix and the crop regions are refreshed, instead of showing the
     * plain photo.
     */
    private void loadCardImage(boolean twCard) {
        Bitmap card = null;
        if (trimmedImagePath != null) {
            card = Util.loadBitmap(trimmedImagePath);
            displayPath = trimmedImagePath;
        } else {
            card = Util.loadBitmap(orgCardImg);
            displayPath = orgCardImg;
        }
        if (twCard) {
            displayBitmap = drawRegions(card, colorRegions, imageMatrix);
            refreshCropRegions();
        } else {
            displayBitmap = card;
            showPhoto(displayBitmap);
        }
    }

    /**
     * Rebuilds the gallery's vCard from the current entries, and only while the gallery is
     * visible. The adapter is refreshed only when update is true.
     */
    private void updateGalleryEntry(boolean update) {
        if (contactGallery != null && contactGallery.getVisibility() != View.GONE) {
            VCardEntry vCardEntry = new VCardEntry(-1073741824);
            List<ContactHolder> orgs = new ArrayList<ContactHolder>();
            for (ContactEntry entry : contactEntries) {
                // Deleted entries are left out. syncData runs first so the fields read below hold
                // the edited values.
                if (entry.isDeleted()) {
                    continue;
                }
                entry.syncData();
                switch (entry.type) {
                    case 1:
                        NameEntity nameEntity = (NameEntity) entry;
                        vCardEntry.addNames(nameEntity.lastName, nameEntity.firstName, nameEntity.middleName, nameEntity.nameSuffix, nameEntity.namePrefix);
                        accountInfo = nameEntity;
                        accountInfo.setMandatory(true);
                        break;
                    case 2:
                        vCardEntry.addPhone(entry.labelType, entry.dataText, entry.labelText, false);
                        break;
                    case 3:
                        AddressEntity addr = (AddressEntity) entry;
                        vCardEntry.addPostal(entry.labelType, addr.street, addr.pobox, addr.city, addr.province, addr.country, addr.postcode, entry.labelText, false);
                        break;
                    case 4:
                        OrganizationEntity org = (OrganizationEntity) entry;
                        org.isPrimary = false;
                        ContactHolder holder = new ContactHolder();
                        holder.entity = org;
                        holder.index = Util.getOrganizationScore(org.company, org.jobTitle, org.department);
                        orgs.add(holder);
                        break;
                    case 5:
                        vCardEntry.addEmail(entry.labelType, entry.dataText, entry.labelText, false);
                        break;
                    case 6:
                        vCardEntry.addIm(entry.labelType, entry.labelText, 0, entry.dataText, false);
                        break;
                    case 7:
                        vCardEntry.addWebSite(entry.labelType, entry.labelText, entry.dataText);
                        break;
                    case 9:
                        vCardEntry.addNickName(entry.dataText);
                        break;
                    case 10:
                        vCardEntry.addSns(entry.labelType, entry.dataText, entry.labelText, false);
                        break;
                }
            }
            // Organizations are ordered by ContactHolderComparator, which uses the score in index.
            // The first one gets the pending flag before all are added in that order.
            if (orgs.size() > 0) {
                Collections.sort(orgs, new ContactHolderComparator(this));
                orgs.get(0).entity.setPendingFlag(true);
            }
            for (int i = 0; i < orgs.size(); i++) {
                OrganizationEntity org = (OrganizationEntity) orgs.get(i).entity;
                vCardEntry.addNewOrganization(org.labelType, org.labelText, org.company, org.department, org.jobTitle, null, org.isPrimary);
            }
            CardTemplateAdapter templateAdapter = (CardTemplateAdapter) contactGallery.getAdapter();
            templateAdapter.vCardEntry = vCardEntry;
            if (update) {
                templateAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True only for a new contact (contactId <= 0) with no avatar, no card images, no extra data
     * and only empty entries. Each entry is synced before it is checked.
     */
    boolean isEmptyContact() {
        if (contactId <= 0) {
            if (headImg == null) {
                if (trimmedImagePath == null && orgCardImg == null && extraData == null
                        && backSideImg == null && backSideOrgImg == null) {
                    for (ContactEntry entity : contactEntries) {
                        entity.syncData();
                        if (!entity.isEmpty()) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    void loadContact() {
        ContentResolver cr = getContentResolver();
        logger.debug("Query image id: " + contactId);
        Uri uri = ContentUris.withAppendedId(CardContacts.DataColumns.PERSON_URI, contactId);
        String[] proj = {"data1", "data2", "data4"};
        Cursor cursor = cr.query(uri, proj, "content_mimetype=12", null, null);
        int ratation = 0;

        if (cursor != null) {
            // Only the first image row is read. data1 is the trimmed path, data2 the original path
            // and data4 the rotation. displayPath prefers the trimmed path.
            if (cursor.moveToFirst()) {
                logger.debug("Rotation: " + 0);
                trimmedImagePath = cursor.getString(0);
                orgCardImg = cursor.getString(1);
                ratation = cursor.getInt(2);
                if (trimmedImagePath != null) {
                    displayPath = trimmedImagePath;
                } else if (orgCardImg != null) {
                    displayPath = orgCardImg;
                }

                int[] dimen = Util.getImageSize(displayPath);
                if (dimen != null && dimen.length == 2) {
                    float[] ds = new float[2];
                    ds[0] = dimen[0];
                    ds[1] = dimen[1];
                    imageMatrix = new Matrix();
                    // (360 - ratation) % 360 undoes the stored rotation, and a rotation of 0 stays
                    // 0 instead of 360.
                    imageMatrix.postRotate((360 - ratation) % 360);
                    RectF dstRect = new RectF(0, 0, ds[0], ds[1]);
                    // mapRect turns the rect into the bounds of the rotated image. For an 800x600
                    // image turned a quarter turn they are 600 wide and 800 tall, and their corner
                    // can be negative.
                    imageMatrix.mapRect(dstRect);
                    // Moves the rotated bounds so their top-left corner sits back at (0,0). The
                    // region overlay then lines up with the rotated bitmap.
                    imageMatrix.postTranslate(-dstRect.left, -dstRect.top);
                }
            }
            cursor.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (!TextUtils.isEmpty(displayPath)) {
            File file = new File(displayPath);
            // A missing local file is loaded on a background thread by file name, with the same
            // rotation. An existing file is decoded here as RGB_565.
            if (!file.exists()) {
                String fileName = Util.getFileName(displayPath);
                new Thread(new LoadContactImageTask(this, fileName, ratation)).start();
            } else {
                displayBitmap = Util.decodeRotatedBitmap(displayPath, options, ratation);
                showPhoto(displayBitmap);
            }
        }

        // 单独查询商工登记码的副表
        String selectionCompanyCode = "(contact_id=" + contactId + ")" + " AND "
                + "(" + "note_type" + "= '" + "TwCompanyCode" + "')";
        String[] projectionCompanyCode = {"_id", "contact_id", "data5"};
        // Each note row becomes a company code entry. setNew(false) and the note id tie it to the
        // stored row.
        cursor = cr.query(NotesContract.NOTES_URI, projectionCompanyCode, selectionCompanyCode, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int noteId = cursor.getInt(0);
                String twCompanyTaxIdCodeString = cursor.getString(2);
                companyCodeContainer.setVisibility(View.VISIBLE);
                TwCompanyCodeEntity entity = new TwCompanyCodeEntity(8, 0, "", twCompanyTaxIdCodeString);
                entity.addToContainer(getBaseContext(), companyCodeContainer, companyListener, null);
                companyItems.add(entity);
                entity.setNew(false);
                entity.setDataId(noteId);
            }
            cursor.close();
        }

        // Second pass over every data row of the contact. Each mime type builds its own entry and
        // container view.
        cursor = cr.query(uri, null, null, null, null);
        int mimeTypeIndex = cursor.getColumnIndex("content_mimetype");
        int typeIndex = cursor.getColumnIndex("data2");
        int isPrimaryIndex = cursor.getColumnIndex("is_primary");
        int labelIndex = cursor.getColumnIndex("data3");
        int dataIndex = cursor.getColumnIndex("data1");
        int colorRegionIndex = cursor.getColumnIndex("data10");
        int idIndex = cursor.getColumnIndex("_id");
        int segmentTypeIndex = cursor.getColumnIndex("data12");
        int mimeType, type;
        String label;
        boolean primary;
        String data;
        String colorRegion;
        String segmentType;
        // rows of the optional sections make the bottom bar show
        boolean hasExtraFields = false;
        int[] region;
        long dataId;
        ContactEntry entity = null;
        boolean namePresent = false;
        int segType = 0;
        colorRegions = new ArrayList<int[]>();
        int[][] regions = null;
        OrganizationEntity subCompany = null;
        OrganizationEntity primCompany = null;
        while (cursor.moveToNext()) {
            mimeType = cursor.getInt(mimeTypeIndex);
            type = cursor.getInt(typeIndex);
            label = cursor.getString(labelIndex);
            data = cursor.getString(dataIndex);
            dataId = cursor.getLong(idIndex);
            primary = cursor.getInt(isPrimaryIndex) > 0;
            colorRegion = cursor.getString(colorRegionIndex);
            segmentType = cursor.getString(segmentTypeIndex);
            if (!TextUtils.isEmpty(segmentType)) {
                try {
                    segType = Integer.valueOf(segmentType);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // All non-null regions of every row are collected for the overlay. Simple entries get
            // only the first region of their row, while addresses and organizations get the whole
            // array.
            regions = Util.parseRegions(colorRegion);
            if (regions != null) {
                for (int[] r : regions) {
                    if (r != null) {
                        colorRegions.add(r);
                    }
                }
            }
            if (regions != null && regions.length > 0) {
                region = regions[0];
            } else {
                region = null;
            }
            AppUtils.logStringPair("bcrString: ", colorRegion, "EditContactActivity2");
            // A non-zero type takes its label from the type. A zero type with an empty label falls
            // back to the last entry of type_sns_label.
            if (type != 0) {
                label = getTypeLabel(mimeType, type);
            } else if (TextUtils.isEmpty(label)) {
                String[] labels = getResources().getStringArray(com.pelrofen.BCRLite.R.array.type_sns_label);
                label = labels[labels.length - 1];
            }
            switch (mimeType) {
                case 1: {
                    String firstName = cursor.getString(cursor.getColumnIndex("data2"));
                    String middleName = cursor.getString(cursor.getColumnIndex("data3"));
                    String lastName = cursor.getString(cursor.getColumnIndex("data5"));
                    String namePrefix = cursor.getString(cursor.getColumnIndex("data6"));
                    String phoneticFirstName = cursor.getString(cursor.getColumnIndex("data4"));
                    String phoneticMiddleName = cursor.getString(cursor.getColumnIndex("data8"));
                    String phoneticLastName = cursor.getString(cursor.getColumnIndex("data7"));
                    if (AppConfig.getInstance().isInternationalVersion()) {
                        entity = new NameEntity(phoneticFirstName, firstName, lastName, middleName, namePrefix, phoneticLastName, phoneticMiddleName, region);
                    } else {
                        entity = new NameEntity(phoneticFirstName, firstName, lastName, middleName, namePrefix, region);
                    }
                    ((NameEntity) entity).setMandatory(true);
                    accountInfo = (NameEntity) entity;
                    entity.segmentType = segType;
                    ((NameEntity) entity).bindHeader(headerView, itemChangeListener);
                    contactEntries.add(entity);
                    namePresent = true;
                    break;
                }
                case 2:
                    // Phone type 6 is stored in the entry as type 7.
                    if (type == 6) {
                        type = 7;
                    }
                    entity = new ContactEntry(mimeType, type, label, data, region);
                    entity.segmentType = segType;
                    entity.addToContainer(getBaseContext(), phoneContainer, itemChangeListener, itemActionListener);
                    contactEntries.add(entity);
                    break;
                case 3:
                    addressContainer.setVisibility(View.VISIBLE);
                    String street = cursor.getString(cursor.getColumnIndex("data4"));
                    String pobox = cursor.getString(cursor.getColumnIndex("data5"));
                    String address = cursor.getString(cursor.getColumnIndex("data6"));
                    String city = cursor.getString(cursor.getColumnIndex("data7"));
                    String postcode = cursor.getString(cursor.getColumnIndex("data9"));
                    AddressEntity addressEntity = Util.createAddressEntity(type, label, regions, pobox, street, address, city,
                            cursor.getString(cursor.getColumnIndex("data8")), postcode);
                    addressEntity.segmentType = segType;
                    entity = addressEntity;
                    addressEntity.addAddressToContainer(getBaseContext(), addressContainer, itemChangeListener, itemActionListener, Util.isAddressCompact());
                    contactEntries.add(addressEntity);
                    hasExtraFields = true;
                    break;
                case 4:
                    OrganizationEntity organizationEntity;
                    String company = cursor.getString(cursor.getColumnIndex("data6"));
                    String department = cursor.getString(cursor.getColumnIndex("data5"));
                    String title = cursor.getString(cursor.getColumnIndex("data4"));
                    organizationEntity = new OrganizationEntity(type, label, company, department, title, regions, false);
                    // Only the first sub-company and the first other company are remembered. Later
                    // organization rows are still added as entries.
                    if (Util.isSubCompany(company)) {
                        if (subCompany == null) {
                            subCompany = organizationEntity;
                        }
                    } else {
                        if (primCompany == null) {
                            primCompany = organizationEntity;
                        }
                    }
                    organizationEntity.segmentType = segType;
                    organizationEntity.addToContainer(getBaseContext(), orgContainer, itemChangeListener, itemActionListener);
                    organizationEntity.isPrimary = primary;
                    contactEntries.add(organizationEntity);
                    entity = organizationEntity;
                    break;
                case 5:
                    boolean canDeliveryFlag = "1".equals(cursor.getString(cursor.getColumnIndex("data13")));
                    entity = new LockableContactEntry(mimeType, type, label, data, region, canDeliveryFlag);
                    entity.segmentType = segType;
                    entity.addToContainer(getBaseContext(), emailContainer, itemChangeListener, itemActionListener);
                    contactEntries.add(entity);
                    break;
                case 6:
                    imContainer.setVisibility(View.VISIBLE);
                    entity = new ContactEntry(mimeType, type, label, data, region);
                    entity.segmentType = segType;
                    entity.addToContainer(getBaseContext(), imContainer, itemChangeListener, itemActionListener);
                    contactEntries.add(entity);
                    hasExtraFields = true;
                    break;
                case 7:
                    websiteContainer.setVisibility(View.VISIBLE);
                    entity = new ContactEntry(mimeType, type, label, data, region);
                    entity.segmentType = segType;
                    entity.addToContainer(getBaseContext(), websiteContainer, itemChangeListener, itemActionListener);
                    contactEntries.add(entity);
                    hasExtraFields = true;
                    break;
                case 9:
                    nicknameContainer.setVisibility(View.VISIBLE);
                    entity = new ContactEntry(mimeType, type, label, data, region);
                    entity.segmentType = segType;
                    entity.bindTextView(nameText, itemChangeListener);
                    contactEntries.add(entity);
                    hasExtraFields = true;
                    break;
                case 10:
                    snsContainer.setVisibility(View.VISIBLE);
                    String isMatchString = cursor.getString(cursor.getColumnIndex("data4"));
                    boolean isMatched = Boolean.valueOf(isMatchString);
                    entity = new SnsContactEntity(mimeType, type, label, data, region, isMatched);
                    entity.segmentType = segType;
                    entity.addToContainer(getBaseContext(), snsContainer, itemChangeListener, itemActionListener);
                    contactEntries.add(entity);
                    hasExtraFields = true;
                    break;
                case 11: {
                    eventContainer.setVisibility(View.VISIBLE);
                    if (type == 3) {
                        dirtyFlag = true;
                    }
                    entity = new DateContactEntry(type, label, data, dirtyFlag);
                    entity.segmentType = segType;
                    entity.addToContainer(getBaseContext(), eventContainer, itemChangeListener, itemActionListener);
                    contactEntries.add(entity);
                    hasExtraFields = true;
                    break;
                }
                case 12:
                    extraData = cursor.getString(cursor.getColumnIndex("data5"));
                    frontImgId = dataId;
                    break;
                case 13:
                    backSideImg = data;
                    // For the back side, data1 is the trimmed image and data2 (typeIndex) the
                    // original path.
                    backSideOrgImg = cursor.getString(typeIndex);
                    rotation = cursor.getInt(cursor.getColumnIndex("data4"));
                    backImgId = dataId;
                    break;
                case 14:
                    templateId = data;
                    templateRowId = dataId;
                    break;
                case 15:
                    if (data != null) {
                        headBitmap = BitmapFactory.decodeFile(data);
                        avatarView.setImageBitmap(headBitmap);
                    }
                    // headImg is set even when data is null, which clears any earlier value. The
                    // bitmap is decoded only for a non-null path.
                    headImg = data;
                    bigHeadImg = cursor.getString(cursor.getColumnIndex("data3"));
                    avatarId = dataId;
                    break;
                default:
                    break;
            }
            // Rows of types 12 to 15 and unknown types create no entry. Clearing entity after each
            // row keeps such a row from stamping its id onto the previous entry.
            if (entity != null) {
                entity.setNew(false);
                entity.setDataId(dataId);
                entity = null;
            }
        }
        cursor.close();

        // Any address, IM, website, nickname, SNS or event row makes the bottom bar show.
        if (hasExtraFields) {
            showBottomBar();
        }

        // Without a name row an empty mandatory name is added, so the entry list always holds
        // exactly one name.
        if (!namePresent) {
            NameEntity nameEntity = new NameEntity(null, null, null, null, null, null, null, null);
            accountInfo = nameEntity;
            accountInfo.setMandatory(true);
            nameEntity.segmentType = segType;
            nameEntity.attachHeader(headerView);
            contactEntries.add(nameEntity);
        }
    }

    void loadInsertData() {
        Bundle insertData = getIntent().getBundleExtra("insert_contact_data");
        String imagePath = getIntent().getStringExtra("image_path");
        // The image path replaces orgCardImg only when given. The trimmed path is always
        // overwritten, with null when the extra is absent.
        if (imagePath != null) {
            orgCardImg = imagePath;
        }
        trimmedImagePath = getIntent().getStringExtra("trimed_image_path");
        ContactData vContactData = null;

        if (insertData != null) {
            // Maps known insert keys and contact mime types to item kinds. Several keys share one
            // kind, such as the three phone keys.
            Map<String, Integer> dataKind = new HashMap<String, Integer>(12);
            dataKind.put("name", 2);
            dataKind.put("phonetic_name", 17);
            dataKind.put("phone", 3);
            dataKind.put("secondary_phone", 3);
            dataKind.put("tertiary_phone", 3);
            dataKind.put("email", 7);
            dataKind.put("secondary_email", 7);
            dataKind.put("tertiary_email", 7);
            dataKind.put("company", 10);
            dataKind.put("job_title", 9);
            dataKind.put("im_handle", 14);
            dataKind.put("notes", 13);
            dataKind.put("vnd.android.cursor.item/name", 2);
            dataKind.put("vnd.android.cursor.item/phone_v2", 3);
            dataKind.put("vnd.android.cursor.item/note", 13);
            dataKind.put("vnd.android.cursor.item/email_v2", 7);
            dataKind.put("vnd.android.cursor.item/nickname", 17);
            dataKind.put("vnd.android.cursor.item/im", 14);
            vContactData = new ContactData();
            Set<String> supportKeys = insertData.keySet();
            List<ContactData.ConatctItem> items = new ArrayList<ContactData.ConatctItem>();
            ContactData.ConatctItem conatctItem;
            CharSequence value;
            for (String key : supportKeys) {
                if (dataKind.containsKey(key)) {
                    value = insertData.getCharSequence(key);
                    // Null values are skipped, so a key with no value adds no item.
                    if (value != null) {
                        conatctItem = new ContactData.ConatctItem(dataKind.get(key).byteValue(), value.toString());
                        items.add(conatctItem);
                    }
                } else if (Build.VERSION.SDK_INT >= 21) {
                    ArrayList<ContentValues> valuesList = insertData.getParcelableArrayList("data");
                    if (valuesList == null) {
                        continue;
                    }
                    String mimeType;
                    for (ContentValues contentValues : valuesList) {
                        mimeType = contentValues.getAsString("mimetype");
                        if (dataKind.containsKey(mimeType)) {
                            conatctItem = new ContactData.ConatctItem(dataKind.get(mimeType).byteValue(), contentValues.getAsString("data1"));
                            items.add(conatctItem);
                        }
                    }
                }
            }
            vContactData.setItems(items.toArray(new ContactData.ConatctItem[items.size()]));
        }
        // With insert data the items fill the form. Without it, a blank form gets a mandatory
        // name, one phone, one email and one organization.
        if (vContactData != null) {
            ContactData contactData = vContactData;
            fillContactData(contactData, false);
        } else {
            String account = ((BcrApplication) getApplication()).getCurrentAccount().uid;
            // 添加默认姓名
            ContactEntry entity = new NameEntity(null, null, null, null, null);
            ((NameEntity) entity).setMandatory(true);
            ((NameEntity) entity).bindHeader(headerView, itemChangeListener);
            accountInfo = (NameEntity) entity;
            contactEntries.add(entity);
            // 添加默认电话
            entity = new ContactEntry(2, 2, getTypeLabel(2, 2), null);
            entity.addToContainer(getBaseContext(), phoneContainer, itemChangeListener, itemActionListener);
            contactEntries.add(entity);
            // 添加默认邮箱
            entity = new ContactEntry(5, 2, getTypeLabel(5, 2), null);
            entity.addToContainer(getBaseContext(), emailContainer, itemChangeListener, itemActionListener);
            contactEntries.add(entity);
            // 添加默认工作
            entity = new OrganizationEntity(1, getTypeLabel(4, 1), null, null, null, false);
            entity.addToContainer(getBaseContext(), orgContainer, itemChangeListener, itemActionListener);
            contactEntries.add(entity);
        }
    }

    /**
     * Pairs an organization entry with its score so updateGalleryEntry can sort them.
     */
    class ContactHolder {
        public ContactEntry entity;
        public int index = 0;
    }
}
