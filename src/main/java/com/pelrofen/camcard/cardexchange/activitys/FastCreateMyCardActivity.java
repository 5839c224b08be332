/*
 * Builds or completes the signed-in user's own card in two screens: step one takes name, company,
 * job title and phone, and step two takes region, industry and avatar. loadCardData reads the
 * card's stored rows into fields, views and recordIds, and the text watcher turns the next button
 * on or off while step one is visible. Both buttons run SaveMyCardTask, which first sends edits to
 * the server through CardServiceApi and then writes the matching provider rows in one applyBatch;
 * saveCompanyInfo adds the company row to the same batch. onSaveFinished then either moves to step
 * two or finishes with a result. SendMessageTask and Operation form a separate background job that
 * sends a list of text messages.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import com.pelrofen.util.DownloadUrlUtil;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.cloud.AppConfig;
import app.cloud.BackgroundWorkService;
import app.util.net.http.HttpUtil;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.MyCardBindHelper;
import com.pelrofen.camcard.mycard.activities.ChooseIndustryActivity;
import com.pelrofen.camcard.mycard.activities.CityLocationActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.NameData;
import com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.TextMsg;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.ImagePickCropUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, editor-action and text listener, so onClick, onEditorAction and
 * onTextChanged each branch on the view that fired. Step one is firstStepLayout (with the photo
 * entry takePhotoLayout) and step two is secondStepLayout; only one of them is shown at a time.
 */
public class FastCreateMyCardActivity extends ActionBarActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher {
    private static String TAG = "FastCreateMyCardActivity";

    /**
     * Name editor bound to myCard. hasUnsavedChanges and onTextChanged read its et_display_name
     * child directly.
     */
    private View nameField;

    ImageView avatarView;
    TextView addHeadLabel;

    private Button doneButton;

    private Button nextButton;

    private LinearLayout firstStepLayout;
    private LinearLayout secondStepLayout;
    private LinearLayout takePhotoLayout;

    AutoCompleteTextView companyEdit;
    private AutoCompleteTextView positionEdit;
    private EditText phoneEdit;

    /**
     * Province and city come from the region row or from the region picker result. Outside the
     * international version both must be non-empty before updateSubmitButton enables done.
     */
    private String provinceName;
    private String cityName;
    /**
     * Phone rows other than the edited mobile, and all e-mail rows. A save appends them to the
     * server arrays only when those arrays were already created for a new value.
     */
    private ArrayList<PhoneData> phoneList = new ArrayList<PhoneData>();
    private ArrayList<EmailData> emailList = new ArrayList<EmailData>();
    /**
     * First company row that was accepted by loadCardData. It stays null when there is none, and
     * saveCompanyInfo then creates an empty one.
     */
    private ECardCompanyInfo companyInfo = null;
    /**
     * Parsed value of the first mobile row. The typed phone is sent only when it differs from
     * this.
     */
    private String originalPhone = null;

    /**
     * Baselines for hasUnsavedChanges. They start empty, so on a new card any typed name, company
     * or title counts as a change.
     */
    private String originalName = "";
    private String originalCompany = "";
    private String originalTitle = "";
    
    /**
     * Thumbnail and large avatar paths of the stored avatar row. The temp paths, when set, are
     * shown in their place and on the final save replace them on disk.
     */
    private String avatarPath;
    
    String largeAvatarPath;
    String tempLargeAvatarPath;
    
    private String industryCode;
    private String industryName;

    private TextView industryView;
    private TextView regionView;

    /**
     * E-mail or phone of the current account. Whether it contains "@" decides if it is handled as
     * an e-mail or as a phone.
     */
    private String accountContact = "";
    /**
     * Cleared only when loadCardData opens step two directly. onSaveFinished leaves it set, and
     * the back and home handlers branch on it.
     */
    private boolean isFirstStep = true;
    boolean fromVerifyCode = false;

    /**
     * Set just before starting capture. onResume finishes the activity when a card exists by then.
     */
    private boolean waitingForPhoto = false;
    /**
     * The value 0x09 is 9, the same default that onCreate uses for the EXTRA_FROM extra.
     */
    private int fromType = 0x09;
    private boolean isCompanyAuth = false;
    /**
     * Stays -1 or 0 while there is no card. SaveMyCardTask sets it after inserting a card row and
     * puts it back to -1 when the server rejects a brand-new card.
     */
    private long cardId = -1;
    /**
     * loadCardData always assigns this, so it is non-null for the rest of the screen's life.
     */
    private NameEntity myCard;
    
    String tempAvatarPath;
    private SuggestAdapter companySuggestAdapter;
    /**
     * SuggestAdapter.getView highlights this keyword only when it is longer than one character.
     */
    String searchKeyword;
    /**
     * Taken from the SHOW_STEP_TWO extra. It makes loadCardData open step two even when step one
     * is incomplete.
     */
    private boolean showStepTwo = false;
    /**
     * Image loader created afresh on each loadCardData call and used to fill avatarView from the
     * avatar row.
     */
    private ImageLoader2 dialogManager = null;
    private boolean needSaveMenu = false;

    /**
     * Provider row ids by slot: 0 avatar, 1 name, 2 edited mobile, 4 company, 5 region and
     * industry. A slot of 0 makes the save insert a new row; a positive slot makes it update that
     * row.
     */
    private long[] recordIds = new long[6];
    /**
     * Indexes into the applyBatch results for the company operation and the phone operation; -1
     * means that operation was not added. positionOperationIndex holds the phone operation's
     * index.
     */
    int companyOperationIndex;
    int positionOperationIndex;

    /**
     * Static, so these values are shared by every instance of this activity. loadCardData and
     * SaveMyCardTask fill them from OauthLoginHelper.
     */
    private static String thirdPartyMobile;
    private static String thirdPartyEmail;
    private static String thirdPartyName;
    private static String thirdPartyAvatarUrl;

