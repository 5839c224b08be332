/*
 * Edits the my-card profile fields: nickname, gender, hometown and birthday. onCreate loads the
 * hometown/gender row (mimetype 24) and the birthday row (mimetype 11, data2 3) from the contacts
 * provider and keeps their row ids. Clicks open a gender list, a location picker or a date picker,
 * and location results arrive through onReply. Back and home check the modified flag and offer to
 * save. Saving runs SaveProfileTask, which submits a JSON edit to the card service and, only on
 * success, writes the same values to the provider rows and finishes the activity.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.cardinfo.views.VisibleFieldDatePicker;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.discoverymodule.fragments.ChooseDoubleItemDialogFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.Birthday;
import com.pelrofen.jcard.NickNameData;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.connection.HierarchyItem;

import androidx.appcompat.app.AlertDialog;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditCardOtherInfoActivity extends ActionBarActivity implements ConnectionListener, View.OnClickListener{

    private final int[] pickerValues = { 0, 0, 0 };
    /**
     * Current hometown selection, loaded from data5/data6 and replaced by onReply.
     */
    private String province = null;
    private String city = null;
    String gender = null;

    /**
     * Birthday text as loaded from the provider; checkModified compares the birthday view against
     * it.
     */
    private String birthday = null;
    /**
     * Set by onReply and checkModified and never reset in this class, so once true every later
     * back or home press prompts.
     */
    boolean modified = false;

    /**
     * Stays -1 when the intent has no contact_id extra; only values above 0 trigger loading.
     */
    private long contactId = -1;


    TextView genderView = null;
    TextView birthdayView = null;
    private TextView nativePlaceView = null;
    private EditText nickNameView = null;


    /**
     * -1 means no provider row is known; SaveProfileTask updates the row when the id is above 0
     * and inserts a new one otherwise.
     */
    private long birthdayRowId = -1;
    private long hometownRowId = -1;


    /**
     * 检查是否更改过信息
     */
    private void checkModified(){
        // Only the birthday text is compared here; the nickname field is not part of this check.
        String bir = birthdayView.getText().toString().trim();
        if (!Util.isEqual(this.birthday, bir)){//检查生日信息是否变更
            modified = true;
        }
    }

     /**
      * The nickname and birthday come from the views, while gender and hometown come from fields;
      * the task copies them, so later edits do not affect this save.
      */
     final void saveInfo(){
        String nickName = AppUtils.getTrimmedText(this.nickNameView);
        String letter = birthdayView.getText().toString().trim();
        (new SaveProfileTask(this, nickName, gender, province, city,letter)).execute(new String[0]);
    }

    /**
     * 显示未保存数据的对话框
    */
    private void showUnsavedDialog() {
        final AlertDialog.Builder builder = AppUtils.createAlertBuilderWithMessage(this, R.string.a_dialog_title_error, R.string.c_content_changed_save_or_not);
        builder.setPositiveButton(R.string.button_save, new SaveOtherInfoListener(this));
        AppUtils.showDialogSingleButton(builder, R.string.cancle_button, new FinishOtherInfoListener(this));
    }

    @Override
    public void onBackPressed() {
        // checkModified must run first, because a birthday change only sets modified here.
        checkModified();
        if (modified) {
            showUnsavedDialog();
        } else super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_sex:
                AlertDialog.Builder gender_builder = new AlertDialog.Builder(EditCardOtherInfoActivity.this);
                gender_builder.setItems(getResources().getStringArray(R.array.array_gender_description), new GenderSelectListener(this));
                gender_builder.setTitle(R.string.cc_62_gender);
                gender_builder.create().show();
                break;
            case R.id.tv_native_place:
                // The fragment starts from the current province and city.
                ChooseDoubleItemDialogFragment.newInstance(province, city, 0, 0).show(getSupportFragmentManager(), "EditCardOtherInfoActivity_choose_location");
                break;
            case R.id.btn_birthday:
                String dateStr = birthdayView.getText().toString();
                // Unreadable or empty text falls back to parseBirthday's default date, so the
                // picker always gets a year, a zero-based month and a day.
                int[] date = parseBirthday(dateStr);
                VisibleFieldDatePicker picker = new VisibleFieldDatePicker( this, 3, new OtherInfoDateSetListener(this), date[0], date[1], date[2]);
                picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.c_btn_capture_cancel), new CancelOtherInfoListener(this));
                picker.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.c_msg_logout_clean_data), new ClearOtherInfoListener(this));
                picker.setFieldVisibility(picker, pickerValues);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_edit_card_other_info);

        nickNameView = (EditText) findViewById(R.id.edt_nick_name);
        genderView = (TextView) findViewById(R.id.tv_sex);
        nativePlaceView = (TextView) findViewById(R.id.tv_native_place);
        birthdayView = (TextView) findViewById(R.id.btn_birthday);
        birthdayView.setOnClickListener(this);

        genderView.setOnClickListener(this);
        nativePlaceView.setOnClickListener(this);

        Intent intent = getIntent();
        // The default of -1 fails the check below, so a missing extra leaves every view empty.
        contactId = intent.getLongExtra("contact_id", -1);
        if(contactId > 0){
            Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
            // The selection narrows rows to the hometown (24) and birthday (11) mimetypes; if
            // several rows match, the last one read wins.
            Cursor c = getContentResolver().query(uri, null, "content_mimetype IN(24,11)", null, null);
            if(c != null){
                int idIndex = c.getColumnIndex("_id");
                int mimetypeIndex = c.getColumnIndex("content_mimetype");
                while (c.moveToNext()){
                    int type = c.getInt(mimetypeIndex);
                    long rowId = c.getLong(idIndex);
                    if(type == 24){
                        hometownRowId = rowId;
                        province = c.getString(c.getColumnIndex("data5"));
                        city = c.getString(c.getColumnIndex("data6"));
                        // The place text is shown when either part is present; with both empty the
                        // view is cleared.
                        if (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(province)) {
                            AppUtils.setTextFromBuilder(new StringBuilder().append(province), city, nativePlaceView);
                        } else {
                            nativePlaceView.setText("");
                        }
                        gender = c.getString(c.getColumnIndex("data9"));
                        if (TextUtils.isEmpty(gender)){
                            genderView.setText("");
                        }else{
                            genderView.setText(Util.getGenderLabel(getResources(), gender));
                        }
                    } else if (type == 11) {
                        int birthdayType = c.getInt(c.getColumnIndex("data2"));
                        // Only birthday rows whose data2 is 3 are taken; other type-11 rows are
                        // ignored.
                        if(birthdayType == 3){
                            birthdayRowId = rowId;
                            birthday = c.getString(c.getColumnIndex("data1"));
                            if (TextUtils.isEmpty(birthday)){
                                birthdayView.setText("");
                            }else{
                                birthdayView.setText(birthday);
                            }
                        }
                    }
                }
                c.close();
            }
        }
        // The international version hides the hometown section, but any loaded province and city
        // are still sent on save.
        if (AppConfig.getInstance().isInternationalVersion()){
            findViewById(R.id.hometown).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemId = item.getItemId();
        // checkModified runs for every menu item, so a later home press sees an up-to-date flag.
        checkModified();
        if ((itemId == android.R.id.home)){
            if (modified) {
                showUnsavedDialog();
                return true;
            }
        }
        if (itemId == R.id.menu_save){
            saveInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects yyyyMMdd, with or without dashes. For example, "1990-05-17" becomes "19900517" and
     * gives {1990, 4, 17}, with the month zero-based for the picker. Null, empty, too short or
     * non-numeric text returns {1984, 10, 9}.
     */
    public int[] parseBirthday(String date) {
        if (TextUtils.isEmpty(date)){
            date = "";
        }
        date = date.replaceAll("-", "").trim();
        int year = 1984, month = 10, day = 9;
        try {
            // defaults are kept unless the whole date parses
            int parsedYear = Integer.parseInt(date.substring(0,4));
            int parsedMonth = Integer.parseInt(date.substring(4,6)) - 1;
            // The day is parsed last, so once it succeeds nothing else can throw and all three
            // values are assigned together.
            day = Integer.parseInt(date.substring(6));
            month = parsedMonth;
            year = parsedYear;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return new int[]{year, month, day};
    }

    /**
     * Connection errors are ignored, and the hometown stays as it was.
     */
    @Override
    public void onError(int connId) {

    }

    @Override
    public void onReply(int connId, HierarchyItem province, HierarchyItem city) {
        // Only connId 0 is handled. The modified flag is set only when the province or city
        // actually differs, so picking the same place again does not trigger the save prompt.
        switch (connId){
            case 0:
                String cityName = city.toString();
                String provinceName = province.toString();
                if (!TextUtils.equals(cityName, this.city)
                        || !TextUtils.equals(provinceName, this.province)){
                    this.province = provinceName;
                    this.city = cityName;
                    AppUtils.setTextFromBuilder(new StringBuilder().append(this.province), this.city, nativePlaceView);
                    modified = true;
                }
        }
    }


    /**
     * Works on copies of the values taken at construction, but reads the outer activity's
     * hometownRowId and birthdayRowId when writing to the provider.
     */
    private class SaveProfileTask extends AsyncTask {
        private ProgressDialog2 progressDialog = null;
        private Context con = null;
        private String gender = null;
        private String province = null;
        private String city = null;
        private String birthday = null;
        private String nickName = null;

        public SaveProfileTask(Context con, String nickName, String gender, String province, String city, String birthday) {
            this.nickName = nickName;
            this.gender = gender;
            this.province = province;
            this.city = city;
            this.birthday = birthday;
            this.con = con;
            this.progressDialog = new ProgressDialog2(con);
        }

        @Override
        protected Object doInBackground(Object... params) {
            String[] strs = (String[]) params;
            JSONObject jsonObject = new JSONObject();
            try {
                // An empty gender or nickname is left out of the request. The hometown is always
                // put, and org.json drops a key whose value is null.
                if (!TextUtils.isEmpty(gender)){
                    jsonObject.put("gendor", gender);
                }
                if (!TextUtils.isEmpty(nickName)){
                    jsonObject.put("nickname", new JSONArray().put(new NickNameData(nickName).toJSONObject()));
                }
                jsonObject.put("hometown_province", province);
                jsonObject.put("hometown_city", city);
                // An empty birthday is sent as an empty array rather than left out, matching the
                // local delete of the birthday row below.
                if (!TextUtils.isEmpty(birthday)){
                    Birthday letter = new Birthday(birthday);
                    JSONArray array = new JSONArray();
                    array.put(letter.toJSONObject());
                    jsonObject.put("birthday", array);
                }else {
                    jsonObject.put("birthday", new JSONArray());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApiContent editResult = CardServiceApi.submitECardEdit(jsonObject);

            // The local provider is written only when the service returns ret 0.
            if (editResult.ret == 0) {
                Uri uri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
                ContentResolver resolver = con.getContentResolver();
                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(gender)){
                    values.put("data9", gender);
                }
                // The hometown is written only if at least one part is non-empty, so clearing both
                // leaves the stored row as it was.
                if (!TextUtils.isEmpty(province) || !TextUtils.isEmpty(city)){
                    values.put("data5", province);
                    values.put("data6", city);
                }
                // values holds gender and/or hometown. The known row is updated, or else a new
                // mimetype-24 row is inserted for the user's own card.
                if (values.size() > 0){
                    if (hometownRowId > 0) {
                        resolver.update(uri, values, AppUtils.newBuilderOf("_id=").append(hometownRowId).toString(), null);
                    } else {
                        values.put("contact_id", Util.getMyCardId(con));
                        values.put("content_mimetype", 24);
                        resolver.insert(uri, values);
                    }

                }
                // For the birthday, an existing row is updated, a missing row is inserted with
                // data2 3, and an empty birthday deletes the known row.
                if (!TextUtils.isEmpty(birthday)) {
                    values.clear();
                    values.put("data1", birthday);
                    if (birthdayRowId > 0){
                        resolver.update(uri, values, AppUtils.newBuilderOf("_id=").append(birthdayRowId).toString(), null);
                    } else if (!TextUtils.isEmpty(birthday)){
                        values.put("contact_id", Util.getMyCardId(con));
                        values.put("content_mimetype", 11);
                        values.put("data2", 3);
                        resolver.insert(uri, values);
                    }
                } else if (birthdayRowId > 0) {
                    resolver.delete(uri, "_id=?", new String[]{String.valueOf(birthdayRowId)});
                }
                // The update targets the card's mimetype-9 rows; if none matched, a new row is
                // inserted. An empty nickname leaves the stored one untouched.
                if (!TextUtils.isEmpty(nickName)) {
                    values.clear();
                    values.put("data1", nickName);
                    String[] myCard = {String.valueOf(Util.getMyCardId(con))};
                    if (resolver.update(uri, values, "contact_id=? AND content_mimetype=9", myCard) == 0) {
                        values.put("contact_id", Util.getMyCardId(con));
                        values.put("content_mimetype", 9);
                        resolver.insert(uri, values);
                    }
                }
            }
            return editResult;
        }

        @Override
        protected void onPostExecute(Object result) {
            ECardEditResult commitResult = (ECardEditResult) result;
            try {
                // Any exception from dismiss is caught and printed, so the result is still
                // handled.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Success closes the screen. Failure keeps it open and shows a network-error toast
            // when no network is available, or a submit-failed toast otherwise.
            if (commitResult.ret == 0) {
                finish();
            } else {
                if (!Util.isNetworkAvailable(con)) {
                    Toast.makeText(con, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(con, R.string.cc_632_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }
    }

}
