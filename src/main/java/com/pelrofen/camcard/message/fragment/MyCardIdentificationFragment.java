/*
 * Shows a downloaded personal card so the user can keep it as their own card or discard it. The
 * card comes from one of two places. If the arguments hold a JSON string under CLAIM_CARD_INFO, it
 * is parsed directly. Otherwise LoadCardTask reads card.vcf from a per-account folder. Either path
 * fills the shared cardEntry, and fillCardDetails then draws one labelled row per field. Save
 * either opens PersonalCardMergeActivity, when a personal card already seems to exist, or runs
 * SaveCardTask, which calls savePersonalCard to write the local database and the server in stages.
 * Delete runs DeleteCardTask, which removes the downloaded front image and marks the related
 * message processed; the nested Activity hosts the fragment and hands it the launching intent's
 * extras.
 */
package com.pelrofen.camcard.message.fragment;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import app.card.render.CardRenderer;
import app.template.Template;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.assistant.AssistantUtil;
import com.pelrofen.camcard.assistant.MyCardUpdateInfo;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.cardupdate.PersonalCardMergeActivity;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.fragment.MyCardViewFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.jcard.Birthday;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.NickNameData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cardEntry is the shared state: onCreateView or LoadCardTask writes it, and fillCardDetails and
 * SaveCardTask read it. When done, the save, merge and delete paths finish the hosting activity.
 */