    /**
     * For fromType 88 the company text goes back in the result intent. For 25 and 99 the card
     * holder is opened before finish.
     */
    final void finishWithResult() {
        if (fromType == 88) {
            Intent intent = new Intent();
            String companyName=companyEdit.getText().toString();
            Util.d(TAG,"mAutoCompleteTvCompany:"+companyName);
            intent.putExtra("PersonalCenterFragment.gotoOneCompany", companyName);
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            this.setResult(Activity.RESULT_OK);
        }
        if (fromType == 25
                || fromType == 99) {
            ImIntents.openCardHolder(this, true);
        }
        this.finish();
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to pass.
     */
    final void hideKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) super
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Reads the existing card into the form, then works out the name entity and which step to
     * show. Reloading appends to phoneList and emailList again, since they are never cleared here.
     */
    private void loadCardData() {
        dialogManager = ImageLoader2.create(new Handler());
        // With no card only the account contact can prefill the phone, in the else branch.
        if (cardId > 0) {
            Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
            // One row per data item. The mime type chooses how data1 to data16 are read, for
            // example as the avatar paths, name parts, phone or company fields.
            Cursor cursor = getContentResolver().query(uri, null,
                    "content_mimetype IN(15,5,1,2,5,4,14,24)", null, null);
            boolean hasPhoneData = false;
            if (cursor != null) {
                int idIdx = cursor.getColumnIndex("_id");
                int mimeIdx = cursor.getColumnIndex("content_mimetype");
                int typeIdx = cursor.getColumnIndex("data2");
                int dataIdx = cursor.getColumnIndex("data1");
                
                boolean hasCompanyData = false;

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIdx);
                    int mime = cursor.getInt(mimeIdx);
                    int type = cursor.getInt(typeIdx);
                    String data = cursor.getString(dataIdx);

                    final int mimetype = mime;
                    // Avatar row: data1 is the thumbnail path, data3 the large path, and data4 a
                    // key turned into a download URL for the loader.
                    if (mimetype == 15) {
                        recordIds[0] = id;
                        avatarPath = data;
                        largeAvatarPath = cursor.getString(cursor
                                .getColumnIndex("data3"));
                        // The image is requested only when a thumbnail path is stored.
                        if (!TextUtils.isEmpty(data)) {
                            String url = DownloadUrlUtil.getDownloadUrl(this,
                                    cursor.getString(cursor
                                            .getColumnIndex("data4")));
                            dialogManager.loadImage(data, url, null, avatarView,
                                    new AvatarLoadListener(this), false, null, null, 0, 2);
                        }
                    } else if (mimetype == 1) {
                        // Name row. Its parts fill myCard, and its display text becomes the
                        // baseline for change detection.
                        recordIds[1] = id;
                        String firstName = cursor.getString(cursor
                                .getColumnIndex("data2"));
                        String middleName = cursor.getString(cursor
                                .getColumnIndex("data3"));
                        String lastName = cursor.getString(cursor
                                .getColumnIndex("data5"));
                        String namePrefix = cursor.getString(cursor
                                .getColumnIndex("data6"));
                        String displayName = cursor.getString(cursor
                                .getColumnIndex("data4"));
                        myCard = new NameEntity(displayName, firstName, lastName, middleName,
                                namePrefix,
                                null);
                        // The loaded name row is saved back as an update of that row.
                        myCard.setState(2);
                        myCard.setRowId(id);
                        originalName = myCard.getData();
                    } else if (mimetype == 2) {
                        if (!TextUtils.isEmpty(data)) {
                            // Only the first non-empty phone of type 2 or 17 becomes the edited
                            // phone, and the edit box is then hidden. For rows "A" (type 2) and
                            // "B" (type 17), A is edited and B goes into phoneList.
                            if (!hasPhoneData
                                    && (type == 2 || type == 17)) {
                                recordIds[2] = id;
                                hasPhoneData = true;
                                SelectEmailOrMobileEntity result = Util.parseContactData(this, data);
                                // originalPhone is the mData that Util.parseContactData returns,
                                // so it can differ from the raw data1 text.
                                originalPhone = result.mData;
                                phoneEdit.setText(originalPhone);
                                phoneEdit.setVisibility(View.GONE);
                            } else {
                                String typeLabel = Util.getTypeLabel(getResources(),
                                        2, type);
                                PhoneData phoneData = new PhoneData(data, type, typeLabel);
                                phoneList.add(phoneData);
                            }
                        }
                    } else if (mimetype == 5) {
                        if (!TextUtils.isEmpty(data)) {
                            String typeLabel = Util.getTypeLabel(getResources(),
                                    5, type);
                            EmailData emailData = new EmailData(data, type, typeLabel);
                            emailList.add(emailData);
                        }
                    } else if (mimetype == 4
                            && !hasCompanyData) {
                        String company = cursor.getString(cursor
                                .getColumnIndex("data6"));
                        String title = cursor.getString(cursor
                                .getColumnIndex("data4"));
                        String id1 = cursor.getString(cursor
                                .getColumnIndex("data8"));
                        String id2 = cursor.getString(cursor
                                .getColumnIndex("data9"));
                        String department = cursor.getString(cursor
                                .getColumnIndex("data5"));
                        String address = cursor.getString(cursor
                                .getColumnIndex("data15"));
                        int state = cursor.getInt(cursor
                                .getColumnIndex("data16"));
                        // Any state other than 1 is normalised to 2 before it goes into
                        // ECardCompanyInfo.
                        if (state != 1) {
                            state = 2;
                        }
                        String phone = cursor.getString(cursor
                                .getColumnIndex("data13"));
                        String email = cursor.getString(cursor
                                .getColumnIndex("data14"));
                        // When IS_COMPANY_AUTH is set and the row has an e-mail, the row is not
                        // taken: companyInfo stays null, the fields stay empty and slot 4 stays 0.
                        // The save then inserts a new company row.
                        if (!isCompanyAuth || TextUtils.isEmpty(email)) {
                            recordIds[4] = id;
                            companyInfo = new ECardCompanyInfo(id1, id2, company, department, title,
                                    address, state, phone, email);
                            companyEdit.setText(company);
                            positionEdit.setText(title);
                            originalCompany = company;
                            originalTitle = title;
                        }
                        hasCompanyData = true;
                    } else if (mimetype == 14) {
                        // nothing is read from this type
                    } else if (mimetype == 24) {
                        // Region and industry row: data3 province, data4 city, data2 industry
                        // code. The industry name comes from IndustryCache.
                        recordIds[5] = id;
                        provinceName = cursor.getString(cursor
                                .getColumnIndex("data3"));
                        cityName = cursor.getString(cursor
                                .getColumnIndex("data4"));
                        industryCode = cursor.getString(cursor
                                .getColumnIndex("data2"));
                        // Without a code the name is not looked up, so industryView keeps its
                        // hint.
                        if (!TextUtils.isEmpty(industryCode)) {
                            industryName = IndustryCache.getInstance().getIndustryName(
                                    industryCode);
                        }
                        if (!TextUtils.isEmpty(industryName)) {
                            industryView.setText(industryName);
                        }
                        // The region text is shown only when both province and city are present.
                        if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                            AppUtils.setTextFromBuilder(new StringBuilder().append(provinceName),
                                    cityName,
                                    regionView);
                        }
                    }
                }

