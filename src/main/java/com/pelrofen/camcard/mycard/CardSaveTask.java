/*
 * Saves a recognized business card as the account's own card. In the background it builds
 * contact-data rows and JSON lists from the recognized items, sends them to the server, and only
 * then replaces the local rows. When the account has no own card yet, doInBackground inserts a
 * card row and links it through def_mycard, and it removes both again if the image upload or the
 * first name submission fails. Most local writes are queued in one list of
 * ContentProviderOperation and applied as a single batch at the end; the card insert, the account
 * update and the delete of old rows run at once instead. The returned code drives onPostExecute,
 * which shows a toast or opens the profile screen and then finishes the activity.
 */
package com.pelrofen.camcard.mycard;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper.AccountsColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.ContactsDataColumns;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.exception.TianShuException;

import app.cloud.AppConfig;
import ui.progress.ProgressDialog2;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result codes are -1000 when the card has no items, -1 when the new card row gets no id, an
 * upload error code, or the ret of the last server request sent; 0 means success.
 */
public class CardSaveTask extends AsyncTask<String, Integer, Integer> {
    private Activity activity = null;
    private BCREngine.ResultCard resultCard = null;
    private String cardImagePath = null;
    private String photoPath = null;
    /**
     * Forwarded to the profile screen only in the international version.
     */
    private boolean needShowSaveMenu = false;
    /**
     * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog2 progressDialog = null;

    public CardSaveTask(Activity activity, BCREngine.ResultCard resultCard, String cardImagePath, String photoPath, boolean needShowSaveMenu) {
        this.activity = activity;
        this.resultCard = resultCard;
        this.cardImagePath = cardImagePath;
        this.photoPath = photoPath;
        this.needShowSaveMenu = needShowSaveMenu;
        this.progressDialog = new ProgressDialog2(this.activity);
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Returns before anything is written; onPostExecute maps this code to the parameter-error
        // toast.
        if (this.resultCard.getItems() == null) { // 没有解析的item
            return -1000;
        }
        // A value of zero or less means the account has no own card yet, which selects the create
        // path below.
        long contacId = Util.getMyCardId(this.activity);
        ArrayList<ContentProviderOperation> operaList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builderContact = null;
        ContentValues cardValues = null;
        String syncCID = null;
        String email = null;
        String phone = null;
        BcrApplication app = (BcrApplication) activity.getApplication();
        BcrApplication.AccountState accountState = app.getCurrentAccount();
        long accountId = accountState.getId();
        boolean isNeedCreateContact = false;
        // The card row is inserted right away, outside the batch, because every data row below
        // needs its id as contact_id.
        if (contacId <= 0) {
            isNeedCreateContact = true;
            syncCID = IdGenerator.generateId();
            long curTime = System.currentTimeMillis();
            cardValues = new ContentValues();
            cardValues.clear();
            cardValues.put("sync_account_id", accountId);
            cardValues.put("card_source", 3);
            cardValues.put("sync_cid", syncCID);
            cardValues.put("recognize_state", 3);
            cardValues.put("last_modified_time", curTime);
            cardValues.put("created_date", curTime);
            cardValues.put("sort_time", curTime);
            cardValues.put("sync_state", 0);
            // The new row carries the generated syncCID, which is sent to the server later as cid.
            final Uri uriCard = activity.getContentResolver().insert(CardsColumns.CONTENT_URI, cardValues);

            // An id of zero or less aborts with -1 before def_mycard is touched.
            contacId = ContentUris.parseId(uriCard);
            if (contacId <= 0) {
                return -1;
            }

            // Points the account at the new card; the rollbacks below set def_mycard back to null.
            cardValues.clear();
            cardValues.put("def_mycard", contacId);
            activity.getContentResolver().update(
                    AccountsColumns.CONTENT_URI,
                    cardValues,
                    "_id=" + accountId,
                    null);
            // A login without '@' is taken as a phone number and any other as an email; on the
            // existing-card path both stay null, so neither is appended later.
            if (!TextUtils.isEmpty(accountState.getEmail())) {
                if (!accountState.getEmail().contains("@")) {
                    phone = accountState.getEmail();
                }
                else {
                    email = accountState.getEmail();
                }
            }
        }

        // Each flag stays true only while no recognized item matches the account's email or phone;
        // a true flag after the loop appends the account value.
        boolean isExistEmail = !TextUtils.isEmpty(email);
        boolean isExistPhone = !TextUtils.isEmpty(phone);
        JSONArray jsonPhoneList = new JSONArray();
        JSONArray jsonEmailList = new JSONArray();
        JSONArray jsonAddressList = new JSONArray();
        JSONArray jsonVurlList = new JSONArray();
        // Slot 3*g+k holds field k of group g, filled by the case 10, 16 and 9 branches.
        String[] arrCompany = new String[9]; // 最多3组公司信息，每组3项
        String[] arrName = new String[3]; // 姓名的3个部分

        String content = null;
        int type = 0;
        int labelType = 0;
        String label = null;
        BCREngine.ResultItem[] items = this.resultCard.getItems();
        // Each item gets a fresh insert builder already tied to contacId; name and company items
        // only fill arrays and never build it, and an exception while handling one item skips just
        // that item.
        for (BCREngine.ResultItem item : items) {
            try {
                builderContact = ContentProviderOperation.newInsert(ContactsDataColumns.CONTENT_URI);
            }
            catch (Exception ex) {
                continue;
            }
            try {
                builderContact.withValue("contact_id", contacId);
                content = item.getContent();
                type = item.getType();
                labelType = -1;
                label = null;
                switch (type) {
                case 0:
                    arrName[0] = content;
                    continue;
                case 1:
                    arrName[1] = content;
                    continue;
                case 2:
                    arrName[2] = content;
                    continue;
                case 7:
                    // Email items are recorded twice, as JSON for the server and as a mimetype 5
                    // row; an exact match with the account email clears isExistEmail.
                    EmailData emailData = new EmailData(content, 2, null);
                    jsonEmailList.put(emailData.toJSONObject());

                    if (isExistEmail && TextUtils.equals(email, content)) {
                        isExistEmail = false;
                    }

                    builderContact.withValue("content_mimetype", 5);
                    builderContact.withValue("data2", 2);
                    builderContact.withValue("data1", content);
                    operaList.add(builderContact.build());
                    continue;
                // 电话类型依次落到下一个case，取第一个确定的类型
                case 4:
                    // Fall-through keeps the label of the first case entered, because later checks
                    // only set labelType while it is still -1: type 4 and 6 give 2, type 5 gives
                    // 4, type 3 gives 3.
                    labelType = 2;
                case 6:
                    if (labelType < 0) {
                        labelType = 2;
                    }
                case 5:
                    if (labelType < 0) {
                        labelType = 4;
                    }
                case 3:
                    if (labelType < 0) {
                        labelType = 3;
                    }
                    PhoneData phoneData = new PhoneData(content, labelType, null);
                    jsonPhoneList.put(phoneData.toJSONObject());

                    // Matching is by suffix in either direction; for example account 8613800000000
                    // and card 13800000000 match, so the account phone is not added again.
                    if (isExistPhone && isExistPhone(phone, content)) {
                        isExistPhone = false;
                    }
                    builderContact.withValue("content_mimetype", 2);
                    builderContact.withValue("data2", labelType);
                    builderContact.withValue("data1", content);
                    operaList.add(builderContact.build());
                    continue;
                case 10:
                    // Each company field type fills the first free group; e.g. two type 10 items
                    // and one type 16 item give group 0 = (a, b, null) and group 1 = (c, null,
                    // null). A fourth item of one type overwrites slot 6, 7 or 8.
                    if (arrCompany[0] == null) {
                        arrCompany[0] = content;
                    } else if (arrCompany[3] == null) {
                        arrCompany[3] = content;
                    } else {
                        arrCompany[6] = content;
                    }
                    continue;
                case 16:
                    if (arrCompany[1] == null) {
                        arrCompany[1] = content;
                    } else if (arrCompany[4] == null) {
                        arrCompany[4] = content;
                    } else {
                        arrCompany[7] = content;
                    }
                    continue;
                case 9:
                    if (arrCompany[2] == null) {
                        arrCompany[2] = content;
                    } else if (arrCompany[5] == null) {
                        arrCompany[5] = content;
                    } else {
                        arrCompany[8] = content;
                    }
                    continue;
                case 11:
                    // A postcode attached to an AddressItem wins over any postcode parsed from the
                    // address text.
                    if (content != null) {
                        String zipcode = null;
                        if (item instanceof BCREngine.AddressItem) {
                            BCREngine.AddressItem addressItem = (BCREngine.AddressItem) item;
                            if (addressItem != null && addressItem.postCodeItem != null) {
                                zipcode = addressItem.postCodeItem.getContent();
                            }
                        }
                        this.addAddressValues(content, zipcode, builderContact,
                                jsonAddressList);
                        operaList.add(builderContact.build());
                    }
                    continue;
                case 12:
                    // A lone postcode item becomes an address row with only the zip field, since a
                    // null address skips parsing.
                    this.addAddressValues(null, content, builderContact,
                            jsonAddressList);
                    operaList.add(builderContact.build());
                    continue;
                case 8:
                    // Type 8 is fixed to label 5 and falls through the two subtype blocks
                    // untouched to the write under case 100, with a null label.
                    labelType = 5;
                case 14:
                    if (labelType < 0) {
                        // Subtype 5 becomes label 2 with no custom label, any other subtype gets
                        // label 0 plus a resource label, and content is reduced by
                        // Util.extractAccount.
                        int vulrSubtype = Util.getSnsType(content);
                        if (vulrSubtype == 5) {
                            labelType = 2;
                            label = null;
                        }
                        else {
                            label = Util.getTypeLabel(activity.getResources(),
                                    6, vulrSubtype);
                            labelType = 0;
                        }
                        content = Util.extractAccount(content);
                    }
                case 15:
                    if (labelType < 0) {
                        // Subtypes 3, 23 and 15 map to labels 3, 1 and 4; any other subtype gets
                        // label 0 with a resource label from group 10.
                        int metaSubtype = Util.getSnsType(content);
                        if (metaSubtype == 3) {
                            labelType = 3;
                        }
                        else if (metaSubtype == 23) {
                            labelType = 1;
                        }
                        else if (metaSubtype == 15) {
                            labelType = 4;
                        }
                        else if (labelType == 1) {
                            labelType = 6;
                        }
                        else if (labelType == 2) {
                            labelType = 7;
                        }
                        else {
                            label = Util.getTypeLabel(activity.getResources(),
                                    10, metaSubtype);
                            labelType = 0;
                        }

                        content = Util.extractAccount(content);
                    }

                case 100:
                    // A type 100 item with no earlier label is kept only if Util.isUrl accepts it,
                    // taking label 5; otherwise labelType stays -1 and the item is dropped.
                    if (Util.isUrl(content) && labelType < 0) {
                        labelType = 5;
                    }

                    // Every link row stores label in data3, which is null unless a subtype got a
                    // resource label.
                    if (labelType >= 0) {
                        LinkData linkData = new LinkData(content, labelType, label);
                        JSONObject json = linkData.toJSONObject();
                        // add value to json array for server.
                        jsonVurlList.put(json);

                        builderContact.withValue("content_mimetype", 27);
                        builderContact.withValue("data2", labelType);
                        builderContact.withValue("data1", content);
                        builderContact.withValue("data3", label);
                        operaList.add(builderContact.build());
                    }
                    continue;
                default:
                    continue;
                }
            }
            catch (Exception ex) {
            }
        }

        try {
            // Added after the loop so the account phone or email appears once, with label 2, only
            // when no recognized item matched it.
            if (isExistPhone) {
                PhoneData phoneData = new PhoneData(phone, 2, null);
                jsonPhoneList.put(phoneData.toJSONObject());

                builderContact = ContentProviderOperation.newInsert(ContactsDataColumns.CONTENT_URI);
                builderContact.withValue("contact_id", contacId);
                builderContact.withValue("content_mimetype", 2);
                builderContact.withValue("data2", 2);
                builderContact.withValue("data1", phone);
                operaList.add(builderContact.build());
            }
            if (isExistEmail) {
                EmailData emailData = new EmailData(email, 2, null);
                jsonEmailList.put(emailData.toJSONObject());
                builderContact = ContentProviderOperation.newInsert(ContactsDataColumns.CONTENT_URI);
                builderContact.withValue("contact_id", contacId);
                builderContact.withValue("content_mimetype", 5);
                builderContact.withValue("data2", 2);
                builderContact.withValue("data1", email);
                operaList.add(builderContact.build());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String photoUrl = null;
        // The returned name is reused later as the photo file name and as data6 of the photo row.
        try {
        	// upload photo
            photoUrl = TianShuAPI.uploadCardImage(cardImagePath);
            
        } catch (TianShuException ex) {
            ex.printStackTrace();

            // A newly created card is removed and def_mycard cleared, undoing the two writes made
            // above; for an existing card the save goes on without a photo.
            if (isNeedCreateContact) {
                activity.getContentResolver().delete(
                        CardsColumns.CONTENT_URI,
                        "_id=?",
                        new String[]{String.valueOf(contacId)});
                cardValues.clear();
                cardValues.putNull("def_mycard");
                activity.getContentResolver().update(
                        AccountsColumns.CONTENT_URI,
                        cardValues,
                        "_id=?",
                        new String[]{String.valueOf(accountId)});
                return ex.getErrorCode();
            }
        }

        if (isNeedCreateContact) {
            // When name part 1 is missing, part 0 stands in for it.
            if (arrName[1] == null) {
                arrName[1] = arrName[0];
            }

            // 智能识别新建的，需要先发个服务器
            NameData nameData = new NameData(null, arrName[2], null, arrName[1], null);
            // The new card is first registered on the server under syncCID with cardstate 3; a
            // nonzero ret deletes the local card and clears def_mycard just as a failed upload
            // does.
            try {
                JSONObject requestJson = new JSONObject();
                JSONArray jsonNameArray = new JSONArray();
                jsonNameArray.put(nameData.toJSONObject());
                requestJson.put("name", jsonNameArray);
                requestJson.put("cid", syncCID);
                requestJson.put("cardstate", "3");
                ApiContent result = CardServiceApi.submitECardEdit(requestJson);
                if (result.ret != 0) {
                    // delete contact
                    activity.getContentResolver().delete(
                            CardsColumns.CONTENT_URI,
                            "_id=" + contacId,
                            null);
                    cardValues.clear();
                    cardValues.putNull("def_mycard");
                    activity.getContentResolver().update(
                            AccountsColumns.CONTENT_URI,
                            cardValues,
                            "_id=" + accountId,
                            null);
                    return result.ret;
                } else {
                    // The sort key joins the two pinyin forms; when both name parts pass
                    // Util.isLatinName the given part leads, e.g. given Anna and family Smith give
                    // nameSpell then nameFullSpell, otherwise the family part leads.
                    String nameFullSpell = Util.getPinyin(nameData.getFamilyName(), true);
                    String nameSpell = Util.getPinyin(nameData.getGivenName(), false);
                    String sortField;
                    if (Util.isLatinName(nameData.getFamilyName()) && Util.isLatinName(nameData.getGivenName())) {
                        sortField = (TextUtils.isEmpty(nameSpell) ? "" : nameSpell) + (TextUtils.isEmpty(nameFullSpell) ? "" : nameFullSpell);
                    }
                    else {
                        sortField = (TextUtils.isEmpty(nameFullSpell) ? "" : nameFullSpell) + (TextUtils.isEmpty(nameSpell) ? "" : nameSpell);
                    }
                    // The sort-name update and the name row are only queued, so they reach the
                    // database with the final batch.
                    ContentProviderOperation.Builder builderCard = ContentProviderOperation.newUpdate(CardsColumns.CONTENT_URI);
                    builderCard.withSelection("_id=" + contacId, null);
                    builderCard.withValue("sort_name_pinyin", sortField);
                    operaList.add(builderCard.build());

                    builderContact = ContentProviderOperation.newInsert(ContactsDataColumns.CONTENT_URI);
                    builderContact.withValue("contact_id", contacId);
                    builderContact.withValue("content_mimetype", 1);
                    builderContact.withValue("data3", nameData.getFamilyName());
                    builderContact.withValue("data2", nameData.getGivenName());
                    builderContact.withValue("data5", nameData.getMiddleName());
                    builderContact.withValue("data6", nameData.getSuffix());
                    builderContact.withValue("data4", nameData.getPrefix());
                    builderContact.withValue("data8", nameFullSpell);
                    builderContact.withValue("data7", nameSpell);
                    builderContact.withValue("data1",
                            nameData.getForamtedName());
                    operaList.add(builderContact.build());
                }
            } catch (Exception ex) {
                // Any failure here leaves the new card without a name row and lets the save
                // continue.
                ex.printStackTrace();
            }
        } else {
            // An existing card only has its recognize state refreshed; its name rows are left as
            // they are.
            CloudUtil.updateRecognizeState(activity);
        }

        // 保存联系方式名片
        ApiContent result = CardServiceApi.saveContactDetails(jsonPhoneList,
                jsonEmailList, jsonAddressList, jsonVurlList);
        // A failure here returns before old rows are deleted and before any queued operation is
        // applied.
        if (result.ret != 0) {
            return result.ret;
        }

        // 删除旧的电话、邮件、地址、链接和照片数据
        String selection = "contact_id=" + contacId + " AND " + "content_mimetype"
                + " IN(" + 2 + "," + 5 + "," + 3 + "," + 27 + "," + 12 + ")";
        // The delete runs immediately, not in the batch, so the queued inserts of these mimetypes
        // replace the card's rows instead of adding to them; name and company rows are not touched
        // here.
        activity.getContentResolver().delete(
                ContactsDataColumns.CONTENT_URI, selection, null);
        int currPosition = 0;
        // 保存照片
        if (!TextUtils.isEmpty(photoUrl)) {
            // The server takes the photo as a two-element array of the uploaded name and "0"; the
            // local row is queued only when ret is 0, and this result becomes the return value
            // unless a company save follows.
            try {
                JSONObject requestJson = new JSONObject();
                JSONArray jsonCardphotosArray = new JSONArray();
                jsonCardphotosArray.put(photoUrl);
                jsonCardphotosArray.put("0");
                requestJson.put("cardphoto", jsonCardphotosArray);
                result = CardServiceApi.submitECardEdit(requestJson);
                if (result.ret == 0) {
                    builderContact = ContentProviderOperation
                            .newInsert(ContactsDataColumns.CONTENT_URI);
                    builderContact.withValue("contact_id", contacId);
                    builderContact.withValue("content_mimetype", 12);
                    // Both local paths end in the uploaded name, so image and thumbnail can be
                    // found from photoUrl.
                    String photoName = PathConstants.imgsDir + photoUrl;
                    String thumbName = PathConstants.thumbnailDir + photoUrl;
                    // Without an existing photoPath the scanned card image is used; the file is
                    // moved with renameTo, not copied, and the thumbnail is made from the moved
                    // file.
                    if(TextUtils.isEmpty(this.photoPath) || !new File(this.photoPath).exists()){
                        this.photoPath = this.cardImagePath;
                    }
                    if (!TextUtils.isEmpty(this.photoPath)
                            && (new File(this.photoPath).exists())) {
                        (new File(this.photoPath)).renameTo(new File(photoName));
                        Bitmap bmp = Util.loadBitmap(photoName, 4,
                                0);
                        if (bmp != null) {
                            bmp = Util.createThumbnail(activity, bmp);
                            Util.saveBitmap(thumbName, bmp);
                        }
                    }
                    builderContact.withValue("data1", photoName);
                    builderContact.withValue("data5", thumbName);
                    builderContact.withValue("data4", 0);
                    builderContact.withValue("data6", photoUrl);
                    operaList.add(builderContact.build());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Each group with at least one non-empty slot is sent with saveCompanyInfo; the server's
        // company_id and unique_id go into data9 and data8 of the queued row.
        for (currPosition = 0; currPosition < 3; currPosition++) {
        	int baseIndex = currPosition * 3;
            if (!TextUtils.isEmpty(arrCompany[baseIndex])
                    || !TextUtils.isEmpty(arrCompany[baseIndex + 1])
                    || !TextUtils.isEmpty(arrCompany[baseIndex + 2])) {
                ECardCompanyInfo mECardCompanyInfo = new ECardCompanyInfo(null, null,
                        arrCompany[baseIndex], arrCompany[baseIndex + 1], arrCompany[baseIndex + 2],
                        null, 2, "", "");
                ECardEditResult editResult = CardServiceApi.saveCompanyInfo(
                        1, mECardCompanyInfo);
                if (editResult.ret == 0) {
                	builderContact = ContentProviderOperation.newInsert(ContactsDataColumns.CONTENT_URI);
                    builderContact.withValue("data6",
                            mECardCompanyInfo.company);
                    builderContact.withValue("data5",
                            mECardCompanyInfo.department);
                    builderContact.withValue("data4",
                            mECardCompanyInfo.title);
                    builderContact.withValue("data15",
                            mECardCompanyInfo.description);
                    builderContact.withValue("data16", mECardCompanyInfo.active);
                    builderContact.withValue("data13", mECardCompanyInfo.start_time);
                    builderContact.withValue("data14", mECardCompanyInfo.end_time);
                    builderContact.withValue("data9",
                            editResult.company_id);
                    builderContact.withValue("data8", editResult.unique_id);
                    builderContact.withValue("data1", mECardCompanyInfo.getFormatedCompany());
                    builderContact.withValue("contact_id", contacId);
                    builderContact.withValue("content_mimetype", 4);
                    operaList.add(builderContact.build());
                }
                // The last company result replaces earlier ones as the return value, even when its
                // row was not queued.
                result = editResult;

            }
        }

        // All queued inserts and updates run in one applyBatch; a failure is only printed and does
        // not change the returned code.
        try {
            if (operaList != null && operaList.size() > 0) {
                activity.getContentResolver().applyBatch(ProviderSyncHelper.authority, operaList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // With no photo and no company this is the saveContactDetails result, which is 0 here.
        return result.ret;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // Dismissal errors are swallowed so the result is still reported.
        try {
            if (this.progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (result == -1000) {
            //参数错误
            Toast.makeText(activity,
                    R.string.c_openapi_error_301, Toast.LENGTH_SHORT).show();
        }
        else if (result != 0) {
            // Any other nonzero code, including -1 and upload error codes, shows the network toast
            // when offline and the registration-failure toast otherwise.
            if (!Util.isNetworkAvailable(activity)) {
                Toast.makeText(activity,
                        R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.register_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The own-card id is read again here because a newly created card only got its id
            // inside doInBackground.
            Intent intent = new Intent(activity, ProfileDetailInfoFragment.Activity.class);
            intent.putExtra("contact_id",
                    Util.getMyCardId(activity));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (AppConfig.getInstance().isInternationalVersion()) {
                intent.putExtra("IS_NEED_SHOW_SAVE_MENU", this.needShowSaveMenu);
            }
            activity.startActivity(intent);
        }
        // The calling activity is finished on success and on every failure.
        activity.finish();
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog.show();
    }

    /**
     * Fills an address row on the given builder and appends matching PostalData JSON; ParseAddress
     * must return exactly five parts, read as country, state, city, postcode and street from index
     * 0 to 4, or all parsed fields stay null. A postcode passed in is kept over the parsed one.
     */
    private void addAddressValues(String address, String zipcode,
            ContentProviderOperation.Builder builder,
            JSONArray addresJsonList) throws JSONException {
        String street = null;
        String city = null;
        String state = null;
        String country = null;
        String[] addresses = null;
        if (address != null) {
            addresses = BCREngine.ParseAddress(address);
        }
        if ((addresses != null) && (addresses.length == 5)) {
            street = (addresses[4] != null) ? addresses[4].trim() : null;
            city = (addresses[2] != null) ? addresses[2].trim() : null;
            state = (addresses[1] != null) ? addresses[1].trim() : null;
            country = (addresses[0] != null) ? addresses[0].trim() : null;
            if (zipcode == null) {
                zipcode = (addresses[3] != null) ? addresses[3].trim() : null;
            }
        }
        PostalData postalData = new PostalData(null, street, city, state, zipcode, country,
                2, null);
        JSONObject json = postalData.toJSONObject();
        addresJsonList.put(json);

        builder.withValue("content_mimetype", 3);
        builder.withValue("data2", 2);
        builder.withValue("data4", street);
        builder.withValue("data6", city);
        builder.withValue("data7", state);
        builder.withValue("data8", zipcode);
        builder.withValue("data9", country);
        builder.withValue("data1",
                postalData.getFormatedAddress());
    }

	/**
	 * Treats two numbers as the same when either ends with the other; with a null on either side
	 * it falls back to TextUtils.equals, which is true only when both are null.
	 */
	private boolean isExistPhone(String existPhoneNumber,
			String currentPhoneNumber) {
		if(existPhoneNumber != null && currentPhoneNumber != null){
			return existPhoneNumber.endsWith(currentPhoneNumber) || existPhoneNumber.equals(currentPhoneNumber) || currentPhoneNumber.endsWith(existPhoneNumber);
		}
		return TextUtils.equals(existPhoneNumber, currentPhoneNumber);
	}
}
