/*
 * Converts a card between a JCardInfo object and rows in the app's sync content provider.
 * saveCardInGroup writes one card row plus one data row per field, such as name, avatar, phones,
 * emails, companies and addresses. Each data row is tagged by a numeric content_mimetype, and all
 * rows go out as a single applyBatch; on create, every data row points at the card by back
 * reference to batch operation 0. loadCard reads those data rows back by the same content_mimetype
 * numbers and rebuilds a JCardInfo from them. fromSharedCard builds a fresh JCardInfo from a
 * shared card, and appendOperation is the shared step that adds one data-row insert to a batch.
 */
package com.pelrofen.tsapp.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.Birthday;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.EventData;
import com.pelrofen.jcard.IMData;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.NickNameData;
import com.pelrofen.jcard.OrganizationData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.jcard.SnsData;
import com.pelrofen.jcard.WebSiteData;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.vcard.Contacts;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;

/**
 * Stateless static helpers; each method works only with its arguments and the ContentResolver of
 * the given Context.
 */
public class CardSyncHelper {
    /**
     * Saves a card with no extra group link and with template, photo and pid rows included;
     * returns the same id saveCardInGroup returns.
     */
    public static long saveCard(Context context, long cid, JCardInfo info, int cardtype) {

        return saveCardInGroup(context, cid, info, cardtype, -1, false);
    }