                cursor.close();
            }

            // For an existing card the account contact fills the phone only if no mobile row was
            // found and it is not an e-mail. The phone box then stays visible and editable.
            BcrApplication.AccountState state = ((BcrApplication)getApplication()).getCurrentAccount();
            if (state.getEmail() != null) {
                accountContact = state.getEmail();

                if (!hasPhoneData && !accountContact.contains("@")) {
                    phoneEdit.setText(accountContact);
                }
            }

        } else {
            BcrApplication.AccountState state = ((BcrApplication)getApplication()).getCurrentAccount();
            if (state.getEmail() != null) {
                accountContact = state.getEmail();

                // A phone-type account contact on a new card is filled in and hidden, so it is not
                // typed twice.
                if (!accountContact.contains("@")) {
                    phoneEdit.setText(accountContact);
                    phoneEdit.setVisibility(View.GONE);
                }
            }
        }

        // With no name row, a starting name is built from the OAuth values. When either of the
        // last two is present both are passed; otherwise the display-name value alone is used;
        // otherwise the entity is empty.
        if (myCard == null) {
            thirdPartyMobile = OauthLoginHelper.getDisplayName(FastCreateMyCardActivity.this);
            thirdPartyEmail = OauthLoginHelper.getFirstName(FastCreateMyCardActivity.this);
            thirdPartyName = OauthLoginHelper.getLastName(FastCreateMyCardActivity.this);
            if (!TextUtils.isEmpty(thirdPartyEmail) || !TextUtils.isEmpty(thirdPartyName)) {
                myCard = new NameEntity(null, thirdPartyEmail, null, thirdPartyName, null);
            } else if (!TextUtils.isEmpty(thirdPartyMobile)) {
                myCard = new NameEntity(null, thirdPartyMobile, null, null, null);
            } else {
                myCard = new NameEntity(null, null, null, null, null);
            }
        }

        // Binds the entity into the name editor. bindExistingView comes before the field checks
        // below, which rely on myCard being bound.
        myCard.bindExistingView(nameField, null);
        View extraView = nameField.findViewById(R.id.ll_mycard_extra);
        extraView.setVisibility(View.GONE);
        CloudUtil.sendBehavior(this, 110071);
        if (fromVerifyCode) {
            CloudUtil.sendBehavior(this, 110076);
        }
        // && binds tighter than ||, so step two opens when name, phone, title and company are all
        // filled, or whenever showStepTwo is set. Example: an empty title with showStepTwo true
        // still opens step two.
        if (myCard.hasEnteredName() && !TextUtils.isEmpty(phoneEdit.getText())
                && !TextUtils.isEmpty(positionEdit.getText()) &&
                !TextUtils.isEmpty(companyEdit.getText()) || showStepTwo) {
            firstStepLayout.setVisibility(View.GONE);
            secondStepLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(avatarPath)) {
                addHeadLabel.setVisibility(View.GONE);
            }
            takePhotoLayout.setVisibility(View.GONE);
            isFirstStep = false;
            getSupportActionBar().setTitle(getString(R.string.cc_base_1_3_create_my_ecard));
            // Sets done from the values just loaded, because step two can be shown without any
            // picker result.
            updateSubmitButton();

            CloudUtil.sendBehavior(this, 110073);
            if (fromVerifyCode) {
                CloudUtil.sendBehavior(this, 110087);
            }
        }
    }

    /**
     * Compares the current name, company and title with the loaded baselines. A visible non-empty
     * phone always counts as a change, even when it was prefilled from the account.
     */
    private boolean hasUnsavedChanges() {
        String name = ((EditText)nameField.findViewById(R.id.et_display_name)).getText().toString();
        String company = companyEdit.getText().toString();
        String title = positionEdit.getText().toString();
        if (!name.equals(originalName))
            return true;
        if (!company.equals(originalCompany))
            return true;
        if (!title.equals(originalTitle))
            return true;
        if (phoneEdit.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only switches views and the title. isFirstStep is not reset, so back and home keep using the
     * same branch.
     */
    private void showFirstStep() {
        firstStepLayout.setVisibility(View.VISIBLE);
        if (cardId > 0) {
            takePhotoLayout.setVisibility(View.GONE);
        } else {
            takePhotoLayout.setVisibility(View.VISIBLE);
        }

        secondStepLayout.setVisibility(View.GONE);
        getSupportActionBar().setTitle(getString(R.string.cc_base_1_3_create_my_ecard));
    }

    /**
     * Not cancelable, so the user must pick continue or give up. AppUtils adds the give-up button
     * and shows the dialog.
     */
    private void confirmDiscard() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.cc_659_sure_to_exit_body);
        builder.setTitle(R.string.dlg_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.cc_659_continue_edit, new ContinueEditListener(this));
        AppUtils.showDialogSingleButton(builder, R.string.cc_659_give_up, new GiveUpListener(this));
    }

    /**
     * Outside the international version, done stays disabled until province, city, industry code
     * and name are all set. isRequiredFilled then adds the avatar rule. Example: international,
     * fromType 101 and no avatar gives disabled.
     */
    final void updateSubmitButton() {
        boolean enable = true;
        if (!AppConfig.getInstance().isInternationalVersion()) {
            if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(provinceName)
                    || TextUtils.isEmpty(industryCode) || TextUtils.isEmpty(industryName)) {
                enable = false;
            }
        }
        if (enable) {
            enable = isRequiredFilled();
        }
        doneButton.setEnabled(enable);
    }

    /**
     * Deletes whichever temp avatar files still exist on disk. Null paths are skipped.
     */
    void deleteTempFiles() {
        if (tempAvatarPath != null) {
            File tempAvatarFile = new File(tempAvatarPath);
            if (tempAvatarFile.exists()) {
                tempAvatarFile.delete();
            }
        }
        if (tempLargeAvatarPath != null) {
            File tempLargeAvatarFile = new File(tempLargeAvatarPath);
            if (tempLargeAvatarFile.exists()) {
                tempLargeAvatarFile.delete();
            }
        }
    }

    /**
     * Request codes match onClick: 106 for card capture, 1001 for the industry picker and 100 for
     * the region picker. Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 106) {

                // Capture can create the card, so the id is read again when none was known.
                if (cardId < 0) {
                    cardId = Util.getMyCardId(this);
                }
                waitingForPhoto = false;
                // A complete card ends the screen. Otherwise the form is reloaded from the newly
                // captured card with the photo entry hidden.
                if (cardId > 0 && Util.isMyCardComplete(this, cardId,
                        (fromType == 101), isCompanyAuth)) {
                    finishWithResult();
                } else if (cardId > 0) {
                    takePhotoLayout.setVisibility(View.GONE);
                    loadCardData();
                }
            } else if (requestCode == 1001) {
                // The extras are read with the same keys that were used to start
                // ChooseIndustryActivity. Clearing the error removes an earlier marker on the
                // field.
                String code = data.getStringExtra("EXTRA_INDUSTYR_CODE");
                String name = data.getStringExtra("EXTRA_INDUSTYR_NAME");
                industryView.setText(name);
                industryView.setError(null);
                this.industryCode = code;
                this.industryName = name;
                updateSubmitButton();
            } else if (requestCode == 100) {
                // Index 0 is the province and index 1 the city.
                String[] region = data.getStringArrayExtra(Intent.EXTRA_RETURN_RESULT);
                provinceName = region[0];
                cityName = region[1];
                AppUtils.setTextFromBuilder(new StringBuilder().append(provinceName), cityName,
                        regionView);
                updateSubmitButton();
            }
        }
    }

    /**
     * A logging event is sent first, then the exit path is chosen. fromType 99 always opens the
     * card holder. In the first-step branch, 25 also opens it, a visible step two returns to step
     * one, and unsaved changes ask before leaving.
     */
    @Override
    public void onBackPressed() {
        if (firstStepLayout.getVisibility() == View.VISIBLE) {
            LogAgent2.logEvent(100723);
        } else {
            LogAgent2.logEvent(100724);
        }

        // The card holder is opened here, but finish is not called on this path.
        if (fromType == 99) {
            ImIntents.openCardHolder(this, true);
        } else if (isFirstStep) {
            if (fromType == 25) {
                ImIntents.openCardHolder(this, true);
            } else if (secondStepLayout.getVisibility() == View.VISIBLE) {
                showFirstStep();
            } else if (hasUnsavedChanges()) {
                confirmDiscard();
            } else {
                super.onBackPressed();
            }
        } else if (hasUnsavedChanges()) {
            confirmDiscard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The keyboard is hidden before every click is handled, so pickers and dialogs open without
     * it.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        int id = v.getId();

        if (id == R.id.btn_next_step) {

            CloudUtil.sendBehavior(this, 110072);
            if (fromVerifyCode) {
                CloudUtil.sendBehavior(this, 110077);
            }

            // Saves without finishing. onSaveFinished then shows step two or finishes.
            new SaveMyCardTask(false).execute();
        } else if (id == R.id.rl_take_photo) {
            LogAgent2.logEvent(5080);
            LogAgent2.logEvent(100714);
            if (fromVerifyCode) {
                CloudUtil.sendBehavior(this, 110086);
            }
            CloudUtil.sendBehavior(this, 110085);
            // Capture starts only when storage has free space. The pref marks a capture in
            // progress until onDestroy clears it.
            if (Util.getAvailableStorageSize() > 0) {
                waitingForPhoto = true;
                AppUtils.saveBooleanPref(this, "CREAT_MYCARD_BY_PHOTO", true);
                MyCardBindHelper.startCaptureCard(this, false, 106, needSaveMenu);
            } else {
                Toast.makeText(this, R.string.no_sdcard_label, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_region) {
            Intent intent = new Intent(this, CityLocationActivity.class);
            intent.putExtra("EXTRA_LOCATION_PROVINCE", provinceName);
            intent.putExtra("EXTRA_LOCATION_CITY", cityName);
            startActivityForResult(intent, 100);
        } else if (id == R.id.tv_industry) {
            Intent intent = new Intent(this, ChooseIndustryActivity.class);
            intent.putExtra("EXTRA_INDUSTYR_CODE", industryCode);
            startActivityForResult(intent, 1001);
        } else if (id == R.id.btn_done) {
            LogAgent2.logEvent(100725);
            // The behavior code sent depends on whether any avatar, stored or temp, exists.
            if (TextUtils.isEmpty(avatarPath) && TextUtils.isEmpty(tempAvatarPath)) {
                if (fromVerifyCode) {
                    CloudUtil.sendBehavior(this, 110079);
                }
                CloudUtil.sendBehavior(this, 110075);
            } else {
                if (fromVerifyCode) {
                    CloudUtil.sendBehavior(this, 110078);
                }
                CloudUtil.sendBehavior(this, 110074);
            }
            new SaveMyCardTask(true).execute();
        } else if (id == R.id.head_filed || id == R.id.label_add_head) {
            LogAgent2.logEvent(100719);
            // Temp paths are shown in place of the stored ones, so an avatar changed but not saved
            // is what the dialog shows.
            String avatarPathForShow = tempAvatarPath != null ? tempAvatarPath : avatarPath;
            String largeAvatarPathForShow = tempLargeAvatarPath != null ? tempLargeAvatarPath
                    : largeAvatarPath;
            BigAvatarDialogFragment bigAvatarDialogFragment = BigAvatarDialogFragment.newInstance(-1L,
                    true,
                    avatarPathForShow,
                    largeAvatarPathForShow,
                    false,
                    false);
            bigAvatarDialogFragment.setLoggingEnabled(true);
            bigAvatarDialogFragment.setAvatarChangeListener(new AvatarChangeListener(this));
            // An exception thrown while showing the dialog is printed and ignored.
            try {
                bigAvatarDialogFragment.show(getSupportFragmentManager(),
                        "MyCardCompleteActivity_bigAvatarDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The intent extras are read before the views are set up, because fromType changes the
     * add-head label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_creat_mycard);

        LogAgent2.logEvent(100713);

        // The stored card id is read before any view setup, and loadCardData depends on it.
        cardId = Util.getMyCardId(this);

        Intent intent = this.getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("EXTRA_FROM", 9);
            fromVerifyCode = intent.getBooleanExtra("intent_from_verfiy_code_activity", false);
            isCompanyAuth = intent.getBooleanExtra("IS_COMPANY_AUTH", false);
            showStepTwo = intent.getBooleanExtra("SHOW_STEP_TWO", false);
            needSaveMenu = intent.getBooleanExtra("IS_NEED_SHOW_SAVE_MENU", false);
        }

        industryView = (TextView)findViewById(R.id.tv_industry);
        // Each required field's hint gets the required-input tip from buildHintText.
        industryView.setHint(buildHintText(R.string.cc_615_0104e));
        regionView = (TextView)findViewById(R.id.tv_region);
        regionView.setHint(buildHintText(R.string.cc_659_location));

        doneButton = (Button)findViewById(R.id.btn_done);

        firstStepLayout = (LinearLayout)findViewById(R.id.ll_first);
        secondStepLayout = (LinearLayout)findViewById(R.id.ll_second);
        nameField = findViewById(R.id.name_field);
        View entryExpander = nameField.findViewById(R.id.btn_entry_expander);
        entryExpander.setVisibility(View.GONE);

        ScrollView scrollView = (ScrollView)findViewById(R.id.sv_profile_complete);

        avatarView = (ImageView)findViewById(R.id.head_filed);
        addHeadLabel = (TextView)findViewById(R.id.label_add_head);
        addHeadLabel.setOnClickListener(this);
        // Only fromType 101 marks the avatar as required, which matches the avatar rule in
        // isRequiredFilled.
        if (fromType == 101) {
            addHeadLabel.append(AppUtils.newBuilderOf("(").append(getString(R.string.text_input_tip_must))
                    .append(")").toString());
        }
        
        phoneEdit = (EditText)findViewById(R.id.tv_phone);
        phoneEdit.setHint(buildHintText(R.string.mobile));

        nextButton = (Button)findViewById(R.id.btn_next_step);

        companyEdit = (AutoCompleteTextView)findViewById(R.id.actv_company);
        companyEdit.setHint(buildHintText(R.string.company));
        positionEdit = (AutoCompleteTextView)findViewById(R.id.actv_position);
        positionEdit.setHint(buildHintText(R.string.jobtitle));

        companySuggestAdapter = new SuggestAdapter(this, "company");
        companyEdit.setAdapter(companySuggestAdapter);
        positionEdit.setAdapter(new SuggestAdapter(this, "position"));

        takePhotoLayout = (LinearLayout)findViewById(R.id.rl_take_photo);

        EditText nameEdit = (EditText)nameField.findViewById(R.id.et_display_name);
        nameEdit.setHint(buildHintText(R.string.cc_659_complete_profile_real_name));
        LinearLayout firstLinearLayout = (LinearLayout)nameField
                .findViewById(R.id.firstLinearLayout);
        // Sets the right margin of the name row to 0 and keeps the other margins.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)firstLinearLayout.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, 0, lp.bottomMargin);
        firstLinearLayout.setLayoutParams(lp);

        if (!TextUtils.isEmpty(industryName)) {
            industryView.setText(industryName);
        }
        if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
            AppUtils.setTextFromBuilder(new StringBuilder().append(provinceName), cityName,
                    regionView);
        }

        // The photo entry is offered only when no card exists yet.
        if (cardId > 0) {
            takePhotoLayout.setVisibility(View.GONE);
        } else {
            takePhotoLayout.setVisibility(View.VISIBLE);
        }

        avatarView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);

        industryView.setOnClickListener(this);
        regionView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        companyEdit.setOnEditorActionListener(this);
        positionEdit.setOnEditorActionListener(this);
        // The same watcher is added to all four fields, so onTextChanged checks them all on any
        // edit.
        nameEdit.addTextChangedListener(this);
        positionEdit.addTextChangedListener(this);
        companyEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);

        // Next starts disabled. The text watcher is attached before loadCardData, so the setText
        // calls made while loading can enable it.
        nextButton.setEnabled(false);
        // The international version hides the region and industry pickers and drops company
        // suggestions. updateSubmitButton skips those checks there too.
        if (AppConfig.getInstance().isInternationalVersion()) {
            industryView.setVisibility(View.GONE);
            regionView.setVisibility(View.GONE);
            companyEdit.setAdapter(null);
        }
        loadCardData();
        // Focus goes to the first empty field, in the order name, company, title, phone.
        if (myCard == null || TextUtils.isEmpty(myCard.getData())) {
            nameField.requestFocus();
        } else {
            if (TextUtils.isEmpty(companyEdit.getText().toString())) {
                companyEdit.requestFocus();
            } else if (TextUtils.isEmpty(positionEdit.getText().toString())) {
                positionEdit.requestFocus();
            } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                phoneEdit.requestFocus();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the capture flag that the photo click set.
        AppUtils.saveBooleanPref(this, "CREAT_MYCARD_BY_PHOTO", false);
        super.onDestroy();
    }

    /**
     * The IME next action moves company to title, and title to phone only when the phone is
     * visible. Returning false leaves the action to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_NEXT == actionId) {
            if (v.getId() == R.id.actv_company) {
                positionEdit.requestFocus();
                return true;
            } else if (v.getId() == R.id.actv_position) {
                if (phoneEdit.getVisibility() == View.VISIBLE) {
                    phoneEdit.requestFocus();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Handles home differently from back: fromType 99 is checked only after the first step, and in
     * the first step a visible step two returns to step one. The method returns true for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (firstStepLayout.getVisibility() == View.VISIBLE) {
                LogAgent2.logEvent(100723);
            } else {
                LogAgent2.logEvent(100724);
            }
            if (isFirstStep) {
                if (fromType == 25) {
                    ImIntents.openCardHolder(this, true);
                    return true;
                } else if (secondStepLayout.getVisibility() == View.VISIBLE) {
                    showFirstStep();
                    return true;
                } 
            } else if (fromType == 99) {
                ImIntents.openCardHolder(this, true);
                return true;
            }
            if (hasUnsavedChanges()) {
                confirmDiscard();
            } else {
                super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        // A card id that exists while a photo was awaited means capture made the card, so the
        // screen is closed.
        if (Util.getMyCardId(this) > 0 && waitingForPhoto) {
            finish();
        }
        super.onResume();
    }

    /**
     * Shared by the name, company, title and phone fields; s is the text of whichever field
     * changed. It acts only while step one is visible. An emptied field disables next. A non-empty
     * change enables next only when name, company, title and a visible phone are all filled;
     * otherwise the button is left as it was.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String changedText = s.toString();
        if (firstStepLayout.getVisibility() == View.VISIBLE) {

            if (TextUtils.isEmpty(changedText)) {
                nextButton.setEnabled(false);
            } else {
                EditText nameEdit = (EditText)nameField.findViewById(R.id.et_display_name);
                String nameText = nameEdit.getText().toString();
                boolean hasPhoneNum = true;
                if (phoneEdit.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(phoneEdit.getText())) {
                        hasPhoneNum = false;
                    }
                }
                if (!TextUtils.isEmpty(nameText)) {
                    if (!TextUtils.isEmpty(positionEdit.getText())
                            && !TextUtils.isEmpty(companyEdit.getText()) && hasPhoneNum) {
                        nextButton.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    
    /**
     * False only for fromType 101 with neither a stored nor a temp avatar. For example, fromType
     * 101 with a temp avatar gives true.
     */
    boolean isRequiredFilled() {
        if (fromType == 101 && TextUtils.isEmpty(avatarPath) 
                && TextUtils.isEmpty(tempAvatarPath)) {
            return false;
        }
        return true;
    }
    
    /**
     * Example: a label "Company" gives "Company(" + the required tip + ")".
     */
    public String buildHintText(int id) {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(id));
        builder.append("(").append(getString(R.string.text_input_tip_must)).append(")");
        return builder.toString();
    }

    /**
     * Returns true when the card has a row with exactly this data1 and mime type. It is always
     * false while there is no card.
     */
    private boolean hasContactValue(String value, int mimeType) {
        List<Long> ids = new ArrayList<Long>();
        if (cardId > 0) {
            Cursor cur = getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    new String[] {
                        "_id"
                    },
                    new StringBuilder().append("contact_id").append("=").append(cardId)
                            .append(" and ").append("content_mimetype")
                            .append("=? and ")
                            .append("data1").append("=?")
                            .toString(),
                    new String[] {
                        String.valueOf(mimeType), String.valueOf(value)
                    }, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    ids.add(cur.getLong(0));
                }
                cur.close();
            }
        }
        return ids.size() > 0;
    }

    private void onSaveFinished(ProgressDialog2 saveProgressDialog, boolean success,
            boolean saveAndFinish) {
        // Dismissing is wrapped in try so a failure to dismiss still lets the result be handled.
        try {
            if (saveProgressDialog != null && saveProgressDialog.isShowing()) {
                saveProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first call only finishes or toasts when saveAndFinish is set or the save failed. A
        // successful next-step save is handled below.
        showSaveResult(success, saveAndFinish);
        // After a successful next-step save, step two is shown if something for it is still
        // missing. That means region or industry outside the international version, or an avatar.
        // Otherwise the card is complete, and the result is shown again with finishing turned on.
        if (!saveAndFinish && success) {
            // && binds tighter than ||, so in the international version only a missing avatar
            // leads to step two. Elsewhere an empty region or industry view also does. Example:
            // international with an avatar present calls showSaveResult again and finishes.
            if (!AppConfig.getInstance().isInternationalVersion() && (TextUtils.isEmpty(regionView.getText()) || TextUtils.isEmpty(industryView.getText()))
                    || TextUtils.isEmpty(avatarPath)) {
                LogAgent2.logEvent(100717);

                CloudUtil.sendBehavior(this, 110073);
                if (fromVerifyCode) {
                    CloudUtil.sendBehavior(this, 110087);
                }

                if (!TextUtils.isEmpty(avatarPath)) {
                    addHeadLabel.setVisibility(View.GONE);
                }
                this.firstStepLayout.setVisibility(View.GONE);
                takePhotoLayout.setVisibility(View.GONE);
                secondStepLayout.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(getString(R.string.cc_base_1_3_create_my_ecard));

                // Refreshes done for the values loaded so far, since step two may already be
                // complete except for the avatar.
                updateSubmitButton();
            } else {
                LogAgent2.logEvent(100725);
                showSaveResult(success, true);
            }
        }
    }

    /**
     * On failure the toast depends on whether the network is available. On success the screen
     * finishes only when asked to.
     */
    private void showSaveResult(boolean success, boolean saveAndFinish) {
        if (success) {
            Util.info(TAG, "save card  success!");
            if (saveAndFinish) {
                finishWithResult();
            }
        } else {
            if (Util.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.c_msg_save_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * One save pass. With saveAndFinish false it saves the step-one data and may pull an OAuth
     * avatar; with true it also sends avatar, region and industry. Server calls run first, and
     * local rows are written only after they succeed.
     */
    private class SaveMyCardTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog2 saveProgressDialog;
        /**
         * Chosen at construction: true for done, false for next.
         */
        boolean saveAndFinish = false;

        public SaveMyCardTask(boolean saveAndFinish) {
            this.saveAndFinish = saveAndFinish;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false when no card row can be made, so the later phases are skipped.
            boolean success = false;

            ContentResolver resolver = getBaseContext().getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // Reset on each run so an old index never points into this run's batch results.
            companyOperationIndex = -1;
            positionOperationIndex = -1;
            ContentValues values = new ContentValues();

            boolean isNewCard = false;
            boolean hasCard = true;
            long currentTime = System.currentTimeMillis();
            long accountId = ((BcrApplication)getApplication()).getCurrentAccount().getId();
            String cid = IdGenerator.generateId();
            // Without a card, a card row is inserted first and then set as the account's
            // def_mycard.
            if (cardId <= 0) {
                values.clear();
                values.put("sync_account_id", accountId);
                values.put("card_source", 1);
                AppUtils.putStringAndIntValues(values,
                        "sync_cid",
                        cid,
                        4,
                        "recognize_state");
                values.put("last_modified_time", currentTime);
                values.put("created_date", currentTime);
                values.put("sort_time", currentTime);
                values.put("sync_state", 0);
                Uri cardUri = resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values);
                long newCardId = ContentUris.parseId(cardUri);
                // An id of 0 or less means the insert failed. The name, contact and company phases
                // are then all skipped.
                if (newCardId <= 0) {
                    hasCard = false;
                } else {
                    cardId = newCardId;

                    values.clear();
                    values.put("def_mycard", newCardId);
                    resolver.update(ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId),
                            values, null, null);
                    isNewCard = true;
                }
            }

            if (hasCard) {
                // The entity is refreshed from the editor before NameData is built. Its
                // constructor takes the parts in the order prefix, last, middle, first, suffix.
                myCard.readDataFromView();
                NameData name = new NameData(myCard.namePrefix, myCard.lastName, myCard.middleName,
                        myCard.firstName, myCard.nameSuffix);
                String largeImageKey = null;
                // The next step only tries the OAuth head image: download to the temp photo path,
                // upload, submit the key as largeavatar, then move the file into the thumbnail
                // directory. Any exception is printed, and the save goes on without an avatar.
                if (!saveAndFinish) {
                    thirdPartyAvatarUrl = OauthLoginHelper.getHeadImage(FastCreateMyCardActivity.this);
                    if (!TextUtils.isEmpty(thirdPartyAvatarUrl)) {
                        try {
                            String filePath = ImagePickCropUtil.tempPhotoPath;
                            File file = new File(filePath);
                            FileOutputStream out = new FileOutputStream(file);
                            // downloadAvatar closes out itself, and it also writes the same bytes
                            // to filePath as its cache target.
                            downloadAvatar(out, thirdPartyAvatarUrl, filePath);
                            largeImageKey = TianShuAPI.uploadHeadImage(filePath);
                            if (!TextUtils.isEmpty(largeImageKey)) {
                                try {
                                    JSONObject edit = new JSONObject();
                                    edit.put("largeavatar", largeImageKey);
                                    CardServiceApi.submitECardEdit(edit);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!TextUtils.isEmpty(largeImageKey)) {
                                File renameAvatar = new File(filePath);
                                File cacheFile = new File(PathConstants.thumbnailDir + largeImageKey);
                                // Both avatar paths are changed only when the rename succeeds, so
                                // a failed rename keeps the old paths.
                                if (renameAvatar.renameTo(cacheFile)) {
                                    avatarPath = PathConstants.thumbnailDir + largeImageKey;
                                    largeAvatarPath = avatarPath;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On the final save a temp thumbnail replaces the stored one, and the old file
                    // is deleted first.
                    if (tempAvatarPath != null && AppUtils.fileExists(tempAvatarPath)) {
                        if (avatarPath != null) {
                            File file = new File(avatarPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        avatarPath = tempAvatarPath;
                    }
                    // The temp large image is moved to mycard_avatar.jpg under the account uid's
                    // .CamCard_Profile folder. largeAvatarPath changes only if the rename
                    // succeeds.
                    if (tempLargeAvatarPath != null) {
                        File tmpLargeAvatarFile = new File(tempLargeAvatarPath);
                        if (tmpLargeAvatarFile.exists()) {
                            if (largeAvatarPath != null) {
                                File file = new File(largeAvatarPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            String name1 = AppUtils.buildStringTwo(new StringBuilder().append(PathConstants.bcrDir)
                                    .append(((BcrApplication)getApplication()).getCurrentAccount().getUid())
                                    .append(File.separator).append(".CamCard_Profile"),
                                    File.separator, "mycard_avatar.jpg");
                            File bigAvatarFile = new File(name1);
                            if (tmpLargeAvatarFile.renameTo(bigAvatarFile)) {
                                largeAvatarPath = name1;
                            }
                        }
                    }
                    // The large image is uploaded only when both paths are set. A failed upload
                    // leaves the key null, so no avatar row is written.
                    if (!TextUtils.isEmpty(avatarPath) && !TextUtils.isEmpty(largeAvatarPath)) {
                        try {
                            largeImageKey = TianShuAPI.uploadHeadImage(largeAvatarPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                try {
                    JSONObject edit = new JSONObject();
                    JSONArray namearray = new JSONArray();
                    namearray.put(name.toJSONObject());
                    edit.put("name", namearray);
                    // Each save sends the name array and cardstate "4". The final save also adds
                    // the avatar key, region and industry when they are present.
                    edit.put("cardstate", "4");

                    if (saveAndFinish) {
                        if (!TextUtils.isEmpty(largeImageKey)) {
                            edit.put("largeavatar", largeImageKey);
                        }
                        if (!TextUtils.isEmpty(provinceName) || !TextUtils.isEmpty(cityName)) {
                            edit.put("town_province", provinceName);
                            edit.put("town_city", cityName);
                        }
                        if (!TextUtils.isEmpty(industryCode)) {
                            edit.put("industry_id", industryCode);
                        }
                    }
                    // A ret of 0 from the server allows the local writes. Anything else rolls back
                    // a card created in this run.
                    if (CardServiceApi.submitECardEdit(edit).ret == 0) {
                        String lastToPy = Util.getPinyin(myCard.lastName, true);
                        String firstToPy = Util.getPinyin(myCard.firstName, false);
                        String sortName;
                        // When both name parts are ASCII the sort key is first then last;
                        // otherwise it is last then first. If both are empty the whole name is
                        // used.
                        if (Util.isAsciiText(myCard.lastName) && Util.isAsciiText(myCard.firstName)) {
                            sortName = new StringBuilder()
                                    .append(TextUtils.isEmpty(firstToPy) ? "" : firstToPy)
                                    .append(TextUtils.isEmpty(lastToPy) ? "" : lastToPy)
                                    .toString();
                        } else {
                            sortName = new StringBuilder()
                                    .append(TextUtils.isEmpty(lastToPy) ? "" : lastToPy)
                                    .append(TextUtils.isEmpty(firstToPy) ? "" : firstToPy)
                                    .toString();
                        }
                        if (TextUtils.isEmpty(sortName)) {
                            sortName = Util.getPinyin(myCard.getData(), false);
                        }

                        // Sort key and modified time are updated straight away, outside the batch.
                        if (cardId > 0) {
                            values.clear();
                            values.put("sort_name_pinyin", sortName);
                            values.put("last_modified_time", currentTime);
                            resolver.update(ProviderSyncHelper.CardsColumns.CONTENT_URI, values,
                                    new StringBuilder().append("_id").append("=")
                                            .append(cardId).toString(),
                                    null);
                        }

                        // The name operation is always first in the batch.
                        ContentProviderOperation nameOperation = myCard.toOperation(cardId);
                        operations.add(nameOperation);

                        ContentProviderOperation.Builder addressBuilder;
                        // The region and industry row is updated when its id is known and inserted
                        // otherwise. It is written on every successful save, even with null
                        // values.
                        if (recordIds[5] > 0) {
                            addressBuilder = ContentProviderOperation
                                    .newUpdate(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            addressBuilder.withSelection(new StringBuilder().append("_id")
                                    .append("=").append(recordIds[5]).toString(), null);
                        } else {
                            addressBuilder = ContentProviderOperation
                                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            addressBuilder.withValue("contact_id", cardId);
                            addressBuilder.withValue("content_mimetype", 24);
                        }
                        addressBuilder.withValue("data3", provinceName);
                        addressBuilder.withValue("data4", cityName);
                        addressBuilder.withValue("data2", industryCode);
                        operations.add(addressBuilder.build());

                        // The avatar file is renamed to thumbnailDir + key, using the large file
                        // when it exists and the thumbnail otherwise. data1 and data3 both get
                        // that path, and data4 and data5 the key.
                        if (!TextUtils.isEmpty(largeImageKey)) {
                            String path = PathConstants.thumbnailDir + largeImageKey;
                            File largeFile = new File(largeAvatarPath);
                            if (largeFile.exists()) {
                                largeFile.renameTo(new File(path));
                            } else {
                                File renameFile = new File(avatarPath);
                                renameFile.renameTo(new File(path));
                            }
                            ContentProviderOperation.Builder avatarBuild;

                            if (recordIds[0] > 0) {
                                avatarBuild = ContentProviderOperation
                                        .newUpdate(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                                avatarBuild.withSelection(
                                        new StringBuilder().append("_id")
                                                .append("=")
                                                .append(recordIds[0]).toString(),
                                        null);
                            } else {
                                avatarBuild = ContentProviderOperation
                                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                                avatarBuild.withValue("contact_id", cardId);
                                avatarBuild.withValue("content_mimetype", 15);
                            }
                            avatarBuild.withValue("data1", path);
                            avatarBuild.withValue("data4", largeImageKey);
                            avatarBuild.withValue("data2", 1);
                            avatarBuild.withValue("data3", path);
                            avatarBuild.withValue("data5", largeImageKey);
                            operations.add(avatarBuild.build());
                        }
                        success = true;
                    } else {
                        // The card row and def_mycard are undone only for a card inserted in this
                        // run. The batch is still empty here, so nothing local is written
                        // afterwards.
                        if (isNewCard) {
                            resolver.delete(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                    new StringBuilder().append("_id").append("=")
                                            .append(cardId).toString(),
                                    null);
                            values.clear();
                            values.putNull("def_mycard");
                            resolver.update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values,
                                    new StringBuilder().append("_id").append("=")
                                            .append(accountId).toString(),
                                    null);
                            cardId = -1;
                        }
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.d(TAG,
                            new StringBuilder().append("saveBase exception ").append(e.getMessage())
                                    .toString());
                    success = false;
                }
            }

            // The phone text is read here, on the worker thread, and used for both the server
            // request and the local row.
            String phoneNum = phoneEdit.getText().toString();
            JSONArray phonesArray = null;
            JSONArray emailsArray = null;
            ContentProviderOperation.Builder builder = null;
            if (success) {
                try {
                    int emailType = 0;
                    // The account contact is stored as mime type 5 when it contains "@", and as 2
                    // otherwise.
                    if (accountContact.contains("@")) {
                        emailType = 5;
                    } else {
                        emailType = 2;
                    }

                    // The account contact is added only when it is non-empty, the card has no row
                    // with that exact value and mime type, and it differs from the phone typed
                    // here. This keeps the same number from being stored twice.
                    if (!TextUtils.isEmpty(accountContact)
                            && !hasContactValue(accountContact, emailType)
                            && !TextUtils.equals(accountContact, phoneNum)) {
                        BaseJsonObj data;
                        // The row insert for the account contact is only built here. It joins the
                        // batch only after the server accepts the details.
                        if (emailType == 5) {
                            data = new EmailData(accountContact, 2, null);
                            emailsArray = new JSONArray();
                            emailsArray.put(data.toJSONObject());
                        } else {
                            data = new PhoneData(accountContact, 2, null);
                            phonesArray = new JSONArray();
                            phonesArray.put(data.toJSONObject());
                        }

                        // entry for the account's own e-mail or phone
                        builder = ContentProviderOperation
                                .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                        builder.withValue("contact_id", cardId);
                        builder.withValue("content_mimetype", emailType);
                        builder.withValue("data2", 2);
                        builder.withValue("data1", accountContact);
                    }
                    // The typed phone is sent only when it is non-empty and differs from the
                    // loaded mobile. Example: loaded "123" and typed "123" adds nothing.
                    if (!TextUtils.equals(phoneNum, originalPhone)
                            && !TextUtils.isEmpty(phoneNum)) {
                        PhoneData data = new PhoneData(phoneNum, 2, null);
                        if (phonesArray == null) {
                            phonesArray = new JSONArray();
                        }
                        phonesArray.put(data.toJSONObject());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The existing phones and e-mails are added only to arrays already created above,
                // so unchanged contacts are not sent again.
                if (phonesArray != null) {
                    for (PhoneData phone : phoneList) {
                        try {
                            phonesArray.put(phone.toJSONObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (emailsArray != null) {
                    for (EmailData phone : emailList) {
                        try {
                            emailsArray.put(phone.toJSONObject());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // No array to send means nothing changed, and the phase counts as a success.
                if ((emailsArray != null && emailsArray.length() > 0)
                        || (phonesArray != null && phonesArray.length() > 0)) {
                    if (CardServiceApi.saveContactDetails(
                            phonesArray,
                            emailsArray,
                            null, null).ret != 0) {
                        success = false;
                    } else {
                        ContentProviderOperation.Builder phoneBuilder;
                        // The edited mobile row is updated when its id is known, or inserted as
                        // mime type 2 with data2 set to 2.
                        if (recordIds[2] > 0) {
                            phoneBuilder = ContentProviderOperation
                                    .newUpdate(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            phoneBuilder.withSelection(new StringBuilder().append("_id").append("=")
                                    .append(recordIds[2]).toString(), null);
                        } else {
                            phoneBuilder = ContentProviderOperation
                                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            phoneBuilder.withValue("contact_id", cardId);
                            phoneBuilder.withValue("content_mimetype", 2);
                            phoneBuilder.withValue("data2", 2);
                        }

                        phoneBuilder.withValue("data1", phoneNum);
                        operations.add(phoneBuilder.build());

                        // The index is stored so that an inserted phone row's new id lands in slot
                        // 2.
                        positionOperationIndex = operations.size() - 1;

                        // The account contact insert is added after the phone, so the stored phone
                        // index stays correct.
                        if (builder != null) {
                            operations.add(builder.build());
                        }
                        success = true;
                    }
                } else {
                    success = true;
                }
            }

            if (success) {
                // Company changes are tried only after the earlier phases succeeded.
                // saveCompanyInfo adds its own operation and index.
                success = saveCompanyInfo(operations);
            }
            
            // Runs whether or not the save succeeded.
            CloudUtil.updateRecognizeState(FastCreateMyCardActivity.this);
            
            // The batch is applied even when a later phase failed, so operations from earlier
            // phases still reach the provider. An exception from applyBatch makes the task return
            // false.
            if (operations.size() > 0) {
                try {
                    ContentProviderResult[] results = getBaseContext().getContentResolver()
                            .applyBatch(ProviderSyncHelper.authority, operations);

                    // Insert results carry a URI; update results do not. So only newly inserted
                    // rows change recordIds, and the next save updates them.
                    if (companyOperationIndex != -1) {
                        if (results[companyOperationIndex].uri != null) {
                            recordIds[4] = ContentUris
                                    .parseId(results[companyOperationIndex].uri);
                        }
                    }

                    if (positionOperationIndex != -1) {
                        if (results[positionOperationIndex].uri != null) {
                            recordIds[2] = ContentUris.parseId(results[positionOperationIndex].uri);
                        }
                    }
                } catch (Exception e) {
                    Util.error(TAG, "SaveMyCardTask  applyBatch  --- >", e);
                    return false;
                }
            }
            
            // The feedback is sent only when the base URL is set.
            if (BcrApplication.sBaseUrlA != null) {
                ColorResolver.shareFeedback(getApplication(), new MsgFeedbackEntity(
                        BcrApplication.sBaseUrlA, BcrApplication.sBaseUrlB, "Fillin"));
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // No callback runs once the activity is finishing, so the dialog and views are not
            // touched then.
            if (FastCreateMyCardActivity.this != null
                    && !FastCreateMyCardActivity.this.isFinishing()) {
                onSaveFinished(saveProgressDialog, result, saveAndFinish);
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the UI thread and passed to onSaveFinished to
            // dismiss.
            super.onPreExecute();
            saveProgressDialog = new ProgressDialog2(FastCreateMyCardActivity.this);
            saveProgressDialog.show();
        }

    }
    
    /**
     * Copies the response body of a 200 reply into os, and also into cache when that path is
     * non-empty. Any other status writes nothing. os, the cache stream and the response are closed
     * in every case; IOExceptions are only printed.
     */
    private void downloadAvatar(OutputStream os, String url, String cache) {
        okhttp3.Response response = null;
        FileOutputStream fos = null;
        try {
            response = HttpUtil.get(url);
            if (response.code() == 200) {
                if (!TextUtils.isEmpty(cache)) {
                    fos = new FileOutputStream(cache);
                }
                byte[] bytes = new byte[1024];
                InputStream is = response.body().byteStream();
                int len = 0;
                while ((len = is.read(bytes)) != -1) {
                    os.write(bytes, 0, len);
                    if (fos != null) {
                        fos.write(bytes, 0, len);
                    }
                }
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Drop-down adapter for company or title suggestions; mode is "company" or "position". Each
     * getFilter call returns a new SuggestFilter for this adapter.
     */
    class SuggestAdapter extends ArrayAdapter<String> implements Filterable {
        final FastCreateMyCardActivity activity = FastCreateMyCardActivity.this;

        private LayoutInflater inflater;
        String mode;

        public SuggestAdapter(Context context, String mode) {
            // Passes -1 as the layout because getView inflates simple_dropdown_item itself.
            super(context, -1);
            this.mode = mode;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Filter getFilter() {
            return new SuggestFilter(this);
        }

        /**
         * Example: with keyword "ab" the item "xabc" gets orange on characters 1 to 3. With
         * keyword "a", or with no match, the whole item is gray.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            if (convertView != null) {
                tv = (TextView)convertView;
            } else {
                tv = (TextView)inflater.inflate(R.layout.simple_dropdown_item, parent, false);
            }

            CharSequence data = getItem(position);
            SpannableStringBuilder ssb;
            ssb = new SpannableStringBuilder(data);

            int beg = -1, end = -1;
            if (!TextUtils.isEmpty(searchKeyword) && searchKeyword.length() > 1) {
                beg = data.toString().indexOf(searchKeyword);
                end = beg + searchKeyword.length();
            }
            int fgColor = getResources().getColor(R.color.color_gray2);
            if (beg >= 0 && end > beg) {
                fgColor = getResources().getColor(R.color.color_orange);
            } else {
                beg = 0;
                end = data.length();
            }
            ssb.setSpan(new ForegroundColorSpan(fgColor), beg, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
            return tv;
        }
    }

    /**
     * Returns true without adding an operation when company and title match what was loaded.
     * Otherwise it sends the change to the server and, on success, appends the company row to the
     * batch and records its index.
     */
    private boolean saveCompanyInfo(ArrayList<ContentProviderOperation> operations) {
        String companyName = companyEdit.getText().toString();
        String positionName = positionEdit.getText().toString();
        String title = positionName;
        String company = companyName;

        if (companyInfo != null){

            if (TextUtils.equals(title, companyInfo.title)
                && TextUtils.equals(company, companyInfo.company)) {
                return true;
            }
        } else {
            companyInfo = new ECardCompanyInfo(null);
        }
        
        // 1 creates a new company entry, 2 updates the existing one
        int updateType;
        if (TextUtils.isEmpty(companyInfo.unique_id)) {
            updateType = 1;
        } else {
            updateType = 2;
        }
        
        // The in-memory info is overwritten before the server call, and stays changed even when
        // the call fails.
        companyInfo.company = company;
        companyInfo.title = title;
        companyInfo.active = 2;
        ECardEditResult result = CardServiceApi.saveCompanyInfo(updateType,
                companyInfo);

        if (result.ret != 0) {
            return false;
        }

        ContentProviderOperation.Builder companyBuilder;
        // The loaded company row is updated when its id is known. Otherwise a primary company row
        // of type 1 is inserted.
        if (recordIds[4] > 0) {
            companyBuilder = ContentProviderOperation
                    .newUpdate(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            companyBuilder.withSelection(new StringBuilder().append("_id")
                    .append("=").append(recordIds[4]).toString(), null);
        } else {
            companyBuilder = ContentProviderOperation
                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            companyBuilder.withValue("contact_id", cardId);
            companyBuilder.withValue("content_mimetype", 4);
            companyBuilder.withValue("data2", 1);
            companyBuilder.withValue("is_primary", true);
        }
        // Only a newly created entry stores the returned unique id. The next save then sends an
        // update.
        if (updateType == 1) {
            companyBuilder.withValue("data8", result.unique_id);
            companyInfo.unique_id = result.unique_id;
        }
        companyBuilder.withValue("data9", result.company_id);
        companyBuilder.withValue("data16", companyInfo.active);
        companyBuilder.withValue("data6", companyInfo.company);
        companyBuilder.withValue("data4", companyInfo.title);
        // data1 holds the formatted text that getFormatedCompany returns.
        companyBuilder.withValue("data1", companyInfo.getFormatedCompany());
        operations.add(companyBuilder.build());
        companyOperationIndex = operations.size() - 1;
        return true;
    }

    /**
     * Background job of type 5000 that sends every message in an Operation through BlockedIMApi.
     */
    public static class SendMessageTask extends BackgroundWorkService.Job {

        public SendMessageTask(Operation op) {
            super(op);
            type = 5000;
        }

        /**
         * Every message is sent even after a failure. The first non-zero ret makes the result
         * false, and later results no longer change it. An exception is logged and does not
         * count as a failure.
         */
        @Override
        public boolean doExecute(Object arg, Application context) {
            boolean success = true;
            Operation op = (Operation)arg;
            int totle = op.msgList.length;
            for (int i = 0; i < totle; i++) {
                AbstractMessge msg = op.msgList[i];
                try {
                    Util.d("xxxxx Start Msg Content ", "Msg_to_uid"+msg.to_uid+"Msg_to_name"+msg.to_name);
                    Stoken result = BlockedIMApi.sendMessage(msg);
                    Util.d("xxxxx Send result ", "stoken = " + result.ret);
                    if (!success) {
                        continue;
                    }
                    if (result.ret != 0) {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return success;
        }
    }

    /**
     * JSON carrier for the messages that SendMessageTask sends. The JSON constructor only passes
     * the object to the base class.
     */
    public static class Operation extends com.pelrofen.tianshu.imhttp.BaseJsonObj {
        public TextMsg[] msgList;

        public Operation(TextMsg[] msglist) {
            super(null);
            this.msgList = msglist;
        }

        public Operation(JSONObject json) {
            super(json);
        }
    }
}
