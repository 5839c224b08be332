/*
 * Shows a card received as vCard or MECARD text and saves it into the card holder. onCreate reads
 * the text and an optional group id from the intent, then starts ParseCardTask. That task parses
 * off the UI thread, clears the card's notes, renders a card image into a temp JPEG, and then
 * fills in the name, title, company and avatar views. Pressing save runs SaveCardRunnable on a new
 * thread, which imports cardEntry, imagePath and vcardText into the group found by
 * queryGroupAccount. It reports through handler, whose SaveResultHandler shows progress and then
 * finishes the activity or shows a failure.
 */
package com.pelrofen.camcard.qrexchange;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.card.render.CardRenderer;
import app.template.Template;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardEntry.NoteData;
import com.pelrofen.vcard.VCardEntry.OrganizationData;
import com.pelrofen.vcard.VCardEntry.PhotoData;
import com.pelrofen.view.RoundRectImageView;

import app.card.mecard.MeCardParser;
import ui.progress.ProgressDialog2;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据流：传入vcard文本和groupId，保存成功后会在handler里finish
 */
public class CardPreviewActivity extends ActionBarActivity implements View.OnClickListener{

    /**
     * Written on the background thread by generateCardImage and shown in onPostExecute; stays null
     * if rendering failed.
     */
    private Bitmap cardBitmap = null;