    /**
     * A negative cid creates a new card; any other cid updates that card by replacing all its data
     * rows and group links. Besides writing rows, it fills info.namepy and info.corppy, may move
     * the avatar file and copies card photos into the image folders. A groupId above zero adds one
     * more group link after the batch; fromTemplate true skips the template, front photo, back
     * photo and pid rows.
     */
    public static long saveCardInGroup(Context context, long cid, JCardInfo info, int cardType, long groupId, boolean fromTemplate) {
        // Collects card photo file names to be synced; only files copied into the sync image
        // folder are added to it.
        ContactSyncUtil.FileSyncFolder imageSync = new ContactSyncUtil.ImageSync(context);

        // Holds every operation in order; index 0 is always the card insert or update, which the
        // back references below depend on.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder op = null;

        ContentResolver cr = null;

        ContentValues cValues = new ContentValues();

        // Any negative cid, not only -1, selects the create path.
        boolean isCreate = cid < 0;

        String familyName = "";
        String givenName = "";
        // Stays -1 when no company has a non-empty name, so no org row is marked primary.
        int compIndex = -1;
        if (info.getName() != null) {
            NameData nd = info.getName();
            // The family part is converted with true and the given part with false as the second
            // argument of Util.getPinyin.
            familyName = Util.getPinyin(nd.getFamilyName(), true);
            givenName = Util.getPinyin(nd.getGivenName(), false);
            ArrayList<String> namepARR = new ArrayList<String>();

            // Sets the order of the combined pinyin: when both parts pass Util.isLatinName the
            // given part comes first, otherwise the family part comes first. An empty part adds
            // nothing, so a card with only a given name gets just that part.
            if (Util.isLatinName(nd.getFamilyName()) && Util.isLatinName(nd.getGivenName())) {
                namepARR.add(TextUtils.isEmpty(givenName) ? "" : givenName);
                namepARR.add(TextUtils.isEmpty(familyName) ? "" : familyName);
            } else {
                namepARR.add(TextUtils.isEmpty(familyName) ? "" : familyName);
                namepARR.add(TextUtils.isEmpty(givenName) ? "" : givenName);
            }

            String namepy = "";
            for (String str : namepARR) {
                namepy += str;
            }
            info.namepy = namepy;
        }
        // Picks the first company with a non-empty name. If the first entry's company is empty and
        // the second is filled, corppy comes from the second and compIndex is 1.
        if (info.getCompanies() != null) {
            int companyLen = info.getCompanies().length;
            for (int i = 0; i < companyLen; i++) {
                OrganizationData cd = info.getCompanies()[i];
                if (!TextUtils.isEmpty(cd.getCompany())) {
                    info.corppy = Util.getCompanyPinyin(cd.getCompany());
                    compIndex = i;
                    break;
                }
            }
        }

        // Both sort keys are read from info after namepy and corppy have been set above, so this
        // must stay after those steps.
        cValues.put("sort_name_pinyin", info.getPyName());
        cValues.put("sort_comapny_pinyin", Util.toSortKey(info.getPyCorp()));
        // For example, a cloud state of 2 and a card state of 1 are stored as 21.
        int cardState = info.getCardState();
        int recognState = info.getCloudState();

        // cloud state in the tens digit, card state in the units digit
        cardState += recognState * 10;
        // Both states zero give 0, which is stored as 4 instead.
        if (cardState == 0) {
            cardState = 4;
        }
        cValues.put("recognize_state", Integer.valueOf(cardState));
        cValues.put("sync_timestamp", System.currentTimeMillis());

        // Creation also records the sync id, card type, source and creation time; an update keeps
        // those columns as they were.
        if (isCreate) {
            cValues.put("sync_cid", info.getCid());

            cValues.put("cardtype", cardType);
            long createDate = info.getCreateTime();
            // A create time of zero or below is replaced by now, and the same value seeds
            // sort_time.
            if (createDate <= 0) {
                createDate = System.currentTimeMillis();
            }
            cValues.put("created_date", createDate);
            cValues.put("sort_time", createDate);
            cValues.put("sync_timestamp", System
                    .currentTimeMillis());
            cValues.put("card_source",
                    info.getCardSource());
            cValues.put("sync_state", 1);

            // On create the card insert is added first, making it operation 0 for every back
            // reference below.
            op = ContentProviderOperation.newInsert(ProviderSyncHelper.CardsColumns.CONTENT_URI);
            op.withValues(cValues);
            operations.add(op.build());
        } else {
            // sync_state is 1 for a new card and 3 for an updated one.
            cValues.put("sync_state", 3);

            op = ContentProviderOperation.newUpdate(ContentUris
                    .withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cid));
            op.withValues(cValues);
            operations.add(op.build());
        }
        // new cards link their data rows to the inserted card by back reference instead
        Uri insertUri = isCreate ? null : ContentUris
                .withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cid);

        // On update, every data row under this card and every group link of it are deleted before
        // any new row is added. Because the deletes come earlier in the batch, the inserts added
        // below are not removed by them.
        if (!isCreate) {

            operations.add(ContentProviderOperation
                    .newDelete(insertUri).build());
            operations.add(ContentProviderOperation
                    .newDelete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI)
                    .withSelection("contact_id=?", new String[]{String.valueOf(cid)})
                    .build());
        }

        // Each sync group id is mapped to a local group _id; ids with no matching group are
        // skipped, and only the first match is used.
        if (info.gid != null) {
            for (String gid : info.gid) {
                Cursor cursor = context.getContentResolver().query(
                        ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                        new String[]{"_id"}, "sync_gid=?",
                        new String[]{gid}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        op = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI);
                        op.withValue("group_id",
                                cursor.getLong(0));
                        // On create the new card's id is not known yet, so contact_id takes the
                        // result of operation 0.
                        if (isCreate) {
                            op.withValueBackReference(
                                    "contact_id", 0);
                        } else {
                            op.withValue("contact_id",
                                    cid);
                        }
                        operations.add(op.build());
                    }
                    cursor.close();
                }
            }
        }
        // cValues is reused for every data row, so it is cleared before each one to keep the
        // previous row's keys out.
        cValues.clear();
        // The name row is built inline with the same create or update choice that appendOperation
        // makes.
        if (info.getName() != null) {

            NameData nd = info.getName();

            cValues.put("data2", nd.getGivenName());
            cValues.put("data3", nd.getFamilyName());
            cValues.put("data5", nd.getMiddleName());
            cValues.put("data6", nd.getSuffix());
            cValues.put("data4", nd.getPrefix());
            // data8 and data7 hold the pinyin computed above for the family and given parts, not
            // the raw name.
            cValues.put("data8", familyName);
            cValues.put("data7", givenName);
            cValues.put("data1", nd.getForamtedName());
            cValues.put("data10", nd.getPos());
            cValues.put("data12", nd.getEditSign());
            cValues.put("content_mimetype", 1);
            if (isCreate) {
                op = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                op.withValueBackReference(
                        "contact_id", 0);
            } else {
                op = ContentProviderOperation.newInsert(insertUri);
            }
            op.withValues(cValues);
            operations.add(op.build());
        }
        cValues.clear();

        // The avatar row, kind 15, keeps the thumbnail path in data1 and, when present, the large
        // avatar's derived path in data3 and its given value in data5.
        String photo = info.getAvatar();

        String avatarname = "";
        boolean hasLargeAvatar = false;
        if (!TextUtils.isEmpty(photo)) {
            // The file name is the md5 hex of the avatar path, so the same path always maps to the
            // same name in the thumbnail folder.
            avatarname = TianShuAPI.md5Hex(photo);
            String newPhoto = PathConstants.thumbnailDir + avatarname;

            // For a card type other than 0, or when the avatar already sits at the target path,
            // the file is left in place and its old path goes to data4. Otherwise the file is
            // moved to the new path. Either way, data1 gets the new path.
            if (cardType != 0 || TextUtils.equals(newPhoto, photo)) {
                cValues.put("data4", photo);
            } else {
                new File(photo).renameTo(new File(newPhoto));
            }
            photo = newPhoto;
            cValues.put("data1", photo);
        }
        if (!TextUtils.isEmpty(info.getLargeAvatar())) {
            hasLargeAvatar = true;
            avatarname = TianShuAPI.md5Hex(info.getLargeAvatar());

            // Only the path is built here; no large avatar file is written.
            String largePhoto = PathConstants.thumbnailDir + avatarname;

            cValues.put("data3", largePhoto);
            cValues.put("data5", info.getLargeAvatar());
        }
        // The row is written only when a small or large avatar was set; data2 is 1 when a large
        // avatar exists and 0 otherwise.
        if (cValues.size() > 0) {
            cValues.put("content_mimetype", 15);
            cValues.put("data2", hasLargeAvatar ? 1 : 0);

            appendOperation(operations, cValues, insertUri, isCreate);
        }

        // Phones, emails, websites, SNS and IM entries each become one row under kinds 2, 5, 7, 10
        // and 6. Each row holds the value in data1, subtype in data2, custom label in data3, pos
        // in data10 and edit sign in data12.
        if (info.getPhones() != null) {
            for (PhoneData pd : info.getPhones()) {

                cValues.clear();

                cValues.put("content_mimetype", 2);
                cValues.put("data2",
                        pd.getSubType());
                cValues.put("data3",
                        pd.getCustomLabel());
                cValues.put("data1",
                        pd.getValue());
                cValues.put("data10",
                        pd.getPos());
                cValues.put("data12",
                        pd.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
            }
        }

        if (info.getEmails() != null) {
            for (EmailData ed : info.getEmails()) {
                cValues.clear();
                cValues.put("content_mimetype", 5);
                cValues.put("data2",
                        ed.getSubType());
                cValues.put("data3",
                        ed.getCustomLabel());
                cValues.put("data1",
                        ed.getValue());
                cValues.put("data10",
                        ed.getPos());
                cValues.put("data12",
                        ed.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
            }
        }

        if (info.getCompanies() != null) {
            int index = 0;
            for (OrganizationData cd : info.getCompanies()) {
                cValues.clear();

                // Only the company chosen for corppy above is marked primary.
                if (index == compIndex) {
                    cValues.put("is_primary", true);
                }
                cValues.put("content_mimetype", 4);
                cValues.put("data2",
                        cd.getSubType());
                cValues.put("data3",
                        cd.getCustomLabel());
                // Company name goes to data6, department to data5 and title to data4; loadCard
                // reads them back from those same columns.
                cValues.put("data6",
                        cd.getCompany());
                cValues.put("data5",
                        cd.getDepartment());
                cValues.put("data4",
                        cd.getTitle());
                cValues.put("data1",
                        cd.getFormatedString());
                cValues.put("data10",
                        cd.getPos());
                cValues.put("data12",
                        cd.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
                index++;
            }
        }

        if (info.getAddress() != null) {
            // Address parts are spread over data4 to data9, the columns loadCard reads them from.
            for (PostalData pd : info.getAddress()) {
                cValues.clear();
                cValues.put("content_mimetype", 3);
                cValues.put("data2",
                        pd.getSubType());
                cValues.put("data3",
                        pd.getCustomLabel());
                cValues.put("data9", pd.getCountry());
                cValues.put("data6", pd.getCity());
                cValues.put("data7", pd.getProvince());
                cValues.put("data4", pd.getStreet());
                cValues.put("data5", pd.getExtendedStree());
                cValues.put("data8", pd.getPostcode());
                cValues.put("data1",
                        pd.getFormatedAddress());
                cValues.put("data10",
                        pd.getPos());
                cValues.put("data12",
                        pd.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
            }
        }

        if (info.getWebSites() != null) {
            for (WebSiteData wd : info.getWebSites()) {
                cValues.clear();
                cValues.put("content_mimetype", 7);
                cValues.put("data2",
                        wd.getSubType());
                cValues.put("data3",
                        wd.getCustomLabel());
                cValues.put("data1",
                        wd.getValue());
                cValues.put("data10",
                        wd.getPos());
                cValues.put("data12",
                        wd.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
            }
        }

        if (info.getSnsList() != null) {
            for (SnsData nsd : info.getSnsList()) {
                cValues.clear();
                cValues.put("content_mimetype", 10);
                cValues.put("data2",
                        nsd.getSubType());
                cValues.put("data3",
                        nsd.getCustomLabel());
                cValues.put("data1",
                        nsd.getValue());
                cValues.put("data10",
                        nsd.getPos());
                cValues.put("data12",
                        nsd.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
            }
        }

        if (info.getImList() != null) {
            for (IMData ad : info.getImList()) {
                cValues.clear();
                cValues.put("content_mimetype", 6);
                cValues.put("data2",
                        ad.getSubType());
                cValues.put("data3",
                        ad.getCustomLabel());
                cValues.put("data1",
                        ad.getValue());
                cValues.put("data10",
                        ad.getPos());
                cValues.put("data12",
                        ad.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
            }
        }

        if (info.getNickname() != null) {
            NickNameData[] nameData = info.getNickname();
            if (nameData.length > 0) {
                // Only the first nickname is stored; any others are dropped.
                NickNameData nickData = nameData[0];
                cValues.clear();
                cValues.put("content_mimetype", 9);
                cValues.put("data1",
                        nickData.getValue());
                cValues.put("data10",
                        nickData.getPos());
                cValues.put("data12",
                        nickData.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
            }
        }

        // Birthdays and events share kind 11. A birthday is always written with subtype 3 and an
        // empty label, and loadCard tells the two apart only by that subtype.
        if (info.getBirthday() != null) {
            for (Birthday gd : info.getBirthday()) {
                cValues.clear();
                cValues.put("content_mimetype", 11);
                cValues.put("data2", 3);
                cValues.put("data3", "");
                cValues.put("data1",
                        gd.getValue());
                cValues.put("data10",
                        gd.getPos());
                cValues.put("data12",
                        gd.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
            }
        }

        if (info.getEvents() != null) {
            for (EventData gd : info.getEvents()) {
                cValues.clear();
                cValues.put("content_mimetype", 11);
                cValues.put("data2",
                        gd.getSubType());
                cValues.put("data3",
                        gd.getCustomLabel());
                cValues.put("data1",
                        gd.getValue());
                cValues.put("data10",
                        gd.getPos());
                cValues.put("data12",
                        gd.getEditSign());

                appendOperation(operations, cValues, insertUri, isCreate);
            }
        }

        // The first three entries of the taken address array go to data2, data3 and data1, so the
        // array needs at least three elements.
        if (info.getTakenAdr() != null) {
            cValues.clear();
            cValues.put("content_mimetype", 23);
            cValues.put("data2",
                    info.getTakenAdr()[0]);
            cValues.put("data3",
                    info.getTakenAdr()[1]);
            cValues.put("data1",
                    info.getTakenAdr()[2]);

            appendOperation(operations, cValues, insertUri, isCreate);
        }
        // exchangedate is stored as given in data1 of a kind 21 row; an empty or null value adds
        // nothing.
        if (!TextUtils.isEmpty(info.exchangedate)) {
            cValues.clear();
            cValues.put("content_mimetype", 21);
            cValues.put("data1", info.exchangedate);

            appendOperation(operations, cValues, insertUri, isCreate);
        }
        cValues.clear();

        // uid and profilekey share one kind 19 row, written only if at least one of them is
        // non-empty.
        if (!TextUtils.isEmpty(info.uid)) {
            cValues.put("data1", info.uid);
        }
        if (!TextUtils.isEmpty(info.profilekey)) {
            cValues.put("data4", info.profilekey);
        }

        if (cValues.size() > 0) {
            cValues.put("content_mimetype", 19);

            appendOperation(operations, cValues, insertUri, isCreate);
        }

        // A card saved from a template gets no template id row, no photo rows and no pid row.
        if (!fromTemplate) {
            boolean hasTemplate = false;
            // With a template id stored, the front photo is not copied into the sync folder, and
            // loadCard later leaves cardphoto unset for such a card.
            if (!TextUtils.isEmpty(info.getTemplateId())) {
                hasTemplate = true;
                cValues.clear();
                cValues.put("content_mimetype", 14);
                cValues.put("data1", info.getTemplateId());
                appendOperation(operations, cValues, insertUri, isCreate);
            }

            if (!TextUtils.isEmpty(info.getCardPhoto())) {
                cValues.clear();
                cValues.put("content_mimetype", 12);
                // A random file name keeps each save's photo copies apart from earlier ones; the
                // raw copy, sync copy and thumbnail all share it.
                String photoname = UUID.randomUUID() + ".jpg";
                String syncPhoto = PathConstants.syncImgsDir + photoname;
                String rawPhoto = PathConstants.imgsDir + photoname;
                if (!hasTemplate) {
                    Util.copyFile(info.getCardPhoto(), syncPhoto);
                }
                Util.copyFile(info.getCardPhoto(), rawPhoto);
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // inSampleSize 2 decodes at half width and height, so a 2000 by 1200 photo becomes
                // 1000 by 600 before the thumbnail is made.
                bmpOptions.inSampleSize = 2;
                Bitmap b = Util.loadBitmap(info.getCardPhoto(),
                        bmpOptions, info.getCardPhotoAngle());
                if (b != null) {
                    String thumbnail = PathConstants.thumbnailDir + photoname;
                    // The thumbnail path is stored in data5 only if both the decode and the
                    // thumbnail step return a bitmap; the bitmaps are recycled once saved.
                    Bitmap thumbBmp = Util.createThumbnail(context, b);
                    if (thumbBmp != null) {
                        Util.saveBitmap(thumbnail, thumbBmp);
                        cValues.put("data5", thumbnail);
                        thumbBmp.recycle();
                    }
                    b.recycle();
                }
                if (!hasTemplate) {
                    cValues.put("data2", syncPhoto);
                }
                cValues.put("data1", rawPhoto);
                cValues.put("data4",
                        info.getCardPhotoAngle());

                appendOperation(operations, cValues, insertUri, isCreate);
                // The name is registered for sync only when the sync copy was made above.
                if (!hasTemplate)
                    imageSync.addFileByName(null, photoname);
            }

            // The back photo is always copied to both folders and registered for sync, and gets no
            // thumbnail.
            if (!TextUtils.isEmpty(info.getCardBackPhoto())) {
                cValues.clear();
                cValues.put("content_mimetype", 13);
                String photoName = UUID.randomUUID() + ".jpg";
                String syncPhoto = PathConstants.syncImgsDir + photoName;
                String rawPhoto = PathConstants.imgsDir + photoName;
                Util.copyFile(info.getCardBackPhoto(), syncPhoto);
                Util.copyFile(info.getCardBackPhoto(), rawPhoto);
                cValues.put("data2", syncPhoto);
                cValues.put("data1", rawPhoto);
                cValues.put("data4",
                        info.getCardBackPhotoAngle());

                appendOperation(operations, cValues, insertUri, isCreate);
                imageSync.addFileByName(null, photoName);
            }

            // Collects every pid that does not contain this device's id, each followed by a comma.
            // For example, pids a and b with neither matching give "a,b,". If every pid matches,
            // no row is written.
            if (info.pid != null) {
                cValues.clear();
                StringBuilder pids = new StringBuilder();
                String cunrentDeviceID = BcrApplication.deviceId;
                for (String str : info.pid) {
                    // contains matches the device id anywhere inside the pid string, not only as
                    // the whole value.
                    if (!str.contains(cunrentDeviceID)) {
                        pids.append(str).append(",");
                    }
                }
                if (pids.length() > 0) {
                    cValues.put("data1", pids.toString());
                    cValues.put("content_mimetype", 16);
                    appendOperation(operations, cValues, insertUri, isCreate);
                }
            }
        }

        // The batch is applied as one unit. On create, result[0] is the card insert, and the id
        // parsed from its uri becomes cid. If the batch throws, cid is set to -1, so both a create
        // and an update return -1 and skip the steps below.
        try {
            cr = context.getContentResolver();
            ContentProviderResult[] result = cr.applyBatch(ProviderSyncHelper.authority, operations);
            if (isCreate) {
                cid = ContentUris.parseId(result[0].uri);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            cid = -1;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            cid = -1;
        }
        // These steps need the card id and its stored rows, so they run only after a successful
        // batch.
        if (cid > 0) {

            cValues.clear();
            cr = context.getContentResolver();
            // The search text is built from the rows just stored, so it must come after
            // applyBatch.
            cValues.put("search", ContactSyncUtil.buildSearchText(cr, cid, -1L));
            cr.update(ProviderSyncHelper.CardsColumns.CONTENT_URI, cValues, "_id=" + cid, null);
            // This link is inserted on its own, outside the batch; saveCard passes -1 and so never
            // adds one.
            if (groupId > 0) {
                cValues.clear();
                cValues.put("group_id", groupId);
                cValues.put("contact_id", cid);
                context.getContentResolver().insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, cValues);
            }
        }

        // Returns the new row id after a create, otherwise the cid that was passed in; -1 if the
        // batch failed.
        return cid;
    }


    /**
     * Returns null for null input. The new card gets a fresh id from IdGenerator, a creation time
     * in whole seconds, source 24 and card state 4.
     */
    public static JCardInfo fromSharedCard(SharedCardInfo.CardInfoData sharedCard) {
        JCardInfo card = null;
        if (sharedCard != null) {
            try {
                card = new JCardInfo(sharedCard.toJSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            card.cid = IdGenerator.newId();
            card.timecreate = System.currentTimeMillis() / 1000;
            card.source = 24;
            card.cardstate = 4;
            if (sharedCard.getName() != null) {
                // namepy here comes from the whole formatted name, converted with false as the
                // second argument. saveCardInGroup instead joins the family and given parts.
                card.namepy = Util.getPinyin(sharedCard.getName().getForamtedName(), false);
            }
            // corppy uses only the first company entry, even when its name is empty.
            if (!(sharedCard.getCompanies() == null || sharedCard.getCompanies().length <= 0)) {
                card.corppy = Util.getPinyin(sharedCard.getCompanies()[0].getCompany(), false);
            }
        }
        return card;
    }

    /**
     * Returns an empty JCardInfo when the query gives no cursor. With decode true, the front and
     * back photo paths are passed through Util.decodePath before being stored.
     */
    public static JCardInfo loadCard(Context context, long cid, boolean decode) {
        JCardInfo info = new JCardInfo(null);
        NameData name;
        EmailData email;
        PhoneData phone;
        OrganizationData company;
        PostalData address;
        WebSiteData url;
        IMData im;
        NickNameData nickname;
        SnsData sns;
        EventData anniversary;
        Birthday birthday;
        // Reads all data rows under PERSON_URI for this cid, the same uri saveCardInGroup writes
        // to on update.
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cid);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return info;
        }
        // These column indexes are looked up once; kinds with extra columns look theirs up per
        // row.
        int _id = cursor.getColumnIndex("_id");
        int cmimeType = cursor.getColumnIndex("content_mimetype");
        int data2 = cursor.getColumnIndex("data2");
        int data3 = cursor.getColumnIndex("data3");
        int data1 = cursor.getColumnIndex("data1");

        ArrayList<NameData> alName = new ArrayList<NameData>();
        ArrayList<EmailData> alEmail = new ArrayList<EmailData>();
        ArrayList<PhoneData> alPhone = new ArrayList<PhoneData>();
        ArrayList<PostalData> alAddress = new ArrayList<PostalData>();
        ArrayList<OrganizationData> alComapny = new ArrayList<OrganizationData>();
        ArrayList<IMData> alIm = new ArrayList<IMData>();
        ArrayList<WebSiteData> alUrl = new ArrayList<WebSiteData>();
        ArrayList<NickNameData> alNickName = new ArrayList<NickNameData>();
        ArrayList<SnsData> alSns = new ArrayList<SnsData>();
        ArrayList<Birthday> alBirthday = new ArrayList<Birthday>();
        ArrayList<EventData> alEvent = new ArrayList<EventData>();


        boolean hasTemplate = false;
        String photo = null;
        String backPhoto = null;
        int photoAngle = 0;
        int backPhotoAngle = 0;
        while (cursor.moveToNext()) {
            int id = cursor.getInt(_id);
            int type = cursor.getInt(cmimeType);
            int subtype = cursor.getInt(data2);
            String label = cursor.getString(data3);
            String data = cursor.getString(data1);
            // A non-zero subtype replaces the stored label with Util.getTypeLabel for that kind
            // and subtype; subtype 0 keeps the custom label from data3.
            if (subtype != 0) {
                label = Util.getTypeLabel(context.getResources(), type, subtype);
            }
            Util.d("JCardUtil", type + ":" + subtype + "\t" + label + "\t:" + data);
            // Kinds match the content_mimetype values saveCardInGroup writes; rows of kinds 16,
            // 19, 21 and 23 fall to default and are not read back.
            switch (type) {
                case 2:

                    phone = new PhoneData(data, subtype, label);
                    phone.setRowID(id);
                    alPhone.add(phone);
                    break;

                case 5:

                    email = new EmailData(data, subtype, label);
                    email.setRowID(id);
                    alEmail.add(email);
                    break;

                case 9:

                    nickname = new NickNameData(data);
                    nickname.setRowID(id);
                    alNickName.add(nickname);
                    break;

                case 1:

                    String given = cursor.getString(cursor.getColumnIndex("data2"));
                    String family = cursor.getString(cursor.getColumnIndex("data3"));
                    String middle = cursor.getString(cursor.getColumnIndex("data5"));
                    String suffix = cursor.getString(cursor.getColumnIndex("data6"));
                    String prefix = cursor.getString(cursor.getColumnIndex("data4"));
                    String name1 = cursor.getString(cursor.getColumnIndex("data1"));
                    SparseArray<String> nameParams = new SparseArray<String>(5);
                    nameParams.put(Contacts.StructuredName.GIVEN_NAME, given);
                    nameParams.put(Contacts.StructuredName.FAMILY_NAME, family);
                    nameParams.put(Contacts.StructuredName.MIDDLE_NAME, middle);
                    nameParams.put(8, suffix);
                    nameParams.put(7, prefix);
                    nameParams.put(Contacts.StructuredName.DISPLAY_NAME, name1);
                    // The pinyin columns data7 and data8 written on save are not read here.
                    name = new NameData(prefix, family, middle, given, suffix);
                    name.setRowID(id);
                    alName.add(name);
                    break;

                case 7:

                    url = new WebSiteData(data, subtype, label);
                    url.setRowID(id);
                    alUrl.add(url);
                    break;

                case 3:

                    String street = cursor.getString(cursor.getColumnIndex("data4"));
                    String poboxstreet = cursor.getString(cursor.getColumnIndex("data5"));
                    String city = cursor.getString(cursor.getColumnIndex("data6"));
                    String state = cursor.getString(cursor.getColumnIndex("data7"));
                    String country = cursor.getString(cursor.getColumnIndex("data9"));
                    String postcode = cursor.getString(cursor.getColumnIndex("data8"));

                    SparseArray<String> addressParams = new SparseArray<String>(5);
                    addressParams.put(3, city);
                    addressParams.put(4, state);
                    addressParams.put(7, poboxstreet);
                    addressParams.put(5, country);
                    addressParams.put(2, street);
                    addressParams.put(1, postcode);
                    address = new PostalData(poboxstreet, street, city, state, postcode, country,
                            subtype, label);
                    address.setRowID(id);
                    alAddress.add(address);
                    break;

                case 4:

                    String job = cursor.getString(cursor.getColumnIndex("data6"));
                    String dep = cursor.getString(cursor.getColumnIndex("data5"));
                    String title = cursor.getString(cursor.getColumnIndex("data4"));
                    company = new OrganizationData(job, dep, title, subtype, label);
                    company.setRowID(id);
                    alComapny.add(company);
                    break;

                case 11:

                    // Subtype 3 is read as a birthday with an empty label, so an event saved with
                    // subtype 3 comes back as a birthday.
                    if (subtype == 3) {
                        birthday = new Birthday(data, 3, "");
                        birthday.setRowID(id);
                        alBirthday.add(birthday);
                    } else {
                        anniversary = new EventData(data, subtype, label);
                        anniversary.setRowID(id);
                        alEvent.add(anniversary);
                    }
                    break;

                case 6:

                    im = new IMData(data, subtype, label);
                    im.setRowID(id);
                    alIm.add(im);
                    break;

                case 10:

                    sns = new SnsData(data, subtype, label);
                    sns.setRowID(id);
                    alSns.add(sns);
                    break;

                // If several rows of one photo kind exist, the last one read wins.
                case 12:
                    if (decode)
                        data = Util.decodePath(data);
                    photoAngle = cursor.getInt(cursor.getColumnIndex("data4"));
                    photo = data;
                    break;
                case 13:
                    if (decode)
                        data = Util.decodePath(data);
                    backPhotoAngle = cursor.getInt(cursor.getColumnIndex("data4"));
                    backPhoto = data;
                    break;
                case 14:
                    info.templateid = data;
                    hasTemplate = true;
                    break;
                // data1 of the avatar row is the thumbnail path saved by saveCardInGroup.
                case 15:
                    info.photo = data;
                default:
                    break;
            }
        }
        cursor.close();
        // Each photo becomes a two-item array of path and angle as text; a photo at angle 90 gives
        // its path and "90".
        if (!hasTemplate && !TextUtils.isEmpty(photo)) {
            info.cardphoto = new String[2];
            info.cardphoto[0] = photo;
            info.cardphoto[1] = String.valueOf(photoAngle);
        }
        if (!TextUtils.isEmpty(backPhoto)) {
            info.backphoto = new String[2];
            info.backphoto[0] = backPhoto;
            info.backphoto[1] = String.valueOf(backPhotoAngle);
        }
        // Kinds with no rows leave their field as JCardInfo(null) set it.
        if (!isNullOrEmpty(alName)) {
            info.name = alName.toArray(new NameData[alName.size()]);
        }
        if (!isNullOrEmpty(alComapny)) {
            info.org = alComapny.toArray(new OrganizationData[alComapny.size()]);
        }
        if (!isNullOrEmpty(alUrl)) {
            info.weburl = alUrl.toArray(new WebSiteData[alUrl.size()]);
        }
        if (!isNullOrEmpty(alEvent)) {
            info.anniversary = alEvent.toArray(new EventData[alEvent.size()]);
        }

        if (!isNullOrEmpty(alBirthday)) {
            info.birthday = alBirthday.toArray(new Birthday[alBirthday.size()]);
        }

        if (!isNullOrEmpty(alSns)) {
            info.sns = alSns.toArray(new SnsData[alSns.size()]);
        }

        if (!isNullOrEmpty(alIm)) {
            info.im = alIm.toArray(new IMData[alIm.size()]);
        }

        if (!isNullOrEmpty(alAddress)) {
            info.address = alAddress.toArray(new PostalData[alAddress.size()]);
        }

        if (!isNullOrEmpty(alEmail)) {
            info.email = alEmail.toArray(new EmailData[alEmail.size()]);
        }

        if (!isNullOrEmpty(alNickName)) {
            info.nickname = alNickName.toArray(new NickNameData[alNickName.size()]);
        }
        if (!isNullOrEmpty(alPhone)) {
            info.telephone = alPhone.toArray(new PhoneData[alPhone.size()]);
        }

        return info;
    }

    /**
     * Treats both null and a list with no items as empty.
     */
    private static boolean isNullOrEmpty(ArrayList<?> al) {
        return al == null || al.size() == 0;
    }


    /**
     * Adds one data-row insert. On create it goes to the data table with contact_id taken from
     * operation 0, which must be the card insert. On update it goes under PERSON_URI for the card,
     * which is the uri insertUri holds.
     */
    private static void appendOperation(ArrayList<ContentProviderOperation> operations, ContentValues cValues, Uri insertUri, boolean isCreate) {
        ContentProviderOperation.Builder op;
        if (isCreate) {
            op = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            op.withValueBackReference("contact_id", 0);
        } else {
            op = ContentProviderOperation.newInsert(insertUri);
        }
        op.withValues(cValues);
        operations.add(op.build());
    }
}
