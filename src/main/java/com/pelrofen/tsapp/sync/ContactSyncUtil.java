/*
 * Converts business-card contacts between the app's content provider and vCard text, and adapts
 * cards, e-cards, groups, notes, note resources and card images to a revision-based cloud file
 * sync. buildVCard reads a card row and its typed data rows into a VCardBuilder. saveContactFull
 * goes the other way: it turns a VCardEntry into one ContentProviderOperation batch whose later
 * operations back-reference the first, then refreshes sync state and the search column.
 * buildSearchText packs a contact's data rows into an encoded search string that updateSearchByCid
 * and related methods store. Each nested AbstractSyncAdapter keeps its folder revision in a column
 * of the account row, lists local rows whose sync_state marks them changed, writes back downloaded
 * files and settles each uploaded item in applyItem.
 */
package com.pelrofen.tsapp.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import log.Log2;
import log.Logger;
import app.card.render.CardRenderer;
import app.template.Template;
import com.pelrofen.camcard.BCRService;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.mycard.VerifyCardPrefs;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.CloudFile;
import com.pelrofen.tianshu.FolderEntry;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.filesync.AbstractSyncAdapter;
import com.pelrofen.tianshu.filesync.LocalFileItem;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.vcard.Contacts;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardBuilder;
import com.pelrofen.vcard.VCardEntry;

import lombok.SneakyThrows;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static helpers and nested sync adapters. The numeric content_mimetype codes tie the
 * readers (buildVCard, loadContact, buildSearchText) to the writer (saveContactFull), so a code or
 * data column changed on one side must change on the other.
 */
public class ContactSyncUtil {

    /**
     * Shared by the static helpers and the nested adapters, so their debug output appears under
     * one logger tag.
     */
    static Logger LOG = Log2.getLogger("SyncUtil");

    /**
     * Pairs an organization with the key from Util.organizationSortKey so saveContactFull can sort
     * organizations before writing them. After sorting, the first item is the one stored with
     * is_primary set.
     */
    public static class OrganizationSortItem {
        public VCardEntry.OrganizationData data;
        public int sortKey = 0;
    }