    /**
     * Null until ParseCardTask finds a vCard or MECARD entry.
     */
    VCardEntry cardEntry = null;
    /**
     * After rendering, holds the id of the first card template rather than the intent text;
     * SaveCardRunnable stores it as the imported card's source.
     */
    String vcardText = null;
    /**
     * Path of the rendered JPEG under PathConstants.tmpDir, named after the current time in
     * milliseconds.
     */
    String imagePath = null;
    /**
     * Target group row id; -1 when the intent has no group_id.
     */
    long groupId = -1;
    /**
     * The save progress dialog, created lazily by SaveResultHandler; separate from the dialog that
     * ParseCardTask shows while parsing.
     */
    ProgressDialog2 progressDialog = null;
    /**
     * Built during construction on the UI thread, so messages sent from the save thread are
     * handled on the UI thread.
     */
    Handler handler = new SaveResultHandler(this);

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_save){
            // Each tap starts another save thread.
            new Thread(new SaveCardRunnable(this)).start();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_result_show);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_delete).setVisibility(View.GONE);
        String vCardText = getIntent().getStringExtra("EXTRA_VCARD");
        groupId = getIntent().getLongExtra("group_id", -1);
        // Empty or missing text closes the screen at once.
        if(!TextUtils.isEmpty(vCardText)) {
            new ParseCardTask(vCardText).execute();
        } else {
            finish();
        }
    }


    /**
     * Result 0 means a card was parsed and -1 means nothing usable was found. The task's own
     * vcardText field shadows the activity's: parsing reads the intent text, while
     * generateCardImage writes the activity field.
     */
    class ParseCardTask extends AsyncTask<String, Integer, Integer> {

        final CardPreviewActivity outerActivity = CardPreviewActivity.this;

        private ProgressDialog2 progressDialog;
        private String vcardText = null;
        public ParseCardTask(String vcardText){
            this.vcardText = vcardText;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // vCard text is matched anywhere in the string, and only the first of several entries
            // is kept; MECARD must appear at the start. Any other text leaves cardEntry null.
            if(vcardText.contains("BEGIN:VCARD")){
                ArrayList<VCardEntry> vcardEntryList = VCard.parse(vcardText);
                if(vcardEntryList != null && vcardEntryList.size() > 0){
                    cardEntry = vcardEntryList.get(0);
                }

            } else if(vcardText.startsWith("MECARD:")){
                cardEntry = MeCardParser.parse(vcardText);
            }
            if(cardEntry == null) {
                return -1;
            } else {
                // notes are not saved
                List<NoteData> notes = cardEntry.getNotesList();
                if(notes != null) notes.clear();

                generateCardImage(cardEntry);
            }

            return 0;
        }

        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled, so the user waits for parsing to finish before using
            // the screen.
            progressDialog = new ProgressDialog2(CardPreviewActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.c_tips_obtaining));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            // Errors while dismissing are caught, so the result is still shown.
            try {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Text that cannot be parsed gets a one-button dialog that closes the activity when
            // tapped; the dialog cannot be cancelled, so that button is the only way out.
            if(result == -1){
                AlertDialog.Builder builder = new AlertDialog.Builder(CardPreviewActivity.this);
                builder.setTitle(R.string.c_text_tips);
                builder.setMessage(R.string.c_import_excel_not_support);
                builder.setCancelable(false);
                AppUtils.showDialogPositive(builder,
                        R.string.mycard_first_time_iknow,
                        new FinishOnClickListener(this));
            }else{
                // The card image is left unset when rendering failed.
                if(cardBitmap != null){
                    ((ImageView)findViewById(R.id.img_card)).setImageBitmap(cardBitmap);

                }
                String name = cardEntry.getDisplayName();
                List<OrganizationData> organizations = cardEntry.getOrganizationList();


                TextView nameView = (TextView)findViewById(R.id.tv_card_info_name);
                TextView orgView = (TextView)findViewById(R.id.tv_card_info_org);
                TextView titleName = (TextView)findViewById(R.id.tv_card_info_title);
                setTextOrHide(nameView,name);

                // Only the first organization supplies the title and company; with no
                // organization, both views are hidden.
                if(organizations != null && organizations.size() > 0){
                    OrganizationData org = organizations.get(0);
                    setTextOrHide(titleName,org.titleName);
                    setTextOrHide(orgView,org.companyName);
                } else {
                    orgView.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                }

                List<PhotoData> photos = cardEntry.getPhotoList();
                Bitmap head = null;
                RoundRectImageView headView = (RoundRectImageView)findViewById(R.id.img_card_info_head);
                // Uses the first photo's bytes. If there is no photo or the decode returns null,
                // the avatar falls back to text built from the name.
                if(photos != null && photos.size() > 0){
                    byte[] headData = photos.get(0).photoBytes;
                    if(headData != null)
                        head = BitmapFactory.decodeByteArray(headData, 0, headData.length);
                }
                if(head == null){
                    headView.setTextAvatar(ChatMediaUtils.getNameIndexKey(name),name);
                }else{
                    headView.setImageBitmap(head);
                }

            }

        }

    }


    /**
     * Hides the view for null or empty text; otherwise makes it visible again and sets the text.
     */
    private void setTextOrHide(TextView text, String value){
        if(TextUtils.isEmpty(value)){
            text.setVisibility(View.GONE);
        }else{
            text.setVisibility(View.VISIBLE);
            text.setText(value);
        }
    }

    private void generateCardImage(VCardEntry entry) {
        try {
            if(entry == null) {
                entry = new VCardEntry(-1073741824);
            }

            // Templates are loaded from the card.zip asset on every call, and the default renderer
            // draws the entry. templates.get(0) throws on an empty list, and the catch below
            // absorbs that.
            CardRenderer.loadTemplates(null, getAssets().open("card.zip"));
            List<Template> templates = CardRenderer.getTemplates();
            vcardText = templates.get(0).getId();
            cardBitmap = CardRenderer.renderDefault(entry);

            // For example, a clock reading of 12345 ms gives tmpDir + "/12345.jpg".
            imagePath = PathConstants.tmpDir + "/" + System.currentTimeMillis() + ".jpg";
            FileOutputStream os = new FileOutputStream(imagePath);
            try {
                // Compresses as JPEG at quality 80; the stream is closed even if compress throws.
                cardBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            } finally {
                Util.closeQuietly(os);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns an AccountData that wraps the matching group, or null when no row matches; with the
     * default id -1, only a row whose _id is -1 can match. It runs a content-provider query and is
     * called from the save thread.
     */
    AccountData queryGroupAccount(long groupId) {

        ArrayList<GroupData> groupList = new ArrayList<GroupData>();

        ContentResolver resolver = getContentResolver();
        // groupId is a long, so the concatenated condition is numeric. Rows with sync_state 2 are
        // left out.
        String whereCondition = "_id IN( SELECT _id FROM groups WHERE sync_state!=2 AND _id = " + groupId + ")";
        Cursor cursor = resolver.query(
                ProviderSyncHelper.GroupsCountColumns.CONTENT_URI,
                new String[] { "_id", "group_name", "COUNT", "sync_group_id" },
                whereCondition, null, "group_view_index ASC ");

        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String groupName = cursor.getString(1);
                int groupCount = cursor.getInt(2);
                String syncGroupId = cursor.getString(3);
                // The sync id is trimmed before the comparison, so " MyCards " also gets the
                // localized my-card label.
                if (syncGroupId != null) {
                    syncGroupId = syncGroupId.trim();
                }
                if ("MyCards".equals(syncGroupId)) {
                    groupName = this.getString(R.string.label_mycard);
                }
                GroupData group = new GroupData(id, groupName, groupCount);
                // Each group found is marked as checked.
                group.setChecked(true);
                groupList.add(group);
            }
            } finally {
                cursor.close();
            }
        }

        AccountData account = null;
        if (groupList.size() > 0){
            account = new AccountData(groupList, "com.pelrofen.camcard.CardHolder");
        }

        return account;
    }
}
