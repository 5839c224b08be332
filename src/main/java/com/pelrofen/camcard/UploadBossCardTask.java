/*
 * Builds a JSON upload of a card for a boss account from the front and back photos, the capture
 * location and the edited contact entries, and sends it with the photo files through
 * TianShuAPI.uploadBossCard on a background thread. onPreExecute shows a cancellable progress
 * dialog. doInBackground returns -999 when offline, 0 on success, or the thrown error code, and on
 * 201 it also refreshes boss and secretary info through CloudUtil. onPostExecute dismisses the
 * dialog and turns the code into a toast, a blocking alert, or, on success, finishing the
 * activity. The success path casts context to Activity.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.entity.OrganizationEntity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.EventData;
import com.pelrofen.jcard.IMData;
import com.pelrofen.jcard.NameData;
import com.pelrofen.jcard.NickNameData;
import com.pelrofen.jcard.OrganizationData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.jcard.SnsData;
import com.pelrofen.jcard.WebSiteData;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.util.LocationMarker;
import com.pelrofen.util.ShareUtil;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.progress.ProgressDialog2;

public class UploadBossCardTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Sent as boss_uid at the top level of the payload.
     */
    private String bossUid = null;
    /**
     * Used for the network check, the strings and the UI; onPostExecute casts it to Activity on
     * success.
     */
    Context context = null;
    /**
     * Created in the constructor, shown in onPreExecute, and dismissed in onCancelled or
     * onPostExecute.
     */
    private ProgressDialog2 progressDialog = null;
    private String frontPhotoPath = null;
    private String backPhotoPath = null;
    /**
     * May be null, in which case no takeadr array is sent.
     */
    private LocationMarker takeAddrProvider = null;
    private ProgressDialog2.BackListener progressListener;

    /**
     * Every entry is re-read from its view; entries flagged as deleted are skipped.
     */
    private List<ContactEntry> cards = null;

    public UploadBossCardTask(Context context, String bossUid, String frontPhotoPath, String backPhotoPath, LocationMarker takeAddrProvider, List<ContactEntry> cards) {
        this.bossUid = bossUid;
        this.context = context;
        this.frontPhotoPath = frontPhotoPath;
        this.backPhotoPath = backPhotoPath;
        this.takeAddrProvider = takeAddrProvider;
        this.cards = cards;
        progressDialog = new ProgressDialog2(context);
        // Wired to the dialog's back key in onPreExecute.
        progressListener = new TaskCancelCallback(this);
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Returns before any payload is built; onPostExecute maps -999 to the web error toast.
        if (!Util.isNetworkAvailable(context)) {
            return -999;
        }
        // Stays 0 unless the upload throws, and 0 is treated as success.
        int result = 0;

        // 添加图片
        ArrayList<String> list = new ArrayList<String>();
        // The list holds the photo paths sent with the JSON, front first and then back, matching
        // the size pairs below.
        JSONObject object = new JSONObject();
        try {
            object.put("boss_uid", bossUid);
            // 照片大小信息
            JSONObject photoInfoJo = new JSONObject();
            JSONArray ids = new JSONArray();
            // 照片大小
            long photosize = 1L;

            // The photosize counter starts at 1 and becomes the first number of each size pair. A
            // 5000-byte front gives cardphoto_size [1,5000], and the back pair then starts at
            // 5001; with no front, the back starts at 1.
            if (!TextUtils.isEmpty(frontPhotoPath)) {
                File file = new File(frontPhotoPath);
                if (file.exists()) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(photosize);
                    long fileSize = ShareUtil.getFileSize(frontPhotoPath);
                    jsonArray.put(fileSize);
                    try {
                        photoInfoJo.put("cardphoto_size", jsonArray);
                        list.add(frontPhotoPath);
                        photosize += fileSize;
                        // ids
                        ids.put(IdGenerator.generate() + ".jpg");
                        // Each id array is a generated .jpg name followed by 0.
                        ids.put(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Holds the back photo's id pair; it stays empty when there is no usable back photo.
            JSONArray arr2 = new JSONArray();
            if (!TextUtils.isEmpty(backPhotoPath)) {
                File file = new File(backPhotoPath);
                if (file.exists()) {
                    JSONArray jsonArray2 = new JSONArray();
                    jsonArray2.put(photosize);
                    jsonArray2.put(ShareUtil.getFileSize(backPhotoPath));
                    try {
                        photoInfoJo.put("backphoto_size", jsonArray2);
                        list.add(backPhotoPath);
                        // ids
                        arr2.put(IdGenerator.generate() + ".jpg");
                        arr2.put(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // opt returns null for a missing key, so jpg is added only when at least one photo
            // file exists.
            if((photoInfoJo.opt("cardphoto_size") != null) || (photoInfoJo.opt("backphoto_size") != null)){
                object.put("jpg", photoInfoJo);
            }
            JSONObject vcardJo = new JSONObject();
            JSONArray takeAddrJa = new JSONArray();
            VCardEntry.TakeAddrData taData = null;
            if (takeAddrProvider != null) {
                taData = takeAddrProvider.getAddrData();
            }
            // Fills [latitude, longitude, addressName] only when the provider returned data;
            // otherwise the empty array is dropped later.
            if (taData != null) {
                takeAddrJa.put(taData.latitude);
                takeAddrJa.put(taData.longtitude);
                takeAddrJa.put(taData.addressName);
            }
            JSONArray names = new JSONArray();
            JSONArray nicknames = new JSONArray();
            JSONArray orgs = new JSONArray();
            JSONArray addresses = new JSONArray();
            JSONArray phones = new JSONArray();
            JSONArray emails = new JSONArray();
            JSONArray ims = new JSONArray();
            JSONArray sns = new JSONArray();
            JSONArray websites = new JSONArray();
            JSONArray anniversaries = new JSONArray();
            JSONArray birthdays = new JSONArray();
            // The names come from the last name entry processed, since each name entry overwrites
            // them. The company fields are set by the first organization entry only.
            String lastName = null;
            String firstName = null;
            String companyPy = null;
            String company = null;
            // 联系人
            for (ContactEntry entry : cards) {
                // Pulls the edited view values into the entry before the deleted check. The name,
                // organization and address cases read again after casting.
                entry.readDataFromView();
                if (entry.isDeleted()) {
                    continue;
                }
                // Each type code feeds one array; entries with codes not listed here are left out
                // of the upload.
                switch (entry.type) {
                    case 1: {
                        NameEntity nameEntry = (NameEntity) entry;
                        nameEntry.readDataFromView();

                        lastName = nameEntry.lastName;
                        firstName = nameEntry.firstName;

                        String middleName = nameEntry.middleName;
                        String suffix = nameEntry.nameSuffix;
                        String prefix = nameEntry.namePrefix;

                        NameData data = new NameData(
                                prefix,
                                lastName,
                                middleName,
                                firstName,
                                suffix);
                        data.setPos(nameEntry.formatValues());
                        data.getForamtedName();
                        try {
                            names.put(data.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 9: {
                        NickNameData data = new NickNameData(entry.dataText);
                        data.setPos(entry.formatValues());
                        try {
                            nicknames.put(data.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 4: {
                        OrganizationEntity orgEntry = (OrganizationEntity) entry;
                        orgEntry.readDataFromView();
                        String corp = orgEntry.company;
                        String depart = orgEntry.department;
                        String title = orgEntry.jobTitle;

                        OrganizationData data = new OrganizationData(corp, depart, title, entry.labelType, entry.labelText);
                        data.setPos(orgEntry.formatValues());

                        // The first organization sets both fields, using "" when its company is
                        // empty. That stops later organizations from replacing the company even
                        // when they have one.
                        if (company == null) {
                            if (!TextUtils.isEmpty(corp)) {
                                company = corp;
                                companyPy = Util.getPinyin(corp, false);
                            } else {
                                company = "";
                                companyPy = "";
                            }
                        }
                        try {
                            orgs.put(data.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 3: {
                        AddressEntity addressEntry = (AddressEntity) entry;
                        addressEntry.readDataFromView();

                        String street = addressEntry.street;
                        String city = addressEntry.city;
                        String province = addressEntry.province;
                        String country = addressEntry.country;
                        String zip = addressEntry.postcode;
                        String poBox = addressEntry.pobox;

                        PostalData data = new PostalData(poBox, street, city, province, zip, country, entry.labelType, entry.labelText);
                        data.setPos(addressEntry.formatValues());

                        try {
                            addresses.put(data.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2: {
                        PhoneData data = new PhoneData(entry.dataText, entry.labelType, entry.labelText, true);
                        data.setPos(entry.formatValues());

                        try {
                            phones.put(data.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 5: {
                        EmailData data = new EmailData(entry.dataText, entry.labelType, entry.labelText);
                        data.setPos(entry.formatValues());

                        try {
                            emails.put(data.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 7: {
                        WebSiteData data = new WebSiteData(entry.dataText, entry.labelType, entry.labelText);
                        data.setPos(entry.formatValues());

                        try {
                            websites.put(data.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 6: {
                        IMData data = new IMData(entry.dataText, entry.labelType, entry.labelText);
                        data.setPos(entry.formatValues());

                        try {
                            ims.put(data.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 10: {
                        SnsData data = new SnsData(entry.dataText, entry.labelType, entry.labelText);
                        data.setPos(entry.formatValues());

                        try {
                            sns.put(data.toJSONObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 11: {
                        EventData data = new EventData(entry.dataText, entry.labelType, entry.labelText);
                        data.setPos(entry.formatValues());

                        // Event entries are split by labelType into the birthday and anniversary
                        // arrays.
                        try {
                            int evtType = entry.labelType;
                            // label type 3 marks a birthday
                            if (evtType == 3) {
                                birthdays.put(data.toJSONObject());
                            } else {
                                anniversaries.put(data.toJSONObject());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
            try {
                // Keys for empty arrays are omitted instead of being sent as [].
                putArrayIfNotEmpty("cardphoto", vcardJo, ids);
                putArrayIfNotEmpty("backphoto", vcardJo, arr2);
                putArrayIfNotEmpty("takeadr", vcardJo, takeAddrJa);
                putArrayIfNotEmpty("name", vcardJo, names);
                putArrayIfNotEmpty("nickname", vcardJo, nicknames);
                putArrayIfNotEmpty("org", vcardJo, orgs);
                putArrayIfNotEmpty("address", vcardJo, addresses);
                putArrayIfNotEmpty("telephone", vcardJo, phones);
                putArrayIfNotEmpty("email", vcardJo, emails);
                putArrayIfNotEmpty("im", vcardJo, ims);
                putArrayIfNotEmpty("sns", vcardJo, sns);
                putArrayIfNotEmpty("weburl", vcardJo, websites);
                putArrayIfNotEmpty("anniversary", vcardJo, anniversaries);
                putArrayIfNotEmpty("birthday", vcardJo, birthdays);
                // Pinyin of the last name (flag true) and first name (flag false), joined by a
                // space and trimmed; with only a first name "li" the result is "li", not " li".
                String namePy = Util.getPinyin(lastName, true);
                String firstNamePy = Util.getPinyin(firstName, false);
                namePy = new StringBuilder()
                        .append(TextUtils.isEmpty(namePy) ? "" : namePy)
                        .append(' ')
                        .append(TextUtils.isEmpty(firstNamePy) ? "" : firstNamePy)
                        .toString().trim();
                vcardJo.put("namepy", namePy);
                // With no organization entries, both values are null, and org.json's put with a
                // null value removes the key, so corppy and corpsort are left out.
                vcardJo.put("corppy", companyPy);
                vcardJo.put("corpsort", company);
                // Seconds with three decimals, for example 12345 ms becomes "12.345";
                // Locale.ENGLISH keeps the decimal point a dot.
                double timecreate = System.currentTimeMillis();
                timecreate /= 1000.0;
                vcardJo.put("timecreate", String.format(Locale.ENGLISH, "%.3f", timecreate));
                vcardJo.put("cardstate", 4);
                vcardJo.put("source", 3);
                vcardJo.put("author", "PelroFen_Android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a JSONException hit the inner block, the partly filled vcard is still attached
            // and sent.
            object.put("vcard", vcardJo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            Log.e("UploadBossCardTask", object.toString());
            // Sends the JSON text together with the photo paths; a TianShuException's error code
            // becomes the task result.
            TianShuAPI.uploadBossCard(object.toString(), list);
        } catch (TianShuException e) {
            e.printStackTrace();
            result = e.getErrorCode();
        }
        // 201 both triggers this refresh and, in onPostExecute, the boss-card error alert.
        if (result == 201) {
            CloudUtil.queryBossAndSecInfo(context);
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (progressDialog != null) {
            try {
                // If dismissing throws, the method returns without any toast, alert or navigation.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (context != null) {
            if (result == 0) {
                Toast.makeText(context, R.string.cc_62_0107d, Toast.LENGTH_SHORT).show();
                // Requires context to be an Activity. BcrCaptureActivity is opened unless
                // EXTRA_SWITCH_MODE_SECRET is true; the activity finishes in either case.
                if (((Activity) context).getIntent() != null && !((Activity) context).getIntent().getBooleanExtra("EXTRA_SWITCH_MODE_SECRET", false)) {
                    Intent intent = new Intent(context, BcrCaptureActivity.class);
                    intent.putExtra("EXTRA_SHOW_SWITCHER", false);
                    intent.putExtra("EXTRA_IS_TAKE_BOSS_CARDS", true);
                    context.startActivity(intent);
                }
                ((Activity) context).finish();
            } else if (result == -999) {
                // -999 comes only from the network check at the start of doInBackground.
                Toast.makeText(context, R.string.c_web_page_eror, Toast.LENGTH_SHORT).show();
            } else if (result == 201) {
                // Shows the boss-card error alert; because it is not cancelable and ignores
                // outside touches, the OK button with DialogCancelListener is the only way to
                // close it.
                AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
                mDialog.setTitle(R.string.dlg_title);
                mDialog.setMessage(context.getString(R.string.cc_me_1_2_send_boss_card_error_message));
                mDialog.setPositiveButton(R.string.ok_button, new DialogCancelListener(this));
                Dialog dialog = mDialog.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                // Covers every other error code returned by the upload.
                Toast.makeText(context, R.string.c_text_send_failed_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is visible throughout the
        // upload; back presses go to progressListener.
        String msg = context.getString(R.string.c_im_msg_sending);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.setBackListener(progressListener);
        progressDialog.setStyle(0);
        progressDialog.show();
    }

    /**
     * Adds the array under the key only when it has elements; a JSONException is logged and the
     * key is skipped.
     */
    private void putArrayIfNotEmpty(String key, JSONObject jb, JSONArray ja) {
        if (ja.length() > 0) {
            try {
                jb.put(key, ja);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
