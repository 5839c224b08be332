/*
 * Edits the user's own e-card: the name parts, the first company's company, title and department,
 * a headline, the front and back card photos, and lists of companies, education, achievements,
 * other info and PDF attachments. Contact rows for contactId are queried through MessageCenter and
 * bound on the UI thread by bindContactCursor, while attachments come from a JSON map kept in MMKV
 * under a key built from the user id and ecardId. List rows and add buttons open separate edit
 * activities, and card photos pass through a capture, view and process chain in onActivityResult
 * before SaveInfoTask syncs them. The sectionFlags bitmask records which sections are shown and
 * decides whether the add-more entry stays visible, and EventBus save and update events reload
 * everything.
 */
package com.pelrofen.cardedit;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.pelrofen.camcard.CaptureImageActivity;
import com.pelrofen.camcard.ImageProcessFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.cardinfo.activities.CardSlideShowActivity;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.data.AttachmentLocalData;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.data.ECardEducationInfo;
import com.pelrofen.camcard.entity.ContactName;
import com.pelrofen.camcard.mycard.activities.EditCardAchievementActivity;
import com.pelrofen.camcard.mycard.activities.EditCardCompanyActivity;
import com.pelrofen.camcard.mycard.activities.EditCardEducationActivity;
import com.pelrofen.camcard.mycard.activities.EditCardOtherInfoActivity;
import com.pelrofen.camcard.mycard.view.AttachmentUploadView;
import com.pelrofen.camcard.mycard.view.PdfUploadDialog;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.cardedit.view.CardEditFunctionDialog;
import com.pelrofen.cardedit.view.InfoFieldsInputView;
import com.pelrofen.jcard.NameData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.message.data.PersonalEcardInfoUpdatedMessage;
import com.pelrofen.util.PermissionRequester;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.pelrofen.camcard.channel.CardServiceApi;
import ui.progress.ProgressDialog2;
import display.DisplayUtil;
import ecard.AttachmentActionListener;
import ecarddb.ECardRecordDao;
import event.EcardChangedEvent;
import ecardmodel.ECardRecord;
import com.pelrofen.cardedit.view.FieldInputListener;
import com.pelrofen.util.glide.RotateTransformation;
import com.pelrofen.camcard.main.ImageLoader2;
import infoevent.InfoSavedEvent;
import logging.AppLog;
import com.pelrofen.log.LogAgent2;
import pdf.PathResolver;
import pdf.PdfPicker;
import permission.StoragePermission;
import executor.MessageCenter;

