/*
 * Stores and reads contact card records through the app's content provider. writeECard turns an
 * ECardInfo into one batch of provider operations: a card row, then one data row for each name,
 * photo, phone, email, address, link, job, school and achievement entry. buildCardFromCursor turns
 * those data rows, ordered by content_mimetype, back into a CardInfoData, and loadCardData chooses
 * how to read a card from its cardtype and can fold two cards together through mergeCards. Linked
 * cards are found through sync_cid values that encodeIds builds from two numeric keys using
 * digitTable and paddingChars. The other methods maintain relation rows, search text, pinyin sort
 * keys and the two credit fields kept in the content_mimetype 24 row.
 */
package com.pelrofen.tsapp.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.DeleteCardTask;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.data.ECardAchievement;
import com.pelrofen.camcard.data.ECardBaseInfo;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardContactInfo;
import com.pelrofen.camcard.data.ECardEducationInfo;
import com.pelrofen.camcard.data.ECardInfo;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.util.NoteUtil;

import java.util.ArrayList;

/**
 * Every member is static, and the only state is the two public tables, so each call works directly
 * on the ContentResolver of the Context it is given.
 */
public class ECardSyncHelper {
    // characters used for each decimal digit when encoding ids
    public static char[] digitTable = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j'};
    // filler appended to encoded ids up to a length of 24
    public static String paddingChars = "zzzzzzzzzzzzzzzzzzzzzzz";

    /**
     * Builds all writes for one card and sends them in a single applyBatch call. A negative
     * contactId means insert: the card insert is operation 0 and each data insert refers back to
     * its id. Otherwise the card row is updated, all of its data rows are deleted and new ones are
     * inserted. Returns the card id. It returns -1 when isToApp has no own app key, and the
     * unchanged contactId when the batch throws.
     */
    private static long writeECard(Context context, long contactId, ECardInfo eCardInfo,
                                   long createTime, String appKey, boolean isToApp, boolean isMine) {
        // Operations run in list order, and addOperation depends on that order. The card insert
        // must stay first for the back reference. On update the delete must come before the
        // inserts, or it would remove the new rows.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // One ContentValues is reused for every row. Each block clears it first; without that,
        // keys left from an earlier row would be written into the next one.
        ContentValues values = new ContentValues();
        // Holds the index in companyArray of the first entry that has a company name. It stays -1
        // when no entry has one, and then no job row is marked primary.
        int primaryIndex = -1;
        ECardBaseInfo base = eCardInfo.basic_info;
        ECardContactInfo contact = eCardInfo.contact_info;
        ECardCompanyInfo[] companyArray = eCardInfo.work_info;
        ECardEducationInfo[] educationArray = eCardInfo.education_info;
        ECardAchievement[] achievementArray = eCardInfo.product_info;
        NameData name = eCardInfo.getName();
        String namePy, comapnyPy, familyNamePy = null, givenNamePy = null;
        // For Latin names the given-name pinyin comes before the family-name pinyin; for other
        // names the order is reversed. A missing part adds "". Example: family "Smith" and given
        // "John", both Latin, give givenNamePy followed by familyNamePy.
        if (name != null) {
            name = eCardInfo.getName();
            familyNamePy = Util.getPinyin(name.getFamilyName(), true);
            givenNamePy = Util.getPinyin(name.getGivenName(), false);
            if (Util.isLatinName(name.getFamilyName()) && Util.isLatinName(name.getGivenName())) {
                namePy = (TextUtils.isEmpty(givenNamePy) ? "" : givenNamePy) +
                        (TextUtils.isEmpty(familyNamePy) ? "" : familyNamePy);
            } else {
                namePy = (TextUtils.isEmpty(familyNamePy) ? "" : familyNamePy) +
                        (TextUtils.isEmpty(givenNamePy) ? "" : givenNamePy);
            }
        } else {
            // Without a name, no name row is added below, and the sort column receives null.
            givenNamePy = "";
            familyNamePy = "";
            namePy = null;
        }
        comapnyPy = null;
        // Only the first named company supplies the company sort pinyin. Later entries are still
        // written as job rows below but do not affect the sort key.
        if (companyArray != null && companyArray.length > 0) {
            for (int i = 0; i < companyArray.length; i++) {
                ECardCompanyInfo company = companyArray[i];
                if (!TextUtils.isEmpty(company.company)) {
                    primaryIndex = i;
                    comapnyPy = Util.getCompanyPinyin(company.company);
                    break;
                }
            }
        }
        // The computed sort keys are also stored back on the caller's ECardInfo, so this call
        // changes that object.
        eCardInfo.setNamePy(namePy);
        eCardInfo.setCorpPy(comapnyPy);
        int recognizeState = eCardInfo.getRecognizeState();
        // A recognize state that is not positive is replaced by 4. Example: getRecognizeState()
        // returning 0 stores 4, and returning 2 stores 2.
        int state = recognizeState > 0 ? recognizeState : 4;

        values.put("recognize_state", state);
        // sync_state and both time columns are reset on every save, whether it is an insert or an
        // update.
        values.put("sync_state", 0);
        // cardtype is 0 when isMine is true and 1 otherwise. loadCardData, loadContactInfo and
        // updateContactType later branch on this column.
        values.put("cardtype", isMine ? 0 : 1);
        if (isMine) {
            // For the user's own card, the appKey passed by the caller is ignored and the account
            // token becomes ecardid.
            appKey = ((BcrApplication) context.getApplicationContext()).getAccountToken();
        }
        values.put("ecardid", appKey);
        values.put("upload_time", eCardInfo.upload_time);
        // One timestamp serves last_modified_time and sync_timestamp. On an insert without
        // createTime it also fills the creation columns, so all of these match exactly.
        long currency = System.currentTimeMillis();
        values.put("last_modified_time", currency);
        values.put("sync_timestamp", currency);
        values.put("sort_name_pinyin", namePy);
        values.put("sort_comapny_pinyin",
                Util.toSortKey(comapnyPy));
        Uri cardPersonUri = null;
        // isToApp needs the app's own key from ChatCallbackHolder. Without it the method returns
        // -1 before anything is written. Otherwise sync_cid becomes the encodeIds pair, which
        // getCardIdByEcardId can match later.
        if (isToApp) {
            String myAppKey = ChatCallbackHolder.getInstance().getCallbacks().getAppKey();
            if (TextUtils.isEmpty(myAppKey) || TextUtils.equals(myAppKey, "")) {
                return -1;
            }
            values.put("sync_cid", encodeIds(myAppKey, appKey));
        }
        boolean isInsert = (contactId < 0);
        if (isInsert) {
            // For the user's own card, a newly generated id replaces any sync_cid set above.
            if (isMine) {
                values.put("sync_cid", IdGenerator.generateId());
                values.put("card_source", 0);
            } else {
                values.put("card_source", 25);
            }
            // On insert, a createTime that is not positive falls back to the same current time
            // used for the modification columns. This means created_date and sort_time are always
            // set for new cards.
            if (createTime <= 0) {
                Util.d("XXXXXX", "abcd createtime ECardUtil saveECard: createTime: " + createTime);
                createTime = currency;
            }
            values.put("created_date", createTime);
            values.put("sort_time", createTime);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert
                    (ProviderSyncHelper.CardsColumns.CONTENT_URI);
            builder.withValues(values);
            operationList.add(builder.build());
        } else {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate
                    (ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, contactId));
            // On update, created_date and sort_time change only when a positive createTime is
            // passed; otherwise the stored values stay.
            if (createTime > 0) {
                values.put("created_date", createTime);
                values.put("sort_time", createTime);
            }
            builder.withValues(values);
            operationList.add(builder.build());
            // All data rows of this card are addressed through PERSON_URI with the card id
            // appended. The same URI serves the delete below and every insert in addOperation.
            cardPersonUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                    contactId);

