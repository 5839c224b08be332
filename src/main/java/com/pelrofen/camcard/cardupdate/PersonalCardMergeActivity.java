package com.pelrofen.camcard.cardupdate;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.assistant.MyCardUpdateInfo;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.NickNameData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.UploadInfoUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import ui.progress.ProgressDialog2;
import app.card.render.CardRenderer;
import app.template.Template;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for clicks only to handle the merge button; row taps go to a separate
 * MergeItemClickListener that each row gets in fillItemViews.
 */
public class PersonalCardMergeActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Used when onCreate finds no update-info extra. It loads the card from the account's card
     * directory off the UI thread, assigns the outer card field, and renders frontImage.jpg when
     * the card has a template or came from JSON. onPostExecute then builds the merge list.
     */
    class LoadCardTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Needed to reach the BcrApplication instance for the current account's uid.
         */
        private Context mContext;

        public LoadCardTask(Context context) {
            mContext = context;
        }

        /**
         * Returns false only when the card directory is missing or an exception escapes the outer
         * try. It also returns true when neither card.vcf nor card.json exists, which leaves card
         * unassigned.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();

            // cardDirName is set again here, from the account uid, so the directory matches the
            // account that is current when the task runs. The path is a plain concatenation, so
            // any separator has to be part of basePath already.
            BcrApplication.AccountState account = ((BcrApplication) mContext.getApplicationContext()).getCurrentAccount();
            cardDirName = account.getUid();
            String cardDirPath = CardUpdateHelper.basePath + cardDirName;

            // The three streams are declared outside the try so that the finally block can close
            // whichever of them were opened. Any of them can stay null, depending on which branch
            // runs.
            FileInputStream vcfFileInputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            InputStream templateInputStream = null;
            try {
                File cardDir = new File(cardDirPath);
                // A missing directory gives false, and onPostExecute then leaves the screen empty.
                if (!cardDir.exists()) {
                    return false;
                }

                // card.vcf takes priority: card.json is read only when no card.vcf exists.
                File vcfFile = new File(cardDir, "card.vcf");
                File jsonFile = new File(cardDir, "card.json");
                if (vcfFile.exists()) {
                    vcfFileInputStream = new FileInputStream(vcfFile);

                    // Only the first entry of the parse result is used. An empty result throws,
                    // and the outer catch turns that into false.
                    card = (VCardEntry)VCard.parse(vcfFileInputStream).get(0);
                    card.setExchangeDate(null);

                    // A card without a template uses the fixed image names mycard_front.jpg and
                    // mycard_back.jpg. The back image is set only when the parsed card already
                    // named a back photo. No render happens in this branch, so frontImage.jpg must
                    // already be in the directory.
                    if(card.getCardTemplate() == null) {

                        card.addPhoto("mycard_front.jpg");
                        if(!TextUtils.isEmpty(card.getBackPhoto())) {
                            card.addBackPhoto("mycard_back.jpg");
                        }
                    } else {
                        try {
                            // Templates are loaded from the card.zip asset only when the renderer
                            // holds none. Any failure is only logged, so rendering is still tried
                            // and may use templates that were loaded before.
                            List<Template> list = CardRenderer.getTemplates();
                            if (list == null || list.size() < 1) {
                                templateInputStream = getAssets().open("card.zip");
                                CardRenderer.loadTemplates(null, templateInputStream);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The rendered front is written as JPEG at quality 90 to
                            // frontImage.jpg, the file that onPostExecute displays and
                            // SaveCardTask uploads. The bitmap is recycled once saved. Render
                            // failures are swallowed.
                            Bitmap bmp = CardRenderer.renderDefault(card);
                            if(bmp != null){
                                Util.saveBitmap(cardDirPath + "/frontImage.jpg", bmp, 90);
                                bmp.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (jsonFile.exists()) {
                    // The JSON file is read in 1024-byte chunks into a ByteArrayOutputStream.
                    // toString() decodes those bytes with the platform default charset.
                    vcfFileInputStream = new FileInputStream(jsonFile);
                    byteArrayOutputStream = new ByteArrayOutputStream();

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = vcfFileInputStream.read(buf)) != -1) {
                        byteArrayOutputStream.write(buf, 0, len);
                    }

                    String json = byteArrayOutputStream.toString();
                    // Parses the text a second time just for this log line. The JSONObject that is
                    // actually used is built on the next line.
                    Util.info("PersonalCardMergeActivity", "jsonObj.getJSONArray(\"phone\")=" + new JSONObject(json).optJSONArray("phone"));
                    JSONObject jsonObj = new JSONObject(json);
                    // UploadEntity turns the JSON into typed fields, and buildCardEntry converts
                    // those into the VCardEntry that the rest of the activity works on.
                    UploadInfoUtil.UploadEntity entity = (new UploadInfoUtil.UploadEntity(jsonObj));
                    Util.info("PersonalCardMergeActivity", "entity.name=" + entity.name);
                    card = buildCardEntry(entity);
                    Util.info("PersonalCardMergeActivity", "card.getDisplayName()=" + card.getDisplayName());

                    // Same template loading and default render as in the vCard branch, because a
                    // card built from JSON has no image of its own.
                    try {
                        List<Template> list = CardRenderer.getTemplates();
                        if (list == null || list.size() < 1) {
                            templateInputStream = getAssets().open("card.zip");
                            CardRenderer.loadTemplates(null, templateInputStream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bitmap bmp = CardRenderer.renderDefault(card);
                        if(bmp != null) {
                            Util.saveBitmap(cardDirPath + "/frontImage.jpg", bmp, 90);
                            bmp.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                long endTime = System.currentTimeMillis();
                Util.d("PersonalCardMergeActivity", " time cost  == " + (endTime - startTime));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closes every stream that was opened, on success, early return or exception.
                // Close failures are ignored so that they cannot replace the result.
                for (Closeable closeable : new Closeable[] {vcfFileInputStream, byteArrayOutputStream, templateInputStream}) {
                    if (closeable != null) {
                        try {
                            closeable.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }

        /**
         * Runs on the UI thread and does nothing when loading failed. On success it shows
         * frontImage.jpg rotated by the card's angle, then builds and displays the merge rows in
         * that order.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                String cardDirPath = CardUpdateHelper.basePath + cardDirName;

                int angle = card.getAngle();
                recommendImage.setImageBitmap(Util.loadBitmap(cardDirPath + "/frontImage.jpg", null, angle));

                // loadCardData must run before fillItemViews, because fillItemViews only renders
                // what is already in mergeItems.
                loadCardData();
                fillItemViews();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Saves the user's choices. It calls saveChanges, uploads the front image for cards without a
     * template, and marks the message that carried the update as processed. A non-cancelable
     * progress dialog is shown for the whole run.
     */
    private class SaveCardTask extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it stays up while the
         * background work runs.
         */
        private ProgressDialog2 mPDProgress;

        public SaveCardTask(Context context) {
            mContext = context;
        }

        /**
         * A nonzero code from saveChanges stops the task at once with false, which skips the image
         * upload and the message bookkeeping. Later failures are only logged, and the task still
         * returns true.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            int ret = saveChanges(mContext, mergeItems);
            if (ret != 0)
                return false;

            // The image step runs only for cards with no template, whether the template is null or
            // empty.
            if(TextUtils.isEmpty(card.getCardTemplate())) {
                String cardDirPath = CardUpdateHelper.basePath + cardDirName;

                File imgFile = new File(cardDirPath, "frontImage.jpg");
                String photoName = "";
                if (imgFile.exists()) {
                    try {
                        // The upload returns a server-side photo name. An empty name skips the
                        // rest of the image step.
                        photoName = TianShuAPI.uploadCardImage(imgFile.getAbsolutePath());
                        if (!TextUtils.isEmpty(photoName)) {
                            // Sends {"cardphoto":[name, angle as text]}. For example, name
                            // "abc.jpg" with angle 90 becomes ["abc.jpg","90"].
                            JSONObject jobject = new JSONObject();
                            JSONArray jarray = new JSONArray();
                            jarray.put(photoName);
                            jarray.put("" + card.getAngle());
                            jobject.put("cardphoto", jarray);
                            // Local files and provider rows change only after the server accepts
                            // the edit with ret 0.
                            if (CardServiceApi.submitECardEdit(jobject).ret == 0) {
                                // The uploaded file is moved into the image directory under the
                                // server's name, and a thumbnail is built under the same name in
                                // the thumbnail directory. It is built from a copy of the image
                                // loaded with argument 4 and the card's angle.
                                String photoId = PathConstants.imgsDir + photoName;
                                String thumbPath = PathConstants.thumbnailDir + photoName;
                                imgFile.renameTo(new File(photoId));
                                Bitmap bitmap = Util.loadBitmap(photoId, 4, card.getAngle());
                                if (bitmap != null) {
                                    Util.saveThumbnail(thumbPath, Util.createThumbnail(mContext, bitmap));
                                }
                                // Removes the contact's data rows of content_mimetype 12 and 14
                                // before inserting a single type-12 row that points to the new
                                // image. This leaves one image row per contact.
                                mContext.getContentResolver().delete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                        "contact_id=" + contactId + " AND content_mimetype IN(12,14)", null);
                                // Column layout of the image row: data1 is the full image path,
                                // data5 the thumbnail path, data4 the rotation angle and data6 the
                                // server-side photo name.
                                ContentValues values = new ContentValues();
                                values.put("contact_id", contactId);
                                values.put("content_mimetype", 12);
                                values.put("data1", photoId);
                                values.put("data5", thumbPath);
                                values.put("data4", card.getAngle());
                                values.put("data6", photoName);
                                mContext.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                        values);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // Finds the message whose data_download_file equals cardDirName, the account uid. Only
            // the first matching row is read.
            long messageId = -1;
            String msgId = null;
            Cursor cursor = getContentResolver().query(MessageContract.CONTENT_URI,
                    new String[] {
                            "_id",
                            "msg_id",
                            "robot_msg_id"
                    }, "data_download_file=?", new String[] {cardDirName}, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    messageId = cursor.getLong(0);
                    msgId = cursor.getString(1);
                    cursor.getString(2);
                }
                cursor.close();
            }

            // The card update is marked only when a message id was found. markMessageProcessed is
            // called either way, with -1 when no message matched.
            if (msgId != null) {
                CardUpdateHelper.markCardUpdated((BcrApplication) getApplicationContext(), msgId);
            }
            MessageUtil.markMessageProcessed(mContext, messageId);

            return true;
        }

        /**
         * Dismisses the dialog first, then shows a toast. On success it returns RESULT_OK to the
         * caller and closes the screen. On failure the screen stays open, so the merge can be
         * tried again.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (mPDProgress != null) {
                mPDProgress.dismiss();
            }

            if (result) {
                Toast.makeText(mContext, R.string.update_ok, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(mContext, R.string.update_failed, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        /**
         * The dialog is built and shown on the UI thread before doInBackground starts. Because it
         * cannot be cancelled, the user cannot leave during the save.
         */
        @Override
        protected void onPreExecute() {
            mPDProgress = new ProgressDialog2(mContext);
            mPDProgress.setCancelable(false);
            mPDProgress.show();

            super.onPreExecute();
        }

    }

    /**
     * One selectable value on the merge screen. type uses the same content_mimetype codes as the
     * provider rows: 1 name, 2 phone, 3 address, 4 organization, 5 email, 9 nickname, 27 links.
     * value holds the main text, and for organizations extra1 and extra2 hold department and
     * title.
     */
    public class MergeItem {
        int type;
        int subType;
        String label;
        String value;
        String extra1, extra2;
        /**
         * New items start selected. addMergeItem, the address loop and the user's taps may clear
         * this, and saveChanges acts only on the combination of checked and state.
         */
        boolean checked = true;

        /**
         * For state 2 this is the provider row _id, used to delete the row. For state 1 it is the
         * index into the card's matching list, or -1 for the display name.
         */
        long sourceId = -1;
        // 1: taken from the card, 2: already stored in the database
        int state = 2;
        /**
         * Set only for stored organizations, from column data8. saveChanges passes it as the first
         * ECardCompanyInfo argument when an unchecked company is removed.
         */
        String extra = null;

        public MergeItem(int type, int subType, String label, String value,
                         String extra1, String extra2, int state, long sourceId) {
            this.value = value;
            this.extra1 = extra1;
            this.extra2 = extra2;
            this.type = type;
            this.subType = subType;
            this.label = label;
            this.state = state;
            this.sourceId = sourceId;
        }

    }

    /**
     * Holds one address split into region, locality and street, together with its merge row, so
     * that card addresses can be matched against stored ones. loadCardData always passes empty
     * strings instead of null, which compareAddress depends on when it calls contains.
     */
    public static class AddressMatch {
        public String region;
        public String locality;
        public String street;
        public MergeItem item;

        public AddressMatch(String region, String locality, String street, MergeItem item) {
            this.region = region;
            this.locality = locality;
            this.street = street;
            this.item = item;
        }

        // 6: same address, 3: this one covers the other, 4: the other covers this one, 5: different
        public int compareAddress(Object object) {
            // The same instance counts as the same address, while null or a foreign type counts as
            // different. Street is compared before region and locality, and containment is tested
            // from this side first.
            if (this == object) {
                return 6;
            }
            if (object == null) {
                return 5;
            }

            if (!(object instanceof AddressMatch)) {
                return 5;
            }
            AddressMatch addressMatch = (AddressMatch) object;
            // Region and locality are joined into one string, so containment is checked on the
            // pair as a whole. For example, "ProvCity" contains "City".
            String address1 = this.region + this.locality;
            String address2 = addressMatch.region + addressMatch.locality;

            // The full strings street+region+locality are compared, so two addresses whose text
            // only splits differently between the parts still count as the same.
            if (TextUtils
                    .equals(new StringBuilder().append(this.street).append(address1).toString(),
                            new StringBuilder().append(addressMatch.street).append(address2)
                                    .toString())) {
                return 6;
            }
            // Example: this street "Main St 5" contains the other's "Main St", and "ProvCity"
            // contains "City", so the result is 3. With region and locality "ProvTown" against
            // "City", the result is 5. An empty other street is contained in any street, so then
            // only the region test decides.
            if (this.street.contains(addressMatch.street)) {
                if (address1.contains(address2)) {
                    return 3;
                } else {
                    return 5;
                }
            }
            // This is the mirror case. When the other street contains this one and the other
            // region+locality contains this one's, the result is 4.
            if (addressMatch.street.contains(this.street)) {
                if (address2.contains(address1)) {
                    return 4;
                } else {
                    return 5;
                }
            }
            return 5;
        }
    }

    private ImageView recommendImage;
    private Button mergeButton;
    private LinearLayout nameSection, orgSection, phoneSection, emailSection, linkSection, addressSection, nickNameSection;
    private LinearLayout nameContainer, orgContainer, phoneContainer, emailContainer, nickNameContainer, linkContainer, addressContainer;
    /**
     * Set only when the intent carries CLAIM_CARD_UPDATE_INFO. It supplies the vCard text, the
     * angle and the message id.
     */
    private MyCardUpdateInfo cardUpdateInfo;
    private VCardEntry card;
    /**
     * Taken from the update info. Only a non-empty value makes the merge button send feedback.
     */
    private String msgId = null;

    /**
     * Turns true when the first new nickname is processed. It is never reset, so every later new
     * nickname starts unchecked.
     */
    private boolean nickNameShown = false;

    /**
     * The current account's uid. It names the card directory and is the key used to look up the
     * message when saving.
     */
    private String cardDirName;

    /**
     * Stored rows are added before card values, and the duplicate checks in addMergeItem rely on
     * that order, because they compare each new value only against items already in the list.
     */
    private ArrayList<MergeItem> mergeItems = new ArrayList<MergeItem>();

    /**
     * Holds stored addresses and the card addresses kept so far. Each new card address is compared
     * against all of them, in list order.
     */
    private ArrayList<AddressMatch> postalAddresses = new ArrayList<AddressMatch>();
    /**
     * Set in loadCardData from Util.getMyCardId. saveChanges and SaveCardTask use it for every
     * provider query, insert and delete.
     */
    private long contactId;

    /**
     * Builds mergeItems in two phases. First every stored data row of the user's card becomes a
     * state-2 item; then each value of the incoming card becomes a state-1 item. Both go through
     * addMergeItem, so each incoming value is compared with everything gathered before it.
     */
    private void loadCardData() {
        List<VCardEntry.PhoneData> arrayList;
        List<VCardEntry.EmailData> emailDatas;
        List<VCardEntry.OrganizationData> organizationDatas;
        List<VCardEntry.PostalData> postalDatas;
        List<VCardEntry.WebSiteData> websiteDatas;
        List<VCardEntry.SnsData> snsDatas;
        List<VCardEntry.ImData> imDatas;

        // Reads every data row of the user's card. The id is written into the selection as a
        // number.
        contactId = Util.getMyCardId(this);
        Cursor cursor = getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null,
                new StringBuilder().append("contact_id=").append(contactId)
                        .toString(), null, null);
        if (cursor != null) {
            // Column indexes are looked up once, outside the loop. Each row still reads its extra
            // columns by name inside the switch.
            int iMimeType = cursor.getColumnIndex("content_mimetype");
            int iSubType = cursor.getColumnIndex("data2");
            int iCustomLabel = cursor.getColumnIndex("data3");
            int iValue = cursor.getColumnIndex("data1");
            int iID = cursor.getColumnIndex("_id");

            if (cursor.moveToFirst()) {
                while (true) {
                    int mimeType = cursor.getInt(iMimeType);
                    int subType = cursor.getInt(iSubType);
                    String label = cursor.getString(iCustomLabel);
                    String value = cursor.getString(iValue);
                    long id = cursor.getLong(iID);

                    // A nonzero data2 picks a localized type label. Otherwise the custom label in
                    // data3 is kept, and when that is empty too, the last entry of type_sns_label
                    // is used.
                    if (subType != 0) {
                        label = Util.getTypeLabel(getResources(),
                                mimeType, subType);
                    } else if (TextUtils.isEmpty(label)) {
                        String[] labels = getResources().getStringArray(
                                R.array.type_sns_label);
                        label = labels[labels.length - 1];
                    }
                    switch (mimeType) {
                        // A stored name row is listed only when at least one name part is
                        // non-empty. Its displayed value is data1, not the joined parts.
                        case 1:
                            String prefix = cursor
                                    .getString(cursor
                                            .getColumnIndex("data4"));
                            String familyName = cursor
                                    .getString(cursor
                                            .getColumnIndex("data3"));
                            String middleName = cursor
                                    .getString(cursor
                                            .getColumnIndex("data5"));
                            String givenName = cursor
                                    .getString(cursor
                                            .getColumnIndex("data2"));
                            String suffix = cursor
                                    .getString(cursor
                                            .getColumnIndex("data6"));

                            if (!TextUtils.isEmpty(familyName)
                                    || !TextUtils.isEmpty(givenName)
                                    || !TextUtils.isEmpty(middleName)
                                    || !TextUtils.isEmpty(suffix)
                                    || !TextUtils.isEmpty(prefix)) {
                                addMergeItem(new MergeItem(mimeType,
                                        subType, null, value, null, null,
                                        2, id), mergeItems);
                            }

                            break;
                        // Stored organizations are shown as company name, department and title
                        // (data6, data5, data4). data8 goes into extra for later removal.
                        case 4:
                            String department = cursor.getString(cursor
                                    .getColumnIndex("data5"));
                            String title = cursor.getString(cursor
                                    .getColumnIndex("data4"));
                            String companyName = cursor.getString(cursor
                                    .getColumnIndex("data6"));
                            String formattedCompany = cursor.getString(cursor
                                    .getColumnIndex("data1"));

                            if (!TextUtils.isEmpty(department)
                                    || !TextUtils.isEmpty(title)
                                    || !TextUtils.isEmpty(companyName)
                                    || !TextUtils.isEmpty(formattedCompany)) {
                                MergeItem item = new MergeItem(mimeType, subType, null, companyName,
                                        department, title, 2, id);
                                item.extra = cursor.getString(cursor
                                        .getColumnIndex("data8"));
                                addMergeItem(item, mergeItems);
                            }
                            break;
                        // Phone, email, nickname and link rows are listed when data1 is non-empty.
                        // Nicknames get no label.
                        case 2:
                        case 5:
                        case 9:
                        case 27:
                            if (mimeType == 9) {
                                label = "";
                            }
                            if (!TextUtils.isEmpty(value)) {
                                MergeItem item = new MergeItem(mimeType, subType, label, value, null, null,
                                        2, id);
                                addMergeItem(item, mergeItems);
                            }
                            break;

                        // Province, city and street are joined and split again with
                        // Util.splitAddress, so stored addresses are in the same split form as the
                        // card addresses they are compared with later. For example, province "P",
                        // city "C" and street "S" are joined to "PCS" before splitting.
                        case 3:
                            ArrayList<String> addrComponents = new ArrayList<String>();
                            addrComponents.add(null);
                            addrComponents.add(cursor.getString(cursor
                                    .getColumnIndex("data5")));
                            String street = cursor.getString(cursor
                                    .getColumnIndex("data4"));
                            addrComponents.add(street);
                            String city = cursor.getString(cursor
                                    .getColumnIndex("data6"));
                            addrComponents.add(city);
                            String province = cursor.getString(cursor
                                    .getColumnIndex("data7"));
                            addrComponents.add(province);
                            addrComponents.add(cursor.getString(cursor
                                    .getColumnIndex("data8")));
                            addrComponents.add(cursor.getString(cursor
                                    .getColumnIndex("data9")));
                            StringBuilder addressStringBuilder = new StringBuilder();
                            if (TextUtils.isEmpty(province)) {
                                province = "";
                            }
                            addressStringBuilder.append(province);
                            if (TextUtils.isEmpty(city)) {
                                city = "";
                            }
                            addressStringBuilder.append(city);
                            if (TextUtils.isEmpty(street)) {
                                street = "";
                            }
                            addressStringBuilder.append(street);

                            String aStr = addressStringBuilder.toString();
                            VCardEntry.PostalData postalData = new VCardEntry.PostalData(subType,
                                    Util.splitAddress(aStr), label, false);
                            Util.d("PersonalCardMergeActivity", " localty " + postalData.localty);
                            // An address whose formatted text is empty is left out of both the
                            // rows and the match list.
                            value = postalData.getFormattedAddress();
                            if (!TextUtils.isEmpty(value)) {
                                MergeItem item = new MergeItem(mimeType, subType, label, value, null,
                                        null, 2, id);
                                addMergeItem(item, mergeItems);
                                // Null parts become empty strings before entering AddressMatch, so
                                // compareAddress can call contains on every field.
                                AddressMatch addressMatch = new AddressMatch(
                                        TextUtils.isEmpty(postalData.region) ? ""
                                                : postalData.region,
                                        TextUtils.isEmpty(postalData.localty) ? ""
                                                : postalData.localty,
                                        TextUtils.isEmpty(postalData.street) ? ""
                                                : postalData.street, item);
                                postalAddresses.add(addressMatch);
                            }

                            break;
                    }
                    // The loop ends after the last row has been handled.
                    if (!cursor.moveToNext())
                        break;
                }
            }
            cursor.close();
        }

        // The card's display name becomes a single name item with sourceId -1. In saveChanges the
        // name is written from the card's NameData, so the index is not needed.
        if (!TextUtils.isEmpty(card.getDisplayName())) {
            MergeItem item = new MergeItem(1,
                    0, null, card.getDisplayName(), null, null,
                    1, -1);
            addMergeItem(item, mergeItems);
        }
        // Each card phone keeps its list index as sourceId and its own type as subType.
        // saveChanges maps that subtype to the value it sends to the server.
        arrayList = card.getPhoneList();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                VCardEntry.PhoneData phoneData = arrayList.get(i);
                String label = Util.getTypeLabel(getResources(),
                        2, phoneData.type);
                MergeItem item = new MergeItem(2, phoneData.type,
                        label, phoneData.data, null, null, 1, i);
                addMergeItem(item, mergeItems);
            }
        }

        emailDatas = card.getEmailList();
        if (emailDatas != null) {
            for (int i = 0; i < emailDatas.size(); i++) {
                VCardEntry.EmailData emailData = emailDatas.get(i);
                String label = Util
                        .getTypeLabel(getResources(),
                                5,
                                emailData.type);
                MergeItem item = new MergeItem(5, emailData.type,
                        label, emailData.data, null, null, 1, i);
                addMergeItem(item, mergeItems);
            }
        }

        // Organization items store their index in the card's organization list, which saveChanges
        // uses to fetch the full entry again.
        organizationDatas = card.getOrganizationList();
        if (organizationDatas != null) {
            for (int i = 0; i < organizationDatas.size(); i++) {
                VCardEntry.OrganizationData organizationData = organizationDatas
                        .get(i);
                MergeItem item = new MergeItem(4,
                        organizationData.type, null, organizationData.companyName,
                        organizationData.departmentName, organizationData.titleName,
                        1, i);
                addMergeItem(item, mergeItems);
            }
        }

        // Card addresses skip addMergeItem's checks (it has no address case) and are matched here
        // instead. Each one is joined as region+locality+street and split again with the same
        // splitter used for stored rows, so both sides compare in the same form.
        postalDatas = card.getPostalList();
        if (postalDatas != null) {
            for (int index = 0; index < postalDatas.size(); index++) {
                VCardEntry.PostalData postalData = postalDatas.get(index);
                String address = postalData.getFormattedAddress();
                String aValue = (TextUtils.isEmpty(postalData.region) ? ""
                        : postalData.region) + (
                        TextUtils.isEmpty(postalData.localty) ? "" : postalData.localty)
                        + (TextUtils.isEmpty(postalData.street) ? "" : postalData.street);
                String label = Util
                        .getTypeLabel(getResources(),
                                3,
                                postalData.type);
                MergeItem item = new MergeItem(3, postalData.type,
                        label, address, null, null, 1, index);
                VCardEntry.PostalData pData = new VCardEntry.PostalData(postalData.type, Util.splitAddress(aValue),
                        label, false);
                AddressMatch addressMatch = new AddressMatch(
                        TextUtils.isEmpty(pData.region) ? "" : pData.region,
                        TextUtils.isEmpty(pData.localty) ? "" : pData.localty,
                        TextUtils.isEmpty(pData.street) ? "" : pData.street, item);

                boolean contains = false;
                // the first stored address that overlaps this one decides
                for (AddressMatch adsMatch : postalAddresses) {
                    // Only a result of 6 drops the new address. With 3 the earlier address is
                    // unchecked, with 4 the new one is unchecked, and in both cases the new
                    // address is still added, so both rows appear and the user can switch them.
                    int r = addressMatch.compareAddress(adsMatch);
                    Util.d("PersonalCardMergeActivity", "compare result =" + r);
                    if (r == 3) {
                        adsMatch.item.checked = false;
                        break;
                    } else if (r == 4) {
                        addressMatch.item.checked = false;
                        break;
                    } else if (r == 6) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    postalAddresses.add(addressMatch);
                    addMergeItem(item, mergeItems);
                }
            }
        }

        websiteDatas = card.getWebsiteList();
        if (websiteDatas != null) {
            for (int i = 0; i < websiteDatas.size(); i++) {
                VCardEntry.WebSiteData websiteData = websiteDatas.get(i);
                String label = Util.getTypeLabel(getResources(),
                        27, 5);
                MergeItem item = new MergeItem(27,
                        5, label, websiteData.data, null, null,
                        1, i);
                addMergeItem(item, mergeItems);
            }
        }

        // SNS entries also become link items. Type 3 keeps subtype 3, 23 becomes 1, 15 becomes 4,
        // and every other type becomes 0. Subtype 0 counts as a duplicate only when the label
        // matches as well.
        snsDatas = card.getSnsList();
        if (snsDatas != null) {
            for (int i = 0; i < snsDatas.size(); i++) {
                VCardEntry.SnsData snsData = snsDatas.get(i);
                String label = Util.getTypeLabel(getResources(),
                        10, snsData.type);
                int type = 0;
                if (snsData.type == 3) {
                    type = 3;
                } else if (snsData.type == 23) {
                    type = 1;
                } else if (snsData.type == 15) {
                    type = 4;
                }
                MergeItem item = new MergeItem(27, type, label,
                        snsData.data, null, null, 1, i);
                addMergeItem(item, mergeItems);
            }
        }
        // IM entries also become link items: protocol 5 gets subtype 2 and every other protocol
        // gets 0.
        imDatas = card.getImList();
        if (imDatas != null) {
            for (int i = 0; i < imDatas.size(); i++) {
                VCardEntry.ImData imData = imDatas.get(i);
                String label = Util.getTypeLabel(getResources(),
                        6, imData.protocol);
                int type = 0;
                if (imData.protocol == 5) {
                    type = 2;
                }
                MergeItem item = new MergeItem(27, type, label,
                        imData.data, null, null, 1, i);
                addMergeItem(item, mergeItems);
            }
        }

        // Nicknames keep their index in getNickNameList as sourceId. saveChanges looks that index
        // up in getNickNames.
        if (card.getNickNameList() != null) {
            for (int i = 0; i < card.getNickNameList().size(); i++) {
                String aStr = card.getNickNameList().get(i);
                MergeItem item = new MergeItem(9,
                        0, null, aStr, null, null,
                        1, i);
                addMergeItem(item, mergeItems);
            }
        }
    }

    /**
     * Builds one row per merge item and adds it to its section's container. Types outside the
     * switch are not shown. Containers are never cleared here, so calling this a second time would
     * append duplicate rows.
     */
    private void fillItemViews() {
        LinearLayout container;
        MergeItem mergeItem;
        RelativeLayout contentView;
        TextView label;
        TextView content;
        TextView hidenContent;
        CheckBox check;

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < mergeItems.size(); i++) {
            mergeItem = mergeItems.get(i);
            container = null;
            // Inflated without a parent; the row is attached through container.addView when its
            // type has a section.
            contentView = (RelativeLayout) inflater.inflate(R.layout.personal_card_merge_inner_item,
                    null);
            switch (mergeItems.get(i).type) {
                case 1:
                    container = nameContainer;
                    break;
                case 4:
                    container = orgContainer;
                    break;
                case 2:
                    container = phoneContainer;
                    break;
                case 5:
                    container = emailContainer;
                    break;
                case 3:
                    container = addressContainer;
                    break;
                case 9:
                    container = nickNameContainer;
                    break;
                case 27:
                    container = linkContainer;
                    break;
            }
            if (container != null) {
                // The tag links the row to its MergeItem, which is how selectGroupItem finds the
                // item behind each row.
                contentView.setTag(mergeItem);
                label = (TextView) contentView.findViewById(R.id.tv_label);
                content = (TextView) contentView.findViewById(R.id.tv_content);
                hidenContent = (TextView) contentView
                        .findViewById(R.id.tv_content2);
                check = (CheckBox) contentView.findViewById(R.id.cb_content);
                if (!TextUtils.isEmpty(mergeItem.label)) {
                    label.setText(mergeItem.label);
                    label.setVisibility(View.VISIBLE);
                } else {
                    label.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mergeItem.value)) {
                    content.setText(mergeItem.value);
                    content.setVisibility(View.VISIBLE);
                } else {
                    content.setVisibility(View.GONE);
                }
                // The second line shows extra1 and extra2 joined by a space. When extra1 is empty
                // only extra2 is shown, and when both are empty the line is hidden.
                if (!TextUtils.isEmpty(mergeItem.extra1)
                        || !TextUtils.isEmpty(mergeItem.extra2)) {
                    hidenContent
                            .setText(TextUtils.isEmpty(mergeItem.extra1) ? mergeItem.extra2
                                    : mergeItem.extra1 + " "
                                    + mergeItem.extra2);
                    hidenContent.setVisibility(View.VISIBLE);
                } else {
                    hidenContent.setVisibility(View.GONE);
                }
                check.setChecked(mergeItem.checked);
                // Rows that start unchecked are greyed. Checked rows keep the layout's default
                // color.
                if (!check.isChecked()) {
                    content.setTextColor(getResources().getColor(
                            R.color.color_A0A0A0));
                    hidenContent.setTextColor(getResources().getColor(
                            R.color.color_A0A0A0));

                }
                MergeItemClickListener mergeItemClickListener = new MergeItemClickListener(this, mergeItem,
                        check, content, hidenContent);

                // The checkbox does not take taps itself. The whole row handles them through
                // MergeItemClickListener, which gets the item and the views it needs to update.
                check.setClickable(false);
                contentView.setOnClickListener(mergeItemClickListener);
                container.addView(contentView);
            }
        }
        // A section is shown only when its container got at least one row.
        nameSection
                .setVisibility(nameContainer.getChildCount() > 0 ? View.VISIBLE
                        : View.GONE);
        orgSection
                .setVisibility(orgContainer.getChildCount() > 0 ? View.VISIBLE
                        : View.GONE);
        phoneSection.setVisibility(phoneContainer.getChildCount() > 0 ? View.VISIBLE
                : View.GONE);
        emailSection.setVisibility(emailContainer.getChildCount() > 0 ? View.VISIBLE
                : View.GONE);
        addressSection.setVisibility(addressContainer.getChildCount() > 0 ? View.VISIBLE
                : View.GONE);
        linkSection.setVisibility(linkContainer.getChildCount() > 0 ? View.VISIBLE
                : View.GONE);
        nickNameSection.setVisibility(nickNameContainer.getChildCount() > 0 ? View.VISIBLE
                : View.GONE);
    }

    /**
     * The feedback message goes out before the network check, so it is sent even when the save is
     * not started because the device is offline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_merge:
                if (!TextUtils.isEmpty(msgId)) {
                    ColorResolver
                            .sendFeedback((Application) getApplicationContext(),
                                    new MsgFeedbackEntity(msgId,
                                            "UM03", "Save"));
                }

                if (!Util.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.cc_info_1_0_toast_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    new SaveCardTask(this).execute();
                }

                break;
        }
    }

    /**
     * Finds the section and container views, then picks the card source. With no update-info
     * extra, loading is handed to LoadCardTask and onCreate returns. Otherwise the vCard text from
     * the extra is parsed here, and the list is built on the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_personal_card_merge);

        recommendImage = (ImageView) findViewById(R.id.iv_card_recommend);
        mergeButton = (Button) findViewById(R.id.btn_merge);
        nameSection = (LinearLayout) findViewById(R.id.ll_name);
        orgSection = (LinearLayout) findViewById(R.id.ll_org);
        phoneSection = (LinearLayout) findViewById(R.id.ll_phone);
        emailSection = (LinearLayout) findViewById(R.id.ll_email);
        addressSection = (LinearLayout) findViewById(R.id.ll_address);
        linkSection = (LinearLayout) findViewById(R.id.ll_link);
        nickNameSection = (LinearLayout) findViewById(R.id.ll_nickName);
        nameContainer = (LinearLayout) findViewById(R.id.ll_name_container);
        orgContainer = (LinearLayout) findViewById(R.id.ll_org_container);
        phoneContainer = (LinearLayout) findViewById(R.id.ll_phone_container);
        emailContainer = (LinearLayout) findViewById(R.id.ll_email_container);
        addressContainer = (LinearLayout) findViewById(R.id.ll_address_container);
        linkContainer = (LinearLayout) findViewById(R.id.ll_link_container);
        nickNameContainer = (LinearLayout) findViewById(R.id.ll_nickName_container);

        mergeButton.setOnClickListener(this);

        BcrApplication app = (BcrApplication) getApplicationContext();
        // Sets cardDirName before either path, because both the image path and SaveCardTask's
        // message lookup need it.
        cardDirName = app.getCurrentAccount().getUid();

        if (null != getIntent()) {
            String cardInfo = getIntent().getStringExtra(
                    "CLAIM_CARD_UPDATE_INFO");
            try {
                if (TextUtils.isEmpty(cardInfo)) {
                    (new LoadCardTask(this)).execute();
                    return;
                } else {
                    JSONObject object = new JSONObject(cardInfo);
                    cardUpdateInfo = new MyCardUpdateInfo(object);
                    msgId = cardUpdateInfo.getMsgId();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Uses the first parsed entry and copies the update info's angle into the card. The
        // preview, the thumbnail and the cardphoto payload all read that angle later.
        this.card = (VCardEntry)VCard.parse(cardUpdateInfo.vcf_string).get(0);
        String cardDirPath = CardUpdateHelper.basePath + cardDirName;
        card.setAngle(cardUpdateInfo.getAngle());
        // The preview is read from frontImage.jpg in the account directory, which this path never
        // renders.
        recommendImage.setImageBitmap(Util.loadBitmap(cardDirPath + "/frontImage.jpg", null,
                cardUpdateInfo.getAngle()));

        loadCardData();
        fillItemViews();
    }

    /**
     * Turns an uploaded-info entity into a VCardEntry. The name fills only the given name and the
     * display name, and the template id is copied over. Each address, company, phone and email is
     * added in its own try, so one bad entry is skipped without dropping the others.
     */
    public static VCardEntry buildCardEntry(UploadInfoUtil.UploadEntity entity) {
        VCardEntry cardEntry = new VCardEntry(-1073741824);
        VCardEntry.NameData nameData = new VCardEntry.NameData();
        nameData.givenName = entity.name;
        cardEntry.setNameData(nameData);

        cardEntry.addDisplayNames(entity.name);

        cardEntry.addCardTemplate(entity.templateid);

        UploadInfoUtil.AddressEntity[] addresses = entity.address;
        if(null != addresses) {
            for (int index = 0; index < addresses.length; index++) {
                try {
                    UploadInfoUtil.AddressEntity adr = addresses[index];
                    // Addresses are added with type 1, street1 and street2 as the first two street
                    // parts, the city, no region, the country and the entity's own type value.
                    cardEntry.addPostal(1, adr.street1, adr.street2, adr.city, null, adr.country,
                            adr.type, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        UploadInfoUtil.CompanyEntity[] companyEntities = entity.company;
        if(null != companyEntities) {
            for (int index = 0; index < companyEntities.length; index++) {
                try {
                    UploadInfoUtil.CompanyEntity companyEntity = companyEntities[index];
                    // Companies get type 0 and an empty label; only company, department and title
                    // are carried over.
                    cardEntry
                            .addNewOrganization(
                                    0, "",
                                    companyEntity.company, companyEntity.department,
                                    companyEntity.title, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        UploadInfoUtil.PhoneEntity[] phoneEntities = entity.phone;
        Util.info("PersonalCardMergeActivity", "phonesJson=" + phoneEntities);
        if(null != phoneEntities) {
            for (int index = 0; index < phoneEntities.length; index++) {
                try {
                    UploadInfoUtil.PhoneEntity phoneEntity = phoneEntities[index];
                    Util.info("PersonalCardMergeActivity", "phone=" + phoneEntity.data);
                    // Phones and emails are added with type 0 and an empty label. loadCardData
                    // later shows them under whatever label Util.getTypeLabel gives for type 0.
                    cardEntry.addPhone(0, phoneEntity.data, "", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        UploadInfoUtil.EmailEntity[] emailEntities = entity.email;
        if(null != emailEntities) {
            for (int index = 0; index < emailEntities.length; index++) {
                try {
                    UploadInfoUtil.EmailEntity emailEntity = emailEntities[index];
                    cardEntry.addEmail(0, emailEntity.data, "", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return cardEntry;
    }

    /**
     * Appends an item unless it repeats a value already listed, and unchecks the weaker of two
     * overlapping values. Stored items (state 2) are appended without any check. A new item is
     * compared with every item of its type already in the list, and the comparison ignores
     * whitespace.
     */
    private void addMergeItem(MergeItem mergeItem,
                              ArrayList<MergeItem> mergeItems) {

        boolean added = true;

        if (mergeItem.state == 1) {

            switch (mergeItem.type) {
                case 1: {
                    MergeItem gMergeItem = null;

                    // Name rule: an exact repeat is not added. A name that is equal once
                    // whitespace is removed is kept but unchecked. After the loop, the last stored
                    // or earlier name that differs is unchecked. For example, stored "Li Lei" and
                    // new "LiLei" leave both unchecked, while a new "Han Mei" stays checked and
                    // unchecks "Li Lei".
                    String splitValue = mergeItem.value;
                    splitValue = splitValue.replaceAll("\\s+", "");

                    for (MergeItem item : mergeItems) {
                        if (item.type == 1) {
                            if (TextUtils.equals(item.value, mergeItem.value)) {
                                added = false;
                            } else {
                                String tValue = item.value;
                                tValue = tValue.replaceAll("\\s+", "");
                                if (TextUtils.equals(splitValue, tValue)) {
                                    mergeItem.checked = false;
                                }
                                gMergeItem = item;
                            }
                        }

                    }

                    if (gMergeItem != null) {
                        gMergeItem.checked = false;
                    }
                    break;

                }
                case 4: {
                    // Company, department and title are joined into one string. A null part
                    // becomes the text "null" on both sides alike. For example, a new
                    // "AcmeSalesManager" contains the stored "AcmeSales", so the stored row is
                    // unchecked. The reverse unchecks the new one, and an equal string means the
                    // new item is not added.
                    String gValue = (mergeItem.value + mergeItem.extra1)
                            + mergeItem.extra2;
                    String sValue;
                    if (TextUtils.isEmpty(gValue)) {
                        sValue = "";
                    } else {
                        sValue = gValue.replaceAll("\\s+", "");
                    }

                    for (MergeItem afterItem : mergeItems) {
                        if (afterItem.type == 4) {
                            String cValue = (afterItem.value + afterItem.extra1)
                                    + afterItem.extra2;
                            if (TextUtils.isEmpty(cValue)) {
                                cValue = "";
                            } else {
                                cValue = cValue.replaceAll("\\s+", "");
                            }
                            if (!TextUtils.equals(cValue, sValue)) {
                                if (sValue.contains(cValue)) {
                                    afterItem.checked = false;
                                } else if (cValue.contains(sValue)) {
                                    mergeItem.checked = false;
                                }
                            } else {
                                added = false;
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // Phones are compared by suffix after removing whitespace. For example, new
                    // "+1 555 0100" becomes "+15550100", which ends with the stored "5550100", so
                    // the stored phone is unchecked. An equal value means the new phone is not
                    // added.
                    String sValue;
                    if (TextUtils.isEmpty(mergeItem.value)) {
                        sValue = "";
                    } else {
                        sValue = mergeItem.value;
                        sValue = sValue.replaceAll("\\s+", "");
                    }
                    for (MergeItem afterItem : mergeItems) {
                        if (afterItem.type == mergeItem.type) {
                            String cValue;
                            if (TextUtils.isEmpty(afterItem.value)) {
                                cValue = "";
                            } else {
                                cValue = afterItem.value;
                                cValue = cValue.replaceAll("\\s+", "");
                            }
                            if (!TextUtils.equals(sValue, cValue)) {
                                if (sValue.endsWith(cValue)) {
                                    afterItem.checked = false;
                                } else if (cValue.endsWith(sValue)) {
                                    mergeItem.checked = false;
                                }
                            } else {
                                added = false;
                            }
                        }
                    }
                    break;
                }
                case 5:
                case 9: {
                    // Emails and nicknames count as repeats only when they are equal after
                    // removing whitespace. There is no containment rule for them.
                    String sValue;
                    if (TextUtils.isEmpty(mergeItem.value)) {
                        sValue = "";
                    } else {
                        sValue = mergeItem.value;
                        sValue = sValue.replaceAll("\\s+", "");
                    }
                    for (MergeItem afterItem : mergeItems) {
                        if (afterItem.type == mergeItem.type) {
                            String cValue;
                            if (TextUtils.isEmpty(afterItem.value)) {
                                cValue = "";
                            } else {
                                cValue = afterItem.value;
                                cValue = cValue.replaceAll("\\s+", "");
                            }
                            if (TextUtils.equals(sValue, cValue)) {
                                added = false;
                            }
                        }
                    }

                    // only the first nickname stays checked
                    if (mergeItem.type == 9) {
                        // The flag is set even when this nickname is a repeat and is not added, so
                        // a later, different nickname still starts unchecked.
                        if (!nickNameShown) {
                            nickNameShown = true;
                        } else {
                            mergeItem.checked = false;
                        }

                    }
                    break;
                }

                case 27: {

                    for (MergeItem afterItem : mergeItems) {
                        if (afterItem.type == 27) {
                            String sValue;
                            if (TextUtils.isEmpty(mergeItem.value)) {
                                sValue = "";
                            } else {
                                sValue = mergeItem.value;
                                sValue = sValue.replaceAll("\\s+", "");
                            }
                            String cValue;
                            if (TextUtils.isEmpty(afterItem.value)) {
                                cValue = "";
                            } else {
                                cValue = afterItem.value;
                                cValue = cValue.replaceAll("\\s+", "");
                            }
                            // Links are compared only with links of the same subtype. Subtype 0
                            // also needs an equal label, subtype 5 applies the scheme rule, and
                            // every other subtype needs only equal values.
                            if (mergeItem.subType == afterItem.subType) {
                                switch (afterItem.subType) {
                                    case 0: {
                                        if (TextUtils.equals(mergeItem.label, afterItem.label) && TextUtils.equals(
                                                sValue, cValue)) {
                                            added = false;
                                        }
                                        break;
                                    }
                                    case 5: {
                                        // a website with and without scheme counts as the same address
                                        if (TextUtils.equals(sValue, cValue)) {
                                            added = false;
                                        } else if (sValue.equals("http://" + cValue)
                                                || sValue.equals("https://" + cValue)) {
                                            afterItem.checked = false;
                                        } else if (cValue.equals("http://" + sValue)
                                                || cValue.equals("https://" + sValue)) {
                                            mergeItem.checked = false;
                                        }
                                        break;
                                    }
                                    default: {
                                        if (TextUtils.equals(
                                                sValue, cValue)) {
                                            added = false;
                                        }
                                    }

                                }
                            }
                        }
                    }
                    break;
                }

            }
        }

        // An item is added unless an exact repeat was found. Unchecked items are still added so
        // the user can re-select them.
        if (added) {
            mergeItems.add(mergeItem);
        }
    }

    /**
     * Flips the box, copies the new state into the item, and colors both given text views dark or
     * grey to match.
     */
    final void toggleItem(CheckBox box, TextView label, TextView content,
                    MergeItem item) {
        box.setChecked(!box.isChecked());
        item.checked = box.isChecked();
        if (box.isChecked()) {
            label.setTextColor(getResources().getColor(R.color.color_212121));
            content.setTextColor(getResources().getColor(R.color.color_212121));
        } else {
            label.setTextColor(getResources().getColor(R.color.color_A0A0A0));
            content.setTextColor(getResources().getColor(R.color.color_A0A0A0));
        }
    }

    /**
     * Makes one row the only selected row among its siblings. The tapped row is found by comparing
     * tags, and since MergeItem does not override equals this compares the same object. With
     * manually true the tapped row is checked; otherwise it toggles. Every other row in the same
     * parent is unchecked, and each row is recolored to its new state.
     */
    void selectGroupItem(View view, boolean manually) {
        for (int index = 0; index < ((LinearLayout) view.getParent())
                .getChildCount(); index++) {
            CheckBox checkBox = (CheckBox) ((LinearLayout) view.getParent())
                    .getChildAt(index).findViewById(R.id.cb_content);
            TextView label = (TextView) ((LinearLayout) view.getParent())
                    .getChildAt(index).findViewById(R.id.tv_content);
            TextView content = (TextView) ((LinearLayout) view.getParent())
                    .getChildAt(index).findViewById(R.id.tv_content2);
            MergeItem item = (MergeItem) ((LinearLayout) view.getParent())
                    .getChildAt(index).getTag();
            if (((LinearLayout) view.getParent()).getChildAt(index).getTag()
                    .equals(view.getTag())) {
                if (!manually) {
                    checkBox.setChecked(!checkBox.isChecked());
                    item.checked = checkBox.isChecked();

                } else {
                    checkBox.setChecked(true);
                    item.checked = true;
                }

            } else {
                checkBox.setChecked(false);
                item.checked = false;
            }
            if (checkBox.isChecked()) {
                label.setTextColor(getResources().getColor(R.color.color_212121));
                content.setTextColor(getResources().getColor(R.color.color_212121));
            } else {
                label.setTextColor(getResources().getColor(R.color.color_A0A0A0));
                content.setTextColor(getResources().getColor(R.color.color_A0A0A0));
            }
        }
    }

    /**
     * Carries out the merge in two groups. Changes covered by saveContactDetails (phones, emails,
     * addresses, links) are applied only if that call returns 0. Names, nicknames, new companies
     * and company removals are submitted one by one, and their provider changes are applied at the
     * end whatever the result. The return value is the server code the caller checks.
     */
    private int saveChanges(Context context, ArrayList<MergeItem> allMergeItems) {
        // Collects the provider ids of unchecked stored phones, emails, addresses and links as a
        // comma list, for example "12,15". These rows are left out of the lists sent to the server
        // and deleted only after the server accepts them.
        StringBuilder deleteIds = new StringBuilder();
        ArrayList<MergeItem> organizationList = new ArrayList<MergeItem>();
        // operations is applied at the end in every case. valuesBuilders is applied only after
        // saveContactDetails returns 0.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> valuesBuilders = new ArrayList<ContentProviderOperation>();
        // Each array ends up holding the full resulting list for its type: checked new values from
        // the first loop plus the stored rows that are kept, added by the re-query below.
        JSONArray phoneDataArray = new JSONArray();
        JSONArray emailDataArray = new JSONArray();
        JSONArray postalDataArray = new JSONArray();
        JSONArray websiteDataArray = new JSONArray();
        ContentProviderOperation.Builder valuesBuilder;

        for (MergeItem mergeItem : allMergeItems) {
            // Only two combinations cause work: a checked new value is added, and an unchecked
            // stored row is removed. Checked stored rows stay as they are, and unchecked new
            // values are dropped.
            if (mergeItem.checked && mergeItem.state == 1) {
                switch (mergeItem.type) {
                    case 1: {
                        ContentValues values = new ContentValues();
                        try {
                            // The name is sent from the card's NameData, not from the item's text.
                            // Provider rows are written only when the server accepts it.
                            VCardEntry.NameData nameData = card
                                    .getNameData();
                            String namePrefix = nameData.prefix;
                            String fName = nameData.familyName;
                            String mName = nameData.middleName;
                            String gName = nameData.givenName;
                            String nameSuffix = nameData.suffix;
                            BaseJsonObj pNameData = new NameData(namePrefix, fName, mName, gName, nameSuffix);

                            JSONObject jsonObj = new JSONObject();
                            JSONArray array = new JSONArray();
                            array.put(pNameData.toJSONObject());
                            jsonObj.put("name", array);

                            if (CardServiceApi.submitECardEdit(jsonObj).ret == 0) {
                                String pyfName = card
                                        .getPyFamilyName();
                                String pygName = card
                                        .getPyGivenName();

                                String enName = card.getFamilyName();
                                String engName = card.getGivenName();
                                String formatedName = card.getFormatName();
                                if (TextUtils.isEmpty(formatedName)) {
                                    formatedName = card.getDisplayName();
                                }
                                // Missing phonetic parts are filled with Util.getPinyin of the
                                // family or given name. When both names are Latin, the sort key
                                // puts the given part first; otherwise the family part comes
                                // first. If both are empty, the formatted name, or the display
                                // name when there is none, is converted instead.
                                if (TextUtils.isEmpty(pyfName)) {
                                    pyfName = Util.getPinyin(enName,
                                            true);
                                }
                                if (TextUtils.isEmpty(pygName)) {
                                    pygName = Util.getPinyin(
                                            engName, false);
                                }

                                String phoneticMiddleName;
                                if ((Util.isLatinName(enName) && Util
                                        .isLatinName(engName))) {
                                    phoneticMiddleName = (TextUtils
                                            .isEmpty(pygName) ? ""
                                            : pygName)
                                            + (TextUtils
                                            .isEmpty(pyfName) ? ""
                                            : pyfName);
                                } else {
                                    phoneticMiddleName = (TextUtils
                                            .isEmpty(pyfName) ? ""
                                            : pyfName)
                                            + (TextUtils
                                            .isEmpty(pygName) ? ""
                                            : pygName);
                                }
                                if (TextUtils
                                        .isEmpty(phoneticMiddleName)) {
                                    phoneticMiddleName = Util
                                            .getPinyin(formatedName, false);
                                }

                                values.put("sort_name_pinyin",
                                        phoneticMiddleName);

                                // Updates the sort key on the card's row in the cards table, then
                                // inserts a new name row. The old name row is deleted separately,
                                // by the default branch, when its stored item is unchecked.
                                valuesBuilder = ContentProviderOperation
                                        .newUpdate(ContentUris
                                                .withAppendedId(
                                                        ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                                        contactId));
                                valuesBuilder.withValues(values);
                                operations.add(valuesBuilder.build());

                                values.clear();
                                values.put("contact_id",
                                        contactId);
                                values.put(
                                        "content_mimetype",
                                        1);

                                values.put("data3",
                                        card.getFamilyName());
                                values.put("data2",
                                        card.getGivenName());
                                values.put("data5",
                                        card.getMiddleName());
                                values.put("data6",
                                        card.getSuffix());
                                values.put("data4",
                                        card.getPrefix());
                                values.put("data8",
                                        pyfName);
                                values.put("data7",
                                        pygName);

                                values.put("data1",
                                        formatedName);

                                valuesBuilder = ContentProviderOperation
                                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                                valuesBuilder.withValues(values);
                                operations.add(valuesBuilder.build());
                            }
                        } catch (Exception e) {
                        }

                        break;
                    }

                    case 4: {
                        List<VCardEntry.OrganizationData> orgs = card
                                .getOrganizationList();
                        // sourceId indexes the card's organization list, and the bounds check
                        // skips an index that is out of range. The company is saved with first
                        // argument 1, while removals below use 3.
                        if (orgs != null && mergeItem.sourceId < orgs.size()) {
                            VCardEntry.OrganizationData organizationItem = orgs
                                    .get((int) mergeItem.sourceId);
                            String companyName = organizationItem.companyName;
                            String departmentName = organizationItem.departmentName;
                            String titleName = organizationItem.titleName;
                            ECardCompanyInfo orgObj = new ECardCompanyInfo(null,
                                    null, companyName, departmentName, titleName,
                                    null, 2, "", "");
                            ECardEditResult editResult = CardServiceApi.saveCompanyInfo(
                                    1, orgObj);
                            // The inserted row keeps the server's company_id in data9 and
                            // unique_id in data8. data8 is the column loadCardData reads into
                            // extra, which a later removal sends back.
                            if (editResult.ret == 0) {
                                valuesBuilder = ContentProviderOperation
                                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                                valuesBuilder.withValue(
                                        "data1",
                                        orgObj.getFormatedCompany());
                                valuesBuilder.withValue(
                                        "data6", orgObj.company);
                                valuesBuilder.withValue(
                                        "data5", orgObj.department);
                                valuesBuilder.withValue(
                                        "data4", orgObj.title);
                                valuesBuilder.withValue(
                                        "data15",
                                        orgObj.description);
                                valuesBuilder.withValue(
                                        "data16", orgObj.active);
                                valuesBuilder.withValue(
                                        "data13",
                                        orgObj.start_time);
                                valuesBuilder.withValue(
                                        "data14", orgObj.end_time);
                                valuesBuilder.withValue(
                                        "data9",
                                        editResult.company_id);
                                valuesBuilder.withValue(
                                        "data8",
                                        editResult.unique_id);
                                valuesBuilder.withValue(
                                        "contact_id", contactId);
                                valuesBuilder.withValue(
                                        "content_mimetype",
                                        4);
                                operations.add(valuesBuilder.build());
                            }
                        }
                        break;
                    }
                    case 2: {
                        try {
                            int phoneType;
                            // Maps the card's phone subtype to the type sent to the server. For
                            // example, subtype 17 becomes 2, subtype 13 becomes 4, and an unlisted
                            // subtype such as 7 becomes 3.
                            switch (mergeItem.subType) {
                                case 2:
                                case 17:
                                    phoneType = 2;
                                    break;
                                case 4:
                                case 5:
                                case 13:
                                    phoneType = 4;
                                    break;
                                default:
                                    phoneType = 3;

                            }
                            // The same PhoneData object supplies both the server entry and the
                            // inserted row, so the row's subtype, value and label match what was
                            // sent.
                            PhoneData phoneData = new PhoneData(mergeItem.value,
                                    phoneType, mergeItem.label);
                            phoneDataArray.put(phoneData.toJSONObject());

                            valuesBuilder = ContentProviderOperation
                                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            valuesBuilder.withValue("contact_id",
                                    contactId);
                            valuesBuilder.withValue(
                                    "content_mimetype",
                                    2);
                            valuesBuilder.withValue("data2",
                                    phoneData.getSubType());
                            valuesBuilder.withValue("data1",
                                    phoneData.getValue());
                            valuesBuilder.withValue("data3",
                                    phoneData.getCustomLabel());
                            valuesBuilders.add(valuesBuilder.build());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 5: {
                        try {
                            // New emails are always sent and stored with type 2, whatever the
                            // item's subType, and with the item's label.
                            EmailData emailData = new EmailData(mergeItem.value,
                                    2, mergeItem.label);
                            emailDataArray.put(emailData.toJSONObject());
                            valuesBuilder = ContentProviderOperation
                                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            valuesBuilder.withValue("contact_id",
                                    contactId);
                            valuesBuilder.withValue(
                                    "content_mimetype",
                                    5);
                            valuesBuilder.withValue("data2",
                                    2);
                            valuesBuilder.withValue("data1",
                                    emailData.getValue());
                            valuesBuilder.withValue("data3",
                                    emailData.getCustomLabel());
                            valuesBuilders.add(valuesBuilder.build());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    case 3: {
                        List<VCardEntry.PostalData> postals = card.getPostalList();
                        // Addresses are taken again from the card's postal list by index, in their
                        // original split form and not the re-split one used for matching, and
                        // stored with type 2.
                        if (postals != null && mergeItem.sourceId < postals.size()) {

                            VCardEntry.PostalData postalItem = postals
                                    .get((int) mergeItem.sourceId);

                            try {
                                String neighbourhood = postalItem.extendedAddress;
                                String streetAddress = postalItem.street;
                                String city = postalItem.localty;
                                String state = postalItem.region;
                                String zipCode = postalItem.postalCode;
                                String countryName = postalItem.country;
                                String label = postalItem.label;

                                PostalData pData = new PostalData(neighbourhood,
                                        streetAddress, city, state, zipCode,
                                        countryName, 2, label);
                                postalDataArray.put(pData.toJSONObject());
                                valuesBuilder = ContentProviderOperation
                                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                                valuesBuilder.withValue("contact_id",
                                        contactId);
                                valuesBuilder.withValue(
                                        "content_mimetype",
                                        3);
                                valuesBuilder.withValue("data2",
                                        2);
                                valuesBuilder.withValue("data4",
                                        pData.getStreet());
                                valuesBuilder.withValue("data6",
                                        pData.getCity());
                                valuesBuilder.withValue("data7",
                                        pData.getProvince());
                                valuesBuilder.withValue("data8",
                                        pData.getPostcode());
                                valuesBuilder.withValue("data9",
                                        pData.getCountry());
                                valuesBuilder.withValue("data1",
                                        pData.getFormatedAddress());
                                valuesBuilders.add(valuesBuilder.build());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    }
                    case 27: {
                        try {
                            // Links keep the subtype and label set in loadCardData, for example 5
                            // for websites.
                            LinkData wData = new LinkData(mergeItem.value,
                                    mergeItem.subType, mergeItem.label);
                            websiteDataArray.put(wData.toJSONObject());
                            valuesBuilder = ContentProviderOperation
                                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            valuesBuilder.withValue("contact_id",
                                    contactId);
                            valuesBuilder.withValue(
                                    "content_mimetype",
                                    27);
                            valuesBuilder.withValue("data2",
                                    wData.getSubType());
                            valuesBuilder.withValue("data1",
                                    wData.getValue());
                            valuesBuilder.withValue("data3",
                                    wData.getCustomLabel());
                            valuesBuilders.add(valuesBuilder.build());
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        break;
                    }

                    case 9: {
                        List<VCardEntry.NickNameData> nickNames = card.getNickNames();
                        if (null != nickNames) {
                            for (int index = 0; index < nickNames.size(); index++) {
                                // Only the nickname at the item's index is submitted. The break
                                // after it ends the scan, and the provider insert happens only
                                // when the server accepts that single edit.
                                if (index == mergeItem.sourceId) {
                                    VCardEntry.NickNameData nickNameData = nickNames
                                            .get(index);

                                    if (nickNameData != null
                                            && !TextUtils.isEmpty(nickNameData.nickName)) {
                                        try {
                                            JSONObject aJsonObject = new JSONObject();
                                            JSONArray array = new JSONArray();
                                            String aStr = nickNameData.nickName;
                                            NickNameData data = new NickNameData(
                                                    aStr);
                                            array.put(data.toJSONObject());
                                            aJsonObject.put("nickname", array);

                                            if (CardServiceApi.submitECardEdit(
                                                    aJsonObject).ret == 0) {
                                                valuesBuilder = ContentProviderOperation
                                                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                                                valuesBuilder
                                                        .withValue(
                                                                "contact_id",
                                                                contactId);
                                                valuesBuilder
                                                        .withValue(
                                                                "content_mimetype",
                                                                9);
                                                valuesBuilder
                                                        .withValue(
                                                                "data1",
                                                                data.getValue());
                                                operations.add(valuesBuilder.build());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    }
                                }
                            }
                            break;
                        }

                    }
                    default:
                        break;
                }

            } else if (!(mergeItem.checked)
                    && mergeItem.state == 2) {
                // Unchecked stored phones, emails, addresses and links are collected for a delete
                // that waits on the server. Unchecked organizations are removed through the
                // company API after that. Any other type, such as a name or nickname, is deleted
                // at once by _id through operations.
                switch (mergeItem.type) {
                    case 2:
                    case 5:
                    case 3:
                    case 27:
                        if (deleteIds.length() > 0) {
                            deleteIds.append(",");
                        }
                        deleteIds.append(mergeItem.sourceId);
                        break;
                    case 4:
                        organizationList.add(mergeItem);
                        break;
                    default:
                        valuesBuilder = ContentProviderOperation
                                .newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        valuesBuilder
                                .withSelection(
                                        "_id=" + mergeItem.sourceId, null);
                        operations.add(valuesBuilder.build());
                        break;
                }
            }
        }
        ContentResolver resolver = context.getContentResolver();
        // Reads the stored rows that stay, leaving out the ids queued for deletion. New rows are
        // still only pending, so they are not returned here and cannot be counted twice in the
        // arrays.
        String selection = "contact_id=" + contactId;
        if (deleteIds.length() > 0) {
            selection += " AND _id NOT IN("
                    + deleteIds.toString() + ")";
        }
        Cursor cursor = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null, selection, null, null);
        if (cursor != null) {
            int iMimeType = cursor
                    .getColumnIndex("content_mimetype");
            int iSubType = cursor.getColumnIndex("data2");
            int iCustomLabel = cursor.getColumnIndex("data3");
            int iValue = cursor.getColumnIndex("data1");

            int mimeType;
            int subType;
            String customLabel;
            String value;

            while (cursor.moveToNext()) {
                mimeType = cursor.getInt(iMimeType);
                subType = cursor.getInt(iSubType);
                customLabel = cursor.getString(iCustomLabel);
                value = cursor.getString(iValue);

                // A nonzero subtype replaces the custom label with the localized type label before
                // the entry is added to the server list.
                if (subType != 0) {
                    customLabel = Util.getTypeLabel(getResources(), mimeType,
                            subType);
                }
                try {
                    switch (mimeType) {
                        case 2: {
                            if (!TextUtils.isEmpty(value)) {
                                PhoneData phoneData = new PhoneData(value,
                                        subType, customLabel);
                                phoneDataArray.put(phoneData.toJSONObject());
                            }
                            break;
                        }
                        case 5: {
                            if (!TextUtils.isEmpty(value)) {
                                EmailData emailData = new EmailData(value,
                                        subType, customLabel);
                                emailDataArray.put(emailData.toJSONObject());
                            }
                            break;
                        }
                        case 3: {
                            // Stored addresses are re-split exactly as in loadCardData. Rows whose
                            // formatted address comes out empty are left out of the list sent to
                            // the server.
                            ArrayList<String> addrComponents = new ArrayList<String>();
                            addrComponents.add(null);
                            addrComponents.add(cursor.getString(cursor
                                    .getColumnIndex("data5")));
                            String street = cursor.getString(cursor
                                    .getColumnIndex("data4"));
                            addrComponents.add(street);
                            String city = cursor.getString(cursor
                                    .getColumnIndex("data6"));
                            addrComponents.add(city);
                            String province = cursor.getString(cursor
                                    .getColumnIndex("data7"));
                            addrComponents.add(province);
                            addrComponents.add(cursor.getString(cursor
                                    .getColumnIndex("data8")));
                            addrComponents.add(cursor.getString(cursor
                                    .getColumnIndex("data9")));
                            StringBuilder addressStringBuilder = new StringBuilder();
                            if (TextUtils.isEmpty(province)) {
                                province = "";
                            }
                            addressStringBuilder.append(province);
                            if (TextUtils.isEmpty(city)) {
                                city = "";
                            }
                            addressStringBuilder.append(city);
                            if (TextUtils.isEmpty(street)) {
                                street = "";
                            }
                            addressStringBuilder.append(street);

                            String addr = addressStringBuilder.toString();
                            VCardEntry.PostalData pData = new VCardEntry.PostalData(subType,
                                    Util.splitAddress(addr), customLabel, false);
                            Util.d("PersonalCardMergeActivity", " localty " + pData.localty);
                            if (!TextUtils.isEmpty(pData.getFormattedAddress())) {
                                PostalData postalData = new PostalData(
                                        pData.extendedAddress, pData.street,
                                        pData.localty, pData.region,
                                        pData.postalCode, pData.country,
                                        subType, customLabel);
                                postalDataArray
                                        .put(postalData.toJSONObject());
                            }
                            break;
                        }
                        case 27: {
                            if (!TextUtils.isEmpty(value)) {
                                LinkData wData = new LinkData(value,
                                        subType, customLabel);
                                websiteDataArray.put(wData.toJSONObject());
                            }
                            break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            cursor.close();
        }

        // One call sends the complete phone, email, address and link lists; names, nicknames and
        // companies are sent by the calls above.
        ApiContent ret = CardServiceApi.saveContactDetails(phoneDataArray,
                emailDataArray, postalDataArray, websiteDataArray);
        if (ret.ret == 0) {
            // Deleting the unchecked rows and inserting the new ones run as one batch, and only
            // after the server accepts the lists. A batch failure is only logged and does not
            // change the return value.
            if (deleteIds.length() > 0) {
                valuesBuilder = ContentProviderOperation
                        .newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                valuesBuilder
                        .withSelection("_id IN("
                                + deleteIds.toString() + ")", null);
                valuesBuilders.add(valuesBuilder.build());
            }

            if (valuesBuilders.size() > 0) {
                try {
                    resolver.applyBatch(ProviderSyncHelper.authority,
                            valuesBuilders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (organizationList.size() > 0) {
            for (MergeItem item : organizationList) {
                String shortName = item.extra;
                String comName = item.value;
                String department = item.extra1;
                String title = item.extra2;
                ECardCompanyInfo org1 = new ECardCompanyInfo(shortName, null,
                        comName, department, title, null, 2, "", "");
                // A company call result replaces ret only while no earlier call has failed, so a
                // failed contact-details call is not hidden.
                ECardEditResult orgRet = CardServiceApi.saveCompanyInfo(3, org1);
                // Example: the contact call returns 0, the first company removal fails with 5, and
                // a second one succeeds. ret becomes 5 on the first company and then stays 5, so
                // the method returns 5.
                if (ret.ret == 0) {
                    ret = orgRet;
                }
                // A stored company row is deleted only when its own removal call succeeds,
                // regardless of how the other calls ended.
                if (orgRet.ret == 0) {
                    valuesBuilder = ContentProviderOperation
                            .newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                    valuesBuilder.withSelection(
                            "_id=" + item.sourceId, null);
                    operations.add(valuesBuilder.build());
                }
            }
        }

        // Name, nickname and new company inserts, direct deletes and company row deletes are
        // applied here whether or not the contact-details call succeeded.
        if (operations.size() > 0) {
            try {
                resolver.applyBatch(ProviderSyncHelper.authority, operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns 0 only when the contact-details call and every company removal succeeded.
        // Otherwise it returns the code of the first failure, which makes SaveCardTask stop before
        // the image and message steps.
        return ret.ret;
    }
}