public class MyCardIdentificationFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private Button btnDelete;
    private Button btnSave;
    /**
     * Set to the current account's uid in onCreateView. It names the account's folder under the
     * card update directory, and it is matched against the message table's data_download_file
     * column to find the related message.
     */
    private String downloadFileName;
    private LinearLayout cardInfoLayout;
    private ImageView frontImageView;
    /**
     * Path of frontImage.jpg inside the account folder. The image view shows it, the save path
     * uploads it and the delete path removes it.
     */
    private String frontImagePath = null;
    private VCardEntry cardEntry;
    /**
     * Rotation passed to Util.loadBitmap when the front image is shown; it comes from updateInfo
     * on the argument path or from the loaded entry on the LoadCardTask path.
     */
    private int angle = 0;
    /**
     * Set only when the arguments carry JSON; the merge branch of onClick serializes it back into
     * the intent for PersonalCardMergeActivity.
     */
    private MyCardUpdateInfo updateInfo;
    /**
     * Sent with each feedback event in onClick. It is assigned only on the argument path, so after
     * LoadCardTask it is still null.
     */
    private String msgId;

    /**
     * Request 101 is the merge screen started from onClick. When it returns OK, this calls
     * AssistantUtil.deleteByData5 with 6 (the same call a direct save makes), opens the personal
     * card view and closes this screen. Any other request code, and any result that is not OK, is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
            case 101:
                AssistantUtil.deleteByData5(getActivity(), 6);
                Intent intent = new Intent(getActivity(), MyCardViewFragment.Activity.class);
                startActivity(intent, null);
                getActivity().finish();
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_mycard_identification, null);
        btnDelete = (Button) view.findViewById(R.id.btn_delete);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        cardInfoLayout = (LinearLayout) view.findViewById(R.id.ll_cardInfo_details);
        frontImageView = (ImageView) view.findViewById(R.id.iv_front_image);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        String jsonString = null;
        Bundle data = this.getArguments();
        // The uid fixes both the folder LoadCardTask reads and the image path built next, so it
        // has to be set before either branch below.
        downloadFileName = ((BcrApplication)getActivity().getApplicationContext()).getCurrentAccount().getUid();
        // For a uid u1 this gives cardUpdateDir + "u1/frontImage.jpg". That is the same file
        // LoadCardTask writes when it renders a template card.
        frontImagePath = CardUpdateHelper.cardUpdateDir + downloadFileName + "/" + "frontImage.jpg";
        if (data != null) {
            jsonString = data.getString("CLAIM_CARD_INFO");
        }
        
        // With JSON arguments the card is parsed at once on the UI thread. Otherwise LoadCardTask
        // reads it from disk in the background and fills the view when it finishes, so the details
        // appear later.
        if (!TextUtils.isEmpty(jsonString)){
            try {
                updateInfo = new MyCardUpdateInfo(new JSONObject(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the first entry of the parsed vCard list is used.
            cardEntry = (VCardEntry) VCard.parse(updateInfo.vcf_string).get(0);
            msgId = updateInfo.msgId;
            cardEntry.addPhoto("mycard_front.jpg");
            angle = updateInfo.getAngle();
            // Util.loadBitmap applies the rotation while decoding, so the image shows at the
            // card's saved angle.
            frontImageView.setImageBitmap(Util.loadBitmap(frontImagePath, (BitmapFactory.Options) null, angle));
            fillCardDetails();//填充整个名片详细信息到界面上
        } else {
            // The context passed in is not needed by the load; the task fills cardEntry and the
            // view through the fragment's fields.
            new LoadCardTask(getActivity()).execute();
        }
        
        return view;
    }

    /**
     * Rebuilds the detail list from cardEntry. For each field that is present it inflates a fresh
     * mycard_identification_item row and passes it, with a label, to addDetailItem. Sections come
     * in a fixed order: name, phones, emails, company parts, websites, addresses, IM, social and
     * nickname. A null list skips its section, and an empty list adds no rows.
     */
    private void fillCardDetails() {
        // Clearing first means a second call replaces the rows instead of adding duplicates.
        cardInfoLayout.removeAllViews();
        LinearLayout contentView = null;
        if (!TextUtils.isEmpty(cardEntry.getDisplayName())) {
            contentView = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
            addDetailItem(cardInfoLayout, contentView, getResources().getString(
                    R.string.name), cardEntry.getDisplayName());

        }
        // phone 电话
        if (cardEntry.getPhoneList() != null) {
            for (VCardEntry.PhoneData phone : cardEntry.getPhoneList()) {
              contentView = (LinearLayout) getActivity().getLayoutInflater()
                      .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
              // The second argument to Util.getTypeLabel differs per section: 2 here, 5 for email,
              // 7 for websites, 3 for addresses, 6 for IM and 10 for social. Each kind of field
              // therefore resolves its numeric type through its own label set.
              String type = Util.getTypeLabel(getResources(), 2, phone.type);
              addDetailItem(cardInfoLayout, contentView, type, phone.data);
          }
        }

        // email
        if (cardEntry.getEmailList() != null) {
            for (VCardEntry.EmailData eData : cardEntry.getEmailList()) {
                contentView = (LinearLayout) getActivity().getLayoutInflater()
                        .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
                String type = Util.getTypeLabel(getResources(), 5,
                        eData.type);
                addDetailItem(cardInfoLayout, contentView, type, eData.data);
            }
        }

        // company 公司信息
        if (cardEntry.getOrganizationList() != null) {
            // Each organization adds up to three rows, one each for a non-empty company,
            // department and title, so a blank part leaves no empty row.
            for (VCardEntry.OrganizationData org : cardEntry.getOrganizationList()) {
                if (!TextUtils.isEmpty(org.companyName)) {
                    contentView = (LinearLayout) getActivity().getLayoutInflater()
                            .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
                    addDetailItem(cardInfoLayout, contentView,
                            getResources().getString(R.string.company), org.companyName);
                }
                if (!TextUtils.isEmpty(org.departmentName)) {
                    contentView = (LinearLayout) getActivity().getLayoutInflater()
                            .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
                    addDetailItem(cardInfoLayout, contentView,
                            getResources().getString(R.string.department), org.departmentName);
                }
                if (!TextUtils.isEmpty(org.titleName)) {

                    contentView = (LinearLayout) getActivity().getLayoutInflater()
                            .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);

                    addDetailItem(cardInfoLayout, contentView,
                            getResources().getString(R.string.jobtitle), org.titleName);
                }
            }
        }
        // website 网址
        if (cardEntry.getWebsiteList() != null) {
            for (VCardEntry.WebSiteData webSite : cardEntry.getWebsiteList()) {
                contentView = (LinearLayout) getActivity().getLayoutInflater()
                        .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
                String type = Util.getTypeLabel(getResources(), 7,
                        webSite.type);
                addDetailItem(cardInfoLayout, contentView, type, webSite.data);
            }
        }
        // 地址
        if (cardEntry.getPostalList() != null) {
            // Addresses are shown in the entry's formatted form rather than as separate parts.
            for (VCardEntry.PostalData postal : cardEntry.getPostalList()) {
                contentView = (LinearLayout) getActivity().getLayoutInflater()
                        .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
                String type = Util.getTypeLabel(getResources(), 3,
                        postal.type);
                addDetailItem(cardInfoLayout, contentView, type, postal.getFormattedAddress());
            }
        }
        // im
        if (cardEntry.getImList() != null) {
            // IM rows are labelled by protocol rather than by type.
            for (VCardEntry.ImData im : cardEntry.getImList()) {

                contentView = (LinearLayout) getActivity().getLayoutInflater()
                        .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
                String protocol = Util.getTypeLabel(getResources(), 6,
                        im.protocol);
                addDetailItem(cardInfoLayout, contentView, protocol, im.data);
            }
        }
        // sns 社交信息
        if (cardEntry.getSnsList() != null) {
            for (VCardEntry.SnsData sns : cardEntry.getSnsList()) {
                contentView = (LinearLayout) getActivity().getLayoutInflater()
                        .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
                String type = Util.getTypeLabel(getResources(), 10, sns.type);
                addDetailItem(cardInfoLayout, contentView, type, sns.data);
            }
        }
        // nickname 昵称
        if (cardEntry.getNickNameList() != null) {
            // The nickname row is added whenever the list is non-null. All nicknames share that
            // one row through the list overload of addDetailItem, one text line each.
            contentView = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.mycard_identification_item, cardInfoLayout, false);
            addDetailItem(cardInfoLayout, contentView, getResources().getString(
                    R.string.label_nick), (ArrayList) cardEntry.getNickNameList());
        }

    }
    
    /**
     * Save chooses between merging and saving directly, and each branch first sends a UM03
     * feedback event tagged Merge or Dsave with msgId. Delete sends Ignore. The merge result comes
     * back through onActivityResult with request 101.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_save:
            // Either test alone picks merging: a true EXTRA_HAS_MYCARD_INFO preference selects it
            // even when Util.getMyCardId finds no local card.
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("EXTRA_HAS_MYCARD_INFO", false) ||
                    Util.getMyCardId(getActivity()) > 0) {
                // 合并
                ColorResolver.sendFeedback((Application) getActivity().getApplicationContext(),
                        new MsgFeedbackEntity(msgId, "UM03", "Merge"));
                Intent intent = new Intent(getActivity(), PersonalCardMergeActivity.class);
                try {
                    // If updateInfo cannot be serialized, the merge screen still opens, only
                    // without the CLAIM_CARD_UPDATE_INFO extra.
                    intent.putExtra("CLAIM_CARD_UPDATE_INFO",
                            updateInfo.toJSONObject().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Starting it from the fragment sends the result to this fragment's
                // onActivityResult, where 101 is handled.
                this.startActivityForResult(intent, 101);
            } else {
                ColorResolver.sendFeedback((Application) getActivity().getApplicationContext(),
                        new MsgFeedbackEntity(msgId, "UM03", "Dsave"));
                // No personal card exists on this branch, so SaveCardTask creates one and writes
                // this card into it.
                new SaveCardTask(getActivity(), frontImagePath).execute();
            }
            break;
        case R.id.btn_delete:
            // This runs at once on the UI thread, before DeleteCardTask deletes the image and
            // marks the message in the background.
            AssistantUtil.deleteByData5(getActivity(), 6);
            ColorResolver.sendFeedback((Application) getActivity().getApplicationContext(),
                    new MsgFeedbackEntity(msgId, "UM03", "Ignore"));
            new DeleteCardTask(getActivity(), frontImagePath).execute();
            break;

        default:
            break;
        }
    }

    /**
     * Hosts the fragment in the content container of new5d_layout. It passes the launching
     * intent's extras to the fragment as arguments, which is how CLAIM_CARD_INFO reaches
     * onCreateView.
     */
    public static class Activity extends ActionBarActivity {
        MyCardIdentificationFragment fragment = null;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.new5d_layout);

            fragment = new MyCardIdentificationFragment();

            Intent i = getIntent();
            // Without extras the fragment gets no arguments and falls back to loading the card
            // with LoadCardTask.
            if (i != null && i.getExtras() != null) {
                fragment.setArguments(i.getExtras());
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, fragment, "mCardIdentificationFragment");
            ft.commit();
        }
    }
    /**
     * personal cards Save task, personal cards, used to upload to the server with the update local database
     */
    class SaveCardTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Front image file handed to savePersonalCard for upload. If the server accepts the photo,
         * the file is renamed into the images directory, so it is no longer at this path.
         */
        private String cardImagePath;
        Context context;
        private ProgressDialog2 progressDialog;

        public SaveCardTask(Context context, String imagePath) {
            this.context = context;
            cardImagePath = imagePath;
        }

        /**
         * After a successful save, this looks up the message whose data_download_file equals the
         * account uid and reports it handled when it has a msg_id. It then marks that message row
         * processed.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // A result of 0 or less means no personal card yet, so a fresh cid is made here.
            // savePersonalCard stores that cid in sync_cid when it inserts the row, which it does
            // only for a negative id.
            if (Util.getMyCardId(context) <= 0) {
                String cid = IdGenerator.generateId();
                cardEntry.setCid(cid);
            }
            // This is the network and database work; it runs here on the background thread, never
            // on the UI thread.
            boolean savePersonalCardSuccess = savePersonalCard(cardImagePath, context, cardEntry);
            if (savePersonalCardSuccess) { // the card has an id, handle the callback msg
                long msgRowId = -1;
                Cursor cursor = null;
                String msgId = null;
                cursor = context.getContentResolver().query(MessageContract.CONTENT_URI, new String[] {
                        "_id", "msg_id", "robot_msg_id"
                }, "data_download_file='" + downloadFileName + "'", null, null);
                if (cursor != null) {
                    // Only the first matching message is used; with no match, msgRowId stays -1
                    // and msgId stays null.
                    if (cursor.moveToNext()) {
                        msgRowId = cursor.getLong(0);
                        msgId = cursor.getString(1);
                        cursor.getString(2);
                    }
                    cursor.close();
                }
               
                // onMessageHandled runs only when a message id was found. markMessageProcessed is called
                // even when msgRowId is -1.
                if (msgId != null) {
                    CardUpdateHelper.onMessageHandled((BcrApplication)context.getApplicationContext(), msgId);
                }
                MessageUtil.markMessageProcessed(context, msgRowId);
            }
            return savePersonalCardSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the assistant entry is cleared, a success toast is shown and the personal
            // card view replaces this screen. On failure only a failure toast appears and the
            // screen stays open.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result) {
                AssistantUtil.deleteByData5(getActivity(), 6);
                Toast.makeText(context, R.string.update_ok, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), MyCardViewFragment.Activity.class);
                startActivity(intent, null);
                getActivity().finish();
            } else {
                Toast.makeText(context, R.string.update_failed, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until the save ends.
            progressDialog = new ProgressDialog2(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Saves the personal card into the local database and submits it to the server.
     * 
     * @param cardImagePath
     *            Personal card image address
     * @param ctx
     * @param bCardEntry
     * @return whether the personal card has a valid id
     */
    private static boolean savePersonalCard(String cardImagePath, Context ctx,
            VCardEntry bCardEntry) {
        // Work runs in stages, and each stage is sent to the server before its local batch. Name,
        // nickname and birthday go through submitECardEdit; phones, emails, addresses and links
        // through saveContactDetails; each company through saveCompanyInfo; the front photo last.
        // Local changes of the first two stages apply only when their call returns ret 0, so a
        // rejected stage leaves those local rows as they were.
        long cardId = Util.getMyCardId(ctx);

        ContentResolver cr = ctx.getContentResolver();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder b = null;
        // A new row gets the account id, the entry's cid, card_source when positive,
        // recognize_state 3 and sync_state 0. One timestamp fills the modified, created and sort
        // times.
        if (cardId < 0) {
            long bcrId = ((BcrApplication) ctx.getApplicationContext()).getCurrentAccount()
                    .getId();
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("sync_account_id", bcrId);
            int card_source = bCardEntry.getCardSource();
            // A source of 0 or below is left out, so the row keeps the provider's default for
            // card_source.
            if (card_source > 0) {
                values.put("card_source", card_source);
            }
            values.put("sync_cid", bCardEntry.getCid());
            values.put("recognize_state", 3);
            values.put("last_modified_time", now);
            values.put("created_date", now);
            values.put("sort_time", now);
            values.put("sync_state", 0);
            Uri newCardUri = cr.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values);
            cardId = ContentUris.parseId(newCardUri);
            // A non-positive id is turned into -1, so no data is written for the card and the
            // method returns false.
            if (cardId <= 0) {
                cardId = -1;
            } else {
                values.clear();
                values.put("def_mycard", cardId);
                // The account row whose _id is the account id gets def_mycard pointed at the new
                // card; this happens only after a successful insert.
                cr.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values, "_id=" + bcrId, null);
            }
        }
        // -1 means the new card could not be inserted
        if (cardId >= 0) {


            // delete original old data
            b = ContentProviderOperation
                    .newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            // Removes existing rows of mimetypes 1, 9 and 11, the types this stage re-inserts for
            // name, nickname and birthday, so the stage replaces them rather than appending. The
            // selection reads contact_id=<id> AND content_mimetype IN(1,9,11).
            StringBuilder strBuf = new StringBuilder("contact_id=").append(cardId).append(" AND ")
                    .append("content_mimetype");
            strBuf.append(" IN(").append(1).append(",").append(9);
            strBuf.append(",").append(11).append(")");
            b.withSelection(strBuf.toString(), null);
            operationList.add(b.build());

            // Collects the name, nickname and birthday arrays that go to the server together in
            // one submitECardEdit call.
            JSONObject jobj = new JSONObject();
            JSONArray jname = null;
            String nameStr = null;
            // -------------- name
            VCardEntry.NameData nd = bCardEntry.getNameData();
            jname = new JSONArray();
            // Any failure while building the name is swallowed. jname keeps whatever was added
            // before the failure, and the stage continues.
            try {
                if (nd != null) {
                    NameData nameData = new NameData(
                            nd.prefix,
                            nd.familyName,
                            nd.middleName,
                            nd.givenName,
                            nd.suffix
                            );
                    jname.put(nameData.toJSONObject());

                    // ---- request name Pinyin information
                    String familyPinyin = Util.getPinyin(nameData.getFamilyName(), true),
                            givenPinyin = Util.getPinyin(nameData.getGivenName(), false);

                    if (Util.isLatinName(nameData.getFamilyName())
                            && Util.isLatinName(nameData.getGivenName())) {
                        nameStr = ((TextUtils.isEmpty(givenPinyin) ? "" : givenPinyin)
                                + (TextUtils.isEmpty(familyPinyin) ? "" : familyPinyin));
                    } else {
                        nameStr = ((TextUtils.isEmpty(familyPinyin) ? "" : familyPinyin)
                                + (TextUtils.isEmpty(givenPinyin) ? "" : givenPinyin));
                    }
                    // sort_name_pinyin on the card row goes into the same batch, so it changes
                    // only if the server accepts this stage.
                    b = ContentProviderOperation
                            .newUpdate(ProviderSyncHelper.CardsColumns.CONTENT_URI);
                    b.withSelection("_id=" + cardId, null);
                    b.withValue("sort_name_pinyin", nameStr);
                    operationList.add(b.build());

                    // The local name row keeps each part in its own column along with both pinyin
                    // values; the formatted name goes into data1.
                    b = ContentProviderOperation
                            .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                    b.withValue("contact_id", cardId);
                    b.withValue("content_mimetype", 1);
                    b.withValue("data3", nameData.getFamilyName());
                    b.withValue("data2", nameData.getGivenName());
                    b.withValue("data5", nameData.getMiddleName());
                    b.withValue("data6", nameData.getSuffix());
                    b.withValue("data4", nameData.getPrefix());
                    b.withValue("data8", familyPinyin);
                    b.withValue("data7", givenPinyin);
                    b.withValue("data1", nameData.getForamtedName());
                    operationList.add(b.build());
                }
            } catch (Exception e) {
            }
            try {
                jobj.put("name", jname);
            } catch (JSONException e) {

            }
            // ----------------------------- name
            // -------------- nickname
            JSONArray jnickname = new JSONArray();
            List<VCardEntry.NickNameData> nickList = bCardEntry.getNickNames();

            if (nickList != null) {
                for (VCardEntry.NickNameData ned : nickList) {
                    // Null and empty nicknames are skipped without ending the loop. The first
                    // other nickname ends it at the break below, even if building its row threw,
                    // so at most one nickname is sent and stored.
                    if (ned == null || TextUtils.isEmpty(ned.nickName)) {
                        continue;
                    }
                    try {
                        NickNameData nick = new NickNameData(ned.nickName);
                        jnickname.put(nick.toJSONObject());
                        b = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        b.withValue("contact_id", cardId);
                        b.withValue("content_mimetype", 9);
                        b.withValue("data1", nick.getValue());
                        operationList.add(b.build());
                    } catch (Exception e) {
                    }
                    break;//only save one nickName
                }
            }

            try {
                jobj.put("nickname", jnickname);
            } catch (JSONException e1) {
            }
            // ----------------------- nickname

            // --------------------- birthday
            JSONArray jbirth = new JSONArray();
            List<VCardEntry.EventData> eventList = bCardEntry.getAnniversaryList();
            if (eventList != null) {
                for (VCardEntry.EventData ed : eventList) {
                    // Only events of type 3 count as a birthday. The first such event ends the
                    // loop whether it was stored or threw, so at most one birthday is kept.
                    if (ed != null && ed.type == 3) {
                        try {
                            Birthday birth = new Birthday(ed.data);
                            jbirth.put(birth.toJSONObject());
                            b = ContentProviderOperation
                                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            b.withValue("contact_id", cardId);
                            b.withValue("content_mimetype", 11);
                            b.withValue("data2", ed.type);
                            b.withValue("data3", ed.label);
                            b.withValue("data1", ed.data);
                            operationList.add(b.build());
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }
            try {
                jobj.put("birthday", jbirth);
            } catch (JSONException e1) {
            }
            // ---------------------- birthday

            // sync personal cards information
            ECardEditResult result = CardServiceApi.submitECardEdit(jobj);
            // The deletes and inserts above apply only when the server returns ret 0. Otherwise
            // the local name, nickname and birthday rows stay as they were, and a failing batch is
            // only logged.
            if (result.ret == 0) {
                if (operationList.size() > 0) {
                    try {
                        ctx.getContentResolver().applyBatch(ProviderSyncHelper.authority,
                                operationList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Clearing keeps the next stage's batch from repeating this stage's operations.
            operationList.clear();
            // 删除公共数据（电话、邮箱、地址、IM、网址
            b = ContentProviderOperation
                    .newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            // The second stage replaces mimetypes 2, 5, 3 and 27. These are the types inserted
            // below for phones, emails, addresses, and the IM, website and social links.
            strBuf = new StringBuilder("contact_id=").append(cardId).append(" AND ")
                    .append("content_mimetype");
            strBuf.append(" IN(").append(2).append(",").append(5)
                    .append(",").append(3).append(",").append(27).append(")");
            b.withSelection(strBuf.toString(), null);
            operationList.add(b.build());

            JSONArray jphone = new JSONArray();
            JSONArray jemail = new JSONArray();
            JSONArray jaddr = new JSONArray();
            JSONArray jlink = new JSONArray();
            // phone
            List<VCardEntry.PhoneData> phoneList = bCardEntry.getPhoneList();
            if (phoneList != null) {
                for (VCardEntry.PhoneData phone : phoneList) {
                    try {
                        // Maps the entry's phone type to the type sent to the server: 2 or 17
                        // become 2, 4, 5 or 13 become 4, and anything else becomes 3. For example,
                        // a type 17 number is sent as 2, while its local row keeps 17 in data2.
                        int type = 3;
                        if (phone.type == 2 || phone.type == 17) {
                            type = 2;
                        } else if (phone.type == 4
                                || phone.type == 5
                                || phone.type == 13) {
                            type = 4;
                        }
                        PhoneData pd = new PhoneData(phone.data, type, phone.label);
                        jphone.put(pd.toJSONObject());

                        // ----request phone information
                        b = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        b.withValue("contact_id", cardId);
                        b.withValue("content_mimetype", 2);
                        b.withValue("data2", phone.type);
                        b.withValue("data1", phone.data);
                        b.withValue("data3", phone.label);
                        operationList.add(b.build());
                    } catch (Exception e) {
                    }
                }
            }
            // email
            List<VCardEntry.EmailData> emailList = bCardEntry.getEmailList();
            if (emailList != null) {
                for (VCardEntry.EmailData email : emailList) {
                    try {
                        // Every email is sent and stored with type 2 whatever its type in the
                        // entry; its label goes only into the object sent to the server.
                        EmailData ed = new EmailData(email.data, 2, email.label);
                        jemail.put(ed.toJSONObject());
                        b = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        b.withValue("contact_id", cardId);
                        b.withValue("content_mimetype", 5);
                        b.withValue("data2", 2);
                        b.withValue("data1", email.data);
                        operationList.add(b.build());
                    } catch (Exception e) {
                    }
                }
            }
            // address
            List<VCardEntry.PostalData> postList = bCardEntry.getPostalList();
            if (postList != null) {
                for (VCardEntry.PostalData pd : postList) {
                    try {
                        // Every address is sent and stored with type 2. The local row keeps the
                        // parts in data4 and data6 to data9 and the formatted address in data1.
                        // extendedAddress and label reach only the object sent to the server.
                        String extendedAddress = pd.extendedAddress;

                        String street = pd.street;
                        String city = pd.localty;
                        String province = pd.region;
                        String postcode = pd.postalCode;

                        String country = pd.country;
                        String label = pd.label;

                        PostalData postData = new PostalData(extendedAddress, street, city,
                                province, postcode, country, 2,
                                label);
                        jaddr.put(postData.toJSONObject());

                        b = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        b.withValue("contact_id", cardId);
                        b.withValue("content_mimetype", 3);
                        b.withValue("data2", 2);
                        b.withValue("data4", postData.getStreet());
                        b.withValue("data6", postData.getCity());
                        b.withValue("data7", postData.getProvince());
                        b.withValue("data8", postData.getPostcode());
                        b.withValue("data9", postData.getCountry());
                        b.withValue("data1",
                                postData.getFormatedAddress());
                        operationList.add(b.build());
                    } catch (Exception e) {
                    }
                }
            }

            // im
            List<VCardEntry.ImData> impList = bCardEntry.getImList();
            if (impList != null) {
                for (VCardEntry.ImData im : impList) {
                    // IM accounts are stored as links. Protocol 5 becomes link type 2 and every
                    // other protocol 0, and the protocol's display label is kept in data3.
                    String protocol = Util.getTypeLabel(ctx.getResources(), 6, im.protocol);
                    int type = 0;
                    if (im.protocol == 5) {
                        type = 2;
                    }
                    try {
                        LinkData ld = new LinkData(im.data, type, protocol);
                        jlink.put(ld.toJSONObject());
                        b = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        b.withValue("contact_id", cardId);
                        b.withValue("content_mimetype", 27);
                        b.withValue("data2", type);
                        b.withValue("data1", im.data);
                        b.withValue("data3", protocol);
                        operationList.add(b.build());
                    } catch (Exception e) {
                    }
                }
            }
            // website
            List<VCardEntry.WebSiteData> siteList = bCardEntry.getWebsiteList();
            if (siteList != null) {
                for (VCardEntry.WebSiteData web : siteList) {
                    try {
                        // Websites become links of type 5 with no label.
                        LinkData ld = new LinkData(web.data, 5, null);
                        jlink.put(ld.toJSONObject());

                        b = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        b.withValue("contact_id", cardId);
                        b.withValue("content_mimetype", 27);
                        b.withValue("data2", 5);
                        b.withValue("data1", web.data);
                        operationList.add(b.build());
                    } catch (Exception e) {
                    }
                }
            }

            List<VCardEntry.SnsData> snsList = bCardEntry.getSnsList();
            if (snsList != null) {
                for (VCardEntry.SnsData sns : snsList) {
                    // Social types 3, 6 and 7 keep their numbers, 23 becomes 1, 15 becomes 4, and
                    // any other type becomes 0. For example, type 15 is stored with data2 = 4. The
                    // display label goes into data3.
                    String label = Util.getTypeLabel(ctx.getResources(), 10, sns.type);
                    int type = 0;
                    if (sns.type == 3) {
                        type = 3;
                    } else if (sns.type == 23) {
                        type = 1;
                    } else if (sns.type == 15) {
                        type = 4;
                    } else if (sns.type == 6) {
                        type = 6;
                    } else if (sns.type == 7) {
                        type = 7;
                    }

                    try {
                        LinkData ld = new LinkData(sns.data, type, label);
                        jlink.put(ld.toJSONObject());
                        b = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        b.withValue("contact_id", cardId);
                        b.withValue("content_mimetype", 27);
                        b.withValue("data2", type);
                        b.withValue("data1", sns.data);
                        b.withValue("data3", label);
                        operationList.add(b.build());
                    } catch (Exception e) {
                    }
                }
            }

            // All four arrays go out in one call; as in the first stage, the local replacement
            // applies only on ret 0.
            result = CardServiceApi.saveContactDetails(jphone, jemail, jaddr, jlink);
            if (result.ret == 0) {
                if (operationList.size() > 0) {
                    try {
                        ctx.getContentResolver().applyBatch(ProviderSyncHelper.authority,
                                operationList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            operationList.clear();

            // Update company information
            List<VCardEntry.OrganizationData> orgList = bCardEntry.getOrganizationList();
            // Companies are matched by position: the k-th stored mimetype 4 row pairs with the
            // k-th organization in the entry. Paired rows are updated (action 2), stored rows past
            // the entry's count are deleted (action 3), and leftover organizations are added
            // (action 1) after the cursor. With 3 stored rows and 1 organization, row one is
            // updated and rows two and three are deleted; with 1 row and 3 organizations, row one
            // is updated and two are added.
            int cprzNumLen = orgList != null ? orgList.size() : 0;
            int cprzNum = 0;

            strBuf = new StringBuilder("contact_id=").append(cardId).append(" AND ")
                    .append("content_mimetype");
            strBuf.append("=").append(4);

            Cursor cur = ctx.getContentResolver().query(
                    ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    null,
                    strBuf.toString(),
                    null, null);

            if (cur != null) {
                int index = cur.getColumnIndex("_id");
                // data8 holds the server's unique id for the company, written from
                // result.unique_id below. It is sent back as the companyId so the server can
                // identify the record.
                int companyIndex = cur.getColumnIndex("data8");
                while (cur.moveToNext()) {
                    long id = cur.getLong(index);
                    String companyId = cur.getString(companyIndex);
                    ECardCompanyInfo companyinfo = null;
                    int action;
                    if (cprzNum < cprzNumLen) {
                        VCardEntry.OrganizationData org = orgList.get(cprzNum);
                        companyinfo = new ECardCompanyInfo(
                                companyId,
                                null,
                                org.companyName,
                                org.departmentName,
                                org.titleName,
                                null,
                                2,
                                "",
                                "");
                        action = 2;
                    } else {

                        // A deletion only needs the companyId; the name, department and title are
                        // left null.
                        companyinfo = new ECardCompanyInfo(
                                companyId,
                                null,
                                null,
                                null,
                                null,
                                null,
                                2,
                                "",
                                "");
                        action = 3;
                    }

                    // send a request to save or delete company information
                    result = CardServiceApi.saveCompanyInfo(action, companyinfo);
                    if (result.ret == 0) {
                        if (action == 3) {
                            // Delete the original old information
                            b = ContentProviderOperation
                                    .newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            b.withSelection("_id=" + id, null);
                            operationList.add(b.build());
                        } else if (action == 2) {
                            b = ContentProviderOperation
                                    .newUpdate(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            b.withSelection("_id=" + id, null);
                            b.withValue("data1", companyinfo.getFormatedCompany());
                            b.withValue("data6", companyinfo.company);
                            b.withValue("data5", companyinfo.department);
                            b.withValue("data4", companyinfo.title);
                            b.withValue("data15", companyinfo.description);

                            b.withValue("data16",
                                    companyinfo.active);
                            b.withValue("data13",
                                    companyinfo.start_time);
                            b.withValue("data14",
                                    companyinfo.end_time);
                            b.withValue("data9",
                                    result.company_id);
                            b.withValue("data8",
                                    result.unique_id);

                            b.withValue("contact_id", cardId);
                            b.withValue("content_mimetype", 4);
                            operationList.add(b.build());
                        }
                    }

                    // This advances even when the server call fails, so the row-to-organization
                    // pairing stays positional.
                    cprzNum++;
                }
                cur.close();
            }

            // cprzNum now equals the number of stored rows, or 0 when the query returned null, so
            // only organizations beyond the stored rows are created here.
            if (cprzNum < cprzNumLen) {
                for (int j = cprzNum; j < cprzNumLen; j++) {
                    VCardEntry.OrganizationData org = orgList.get(j);
                    ECardCompanyInfo companyinfo = new ECardCompanyInfo(
                            null,
                            null,
                            org.companyName,
                            org.departmentName,
                            org.titleName,
                            null,
                            2,
                            "",
                            "");

                    // The new record's server ids come back in result and go into data9 and data8
                    // of the inserted row, for later updates to pair with.
                    result = CardServiceApi.saveCompanyInfo(1, companyinfo);
                    if (result.ret == 0) {
                        b = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        b.withValue("data1", companyinfo.getFormatedCompany());
                        b.withValue("data6", companyinfo.company);
                        b.withValue("data5", companyinfo.department);
                        b.withValue("data4", companyinfo.title);
                        b.withValue("data15", companyinfo.description);

                        b.withValue("data16",
                                companyinfo.active);
                        b.withValue("data13",
                                companyinfo.start_time);
                        b.withValue("data14",
                                companyinfo.end_time);
                        b.withValue("data9",
                                result.company_id);
                        b.withValue("data8",
                                result.unique_id);

                        b.withValue("contact_id", cardId);
                        b.withValue("content_mimetype", 4);
                        operationList.add(b.build());
                    }
                }
            }

            // sync photo image
            if (!TextUtils.isEmpty(cardImagePath)) {
                File image = new File(cardImagePath);
                if (image.exists()) {
                    String txn_id = null;
                    try {
                        txn_id = TianShuAPI.uploadCardImage(cardImagePath);
                        if (!TextUtils.isEmpty(txn_id)) {
                            JSONObject uploadImageObj = new JSONObject();
                            JSONArray commitImageArray = new JSONArray();
                            commitImageArray.put(txn_id);
                            commitImageArray.put(bCardEntry.getAngle() + "");

                            uploadImageObj.put("cardphoto", commitImageArray);
                            result = CardServiceApi.submitECardEdit(uploadImageObj);
                            if (result.ret == 0) {
                                String thumbImagePath = PathConstants.imgsDir + txn_id;
                                String thumbImagePath1 = PathConstants.thumbnailDir + txn_id;
                                new File(PathConstants.imgsDir).mkdirs();
                                image.renameTo(new File(thumbImagePath));

                                Bitmap b1 = Util.loadScaledBitmap(thumbImagePath,
                                        4,
                                        bCardEntry.getAngle());
                                if (b1 != null) {
                                    // The thumbnail is skipped when the scaled load returns null,
                                    // but the photo row is still added with its thumbnail path.
                                    Util.saveThumbnail(thumbImagePath1, Util.createThumbnail(ctx, b1));
                                }
                                b = ContentProviderOperation
                                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                                b.withValue("contact_id", cardId);
                                b.withValue("content_mimetype", 12);
                                b.withValue("data1", thumbImagePath);// image
                                b.withValue("data5", thumbImagePath1);// image_three_side
                                b.withValue("data4", bCardEntry.getAngle());
                                b.withValue("data6", txn_id);
                                operationList.add(b.build());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (!TextUtils.isEmpty(null)) {
                File image = new File((String) null);
                if (image.exists()) {
                    String txn_id = null;
                    try {
                        txn_id = TianShuAPI.uploadCardImage(null);
                        if (!TextUtils.isEmpty(txn_id)) {
                            JSONObject uploadImageObj = new JSONObject();
                            JSONArray commitImageArray = new JSONArray();
                            commitImageArray.put(txn_id);
                            commitImageArray.put(bCardEntry.getBackAngle() + "");

                            uploadImageObj.put("backphoto", commitImageArray);
                            result = CardServiceApi.submitECardEdit(uploadImageObj);
                            if (result.ret == 0) {
                                String thumbImagePath = PathConstants.imgsDir + txn_id;
                                image.renameTo(new File(thumbImagePath));
                                b = ContentProviderOperation
                                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                                b.withValue("contact_id", cardId);
                                b.withValue("content_mimetype", 13);
                                b.withValue("data1", thumbImagePath);// image
                                b.withValue("data4", bCardEntry.getBackAngle());
                                b.withValue("data6", txn_id);
                                operationList.add(b.build());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Company and photo operations share this final batch. Each was added only after its
            // own server call returned ret 0, so no further check is made here, and a failing
            // batch is only logged.
            if (operationList.size() > 0) {
                try {
                    ctx.getContentResolver().applyBatch(ProviderSyncHelper.authority,
                            operationList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // True only when a card row exists or was created; server rejections of single stages do
        // not change the result.
        return cardId > 0;
    }
    /**
     * unclaimed personal card deletion
     */
    class DeleteCardTask extends AsyncTask<Void, Void, Boolean> {
        Context context;
        private ProgressDialog2 progressDialog = null;
        /**
         * The downloaded front image path; it is deleted in the background if it exists.
         */
        private String filePath = null;
        public DeleteCardTask(Context context, String filePath) {
            this.context=context;
            this.filePath = filePath;
        }

        /**
         * Finds the message whose data_download_file matches the account uid, deletes the front
         * image, and reports the message handled when it has a msg_id. It then marks the message
         * row processed; when this finishes it returns true, so onPostExecute closes the screen.
         */
        @Override
        protected Boolean doInBackground(Void... arg0) {

            long msgRowId = -1;
            Cursor c = null;
            String msgId = null;
            c = context.getContentResolver().query(MessageContract.CONTENT_URI, new String[] {
                    "_id", "msg_id", "robot_msg_id"
            }, "data_download_file='" + downloadFileName + "'", null, null);
            if (c != null) {
                // Only the first matching message is used; without one, msgRowId stays -1 and
                // msgId stays null.
                if (c.moveToNext()) {
                    msgRowId = c.getLong(0);
                    msgId = c.getString(1);
                    c.getString(2);
                }
                c.close();
            }
            // if the file exists, delete it directly
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }

            if (msgId != null) {
                CardUpdateHelper.onMessageHandled((BcrApplication)context.getApplicationContext(), msgId);
            }
            // The message is marked handled, so it leaves the pending list.
            MessageUtil.markMessageProcessed(getActivity(), msgRowId);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed only while still showing, then the host activity closes
            // without a toast.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            getActivity().finish();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog2(context);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }
    /**
     * the current user had claimed personal card download
     * 
     */
    class LoadCardTask extends AsyncTask<Void, Void, Boolean>{

        public LoadCardTask(final Context context) {

        }

        /**
         * Reads card.vcf from the account's update folder into cardEntry and returns whether a
         * card is loaded. A missing folder or any exception returns false; a missing card.vcf
         * leaves cardEntry as it was and returns whether it is already set.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            long time = System.currentTimeMillis();
            String cardFolderPath = CardUpdateHelper.cardUpdateDir + downloadFileName;
            File dir = new File(cardFolderPath);
            InputStream is = null;
            InputStream zis = null;
            try {
                if (dir.exists()) {
                    // read and parse card.vcf
                    File carduFile = new File(dir, "card.vcf");
                    File cardJsonFile = new File(dir, "card.json");

                    is = carduFile.exists() ? new FileInputStream(carduFile) : null;

                    if (is != null) {
                        cardEntry = (VCardEntry) VCard.parse(is).get(0);
                        cardEntry.setExchangeDate(null);

                        // Cards without a template use stored photos: the front name is always
                        // attached, and the back name only when the entry already names a back
                        // photo. Template cards instead have their front rendered with
                        // CardRenderer and saved as frontImage.jpg, the file onPostExecute shows.
                        if (cardEntry.getCardTemplate() == null) {
                            cardEntry.addPhoto("mycard_front.jpg");
                            if (!TextUtils.isEmpty(cardEntry.getBackPhoto())) {
                                cardEntry.addBackPhoto("mycard_back.jpg");
                            }
                        } else {

                            List<Template> tmpList = CardRenderer.getTemplates();
                            // Templates are loaded from the bundled card.zip asset only when none
                            // are loaded yet. A failure there is logged, and rendering is still
                            // attempted.
                            boolean tp_empty = (tmpList == null || tmpList.size() < 1);

                            try {
                                zis = tp_empty ? getActivity().getAssets().open("card.zip") : null;
                                if (tp_empty) {
                                    CardRenderer.loadTemplates(null, zis);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Bitmap b = CardRenderer.renderDefault(cardEntry);
                                if (b != null) {
                                    Util.saveBitmap(cardFolderPath + "/frontImage.jpg", b, 90);
                                    // The bitmap is recycled once written, because only the saved
                                    // file is used afterwards.
                                    b.recycle();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    Util.d("MyCardIdentificationFragment", " time cost  == " + (System.currentTimeMillis() - time));

                    return cardEntry != null;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closes the vCard and template streams on every exit path, including the early
                // false return and the exception path.
                AppUtils.closeAll(is, null, zis);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the angle comes from the loaded entry, and the image and details are
            // drawn on the UI thread. On failure the image view and the details stay empty.
            if(result){
                angle = cardEntry.getAngle();
                frontImageView.setImageBitmap(Util.loadBitmap(frontImagePath, (BitmapFactory.Options) null, angle));
                fillCardDetails();//填充整个名片详细信息到界面上
            }
        }
        
        
    }
    
    /**
     * Single-value form: wraps the value in a one-element list so both forms share one layout
     * path.
     */
    private void addDetailItem(LinearLayout parentView, LinearLayout view, String label, String value){
        ArrayList<String> listString = new ArrayList<>();
        listString.add(value);
        addDetailItem(parentView, view, label, listString);
    }
    
    /**
     * Sets the row's label, adds one 16sp text line per value to the row's ll_info container, and
     * appends the row to parentView. An empty list still adds the row, showing only its label.
     */
    private void addDetailItem(LinearLayout parentView, LinearLayout view, String label, ArrayList<String> value){
        TextView labelView;
        LinearLayout otherView;
        labelView = (TextView) view.findViewById(R.id.tv_label);
        labelView.setText(label);
        otherView = (LinearLayout) view.findViewById(R.id.ll_info);
        LinearLayout.LayoutParams otherParams;
        final int margin = Util.dip2px(getActivity(), 8F);
        int index = 0;
        for (String s : value) {
            index++;
            TextView tv = new TextView(getActivity());
            otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            otherParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            if (index != 1) {
                otherParams.setMargins(0, margin, 0, 0);
            }
            
            tv.setText(s);
            tv.setTextSize(16f);
            tv.setTextColor(getResources().getColor(R.color.color_212121));
            otherView.addView(tv, otherParams);
        }

        parentView.addView(view);
    }
    
}