            // Deleting every data row and inserting new ones replaces the card's details as a
            // whole, so any entry missing from eCardInfo disappears.
            ContentProviderOperation.Builder removeBuilder = ContentProviderOperation.newDelete(cardPersonUri);
            operationList.add(removeBuilder.build());
        }
        // The name row (content_mimetype 1) holds the name parts in data2 to data6, their pinyin
        // in data7 and data8, and the formatted name in data1. buildCardFromCursor reads the part
        // columns back.
        if (eCardInfo.getName() != null) {
            values.clear();
            name = eCardInfo.getName();
            values.put("content_mimetype", 1);
            values.put("data3", name.getFamilyName());
            values.put("data2", name.getGivenName());
            values.put("data5", name.getMiddleName());
            values.put("data6", name.getSuffix());
            values.put("data4", name.getPrefix());
            values.put("data8", familyNamePy);
            values.put("data7", givenNamePy);
            values.put("data1", name.getForamtedName());
            addOperation(operationList, values, cardPersonUri, isInsert);
        }
        if (base != null) {
            if (!TextUtils.isEmpty(base.largeavatar)) {
                values.clear();
                // The avatar row stores the thumbnail-directory path in data1 and data3 and the
                // bare file name in data4 and data5. buildCardFromCursor reads data1 as the path
                // and data4 as the key for the URL.
                String avatarPath = PathConstants.thumbnailDir + base.largeavatar;
                values.put("data1", avatarPath);
                values.put("data4", base.largeavatar);
                values.put("data3", avatarPath);
                values.put("data5", base.largeavatar);
                values.put("content_mimetype", 15);
                values.put("data2", 1);
                addOperation(operationList, values, cardPersonUri, isInsert);
            }
            // Only the first cardphoto entry is used. Its name plus ".jpg" gives the full image
            // under imgsDir and the thumbnail under thumbnailDir. The rotation goes in data4 and
            // the raw name in data6.
            if (base.cardphoto != null && base.cardphoto.length > 0 && !TextUtils.isEmpty(base.cardphoto[0])) {
                values.clear();
                values.put("content_mimetype", 12);
                String photoName = null;
                photoName = base.cardphoto[0] + ".jpg";
                String photoPath = PathConstants.imgsDir + photoName;
                String photoThumbPath = PathConstants.thumbnailDir + photoName;
                values.put("data1", photoPath);
                values.put("data5", photoThumbPath);
                values.put("data4", base.getCardPhotoRotate());
                values.put("data6", base.cardphoto[0]);
                addOperation(operationList, values, cardPersonUri, isInsert);
            }
            // The back photo is stored the same way as the front one, under content_mimetype 13.
            if (base.backphoto != null && base.backphoto.length > 0 && !TextUtils.isEmpty(base.backphoto[0])) {
                values.clear();
                values.put("content_mimetype", 13);
                String photoName = null;
                photoName = base.backphoto[0] + ".jpg";
                String photoPath = PathConstants.imgsDir + photoName;
                String photoThumbPath = PathConstants.thumbnailDir + photoName;
                values.put("data1", photoPath);
                values.put("data5", photoThumbPath);
                values.put("data4", base.getBackPhotoRotate());
                values.put("data6", base.backphoto[0]);
                addOperation(operationList, values, cardPersonUri, isInsert);
            }
            // Only the first nickname and the first birthday are kept. The birthday row gets data2
            // = 3, the subtype that buildCardFromCursor treats as a birthday rather than an event.
            if (base.nickname != null && base.nickname.length > 0) {
                values.clear();
                values.put("content_mimetype", 9);
                values.put("data1", base.nickname[0].getValue());
                addOperation(operationList, values, cardPersonUri, isInsert);
            }
            if (base.birthday != null && base.birthday.length > 0) {
                values.clear();
                values.put("content_mimetype", 11);
                values.put("data2", 3);
                values.put("data1", base.birthday[0].getValue());
                addOperation(operationList, values, cardPersonUri, isInsert);
            }
            // The content_mimetype 24 row is written whenever base is present, even if every
            // optional field is empty, because data8 and data10 always carry the two credit
            // states. updateCreditInfo can only change a row that exists.
            values.clear();
            if (!TextUtils.isEmpty(base.account)) {
                values.put("data7", base.account);
            }
            if (!TextUtils.isEmpty(base.industry_id)) {
                values.put("data2", base.industry_id);
            }
            if (!TextUtils.isEmpty(base.gendor)) {
                values.put("data9", base.gendor);
            }
            if (!TextUtils.isEmpty(base.town_province)) {
                values.put("data3", base.town_province);
            }
            if (!TextUtils.isEmpty(base.town_city)) {
                values.put("data4", base.town_city);
            }
            if (!TextUtils.isEmpty(base.hometown_province)) {
                values.put("data5", base.hometown_province);
            }
            if (!TextUtils.isEmpty(base.hometown_city)) {
                values.put("data6", base.hometown_city);
            }
            values.put("data8", eCardInfo.zmxy_status);
            values.put("data10", eCardInfo.is_add_qiye);
            values.put("content_mimetype", 24);
            addOperation(operationList, values, cardPersonUri, isInsert);
        }
        if (contact != null) {
            if (contact.telephone != null && contact.telephone.length > 0) {
                int length1 = contact.telephone.length;
                for (int i = 0; i < length1; i++) {
                    PhoneData phone = contact.telephone[i];
                    values.clear();
                    values.put("content_mimetype", 2);
                    int subType = phone.getSubType();
                    // the user's own card keeps only three phone types
                    if (isMine) {
                        // Subtypes 2 and 17 become 2; 4, 5 and 13 become 4; any other value,
                        // including 0, becomes 3. Example: a phone with subtype 17 is saved as 2.
                        if (phone.getSubType() == 2 || phone.getSubType() == 17) {
                            subType = 2;
                        } else if (phone.getSubType() == 4 ||
                                phone.getSubType() == 5 ||
                                phone.getSubType() == 13) {
                            subType = 4;
                        } else {
                            subType = 3;
                        }
                    }
                    values.put("data2", subType);
                    // data3 keeps the custom label even when the subtype is not custom. When data2
                    // is non-zero, buildCardFromCursor replaces it with a label from resources.
                    values.put("data3", phone.getCustomLabel());
                    values.put("data1", phone.getValue());
                    addOperation(operationList, values, cardPersonUri, isInsert);
                }
            }
            if (contact.email != null && contact.email.length > 0) {
                int length1 = contact.email.length;
                for (int i = 0; i < length1; i++) {
                    EmailData emailData = contact.email[i];
                    values.clear();
                    values.put("content_mimetype", 5);
                    int subType = emailData.getSubType();
                    // Every email on the user's own card is saved with subtype 2, whatever subtype
                    // it came with; addresses below are handled the same way.
                    if (isMine) {
                        subType = 2;
                    }
                    values.put("data2", subType);
                    values.put("data3", emailData.getCustomLabel());
                    values.put("data1", emailData.getValue());
                    addOperation(operationList, values, cardPersonUri, isInsert);
                }
            }
            if (contact.address != null && contact.address.length > 0) {
                int length1 = contact.address.length;
                for (int i = 0; i < length1; i++) {
                    PostalData address = contact.address[i];
                    values.clear();
                    values.put("content_mimetype", 3);
                    int subType = address.getSubType();
                    if (isMine) {
                        subType = 2;
                    }
                    values.put("data2", subType);
                    values.put("data3", address.getCustomLabel());
                    // The address parts go where buildCardFromCursor looks for them: extended
                    // street in data5, street in data4, city in data6, province in data7, postcode
                    // in data8 and country in data9.
                    values.put("data9", address.getCountry());
                    values.put("data6", address.getCity());
                    values.put("data7", address.getProvince());
                    values.put("data4", address.getStreet());
                    values.put("data5", address.getExtendedStree());
                    values.put("data8", address.getPostcode());
                    values.put("data1", address.getFormatedAddress());
                    addOperation(operationList, values, cardPersonUri, isInsert);
                }
            }
            if (contact.link != null && contact.link.length > 0) {
                int length1 = contact.link.length;
                for (int i = 0; i < length1; i++) {
                    LinkData link = contact.link[i];
                    values.clear();
                    // Links are saved under content_mimetype 27 with their own subtype, which is
                    // kept even for the user's own card.
                    values.put("content_mimetype", 27);
                    values.put("data2", link.getSubType());
                    values.put("data3", link.getCustomLabel());
                    values.put("data1", link.getValue());
                    addOperation(operationList, values, cardPersonUri, isInsert);
                }
            }
        }
        if (companyArray != null && companyArray.length > 0) {
            int companyArrayLength = companyArray.length;
            for (int i = 0; i < companyArrayLength; i++) {
                ECardCompanyInfo info = companyArray[i];
                values.clear();
                // Only the job row at primaryIndex gets is_primary, and getPrimaryCompanyName
                // sorts on that column.
                if (i == primaryIndex) {
                    values.put("is_primary", true);
                }
                values.put("content_mimetype", 4);
                values.put("data2", 1);
                values.put("data6", info.company);
                values.put("data5", info.department);
                values.put("data4", info.title);
                values.put("data8", info.unique_id);
                values.put("data9", info.company_id);
                // data13 and data14 hold the start and end times and data16 the active flag.
                // buildCardFromCursor reads data16 back as an int state.
                values.put("data15", info.description);
                values.put("data13", info.start_time);
                values.put("data14", info.end_time);
                values.put("data16", info.active);
                values.put("data1", info.getFormatedCompany());
                addOperation(operationList, values, cardPersonUri, isInsert);
            }
        }
        // Education rows (content_mimetype 25) and achievement rows (26) share a layout: unique_id
        // in data1, the text fields in data3 to data5, and start and end in data6 and data7.
        if (educationArray != null && educationArray.length > 0) {
            int educationArrayLength = educationArray.length;
            for (int i = 0; i < educationArrayLength; i++) {
                ECardEducationInfo info = educationArray[i];
                values.clear();
                values.put("content_mimetype", 25);
                values.put("data3", info.academy);
                values.put("data4", info.major);
                values.put("data5", info.degree);
                values.put("data1", info.unique_id);
                values.put("data6", info.start_time);
                values.put("data7", info.end_time);
                addOperation(operationList, values, cardPersonUri, isInsert);
            }
        }
        if (achievementArray != null && achievementArray.length > 0) {
            int achievementArrayLength = achievementArray.length;
            for (int i = 0; i < achievementArrayLength; i++) {
                ECardAchievement info = achievementArray[i];
                values.clear();
                values.put("content_mimetype", 26);
                values.put("data1", info.unique_id);
                values.put("data3", info.name);
                values.put("data4", info.link);
                values.put("data5", info.description);
                values.put("data6", info.start_time);
                values.put("data7", info.end_time);
                addOperation(operationList, values, cardPersonUri, isInsert);
            }
        }
        // If applyBatch throws, the exception is only printed and this starting value is returned.
        // For an insert, that is the negative contactId the caller passed.
        long resultContactId = contactId;
        try {
            ContentProviderResult[] result = context.getContentResolver().applyBatch(ProviderSyncHelper.authority,
                    operationList);
            if (isInsert) {
                // result[0] belongs to the card insert, the first operation, so its URI carries
                // the new card id.
                resultContactId = ContentUris.parseId(result[0].uri);
                // A newly inserted own card becomes the current account's def_mycard through a
                // separate update that runs after the batch.
                if (isMine) {
                    long userId = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getId();
                    values.clear();
                    values.put("def_mycard", resultContactId);
                    context.getContentResolver().update(ContentUris.withAppendedId
                            (ProviderSyncHelper.AccountsColumns.CONTENT_URI, userId), values, null, null);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        return resultContactId;
    }

    /**
     * Saves a card with isMine false. A negative cardId always inserts a new card;
     * saveECardResolved first looks for an existing card for the same appKey.
     */
    public static long saveECard(Context context, long cardId, ECardInfo eCardInfo,
                                 long createTime, String appKey, boolean isToApp) {
        return writeECard(context, cardId, eCardInfo, createTime, appKey, isToApp, false);
    }

    /**
     * Looks up an existing card for appKey before saving, so the same person is updated rather
     * than inserted a second time. The method is synchronized on the class, so concurrent calls
     * through it cannot interleave their lookup and insert. Direct calls to saveECard are not
     * covered by this lock.
     */
    public synchronized static long saveECardResolved(Context context, long cardId, ECardInfo eCardInfo,
                                                      long createTime, String appKey, boolean isToApp) {
        if (cardId < 0) {
            // The id stays -1 when appKey is empty or no card matches, and then saveECard inserts.
            cardId = getCardIdByEcardId(context, appKey);
        }
        return saveECard(context, cardId, eCardInfo, createTime, appKey, isToApp);
    }

    /**
     * For inserts, the data row goes to the data table with contact_id back-referenced to
     * operation 0, the card insert. For updates it goes straight to the card's person URI, which
     * must then be non-null.
     */
    private static void addOperation(ArrayList<ContentProviderOperation> operationList,
                                     ContentValues values, Uri uri, boolean isInsert) {
        ContentProviderOperation.Builder builder = null;
        if (isInsert) {
            builder = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI)
                    .withValueBackReference("contact_id", 0);
        } else {
            builder = ContentProviderOperation.newInsert(uri);
        }
        builder.withValues(values);
        operationList.add(builder.build());
    }

    /**
     * Returns the _id of the first matching card, or -1. When there is an account token, it also
     * matches sync_cid against encodeIds(token, ecardId), so both values must contain only decimal
     * digits or encodeIds throws.
     */
    public static long getCardIdByEcardId(Context context, String ecardId) {
        if (TextUtils.isEmpty(ecardId)) {
            return -1;
        }
        String selection = null;
        String[] params = new String[]{ecardId};
        String myToken = ((BcrApplication) context.getApplicationContext()).getAccountToken();
        if (TextUtils.isEmpty(myToken) || TextUtils.equals(myToken, "")) {
            selection = "ecardid=?";
        } else {
            String sCid = encodeIds(myToken, ecardId);
            params = new String[]{ecardId, sCid};
            selection = "ecardid=? OR sync_cid=?";
        }
        Cursor c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[]{"_id"}, selection, params, null);
        long cardId = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                cardId = c.getLong(0);
            }
            c.close();
        }
        return cardId;
    }

    /**
     * Returns data6 of the first job row, with primary rows first because is_primary is sorted
     * descending. Returns "" when contactId is not positive or there is no job row.
     */
    public static String getPrimaryCompanyName(Context context, long contactId) {
        String companyName = "";
        if (contactId > 0) {
            String where = "contact_id=" + contactId + " AND " + "content_mimetype";
            where = where + "=" + 4;
            Cursor data = null;
            data = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null, where,
                    null, "is_primary DESC");
            if (data != null) {
                if (data.moveToFirst()) {
                    companyName = data.getString(data.getColumnIndex("data6"));
                }
                data.close();
            }
        }
        return companyName;
    }

    /**
     * Returns null for a negative id. The id returned by Util.getMyCardId, and any card whose
     * cardtype is not 0, is read as it is and marked enabled. A cardtype 0 card is read with
     * isCoreCard true and, when its ecardid leads to another contact, merged with that contact's
     * card.
     */
    public static CardInfoData loadCardData(Context context, long contactId, boolean isAccount) {
        if (contactId < 0) {
            return null;
        }
        if (contactId != Util.getMyCardId(context)) {
            // isLocal stays false when no row matches, so an unknown id takes the second branch
            // with a null coreId.
            boolean isLocal = false;
            String coreId = null;
            String sql = "_id=" + contactId;
            Cursor c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                    new String[]{"cardtype", "ecardid"}, sql, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    if (c.getInt(0) == 0) {
                        coreId = c.getString(1);
                        isLocal = false;
                    } else {
                        isLocal = true;
                    }
                }
                c.close();
            }
            if (isLocal) {
                CardInfoData card = loadCardByContactId(context, contactId);
                if (card != null) {
                    card.setEnabled(true);
                }
                return card;
            } else {
                // coreContactId is looked up from the ecardid. If it is not positive, the cardtype
                // 0 card is returned on its own.
                long coreContactId = Util.getContactIdByCoreId(coreId, context);
                CardInfoData coreCard = null;
                if (contactId > 0) {
                    sql = "contact_id=" + contactId;
                    // Rows are ordered by content_mimetype, then data2 = 2 first, data2 = 3 second
                    // and every other subtype after. Within each kind, those two subtypes are
                    // therefore added to the card first.
                    c = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                            null, sql, null, "content_mimetype ASC, " +
                                    "case when data2=2" + " then 0 when data2=3 then 1 else 2 end");
                    coreCard = buildCardFromCursor(context, c, true);

                    if (c != null) {
                        c.close();
                    }
                }
                if (coreContactId > 0) {
                    // The card found through coreContactId goes into mergeCards' first argument
                    // and this card into the second. mergeCards takes nickname and events from the
                    // second card, and only a card built with isCoreCard true fills those in.
                    return mergeCards(loadCardByContactId(context, coreContactId), coreCard, isAccount);
                }
                return coreCard;
            }
        } else {
            CardInfoData card = loadCardByContactId(context, contactId);
            if (card != null) {
                card.setEnabled(true);
            }
            return card;
        }
    }

    /**
     * Reads every data row of one card with isCoreCard false, ordered by content_mimetype and then
     * data2. Returns null when the id is not positive or the card has no data rows.
     */
    public static CardInfoData loadCardByContactId(Context context, long contactId) {
        CardInfoData card = null;
        if (contactId > 0) {
            String sql = "contact_id=" + contactId;
            Cursor c = null;
            c = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null, sql, null,
                    "content_mimetype ASC, data2 ASC");
            card = buildCardFromCursor(context, c, false);
            if (c != null) {
                c.close();
            }
        }
        return card;
    }

    /**
     * Turns data rows into one CardInfoData, dispatching each row on content_mimetype. The cursor
     * is left open, so the caller must close it. Returns null for a null or empty cursor.
     * isCoreCard decides where images and photos go and whether nickname, events and the kind 24
     * row are read.
     */
    public static CardInfoData buildCardFromCursor(Context context, Cursor cursor, boolean isCoreCard) {
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        CardInfoData card = new CardInfoData();
        Resources res = context.getResources();
        // Column indexes are looked up once, and every row is read through these four. Kinds with
        // more fields look up further columns inside their case.
        final int colType = cursor.getColumnIndex("content_mimetype");
        final int colSubType = cursor.getColumnIndex("data2");
        final int colLabel = cursor.getColumnIndex("data3");
        final int colData1 = cursor.getColumnIndex("data1");
        String data;
        String label;
        boolean hasPhoto = false;
        int subType;
        int type;
        do {
            type = cursor.getInt(colType);
            subType = cursor.getInt(colSubType);
            label = cursor.getString(colLabel);
            data = cursor.getString(colData1);
            // A non-zero subtype replaces the stored label with the one from Util.getTypeLabel, so
            // the custom label in data3 survives only for subtype 0.
            if (subType != 0) {
                label = Util.getTypeLabel(res, type, subType);
            }

            switch (type) {
                case 1: {
                    // The name parts are read from the columns writeECard fills: given name from
                    // data2, family name from data3, prefix from data4, middle name from data5 and
                    // suffix from data6. The pinyin columns and data1 are not used here.
                    String givenName = cursor.getString(cursor.getColumnIndex("data2"));
                    String familyName = cursor.getString(cursor.getColumnIndex("data3"));
                    String middleName = cursor.getString(cursor.getColumnIndex("data5"));
                    String suffix = cursor.getString(cursor.getColumnIndex("data6"));
                    String preffix = cursor.getString(cursor.getColumnIndex("data4"));
                    NameEntity name = new NameEntity(preffix, givenName, middleName, familyName, suffix);
                    String fullName = Util.formatName(name.namePrefix, name.firstName, name.middleName,
                            name.lastName, name.nameSuffix, context);
                    if (!TextUtils.isEmpty(fullName)) {
                        card.setFullName(fullName);
                    }
                    break;
                }
                case 2:
                    if (!TextUtils.isEmpty(data)) {
                        card.addPhone(data, subType, label, isCoreCard);
                    }
                    break;
                case 3:
                    // addPostal receives extended street, street, city, province, postcode and
                    // country in that order, matching the columns where writeECard stores each
                    // part.
                    card.addPostal(cursor.getString(cursor.getColumnIndex("data5")),
                            cursor.getString(cursor.getColumnIndex("data4")),
                            cursor.getString(cursor.getColumnIndex("data6")),
                            cursor.getString(cursor.getColumnIndex("data7")),
                            cursor.getString(cursor.getColumnIndex("data8")),
                            cursor.getString(cursor.getColumnIndex("data9")), subType, label, isCoreCard);
                    break;
                case 4: {
                    String company = cursor.getString(cursor.getColumnIndex("data6"));
                    String department = cursor.getString(cursor.getColumnIndex("data5"));
                    String title = cursor.getString(cursor.getColumnIndex("data4"));
                    String uniqueId = cursor.getString(cursor.getColumnIndex("data8"));
                    String companyId = cursor.getString(cursor.getColumnIndex("data9"));
                    String description = cursor.getString(cursor.getColumnIndex("data15"));
                    int state = cursor.getInt(cursor.getColumnIndex("data16"));
                    String workStartTime = cursor.getString(cursor.getColumnIndex("data13"));
                    String workEndTime = cursor.getString(cursor.getColumnIndex("data14"));
                    // The job's create time comes from the row's last_modified_time column, not
                    // from data13 or data14.
                    long createTime = cursor.getLong(cursor.getColumnIndex("last_modified_time"));
                    card.addWork(uniqueId, companyId, company, department, title, description, state, workStartTime,
                            workEndTime, createTime);
                    break;
                }
                case 5:
                    if (!TextUtils.isEmpty(data)) {
                        card.addEmail(data, subType, label, isCoreCard);
                    }
                    break;
                case 6:
                    if (!TextUtils.isEmpty(data)) {
                        // Rows of kind 6 become links of type 2 when the subtype is 5, and of type
                        // 0 otherwise.
                        if (subType == 5) {
                            card.addLink(data, 2, label);
                        } else {
                            card.addLink(data, 0, label);
                        }
                    }
                    break;
                case 7:
                    if (!TextUtils.isEmpty(data)) {
                        card.addLinkWithWebsite(data, 5, label, subType, label, true);
                    }
                    break;
                case 9:
                    if (!TextUtils.isEmpty(data) && isCoreCard) {
                        card.setNickname(data);
                    }
                    break;
                // Kind 10 maps subtypes to link types: 3 to 3, 23 to 1, 15 to 4, 1 to 6, 2 to 7,
                // and anything else to 0.
                case 10:
                    if (!TextUtils.isEmpty(data)) {
                        // Subtype 3, which writeECard gives the birthday row, sets the birthday.
                        // Other subtypes become events, but only for a card read with isCoreCard
                        // true.
                        if (subType == 3) {
                            card.addLink(data, 3, label);
                        } else if (subType == 23) {
                            card.addLink(data, 1, label);
                        } else if (subType == 15) {
                            card.addLink(data, 4, label);
                        } else if (subType == 1) {
                            card.addLink(data, 6, label);
                        } else if (subType == 2) {
                            card.addLink(data, 7, label);
                        } else {
                            card.addLink(data, 0, label);
                        }
                    }
                    break;
                case 11:
                    if (!TextUtils.isEmpty(data)) {
                        if (subType == 3) {
                            card.setBirthday(data);
                        } else {
                            if (isCoreCard) {
                                card.addEvent(data, subType, label);
                            }
                        }
                    }
                    break;
                case 12: {
                    String imagePath = cursor.getString(cursor.getColumnIndex("data1"));
                    int rotate = cursor.getInt(cursor.getColumnIndex("data4"));
                    // A card read with isCoreCard true puts the images in the lateral slots
                    // without a URL. Otherwise they fill the front and back slots, with a URL
                    // built from the stored name in data6.
                    if (isCoreCard) {
                        card.setLateralFrontImage(imagePath, null, rotate);
                    } else {
                        card.setFrontImage(imagePath,
                                InfoFlowUtil.getMultimediaUrl(cursor.getString(cursor.getColumnIndex("data6"))),
                                rotate);
                    }
                    break;
                }
                case 13: {
                    String backImagePath = cursor.getString(cursor.getColumnIndex("data1"));
                    int backRotate = cursor.getInt(cursor.getColumnIndex("data4"));
                    if (isCoreCard) {
                        card.setLateralBackImage(backImagePath, null, backRotate);
                    } else {
                        card.setBackImage(backImagePath,
                                InfoFlowUtil.getMultimediaUrl(cursor.getString(cursor.getColumnIndex("data6"))),
                                backRotate);
                    }
                    break;
                }
                case 14:
                    if (!TextUtils.isEmpty(data)) {
                        // A non-empty kind 14 row only sets a flag. The lateral front image is
                        // cleared after all rows are read, so a lateral front image set from a
                        // kind 12 row does not survive.
                        hasPhoto = true;
                    }
                    break;
                case 15: {
                    // The avatar row sets the back photo when isCoreCard is true. Otherwise it
                    // sets the front photo, with a URL built from data4.
                    String path = cursor.getString(cursor.getColumnIndex("data1"));
                    if (isCoreCard) {
                        card.setBackPhoto(path);
                    } else {
                        String url = cursor.getString(cursor.getColumnIndex("data4"));
                        card.setFrontPhoto(path, InfoFlowUtil.getMultimediaUrl(url));
                    }
                    break;
                }
                case 24: {
                    // The kind 24 row is skipped when isCoreCard is true, so such a card keeps
                    // default account, industry, place and credit values.
                    if (isCoreCard) {
                        break;
                    }
                    String account =
                            cursor.getString(cursor.getColumnIndex("data7"));
                    String industry =
                            cursor.getString(cursor.getColumnIndex("data2"));
                    String townProvince =
                            cursor.getString(cursor.getColumnIndex("data3"));
                    String townCity =
                            cursor.getString(cursor.getColumnIndex("data4"));
                    String hometownProvince =
                            cursor.getString(cursor.getColumnIndex("data5"));
                    String hometownCity =
                            cursor.getString(cursor.getColumnIndex("data6"));
                    int zmxyStatus =
                            cursor.getInt(cursor.getColumnIndex("data8"));
                    int addQiyeStatus =
                            cursor.getInt(cursor.getColumnIndex("data10"));
                    card.setAccount(account);
                    card.setIndustryId(industry);
                    card.setTown(townProvince, townCity);
                    card.setHometown(hometownProvince, hometownCity);
                    card.setZmxyStatus(zmxyStatus);
                    card.setAddQiyeStatus(addQiyeStatus);
                    break;
                }
                case 25: {
                    String academy = cursor.getString(cursor.getColumnIndex("data3"));
                    String major = cursor.getString(cursor.getColumnIndex("data4"));
                    String degree = cursor.getString(cursor.getColumnIndex("data5"));
                    String uniqueId = cursor.getString(cursor.getColumnIndex("data1"));
                    String start = cursor.getString(cursor.getColumnIndex("data6"));
                    String end = cursor.getString(cursor.getColumnIndex("data7"));
                    card.addEducation(uniqueId, academy, major, degree, start, end);
                    break;
                }
                case 26: {
                    String aname = cursor.getString(cursor.getColumnIndex("data3"));
                    String alink = cursor.getString(cursor.getColumnIndex("data4"));
                    String adescription = cursor.getString(cursor.getColumnIndex("data5"));
                    String auniqueId = cursor.getString(cursor.getColumnIndex("data1"));
                    String astart = cursor.getString(cursor.getColumnIndex("data6"));
                    String aend = cursor.getString(cursor.getColumnIndex("data7"));
                    card.addAchievement(auniqueId, aname, alink, adescription, astart, aend);
                    break;
                }
                case 27:
                    if (!TextUtils.isEmpty(data)) {
                        // Kind 27 links, the kind that writeECard writes, keep their stored
                        // subtype as the link type.
                        card.addLink(data, subType, label);
                    }
                    break;
                default:
                    break;
            }
        } while (cursor.moveToNext());
        if (hasPhoto) {
            card.setLateralFrontImage((CardImageData) null);
        }
        return card;
    }

    /**
     * Returns true only when the card from Util.getMyCardId has a non-empty name, a phone of
     * subtype 2 or 17 with a number, and a job row with both a company and a title. Only rows of
     * kinds 1, 2 and 4 are read.
     */
    public static boolean isCardComplete(Context context) {
        long cid = Util.getMyCardId(context);
        if (cid <= 0) {
            return false;
        }
        Uri myCard = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                cid);
        boolean hasName = false;
        boolean hasPhone = false;
        boolean hasPosition = false;
        boolean hasCompany = false;
        Cursor data = context.getContentResolver().query(myCard, new String[]{
                "",
                "content_mimetype",
                "data2",
                "data1",
                "data6",
                "data4"}, "content_mimetype IN(1,2,4)", null, null);
        if (data != null) {
            while (data.moveToNext()) {
                int type = data.getInt(1);
                int subType = data.getInt(2);
                String str1 = data.getString(3);
                switch (type) {
                    case 1:
                        if (!TextUtils.isEmpty(str1)) {
                            hasName = true;
                        }
                        break;
                    case 2:
                        if ((subType == 2 || subType == 17) && !TextUtils.isEmpty(str1)) {
                            hasPhone = true;
                        }
                        break;
                    case 4:
                        String companyName = data.getString(4);
                        String position = data.getString(5);
                        if (!TextUtils.isEmpty(companyName)) {
                            hasCompany = true;
                            // hasPosition is overwritten by each job row that has a company, so
                            // the last such row in cursor order decides. Example: a first job with
                            // a title and a second without one gives false.
                            hasPosition = !TextUtils.isEmpty(position);
                        }
                        break;
                }
            }
            data.close();
        }
        if (hasName && hasPhone && hasCompany && hasPosition) {
            return true;
        }
        return false;
    }

    /**
     * Reads data8 and data10 of the first kind 24 row as {state, addQiyeSate}. Returns {0, 0} when
     * the id is not positive or there is no such row. getAuthStates reads the same pair through
     * the card's person URI.
     */
    public static int[] getCreditInfo(Context context, long contactId) {
        int state = 0;
        int addQiyeSate = 0;
        if (contactId > 0) {
            String where = "contact_id=" + contactId + " AND " + "content_mimetype";
            where = where + "=" + 24;
            Cursor data = null;
            data = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null, where,
                    null, null);
            if (data != null) {
                if (data.moveToFirst()) {
                    state = data.getInt(data.getColumnIndex("data8"));
                    addQiyeSate = data.getInt(data.getColumnIndex("data10"));
                }
                data.close();
            }
        }
        return new int[]{state, addQiyeSate};
    }

    /**
     * Reverses only the second half of encodeIds. It takes the letters between the first "9" and
     * the first padding character and maps each letter back to its index in digitTable. Example:
     * "#bc9daf" followed by padding gives "305". Returns null without the leading "#", without a
     * "9", without padding, or with nothing between them.
     */
    public static String decodeIds(String encode) {
        boolean startFV = false;
        if (encode != null) {
            startFV = encode.startsWith("#");
        }
        if (startFV) {
            int iStart = encode.indexOf("9");
            int iEnd = encode.indexOf(paddingChars.substring(0, 1));
            // iStart + 1 > 0 means a "9" was found. A key whose digits fill all 24 characters has
            // no padding, so it decodes to null.
            if (iStart + 1 > 0 && iEnd > iStart + 1) {
                StringBuilder decodeIds = new StringBuilder();
                char[] tmp1 = null;
                tmp1 = encode.substring(iStart + 1, iEnd).toCharArray();
                int digitLength = digitTable.length;
                // A character not found in digitTable is skipped without error, so the result can
                // be shorter than the encoded part.
                for (char c : tmp1) {
                    for (int i = 0; i < digitLength; i++) {
                        if (c == digitTable[i]) {
                            decodeIds.append(i);
                            break;
                        }
                    }
                }

                return decodeIds.toString();
            }
        }
        return null;
    }

    /**
     * Returns true only when all three key pairs pass isSimilarText. Each key of the first array
     * must contain the second's key, or the second's key must be empty while the first's is not,
     * or both must be the same empty value.
     */
    private static boolean matchKeys(String[] keys1, String keys2[]) {
        if (!isSimilarText(keys1[0], keys2[0])) {
            return false;
        }
        if (!isSimilarText(keys1[1], keys2[1])) {
            return false;
        }
        if (!isSimilarText(keys1[2], keys2[2])) {
            return false;
        }
        return true;
    }

    /**
     * Empty keys in the first array act as wildcards. Non-empty ones must equal the second array's
     * key at indexes 0 and 1, and contain it at index 2. The test is not symmetric, so mergeCards
     * tries both orders.
     */
    private static boolean matchIdentity(String[] keys1, String[] keys2) {
        if (!TextUtils.isEmpty(keys1[0]) && !keys1[0].equals(keys2[0])) {
            return false;
        }
        if (!TextUtils.isEmpty(keys1[1]) && !keys1[1].equals(keys2[1])) {
            return false;
        }
        if (!TextUtils.isEmpty(keys1[2]) && !keys1[2].contains(keys2[2])) {
            return false;
        }
        return true;
    }

    /**
     * Returns text1.contains(text2), with two exceptions. An empty text1 matches only an equal
     * text2, and an empty text2 matches any non-empty text1. Example: ("abcd", "bc") is true,
     * while ("bc", "abcd") is false.
     */
    private static boolean isSimilarText(String text1, String text2) {
        if (TextUtils.isEmpty(text1)) {
            return TextUtils.equals(text1, text2);
        } else if (TextUtils.isEmpty(text2)) {
            return true;
        }
        return text1.contains(text2);
    }

    /**
     * Combines two cards into a new one. Names, phones, emails, links, addresses and jobs are
     * merged. Images, photos, companies, educations, achievements and profile fields are copied
     * from a fixed side. With one card null the other is returned, and with both null the result
     * is null.
     */
    public static CardInfoData mergeCards(CardInfoData coreCard, CardInfoData myCard, boolean isAccount) {
        if (coreCard != null && myCard != null) {
            CardInfoData card = new CardInfoData();
            // When both names are present and isAccount is true, coreCard's name is kept.
            // Otherwise names that are equal ignoring case give coreCard's name, and different
            // names give "core(my)"; for example "Anna" and "Ann" give "Anna(Ann)". When only
            // myCard has a name, that name is used.
            if (!TextUtils.isEmpty(coreCard.getFullName())
                    && !TextUtils.isEmpty(myCard.getFullName())) {
                if (isAccount) {
                    if (!TextUtils.isEmpty(coreCard.getFullName())) {
                        card.setFullName(coreCard.getFullName());
                    } else if (!TextUtils.isEmpty(myCard.getFullName())) {
                        card.setFullName(myCard.getFullName());
                    }
                } else if (!TextUtils.equals(coreCard.getFullName().replaceAll("", "").toLowerCase(), myCard
                        .getFullName().replaceAll("", "").toLowerCase())) {
                    card.setFullName(coreCard.getFullName() + "(" + myCard.getFullName() + ")");
                } else {
                    card.setFullName(coreCard.getFullName());
                }
            } else if (!TextUtils.isEmpty(myCard.getFullName())) {
                if (TextUtils.isEmpty(coreCard.getFullName())) {
                    card.setFullName(myCard.getFullName());
                }
            } else {
                card.setFullName(coreCard.getFullName());
            }
            // The front photo and the front and back images come from coreCard. The back photo,
            // lateral images and card id come from myCard. The getters are indexed directly, so
            // each array must have those slots.
            card.setFrontPhoto(coreCard.getPhotos()[0]);
            card.setBackPhoto(myCard.getPhotos()[1]);
            card.setFrontImage(coreCard.getImages()[0]);
            card.setBackImage(coreCard.getImages()[1]);
            card.setLateralFrontImage(myCard.getImages()[2]);
            card.setLateralBackImage(myCard.getImages()[3]);
            card.setCardId(myCard.getCardId());
            // myPhones holds coreCard's phones and coreCardPhones holds myCard's. coreCard's list
            // is copied first, and myCard's entries are merged into it. Emails, links, addresses
            // and jobs below use the same arrangement.
            ArrayList<PhoneData> myPhones = coreCard.getPhones();
            ArrayList<PhoneData> coreCardPhones = myCard.getPhones();
            ArrayList<PhoneData> cardPhones = new ArrayList<>();
            int myPhonesLength = myPhones.size();
            int coreCardPhonesLength = coreCardPhones.size();
            if (myPhonesLength > 0 && coreCardPhonesLength > 0) {
                cardPhones.addAll(myPhones);
                for (PhoneData array : coreCardPhones) {
                    boolean canIncrease = true;
                    // Each incoming phone is compared only with the first myPhonesLength entries,
                    // never with phones appended in this loop. If a kept number ends with the
                    // incoming one, the incoming phone is dropped. If the incoming number ends
                    // with a kept one, it replaces that entry. Example with compare data: kept
                    // "5551234" and incoming "15551234" leads to replacement.
                    for (int i = 0; i < myPhonesLength; i++) {
                        PhoneData data = cardPhones.get(i);
                        if (data.getCompareData().endsWith(array.getCompareData()) || data.getCompareData().equals
                                (array.getCompareData())) {
                            canIncrease = false;
                            break;
                        } else if (array.getCompareData().endsWith(data.getCompareData())) {
                            cardPhones.set(i, array);
                            canIncrease = false;
                            break;
                        }
                    }

                    if (canIncrease) {
                        cardPhones.add(array);
                    }
                }
            } else if (myPhonesLength > 0) {
                cardPhones.addAll(myPhones);
            } else if (coreCardPhonesLength > 0) {
                cardPhones.addAll(coreCardPhones);
            }
            card.setPhones(cardPhones);
            ArrayList<EmailData> myEmails = coreCard.getEmails();
            ArrayList<EmailData> coreCardEmails = myCard.getEmails();
            ArrayList<EmailData> cardEmails = new ArrayList<>();
            int myEmailsLength = myEmails.size();
            int coreCardEmailsLength = coreCardEmails.size();
            // Emails follow the same scheme as phones but use contains instead of endsWith.
            // Example: a kept "ann@host" absorbs an incoming "nn@host".
            if (myEmailsLength > 0 && coreCardEmailsLength > 0) {
                cardEmails.addAll(myEmails);
                for (EmailData array : coreCardEmails) {
                    boolean canIncrease = true;
                    for (int i = 0; i < myEmailsLength; i++) {
                        EmailData data = cardEmails.get(i);
                        if (data.getCompareData().contains(array.getCompareData()) || data.getCompareData().equals
                                (array.getCompareData())) {
                            canIncrease = false;
                            break;
                        } else if (array.getCompareData().contains(data.getCompareData())) {
                            cardEmails.set(i, array);
                            canIncrease = false;
                            break;
                        }
                    }

                    if (canIncrease) {
                        cardEmails.add(array);
                    }
                }
            } else if (myEmailsLength > 0) {
                cardEmails.addAll(myEmails);
            } else if (coreCardEmailsLength > 0) {
                cardEmails.addAll(coreCardEmails);
            }
            card.setEmails(cardEmails);
            ArrayList<LinkData> myLinks = coreCard.getLinks();
            ArrayList<LinkData> coreCardLinks = myCard.getLinks();
            ArrayList<LinkData> cardLinks = new ArrayList<>();
            int myLinksLength = myLinks.size();
            int coreCardLinksLength = coreCardLinks.size();
            if (myLinksLength > 0 && coreCardLinksLength > 0) {
                cardLinks.addAll(myLinks);
                for (LinkData array : coreCardLinks) {
                    boolean canIncrease = true;
                    for (int i = 0; i < myLinksLength; i++) {
                        LinkData data = cardLinks.get(i);
                        // A link is compared only with kept links of the same subtype, and then by
                        // containment of compare data in either direction, as emails are.
                        if (data.getSubType() == array.getSubType()) {
                            // links of the custom type only match when their labels match too
                            if (data.getSubType() == 0) {
                                if (TextUtils.equals(data.getCustomLabel().toLowerCase(), array.getCustomLabel()
                                        .toLowerCase())) {
                                    if (data.getCompareData().contains(array.getCompareData()) || data
                                            .getCompareData()
                                            .equals(array.getCompareData())) {
                                        canIncrease = false;
                                        break;
                                    } else if (array.getCompareData().contains(data.getCompareData())) {
                                        cardLinks.set(i, array);
                                        canIncrease = false;
                                        break;
                                    }
                                }
                            } else {
                                if (data.getCompareData().contains(array.getCompareData()) || data.getCompareData()
                                        .equals(array.getCompareData())) {
                                    canIncrease = false;
                                    break;
                                } else if (array.getCompareData().contains(data.getCompareData())) {
                                    cardLinks.set(i, array);
                                    canIncrease = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (canIncrease) {
                        cardLinks.add(array);
                    }
                }
            } else if (myLinksLength > 0) {
                cardLinks.addAll(myLinks);
            } else if (coreCardLinksLength > 0) {
                cardLinks.addAll(coreCardLinks);
            }
            card.setLinks(cardLinks);
            ArrayList<PostalData> myPostals = coreCard.getPostals();
            ArrayList<PostalData> coreCardPostals = myCard.getPostals();
            ArrayList<PostalData> cardPostals = new ArrayList<>();
            int myPostalsLength = myPostals.size();
            int coreCardPostalsLength = coreCardPostals.size();
            if (myPostalsLength > 0 && coreCardPostalsLength > 0) {
                cardPostals.addAll(myPostals);
                for (PostalData array : coreCardPostals) {
                    boolean canIncrease = true;
                    for (int i = 0; i < myPostalsLength; i++) {
                        PostalData data = cardPostals.get(i);
                        // Addresses are first compared by their formatted text, using containment
                        // in both directions. If that fails, matchIdentity is applied to their
                        // compare data, again in both orders. A match where the incoming address
                        // covers the kept one replaces the kept address.
                        String formatedAddress1 = Util.formatAddress(data.getExtendedStree(), data.getStreet(), data
                                .getCity(), data.getProvince(), data.getPostcode(), data.getCountry());
                        String formatedAddress2 = Util.formatAddress(array.getExtendedStree(), array.getStreet(), array
                                .getCity(), array.getProvince(), array.getPostcode(), array.getCountry());
                        if (formatedAddress1.replaceAll("", "").contains(formatedAddress2.replaceAll("", ""))) {
                            canIncrease = false;
                            break;
                        } else if (formatedAddress2.replaceAll("", "").contains(formatedAddress1.replaceAll("", ""))) {
                            cardPostals.set(i, array);
                            canIncrease = false;
                            break;
                        } else if (matchIdentity(data.getCompareData(), array.getCompareData())) {
                            canIncrease = false;
                            break;
                        } else if (matchIdentity(array.getCompareData(), data.getCompareData())) {
                            cardPostals.set(i, array);
                            canIncrease = false;
                            break;
                        }
                    }

                    if (canIncrease) {
                        cardPostals.add(array);
                    }
                }
            } else if (myPostalsLength > 0) {
                cardPostals.addAll(myPostals);
            } else if (coreCardPostalsLength > 0) {
                cardPostals.addAll(coreCardPostals);
            }
            card.setPostals(cardPostals);
            ArrayList<ECardCompanyInfo> myWorks = coreCard.getWorks();
            ArrayList<ECardCompanyInfo> coreCardWorks = myCard.getWorks();
            ArrayList<ECardCompanyInfo> cardWorks = new ArrayList<>();
            int myWorksLength = myWorks.size();
            int coreCardWorksLength = coreCardWorks.size();
            if (myWorksLength > 0 && coreCardWorksLength > 0) {
                cardWorks.addAll(myWorks);
                for (ECardCompanyInfo array : coreCardWorks) {
                    boolean canIncrease = true;
                    for (int i = 0; i < myWorksLength; i++) {
                        ECardCompanyInfo data = cardWorks.get(i);
                        // Jobs match through matchKeys in either order. When the incoming entry's
                        // keys contain the kept entry's, the incoming one replaces it.
                        if (matchKeys(data.getCompareData(), array.getCompareData())) {
                            canIncrease = false;
                            break;
                        } else if (matchKeys(array.getCompareData(), data.getCompareData())) {
                            cardWorks.set(i, array);
                            canIncrease = false;
                            break;
                        }
                    }
                    if (canIncrease) {
                        cardWorks.add(array);
                    }
                }
            } else if (myWorksLength > 0) {
                cardWorks.addAll(myWorks);
            } else if (coreCardWorksLength > 0) {
                cardWorks.addAll(coreCardWorks);
            }
            card.setWorks(cardWorks);

            // Companies, educations, achievements and the profile and credit fields come only from
            // coreCard. The birthday comes from coreCard unless it is empty. Nickname and events
            // come only from myCard.
            card.setCompanies(coreCard.getCompanies());
            card.setEducations(coreCard.getEducations());
            card.setAchievements(coreCard.getAchievements());

            if (!TextUtils.isEmpty(coreCard.getBirthday())) {
                card.setBirthday(coreCard.getBirthday());
            } else {
                card.setBirthday(myCard.getBirthday());
            }
            card.setAccount(coreCard.getAccount());
            card.setSignature(coreCard.getSignature());
            card.setIndustryId(coreCard.getIndustryId());
            card.setHometown(coreCard.getHometownProvince(), coreCard.getHometownCity());
            card.setTown(coreCard.getTownProvince(), coreCard.getTownCity());
            card.setZmxyStatus(coreCard.getZmxyStatus());
            card.setAddQiyeStatus(coreCard.getAddQiyeStatus());
            card.setNickname(myCard.getNickname());
            card.setEvents(myCard.getEvents());
            return card;
        }
        // Reached when at least one card is null; the other card is returned as the same object.
        if (coreCard == null) {
            return myCard;
        } else if (myCard == null) {
            return coreCard;
        }
        return null;
    }


    /**
     * Builds a 24-character key: "#", each digit of myAppKey as its digitTable letter, then "9",
     * then the digits of contactAppKey the same way, then 'z' padding. Example: "12" and "305"
     * give "#bc9daf" followed by 17 'z'. Both keys must consist only of decimal digits and total
     * at most 22 digits, or the indexing or the substring throws.
     */
    public static String encodeIds(String myAppKey, String contactAppKey) {
        StringBuilder sb = new StringBuilder("#");
        char[] myAppKeyDigits = myAppKey.toCharArray();
        char[] contactAppKeyDigits = contactAppKey.toCharArray();
        for (char digit : myAppKeyDigits) {
            sb.append(digitTable[digit - '0']);
        }
        // The letters in digitTable never include "9", so decodeIds can find the separator with
        // indexOf.
        sb.append("9");
        for (char digit : contactAppKeyDigits) {
            sb.append(digitTable[digit - '0']);
        }
        // The builder always holds at least "#9", so dummyLength is at most 22, within the 23
        // characters of paddingChars. It becomes negative when the digits push the length past 24.
        int dummyLength = 24 - sb.length();
        sb.append(paddingChars.substring(0, dummyLength));
        return sb.toString();
    }

    /**
     * Inserts a bare card row with the cardtype and card_source that writeECard gives cards that
     * are not the user's own. The row has no data rows and last_modified_time 0. Returns the new
     * id.
     */
    public static long insertPlaceholderCard(Context context, String ecardId, long timestamp, int
            revision) {
        ContentValues values = new ContentValues();
        values.put("sync_state", 0);
        values.put("cardtype", 1);
        values.put("ecardid", ecardId);
        values.put("sync_timestamp", timestamp);
        values.put("last_modified_time", 0);
        values.put("sync_revision", revision);
        values.put("card_source", 25);
        Uri cardUri = context.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values);
        long cardId = ContentUris.parseId(cardUri);
        return cardId;
    }

    /**
     * Returns the smallest time among relation rows with type 0 and data2 equal to 1, or -1 when
     * there are none. updateRelationStatus is what writes data2.
     */
    public static long getEarliestSyncTime(Context context) {
        Uri relation = CardContract.Friend.CONTENT_URI;
        Cursor c = context.getContentResolver().query(relation,
                new String[]{"time"},
                "type=0 AND data2==1", null, "time ASC LIMIT 1 ");
        long earliestSyncTime = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                earliestSyncTime = c.getLong(0);
            }
            c.close();
        }
        return earliestSyncTime;
    }

    /**
     * Reconciles the local card of userId with the relation table and returns whether a type 0
     * relation row exists. If every relation row has a sync_cid, the card's data is cleared and it
     * becomes cardtype 2. With no relation row, the friend is removed and the card is deleted or
     * changed to cardtype 2. A manual sync is requested in every case.
     */
    public static boolean syncLocalCard(Context context, String userId) {

        boolean updated = false;
        boolean needComplete = false;
        String[] columns = {"user_id", "sync_cid"};
        String sql = "user_id=? AND type=0";
        String[] args = {userId};
        Cursor c = context.getContentResolver().query(CardContract.Friend.CONTENT_URI, columns, sql, args, null);
        if (c != null) {
            // updated becomes true as soon as one type 0 relation row exists for userId.
            updated = c.getCount() > 0;
            while (c.moveToNext()) {
                // name holds the sync_cid column. A single empty value marks the relation as
                // incomplete, and the local card is then left untouched.
                String name = c.getString(1);
                if (TextUtils.isEmpty(name)) {
                    needComplete = true;
                    break;
                }
            }
            c.close();
        }
        if (updated) {
            if (!needComplete) {
                c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                        new String[]{"_id"}, "ecardid=?", new String[]{userId}, null);
                long cardId = -1;
                if (c != null) {
                    if (c.moveToFirst()) {
                        cardId = c.getLong(0);
                    }
                    c.close();
                }
                if (cardId > 0) {
                    // Notes and data rows are removed first. The card row itself is kept, with
                    // sync_cid cleared, hypercard_updated 1, cardtype 2 and sync_state 3.
                    NoteUtil.deleteNotesByContact(context, cardId);
                    DeleteCardTask.deleteContactRows(context, cardId);

                    ContentValues values = new ContentValues();
                    values.put("hypercard_updated", 1);
                    values.putNull("sync_cid");
                    values.put("cardtype", 2);
                    values.put("sync_state", 3);
                    Uri contactCardUri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                            cardId);
                    context.getContentResolver().update(contactCardUri, values, null, null);
                }
            }
        } else {
            ChatHelper.removeFriend(context, userId);

            c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                    new String[]{"_id", "sync_cid", "cardtype"}, "ecardid=?", new String[]{userId},
                    null);
            long cardId = -1;
            String name = null;
            int cardType = 0;
            if (c != null) {
                if (c.moveToFirst()) {
                    cardId = c.getLong(0);
                    name = c.getString(1);
                    cardType = c.getInt(2);
                }
                c.close();
            }
            if (cardId > 0) {
                Uri cardUri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId);
                // A card without a sync_cid whose cardtype is not 1 is deleted along with its data
                // rows. Any other card is kept as cardtype 2 with sync_state 2 and loses its notes
                // and data rows.
                if (TextUtils.isEmpty(name) && cardType != 1) {
                    context.getContentResolver().delete(cardUri, null, null);
                    Uri contactUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                            cardId);
                    context.getContentResolver().delete(contactUri, null, null);
                } else {
                    ContentValues values = new ContentValues();
                    // An empty sync_cid is filled with the avatar URL that the chat callbacks
                    // return for userId.
                    if (TextUtils.isEmpty(name)) {
                        values.put("sync_cid", ChatCallbackHolder.getInstance()
                                        .getCallbacks()
                                        .getAvatarUrl(userId));
                    }
                    values.put("sync_state", 2);
                    values.put("cardtype", 2);
                    context.getContentResolver().update(ProviderSyncHelper.CardsColumns.CONTENT_URI, values,
                            "_id=" + cardId, null);
                    NoteUtil.deleteNotesByContact(context, cardId);
                    DeleteCardTask.deleteContactRows(context, cardId);
                }
            }
            // Runs only in the branch with no relation row, after the card has been deleted or
            // updated.
            ContactSyncUtil.updateSearchByUserId(context, -1, userId);
        }
        ProviderSyncHelper.requestManualSync(context);
        return updated;
    }

    /**
     * Saves the user's own card with isMine true and no app key or createTime. An insert therefore
     * takes the account token as ecardid and the current time as created_date.
     */
    public static long saveECard(Context context, long cardId, ECardInfo eCardInfo) {
        return writeECard(context, cardId, eCardInfo, -1, null, false, true);
    }

    /**
     * Rebuilds the search text for cardId and for every card linked to ecardId through a type 0
     * relation. All updates are applied in one batch, followed by CamCardProvider.sendNotify(2).
     * The pinyin values, when non-empty, go only into the linked cards' updates; cardId's own
     * update carries only search.
     */
    public static void updatePinyinIndex(Context context, long cardId, String ecardId,
                                         String namePy, String comapnyPy) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        final ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(namePy)) {
            values.put("sort_name_pinyin", namePy);
        }
        if (!TextUtils.isEmpty(comapnyPy)) {
            values.put("sort_comapny_pinyin", Util.toSortKey(comapnyPy));
        }
        String search = ContactSyncUtil.buildSearchText(resolver, -1, cardId);
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("search", search);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                ProviderSyncHelper.CardsColumns.CONTENT_URI);
        builder.withSelection("_id=" + cardId, null);
        builder.withValues(updatedValues);
        operationList.add(builder.build());

        Cursor data = null;
        data = resolver.query(CardContract.Friend.CONTENT_URI,
                new String[]{"sync_cid"}, "user_id=? AND type=0", new String[]{
                        ecardId}, null);
        if (data != null) {
            while (data.moveToNext()) {
                String relationId = data.getString(0);
                long myCardId = -1;
                long lastModifiedTime = -1;
                // Each relation's sync_cid identifies a local card. A relation without one, or
                // whose card is missing, adds no operation.
                if (!TextUtils.isEmpty(relationId)) {
                    Cursor c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                            new String[]{"_id", "last_modified_time"},
                            "sync_cid=?", new String[]{relationId},
                            null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            myCardId = c.getLong(0);
                            lastModifiedTime = c.getLong(1);
                        }
                        c.close();
                    }
                    if (myCardId > 0) {
                        search = ContactSyncUtil.buildSearchText(resolver, myCardId, cardId);
                        updatedValues.clear();
                        if (values.size() > 0) {
                            updatedValues.putAll(values);
                        }
                        updatedValues.put("search", search);
                        // The linked card's stored last_modified_time moves forward by one rather
                        // than to the current time. Example: 1000 becomes 1001.
                        updatedValues.put("last_modified_time", lastModifiedTime + 1);
                        builder = ContentProviderOperation.newUpdate(ProviderSyncHelper.CardsColumns.CONTENT_URI);
                        builder.withSelection("_id=" + myCardId, null);
                        builder.withValues(updatedValues);
                        operationList.add(builder.build());
                    }
                }
            }
            data.close();
        }
        // Any failure in the batch is printed and not rethrown, and in that case no notification
        // is sent.
        if (operationList.size() > 0) {
            try {
                resolver.applyBatch(ProviderSyncHelper.authority, operationList);
                CamCardProvider.sendNotify(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a cardtype 0 card, its sync_cid leads through a type 0 relation to a user_id, and then
     * to that user's contact, whose info is built instead. Other cards are built directly, with
     * their ecardid as the user id. Returns null when a lookup finds no row or the contact id is
     * not positive.
     */
    public static ContactInfo loadContactInfo(Context context, long cardId) {
        ContactInfo info = null;

        String sql = "_id=" + cardId;
        Cursor c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[]{"cardtype", "sync_cid", "ecardid"}, sql, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                if (c.getInt(0) == 0) {
                    String coreId = c.getString(1);
                    String sqlCore = "sync_cid=? AND type=0";
                    Cursor core = context.getContentResolver().query(CardContract.Friend.CONTENT_URI, new
                                    String[]{"user_id"},
                            sqlCore, new String[]{coreId}, null);
                    if (core != null) {
                        if (core.moveToFirst()) {
                            String userId = core.getString(0);
                            long contactId = ContactSyncUtil.findContactByEcardId(context.getContentResolver(),
                                    userId);
                            if (contactId > 0) {
                                info = CloudUtil.buildContactInfo(context, contactId);
                                info.setUserId(userId);
                            }
                        }
                        core.close();
                    }
                } else {
                    info = CloudUtil.buildContactInfo(context, cardId);
                    info.setUserId(c.getString(2));
                }
            }
            c.close();
        }
        return info;
    }

    /**
     * Changes cardtype 1 to 2. Every other type is left as it is, and a missing row reads as 0, so
     * nothing is written.
     */
    public static void updateContactType(Context context, long cardId) {
        ContentResolver resolver = context.getContentResolver();
        Uri cardUri = ProviderSyncHelper.CardsColumns.CONTENT_URI;
        Cursor c = resolver.query(cardUri, new String[]{"cardtype"},
                "_id=" + cardId, null,
                null);
        int cardType = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                cardType = c.getInt(0);
            }
            c.close();
        }
        if (cardType == 1) {
            ContentValues values = new ContentValues();
            values.put("cardtype", 2);
            resolver.update(cardUri, values, "_id=" + cardId, null);
        }
    }

    /**
     * Sets data2 of every relation row with this user_id to index. getEarliestSyncTime looks for
     * rows where data2 is 1.
     */
    public static void updateRelationStatus(Context context, String relationId, int index) {
        ContentValues values = new ContentValues();
        values.put("data2", index);
        context.getContentResolver().update(CardContract.Friend.CONTENT_URI, values,
                "user_id=?", new String[]{relationId});
    }

    /**
     * Writes both states into the card's existing kind 24 row only, and nothing is inserted. A
     * card saved without basic info therefore cannot store credit states. Ids that are not
     * positive are ignored.
     */
    public static void updateCreditInfo(Context context, long contactId, int zhimaStatus, int qiyeStatus) {
        if (contactId <= 0) {
            return;
        }
        Uri myCard = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
        ContentValues values = new ContentValues();
        values.put("data8", zhimaStatus);
        values.put("data10", qiyeStatus);
        context.getContentResolver().update(myCard, values, "content_mimetype=24", null);
    }

    /**
     * The card's two auth states as updateCreditInfo stores them: [0] the zhima credit state,
     * [1] the company (qiye) state; 0 each when the card has none.
     */
    public static int[] getAuthStates(Context context, long contactId) {
        int[] states = new int[2];
        if (contactId <= 0) {
            return states;
        }
        // Reads the same values as getCreditInfo, but through the person URI with a two-column
        // projection instead of the data table with every column.
        Uri card = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
        Cursor cursor = context.getContentResolver().query(card, new String[]{"data8", "data10"},
                "content_mimetype=24", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                states[0] = cursor.getInt(0);
                states[1] = cursor.getInt(1);
            }
            cursor.close();
        }
        return states;
    }
}