public class CardInfoEditFragment extends Fragment
        implements View.OnClickListener, FieldInputListener, CardEditFunctionDialog.FunctionListener {

    /**
     * Intent key for the contact-data row id sent to the company, education and achievement
     * editors; the row click listeners send -1 when a row carries no tag, and the add buttons
     * leave it out.
     */
    private static final String EXTRA_ROW_ID = "EXTRA_ROW_ID";
    /**
     * REQUEST_TRIM, REQUEST_VIEW and REQUEST_PROCESS are the three steps of the card photo chain
     * in onActivityResult, each started from the previous step's result. REQUEST_PDF_PICK is the
     * request code that onActivityResult matches for the picked PDF.
     */
    private static final int REQUEST_TRIM = 201;
    private static final int REQUEST_VIEW = 203;
    private static final int REQUEST_PROCESS = 204;
    private static final int UPDATE_INDUSTRY = 205;
    private static final int UPDATE_TOWN = 206;
    private static final int REQUEST_PDF_PICK = 211;

    /**
     * Each section is one distinct bit, so sectionFlags can hold any mix of them. MAX_SECTION is
     * 1+2+4+8+16+32 = 63, the value reached only when all six sections are shown.
     */
    private static final int SECTION_PDF = 1;
    private static final int SECTION_EXPERIENCE = 2;
    private static final int SECTION_EDUCATION = 4;
    private static final int SECTION_PERSONAL_ACHIEVEMENT = 8;
    private static final int SECTION_OTHER = 16;
    private static final int SECTION_CARD_IMAGES = 32;
    private static final int MAX_SECTION = 63;

    /**
     * Set by the add-front and add-back clicks before startCardCapture and read only when
     * REQUEST_PROCESS starts SaveInfoTask, so it must not change between the capture click and the
     * end of the photo chain.
     */
    private boolean isBackSide = false;
    /**
     * Key and group id of the last front image row bound. CheckCardRunnable reads both, and
     * bindContactCursor compares each new group id with the stored one to decide whether to drop
     * the cached image.
     */
    String frontImageKey = null;
    int frontImageGroupId = 0;
    private int backImageGroupId = 0;
    /**
     * Written only by the UPDATE_TOWN result and then passed on to UpdateEcardTask.
     */
    private String townProvince = null;
    private String townCity = null;
    /**
     * Type of the first company row (data16), carried into buildCompanyInfo. It resets to 2 on
     * every full rebind, and the achievement period in bindContactCursor is also formatted with
     * type 2.
     */
    private int companyType = 2;

    private TextView fullNameView = null;
    private ScrollView rootScroll;
    private LinearLayout namePanel;

    private LinearLayout pdfFilesLayout;
    private LinearLayout experienceLayout;
    private LinearLayout educationLayout;
    private LinearLayout achievementLayout;
    private LinearLayout otherInfoLayout;
    private LinearLayout cardImageLayout;

    private LinearLayout pdfListPanel = null;
    LinearLayout uploadingPanel;
    private LinearLayout companyListPanel = null;
    private LinearLayout educationListPanel = null;
    private LinearLayout achievementListPanel = null;
    private LinearLayout otherInfoPanel = null;

    private View addCompanyView = null;
    private View addEducationView = null;
    private View addPdfView = null;
    private View addAchievementView = null;
    private ImageView addCompanyIcon = null;
    private ImageView addEducationIcon = null;
    private ImageView addAchievementIcon = null;
    /**
     * Progress dialog built in onCreateView and shown by DeleteConfirmListener while an attachment
     * is deleted.
     */
    ProgressDialog2 pdfDialogHelper;
    /**
     * Server id of the e-card. It is sent to every edit activity, used in the MMKV attachment key
     * and replaced when an EcardChangedEvent arrives.
     */
    String ecardId;
    private boolean isAddEcard;

    private ImageView frontCardImage;
    private ImageView backCardImage;
    private RelativeLayout addBackLayout;
    private RelativeLayout addFrontLayout;
    private TextView addMoreView;

    /**
     * Local contact id, -1 until it is read from the arguments or, outside add mode, looked up as
     * the user's own card. bindContactCursor reads rows only when it is above 0.
     */
    long contactId = -1L;
    /**
     * Row id of the mimetype 24 profile row. UpdateEcardTask updates that ECardRecord when the id
     * is above 0 and inserts a new record otherwise.
     */
    private long profileRowId = -1L;
    /**
     * Slot 0 holds the front image and slot 1 the back image, as bindContactCursor fills them. A
     * null slot means that side has no image, and openCardSlideShow skips nulls.
     */
    private CardImageData[] cardImages = new CardImageData[4];
    /**
     * Attachment key to local data, kept in insertion order. Every read and write holds the
     * fragment's monitor because the static helpers may run off the UI thread.
     */
    private LinkedHashMap<String, AttachmentLocalData> attachmentInfoMap;

    private LayoutInflater inflater = null;
    /**
     * The captured or picked image file. REQUEST_TRIM sets it and REQUEST_VIEW falls back to it
     * when its result carries no URI.
     */
    private File imageFile;

    private ImageLoader2 eventHandler = null;

    private ImageView nameExpandIcon;
    private InfoFieldsInputView firstNameField;
    private InfoFieldsInputView lastNameField;
    private InfoFieldsInputView prefixNameField;
    private InfoFieldsInputView suffixNameField;
    private InfoFieldsInputView middleNameField;
    private InfoFieldsInputView jobTitleField;
    private InfoFieldsInputView departmentField;
    private InfoFieldsInputView companyField;
    private InfoFieldsInputView headlineField;
    /**
     * Id of the name row (mimetype 1), exposed through getInfoRowId.
     */
    private long infoRowId = -1L;

    /**
     * Bitmask of the SECTION_ bits now shown. Only setSectionVisible changes it, except for the
     * reset to 0 during a full rebind.
     */
    private int sectionFlags = 0;

    /**
     * True once addUploadingPdf starts an upload. While it is set, the add-PDF click refuses to
     * open the picker.
     */
    public boolean isUploadingPdf = false;
    AttachmentUploadView pdfUploadView;
    /**
     * One shared callback that handles delete, permission and link actions for every attachment
     * row.
     */
    private AttachmentActionListener attachmentCallback = new PdfDeleteCallback(this);

    /**
     * Values of the first company row, kept so that buildCompanyInfo can send the edited company
     * back with its original id, key, name, period and type. They reset to empty strings on every
     * full rebind.
     */
    private String companyRecordId;
    private String companyRecordKey;
    private String companyRecordName = "";
    private String companyStartTime;
    private String companyEndTime;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        LogAgent.pageView("OS_MyProfile");

        Bundle bundle = getArguments();
        if (bundle != null) {
            contactId = bundle.getLong("contact_id", -1L);
            bundle.getInt("FROM_RESOURCE", -1);
            ecardId = bundle.getString("EXTRA_REAL_ECARD_ID", null);
            isAddEcard = bundle.getBoolean("EXTRA_ADD_ECARD", false);
        }
        if (!isAddEcard) {
            if (contactId <= 0) {
                // No contact id was passed, so the user's own card id is used. The e-card id is
                // then derived from it only if the arguments did not provide one.
                contactId = Util.getMyCardId(getActivity(), false);
            }
            if (contactId > 0 && TextUtils.isEmpty(ecardId)) {
                ecardId = Util.getEcardId(getActivity(), contactId);
            }
        }
        LogAgent2.logEvent(101245);
        // The loader wraps a Handler made on the thread running onCreate. bindContactCursor uses
        // it only to drop cached images whose group id changed.
        eventHandler = ImageLoader2.create(new Handler());
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_card_info_edit, container, false);

        // Built here so that DeleteConfirmListener can show it later while an attachment delete is
        // pending.
        pdfDialogHelper = new ProgressDialog2.Builder(getActivity()).build();

        fullNameView = view.findViewById(R.id.tv_full_name);
        namePanel = view.findViewById(R.id.ll_name_panel);
        LinearLayout nameLayout = view.findViewById(R.id.ll_name_expand);
        nameExpandIcon = view.findViewById(R.id.iv_name_expand);

        pdfListPanel = view.findViewById(R.id.panel_pdf_list);
        uploadingPanel = view.findViewById(R.id.panel_pdf_list_uploading);
        companyListPanel = view.findViewById(R.id.panel_company_list);
        educationListPanel = view.findViewById(R.id.panel_education_list);
        achievementListPanel = view.findViewById(R.id.panel_personal_achievement);
        otherInfoPanel = view.findViewById(R.id.panel_other_info);

        experienceLayout = view.findViewById(R.id.ll_experience);
        otherInfoLayout = view.findViewById(R.id.ll_other_info);
        cardImageLayout = view.findViewById(R.id.ll_card_image);
        pdfFilesLayout = view.findViewById(R.id.ll_pdf_files);
        achievementLayout = view.findViewById(R.id.ll_achievement);
        educationLayout = view.findViewById(R.id.ll_education);

        rootScroll = view.findViewById(R.id.sv_root);
        firstNameField = view.findViewById(R.id.if_first_name);
        lastNameField = view.findViewById(R.id.if_last_name);
        prefixNameField = view.findViewById(R.id.if_prefix_name);
        suffixNameField = view.findViewById(R.id.if_suffix_name);
        middleNameField = view.findViewById(R.id.if_middle_name);
        jobTitleField = view.findViewById(R.id.if_job_title);
        departmentField = view.findViewById(R.id.if_department);
        companyField = view.findViewById(R.id.if_company);
        headlineField = view.findViewById(R.id.if_headline);

        addFrontLayout = view.findViewById(R.id.rl_add_front);
        addFrontLayout.setOnClickListener(this);
        addBackLayout = view.findViewById(R.id.rl_add_back);
        addBackLayout.setOnClickListener(this);
        addMoreView = view.findViewById(R.id.tv_add_more);
        addMoreView.setOnClickListener(this);

        // The first argument is the key that onFieldFocusChange receives back. "headline", "role",
        // "department" and "company" are the keys that collapse the name panel there.
        firstNameField.initField("first", getString(R.string.hint_first_name),"", this);
        lastNameField.initField("last", getString(R.string.hint_last_name),"", this);
        prefixNameField.initField("prefix", getString(R.string.hint_prefix),"", this);
        suffixNameField.initField("suffix", getString(R.string.hint_suffix),"", this);
        middleNameField.initField("middle", getString(R.string.hint_middle_name),"", this);
        jobTitleField.initField("role", getString(R.string.cc_base_6_18_card_edit_please_input, getString(R.string.jobtitle)),"", this);
        departmentField.initField("department", getString(R.string.cc_base_6_18_card_edit_please_input, getString(R.string.department)),"", this);
        companyField.initField("company", getString(R.string.cc_base_6_18_card_edit_please_input, getString(R.string.company)),"", this);
        headlineField.initField("headline", getString(R.string.cc_base_6_18_card_edit_please_input, getString(R.string.cc_base_6_23_edit_affiliation_headline)), "", this);

        // Length limits: 20 characters for each name part, 50 for company, title and department,
        // and 150 for the taller headline box.
        headlineField.setEditTextHeight(DisplayUtil.dp2px(90f));
        headlineField.setMaxLength(150);
        firstNameField.setMaxLength(20);
        lastNameField.setMaxLength(20);
        middleNameField.setMaxLength(20);
        suffixNameField.setMaxLength(20);
        prefixNameField.setMaxLength(20);
        companyField.setMaxLength(50);
        jobTitleField.setMaxLength(50);
        departmentField.setMaxLength(50);


        ImageView contactIcon = view.findViewById(R.id.img_add_contact);
        fullNameView.setOnClickListener(this);

        addCompanyView = view.findViewById(R.id.btn_add_company);
        addCompanyView.setOnClickListener(this);

        addCompanyIcon = view.findViewById(R.id.img_add_company);

        addEducationView = view.findViewById(R.id.btn_add_education);
        addEducationView.setOnClickListener(this);
        addEducationIcon = view.findViewById(R.id.img_add_education);

        addAchievementView = view.findViewById(R.id.btn_add_personal_achievement);
        addAchievementView.setOnClickListener(this);

        addPdfView = view.findViewById(R.id.btn_add_pdf);
        addPdfView.setOnClickListener(this);

        addAchievementIcon = view.findViewById(R.id.img_add_ach);

        View addCardOtherItem = view.findViewById(R.id.add_card_other_item);
        addCardOtherItem.setOnClickListener(this);

        // A tap on the other-info panel opens the same editor as the add-other button, and
        // onFunctionSelected relies on this listener through callOnClick.
        otherInfoPanel.setOnClickListener(this);

        frontCardImage = view.findViewById(R.id.iv_front_card);
        backCardImage = view.findViewById(R.id.iv_back_card);

        nameLayout.setOnClickListener(this);

        // Two card slots share the screen width minus the 45dp padding, with a height of 5/9 of
        // the width. For example, on a 1080px screen where 45dp is 135px, the width is
        // (1080-135)/2 = 472 and the height is 472*5/9 = 262 in integer math. The two images and
        // both add placeholders get this same size.
        int width = getResources().getDisplayMetrics().widthPixels;
        int padding = Util.dip2px(getActivity(),45.0f);
        int imageSize = (width-padding)/2;
        int imageHeight = imageSize*5/9;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frontCardImage.getLayoutParams();
        params.width = imageSize;
        params.height = imageHeight;
        frontCardImage.setLayoutParams(params);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) backCardImage.getLayoutParams();
        params2.width = imageSize;
        params2.height = imageHeight;
        backCardImage.setLayoutParams(params2);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) addFrontLayout.getLayoutParams();
        params3.width = imageSize;
        params3.height = imageHeight;
        addFrontLayout.setLayoutParams(params3);
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) addBackLayout.getLayoutParams();
        params4.width = imageSize;
        params4.height = imageHeight;
        addBackLayout.setLayoutParams(params4);

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached for bindContactCursor, which inflates its rows with it, so it has to be set
        // before the load below reaches the UI thread.
        inflater = LayoutInflater.from(getActivity());

        // Both loads run on every refresh; LoadInfoRunnable fills the name, loadContactInfo the
        // company and list sections.
        MessageCenter.getInstance().execute(new LoadInfoRunnable(this));
        loadContactInfo();
    }

    /**
     * Loads profile detail info.
     */
    final void loadContactInfo() {
        // The query runs through MessageCenter and the cursor is handed to the UI thread, which
        // closes it in a finally after binding. If the activity has finished, the cursor is closed
        // here without binding. Rows are sorted by mimetype, so company rows (4) come before the
        // image, profile, education and achievement rows, and the first company row reached is the
        // one copied into the editable fields.
        MessageCenter.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Cursor cursor = getActivity().getContentResolver().query(CardContract.ContactData.CONTENT_URI,
                        new String[0], "contact_id=" + contactId + " AND content_mimetype IN (4,25,26,25,24,12,11,13)",
                        null, "content_mimetype ASC ");
                if (cursor != null && !cursor.isClosed() && !Util.isActivityFinished(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bindContactCursor(cursor, false);
                            } finally {
                                cursor.close();
                            }
                        }
                    });
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Expanding hides the one-line full name, shows the separate name fields, focuses the first
     * name and opens the keyboard. Collapsing rebuilds the summary from the current field values
     * through getNameData. Any exception is logged and the panel may be left half switched.
     */
    private void setNameExpanded(boolean expanded) {
        try {
            if (expanded) {
                nameExpandIcon.setBackgroundResource(R.drawable.svg_up_arror);
                fullNameView.setVisibility(View.GONE);
                firstNameField.requestFocus();
                DisplayUtil.showKeyboard(getActivity(), firstNameField.getEtFields());
                namePanel.setVisibility(View.VISIBLE);
            } else {
                nameExpandIcon.setBackgroundResource(R.drawable.svg_down_arror);
                fullNameView.setVisibility(View.VISIBLE);
                fullNameView.setText(getNameData().getForamtedName());
                namePanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLog.e("ProfileDetailInfoFragment", e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Nothing is bound while the host CardEditActivity is saving, so the host must be a
     * CardEditActivity. When reload is false, the card images, lists, section bits and
     * first-company fields are cleared first, and each cursor row then rebuilds its section. With
     * no contact or no cursor, only the add buttons are re-armed. In every case, stored
     * attachments are then reloaded from MMKV.
     */
    public final void bindContactCursor(Cursor cursor, boolean reload) {
        if (((CardEditActivity) getActivity()).isSaving) {
            return;
        }
        int companyCount = 0;
        if (contactId > 0 && cursor != null) {
            if (!reload) {
                backCardImage.setVisibility(View.GONE);
                addBackLayout.setVisibility(View.VISIBLE);
                frontCardImage.setVisibility(View.GONE);
                addFrontLayout.setVisibility(View.VISIBLE);
                companyListPanel.removeAllViews();
                educationListPanel.removeAllViews();
                achievementListPanel.removeAllViews();
                otherInfoPanel.removeAllViews();

                setSectionVisible(SECTION_CARD_IMAGES,false);
                setSectionVisible(SECTION_EXPERIENCE,false);
                setSectionVisible(SECTION_EDUCATION,false);
                setSectionVisible(SECTION_PERSONAL_ACHIEVEMENT,false);
                setSectionVisible(SECTION_OTHER,false);

                // Clearing the bitmask lets the rows below rebuild it from the cursor. The PDF bit
                // is set again by addAttachmentView when stored attachments are listed.
                sectionFlags = 0;
                departmentField.setValue("");
                jobTitleField.setValue("");
                companyField.setValue("");
                companyRecordId = "";
                companyRecordKey = "";
                companyStartTime = "";
                companyEndTime = "";
                companyType = 2;
                companyRecordName = "";
                cardImages[0] = null;
                cardImages[1] = null;
            }

            // Shared column indexes are read once. The per-mimetype columns are looked up inside
            // each case because the meaning of dataN differs by mimetype, for example data4 is the
            // title for a company but the group id for an image.
            final int idIdx = cursor.getColumnIndex("_id");
            final int mimeTypeIdx = cursor.getColumnIndex("content_mimetype");
            final int dataTypeIdx = cursor.getColumnIndex("data2");
            final int labelIdx = cursor.getColumnIndex("data3");
            final int info1Idx = cursor.getColumnIndex("data1");

            if (cursor.moveToFirst()) {
                do {
                    final int mimeType = cursor.getInt(mimeTypeIdx);
                    final int dataType = cursor.getInt(dataTypeIdx);
                    final String label = cursor.getString(labelIdx);
                    final String infoString = cursor.getString(info1Idx);

                    final long rowId = cursor.getLong(idIdx);

                    // A non-zero data2 type is turned into its standard label. Type 0 keeps the
                    // custom label text from data3, and the result is used only for user-defined
                    // rows.
                    String labelText = label;
                    if (dataType != 0) {
                        labelText = Util.getTypeLabel(getResources(), mimeType, dataType);
                    }
                    View itemView;
                    switch (mimeType) {
                        // name
                        case 1: {
                            final String firstName = cursor.getString(cursor.getColumnIndex("data2"));
                            final String lastName = cursor.getString(cursor.getColumnIndex("data3"));
                            final String middleName = cursor.getString(cursor.getColumnIndex("data5"));
                            final String suffixName = cursor.getString(cursor.getColumnIndex("data6"));
                            final String prefixName = cursor.getString(cursor.getColumnIndex("data4"));

                            ContactName cardEntity = new ContactName(prefixName, firstName, middleName, lastName, suffixName);
                            firstNameField.setValue(firstName);
                            lastNameField.setValue(lastName);
                            prefixNameField.setValue(prefixName);
                            suffixNameField.setValue(suffixName);
                            middleNameField.setValue(middleName);

                            // Kept so that callers can save edited name parts back into this same
                            // row through getInfoRowId.
                            infoRowId = cursor.getLong(idIdx);

                            // An empty display name leaves whatever the summary view already
                            // shows.
                            String fullNameValue = cardEntity.getDisplayName();
                            if (!TextUtils.isEmpty(fullNameValue)) {
                                fullNameView.setText(fullNameValue);
                            }
                            break;
                        }

                        // organization
                        case 4: {
                            final String recordKey = cursor.getString(cursor.getColumnIndex("data9"));
                            String company = cursor.getString(cursor.getColumnIndex("data6"));
                            final String department = cursor.getString(cursor.getColumnIndex("data5"));
                            final String title = cursor.getString(cursor.getColumnIndex("data4"));
                            final String recordId = cursor.getString(cursor.getColumnIndex("data8"));
                            final String recordName = cursor.getString(cursor.getColumnIndex("data15"));
                            final String startTime = cursor.getString(cursor.getColumnIndex("data13"));
                            final String endTime = cursor.getString(cursor.getColumnIndex("data14"));
                            final int recordType = cursor.getInt(cursor.getColumnIndex("data16"));

                            // Built only to get getCompanyLabelText for the row subtitle. The
                            // empty id here is not the data8 record id kept below.
                            ECardCompanyInfo info = new ECardCompanyInfo("", recordKey, company, department, title, null, recordType, startTime, endTime);
                            String timeStr = CloudUtil.formatPeriod(getActivity(), startTime, endTime, recordType);

                            // the first company fills the editable fields
                            if (++companyCount == 1) {
                                companyField.setValue(company);
                                jobTitleField.setValue(title);
                                departmentField.setValue(department);
                                companyRecordId = recordId;
                                companyRecordKey = recordKey;
                                companyStartTime = startTime;
                                companyEndTime = endTime;
                                companyType = recordType;
                                companyRecordName = recordName;
                            }

                            String departmentStr = info.getCompanyLabelText();
                            // Every company row adds a list row, but only the first one also fills
                            // the editable fields above. setSectionVisible adds the bit only once
                            // however many companies follow.
                            if (experienceLayout.getVisibility() != View.VISIBLE) {
                                setSectionVisible(SECTION_EXPERIENCE,true);
                            }

                            LinearLayout itemCompanyView = (LinearLayout) inflater.inflate(R.layout.item_card_edit_company, null);
                            // The row id tag is what companyClickListener reads to tell the editor
                            // which record to open.
                            itemCompanyView.setTag(rowId);
                            itemCompanyView.setOnClickListener(companyClickListener);

                            TextView companyName = itemCompanyView.findViewById(R.id.tv_company_name);
                            // Empty company, subtitle or period text is replaced with the same
                            // placeholder string so that no line in the row is blank.
                            if (TextUtils.isEmpty(company)) {
                                company = getString(R.string.cc_630_group_intro_infilled);
                            }
                            companyName.setText(company);

                            TextView companyDepartment = itemCompanyView.findViewById(R.id.tv_company_department);
                            if (TextUtils.isEmpty(departmentStr)) {
                                departmentStr = getString(R.string.cc_630_group_intro_infilled);
                            }
                            companyDepartment.setText(departmentStr);

                            TextView companyTime = itemCompanyView.findViewById(R.id.tv_company_time);
                            if (TextUtils.isEmpty(timeStr)) {
                                timeStr = getString(R.string.cc_630_group_intro_infilled);
                            }
                            companyTime.setText(timeStr);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0,0,0, DisplayUtil.dp2px(12f));
                            itemCompanyView.setLayoutParams(params);
                            companyListPanel.addView(itemCompanyView);
                            break;
                        }

                        // user defined info
                        case 11:
                            // Only type 3 user-defined rows with text are listed under other info.
                            // Other types are skipped.
                            if (!TextUtils.isEmpty(infoString) && dataType == 3) {
                                itemView = inflater.inflate(R.layout.item_card_edit_view, null);
                                setSectionVisible(SECTION_OTHER,true);
                                addFieldRow(otherInfoPanel, itemView, labelText, infoString);
                            }
                            break;

                        // front card image
                        case 12: {
                            // A group id that differs from the last one seen means the image
                            // changed, so the cached entry for its URL is removed before Glide
                            // loads again. The group id is also passed to RotateTransformation.
                            final int groupId = cursor.getInt(cursor.getColumnIndex("data4"));
                            frontImageKey = cursor.getString(cursor.getColumnIndex("data6"));
                            final String frontImageUrl = cursor.getString(cursor.getColumnIndex("data5"));
                            final String localPath = Util.getCardImageFilePath(getActivity(), frontImageKey);
                            final String frontThumbPath = Util.getThumbPath(getActivity(), frontImageKey);
                            if (groupId != frontImageGroupId) {
                                frontImageGroupId = groupId;
                                eventHandler.removeCache(frontImageUrl);
                            }

                            // A row with neither a URL nor a local file counts as no front image,
                            // and the add placeholder stays visible. Otherwise the local file is
                            // preferred over the URL for display.
                            if (TextUtils.isEmpty(frontImageUrl) && TextUtils.isEmpty(localPath)) {
                                cardImages[0] = null;
                            } else {
                                setSectionVisible(SECTION_CARD_IMAGES,true);
                                addFrontLayout.setVisibility(View.GONE);
                                frontCardImage.setVisibility(View.VISIBLE);
                                String showImage = frontImageUrl;
                                if (!TextUtils.isEmpty(localPath)) {
                                    showImage = localPath;
                                }
                                Glide.with(getActivity())
                                        .load(showImage)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .transform(new RotateTransformation(groupId))
                                        .centerCrop()
                                        .into(frontCardImage);
                                // Stored with the already updated group id, so the slideshow gets
                                // the same value used for the rotation above.
                                cardImages[0] = new CardImageData(infoString, frontThumbPath, frontImageGroupId, CardImageData.L_FRONT_IMAGE);
                                frontCardImage.setOnClickListener(this);
                            }

                            break;
                        }

                        // back card image
                        case 13: {
                            final String backImageUrl = cursor.getString(cursor.getColumnIndex("data5"));
                            final int groupIdbackSide = cursor.getInt(cursor.getColumnIndex("data4"));
                            final String imageKeyBack = cursor.getString(cursor.getColumnIndex("data6"));
                            final String backThumbPath = Util.getThumbPath(getActivity(), imageKeyBack);
                            final String localFilePath = Util.getCardImageFilePath(getActivity(), imageKeyBack);

                            // Same rule as the front image: a changed group id evicts the cached
                            // URL, a local file wins over the URL, and an empty pair leaves the
                            // back slot null.
                            if (groupIdbackSide != backImageGroupId) {
                                backImageGroupId = groupIdbackSide;
                                eventHandler.removeCache(backImageUrl);
                            }

                            if (TextUtils.isEmpty(backImageUrl) && TextUtils.isEmpty(localFilePath)) {
                                cardImages[1] = null;
                            } else {
                                setSectionVisible(SECTION_CARD_IMAGES,true);
                                addBackLayout.setVisibility(View.GONE);
                                backCardImage.setVisibility(View.VISIBLE);
                                String showImagePath = backImageUrl;
                                if (!TextUtils.isEmpty(localFilePath)) {
                                    showImagePath = localFilePath;
                                }
                                Glide.with(getActivity())
                                        .load(showImagePath)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .transform(new RotateTransformation(groupIdbackSide))
                                        .centerCrop()
                                        .into(backCardImage);
                                cardImages[1] = new CardImageData(infoString, backThumbPath, backImageGroupId, CardImageData.L_BACK_IMAGE);
                                backCardImage.setOnClickListener(this);
                            }
                            break;
                        }

                        // headline and home town
                        case 24: {
                            // Remembered so that UpdateEcardTask edits this record instead of
                            // inserting a new one.
                            profileRowId = rowId;
                            // The sync stores the town as names (data3 province, data4 city; data9
                            // is the gender), so they are shown as stored.
                            final String province = cursor.getString(cursor.getColumnIndex("data3"));
                            final String city = cursor.getString(cursor.getColumnIndex("data4"));
                            final String headline = cursor.getString(cursor.getColumnIndex("data15"));
                            if (!TextUtils.isEmpty(province) || !TextUtils.isEmpty(city)) {
                                // The town line joins the non-empty parts with a space. Province
                                // "P" and city "C" give "P C", and a city alone gives just "C".
                                String town = getString(R.string.cci_62_0106c);
                                String townValue = TextUtils.isEmpty(province) ? city
                                        : TextUtils.isEmpty(city) ? province : province + " " + city;
                                itemView = inflater.inflate(R.layout.item_card_edit_view, null);

                                setSectionVisible(SECTION_OTHER,true);
                                addFieldRow(otherInfoPanel, itemView, town, townValue);
                            }
                            if (!TextUtils.isEmpty(headline)) {
                                headlineField.setValue(headline);
                            }
                            break;
                        }

                        // education
                        case 25: {
                            final String school = cursor.getString(cursor.getColumnIndex("data3"));
                            final String major = cursor.getString(cursor.getColumnIndex("data4"));
                            final String degree = cursor.getString(cursor.getColumnIndex("data5"));
                            final String begin = cursor.getString(cursor.getColumnIndex("data6"));
                            final String end = cursor.getString(cursor.getColumnIndex("data7"));

                            new ECardEducationInfo("", school, major, degree, begin, end);

                            // A row whose five fields are all empty adds nothing, so the section
                            // stays hidden unless another row shows it.
                            if (!TextUtils.isEmpty(school) || !TextUtils.isEmpty(major) || !TextUtils.isEmpty(degree) || !TextUtils.isEmpty(begin) || !TextUtils.isEmpty(end)) {
                                LinearLayout itemEducationView = (LinearLayout) inflater.inflate(R.layout.item_card_edit_view, null);
                                itemEducationView.setTag(rowId);
                                itemEducationView.setOnClickListener(educationClickListener);


                                String degreeStr = degree;
                                if (!TextUtils.isEmpty(degree)) {
                                    degreeStr = CloudUtil.getMajorLabel(getActivity(), degree);
                                }

                                // The subtitle is the year range and the degree label joined by
                                // "|". A range "R" with degree label "D" gives "R|D", and when one
                                // part is empty the other appears alone without the separator.
                                StringBuilder time = new StringBuilder();
                                String period = CloudUtil.formatYearRange(begin, end);
                                if (!TextUtils.isEmpty(period)) {
                                    time.append(period);
                                }
                                if (!TextUtils.isEmpty(degreeStr)) {
                                    if (time.length() > 0) {
                                        time.append("|");
                                    }
                                    time.append(degreeStr);
                                }

                                setSectionVisible(SECTION_EDUCATION, true);
                                addFieldRowWithVisibility(educationListPanel, itemEducationView, school, time.toString());
                            }

                            break;
                        }

                        // personal achievement
                        case 26: {
                            final String achievementTitle = cursor.getString(cursor.getColumnIndex("data3"));
                            final String achievementIssuer = cursor.getString(cursor.getColumnIndex("data4"));
                            final String achievementDescription = cursor.getString(cursor.getColumnIndex("data5"));
                            final String startTime = cursor.getString(cursor.getColumnIndex("data6"));
                            final String endAchievementTime = cursor.getString(cursor.getColumnIndex("data7"));
                            // Same rule as education: at least one non-empty field is needed for a
                            // row. The period is formatted with type 2 and the title is the main
                            // line.
                            if (!TextUtils.isEmpty(achievementTitle) || !TextUtils.isEmpty(achievementIssuer) || !TextUtils.isEmpty(achievementDescription) || !TextUtils.isEmpty(startTime) || !TextUtils.isEmpty(endAchievementTime)) {
                                LinearLayout itemAchievementView = (LinearLayout) inflater.inflate(R.layout.item_card_edit_view, null);
                                itemAchievementView.setTag(rowId);
                                itemAchievementView.setOnClickListener(achievementClickListener);

                                String time = CloudUtil.formatPeriod(getActivity(), startTime, endAchievementTime, 2);

                                setSectionVisible(SECTION_PERSONAL_ACHIEVEMENT,true);
                                addFieldRowWithVisibility(achievementListPanel, itemAchievementView, achievementTitle, time);
                            }
                            break;
                        }

                        default:
                            break;
                    }
                } while (cursor.moveToNext());
            }
        } else {
            // Without a contact or cursor, only the add buttons and their icons are re-armed. The
            // lists and fields keep what they showed before.
            addCompanyView.setOnClickListener(this);
            addCompanyIcon.setVisibility(View.VISIBLE);
            addEducationView.setOnClickListener(this);
            addEducationIcon.setVisibility(View.VISIBLE);
            addAchievementView.setOnClickListener(this);
            addAchievementIcon.setVisibility(View.VISIBLE);
        }

        // The key combines the user id and ecardId, matching cacheAttachment and removeAttachment,
        // so each user and e-card has its own stored list. This runs on both branches above.
        String pdfStr = MMKV.defaultMMKV().decodeString("KEY_LOCAL_ECARD_ATTACHMENT_INFO" + TianShuAPI.getUserInfo().getUserID() + ecardId);
        if (!TextUtils.isEmpty(pdfStr)) {
            try {
                // The map is replaced under the fragment's monitor because the static helpers
                // change it under the same lock. A parse failure hides the PDF section and keeps
                // the rest of the bind.
                synchronized (this) {
                    if (attachmentInfoMap == null) {
                        attachmentInfoMap = new LinkedHashMap<>();
                    }
                    attachmentInfoMap.clear();
                    attachmentInfoMap = JSON.parseObject(pdfStr, new AttachmentTypeRef());
                }
                refreshAttachmentList();
            } catch (Exception e) {
                setSectionVisible(SECTION_PDF,false);
                e.printStackTrace();
                AppLog.e("ProfileDetailInfoFragment", e.toString());
            }
        }
    }

    /**
     * The PDF list is always rebuilt on the UI thread, since the static helpers call this from
     * worker threads. Rows follow the map's insertion order, and an empty or missing map hides the
     * section.
     */
    private void refreshAttachmentList() {
        if (Util.isActivityFinished(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (attachmentInfoMap != null) {
                    pdfListPanel.removeAllViews();
                    synchronized (CardInfoEditFragment.this) {
                        Iterator<Map.Entry<String, AttachmentLocalData>> entries = attachmentInfoMap.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry<String, AttachmentLocalData> entry = entries.next();
                            AttachmentLocalData attachmentLocalData = entry.getValue();
                            // Passing false makes addAttachmentView add the row to pdfListPanel,
                            // which is what makes getChildCount above zero.
                            addAttachmentView(attachmentLocalData.origin_name, attachmentLocalData.file_name,
                                    attachmentLocalData.url, attachmentLocalData.type, false);
                        }
                    }
                    if (pdfListPanel.getChildCount() == 0) {
                        setSectionVisible(SECTION_PDF,false);
                    }
                } else {
                    setSectionVisible(SECTION_PDF,false);
                }
            }
        });
    }

    /**
     * Field change listener
     */
    @Override
    public final void onFieldFocusChange(String key, boolean selected) {
        // Focusing any work or headline field collapses the name panel back to its one-line
        // summary. Focusing a name field changes nothing.
        if (selected) {
            switch (key) {
                case "headline":
                case "role":
                case "department":
                case "company":
                    setNameExpanded(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onFieldTextChange(String value, String key) {

    }

    /**
     * Saved edits and remote profile updates both trigger the same full reload as
     * onActivityCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void infoSaved(InfoSavedEvent event) {
        MessageCenter.getInstance().execute(new LoadInfoRunnable(this));
        loadContactInfo();
    }

    /**
     * The scroll is posted so that it runs after the expanded panel has been laid out and getTop
     * has its new value. It then animates scrollY from the current offset to that top over 300 ms.
     */
    public final void scrollToNameField() {
        setNameExpanded(true);
        firstNameField.getEtFields().requestFocus();
        PermissionRequester.showKeyboard(getActivity(), firstNameField.getEtFields());
        rootScroll.post(new Runnable() {
            @Override
            public void run() {
                int targetY = firstNameField.getTop();
                ValueAnimator animator = ValueAnimator.ofInt(rootScroll.getScrollY(),targetY);
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        int y = (int) animator.getAnimatedValue();
                        rootScroll.scrollTo(0,y);
                    }
                });
                animator.start();
            }
        });
    }

    private View.OnClickListener companyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in bindContactCursor is a boxed long row id. A view without a tag sends
            // -1.
            long rowId = v.getTag() == null ? -1 : (Long) v.getTag();
            Intent intent = new Intent(getActivity(), EditCardCompanyActivity.class);
            intent.putExtra(EXTRA_ROW_ID, rowId);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("EXTRA_ADD_ECARD", isAddEcard);
            intent.putExtra("EXTRA_REAL_ECARD_ID", ecardId);
            startActivity(intent);
        }
    };

    private View.OnClickListener educationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long rowId = v.getTag() == null ? -1 : (Long) v.getTag();
            Intent intent = new Intent(getActivity(), EditCardEducationActivity.class);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("EXTRA_ADD_ECARD", isAddEcard);
            intent.putExtra("EXTRA_REAL_ECARD_ID", ecardId);
            intent.putExtra(EXTRA_ROW_ID, rowId);
            startActivity(intent);
        }
    };

    private View.OnClickListener achievementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long rowId = v.getTag() == null ? -1 : (Long) v.getTag();
            Intent intent = new Intent(getActivity(), EditCardAchievementActivity.class);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("EXTRA_ADD_ECARD", isAddEcard);
            intent.putExtra("EXTRA_REAL_ECARD_ID", ecardId);
            intent.putExtra(EXTRA_ROW_ID, rowId);
            startActivity(intent);
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void personalInformationUpdate(PersonalEcardInfoUpdatedMessage message) {
        MessageCenter.getInstance().execute(new LoadInfoRunnable(this));
        loadContactInfo();
    }

    /**
     * Once the server assigns a real e-card id, add mode ends, so later intents, photo syncs and
     * the attachment key all use the new id. Events with an empty id are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRealEcardId(EcardChangedEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getEcardId())) {
            ecardId = event.getEcardId();
            isAddEcard = false;
        }
    }

    /**
     * Operation 2 updates the first company when a record id was loaded, and operation 1 adds a
     * new one. A new company whose three fields are all empty returns null, so no company is
     * saved. For example, with no record id and only a title typed, operation 1 is returned with
     * empty company and department.
     */
    public final CompanyInfoParam buildCompanyInfo() {
        int operate = 1;
        if (!TextUtils.isEmpty(companyRecordId)) {
            operate = 2;
        }
        if (operate == 1 && companyField.isEmpty() && jobTitleField.isEmpty() && departmentField.isEmpty()) {
            return null;
        }

        ECardCompanyInfo info = new ECardCompanyInfo(companyRecordId, companyRecordKey, companyField.getValue(),
                departmentField.getValue(), jobTitleField.getValue(), companyRecordName, companyType, companyStartTime, companyEndTime);
        return new CompanyInfoParam(info, operate);
    }

    public final boolean hasPendingChanges() {
        return false;
    }

    public final String getHeadline() {
        return headlineField.getValue();
    }

    /**
     * NameData takes the parts in the order prefix, last, middle, first, suffix, which is not the
     * order of the fields. It returns null if any read throws.
     */
    public final NameData getNameData() {
        try {
            return new NameData(prefixNameField.getValue(), lastNameField.getValue(), middleNameField.getValue(), firstNameField.getValue(), suffixNameField.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final long getInfoRowId() {
        return infoRowId;
    }

    /**
     * Fills a two-line row inflated by the caller and appends it with a 12dp bottom margin. The
     * subtitle's tag holds the same text as its label.
     */
    private static void addFieldRow(LinearLayout parentLayout, View itemView, String mainStr, String subStr) {
        TextView mainTitle = itemView.findViewById(R.id.tv_field_main);
        mainTitle.setText(mainStr);

        TextView subTitle = itemView.findViewById(R.id.tv_field_sub);
        subTitle.setText(subStr);
        subTitle.setTag(subStr);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,0,DisplayUtil.dp2px(12f));
        itemView.setLayoutParams(layoutParams);
        parentLayout.addView(itemView);
    }

    /**
     * Like addFieldRow, but an empty title or subtitle is hidden instead of shown blank, so an
     * education row with no school shows only its time line.
     */
    private static void addFieldRowWithVisibility(LinearLayout parentLayout, LinearLayout itemView, String mainStr, String subStr) {
        TextView mainTitle = itemView.findViewById(R.id.tv_field_main);
        if (TextUtils.isEmpty(mainStr)) {
            mainTitle.setVisibility(View.GONE);
        }
        else {
            mainTitle.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mainStr)){
                mainTitle.setVisibility(View.GONE);
            }
            else {
                mainTitle.setText(mainStr);
                mainTitle.setVisibility(View.VISIBLE);
            }
        }
        TextView subTitle = itemView.findViewById(R.id.tv_field_sub);
        if (TextUtils.isEmpty(subStr)) {
            subTitle.setVisibility(View.GONE);
        }
        else {
            subTitle.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(subStr)){
                subTitle.setVisibility(View.GONE);
            }
            else {
                subTitle.setText(subStr);
                subTitle.setVisibility(View.VISIBLE);
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,0,DisplayUtil.dp2px(12f));
        itemView.setLayoutParams(layoutParams);
        parentLayout.addView(itemView);
    }

    /**
     * Starts the photo chain. The result returns as REQUEST_TRIM, and the side being captured
     * comes from isBackSide set by the caller.
     */
    public final void startCardCapture() {
        Intent intent = new Intent(getActivity(), CaptureImageActivity.class);
        intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM",true);
        intent.putExtra("is_return_image", true);
        startActivityForResult(intent, REQUEST_TRIM);
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != FragmentActivity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TRIM:
                if (data != null) {
                    Uri uriTemp = data.getData();
                    data.getIntExtra("image_degree", 0);
                    // Only file-scheme URIs go on to the viewer. The image comes in as an add-card
                    // path when picked from the gallery, or as an image path flagged as a taken
                    // photo otherwise.
                    if (TextUtils.equals(uriTemp.getScheme(), "file")) {
                        boolean fromGallery = data.getBooleanExtra("EXTRA_SELECT_IMAGE_FROM_GALLERY", false);
                        imageFile = new File(uriTemp.getPath());
                        String filename = imageFile.getAbsolutePath();
                        Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                        if (fromGallery) {
                            intent.putExtra("addCardsImgPath", filename);
                        } else {
                            intent.putExtra("image_path", filename);
                            intent.putExtra("EXTRA_IS_FROM_TAKE_PHOTO", true);
                        }
                        intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                        startActivityForResult(intent, REQUEST_VIEW);
                    }
                }
                break;
            case REQUEST_VIEW: {
                // The recognition result from the viewer is passed on unchanged. The image is the
                // returned URI's file or, if none came back, the file kept from the trim step.
                BCREngine.ResultCard resultCard = data != null
                        ? (BCREngine.ResultCard) data.getSerializableExtra("result_card_object") : null;
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    imageFile = new File(uri.getPath());
                }

                String fileName = imageFile.getAbsolutePath();
                Intent intent = new Intent(getActivity(), ImageProcessFragment.Activity.class);
                Uri uriFile = Uri.parse("file://" + fileName);
                intent.setData(uriFile);
                intent.putExtra("image_path", fileName);
                intent.putExtra("edit_contact_from", 3);
                intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                intent.putExtra("result_card_object", resultCard);
                startActivityForResult(intent, REQUEST_PROCESS);
                break;
            }
            case REQUEST_PROCESS:
                if (data != null) {
                    String file = data.getStringExtra("image_path");
                    String trimImgPath = data.getStringExtra("trimed_image_path");
                    // SaveInfoTask runs only when both the original and the trimmed paths come
                    // back, and it receives them in that order.
                    if (file != null && trimImgPath != null) {
                        new SaveInfoTask(getActivity(), contactId, isBackSide).execute(file, trimImgPath);
                    }
                }
                break;
            case UPDATE_INDUSTRY: {
                String code = data.getStringExtra("EXTRA_INDUSTYR_CODE");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("industry_id",code);
                    jsonObject.put("ecard_id",ecardId);
                    jsonObject.put("is_add_profile",0);
                    // The industry code is sent for this e-card and also passed to UpdateEcardTask
                    // with type 24, the mimetype of the profile row, so the local record gets the
                    // same code.
                    new UpdateEcardTask(getActivity(), jsonObject, contactId, 24, code, null, null).execute();
                } catch (Exception e) {
                }
                break;
            }
            case UPDATE_TOWN: {
                String[] result = data.getStringArrayExtra("android.intent.extra.RETURN_RESULT");
                // The result array carries the province at index 0 and the city at index 1. Both
                // are stored before the update is sent.
                townProvince = result[0];
                townCity = result[1];
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("town_province",townProvince);
                    jsonObject.put("town_city",townCity);
                    jsonObject.put("ecard_id",ecardId);
                    jsonObject.put("is_add_profile",0);
                    new UpdateEcardTask(getActivity(), jsonObject, contactId, 24, null, townProvince, townCity).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case REQUEST_PDF_PICK: {
                final Uri originalUri = data.getData();


                if (originalUri != null) {
                    // Each check below shows a toast and stops the upload: no resolvable path, a
                    // missing file, a name not ending in lowercase ".pdf" (so "a.PDF" is refused),
                    // and a size over the limit.
                    String pdfPath = PathResolver.resolve(getActivity(), originalUri);
                    if (TextUtils.isEmpty(pdfPath)) {
                        Toast.makeText(getActivity(), R.string.cc_load_error, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(pdfPath);
                    if (!file.exists()) {
                        Toast.makeText(getActivity(), R.string.cc_load_error, Toast.LENGTH_LONG).show();
                        return;
                    }


                    final String fileName = file.getName();
                    if (!fileName.endsWith(".pdf")) {
                        Toast.makeText(getActivity(), R.string.cc_base_6_10_pdf_format_error, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 31457280 is 30 × 1024 × 1024 bytes. A file of exactly that size is accepted,
                    // and one byte more is refused.
                    final long fileSize = file.length();
                    // 30 MB limit
                    if (fileSize > 31457280L) {
                        Toast.makeText(getActivity(), R.string.cc_base_6_10_add_pdf_size_toast, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Nothing is uploaded until the user confirms in PdfUploadDialog, and the
                    // confirm listener receives the original URI, token and size.
                    final String token = Util.getToken(getActivity());
                    new PdfUploadDialog(getActivity(), fileName,
                            new PdfUploadConfirmListener(this, originalUri, token, fileSize)).show();
                }

                break;
            }
            default:
                break;
        }


    }

    /**
     * Null slots are dropped, so the list holds 0 to 2 images. The start position is sent only
     * when both sides exist (front 0, back 1), and a single image opens without one.
     */
    private void openCardSlideShow(boolean isFront) {
        Intent intent = new Intent(getActivity(), CardSlideShowActivity.class);
        intent.putExtra("LOCAL_CARD_ID", contactId);
        ArrayList<CardImageData> list = new ArrayList<>();
        for (CardImageData cardImage : cardImages) {
            if (cardImage != null) {
                list.add(cardImage);
            }
        }
        intent.putExtra("CARD_IMAGE_LIST", list);
        intent.putExtra("FROM_MY_CARD", true);
        if (list.size() > 1) {
            intent.putExtra("VIEW_CARD_POSITION", isFront ? 0 : 1);
        }
        startActivity(intent);
    }

    @Override
    public final void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.btn_add_contact_info) {
            return;
        }
        if (vId == R.id.tv_full_name || vId == R.id.ll_name_expand) {
            // A visible summary means the panel is collapsed, so the tap expands it, and the
            // reverse. The host's editState then gets bit 0 set: 0 becomes 1, 4 becomes 5, and 5
            // stays 5.
            boolean isExpand = fullNameView.getVisibility() == View.VISIBLE;
            setNameExpanded(isExpand);
            CardEditActivity editActivity = (CardEditActivity) getActivity();
            int tabState = editActivity.editState;
            if (tabState == 0 || (tabState & 1) != 1) {
                editActivity.editState = tabState + 1;
            }
        } else if (vId == R.id.tv_add_more) {
            // The dialog receives the current bitmask, and its choice returns through
            // onFunctionSelected.
            new CardEditFunctionDialog(getActivity(),sectionFlags,this).show();
        } else if (vId == R.id.rl_add_front) {
            if (Util.isSdCardAvailable()) {
                isBackSide = false;
                startCardCapture();
            } else {
                Toast.makeText(getActivity(), R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
            }
        } else if (vId == R.id.rl_add_back) {
            if (Util.isSdCardAvailable()) {
                isBackSide = true;
                startCardCapture();
            } else {
                Toast.makeText(getActivity(), R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
            }
        } else if (vId == R.id.btn_add_company) {
            Intent intent = new Intent(getActivity(), EditCardCompanyActivity.class);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("EXTRA_ADD_ECARD", isAddEcard);
            intent.putExtra("EXTRA_REAL_ECARD_ID", ecardId);
            startActivity(intent);
        } else if (vId == R.id.btn_add_education) {
            Intent intent = new Intent(getActivity(), EditCardEducationActivity.class);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("EXTRA_ADD_ECARD", isAddEcard);
            intent.putExtra("EXTRA_REAL_ECARD_ID", ecardId);
            startActivity(intent);
        } else if (vId == R.id.btn_add_personal_achievement) {
            Intent intent = new Intent(getActivity(), EditCardAchievementActivity.class);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("EXTRA_REAL_ECARD_ID", ecardId);
            intent.putExtra("EXTRA_ADD_ECARD", isAddEcard);
            startActivity(intent);
        } else if (vId == R.id.add_card_other_item || vId == R.id.panel_other_info) {
            Intent intent = new Intent(getActivity(), EditCardOtherInfoActivity.class);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("EXTRA_ADD_ECARD", isAddEcard);
            intent.putExtra("EXTRA_REAL_ECARD_ID", ecardId);
            intent.putExtra("contact_id", contactId);
            startActivity(intent);
        } else if (vId == R.id.btn_add_pdf) {
            LogAgent.action("OS_MyProfile", "click_add_pdf", null);
            // A new PDF cannot be picked while an upload is marked active or an uploading row is
            // still shown. Without storage permission, it requests it with code 299, which
            // onRequestPermissionsResult answers by opening the picker.
            if (isUploadingPdf || uploadingPanel.getChildCount() > 0) {
                Toast.makeText(getActivity(), R.string.cc_base_6_10_uploading_toast_cannot_upload_again, Toast.LENGTH_LONG).show();
                return;
            }
            if (!PermissionRequester.hasStoragePermission()) {
                PermissionRequester.request(this, StoragePermission.getName(), 299, true, getString(R.string.cc659_open_storage_permission_warning));
                return;
            }
            PdfPicker.openPicker(this);
        } else if (vId == R.id.ll_add_front_image) {
            if (Util.isSdCardAvailable()) {
                isBackSide = false;
                startCardCapture();
            } else {
                Toast.makeText(getActivity(), R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
            }
        } else if (vId == R.id.iv_front_card) {
            openCardSlideShow(true);
        } else if (vId == R.id.iv_back_card) {
            openCardSlideShow(false);
        } else if (vId == R.id.btn_cloud_check) {
            // The check runs through MessageCenter, and its result comes back as a toast through
            // CheckResultRunnable.
            MessageCenter.getInstance().execute(new CheckCardRunnable(this));
        }
    }

    /**
     * The bit is added only when it is not already set and removed only when it is set, so
     * repeated calls for many rows keep the mask exact. For example, showing experience then
     * education gives 2 then 6, and hiding experience then gives 4. The layout visibility is
     * applied on every call, and add-more hides only at 63.
     */
    public final void setSectionVisible(int sectionFlag,boolean visible) {
        if (visible && ((sectionFlags & sectionFlag) != sectionFlag  || sectionFlags == 0)) {
            sectionFlags += sectionFlag;
        }
        else if (!visible && (sectionFlags & sectionFlag) == sectionFlag) {
            sectionFlags -= sectionFlag;
        }
        Log.e("MARVIK",""+sectionFlags);

        int visible1 = visible ? View.VISIBLE : View.GONE;
        switch (sectionFlag) {
            case SECTION_PDF:
                pdfFilesLayout.setVisibility(visible1);
                break;
            case SECTION_EXPERIENCE:
                experienceLayout.setVisibility(visible1);
                break;
            case SECTION_EDUCATION:
                educationLayout.setVisibility(visible1);
                break;
            case SECTION_PERSONAL_ACHIEVEMENT:
                achievementLayout.setVisibility(visible1);
                break;
            case SECTION_OTHER:
                otherInfoLayout.setVisibility(visible1);
                break;
            case SECTION_CARD_IMAGES:
                cardImageLayout.setVisibility(visible1);
                break;
        }

        addMoreView.setVisibility(sectionFlags == MAX_SECTION ? View.GONE : View.VISIBLE);
    }

    /**
     * Each choice replays the click handler of the matching add control, so the checks in onClick
     * such as the upload lock and permission also apply here. The card image choice always
     * captures the front side.
     */
    public final void onFunctionSelected(int sectionFlag) {
        switch (sectionFlag) {
            case SECTION_PDF:
                addPdfView.callOnClick();
                break;
            case SECTION_EXPERIENCE:
                addCompanyView.callOnClick();
                break;
            case SECTION_EDUCATION:
                addEducationView.callOnClick();
                break;
            case SECTION_PERSONAL_ACHIEVEMENT:
                addAchievementView.callOnClick();
                break;
            case SECTION_OTHER:
                otherInfoPanel.callOnClick();
                break;
            case SECTION_CARD_IMAGES:
                if (Util.isSdCardAvailable()) {
                    isBackSide = false;
                    startCardCapture();
                } else {
                    Toast.makeText(getActivity(), R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The contact id and side are copied at construction, so later changes to the fragment's
     * fields do not affect a running sync. A progress dialog covers the background work.
     */
    private final class SaveInfoTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog2 progressDialog = null;
        private Context context;
        private long contactId;
        private boolean isBackSide;

        public SaveInfoTask(FragmentActivity context, long contactId, boolean isBackSide) {
            this.context = context;
            this.contactId = contactId;
            this.isBackSide = isBackSide;
            progressDialog = new ProgressDialog2(context);
        }

        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * params[0] is the original image path and params[1] the trimmed path, in the order
         * REQUEST_PROCESS passes them. A non-empty string from the sync counts as success.
         */
        protected Boolean doInBackground(String... params) {
            // The e-card is named only in add mode with an ecard id already known.
            return !TextUtils.isEmpty(CloudUtil.syncCardPhotos(context, params[0], params[1], contactId, isBackSide, 0, isAddEcard && !TextUtils.isEmpty(ecardId) ? ecardId : null));
        }

        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // On success, contact listeners are notified. On failure, the toast blames the network
            // when none is available and the save otherwise.
            if (result) {
                Util.notifyContactUpdated(context, contactId);
            } else {
                if (!Util.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.c_msg_save_failed, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Sends one e-card change to the server and, if it succeeds, mirrors it into the local
     * ECardRecord. Null constructor values are left out, so an industry update does not overwrite
     * the town, and a town update does not overwrite the industry.
     */
    private final class UpdateEcardTask extends AsyncTask<String, Integer, ECardEditResult> {
        private ProgressDialog2 progressDialog = null;
        private JSONObject params;
        private Context context;
        private Long contactId;

        private Integer type;

        private String industryCode;

        private String townProvince;

        private String townCity;

        public UpdateEcardTask(FragmentActivity context, JSONObject params, Long contactId, Integer type, String industryCode, String townProvince, String townCity) {
            this.params = params;
            this.context = context;
            progressDialog = new ProgressDialog2(context);
            this.contactId = contactId;
            this.type = type;
            this.industryCode = industryCode;
            this.townProvince = townProvince;
            this.townCity = townCity;
        }

        protected void onPreExecute() {
            progressDialog.show();
        }

        protected ECardEditResult doInBackground(String... params) {
            ECardEditResult result  = CardServiceApi.submitECardEdit(this.params);

            // The local record is written only when the server returns ret 0. It updates the
            // profile row found during binding or inserts a new record when none was seen, and
            // then notifies with 2.
            if (result.ret == 0){
                if (profileRowId > 0) {
                    ECardRecord record = ECardRecordDao.queryECardRecord(context,profileRowId);
                    if (record != null) {
                        if (contactId != null) {
                            record.setContactId(contactId);
                        }
                        if (type != null) {
                            record.setType(type);
                        }
                        if (industryCode != null) {
                            record.setIndustryCode(industryCode);
                        }
                        if (townProvince != null) {
                            record.setTownProvince(townProvince);
                        }
                        if (townCity != null) {
                            record.setTownCity(townCity);
                        }
                        ECardRecordDao.update(context,ECardRecordDao.CONTENT_URI,record);
                    }
                }
                else {
                    ECardRecord record = new ECardRecord();
                    if (contactId != null) {
                        record.setContactId(contactId);
                    }
                    if (type != null) {
                        record.setType(type);
                    }
                    if (industryCode != null) {
                        record.setIndustryCode(industryCode);
                    }
                    if (townProvince != null) {
                        record.setTownProvince(townProvince);
                    }
                    if (townCity != null) {
                        record.setTownCity(townCity);
                    }
                    ECardRecordDao.insert(context,ECardRecordDao.CONTENT_URI,record);
                }
                CamCardProvider.sendNotify(2);
            }
            return result;
        }

        protected void onPostExecute(ECardEditResult result) {
            progressDialog.dismiss();
            // Only failures give feedback, the network message when offline and the save failure
            // otherwise. A success closes the progress dialog with no toast.
            if (result.ret != 0) {
                if (!Util.isNetworkAvailable(context)) {
                    Util.showToast(context, R.string.c_global_toast_network_error, false);
                } else {
                    Util.showToast(context, R.string.c_msg_save_failed, false);
                }
            }
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (Util.isActivityFinished(getActivity())) {
            return;
        }
        switch (requestCode) {
            case 299:
                // The picker opens only when the storage permission is actually granted, checked
                // again with PermissionChecker instead of read from grantResults. An empty result,
                // as when the request is interrupted, does nothing.
                if (grantResults.length <= 0) {
                    return;
                }

                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], StoragePermission.getName())) {
                        if (PermissionChecker.checkSelfPermission(getActivity(), permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                            PdfPicker.openPicker(this);
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Every call marks the PDF section visible. Only rows that are not uploading are added to
     * pdfListPanel, and an uploading row is returned for the caller to place, as addUploadingPdf
     * does.
     */
    private AttachmentUploadView addAttachmentView(String originName, String fileName,
                                                   String url, String type, boolean isUploading) {
        setSectionVisible(SECTION_PDF,true);
        AttachmentUploadView attachmentUploadView = new AttachmentUploadView(getActivity(), originName, fileName, url, type, attachmentCallback, isUploading);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isUploading) {
            pdfListPanel.addView(attachmentUploadView, params);
        }
        return attachmentUploadView;
    }

    static void markRecognized(CardInfoEditFragment fragment, FragmentActivity activity) {
        ContentValues cv = new ContentValues();
        cv.put("recognize_state", 1103);
        // The recognize state of this fragment's contact is set to the fixed code after a
        // successful check.
        activity.getContentResolver().update(CardContract.Contacts.CONTENT_URI, cv, "_id=" + fragment.contactId, null);
    }

    /**
     * A key that is already present keeps its stored entry, so duplicate results add nothing. The
     * whole map is then written back to MMKV under the per-user, per-e-card key and the list is
     * rebuilt on the UI thread.
     */
    static void cacheAttachment(CardInfoEditFragment fragment, String key, String url, String name, String type) {
        synchronized (fragment) {
            if (fragment.attachmentInfoMap == null) {
                fragment.attachmentInfoMap = new LinkedHashMap<>();
            }
            if (fragment.attachmentInfoMap.get(key) == null) {
                fragment.attachmentInfoMap.put(key, new AttachmentLocalData(name,key,type,url,"1"));
            }
            MMKV.defaultMMKV().encode("KEY_LOCAL_ECARD_ATTACHMENT_INFO" + TianShuAPI.getUserInfo().getUserID() + fragment.ecardId,
                    JSON.toJSONString(fragment.attachmentInfoMap));
        }
        fragment.refreshAttachmentList();
    }

    /**
     * Does nothing when no map was ever loaded. Otherwise it removes the key, saves the remaining
     * map and rebuilds the list, all while holding the fragment's lock.
     */
    static void removeAttachment(CardInfoEditFragment fragment, String key) {
        synchronized (fragment) {
            if (fragment.attachmentInfoMap != null) {
                fragment.attachmentInfoMap.remove(key);
                MMKV.defaultMMKV().encode("KEY_LOCAL_ECARD_ATTACHMENT_INFO" + TianShuAPI.getUserInfo().getUserID() + fragment.ecardId,
                        JSON.toJSONString(fragment.attachmentInfoMap));
                fragment.refreshAttachmentList();
            }
        }
    }

    /**
     * The uploading row is built with isUploading true, so it is kept out of pdfListPanel and is
     * the only child of the uploading panel. The upload flag is set before PdfUploadTask starts,
     * so the add-PDF button is locked from then on.
     */
    static void addUploadingPdf(long fileSize, Uri uri, CardInfoEditFragment fragment, String fileName, String token) {
        fragment.pdfUploadView = fragment.addAttachmentView(fileName, "", "", "1", true);
        fragment.pdfUploadView.setPdfData(new AttachmentUploadView.PdfData());
        fragment.uploadingPanel.setVisibility(View.VISIBLE);
        fragment.uploadingPanel.removeAllViews();
        fragment.uploadingPanel.addView(fragment.pdfUploadView);
        fragment.isUploadingPdf = true;
        MessageCenter.getInstance().execute(new PdfUploadTask(fileSize, uri, fragment, token, fileName));
    }

    /**
     * Results from worker threads are posted to the UI thread, and they are dropped when the
     * activity has already finished.
     */
    static void showUploadResult(CardInfoEditFragment fragment, boolean success) {
        if (Util.isActivityFinished(fragment.getActivity())) {
            return;
        }

        fragment.getActivity().runOnUiThread(new UploadResultRunnable(fragment, success));
    }

}