    /**
     * Serializes card id into vCard text in three steps: the card row's state and sort columns,
     * then each data row by its content_mimetype, then the ids of the groups the card belongs to.
     * It returns null when recognize_state is exactly 1001. If the card-row query returns null,
     * the data rows are still exported. When cid is given, it is used (cut at its first dot)
     * instead of the stored sync_cid.
     */
    public static String buildVCard(long id, ContentResolver resolver, String cid) {
        LOG.debug("vCardStream");
        VCardBuilder builder = new VCardBuilder(-1073741824);
        Uri uri = ContentUris.withAppendedId(
                ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
        String[] programs = {
                "recognize_state",
                "created_date",
                "sort_comapny_pinyin",
                "sort_name_pinyin",
                "card_source",
                "sync_source_id",
                "sync_cid",
                "hypercard_id",
                "cloud_task_display"
        };
        // The check index > 0 leaves a cid that starts with a dot whole. For example, "ab12.vcf"
        // becomes "ab12" and "ab.c.d" becomes "ab". An empty cid is appended unchanged.
        if (cid != null) {
            int index = cid.indexOf(".");
            if (index > 0) {
                cid = cid.substring(0, index);
            }
            builder.appendCid(cid);
        }
        // The projection order fixes the indexes read below: 0 recognize_state, 1 created_date, 2
        // company pinyin, 3 name pinyin, 4 card_source, 5 sync_source_id, 6 sync_cid, 7
        // hypercard_id, 8 cloud_task_display.
        Cursor cursor = resolver.query(uri, programs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int recognizeState = cursor.getInt(0);
                int cloudTaskDisplay = cursor.getInt(8);
                // recognize_state packs two values. The last decimal digit is the card state and
                // the rest is the cloud state. For example, 2013 gives cardState 3 and cloudState
                // 201, and 1002 gives 2 and 100.
                int cardState = recognizeState % 10;
                int cloudState = recognizeState / 10;
                // Cloud state 300 forces card state 4 whatever the stored last digit was. A value
                // of exactly 1001 (cloud 100, card 1) produces no vCard. The cursor is closed here
                // because the method returns before the normal close.
                if (cloudState == 300) {
                    cardState = 4;
                } else if (recognizeState == 1001) {
                    cursor.close();
                    return null;
                }

                // This runs only when the caller passed no cid. Otherwise the trimmed cid was
                // already appended before the query.
                if (cid == null) {
                    builder.appendCid(cursor.getString(6));
                }
                int source = cursor.getInt(4);

                // A cloud_task_display of 1 reports cloud state 0 to the vCard. The computed card
                // state is still reported.
                if (cloudTaskDisplay == 1) {
                    cloudState = 0;
                }
                builder.appendCloudState(cloudState);
                builder.appendCardState(String.valueOf(cardState));
                LOG.debug("vCardStream cloudState=" + cloudState + " cardState=" + cardState);
                builder.appendCardTime(cursor.getLong(1));
                builder.appendPyCorp(cursor.getString(2));
                builder.appendCardSource(cursor.getInt(4));
                builder.appendCardSourceID(cursor.getString(5));
                builder.appendHyperCardID(cursor.getString(7));

            }
            cursor.close();
            cursor = null;
        }
        Uri uri3 = ContentUris.withAppendedId(
                ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id);
        // Fetches all data rows of the card with every column, because the switch reads per-type
        // columns by name. Rows are handled in the order the provider returns them.
        cursor = resolver.query(uri3, null, null, null, null);
        if (cursor == null) {
            Util.warn("SyncUtil", "vCardStream content null");
            LogAgent2.trace(5529);
        }
        if (cursor != null) {
            int mimeType_col = cursor.getColumnIndex("content_mimetype");
            int type_col = cursor.getColumnIndex("data2");
            int label_col = cursor.getColumnIndex("data3");
            int edit_col = cursor.getColumnIndex("data12");
            int data_col = cursor.getColumnIndex("data1");
            int is_primary_col = cursor.getColumnIndex("is_primary");
            int pos_col = cursor.getColumnIndex("data10");
            // One ExtraData object serves every row. Its pos (data10) and edit (data12) are
            // overwritten before each row's append call, so each call receives the current row's
            // values.
            VCardEntry.ExtraData extraData = new VCardEntry.ExtraData();
            // Collects ids from mimetype 16 and 17 rows into one comma-separated list for
            // appendPid. For example, a 16 row "u9" followed by a 17 row "42" gives
            // "u9,<deviceId>/42".
            StringBuilder gidSB = new StringBuilder();
            int count = 0;
            int mimetype = 0;
            int type = 0;
            String label = "";
            String data = "";
            boolean isPrimary = false;
            // isBuildPhotoFinish and isCustomCardTemplate together decide, after the loop, whether
            // the template is cleared. buildSysIDFinish lets only the first mimetype 19 row
            // through.
            boolean isBuildPhotoFinish = false;
            boolean isCustomCardTemplate = false;
            boolean buildSysIDFinish = false;
            while (cursor.moveToNext()) {
                count++;
                mimetype = cursor.getInt(mimeType_col);
                // If data2 cannot be read as an int, type keeps the previous row's value and the
                // export continues instead of failing.
                try {
                    type = cursor
                            .getInt(type_col);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                label = cursor
                        .getString(label_col);
                String edit = cursor.getString(edit_col);
                data = cursor
                        .getString(data_col);
                if (cursor.getInt(is_primary_col) == 0) {
                    isPrimary = false;
                } else {
                    isPrimary = true;
                }
                extraData.setPos(cursor.getString(pos_col));
                extraData.setEdit(edit);
                // Each case reads the columns saveContactFull writes for that type. Codes without
                // a case, such as 20 or 24 and above, are skipped.
                switch (mimetype) {
                    // Name columns: given name data2, family name data3, prefix data4, middle name
                    // data5, suffix data6, formatted name data1, given pinyin data7, family pinyin
                    // data8. Prefix and suffix go into the map under keys 7 and 8.
                    case 1: {
                        String firstName = cursor.getString(cursor.getColumnIndex("data2"));
                        String lastName = cursor.getString(cursor.getColumnIndex("data3"));
                        String middleName = cursor.getString(cursor.getColumnIndex("data5"));
                        String suffix = cursor.getString(cursor.getColumnIndex("data6"));
                        String prefix = cursor.getString(cursor.getColumnIndex("data4"));
                        String formatName = cursor.getString(cursor.getColumnIndex("data1"));
                        String pyLastName = cursor.getString(cursor.getColumnIndex("data8"));
                        String pyFirstName = cursor.getString(cursor.getColumnIndex("data7"));
                        HashMap<Integer, String> nameMap = new HashMap<Integer, String>(5);
                        nameMap.put(Contacts.StructuredName.GIVEN_NAME,
                                firstName);
                        nameMap.put(Contacts.StructuredName.FAMILY_NAME,
                                lastName);
                        nameMap.put(Contacts.StructuredName.MIDDLE_NAME,
                                middleName);
                        nameMap.put(8, suffix);
                        nameMap.put(7, prefix);
                        nameMap.put(Contacts.StructuredName.DISPLAY_NAME, formatName);
                        builder.appendNameProperties(nameMap, extraData);
                        builder.appendPyName(pyLastName, pyFirstName);
                        break;
                    }
                    case 2:
                        builder.appendPhone(type, label, data, isPrimary, extraData);
                        break;
                    // Address columns: street data4, extended address data5, city data6, region
                    // data7, postal code data8, country data9. The integer map keys are passed
                    // unchanged to appendPostal.
                    case 3: {
                        String street = cursor.getString(cursor.getColumnIndex("data4"));
                        String city = cursor.getString(cursor.getColumnIndex("data6"));
                        String region = cursor.getString(cursor.getColumnIndex("data7"));
                        String country = cursor.getString(cursor.getColumnIndex("data9"));
                        String postalCode = cursor.getString(cursor.getColumnIndex("data8"));
                        String extendedAddress = cursor.getString(cursor.getColumnIndex("data5"));
                        HashMap<Integer, String> adrMap = new HashMap<Integer, String>(5);
                        adrMap.put(3, city);
                        adrMap.put(4, region);
                        adrMap.put(5, country);
                        adrMap.put(2, street);
                        adrMap.put(1, postalCode);
                        adrMap.put(7, extendedAddress);
                        Util.warn("SyncUtil", "address extraData.edit=" + extraData.edit);
                        builder.appendPostal(type, label, adrMap, isPrimary, extraData);
                        break;
                    }
                    // Organization columns: company data6, department data5, title data4. Only a
                    // primary organization also sets the company sort value through
                    // appendCropSort.
                    case 4: {
                        String company = cursor.getString(cursor.getColumnIndex("data6"));
                        String department = cursor.getString(cursor.getColumnIndex("data5"));
                        String title = cursor.getString(cursor.getColumnIndex("data4"));
                        builder.appendOrganization(type, label, company, department, title, isPrimary, extraData);
                        if (isPrimary) {
                            builder.appendCropSort(company);
                        }
                        break;
                    }
                    case 5:
                        builder.appendEmail(type, label, data, isPrimary, extraData);
                        break;
                    case 6:
                        builder.appendIm(type, label, data, isPrimary, extraData);
                        break;
                    case 7:
                        builder.appendWebsite(type, label, data, extraData);
                        break;
                    case 8:
                        builder.appendNote(data, extraData);
                        break;
                    case 9:
                        builder.appendNickName(data, extraData);
                        break;
                    // data4 holds the authorised flag as text. Boolean.valueOf returns true only
                    // for "true" in any letter case, so null or any other text records false.
                    case 10: {
                        String isAuthorised = cursor.getString(cursor.getColumnIndex("data4"));
                        if (Boolean.valueOf(isAuthorised))
                            extraData.setAuthorised(true);
                        else
                            extraData.setAuthorised(false);
                        builder.appendSNS(type, label, data, extraData);
                        break;
                    }
                    // An event with type 3 is exported as a birthday. Any other type is exported
                    // as an anniversary with its type and label.
                    case 11:
                        if (type == 3)
                            builder.appendBirthday(data, extraData);
                        else
                            builder.appendAnniversary(type, label, data, extraData);
                        break;
                    // The front image path comes from data2 and passes through Util.decodePath. A
                    // non-zero rotation in data4 is added. A non-empty path marks the front photo
                    // as present for the template check after the loop.
                    case 12: {
                        String finalPath = Util.decodePath(cursor.getString(type_col));
                        builder.appendFrongCardPhoto(finalPath);
                        int angle = cursor.getInt(cursor.getColumnIndex("data4"));
                        if (angle != 0) {
                            builder.appendAngle(angle);
                        }
                        if (!TextUtils.isEmpty(finalPath)) {
                            isBuildPhotoFinish = true;
                        }
                        break;
                    }
                    case 13: {
                        builder.appendBackCardPhoto(Util.decodePath(cursor.getString(type_col)));
                        int backAngle = cursor.getInt(cursor.getColumnIndex("data4"));
                        if (backAngle != 0) {
                            builder.appendBackAngle(backAngle);
                        }
                        break;
                    }
                    // A template row sets the flag that, combined with a front photo, clears the
                    // template after the loop.
                    case 14:
                        builder.appendCardTemplate(data);
                        isCustomCardTemplate = true;
                        break;
                    // data1 is a file path. The whole file is read into one array sized by
                    // File.length. An IOException drops only this photo, and the rest of the vCard
                    // is still built.
                    case 15:
                        if (data != null) {
                            File file = new File(data);
                            try (FileInputStream inputStream = new FileInputStream(file)) {
                                byte[] fileBytes = new byte[(int) file.length()];
                                inputStream.read(fileBytes);
                                inputStream.close();
                                LOG.debug("read thumb" + fileBytes.length);
                                builder.appendPhoto(fileBytes);
                                builder.appendLargePhotoType(type);
                                LOG.debug("build photo over");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Exports data2 as unknown data. data1, when non-empty, joins the pid list
                    // unchanged.
                    case 16:
                        builder.appendUnknownData(cursor
                                .getString(type_col));
                        if (!TextUtils.isEmpty(data)) {
                            if (gidSB.length() > 0)
                                gidSB.append(",");
                            gidSB.append(data);
                        }
                        break;
                    // Local ids are stored with this device's id and a slash in front.
                    // saveContactFull later drops pid entries that contain the device id when it
                    // reads them back.
                    case 17:
                        if (!TextUtils.isEmpty(data)) {
                            if (gidSB.length() > 0) {
                                gidSB.append(",");
                            }
                            gidSB.append(BcrApplication.deviceId).append("/").append(data);
                        }
                        break;
                    // data1 holds "lat;lon;accuracy" as written by saveContactFull, for example
                    // "31.2;121.5;10.0". Text with fewer than three parts adds nothing, and
                    // non-numeric parts throw NumberFormatException.
                    case 18: {
                        String[] param = data.split(";");
                        if (param != null && param.length >= 3) {
                            builder.appendGps(Double.parseDouble(param[0]), Double.parseDouble(param[1]),
                                    Float.parseFloat(param[2]));
                        }
                        break;
                    }
                    // Only the first uid/profile-key row is exported. Later mimetype 19 rows reach
                    // the early break.
                    case 19: {
                        if (buildSysIDFinish) {
                            break;
                        }
                        if (data != null) {
                            builder.appendUID(data);
                        }
                        String profileKey = cursor.getString(cursor.getColumnIndex("data4"));
                        if (!TextUtils.isEmpty(profileKey)) {
                            builder.appendProfileKey(profileKey);
                        }
                        buildSysIDFinish = true;
                        break;
                    }
                    case 21:
                        if (!TextUtils.isEmpty(data)) {
                            builder.appendExchangeDate(data);
                        }
                        break;
                    case 22:
                        if (!TextUtils.isEmpty(data)) {
                            builder.appendNote2(data);
                        }
                        break;
                    // Latitude is in data2, longitude in data3 and the place name in data1. Both
                    // coordinate texts are parsed as doubles.
                    case 23: {
                        String sLat = cursor.getString(cursor.getColumnIndex("data2"));
                        String sLan = cursor.getString(cursor.getColumnIndex("data3"));
                        String sAddrName = cursor.getString(cursor.getColumnIndex("data1"));
                        builder.appendTakeAddr(Double.parseDouble(sLat), Double.parseDouble(sLan), sAddrName);
                        break;
                    }
                    default:
                        break;
                }
            }
            cursor.close();
            cursor = null;

            // A real front photo wins over a template. When the loop saw both,
            // appendCardTemplate(null) is added after the template row.
            if (isBuildPhotoFinish && isCustomCardTemplate) {
                builder.appendCardTemplate(null);
            }
            // Appended whenever the data cursor existed, even when the list is empty.
            builder.appendPid(gidSB.toString());

            // A card with no data rows is logged and traced, but the vCard with only its header
            // fields is still returned.
            if (count == 0) {
                Util.warn("SyncUtil", "vcard  content null");
                LogAgent2.trace(5529);
            }

            StringBuilder gids = new StringBuilder();
            // Groups are reached through the relationship table. The id is a long, so
            // concatenating it keeps the subquery numeric.
            String subQuery = "_id IN (SELECT group_id FROM relationship WHERE contact_id=" + id + ")";
            Cursor groupCur = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                    new String[] {"sync_gid"}, subQuery, null, null);
            // The first sync_gid is written without a comma and each later one with a comma before
            // it. Groups g1 and g2 give "g1,g2"; no groups gives an empty string, which is still
            // appended.
            if (groupCur.moveToNext()) {
                gids.append(groupCur.getString(0));
            }
            while (groupCur.moveToNext()) {
                gids.append(",");
                gids.append(groupCur.getString(0));
            }
            groupCur.close();
            builder.appendGid(gids.toString());
        }

        LOG.debug("vCardStream  send" + builder.toString());
        return builder.toString();
    }

    /**
     * Queues the front-image data row (mimetype 12) for a card. It returns the sync-cache path of
     * the image file, or null when no file name results. data2 holds the sync-cache path and data1
     * the local image path; for my-card sync both hold the profile-directory path. When the card
     * has a template, or gets the first loaded one because it has no photo, the card is rendered
     * to a bitmap that replaces the local image and gets a thumbnail in data5.
     */
    public static String saveCardImage(ArrayList operationList, Context context,
                                       VCardEntry card, Uri contactURI, boolean newContact, boolean isFromMycardSync) {
        Util.d("SyncUtil", "saveCardImage ....");
        ContentValues values = new ContentValues();
        ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
        String imgsDir = PathConstants.syncImgsDir;
        String photos = card.getCardPhoto();
        int angle = card.getAngle();
        String udPath;
        String fcPath;
        if (isFromMycardSync) {
            udPath = BcrApplication.getProfileDir((BcrApplication) context.getApplicationContext())
                    + File.separator + photos;
            fcPath = udPath;
        } else {
            // With photo "p1.jpg", udPath is syncImgsDir + "p1.jpg" and fcPath is imgsDir +
            // "p1.jpg". The directory strings are concatenated directly, so they must end with a
            // separator.
            udPath = imgsDir + photos;
            fcPath = PathConstants.imgsDir + photos;
        }
        // A non-zero front rotation is stored in data4, even when no photo name exists.
        if (angle != 0) {
            values.put("data4", angle);
        }
        // Path columns are filled only when a photo name exists.
        if (!TextUtils.isEmpty(photos)) {
            values.put("data2", udPath);
            values.put("data1", fcPath);
        }
        String templateStr = card.getCardTemplate();
        // With neither a photo nor a template, the first loaded template is used. Templates are
        // loaded from the card.zip asset when none are loaded yet. Any exception is logged, and
        // the card stays without a template.
        if (TextUtils.isEmpty(photos) && TextUtils.isEmpty(templateStr)) {
            try {
                List<Template> list = CardRenderer.getTemplates();
                if (list == null || list.size() < 1) {
                    CardRenderer.loadTemplates(null, context.getAssets().open("card.zip"));
                }
                templateStr = list.get(0).getId();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Rendering needs a file name. An existing photo name is reused; otherwise the name is the
        // current millisecond count plus ".jpg". From here on, fcPath always points into imgsDir,
        // even for my-card sync.
        if (!TextUtils.isEmpty(templateStr)) {
            if (!TextUtils.isEmpty(photos)) {
                fcPath = PathConstants.imgsDir + photos;
            } else {
                photos = System.currentTimeMillis() + ".jpg";
                fcPath = PathConstants.imgsDir + photos;
            }
            try {
                List<Template> list = CardRenderer.getTemplates();
                if (list == null || list.size() < 1) {
                    CardRenderer.loadTemplates(null, context.getAssets().open("card.zip"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // The rendered card overwrites fcPath at JPEG quality 90, and a thumbnail at
                // quality 80 goes to the thumbnail directory under the same name and is recorded
                // in data5. data4 is reset to 0 and data1 set to fcPath even when rendering
                // returned null. Exceptions are logged and leave the earlier values.
                Bitmap bitmap = CardRenderer.renderByName(card, templateStr);
                LOG.debug("path=" + fcPath);
                if (bitmap != null) {
                    Util.saveBitmap(fcPath, bitmap, 90);
                    Bitmap thumb = Util.createThumbnail(bitmap, card.getAngle());
                    Util.info("SyncUtil", "store thumb!");
                    Util.saveBitmap(PathConstants.thumbnailDir + photos, thumb, 80);
                    values.put("data5", PathConstants.thumbnailDir + photos);
                    bitmap.recycle();
                    thumb.recycle();
                }
                values.put("data4", 0);
                values.put("data1", fcPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The mimetype is set last, so every branch above writes its row under code 12.
        values.put("content_mimetype", 12);
        // For an existing card, the previous front-image row (data3, data1, data5) is consulted
        // before the new row is queued.
        if (!newContact) {
            String[] projections = {"data3", "data1", "data5"};
            Cursor oldCursor = context.getContentResolver()
                    .query(contactURI, projections, "content_mimetype=12", null, null);
            if (oldCursor != null) {
                if (oldCursor.moveToFirst()) {
                    String oldPath = oldCursor.getString(1);
                    String oldThumbPath = oldCursor.getString(2);

                    Util.warn("SyncUtil",
                            "front=" + oldPath + "  fphoto=" + photos
                                    + "  cursor.getString(0)="
                                    + oldCursor.getString(0) + " thumb="
                                    + oldThumbPath);

                    // When this save produced no thumbnail, the old thumbnail file is deleted and
                    // both old paths are evicted from ImageLoader2's cache, and data5 keeps the
                    // old thumbnail path.
                    if (!TextUtils.isEmpty(oldThumbPath) && !values.containsKey("data5")) {
                        new File(oldThumbPath).delete();
                        ImageLoader2.getInstance((Handler) null).removeCache(oldThumbPath);
                        ImageLoader2.getInstance((Handler) null).removeCache(oldPath);
                        values.put("data5", oldThumbPath);
                    }
                    // data3 "true" is carried over only when the old path still contains the same
                    // photo name. A changed photo drops the flag.
                    if ("true".equals(oldCursor.getString(0)) && !TextUtils.isEmpty(photos)
                            && oldPath.contains(photos)) {
                        values.put("data3", "true");
                    }
                }
                oldCursor.close();
            }
        }
        // The row is only queued here. The caller's applyBatch writes it together with the rest of
        // the card.
        addOperation(operationList, values, contactURI, newContact);
        // photos can be non-null here even when the card had no photo, because template rendering
        // assigned a generated name.
        if (photos != null) {
            return imgsDir + photos;
        }
        return null;
    }

    /**
     * Shortcut for a plain local save: recognize type LOCAL with no system contact id, which
     * selects a non-cloud-copy save in saveContactWithType.
     */
    public static long saveContact(VCardEntry card, long id,
                                   ContentResolver resolver, Context context) {
        return saveContactWithType(card, id, resolver, context, Util.RecognizieType.LOCAL, null);
    }

    /**
     * Writes a VCardEntry into the provider with one applyBatch call. It returns the card id, or
     * -1 when the batch fails. For id < 0, operation 0 inserts the card row and every later row
     * takes that row's id through back reference 0. For id >= 0, operation 0 deletes the card's
     * data rows, and new rows are inserted under the card's URI. Some CLOUD cases return the id
     * early without applying anything.
     */
    public static long saveContactFull(VCardEntry card, long id,
                                       ContentResolver resolver, Context context, Util.RecognizieType recognizetype,
                                       String syncId, boolean isCloudCopy, boolean isFromMycardSync) {
        LOG.debug("saveContact id=" + id + "card.getCloudState()= " + card.getCloudState()
                + " card.getCardState()= " + card.getCardState());
        Util.d("SyncUtil", "ignoreImage=" + isCloudCopy);
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = null;
        boolean newContact;
        boolean needSaveImage;
        Uri contactURI;
        int syncState;
        // New-card columns: sync_cid, sync_source_id as "uid;cid" when both parts exist, and
        // creation and sort times. A missing creation time falls back to the current time.
        if (id < 0L) {
            values.put("sync_cid", card.getCid());

            String srcuid = card.getCardSourceUid();
            String srccid = card.getCardSourceCid();
            if (!TextUtils.isEmpty(srcuid)
                    && !TextUtils.isEmpty(srccid)) {
                values.put("sync_source_id", srcuid + ";" + srccid);
            }

            try {
                long createDate = card.getTimeCreate();
                if (createDate <= 0L)
                    createDate = System.currentTimeMillis();
                values.put("created_date", createDate);
                values.put("last_modified_time", System.currentTimeMillis());
                values.put("sort_time", createDate);
            } catch (NumberFormatException e) {
                LOG.debug("ERROR\t" + e.getMessage());
            }
            // card_source is written only when positive, leaving the column default otherwise.
            int cardSource = card.getCardSource();
            if (cardSource > 0) {
                values.put("card_source", cardSource);
            }
            builder = ContentProviderOperation
                    .newInsert(ProviderSyncHelper.CardsColumns.CONTENT_URI);
            builder.withValues(values);
            operationList.add(builder.build());
            // A cloud copy saves no images for a new card.
            needSaveImage = !isCloudCopy;
            // New cards start in sync state 1 unless they come from my-card sync or have recognize
            // type MANUAL, which start at 0.
            syncState = !isFromMycardSync && recognizetype != Util.RecognizieType.MANUAL ? 1 : 0;
            contactURI = null;
            newContact = true;
        } else {
            // An existing card still in state 1 stays 1, and any other state becomes 3;
            // ContactSync.countFiles counts both as pending uploads. My-card sync always writes 0.
            if (!isFromMycardSync) {
                syncState = getSyncState(context, id) == 1 ? 1 : 3;
            } else {
                syncState = 0;
            }
            contactURI = ContentUris.withAppendedId(
                    ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id);
            // Operation 0 clears old data rows. For a cloud copy, rows of mimetypes 12, 13, 15 and
            // 23 (front image, back image, stored photo, take address) survive, and no images are
            // saved again.
            builder = ContentProviderOperation.newDelete(contactURI);
            if (isCloudCopy) {
                builder.withSelection("content_mimetype NOT IN (12,15, 13, 23)", null);
                Util.d("SyncUtil", "needSaveImage=" + false);
                needSaveImage = false;
            } else {
                needSaveImage = true;
            }
            operationList.add(builder.build());
            newContact = false;
        }
        LOG.debug("saveContact newContact=" + newContact + " card=" + card);
        String gids = card.getGidList();
        LOG.debug("saveContact gids=" + gids);
        // Existing cards of other recognize types lose all group links first, so the gid list
        // below becomes their complete set of groups. For CLOUD and DPS, existing links are kept
        // and the listed groups are added.
        if (!newContact && recognizetype != Util.RecognizieType.CLOUD
                && recognizetype != Util.RecognizieType.DPS) {
            builder = ContentProviderOperation
                    .newDelete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI);
            String[] cids = {String.valueOf(id)};
            builder.withSelection("contact_id=?", cids);
            if (newContact)
                builder.withSelectionBackReference(0, 0);
            operationList.add(builder.build());
        }

        // Each gid is looked up by sync_gid. A gid with no local group is skipped without error.
        if (!TextUtils.isEmpty(gids)) {
            String[] gid = gids.split(",");
            LOG.debug("groups=" + gid);
            for (String each : gid) {
                Cursor cursor = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                        new String[] {"_id"},
                        "sync_gid=?",
                        new String[] {each}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        builder = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI);
                        // New cards take contact_id from operation 0; existing cards use their
                        // known id.
                        builder.withValue("group_id", cursor.getLong(0));
                        if (newContact)
                            builder.withValueBackReference("contact_id", 0);
                        else
                            builder.withValue("contact_id", id);
                        operationList.add(builder.build());
                    }
                    cursor.close();
                }
            }
        }
        // values is reused for the card-row update. From here it collects only columns of the card
        // table.
        values.clear();
        LOG.debug("save recognizetype=" + recognizetype + " card.getCloudState()="
                + card.getCloudState());
        int mstate;
        // Recognize types other than UNKNOWN and DPS set mstate to 4 without writing
        // recognize_state at this point.
        if (Util.RecognizieType.UNKNOWN != recognizetype && Util.RecognizieType.DPS != recognizetype) {
            mstate = 4;
        } else {
            LOG.debug("RecognizieType.UNKNOWN==type");
            // For UNKNOWN and DPS, recognize_state is rebuilt from the card. The card state
            // defaults to "4" when null and becomes 0 when it is not numeric.
            int cloudState = card.getCloudState();
            int cardState;
            try {
                cardState = Integer
                        .valueOf(card.getCardState() == null ? "4" : card.getCardState());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                cardState = 0;
            }
            LOG.debug("RecognizieType.UNKNOWN card.getCloudState()= "
                    + card.getCloudState() + "  cardstate=" + cardState);
            // Cloud 300 gives 3004. A cloud state other than 0, 100 or 2xx gives 4. Otherwise the
            // value is cardState + cloudState * 10: cloud 100 with card "2" gives 1002, cloud 201
            // with card "3" gives 2013. A computed 0 becomes 4.
            if (cloudState == 300) {
                mstate = 3004;
            } else if (cloudState != 0 && cloudState != 100 && card.getCloudState() / 100 != 2) {
                mstate = 4;
            } else {
                mstate = cardState + cloudState * 10;
            }

            if (mstate == 0) {
                mstate = 4;
            }

            Util.info("SyncUtil", "RecognizieType.UNKNOWN state=" + mstate);
            values.put("recognize_state", mstate);
        }
        // LOCAL adds nothing beyond the log. CLOUD reads the card state with a default of "3".
        if (Util.RecognizieType.LOCAL == recognizetype) {
            LOG.debug("RecognizieType.LOCAL==type");
        } else if (Util.RecognizieType.CLOUD == recognizetype) {
            LOG.debug("RecognizieType.CLOUD==type");
            int cardState;
            try {
                cardState = Integer
                        .valueOf(card.getCardState() == null ? "3" : card.getCardState());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                cardState = 0;
            }
            int oldState;
            // A new CLOUD card stores cloudState * 10 + cardState (cloud 201 and card 3 give 2013,
            // with 0 turned into 4). An existing card reads its stored state for the checks below.
            if (id < 0L) {
                mstate = card.getCloudState() * 10 + cardState;
                if (mstate == 0) {
                    mstate = 4;
                }
                values.put("recognize_state", mstate);
                oldState = 0;
            } else {
                oldState = Util.getRecognizeState(id, context);
            }
            // An existing card already at 4 or 3004 is left unchanged. The method returns before
            // applyBatch, so every operation queued above is discarded.
            if ((oldState == 4 || oldState == 3004) && id > 0L) {
                return id;
            }
            // Cloud 300 on an existing card moves it to 3004 only when the card state is 3 and the
            // old state is 1002 or 1003. That case also skips image saving.
            if (card.getCloudState() == 300) {
                LOG.debug("cardstate=" + cardState);
                if (id > 0L && cardState == 3 && (oldState == 1002 || oldState == 1003)) {
                    values.put("recognize_state", 3004);
                    needSaveImage = false;
                }
            } else if (card.getCloudState() / 100 == 2 && id > 0L) {
                // 更新业务卡状态。
                int nextState = card.getCloudState() * 10 + cardState;
                LOG.debug("nextState=" + nextState);
                // A 2xx cloud state on an existing card only rewrites recognize_state, for example
                // 202 and card 3 give 2023. The method then returns, so the queued batch is never
                // applied.
                Util.updateRecognizeState(id, context, nextState);
                return id;
            }
        }
        // syncId, when given, stores the system contact id for the card.
        if (!TextUtils.isEmpty(syncId)) {
            values.put("sys_contact_id", syncId);
        }

        // A hypercard id also sets hypercard_updated to 2. Without one, hypercard_id is explicitly
        // written as null.
        String hyperCardId = card.getHyperCardId();
        Util.d("SyncUtil", "hycid=" + hyperCardId);
        if (!TextUtils.isEmpty(hyperCardId)) {
            values.put("hypercard_id", hyperCardId);
            values.put("hypercard_updated", 2);
        } else {
            values.put("hypercard_id", (String) null);
        }

        // The sync state chosen above and the current time go into the card row in the same batch.
        values.put("sync_state", syncState);
        values.put("sync_timestamp", System.currentTimeMillis());

        // 保存汉语拼音
        String pyCorp = card.getPyCorp();
        Util.d("SyncUtil", "py ==" + pyCorp);
        // Company sort text, in order of preference: the card's company pinyin as given; the sort
        // key of the pinyin of its corp sort text; the sort key of the first organization's
        // company pinyin; and finally the sort key of an empty string.
        if (!TextUtils.isEmpty(pyCorp)) {
            values.put("sort_comapny_pinyin", pyCorp);
        } else {
            String corpSort = card.getCorpSort();
            Util.d("SyncUtil", "cmp ==" + corpSort);
            if (!TextUtils.isEmpty(corpSort)) {
                values.put("sort_comapny_pinyin", Util.toSortKey(Util.toPinyin(corpSort)));
            } else {
                List<VCardEntry.OrganizationData> orgList = card
                        .getOrganizationList();
                String org = "";
                if (orgList != null
                        && orgList.size() > 0
                        && !TextUtils.isEmpty(orgList
                        .get(0).companyName)) {
                    org = Util.toPinyin(orgList.get(0).companyName);
                }
                values.put("sort_comapny_pinyin", Util.toSortKey(org));
            }
        }

        // The pinyin getters cross over: pyfirst holds the family-name pinyin and pylast the
        // given-name pinyin. Missing values are generated from the plain names.
        String pyfirst = card.getPyFamilyName();
        String pylast = card.getPyGivenName();
        String last = card.getFamilyName();
        String first = card.getGivenName();
        String formatted = card.getFormatName();
        if (TextUtils.isEmpty(formatted)) {
            formatted = card.getDisplayName();
        }
        if (TextUtils.isEmpty(pyfirst)) {
            pyfirst = Util.getPinyin(last, true);
        }
        if (TextUtils.isEmpty(pylast)) {
            pylast = Util.getPinyin(first, false);
        }

        String sortFullName = "";
        // When both names pass Util.isLatinName, the sort name is given + family; otherwise it is
        // family + given. When both parts are empty, the pinyin of the formatted name, or of the
        // display name when that is empty, is used.
        if (Util.isLatinName(last) && Util.isLatinName(first)) {
            sortFullName += TextUtils.isEmpty(pylast) ? "" : pylast;
            sortFullName += TextUtils.isEmpty(pyfirst) ? "" : pyfirst;
        } else {
            sortFullName += TextUtils.isEmpty(pyfirst) ? "" : pyfirst;
            sortFullName += TextUtils.isEmpty(pylast) ? "" : pylast;
        }
        if (TextUtils.isEmpty(sortFullName)) {
            sortFullName = Util.getPinyin(formatted, false);
        }

        values.put("sort_name_pinyin", sortFullName);
        // The given-first and family-first sort columns always use fixed orders, whatever
        // isLatinName decided.
        values.put("sort_given_name_pinyin", pylast + pyfirst);
        values.put("sort_family_name_pinyin", pyfirst + pylast);
        // For a new card, withSelectionBackReference(0, 0) replaces selection argument 0 with the
        // id returned by operation 0, so the update reaches the row inserted in this batch.
        if (newContact) {
            builder = ContentProviderOperation
                    .newUpdate(ProviderSyncHelper.CardsColumns.CONTENT_URI);
            builder.withSelection("_id=?",
                    new String[] {"0"});
            builder.withSelectionBackReference(0, 0);
            builder.withValues(values);
            operationList.add(builder.build());
        } else {
            builder = ContentProviderOperation
                    .newUpdate(ContentUris
                            .withAppendedId(
                                    ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                    id));
            builder.withValues(values);
            operationList.add(builder.build());
        }

        // Only the first photo is saved. Its bytes go to a generated file name in the thumbnail
        // directory, and a mimetype 15 row stores that path and the large-photo type. Type 1 also
        // records the profile avatar path in data3. Any failure skips only this row.
        List<VCardEntry.PhotoData> photos = card.getPhotoList();
        Util.info("SyncUtil", "photos=" + photos);
        if (photos != null && photos.size() > 0) {
            byte[] data = photos.get(0).photoBytes;
            if (data != null) {
                try {
                    Util.info("SyncUtil", "data.length=" + data.length);
                    String name = Util.generateFileName();
                    String avatarPath = PathConstants.thumbnailDir + name;
                    Util.writeBytes(data, avatarPath);
                    Util.info("SyncUtil", "avatarPath = " + avatarPath);
                    values.clear();

                    values.put("content_mimetype", 15);
                    values.put("data1", avatarPath);
                    int photoType = card.getLargePhotoType();

                    values.put("data2", photoType);
                    if (photoType == 1) {
                        BcrApplication.AccountState account = ((BcrApplication) context
                                .getApplicationContext()).getCurrentAccount();
                        values.put("data3", PathConstants.bcrDir + account.getUid()
                                + File.separator + ".CamCard_Profilemycard_avatar.jpg");
                    }
                    addOperation(operationList, values, contactURI, newContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        values.clear();
        // Pid entries are split on commas or semicolons. Entries containing this device's id are
        // dropped, and the rest are kept with a trailing comma. With device id "d1", "d1/42,u9;u7"
        // becomes "u9,u7,".
        String ids = card.getPid();
        String userids = null;
        if (ids != null) {
            String[] idsArry = ids.split(",|;");

            StringBuilder pids = new StringBuilder();
            String deviceId = BcrApplication.deviceId;
            for (String id2 : idsArry) {
                if (id2.contains(deviceId)) {
                    int index = id2.indexOf('/');
                    if (index > 0) {
                        try {
                            Long.valueOf(id2.substring(index + 1));
                        } catch (NumberFormatException e) {
                            LOG.error("ERROR\t", e);
                        }
                    }
                } else {
                    pids.append(id2).append(",");
                }
            }
            if (pids.length() > 0)
                userids = pids.toString();
        }
        if (userids != null) {
            values.put("data1", userids);
        }
        String unknownData = card.getUnknownData();
        if (unknownData != null) {
            values.put("data2", unknownData);
        }
        // The mimetype 16 row is written only when there are kept pids or unknown data.
        if (values.size() > 0) {
            values.put("content_mimetype", 16);
            addOperation(operationList, values, contactURI, newContact);
        }
        String templateStrForSave = card.getCardTemplate();
        String frontPhotoPath = null;
        // A card that will have images saved but has neither template nor photo gets the first
        // loaded template. The template is also added to the card so that saveCardImage renders
        // it.
        if (TextUtils.isEmpty(templateStrForSave)
                && TextUtils.isEmpty(card.getCardPhoto()) && needSaveImage) {
            try {
                List<Template> list = CardRenderer.getTemplates();
                if (list == null || list.size() < 1) {
                    CardRenderer.loadTemplates(null, context.getAssets().open("card.zip"));
                }

                templateStrForSave = list.get(0).getId();
                card.addCardTemplate(templateStrForSave);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The template row (mimetype 14, data1) is queued before the image rows.
        if (!TextUtils.isEmpty(templateStrForSave)) {
            values.clear();
            values.put("content_mimetype", 14);
            values.put("data1", templateStrForSave);
            addOperation(operationList, values, contactURI, newContact);
        }

        Util.d("SyncUtil", "needSaveImage=" + needSaveImage);
        // The front path returned here later decides whether recognition is started. A cloud copy
        // saves neither image.
        if (needSaveImage) {
            frontPhotoPath = saveCardImage(operationList, context, card,
                    contactURI, newContact, isFromMycardSync);
            saveBackCardImage(operationList, context, card, contactURI,
                    newContact, isFromMycardSync);
        }

        // The name row uses the column layout that buildVCard and loadContact read back. pos and
        // edit come from the name metadata only when it exists.
        values.put("content_mimetype", 1);
        values.put("data3", card.getFamilyName());
        values.put("data2", card.getGivenName());
        values.put("data5", card.getMiddleName());
        values.put("data6", card.getSuffix());
        values.put("data4", card.getPrefix());
        values.put("data8", pyfirst);
        values.put("data7", pylast);

        VCardEntry.BaseData baseData = card.getNameData();
        if (baseData != null) {
            values.put("data10", baseData.pos);
            values.put("data12", baseData.edit);
        }

        values.put("data1", formatted);

        addOperation(operationList, values, contactURI, newContact);

        // Each phone becomes its own row: type in data2, label in data3, number in data1, and pos
        // and edit in data10 and data12 as for most list types below.
        List<VCardEntry.PhoneData> phones = card.getPhoneList();
        if (phones != null) {
            for (VCardEntry.PhoneData phone : phones) {
                LOG.debug(phone.data + ">>>>>>>" + phone.label + ">>>>>"
                        + phone.type);
                values.clear();
                values.put("content_mimetype", 2);
                values.put("data2", phone.type);
                values.put("data3", phone.label);
                values.put("data1", phone.data);
                values.put("data10", phone.pos);
                values.put("data12", phone.edit);

                addOperation(operationList, values, contactURI,
                        newContact);
            }
        }

        List<VCardEntry.EmailData> emails = card.getEmailList();
        if (emails != null) {
            for (VCardEntry.EmailData email : emails) {
                LOG.debug(email.data + ">>>>>>>" + email.label + ">>>>>"
                        + email.type);
                values.clear();
                values.put("content_mimetype", 5);
                values.put("data2", email.type);
                values.put("data3", email.label);
                values.put("data1", email.data);
                values.put("data10", email.pos);
                values.put("data12", email.edit);

                addOperation(operationList, values, contactURI,
                        newContact);
            }
        }

        // Postal
        List<VCardEntry.PostalData> postals = card.getPostalList();
        // Address parts go to the same columns buildVCard reads, and data1 holds the formatted
        // address.
        if (postals != null) {
            for (VCardEntry.PostalData each : postals) {
                values.clear();
                values.put("content_mimetype", 3);
                values.put("data2", each.type);
                values.put("data3", each.label);
                values.put("data9", each.country);
                values.put("data6", each.localty);
                values.put("data7", each.region);
                values.put("data4", each.street);
                values.put("data5", each.extendedAddress);
                values.put("data8", each.postalCode);
                values.put("data1", each.getFormattedAddress());
                values.put("data10", each.pos);
                values.put("data12", each.edit);
                addOperation(operationList, values, contactURI, newContact);
            }
        }

        // Organization
        List<VCardEntry.OrganizationData> organizations = card
                .getOrganizationList();
        // Organizations are sorted with PrimaryFirstComparator over the computed sort keys, and
        // only the first written row is flagged primary.
        List<OrganizationSortItem> list = new ArrayList<OrganizationSortItem>();
        if (organizations != null) {
            for (VCardEntry.OrganizationData each : organizations) {
                OrganizationSortItem item = new OrganizationSortItem();
                item.data = each;
                item.sortKey = Util.organizationSortKey(each.companyName,
                        each.titleName, each.departmentName);
                list.add(item);
            }

            if (list.size() > 0) {
                Collections.sort(list, new PrimaryFirstComparator());

                for (int i = 0; i < list.size(); i++) {
                    values.clear();
                    VCardEntry.OrganizationData each = list.get(i).data;
                    values.put("content_mimetype", 4);
                    values.put("data2", each.type);
                    values.put("data3", each.label);
                    values.put("data6", each.companyName);
                    values.put("data5", each.departmentName);
                    values.put("data4", each.titleName);
                    values.put("data1", each.getFormattedString());
                    values.put("data10", each.pos);
                    values.put("data12", each.edit);
                    if (i == 0) {
                        // 第一组为主要
                        values.put("is_primary", true);
                    }
                    addOperation(operationList, values, contactURI,
                            newContact);
                }

            }
        }

        // Im
        List<VCardEntry.ImData> ims = card.getImList();
        // For IM rows, protocol takes data2 and custom protocol takes data3, the columns other
        // types use for type and label.
        if (ims != null) {
            for (VCardEntry.ImData each : ims) {
                values.clear();
                values.put("content_mimetype", 6);
                values.put("data2", each.protocol);
                values.put("data3", each.customProtocol);
                values.put("data1", each.data);
                values.put("data10", each.pos);
                values.put("data12", each.edit);
                addOperation(operationList, values, contactURI, newContact);
            }
        }

        // WebSite
        List<VCardEntry.WebSiteData> webSites = card.getWebsiteList();
        if (webSites != null) {
            for (VCardEntry.WebSiteData each : webSites) {
                values.clear();
                values.put("content_mimetype", 7);
                values.put("data2", each.type);
                values.put("data3", each.label);
                values.put("data1", each.data);
                values.put("data10", each.pos);
                values.put("data12", each.edit);
                addOperation(operationList, values, contactURI, newContact);
            }
        }

        // Sns
        List<VCardEntry.SnsData> snss = card.getSnsList();
        // The authorised flag is stored as "true"/"false" text in data4, which buildVCard reads
        // with Boolean.valueOf.
        if (snss != null) {
            for (VCardEntry.SnsData each : snss) {
                values.clear();
                values.put("content_mimetype", 10);
                values.put("data2", each.type);
                values.put("data3", each.label);
                values.put("data1", each.data);
                values.put("data10", each.pos);
                values.put("data12", each.edit);
                values.put("data4", String.valueOf(each.authorised));
                addOperation(operationList, values, contactURI, newContact);
            }
        }
        // Anniversarys
        List<VCardEntry.EventData> anniversarys = card
                .getAnniversaryList();
        if (anniversarys != null) {
            for (VCardEntry.EventData each : anniversarys) {
                values.clear();
                values.put("content_mimetype", 11);
                values.put("data2", each.type);
                values.put("data3", each.label);
                values.put("data1", each.data);
                values.put("data10", each.pos);
                values.put("data12", each.edit);
                addOperation(operationList, values, contactURI, newContact);
            }
        }

        // nickname
        List<VCardEntry.NickNameData> nickNames = card.getNickNames();
        // The loop writes at most one row: only the first nickname is stored.
        if (nickNames != null) {
            for (VCardEntry.NickNameData each : nickNames) {
                values.clear();
                values.put("content_mimetype", 9);
                values.put("data1", each.nickName);
                values.put("data10", each.pos);
                values.put("data12", each.edit);
                addOperation(operationList, values, contactURI, newContact);
                break;
            }
        }

        // Notes
        List<String> notes = card.getNotes();
        // Only the first note is stored as mimetype 8. note2 is kept separately as mimetype 22.
        if (notes != null) {
            for (String each : notes) {
                values.clear();
                values.put("content_mimetype", 8);
                values.put("data1", each);
                addOperation(operationList, values, contactURI, newContact);
                break;
            }

        }
        String note2 = card.getNote2();
        if (!TextUtils.isEmpty(note2)) {
            values.clear();
            values.put("content_mimetype", 22);
            values.put("data1", note2);
            addOperation(operationList, values, contactURI, newContact);
        }

        VCardEntry.TakeAddrData takeAddrData = card.getTakeAddrData();
        // Take-address rows store latitude in data2, longitude in data3 and the place name in
        // data1, matching buildVCard case 23.
        if (takeAddrData != null) {
            values.clear();
            values.put("content_mimetype", 23);
            values.put("data2", takeAddrData.latitude);
            values.put("data3", takeAddrData.longtitude);
            values.put("data1", takeAddrData.addressName);
            addOperation(operationList, values, contactURI, newContact);
        }
        // 换取日期
        String exchangeDate = card.getExchangeDate();
        if (!TextUtils.isEmpty(exchangeDate)) {
            values.clear();
            values.put("content_mimetype", 21);
            values.put("data1", exchangeDate);
            addOperation(operationList, values, contactURI, newContact);
        }

        // Location is saved only for a non-zero latitude, as "lat;lon;accuracy". buildVCard splits
        // this text on semicolons.
        if (card.getLatitude() != 0.0) {
            values.clear();
            values.put("content_mimetype", 18);
            StringBuilder locDataStr = new StringBuilder();
            locDataStr.append(card.getLatitude());
            locDataStr.append(";");
            locDataStr.append(card.getLongitude());
            locDataStr.append(";");
            locDataStr.append(card.getAccuracy());
            values.put("data1", locDataStr.toString());
            addOperation(operationList, values, contactURI, newContact);
        }
        String uid = card.getUid();
        String pfkey = card.getProfileKey();
        // One mimetype 19 row carries uid in data1 and profile key in data4. It is written when
        // either one exists.
        if (!TextUtils.isEmpty(uid) || !TextUtils.isEmpty(pfkey)) {
            values.clear();
            values.put("content_mimetype", 19);
            if (!TextUtils.isEmpty(uid)) {
                values.put("data1", uid);
            }
            if (!TextUtils.isEmpty(pfkey)) {
                values.put("data4", pfkey);
            }
            addOperation(operationList, values, contactURI, newContact);
        }

        // For my-card sync, a bind state of 5 or 6 is recorded in VerifyCardPrefs. A non-numeric
        // state throws NumberFormatException out of this method.
        if (isFromMycardSync) {
            values.clear();
            String cloudBindState = card.getMyCardBindState();
            if (!TextUtils.isEmpty(cloudBindState)) {
                Util.d("SyncUtil", "saveContact bind==" + cloudBindState);
                int state = Integer.valueOf(cloudBindState);
                if (state == 5 || state == 6) {
                    VerifyCardPrefs.setVerifyCardStatus(context, state);
                }
            }
        }
        // All queued operations are applied in one batch. For a new card, result[0] is the
        // inserted card row and its URI gives the returned id. Either exception returns -1 before
        // any of the steps below runs.
        try {
            ContentProviderResult[] result = resolver.applyBatch(
                    ProviderSyncHelper.authority,
                    operationList);
            if (newContact)
                id = ContentUris.parseId(result[0].uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1L;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return -1L;
        }

        // Only UNKNOWN-type saves that saved images register image files not yet present under
        // imgsDir with ImageSync. The front photo is registered only when the card has no
        // template.
        if (!isFromMycardSync && needSaveImage && id > 0L && Util.RecognizieType.UNKNOWN == recognizetype) {
            ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
            FileSyncFolder folder = new ImageSync(context);
            if (!TextUtils.isEmpty(card.getCardPhoto())
                    && TextUtils.isEmpty(card.getCardTemplate())
                    && !new File(PathConstants.imgsDir + card.getCardPhoto()).exists()) {
                folder.updateFileByContact(card.getCardPhoto(), id);
            }
            if (!TextUtils.isEmpty(card.getBackPhoto())
                    && !new File(PathConstants.imgsDir + card.getBackPhoto()).exists()) {
                folder.updateFileByContact(card.getBackPhoto(), id);
            }
        }

        // For states 1 and 3, the sync state already written in the batch is set again through
        // ProviderSyncHelper.updateSyncState. State 0 makes no call.
        if (!isFromMycardSync && id > 0L) {
            if (syncState == 3) {
                ProviderSyncHelper.updateSyncState(context, id, 3, true);
            } else if (syncState == 1) {
                ProviderSyncHelper.updateSyncState(context, id, 1, true);
            }
        }

        // Recognition starts only for mstate 1 with a saved front photo, and never for the card id
        // stored under bcrservice_recognize_card. An exception from startService is logged.
        long bcrServiceCardId = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("bcrservice_recognize_card", -1L);
        if (mstate == 1 && frontPhotoPath != null && bcrServiceCardId != id) {
            Intent service = new Intent(context.getApplicationContext(),
                    BCRService.class);
            service.putExtra("BCRService.cardId", id);
            service.putExtra("BCRService.fileName", frontPhotoPath);
            try {
                context.startService(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The search text is rebuilt after the batch because buildSearchText reads the data rows
        // just written.
        if (!isFromMycardSync) {
            updateSearchByCid(resolver, id, card.getCid());
        }

        LOG.debug("id=" + id);
        return id;
    }

    /**
     * CLOUD saves are treated as cloud copies: existing image rows are kept and no images are
     * saved. Every other type saves images.
     */
    public static long saveContactWithType(VCardEntry card, long id,
                                           ContentResolver resolver, Context context,
                                           Util.RecognizieType recognizetype, String syncId) {
        if (recognizetype == Util.RecognizieType.CLOUD) {
            return saveContactFull(card, id, resolver, context, recognizetype, syncId, true, false);
        }
        return saveContactFull(card, id, resolver, context, recognizetype, syncId, false, false);
    }

    /**
     * New cards insert into the data table with contact_id taken from operation 0 of the same
     * batch, so operation 0 must be the card insert. Existing cards insert under the per-card URI,
     * which carries the id.
     */
    public static void addOperation(ArrayList<ContentProviderOperation> operationList,
                                    ContentValues values, Uri contactURI, boolean isNewContact) {
        ContentProviderOperation.Builder builder;
        if (isNewContact) {
            builder = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI)
                    .withValueBackReference("contact_id", 0);
        } else {
            builder = ContentProviderOperation.newInsert(contactURI);
        }
        builder.withValues(values);
        operationList.add(builder.build());
    }

    /**
     * Queues the back-image row (mimetype 13) with the same path scheme as saveCardImage. A
     * non-zero angle alone still produces a row. With no photo and no angle, nothing is queued.
     */
    static void saveBackCardImage(ArrayList operationList,
                                  Context context, VCardEntry card, Uri contactURI,
                                  boolean newContact, boolean isFromMycardSync) {
        ContentValues values = new ContentValues();
        ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
        String imgsDir = PathConstants.syncImgsDir;
        String photos = card.getBackPhoto();
        int angle = card.getBackAngle();
        if (angle != 0) {
            values.put("data4", angle);
        }
        String udPath;
        String fcPath;
        if (isFromMycardSync) {
            udPath = BcrApplication.getProfileDir((BcrApplication) context
                    .getApplicationContext()) + File.separator + photos;
            fcPath = udPath;
        } else {
            udPath = imgsDir + photos;
            fcPath = PathConstants.imgsDir + photos;
        }
        if (!TextUtils.isEmpty(photos)) {
            values.put("data2", udPath);
            values.put("data1", fcPath);
        }
        if (values.size() > 0) {
            values.put("content_mimetype", 13);
            addOperation(operationList, values, contactURI, newContact);
        }
    }

    /**
     * Reads a card's data rows into a new VCardEntry, covering only mimetypes 1 to 11. Images, ids
     * and other rows are ignored. A null cursor returns an empty entry.
     */
    public static VCardEntry loadContact(long id,
                                         ContentResolver resolver) {
        VCardEntry vcardentry = new VCardEntry(-1073741824);
        Uri uri3 = ContentUris.withAppendedId(
                ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id);
        Cursor cursor = resolver.query(uri3, null, null, null, null);

        if (cursor == null) {
            return vcardentry;
        }
        int mimeType_col = cursor.getColumnIndex("content_mimetype");
        int type_col = cursor.getColumnIndex("data2");
        int label_col = cursor.getColumnIndex("data3");
        int data_col = cursor.getColumnIndex("data1");
        int is_primary_col = cursor.getColumnIndex("is_primary");
        int mimetype = 0;
        int type = 0;
        String label = "";
        String data = "";
        boolean isPrimary = false;
        while (cursor.moveToNext()) {
            mimetype = cursor.getInt(mimeType_col);
            // A failed int read keeps the previous row's type, as in buildVCard.
            try {
                type = cursor
                        .getInt(type_col);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            label = cursor
                    .getString(label_col);
            data = cursor
                    .getString(data_col);
            if (cursor.getInt(is_primary_col) == 0) {
                isPrimary = false;
            } else {
                isPrimary = true;
            }
            switch (mimetype) {
                case 1: {
                    String firstName = cursor.getString(cursor.getColumnIndex("data2"));
                    String lastName = cursor.getString(cursor.getColumnIndex("data3"));
                    String middleName = cursor.getString(cursor.getColumnIndex("data5"));
                    String suffix = cursor.getString(cursor.getColumnIndex("data6"));
                    String prefix = cursor.getString(cursor.getColumnIndex("data4"));
                    // addNames takes the family name first. data3 holds the family name and data2
                    // the given name, as saveContactFull writes them.
                    vcardentry.addNames(lastName, firstName, middleName, suffix, prefix);
                    break;
                }
                case 2:
                    vcardentry.addPhone(type, data, label, isPrimary);
                    break;
                case 3: {
                    String street = cursor.getString(cursor.getColumnIndex("data4"));
                    String city = cursor.getString(cursor.getColumnIndex("data6"));
                    String region = cursor.getString(cursor.getColumnIndex("data7"));
                    String country = cursor.getString(cursor.getColumnIndex("data9"));
                    String postalCode = cursor.getString(cursor.getColumnIndex("data8"));
                    String extendedAddress = cursor.getString(cursor.getColumnIndex("data5"));
                    vcardentry.addPostal(type, street, extendedAddress, city, region,
                            country, postalCode, label, isPrimary);
                    break;
                }
                case 4: {
                    String company = cursor.getString(cursor.getColumnIndex("data6"));
                    String department = cursor.getString(cursor.getColumnIndex("data5"));
                    String title = cursor.getString(cursor.getColumnIndex("data4"));
                    vcardentry.addNewOrganization(type, label, company,
                            department, title, "", isPrimary);
                    break;
                }
                case 5:
                    vcardentry.addEmail(type, data, label, isPrimary);
                    break;
                case 6: {
                    // Here the protocol is read from data4, and type from data2.
                    int protocol = cursor.getInt(cursor.getColumnIndex("data4"));
                    vcardentry.addIm(protocol, label, type, data, isPrimary);
                    break;
                }
                case 7:
                    vcardentry.addWebSite(type, label, data);
                    break;
                case 8:
                    vcardentry.addNote(data);
                    break;
                case 9:
                    vcardentry.addNickName(data);
                    break;
                case 10:
                    vcardentry.addSns(type, data, label, isPrimary);
                    break;
                case 11:
                    vcardentry.addEvent(type, data, label, isPrimary);
                    break;
                default:
                    break;
            }
        }
        cursor.close();
        return vcardentry;
    }

    /**
     * Replaces a card's group links, in one batch, with the groups whose sync_gid is in gids. A
     * negative id does nothing, and an empty gids only deletes the links. A card of cardtype 1 is
     * moved to 2 in the same batch. Batch failures are logged, not thrown.
     */
    public static void updateGroupIds(ContentResolver resolver, String gids, long id) {
        Util.d("SyncUtil", "updateGroupIds " + gids);
        if (id < 0L) {
            return;
        }
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        operationList.add(ContentProviderOperation.newDelete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI)
                .withSelection("contact_id=?", new String[] {String.valueOf(id)}).build());

        if (!TextUtils.isEmpty(gids)) {
            String[] gid = gids.split(",");
            // Builds a quoted IN list, so "g1,g2" becomes 'g1','g2'. Gids without a local group
            // simply match no row.
            StringBuilder sb = new StringBuilder();
            for (String each : gid) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("'" + each + "'");
            }
            Cursor cursor = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                    new String[] {"_id"},
                    "sync_gid IN (" + sb.toString() + ")",
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newInsert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI);
                    builder.withValue("group_id", cursor.getLong(0));
                    builder.withValue("contact_id", id);
                    operationList.add(builder.build());
                }
                cursor.close();
            }
        }

        Uri contactURI = ContentUris.withAppendedId(
                ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
        Cursor cur = resolver.query(contactURI,
                new String[] {"cardtype"},
                null, null, null);
        if (cur != null) {
            if (cur.moveToFirst() && cur.getInt(0) == 1) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(contactURI);
                builder.withValue("cardtype", 2);
                operationList.add(builder.build());
            }
            cur.close();
        }

        try {
            resolver.applyBatch(
                    ProviderSyncHelper.authority,
                    operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the card's search column, merged with data of the matching e-card contact. The
     * chain is: cid, then the type-0 friend row, then its user_id, then the card whose ecardid
     * equals that user_id. When that contact exists, its non-empty sort name and company values
     * are copied onto this card.
     */
    public static void updateSearchByCid(ContentResolver resolver, long id, String cid) {
        long ecardContactId = -1L;
        if (!TextUtils.isEmpty(cid)) {
            Cursor cursor = resolver.query(CardContract.Friend.CONTENT_URI, new String[] {"user_id"},
                    "sync_cid=? AND type=0", new String[] {cid}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ecardContactId = findContactByEcardId(resolver, cursor.getString(0));
                }
                cursor.close();
            }
        }
        String search = buildSearchText(resolver, id, ecardContactId);
        String sortName = null;
        String sortCompany = null;
        if (ecardContactId > 0L) {
            Cursor cursor = resolver.query(
                    ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, ecardContactId),
                    new String[] {"sort_name_pinyin", "sort_comapny_pinyin"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sortName = cursor.getString(0);
                    sortCompany = cursor.getString(1);
                }
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("search", search);
        if (!TextUtils.isEmpty(sortName)) {
            values.put("sort_name_pinyin", sortName);
        }
        if (!TextUtils.isEmpty(sortCompany)) {
            values.put("sort_comapny_pinyin", sortCompany);
        }
        resolver.update(ProviderSyncHelper.CardsColumns.CONTENT_URI, values, "_id=" + id, null);
    }

    /**
     * For each type-0 friend row of userId, finds the card with that sync_cid and rewrites its
     * search text merged with ecardContactId. last_modified_time is raised by one, so the stored
     * value differs from before.
     */
    public static void updateSearchByUserId(Context context, long ecardContactId, String userId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(CardContract.Friend.CONTENT_URI, new String[] {"sync_cid"},
                "user_id=? AND type=0", new String[] {userId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String syncCid = cursor.getString(0);
                if (!TextUtils.isEmpty(syncCid)) {
                    Cursor cardCursor = context.getContentResolver()
                            .query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                    new String[] {"_id", "last_modified_time"},
                                    "sync_cid=?", new String[] {syncCid}, null);
                    long contactId = -1L;
                    long lastModified = -1L;
                    if (cardCursor != null) {
                        if (cardCursor.moveToFirst()) {
                            contactId = cardCursor.getLong(0);
                            lastModified = cardCursor.getLong(1);
                        }
                        cardCursor.close();
                    }
                    if (contactId > 0L) {
                        ContentValues values = new ContentValues();
                        values.put("search", buildSearchText(contentResolver, contactId, ecardContactId));
                        values.put("last_modified_time", lastModified + 1L);
                        contentResolver.update(ProviderSyncHelper.CardsColumns.CONTENT_URI, values,
                                "_id=" + contactId, null);
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Batch form without e-card data: every card whose sync_cid is listed gets fresh search text
     * and last_modified_time + 1. The updates are applied in one batch followed by
     * CamCardProvider.sendNotify(2). A null or empty list does nothing, and a batch failure is
     * logged.
     */
    public static void updateSearchByCids(Context context, ArrayList<String> cids) {
        if (cids != null && cids.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String cid : cids) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("'" + cid + "'");
            }
            ContentResolver contentResolver = context.getContentResolver();
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ContentValues values = new ContentValues();
            Cursor cursor = contentResolver.query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                    new String[] {"_id", "last_modified_time"},
                    "sync_cid IN ( " + sb.toString() + ")", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(0);
                    long lastModified = cursor.getLong(1);
                    if (contactId > 0L) {
                        values.clear();
                        values.put("search", buildSearchText(contentResolver, contactId, -1L));
                        values.put("last_modified_time", lastModified + 1L);
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newUpdate(ProviderSyncHelper.CardsColumns.CONTENT_URI);
                        builder.withSelection("_id=" + contactId, null);
                        builder.withValues(values);
                        operationList.add(builder.build());
                    }
                }
                cursor.close();
            }
            if (operationList.size() > 0) {
                try {
                    contentResolver.applyBatch(ProviderSyncHelper.authority, operationList);
                    CamCardProvider.sendNotify(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the first card whose ecardid equals ecardId, or -1 for an empty id or when nothing
     * matches.
     */
    public static long findContactByEcardId(ContentResolver resolver, String ecardId) {
        long contactId = -1L;
        if (!TextUtils.isEmpty(ecardId)) {
            Cursor cursor = resolver.query(ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[] {"_id"},
                    "ecardid=?", new String[] {ecardId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getLong(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
        }
        return contactId;
    }

    /**
     * Builds the search text of a card; entries are separated by '\u2710' and
     * the fields inside an entry by '\u2711'.
     */
    public static String buildSearchText(ContentResolver resolver, long contactId, long ecardContactId) {
        // ids holds one or two card ids, for example "12,40". With neither id positive there is
        // nothing to query, and null is returned instead of an empty string.
        StringBuilder ids = new StringBuilder();
        if (contactId > 0L) {
            ids.append(contactId);
        }
        if (ecardContactId > 0L) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(ecardContactId);
        }
        if (ids.length() < 1) {
            return null;
        }
        // Projection indexes: 0 _id, 1 data1, 2 content_mimetype, 3 data2, 4 data3, 5 data4, 6
        // data2 again, 7 data5, 8 data6. The name branch reads the given name from index 6.
        String[] projection = {"_id", "data1", "content_mimetype", "data2", "data3", "data4", "data2", "data5",
                "data6"};
        // Selects mimetypes 1 to 11 and 24 to 27. Ordering by content_mimetype groups the entries
        // by type.
        StringBuilder where = new StringBuilder("contact_id IN (");
        where.append(ids.toString());
        where.append(")");
        where.append(" AND ");
        where.append("content_mimetype");
        where.append(" IN(").append(1).append(",").append(2);
        where.append(",").append(3).append(",").append(4);
        where.append(",").append(5).append(",").append(6);
        where.append(",").append(8).append(",").append(9);
        where.append(",").append(7).append(",").append(10);
        where.append(",").append(11).append(",").append(24);
        where.append(",").append(27).append(",").append(25);
        String selection = where.append(",").append(26).append(")").toString();
        Cursor cursor = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, projection, selection,
                null, "content_mimetype");
        StringBuilder search = new StringBuilder();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long rowId = cursor.getLong(0);
                String text = cursor.getString(1);
                int mimeType = cursor.getInt(2);
                // Each entry is encodeId(rowId), searchChars[mimeType], searchChars[labelType] and
                // the text. labelType is data2 for phones and mimetype 27 and 0 otherwise, so
                // those data2 values must be valid indexes into searchChars.
                int labelType;
                if (mimeType == 2) {
                    labelType = cursor.getInt(3);
                } else if (mimeType == 27) {
                    labelType = cursor.getInt(3);
                } else if (mimeType == 25) {
                    String first = cursor.getString(4);
                    String second = cursor.getString(5);
                    StringBuilder joined = new StringBuilder();
                    if (!TextUtils.isEmpty(first)) {
                        joined.append(first);
                    }
                    if (!TextUtils.isEmpty(second)) {
                        if (joined.length() > 0) {
                            joined.append(" ");
                        }
                        joined.append(second);
                    }
                    if (joined.length() <= 0) {
                        continue;
                    }
                    text = joined.toString();
                    labelType = 0;
                } else if (mimeType == 26) {
                    text = cursor.getString(4);
                    labelType = 0;
                } else if (mimeType == 24) {
                    String code = cursor.getString(3);
                    String part1 = cursor.getString(4);
                    String part2 = cursor.getString(5);
                    if (!TextUtils.isEmpty(code)) {
                        String name = IndustryCache.getInstance().getIndustryName(code);
                        String converted = null;
                        if (!TextUtils.isEmpty(name)) {
                            converted = BCREngine.chineseConverChsCht(name, false);
                        }
                        if (!TextUtils.isEmpty(converted)) {
                            if (search.length() > 0) {
                                search.append('\u2710');
                            }
                            search.append(encodeId(rowId) + String.valueOf('\u2711')
                                    + String.valueOf(PathConstants.searchChars[24])
                                    + String.valueOf('\u2711') + String.valueOf(PathConstants.searchChars[1])
                                    + String.valueOf('\u2711'));
                            search.append(converted);
                        }
                    }
                    if (TextUtils.isEmpty(part1) && TextUtils.isEmpty(part2)) {
                        continue;
                    }
                    if (search.length() > 0) {
                        search.append('\u2710');
                    }
                    search.append(encodeId(rowId) + String.valueOf('\u2711')
                            + String.valueOf(PathConstants.searchChars[24])
                            + String.valueOf('\u2711') + String.valueOf(PathConstants.searchChars[2])
                            + String.valueOf('\u2711'));
                    search.append(BCREngine.chineseConverChsCht(part1 + " " + part2, false));
                    continue;
                } else if (mimeType == 1) {
                    String given = cursor.getString(6);
                    String family = cursor.getString(4);
                    String middle = cursor.getString(7);
                    String suffix = cursor.getString(8);
                    String prefix = cursor.getString(5);
                    String fullName = Util.buildSearchName(prefix, given, middle, family, suffix, true);
                    String fullNameReversed = Util.buildSearchName(prefix, given, middle, family, suffix, false);
                    if (!TextUtils.isEmpty(fullName)) {
                        if (search.length() > 0) {
                            search.append('\u2710');
                        }
                        search.append(encodeId(rowId) + String.valueOf('\u2711')
                                + String.valueOf(PathConstants.searchChars[46])
                                + String.valueOf('\u2711') + String.valueOf(PathConstants.searchChars[0])
                                + String.valueOf('\u2711') + fullName);
                        search.append('\u2710');
                        search.append(encodeId(rowId) + String.valueOf('\u2711')
                                + String.valueOf(PathConstants.searchChars[47])
                                + String.valueOf('\u2711') + String.valueOf(PathConstants.searchChars[0])
                                + String.valueOf('\u2711') + fullNameReversed);
                    }
                    continue;
                } else {
                    labelType = 0;
                }
                // Phone, email, website and event text (2, 5, 7, 11) is kept as is. All other text
                // goes through chineseConverChsCht(text, false).
                if (mimeType != 2 && mimeType != 5 && mimeType != 7 && mimeType != 11) {
                    text = BCREngine.chineseConverChsCht(text, false);
                }
                // Rows that reach this point with empty text add no entry and no separator.
                if (!TextUtils.isEmpty(text)) {
                    String entry = encodeId(rowId) + String.valueOf('\u2711')
                            + String.valueOf(PathConstants.searchChars[mimeType]) + String.valueOf('\u2711')
                            + String.valueOf(PathConstants.searchChars[labelType]) + String.valueOf('\u2711')
                            + text;
                    if (search.length() > 0) {
                        search.append('\u2710');
                    }
                    search.append(entry);
                }
            }
            cursor.close();
        }
        return search.toString();
    }

    /**
     * Maps each decimal digit d to searchChars[d], using '0' = char 48. Id 305 becomes
     * searchChars[3], searchChars[0], searchChars[5]. The id must be non-negative, because '-' is
     * not a digit and gives a negative index.
     */
    public static final String encodeId(long id) {
        char[] digits = String.valueOf(id).toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char digit : digits) {
            builder.append(PathConstants.searchChars[digit - 48]);
        }
        return builder.toString();
    }

    /**
     * Reads each char minus 10002 as a decimal digit, most significant first. Chars with values
     * 10003, 10002, 10007 give 107. An empty string throws because chars[0] is always read.
     */
    public static final long decodeId(String encoded) {
        char[] chars = encoded.toCharArray();
        long id = chars[0] - 10002;
        int length = chars.length;
        for (int i = 1; i < length; i++) {
            id = id * 10L + (chars[i] - 10002);
        }
        return id;
    }

    /**
     * Returns the card's sync_state, or 3 when there is no context, resolver, cursor or row.
     */
    public static int getSyncState(Context context, long id) {
        int state = 3;
        if (context != null) {
            Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                Cursor cursor = contentResolver.query(uri, new String[] {"sync_state"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        state = cursor.getInt(0);
                    }
                    cursor.close();
                }
            }
        }
        return state;
    }

    /**
     * Cloud adapter for the card folder. Downloads are queued to a CardSyncThread worker with an
     * action code (1 from addFileWithCleanup, 4 from updateFile, 2 from removeFile). Uploads are
     * listed from the cards' sync_state. The folder revision lives in the account row's
     * data_revision.
     */
    static class ContactSync extends AbstractSyncAdapter {

        /**
         * Queue and runnable for downloaded card files. Its worker thread is created in
         * onSyncStart and awaited in onSyncEnd.
         */
        CardSyncThread parser;
        ContentResolver resolver;
        Context context;
        long accountId;

        public ContactSync(Context context, long accountId, CardSyncThread.ProgressCallback callback) {
            parser = new CardSyncThread(context, callback, accountId);
            resolver = context.getContentResolver();
            this.context = context;
            this.accountId = accountId;
        }

        /**
         * Reads exactly contentLength bytes. read may return fewer than requested, so it loops; an
         * end of stream before the full length throws EOFException. The (int) cast requires
         * contentLength to fit in an int.
         */
        @Override
        public void updateFile(String username, String url,
                             int revision, InputStream input,
                             long contentLength, long lastModified) throws IOException {

            byte[] data = new byte[(int) contentLength];
            int readed = 0;
            do {
                int num = input.read(data, readed, (int) contentLength - readed);
                if (num == -1) {
                    throw new EOFException("Server close stream!");
                }
                readed += num;
            } while (readed < contentLength);
            LOG.debug("read " + readed + " bytes");
            // Action code 4 hands the bytes to the worker as a modified file.
            parser.enqueue(url, data, revision, lastModified, 4);
        }

        /**
         * Marks every card under SYNC_URI as sync_state 3 and sets data_revision to 0. The next
         * sync then lists all of them as changed and starts from revision 0.
         */
        @Override
        public void resetEntries(int revision) {
            ContentValues values = new ContentValues();
            values.put("sync_state", 3);
            int count = resolver.update(
                    ProviderSyncHelper.CardsColumns.SYNC_URI, values, null,
                    null);
            LOG.debug("update " + count + " contacts ");
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            values.clear();
            values.put("data_revision", 0);
            resolver.update(uri, values, null, null);
        }

        /**
         * Blocks in parser.waitFinish, so the sync ends only after the worker returns from
         * waiting.
         */
        @Override
        public void onSyncEnd() {
            parser.waitFinish();
        }

        /**
         * A Thread can be started only once, so each sync wraps the same runnable in a new Thread.
         * A worker still alive from an earlier sync is an error.
         */
        @Override
        public void onSyncStart() {
            if (parser.worker == null) {
                parser.worker = new Thread(parser);
            } else if (parser.worker.isAlive()) {
                throw new RuntimeException(
                        "CardParseThread should not bu running.");
            } else {
                parser.worker = new Thread(parser);
            }
            parser.worker.start();
        }

        /**
         * Queues action 2 with no data for the worker, keyed by the url as received.
         */
        @Override
        public void removeFile(String username, String url, int revision, long lastModified) {
            int index = url.lastIndexOf(".");
            if (index != -1) {
                url.substring(0, index);
            }
            parser.enqueue(url, null, revision, lastModified, 2);
        }

        /**
         * Same exact-length read as updateFile. Action code 1 marks a newly added file.
         */
        @Override
        public void addFileWithCleanup(String username, String url, int revision,
                                       InputStream input, long contentLength, long lastModified)
                throws IOException {
            byte[] data = new byte[(int) contentLength];
            int readed = 0;
            do {
                int num = input.read(data, readed, (int) contentLength - readed);
                if (num == -1) {
                    throw new EOFException("Server close stream!");
                }
                readed += num;

            } while (readed < contentLength);
            LOG.debug("read " + readed + " bytes");
            parser.enqueue(url, data, revision, lastModified, 1);

        }

        /**
         * Stores the server revision reached for the card folder in the account row.
         */
        @Override
        public void setFolderVersion(int revision) {
            ContentValues values = new ContentValues();
            values.put("data_revision", revision);
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            int ret = resolver.update(uri, values, null, null);
            LOG.debug("update revision " + revision + " row " + ret);
        }

        /**
         * Reads the account's data_revision as this folder's local revision. A missing row or
         * cursor gives 0.
         */
        @Override
        public FolderEntry getFolder() {
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            Cursor cursor = resolver
                    .query(uri,
                            new String[] {"data_revision"},
                            null, null, null);
            int rev = 0;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    rev = cursor.getInt(0);
                }
                cursor.close();
            }
            LOG.debug("local revision " + rev);
            return FolderEntry.create("CamCard", rev);
        }

        /**
         * Settles an uploaded item. States 0, 1 and 3 store the file name as sync_cid along with
         * the upload time and revision, and set sync state 0. Any other state (a delete) removes
         * the card row.
         */
        @Override
        public void applyItem(CloudFile file) {
            VCardDataSource vcard = (VCardDataSource) file;
            String url = file.fileName;

            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.CardsColumns.CONTENT_URI, vcard.contactId);
            int state = vcard.state;
            if (state == 1 || state == 3 || state == 0) {
                ContentValues value = new ContentValues();
                value.put("sync_cid", url);
                value.put("sync_timestamp", System.currentTimeMillis());
                ProviderSyncHelper.updateSyncState(context, vcard.contactId, 0, false);
                value.put("sync_revision", vcard.version);
                int updated = resolver.update(uri, value, null, null);
                LOG.debug("update contact sync stat " + uri + "\t" + updated);
            } else {
                resolver.delete(uri, null, null);

            }
        }

        /**
         * Counts pending uploads: deletes are state 2, additions and changes are state 1 or 3.
         */
        @Override
        public int countFiles(boolean toDelete) {
            String selection = toDelete ? "sync_state==2" : "sync_state==1 OR sync_state==3";
            Cursor cursor = resolver.query(
                    ProviderSyncHelper.CardsColumns.SYNC_URI,
                    new String[] {"_id"}, selection, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        }

        /**
         * files 0 is a full listing: every row except state -1; rows in state 2 are deleted
         * locally and skipped, and the rest are sent as state 1. files 7 lists only changed rows
         * (not 0 and not -1). Any other value applies no state filter. The user's own card is
         * excluded whenever it has a positive id.
         */
        @Override
        public Vector listFiles(String folder, int files, int revision) {
            Vector entries = new Vector();

            String sections;
            if (files != 0) {
                if (files != 7) {
                    sections = null;
                } else {
                    sections = "sync_state <> 0 AND sync_state <> -1";
                }
            } else {
                sections = "sync_state <> -1";
            }
            long ownerId = Util.getMyCardId(context, true);
            if (ownerId > 0L) {
                if (sections != null)
                    sections = "(_ID <>" + ownerId + ") AND (" + sections + ")";
                else
                    sections = "_ID <>" + ownerId;
            }

            Cursor cursor = resolver.query(ProviderSyncHelper.CardsColumns.SYNC_URI,
                    new String[] {"_id", "sync_cid", "sync_state", "last_modified_time"},
                    sections,
                    null, null);

            if (cursor == null) {
                return entries;
            }

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // last_modified_time is stored in milliseconds, and the listing uses seconds.
                long time = cursor.getLong(3) / 1000L;
                String uid = cursor.getString(1);
                int state = cursor.getInt(2);
                if (files == 0) {
                    if (state == 2) {
                        Uri uri = ContentUris.withAppendedId(
                                ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
                        resolver.delete(uri, null, null);
                        continue;
                    }
                    state = 1;

                }
                // A card without a sync_cid first gets a generated one stored. If storing fails,
                // the card is left out of this listing.
                if (TextUtils.isEmpty(uid)) {
                    LogAgent2.trace(5530);
                    uid = IdGenerator.generate();
                    int result = Util.updateSyncCid(context, id, uid);
                    if (result <= 0) {
                        uid = null;
                    }
                }
                // Each listed card is set to -1, which the files 0 and 7 selections skip, and
                // takes the next revision. Starting at 10, three cards get 10, 11 and 12.
                if (!TextUtils.isEmpty(uid)) {
                    VCardDataSource source = new VCardDataSource(null, uid, state, revision, time,
                            id, resolver);
                    entries.add(source);
                    ProviderSyncHelper.updateSyncState(context, id, -1, false);
                    revision++;
                }
            }
            cursor.close();
            return entries;
        }

        /**
         * Empty: this adapter keeps its revision through setFolderVersion only.
         */
        @Override
        public void setVersion(int revision) {
        }

    }

    /**
     * Adapter for e-card files. Downloads are applied directly by saveEcardFile without a worker.
     * Uploads carry only the creation time and group ids. The revision is the account's
     * ecard_revision.
     */
    static class EcardSync extends AbstractSyncAdapter {

        private long accountId = -1L;
        private Context context = null;
        private ContentResolver resolver = null;

        public EcardSync(Context context, long accountId) {
            resolver = context.getContentResolver();
            this.context = context;
            this.accountId = accountId;
        }

        /**
         * Same exact-length read as ContactSync.updateFile. Action code 4 is applied as an update.
         */
        @Override
        public void updateFile(String username, String url,
                             int revision, InputStream input, long contentLength,
                             long lastModified) throws IOException {
            byte[] data = new byte[(int) contentLength];
            int readed = 0;
            do {
                int num = input.read(data, readed, (int) contentLength - readed);
                if (num == -1) {
                    throw new EOFException("Server close stream!");
                }
                readed += num;
            } while (readed < contentLength);
            LOG.debug("read " + readed + " bytes");
            saveEcardFile(context, url, data, 4, lastModified, revision);
        }

        /**
         * Marks every row under SYNC_ECARD_URI as state 3 and resets ecard_revision to 0.
         */
        @Override
        public void resetEntries(int revision) {
            ContentValues values = new ContentValues();
            values.put("sync_state", 3);
            int count = resolver.update(
                    ProviderSyncHelper.CardsColumns.SYNC_ECARD_URI,
                    values, null, null);
            LOG.debug("update " + count + " contacts ");
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            values.clear();
            values.put("ecard_revision", 0);
            resolver.update(uri, values, null, null);
        }

        /**
         * Writes the same ecard_revision column as setFolderVersion.
         */
        @Override
        public void setVersion(int revision) {
            ContentValues values = new ContentValues();
            values.put("ecard_revision", revision);
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            int ret = resolver.update(uri, values, null, null);
            Util.d("SyncUtil", "update ecard revision " + revision + " row " + ret);
        }

        /**
         * A removal passes no data. saveEcardFile handles action 2 without parsing.
         */
        @Override
        public void removeFile(String folder, String url, int revision, long lastModified) {

            saveEcardFile(context, url, null, 2, lastModified, revision);
        }

        @Override
        public void setFolderVersion(int revision) {
            ContentValues values = new ContentValues();
            values.put("ecard_revision", revision);
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            int ret = resolver.update(uri, values, null, null);
            LOG.debug("update revision " + revision + " row " + ret);
        }

        /**
         * Same exact-length read. Action code 1 is applied as an add, which skips the freshness
         * check used for updates.
         */
        @Override
        public void addFileWithCleanup(String folder, String url, int revision,
                                       InputStream input, long contentLength, long lastModified)
                throws IOException {
            byte[] data = new byte[(int) contentLength];
            int readed = 0;
            do {
                int num = input.read(data, readed, (int) contentLength - readed);
                if (num == -1) {
                    throw new EOFException("Server close stream!");
                }
                readed += num;
            } while (readed < contentLength);
            LOG.debug("read " + readed + " bytes");
            saveEcardFile(context, url, data, 1, lastModified, revision);

        }

        /**
         * Reads ecard_revision of the account, 0 when missing, as this folder's local revision.
         */
        @Override
        public FolderEntry getFolder() {
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            Cursor cursor = resolver
                    .query(uri,
                            new String[] {"ecard_revision"},
                            null, null, null);
            int rev = 0;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    rev = cursor.getInt(0);
                }
                cursor.close();
            }
            LOG.debug("local revision " + rev);
            return FolderEntry.create("CamCard_Ecard", rev);
        }

        /**
         * A successful upload (states 0, 1 or 3) sets sync state 0 and the revision, selected by
         * _id on the cards URI. Any other state deletes the card, unless its ecardid belongs to a
         * type-0 friend row. In that case the card is kept as cardtype 1 with no sync_cid, sync
         * state 0 and hypercard_updated 0.
         */
        @Override
        public void applyItem(CloudFile file) {
            VCardDataSource vcard = (VCardDataSource) file;
            String url = file.fileName;

            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.CardsColumns.CONTENT_URI, vcard.contactId);
            int state = vcard.state;
            if (state == 1 || state == 3 || state == 0) {
                ContentValues value = new ContentValues();
                ProviderSyncHelper.updateSyncState(context, vcard.contactId, 0, false);
                value.put("sync_revision", vcard.version);
                int updated = resolver.update(
                        ProviderSyncHelper.CardsColumns.CONTENT_URI,
                        value,
                        "_id=" + vcard.contactId, null);
                LOG.debug("update contact sync stat " + uri + "\t" + updated);
            } else {
                String cid = null;
                Cursor cur = context.getContentResolver()
                        .query(uri, new String[] {"ecardid"},
                                null, null, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        cid = cur.getString(0);
                    }
                    cur.close();
                }
                if (!TextUtils.isEmpty(cid)) {
                    Cursor cursor = resolver.query(
                            CardContract.Friend.CONTENT_URI,
                            new String[] {"_id"},
                            "user_id=? AND type=0", new String[] {cid}, null);
                    boolean isFriend = false;
                    if (cursor != null) {
                        isFriend = cursor.getCount() > 0;
                        cursor.close();
                    }

                    if (isFriend) {
                        ContentValues cv = new ContentValues();
                        cv.put("hypercard_updated", 0);
                        cv.putNull("sync_cid");
                        cv.put("sync_state", 0);
                        cv.put("cardtype", 1);
                        resolver.update(uri, cv, null, null);
                        return;
                    }

                }
                resolver.delete(uri, null, null);

            }
        }

        /**
         * Pending deletes here include rows with hypercard_updated 1 as well as state 2.
         */
        @Override
        public int countFiles(boolean toDelete) {
            String selection = toDelete ? "sync_state==2 OR hypercard_updated=1"
                    : "sync_state==1 OR sync_state==3";
            Cursor cursor = resolver.query(
                    ProviderSyncHelper.CardsColumns.SYNC_ECARD_URI,
                    new String[] {"_id"}, selection, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        }

        /**
         * Uses the same state selections as ContactSync but does not exclude the user's own card.
         */
        @Override
        public Vector listFiles(String folder, int files, int revision) {
            Vector entries = new Vector();

            String sections = files != 0
                    ? (files != 7 ? null : "sync_state <> 0 AND sync_state <> -1")
                    : "sync_state <> -1";

            Cursor cursor = resolver.query(ProviderSyncHelper.CardsColumns.SYNC_ECARD_URI,
                    new String[] {"_id", "sync_cid", "sync_state", "last_modified_time", "hypercard_updated",
                            "ecardid"},
                    sections, null, null);

            if (cursor == null) {
                return entries;
            }

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long time = cursor.getLong(3) / 1000L;
                String uid = cursor.getString(1);
                int hyper = cursor.getInt(4);
                String ecardId = cursor.getString(5);
                // Rows without a sync_cid are listed only when hypercard_updated is 1 and an
                // ecardid exists. They are then named by the avatar url the chat callbacks return
                // for that id.
                if (TextUtils.isEmpty(uid)) {
                    if (hyper != 1 || TextUtils.isEmpty(ecardId)) {
                        continue;
                    }
                    uid = ChatCallbackHolder.getInstance().getCallbacks()
                            .getAvatarUrl(ecardId);
                }
                int state = cursor.getInt(2);
                if (files == 0) {
                    // In a full listing, pending deletes and hypercard rows are removed locally
                    // instead of being listed.
                    if (state == 2 || hyper == 1) {
                        Uri uri = ContentUris.withAppendedId(
                                ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
                        resolver.delete(uri, null, null);
                        continue;
                    }
                    state = 1;

                }
                // hypercard_updated 1 is sent as a delete (2) whatever sync_state says.
                int fileState = hyper == 1 ? 2 : state;
                LOG.debug("ECardStream");
                // The uploaded content is a minimal vCard: creation date, only when positive, and
                // the comma-separated sync_gid list of the card's groups.
                VCardBuilder builder = new VCardBuilder(-1073741824);
                Cursor cardCursor = resolver.query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                        new String[] {"created_date"}, "_id=" + id, null, null);
                if (cardCursor != null) {
                    if (cardCursor.moveToFirst()) {
                        long createdDate = cardCursor.getLong(0);
                        if (createdDate > 0L) {
                            builder.appendCardTime(createdDate);
                        }
                    }
                    cardCursor.close();
                }
                StringBuilder gids = new StringBuilder();
                String subQuery = "_id IN (SELECT group_id FROM relationship WHERE contact_id=" + id + ")";
                Cursor groupCur = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                        new String[] {"sync_gid"}, subQuery, null, null);
                if (groupCur != null) {
                    if (groupCur.moveToNext()) {
                        gids.append(groupCur.getString(0));
                    }
                    while (groupCur.moveToNext()) {
                        gids.append(",");
                        gids.append(groupCur.getString(0));
                    }
                    groupCur.close();
                }
                builder.appendGid(gids.toString());
                String cardBuffer = builder.toString();
                VCardDataSource source = new VCardDataSource(cardBuffer, uid, fileState, revision, time,
                        id, resolver);
                entries.add(source);
                // Same bookkeeping as ContactSync: each listed row is set to -1 and consumes one
                // revision number.
                ProviderSyncHelper.updateSyncState(context, id, -1, false);
                revision++;

            }
            cursor.close();
            return entries;
        }

        /**
         * Applies a downloaded (1 or 4) or removed (2) e-card file. Only names ending in ".vcf"
         * are handled. The part before the last dot goes through ECardSyncHelper.decodeIds, and an
         * empty result ignores the file.
         */
        private void saveEcardFile(Context context, String file, byte[] data, int type,
                                   long lastModified, int revision) {
            if (!file.endsWith(".vcf")) {
                return;
            }
            int index = file.lastIndexOf(".");
            String ecardId = ECardSyncHelper.decodeIds(index != -1 ? file.substring(0, index) : file);
            if (TextUtils.isEmpty(ecardId)) {
                return;
            }

            long localCardId = -1L;
            long localModified = 0L;
            int state = 0;
            int hypercard = 0;
            // Local state is looked up for this account only. No match leaves id -1, state 0 and
            // hypercard 0.
            Cursor cursor = context.getContentResolver().query(
                    ProviderSyncHelper.CardsColumns.CONTENT_URI,
                    new String[] {"_id", "sync_timestamp", "sync_state", "hypercard_updated"},
                    "ecardid=? AND sync_account_id=" + accountId,
                    new String[] {ecardId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    localCardId = cursor.getLong(0);
                    localModified = cursor.getLong(1) / 1000L;
                    state = cursor.getInt(2);
                    hypercard = cursor.getInt(3);
                }
                cursor.close();
            }
            // A removal drops the card's group links and notes but keeps the card row.
            if (type == 2) {
                if (localCardId > 0L) {
                    context.getContentResolver().delete(
                            ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                            "contact_id=?",
                            new String[] {String.valueOf(localCardId)});
                    NoteUtil.deleteNotesByContact(context, localCardId);
                }

            } else if ((type == 1 || type == 4) && state != 2 && hypercard != 1) {
                // Downloads are skipped for a card pending delete (state 2) or marked hypercard.
                // An update (4) is also skipped when the local sync time, divided to seconds, is
                // newer than the server's lastModified.
                if (type == 4 && localCardId > 0L && localModified > lastModified) {
                    return;
                }
                long contactId = -1L;
                long last_modify = 0L;
                long create_date = 0L;
                // This second lookup matches ecardid without the account filter.
                Cursor cur = context.getContentResolver()
                        .query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                new String[] {"_id", "last_modified_time", "created_date"},
                                "ecardid=?",
                                new String[] {ecardId}, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        contactId = cur.getLong(0);
                        last_modify = cur.getLong(1);
                        create_date = cur.getLong(2);
                    }
                    cur.close();
                }
                // An unparseable file changes nothing. A new e-card gets a placeholder card row.
                // An existing one gets the server time, the revision, its own last_modified_time
                // written back, and a creation and sort date only when it had none.
                VCardEntry entry = VCard.parseOneCard(data);
                if (entry != null) {
                    if (contactId <= 0L) {
                        contactId = ECardSyncHelper.insertPlaceholderCard(
                                context,
                                ecardId,
                                lastModified,
                                revision);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("sync_timestamp", lastModified);
                        values.put("sync_revision", revision);
                        values.put("last_modified_time", last_modify);
                        long time = entry.getTimeCreate();
                        Util.d("XXXXXX", "abcd createtime " + "SyncUtil" + " saveGroupInfo: create_time: "
                                + time + ", file " + file);

                        if (create_date <= 0L && time > 0L) {
                            values.put("created_date", time);
                            values.put("sort_time", time);
                        }
                        context.getContentResolver().update(
                                ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                values,
                                "_id=" + contactId,
                                null);
                    }
                    // Group links are then replaced with the file's gid list through
                    // updateGroupIds.
                    if (contactId > 0L) {
                        updateGroupIds(context.getContentResolver(),
                                entry.getGidList(),
                                contactId);
                    }
                }
            }
        }

        /**
         * Empty: downloads are applied synchronously, so there is nothing to wait for.
         */
        @Override
        public void onSyncEnd() {
        }

        @Override
        public void onSyncStart() {
        }

    }

    /**
     * Adapter for group files named <sync_gid>.<extension> whose text GroupInfo2 parses. The
     * revision is kept in group_revision, and onSyncEnd starts GroupOrderLoadTask on a new thread.
     */
    static class GroupSync extends AbstractSyncAdapter {
        ContentResolver resolver;
        Context context;
        long accountId;

        public GroupSync(Context context, long accountId) {
            resolver = context.getContentResolver();
            this.context = context;
            this.accountId = accountId;

        }

        /**
         * Applies a change only to a known group. A local state 2 (pending delete) always wins,
         * and a pending local change also wins when its sync time in seconds is newer than the
         * server's. Unknown groups are ignored.
         */
        @Override
        public void updateFile(String username, String url,
                             int revision, InputStream input, long contentLength,
                             long lastModified) throws IOException {

            byte[] data = new byte[(int) contentLength];
            int readed = 0;
            do {
                int num = input.read(data, readed, (int) contentLength - readed);
                if (num == -1) {
                    throw new EOFException("Server close stream!");
                }
                readed += num;
            } while (readed < contentLength);
            LOG.debug("read " + readed + "bytes");
            // The uid is the url before its last dot, for example "g1.grp" gives "g1".
            int i = url.lastIndexOf(".");
            String uid = i != -1 ? url.substring(0, i) : url;
            Cursor cur = resolver.query(
                    ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                    new String[] {"_id", "sync_timestamp", "sync_state"},
                    "sync_gid='" + uid + "'",
                    null, null);
            if (cur.moveToNext()) {
                long contactId = cur.getLong(0);
                long localModified = cur.getLong(1) / 1000L;
                int state = cur.getInt(2);
                cur.close();
                if (state != 0) {
                    if (state == 2) {
                        return;
                    }
                    LOG.debug("time " + localModified + ">" + lastModified + "?");
                    if (localModified > lastModified) {
                        return;
                    }
                }
                LOG.debug("modify id" + contactId);
                GroupInfo2 info = GroupInfo2.parse(new String(data));
                ContentValues values = new ContentValues();
                values.put("group_desc", info.description);
                values.put("group_name", info.name);
                values.put("sync_state", 0);
                // Server times arrive in seconds and are stored in milliseconds, which is why the
                // checks above divide by 1000.
                values.put("sync_timestamp", lastModified * 1000L);
                Uri uri = ContentUris.withAppendedId(
                        ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                        contactId);
                resolver.update(uri, values, null, null);
                return;
            }
            cur.close();
        }

        /**
         * Marks every group under GROUPS_SYNC_URI as state 3 and resets group_revision to 0.
         */
        @Override
        public void resetEntries(int revision) {
            ContentValues values = new ContentValues();
            values.put("sync_state", 3);
            int count = resolver.update(
                    ProviderSyncHelper.GroupsColumns.GROUPS_SYNC_URI, values,
                    null, null);
            LOG.debug("update " + count + " groups ");
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            values.clear();
            values.put("group_revision", 0);
            resolver.update(uri, values, null, null);

        }

        /**
         * Group order loading runs on its own thread, so onSyncEnd returns without waiting for it.
         */
        @Override
        public void onSyncEnd() {
            new Thread(new GroupOrderLoadTask(this)).start();
        }

        /**
         * Inserts or updates a group from a downloaded file. A local sync time newer than the
         * server's, in seconds, skips the file whatever the local state.
         */
        @Override
        public void addFileWithCleanup(String username, String url, int revision,
                                       InputStream input, long contentLength, long lastModified)
                throws IOException {
            byte[] data = new byte[(int) contentLength];
            int readed = 0;
            do {
                int num = input.read(data, readed, (int) contentLength - readed);
                if (num == -1) {
                    throw new EOFException("Server close stream!");
                }
                readed += num;
            } while (readed < contentLength);
            LOG.debug("read " + readed + " bytes");
            long contactId = -1L;
            long localModified = 0L;
            String uid = url;
            int index = url.lastIndexOf(".");
            if (index != -1) {
                uid = url.substring(0, index);
            }
            Cursor cur = resolver.query(
                    ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                    new String[] {"_id", "sync_timestamp"},
                    "sync_gid=?", new String[] {uid}, null);
            if (cur.moveToNext()) {
                localModified = cur.getLong(1) / 1000L;
                contactId = cur.getLong(0);

            }
            cur.close();
            if (localModified > lastModified) {
                return;
            }
            GroupInfo2 info = GroupInfo2.parse(new String(data));
            ContentValues values = new ContentValues();
            values.put("group_name", info.name);
            values.put("group_desc", info.description);
            values.put("sync_gid", uid);
            values.put("sync_state", 0);
            values.put("sync_timestamp", lastModified * 1000L);
            values.put("sync_version", revision);
            if (contactId > 0L) {
                resolver.update(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values,
                        "_id=" + contactId, null);
            } else {
                // New groups go to the end of the order: the highest group_index plus one, so 4
                // gives 5. An empty table or a negative highest index gives 1, and a null cursor
                // leaves group_index unset.
                cur = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                        new String[] {"group_index"}, null, null, "group_index ASC");
                if (cur != null) {
                    if (cur.moveToLast()) {
                        int index_sort = cur.getInt(0);
                        if (index_sort >= 0) {
                            values.put("group_index", index_sort + 1);
                        } else {
                            values.put("group_index", 1);
                        }
                    } else {
                        values.put("group_index", 1);
                    }
                    cur.close();
                }
                resolver.insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values);
            }
        }

        /**
         * Deletes a group and its links after closing the gap in group_index. Every group ordered
         * after it with an index above 0 moves down one, so indexes 1, 2, 3 become 1, 2 after the
         * second is removed. An unknown uid does nothing.
         */
        @Override
        public void removeFile(String username, String url, int revision, long lastModified) {

            int index = url.lastIndexOf(".");
            String uid = index != -1 ? url.substring(0, index) : url;
            Cursor cur = resolver.query(
                    ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                    new String[] {"_id", "sync_timestamp"},
                    "sync_gid='" + uid + "'",
                    null, null);
            if (cur != null) {
                if (cur.moveToNext()) {
                    long contactId = cur.getLong(0);
                    cur.close();

                    cur = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                            new String[] {"_id", "group_index"},
                            null,
                            null, "group_index ASC");
                    if (cur != null) {
                        boolean flag = false;
                        ContentValues values = new ContentValues();
                        while (cur.moveToNext()) {
                            if (flag) {
                                int index_sort = cur.getInt(1);
                                if (index_sort > 0) {
                                    index_sort--;
                                    values.put("group_index", index_sort);
                                    resolver.update(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values,
                                            "_id = " + cur.getLong(0), null);
                                    values.clear();
                                }
                            }
                            // The flag is set after the check above, so the removed group itself
                            // is not renumbered.
                            if (contactId == cur.getLong(0)) {
                                flag = true;
                            }
                        }
                        cur.close();
                    }

                    Uri uri = ContentUris.withAppendedId(
                            ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                            contactId);
                    resolver.delete(uri, null, null);
                    resolver.delete(
                            ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                            "group_id=" + contactId, null);
                    return;
                }
                cur.close();
            }

        }

        /**
         * Stores the group folder's revision in group_revision of the account row.
         */
        @Override
        public void setFolderVersion(int revision) {
            ContentValues values = new ContentValues();
            values.put("group_revision", revision);
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            int ret = resolver.update(uri, values, null, null);
            LOG.debug("update revision " + revision + " row " + ret);
        }

        /**
         * Without a positive account id, no query is made and revision 0 is reported.
         */
        @Override
        public FolderEntry getFolder() {
            int rev = 0;
            if (accountId > 0L) {
                Uri uri = ContentUris.withAppendedId(
                        ProviderSyncHelper.AccountsColumns.CONTENT_URI,
                        accountId);
                Cursor cursor = resolver
                        .query(uri,
                                new String[] {"group_revision"},
                                null, null, null);

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        rev = cursor.getInt(0);
                    }
                    cursor.close();
                }
            }
            LOG.debug("local revision " + rev);
            return FolderEntry.create("CamCard_Group", rev);
        }

        /**
         * States 0, 1 and 3 store the file name as sync_gid, the upload time and the version, and
         * set group sync state 0. Any other state deletes the group row.
         */
        @Override
        public void applyItem(CloudFile file) {
            GroupFile group = (GroupFile) file;
            String uid = file.fileName;
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                    group.contactId);
            int state = group.state;
            if (state == 1 || state == 3 || state == 0) {
                ContentValues value = new ContentValues();
                value.put("sync_gid", uid);
                value.put("sync_timestamp", System.currentTimeMillis());
                ProviderSyncHelper.updateGroupSyncState(context, group.contactId, 0, false);
                value.put("sync_version", group.version);
                int updated = resolver.update(uri, value, null, null);
                LOG.debug("update group sync stat " + uri + "\t" + updated);
            } else {
                resolver.delete(uri, null, null);

            }
        }

        /**
         * Same pending-count rule as the card folder, applied to groups.
         */
        @Override
        public int countFiles(boolean toDelete) {
            String selection = toDelete ? "sync_state==2" : "sync_state==1 OR sync_state==3";
            Cursor cursor = resolver.query(
                    ProviderSyncHelper.GroupsColumns.GROUPS_SYNC_URI,
                    new String[] {"_id"}, selection, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        }

        /**
         * Same state selections as the card folder, except that files 7 uses only sync_state<>0.
         * The icon path sent is categoryThumbDir plus the stored icon name.
         */
        @Override
        public Vector listFiles(String folder, int files, int revision) {
            Vector entries = new Vector();
            String sections = files != 0 ? (files != 7 ? null : "sync_state<>0") : "sync_state <> -1";
            Cursor cursor = resolver.query(
                    ProviderSyncHelper.GroupsColumns.GROUPS_SYNC_URI,
                    new String[] {"_id", "group_name", "group_desc", "sync_gid", "group_icon",
                            "group_create_date", "sync_state", "last_modified_time"},
                    sections, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String uid = cursor.getString(3);
                    String name = cursor.getString(1);
                    String desc = cursor.getString(2);
                    String icon = cursor.getString(4);
                    long time = cursor.getLong(7) / 1000L;
                    int state = cursor.getInt(6);
                    // In a full listing, groups pending delete are removed locally and the rest
                    // are sent as state 1.
                    if (files == 0) {
                        if (state == 2) {
                            Uri uri = ContentUris.withAppendedId(
                                    ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                                    id);
                            resolver.delete(uri, null, null);
                            continue;
                        }
                        state = 1;

                    }
                    GroupFile file = new GroupFile(
                            id,
                            uid,
                            name,
                            desc,
                            PathConstants.categoryThumbDir + icon,
                            state, revision,
                            time);
                    entries.add(file);
                    // Each listed group is set to -1 and consumes one revision number.
                    ProviderSyncHelper.updateGroupSyncState(context, id, -1, false);
                    revision++;

                }
                cursor.close();
            }
            return entries;
        }

    }

    /**
     * Image folder adapter built on FileSyncFolder with the sync image cache as cacheDir.
     * Downloads are read and discarded, settled uploads lose their cached copy, and isReady
     * reports false.
     */
    public static class ImageSync extends FileSyncFolder {

        /**
         * The base constructor gets account -1 and no cacheDir. Both are set right afterwards, the
         * account from the application's current account.
         */
        public ImageSync(Context context) {
            super(context, -1L, null, "CamCard_Image");
            super.accountId = ((BcrApplication) context
                    .getApplicationContext()).getCurrentAccount().getId();
            super.cacheDir = PathConstants.syncImgsDir;
            String imgsDir = PathConstants.imgsDir;
        }

        /**
         * After the base class settles the state row, the cached copy of the file is deleted,
         * whether the item was an upload or a delete.
         */
        @Override
        public void applyItem(CloudFile file) {
            super.applyItem(file);
            if (file instanceof LocalFileItem) {
                LocalFileItem localFile = (LocalFileItem) file;
                File f = new File(getCacheDir(), localFile.fileName);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        @Override
        @SneakyThrows
        public void addFileWithCleanup(String username, String url, int revision,
                                       InputStream input, long contentLength, long lastModified) {
            for (long readed = 0L; readed < contentLength; readed += input.skip(contentLength - readed)) {
            }
        }

        /**
         * Uses the given account id instead of the current account's id. cacheDir is the same sync
         * image cache.
         */
        public ImageSync(Context context, long accountId) {
            super(context, accountId, null, "CamCard_Image");
            BcrApplication.AccountState account = ((BcrApplication) context
                    .getApplicationContext()).getCurrentAccount();
            String path = PathConstants.bcrDir + account.getUid()
                    + File.separator;
            super.cacheDir = PathConstants.syncImgsDir;
            String imgsDir = PathConstants.imgsDir;
        }

        /**
         * Reports this folder as not ready.
         */
        @Override
        public boolean isReady() {
            return false;
        }
    }

    /**
     * Syncs contact notes as JSON files whose name before the first dot is the contact's sync cid.
     * Each file is tracked in the file sync state table under folderName and the account. The
     * revision is kept in note_revision.
     */
    public static class NoteSync extends AbstractSyncAdapter {
        private long accountId = -1L;
        private Context context = null;
        private String folderName = null;

        /**
         * Binds to the current account and the fixed notes folder name.
         */
        public NoteSync(Context context) {
            this.context = context;
            this.accountId = ((BcrApplication) context
                    .getApplicationContext()).getCurrentAccount().getId();
            this.folderName = "CamCard_Note";
        }

        /**
         * When the local sync time (stored in milliseconds, compared in seconds) is newer, the
         * download is drained and ignored. Otherwise the JSON is saved to the contact found by
         * cid, and the state row is inserted or updated as synced.
         */
        @Override
        public void updateFile(String username, String url,
                             int revision, InputStream input, long contentLength,
                             long lastModified) throws IOException {
            Util.d("SyncUtil", "modifyFile");
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            Cursor cursor = context.getContentResolver()
                    .query(uri,
                            new String[] {"_id", "sync_timestamp"},
                            "file_uid='" + url + "'  AND  sync_account_id=" + accountId, null, null);
            long modifyTime = -1L;
            boolean saved = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    saved = true;
                    modifyTime = cursor.getLong(1);
                }
                cursor.close();
            }

            if (modifyTime / 1000L > lastModified) {
                Util.d("SyncUtil", "download note :" + url + " ,but localModifyTime>serverModifyTime");
                for (long readed = 0L; readed < contentLength; readed += input.skip(contentLength - readed)) {
                }
            } else {
                byte[] data = new byte[(int) contentLength];
                int readed = 0;
                do {
                    int num = input.read(data, readed, (int) contentLength - readed);
                    if (num == -1) {
                        throw new EOFException("Server close stream!");
                    }
                    readed += num;
                } while (readed < contentLength);
                // cid is the file name before the first dot, so "c123.json" gives "c123". A name
                // without a dot throws.
                String cid = url.substring(0, url.indexOf("."));
                String note = new String(data);
                Util.d("SyncUtil", "addFile cid=" + cid + " notes=\n" + note);
                long contactId = NoteUtil.getNoteIdBySyncCid(context, cid);
                // A cid with no contact still records the file as synced.
                if (contactId >= 0L) {
                    NoteUtil.saveNotesFromJson(context, note, contactId);
                }
                ContentValues values = new ContentValues();
                values.put("file_name", url);
                values.put("sync_revision", revision);
                values.put("sync_state", 0);
                values.put("sync_timestamp", lastModified * 1000L);
                values.put("contact_sync_id", cid);
                if (saved) {
                    String selection = "file_uid='" + url + "'  AND  sync_account_id=" + accountId;
                    context.getContentResolver().update(uri, values, selection, null);
                } else {
                    values.put("folder", folderName);
                    values.put("file_uid", url);
                    values.put("sync_account_id", accountId);
                    context.getContentResolver().insert(uri, values);
                }
            }
        }

        /**
         * Same flow as updateFile, with an explicit return after draining a stale download.
         */
        @Override
        public void addFileWithCleanup(String username, String url, int revision,
                                       InputStream input, long contentLength, long lastModified)
                throws IOException {
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            Cursor cursor = context.getContentResolver()
                    .query(uri,
                            new String[] {"_id", "sync_timestamp"},
                            "file_uid='" + url + "'  AND  sync_account_id=" + accountId, null, null);
            long modifyTime = -1L;
            boolean saved = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    saved = true;
                    modifyTime = cursor.getLong(1);
                }
                cursor.close();
            }

            if (modifyTime / 1000L > lastModified) {
                Util.d("SyncUtil", "download note :" + url + " ,but localModifyTime>serverModifyTime");
                for (long readed = 0L; readed < contentLength; readed += input.skip(contentLength - readed)) {
                }
                return;
            }
            byte[] data = new byte[(int) contentLength];
            int readed = 0;
            do {
                int num = input.read(data, readed, (int) contentLength - readed);
                if (num == -1) {
                    throw new EOFException("Server close stream!");
                }
                readed += num;
            } while (readed < contentLength);
            String cid = url.substring(0, url.indexOf("."));
            String note = new String(data);
            Util.d("SyncUtil", "addFile cid=" + cid + " notes=\n" + note);
            long contactId = NoteUtil.getNoteIdBySyncCid(context, cid);
            if (contactId >= 0L) {
                NoteUtil.saveNotesFromJson(context, note, contactId);
            }
            ContentValues values = new ContentValues();
            values.put("file_name", url);
            values.put("sync_revision", revision);
            values.put("sync_state", 0);
            values.put("sync_timestamp", lastModified * 1000L);
            values.put("contact_sync_id", cid);
            if (saved) {
                String selection = "file_uid='" + url + "'  AND  sync_account_id=" + accountId;
                context.getContentResolver().update(uri, values, selection, null);
            } else {
                values.put("folder", folderName);
                values.put("file_uid", url);
                values.put("sync_account_id", accountId);
                context.getContentResolver().insert(uri, values);
            }
        }

        /**
         * Lets the caller choose the account and folder name.
         */
        public NoteSync(Context context, long accountId, String folderName) {
            this.context = context;
            this.accountId = accountId;
            this.folderName = folderName;
        }

        /**
         * Marks every note file row of this folder and account as state 3 and resets note_revision
         * to 0.
         */
        @Override
        public void resetEntries(int revision) {
            ContentValues values = new ContentValues();
            values.put("sync_state", 3);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            String selection = "folder='" + folderName + "' AND sync_account_id=" + accountId;
            int count = resolver.update(uri, values, selection, null);
            LOG.debug("update " + count + " contacts ");
            uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            values.clear();
            values.put("note_revision", 0);
            context.getContentResolver().update(uri, values, null, null);
        }

        /**
         * A newer local copy blocks the remote delete. Otherwise the contact's notes and the file
         * row are removed. The url must contain a dot.
         */
        @Override
        public void removeFile(String username, String url, int revision, long lastModified) {
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            Cursor cursor = context.getContentResolver()
                    .query(uri,
                            new String[] {"_id", "sync_timestamp"},
                            "file_uid='" + url + "'  AND  sync_account_id=" + accountId, null, null);
            long modifyTime = -1L;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    modifyTime = cursor.getLong(1);
                }
                cursor.close();
            }
            if (modifyTime / 1000L > lastModified) {
                Util.d("SyncUtil", "local file:" + url + "  localmodifytime>serverModifuTime!");
                return;
            }
            String cid = url.substring(0, url.indexOf("."));
            NoteUtil.deleteNoteByCid(context, cid);
            context.getContentResolver().delete(uri, "file_uid=? AND sync_account_id=" + accountId,
                    new String[] {url});
        }

        /**
         * A settled delete (state 2) removes the notes of the cid kept in extraInfo and the file
         * row. Any other state marks the row synced with the revision and a millisecond timestamp.
         */
        @Override
        public void applyItem(CloudFile file) {
            Util.warn("SyncUtil", "updateFileState " + file.state);
            if (file instanceof SyncFileEntry) {
                SyncFileEntry localFile = (SyncFileEntry) file;
                int revision = localFile.version;
                long lastModified = localFile.modifiedTime;
                if (localFile.state == 2) {
                    NoteUtil.deleteNoteByCid(context, localFile.extraInfo);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
                    String where = "file_uid='" + localFile.fileName + "'  AND sync_account_id=" + accountId;
                    resolver.delete(uri, where, null);

                } else {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", 0);
                    values.put("sync_revision", revision);
                    values.put("sync_timestamp", lastModified * 1000L);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
                    String where = "file_uid='" + localFile.fileName + "'  AND sync_account_id=" + accountId;
                    resolver.update(uri, values, where, null);
                }
            }
        }

        /**
         * Stores the note folder's revision in note_revision of the account row.
         */
        @Override
        public void setFolderVersion(int revision) {
            Util.d("SyncUtil", "updateFolderState");
            ContentValues values = new ContentValues();
            values.put("note_revision", revision);
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            int ret = context.getContentResolver().update(uri, values, null, null);
            Util.d("SyncUtil", "update note revision " + revision + " row " + ret);
        }

        /**
         * Leaves out the row whose contact_sync_id is default_card_cid. files 7 lists rows not in
         * state -1, 0 or 4, and files 0 lists all rows but -1 and reports each as 1. A file is
         * listed only when its contact and note JSON exist, and the JSON is the uploaded content.
         */
        @Override
        public Vector listFiles(String folder, int files, int revision) {
            Vector entries = new Vector();
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            String selection = "folder='" + folderName + "'" + " AND " + "sync_account_id" + "="
                    + accountId + " AND " + "contact_sync_id" + " <> '" + "default_card_cid" + "'";
            if (files != 0) {
                if (files == 7) {
                    selection = selection + " AND sync_state NOT IN(-1,0,4)";
                }
            } else {
                selection = selection + " AND sync_state<>-1";
            }
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[] {"file_name", "file_uid", "sync_state", "sync_timestamp", "sync_revision",
                            "contact_sync_id"},
                    selection,
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(1);
                    @SuppressWarnings("unused")
                    int localRevision = cursor.getInt(4);
                    long localModified = cursor.getLong(3);
                    int state = cursor.getInt(2);
                    String cid = cursor.getString(5);
                    if (files == 0) {
                        if (state == 2) {
                            NoteUtil.deleteNoteByCid(context, cid);
                            context.getContentResolver().delete(uri,
                                    "file_uid='" + fileName + "' AND sync_account_id=" + accountId, null);
                        }
                        state = 1;
                    }
                    long contactId = NoteUtil.getNoteIdBySyncCid(context, cid);
                    String notes;
                    if (contactId < 0L) {
                        notes = null;
                    } else {
                        notes = NoteUtil.getNoteJson(context, contactId);
                    }
                    if (notes != null) {
                        entries.add(new SyncFileEntry(fileName, revision, folderName, localModified / 1000L,
                                state, cid, notes));
                        revision++;
                    }

                }

                cursor.close();
            }

            Util.d("SyncUtil", "list note file count=" + entries.size());
            return entries;
        }

        /**
         * moveToFirst only guards getCount; an empty cursor counts 0 either way.
         */
        @Override
        public int countFiles(boolean toDelete) {
            Util.d("SyncUtil", "uploadCount");
            String selection = "(" + (toDelete ? "sync_state=2" : "sync_state=1 OR sync_state=3") + ")"
                    + " AND sync_account_id=" + accountId + " AND " + "folder" + "='" + folderName + "'";
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            Cursor cursor = resolver.query(uri,
                    new String[] {"_id"},
                    selection, null, null);
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
                cursor.close();
            }

            Util.d("SyncUtil", "uploadCount count=" + count);
            return count;
        }

        /**
         * Reads note_revision of the account, 0 when missing.
         */
        @Override
        public FolderEntry getFolder() {
            Util.d("SyncUtil", "getFolder");
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            Cursor cursor = context.getContentResolver()
                    .query(uri,
                            new String[] {"note_revision"},
                            null, null, null);
            int rev = 0;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    rev = cursor.getInt(0);
                }
                cursor.close();
            }
            Util.d("SyncUtil", "local note revision " + rev);
            return FolderEntry.create("CamCard_Note", rev);
        }

        /**
         * Inserts or updates this url's row with the given state and the current time.
         * contact_sync_id is the url before its first dot, so a url without a dot throws.
         */
        public void saveSyncState(String url, int state) {
            long time = System.currentTimeMillis();
            long localId = accountId;
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            String[] projections = {"_id", "sync_timestamp"};
            String selection = "file_uid='" + url + "'  AND  sync_account_id=" + localId;
            Cursor cursor = resolver.query(uri, projections, selection, null, null);
            boolean saved = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getLong(1);
                    saved = true;
                }
                cursor.close();
            }

            ContentValues values = new ContentValues();
            if (time > 0L) {
                Util.info("SyncUtil", "saveSyncStateToDB  time....." + time);
                values.put("sync_timestamp", time);
            }
            values.put("contact_sync_id", url.substring(0, url.indexOf(".")));
            values.put("sync_state", state);
            if (saved) {
                String whereClause = "file_uid='" + url + "'  AND  sync_account_id=" + localId;
                context.getContentResolver().update(uri, values, whereClause, null);
            } else {
                values.put("file_name", url);
                values.put("folder", folderName);
                values.put("sync_account_id", localId);
                values.put("file_uid", url);
                context.getContentResolver().insert(uri, values);
            }
        }

    }

    /**
     * Note-resource folder: the same file handling as FileSyncFolder with noteResDir as cacheDir.
     * Its revision is kept in note_res_revision, downloads are drained, and isReady reports false.
     */
    public static class NoteResFolderSync extends FileSyncFolder {

        /**
         * As in ImageSync, the account id and cacheDir are set after the base constructor from the
         * current account.
         */
        public NoteResFolderSync(Context context) {
            super(context, -1L, null, "CamCard_NoteRes");
            super.accountId = ((BcrApplication) context
                    .getApplicationContext()).getCurrentAccount().getId();
            super.cacheDir = PathConstants.noteResDir;
        }

        /**
         * Writes note_res_revision instead of the base class's data_revision2.
         */
        @Override
        public void setFolderVersion(int revision) {
            Util.d("SyncUtil", "updateFolderState");
            ContentValues values = new ContentValues();
            values.put("note_res_revision", revision);
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, getAccountId());
            int ret = getContext().getContentResolver().update(uri, values, null, null);
            Util.d("SyncUtil", "update revision " + revision + " row " + ret);
        }

        /**
         * Consumes the stream without storing it. The skip loop ends once fileSize bytes are
         * skipped.
         */
        @Override
        @SneakyThrows
        public void addFileWithCleanup(String username, String url, int revision,
                                       InputStream input, long fileSize, long lastModified) {
            for (long readed = 0L; readed < fileSize; readed += input.skip(fileSize - readed)) {
            }
        }

        /**
         * Reads note_res_revision of the account, 0 when missing.
         */
        @Override
        public FolderEntry getFolder() {
            Util.d("SyncUtil", "getFolder");
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, getAccountId());
            Cursor cursor = getContext()
                    .getContentResolver()
                    .query(uri,
                            new String[] {"note_res_revision"},
                            null, null, null);
            int rev = 0;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    rev = cursor.getInt(0);
                }
                cursor.close();
            }
            Util.d("SyncUtil", "local revision " + rev);
            return FolderEntry.create("CamCard_NoteRes", rev);
        }

        /**
         * Reports this folder as not ready.
         */
        @Override
        public boolean isReady() {
            return false;
        }

    }

    /**
     * Base adapter for file folders. Each file is one row in the file sync state table, keyed by
     * file_uid and account (and folder in some queries), and the file itself lives at cacheDir
     * plus its name. The revision is kept in data_revision2 unless a subclass overrides it.
     */
    public static class FileSyncFolder extends AbstractSyncAdapter {
        /**
         * Optional. It is notified from removeFile and applyItem.
         */
        FileSyncListener listener;
        private long accountId = -1L;
        private Context context;
        private String cacheDir;
        private String folderName;

        /**
         * Callback installed through setListener. The code in this class only ever sends type 2.
         */
        public interface FileSyncListener {
            /** A synced file changed: 1 added, 3 modified, 2 removed. */
            void onAction(String fileName, int type);
        }

        public FileSyncFolder(Context context, long accountId, String cacheDir, String folderName) {
            this.context = context;
            this.accountId = accountId;
            this.cacheDir = cacheDir;
            this.folderName = folderName;
        }

        /** Records a file of this folder in filesyncstate: its sync state, time and revision for the account. */
        public void saveSyncState(String fileName, int state, long time, int revision, long accountId) {
            // Tries an update first and inserts only when no row matched, so a file gets at most
            // one row per uid, folder and account through this method.
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put("sync_state", state);
            values.put("sync_timestamp", time);
            values.put("sync_revision", revision);
            String where = "file_uid=? AND folder=? AND sync_account_id=?";
            String[] args = {fileName, folderName, String.valueOf(accountId)};
            if (resolver.update(uri, values, where, args) <= 0) {
                values.put("file_uid", fileName);
                values.put("file_name", fileName);
                values.put("folder", folderName);
                values.put("sync_account_id", accountId);
                resolver.insert(uri, values);
            }
        }

        /**
         * Marks every row of this folder and account as state 3. The revision column to reset
         * follows the folder: the note-resource folder resets note_res_revision, and any other
         * folder resets data_revision2.
         */
        @Override
        public void resetEntries(int revision) {
            ContentValues values = new ContentValues();
            values.put("sync_state", 3);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            String where = "folder='" + folderName + "' AND sync_account_id=" + accountId;
            int count = resolver.update(uri, values, where, null);
            LOG.debug("onHell update " + count + " contacts ");
            uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            values.clear();
            values.put(TextUtils.equals(folderName, "CamCard_NoteRes") ? "note_res_revision" : "data_revision2", 0);
            context.getContentResolver().update(uri, values, null, null);
        }

        public long getAccountId() {
            return accountId;
        }

        public String getCacheDir() {
            return cacheDir;
        }

        public Context getContext() {
            return context;
        }

        public void setListener(FileSyncListener listener) {
            this.listener = listener;
        }

        /**
         * Records a file as a pending add (state 1) with no contact link.
         */
        public void addFileNow(String uid, long lastModify, int revision) {
            addFileRecordWithContact(uid, 1, lastModify, revision, accountId, null);
        }

        public void addFileWithContact(String uid, int state, long lastModify,
                                       int revision, String sysCid) {
            addFileRecordWithContact(uid, state, lastModify, revision, accountId, sysCid);
        }

        /**
         * Handled exactly like a new download.
         */
        @Override
        public void updateFile(String username, String url,
                             int revision, InputStream input, long contentLength,
                             long lastModified) {
            Util.d("SyncUtil", "modifyFile");
            addFileWithCleanup(username, url, revision,
                    input, contentLength,
                    lastModified);
        }

        /**
         * A newer local sync time keeps the local file. Otherwise the file is deleted only if it
         * resolves inside cacheDir, the row is removed, and the listener gets type 2.
         */
        @Override
        public void removeFile(String username, String url, int revision, long lastModify) {
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            Cursor cursor = context.getContentResolver()
                    .query(uri, new String[] {"_id", "sync_timestamp"},
                            "file_uid='" + url + "'  AND  sync_account_id=" + accountId,
                            null, null);
            long localModify = -1L;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    localModify = cursor.getLong(1);
                }
                cursor.close();
            }
            if (localModify / 1000L > lastModify) {
                Util.d("SyncUtil", "local file:" + url + "  localmodifytime>serverModifuTime!");
                return;
            }
            File file = new File(cacheDir + url);
            if (file.exists() && isInCacheDir(file)) {
                file.delete();
            }
            context.getContentResolver().delete(uri, "file_uid=? AND sync_account_id=" + accountId,
                    new String[] {url});
            if (listener != null) {
                listener.onAction(url, 2);
            }
        }

        /**
         * Appending "x" and taking the parent yields cacheDir as a directory whether or not it
         * ends with a separator. Canonical paths resolve ".." and links before the prefix test.
         * With cacheDir "/a/imgs/", "/a/imgs/p.jpg" passes and "/a/imgs/../p.jpg" does not. An
         * IOException answers false.
         */
        private boolean isInCacheDir(File file) {
            try {
                File baseDir = new File(cacheDir + "x").getAbsoluteFile().getParentFile();
                if (baseDir == null) {
                    return false;
                }
                String base = baseDir.getCanonicalPath();
                if (!base.endsWith(File.separator)) {
                    base = base + File.separator;
                }
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * A settled delete removes the cached file, the row and notifies the listener with type 2.
         * Any other state marks the row synced with the revision and a millisecond timestamp.
         */
        @Override
        public void applyItem(CloudFile file) {
            Util.warn("SyncUtil", "updateFileState " + file.state);
            if (file instanceof LocalFileItem) {
                LocalFileItem localFile = (LocalFileItem) file;
                int revision = localFile.version;
                long lastModified = localFile.modifiedTime;
                if (localFile.state == 2) {

                    File f = new File(cacheDir + localFile.fileName);
                    if (f.exists()) {
                        f.delete();
                    }
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
                    String where = "file_uid='" + localFile.fileName + "'  AND sync_account_id=" + accountId;
                    resolver.delete(uri, where, null);
                    if (listener != null) {
                        listener.onAction(file.fileName, 2);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", 0);
                    values.put("sync_revision", revision);
                    values.put("sync_timestamp", lastModified * 1000L);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
                    String where = "file_uid='" + localFile.fileName + "'  AND sync_account_id=" + accountId;
                    resolver.update(uri, values, where, null);
                }
            }

        }

        /**
         * Stores this folder's revision in data_revision2 of the account row.
         */
        @Override
        public void setFolderVersion(int revision) {
            Util.d("SyncUtil", "updateFolderState");
            ContentValues values = new ContentValues();
            values.put("data_revision2", revision);
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            int ret = context.getContentResolver().update(uri, values, null, null);
            Util.d("SyncUtil", "update revision " + revision + " row " + ret);
        }

        /**
         * Uses the same state selections as NoteSync, except that files 7 keeps state 4. The
         * note-resource folder also leaves out its default_note_resouce_cid row.
         */
        @Override
        public Vector listFiles(String folder, int files, int revision) {
            Vector entries = new Vector();
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            String selection = "folder='" + folderName + "'" + " AND " + "sync_account_id" + "=" + accountId;
            if (TextUtils.equals(folderName, "CamCard_NoteRes")) {
                selection = selection
                        + " AND (contact_sync_id IS NULL OR contact_sync_id <> 'default_note_resouce_cid')";
            }
            if (files != 0) {
                if (files == 7) {
                    selection = selection + " AND sync_state NOT IN(-1,0)";
                }
            } else {
                selection = selection + " AND sync_state<>-1";
            }
            Cursor cursor = context
                    .getContentResolver()
                    .query(uri,
                            new String[] {"file_name", "file_uid", "sync_state", "sync_timestamp",
                                    "sync_revision"},
                            selection, null,
                            null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(1);
                    @SuppressWarnings("unused")
                    int remoteRevision = cursor.getInt(4);
                    long modify = cursor.getLong(3);
                    int state = cursor.getInt(2);
                    String filePath = cacheDir + id;
                    File file = new File(filePath);

                    // In a full listing, a pending delete removes the file and its row. The file
                    // is then gone, so the check below skips the row.
                    if (files == 0) {
                        if (state == 2) {
                            if (file.exists()) {
                                file.delete();
                            }
                            context.getContentResolver()
                                    .delete(uri, "file_uid=? AND sync_account_id=" + accountId,
                                            new String[] {id});
                        }
                        state = 1;
                    }
                    // Rows whose file is missing are skipped, unless they record a delete.
                    if (!file.exists() && state != 2) {
                        Util.warn("SyncUtil", "sync file:" + filePath + " but this file is not exist!");
                        continue;
                    }
                    try {
                        // A kept file whose name ends with "jpg" and that is larger than 204800
                        // bytes (200 KiB) is recompressed in place before listing, restoring any
                        // special format Util.getSpecialFormat reported. A 300 KB file is
                        // processed and a 150 KB one is not. A failure keeps the file as it is.
                        if (state != 2 && file.length() > 204800L && file.getName().endsWith("jpg")) {
                            try {
                                Util.d("SyncUtil", "image size > 200 * 1024");
                                String spFormat = Util.getSpecialFormat(filePath);
                                Util.processImage(filePath, 0, filePath, false);
                                if (!TextUtils.isEmpty(spFormat)) {
                                    Util.restoreFormat(filePath, spFormat, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The stored millisecond time is sent in seconds, and each listed file
                        // consumes one revision number.
                        entries.add(new LocalFileItem(id, revision, folderName, modify / 1000L, state, filePath));
                        revision++;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Util.d("SyncUtil", "sync file:" + filePath + " failed!\n" + e.getMessage());
                    }
                }
                cursor.close();
            }
            Util.d("SyncUtil", "list file count=" + entries.size());
            return entries;
        }

        /**
         * Counts pending uploads for this folder and account: deletes are state 2, additions and
         * changes are state 1 or 3.
         */
        @Override
        public int countFiles(boolean toDelete) {
            Util.d("SyncUtil", "uploadCount is delete =" + toDelete);
            String selection = "(" + (toDelete ? "sync_state=2" : "sync_state=1 OR sync_state=3") + ")"
                    + " AND sync_account_id=" + accountId + " AND " + "folder" + "='" + folderName + "'";
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            Cursor cursor = resolver.query(uri,
                    new String[] {"_id"},
                    selection, null, null);
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
                cursor.close();
            }

            Util.d("SyncUtil", "uploadCount count=" + count);
            return count;
        }

        /**
         * Reads data_revision2 of the account, 0 when missing.
         */
        @Override
        public FolderEntry getFolder() {
            Util.d("SyncUtil", "getFolder");
            Uri uri = ContentUris.withAppendedId(
                    ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            Cursor cursor = context.getContentResolver()
                    .query(uri,
                            new String[] {"data_revision2"},
                            null, null, null);
            int rev = 0;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    rev = cursor.getInt(0);
                }
                cursor.close();
            }
            Util.d("SyncUtil", "local revision " + rev);
            return FolderEntry.create("CamCard_Image", rev);
        }

        /**
         * Same as addFileRecordWithContact with no contact sync id.
         */
        public void addFileRecord(String uid, int state, long lastModify, int revision, long accountId) {
            addFileRecordWithContact(uid, state, lastModify, revision, accountId, null);
        }

        /**
         * Inserts or updates a file row. Time and revision are written only when positive, and the
         * state always. sysCid, file name, folder and account are set only on insert, so an
         * existing row keeps its contact link.
         */
        public void addFileRecordWithContact(String uid, int state, long lastModify, int revision,
                                             long accountId, String sysCid) {
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            Cursor cursor = context.getContentResolver()
                    .query(uri,
                            new String[] {"_id", "sync_timestamp"},
                            "file_uid='" + uid + "'  AND  sync_account_id=" + accountId, null, null);
            boolean saved = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getLong(1);
                    saved = true;
                }
                cursor.close();
            }

            ContentValues values = new ContentValues();
            if (lastModify > 0L) {
                values.put("sync_timestamp", lastModify);
            }
            if (revision > 0) {
                values.put("sync_revision", revision);
            }
            values.put("sync_state", state);
            if (saved) {
                Util.d("SyncUtil", "add file:" + cacheDir + uid + " to db"
                        + ", but exist！");
                String addFileWhere = "file_uid='" + uid + "'  AND  sync_account_id=" + accountId;
                context.getContentResolver().update(uri, values, addFileWhere, null);
            } else {
                values.put("file_name", uid);
                values.put("folder", folderName);
                values.put("sync_account_id", accountId);
                values.put("file_uid", uid);
                values.put("contact_sync_id", sysCid);
                context.getContentResolver().insert(uri, values);
            }
        }

        /**
         * Links an image file to its card for upload. It uses the current account, not this
         * folder's accountId. A contactId <= 0 is resolved from a front or back image row whose
         * data1 equals imgsDir + uid. The file row is inserted or updated with sync_state 0,
         * sync_extra_state 4 and the card's sync_cid. Nothing is written when no card or no
         * sync_cid is found.
         */
        public void updateFileByContact(String uid, long contactId) {
            long accountId = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getId();
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            Cursor cursor = context.getContentResolver()
                    .query(uri,
                            new String[] {"_id", "sync_timestamp"},
                            "file_uid='" + uid + "'  AND  sync_account_id=" + accountId, null, null);
            boolean saved = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getLong(1);
                    saved = true;
                }
                cursor.close();
            }
            if (contactId <= 0L) {
                String where = "content_mimetype IN(12,13) AND data1='" + PathConstants.imgsDir + uid + "'";
                cursor = context
                        .getContentResolver()
                        .query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                new String[] {"contact_id"},
                                where, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        contactId = cursor.getLong(0);
                    }
                    cursor.close();
                }
            }
            if (contactId > 0L) {
                ContentValues cv = new ContentValues();
                cv.put("sync_extra_state", 4);
                cv.put("sync_state", 0);
                Uri cardsUri = ContentUris
                        .withAppendedId(
                                ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                contactId);
                cursor = context.getContentResolver().query(cardsUri,
                        new String[] {"sync_cid"}, null, null, null);
                String vuid = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        vuid = cursor.getString(0);
                    }
                    cursor.close();
                }
                if (!TextUtils.isEmpty(vuid)) {
                    cv.put("contact_sync_id", vuid);
                    if (saved) {
                        Util.d("SyncUtil", "add file:" + cacheDir + uid + " to db"
                                + ", but exist！");
                        String addFileWhere = "file_uid='" + uid + "'  AND  sync_account_id=" + accountId;
                        context.getContentResolver().update(uri, cv, addFileWhere, null);
                    } else {
                        cv.put("file_name", uid);
                        cv.put("folder", folderName);
                        cv.put("sync_account_id", accountId);
                        cv.put("file_uid", uid);
                        context.getContentResolver().insert(uri, cv);
                    }
                }
            }

        }

        /**
         * Records the file as a pending add with the current time. Revision 0 is not written by
         * addFileRecordWithContact.
         */
        public void addFileByName(String path, String fileName) {
            addFileNow(fileName, System.currentTimeMillis(), 0);
        }

        /**
         * A file still in state 1 is removed outright: cache copy, local image and row. Any other
         * state is marked 2 with the current time so it is uploaded as a delete. With no row, the
         * state reads 0 and the update matches nothing.
         */
        public void deleteFileLocal(String fileName) {
            Util.d("SyncUtil", "deleteFileLocal fileName=" + fileName);
            Uri uri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
            Cursor cursor = context.getContentResolver()
                    .query(uri,
                            new String[] {"_id", "sync_timestamp", "sync_state"},
                            "file_uid='" + fileName + "'  AND  sync_account_id=" + accountId, null, null);
            long syncState = 0L;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getLong(1);
                    syncState = cursor.getLong(2);
                }
                cursor.close();
            }
            if (syncState == 1L) {
                File file = new File(cacheDir + fileName);
                if (file.exists()) {
                    file.delete();
                }
                File f2 = new File(PathConstants.imgsDir + fileName);
                if (f2.exists())
                    f2.delete();
                String where = "file_uid='" + fileName + "'  AND  sync_account_id=" + accountId;
                context.getContentResolver().delete(uri, where, null);
            } else {
                ContentValues values = new ContentValues();
                values.put("sync_timestamp", System.currentTimeMillis());
                values.put("sync_state", 2);
                String where = "file_uid='" + fileName + "'  AND  sync_account_id=" + accountId;
                context.getContentResolver()
                        .update(uri, values, where, null);
            }
        }

        /**
         * Consumes the stream without storing it. Subclasses that want to keep downloaded files
         * override this method.
         */
        @Override
        @SneakyThrows
        public void addFileWithCleanup(String username, String url, int revision,
                                       InputStream input, long fileSize, long clientLastModify) {
            for (long readed = 0L; readed < fileSize; readed += input.skip(fileSize - readed)) {
            }
        }

    }
}
