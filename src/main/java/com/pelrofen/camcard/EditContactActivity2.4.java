package com.pelrofen.camcard;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import log.Log2;
import log.Logger;
import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.view.KeyBoardLayout;
import com.pelrofen.view.ScrollableImageViewTouch;
import com.pelrofen.view.SlowGallery;
import java.util.ArrayList;

public class EditContactActivity2 extends ActionBarActivity
        implements AccountSelectDialog.AccountSelectListener, View.OnClickListener,
        ConnectionListener, BundleListener, ActivityCompat.OnRequestPermissionsResultCallback {

    Logger logger = Log2.getLogger("EditContactActivity2");

    Bitmap headBitmap;
    Bitmap displayBitmap;
    Bitmap cachedBitmap;
    Matrix imageMatrix;

    String headImg;
    String backSideImg;
    String backSideOrgImg;
    String currentPhotoPath;

    long contactId;

    private boolean isClearTop = true;
    private static Paint highlightPaint;

    /**
     * The default matches the intent default used when edit_contact_from is absent.
     */
    int editMode = 5;
    private String displayPath;
    private String trimmedImagePath;
    private String orgCardImg;

    private boolean isCropping;
    private String bigHeadImg;
    long backImgId;
    long frontImgId;
    long avatarId;

    private boolean guideShown;
    private boolean cardImgAdded;
    private String hyperCardId;
    private long hyperCardTimestamp;
    View alertView;
    View bottomBar;
    ViewGroup nicknameContainer;
    ViewGroup birthdayContainer;
    ViewGroup eventContainer;

    ViewGroup phoneContainer;
    ViewGroup emailContainer;
    ViewGroup addressContainer;
    ViewGroup orgContainer;
    ViewGroup imContainer;
    ViewGroup snsContainer;
    ViewGroup websiteContainer;
    TextView nameText;
    TextView groupNameLabel;
    TextView accountNameLabel;
    private TextView emptyHintText;
    private Button deleteCardButton;
    ScrollableImageViewTouch cardImageView;
    private ImageView defaultPhotoView;
    private ScrollView scrollView;
    private SlowGallery contactGallery;
    private LinearLayout detailsLayout;
    private View headerView;
    private View dividerView;
    ImageView avatarView;
    private ArrayList<AccountData> accountList;
    private boolean is5DViewScroll = false;
    private boolean isDpsMyCardEdit = false;
    private boolean changeCloudToDisplay = false;
    private boolean dirty = false;
    TextView cloudCheckButton = null;
    private TextView cloudCheckAnchor;
    boolean isCloudCheckVisible = false;
    View bottomView = null;
    private TextView hintTextView = null;
    private View cloudCheckGuideView = null;

    private boolean ccheckBtnVisible = true;
    private Boolean isSpecialCard = false;
    private String ccheckSource = null;
    private String lastNote = null;
    boolean isDirty2;
    boolean isModified = false;
    boolean hasPickButton = false;
    boolean hasLocalChanges = false;
    private String companyName = null;
    private boolean isFirstLoad = true;
    SharedPreferences prefs = null;
    private ImageView backSideView;
    private ImageView arrowView;

    private View extraFieldView;

    private long groupId;
    private String groupName = null;

    View avatarField;
    private UploadBossCardTask editorHelper = null;
    private TextView bossCardsTipsView;
    final Handler uiHandler = new Handler();

    KeyBoardLayout keyBoardLayout;

    /**
     * index starts at 0 when a holder is created.
     */
    class ContactHolder {
        public ContactEntry entity;
        public int index = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_contact2);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout ll_parent = (RelativeLayout) findViewById(R.id.rl_image_card_layout);
        cardImageView = (ScrollableImageViewTouch) findViewById(R.id.image_card);

        defaultPhotoView = (ImageView) findViewById(R.id.iv_front_manual_trim);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        contactGallery = (SlowGallery) findViewById(R.id.gallery_template);
        alertView = findViewById(R.id.cardview_save_to_local_layout);
        keyBoardLayout = (KeyBoardLayout) findViewById(R.id.edit_root_layout);
        // The layout runnable starts 100 ms after onCreate.
        uiHandler.postDelayed(new EditContactLayoutRunnable(this), 100);
        // This local looks up the same root view as the field assigned above.
        KeyBoardLayout keyBoardLayout = (KeyBoardLayout) findViewById(R.id.edit_root_layout);
        keyBoardLayout.setOnKeyBoardListener(new KeyBoardStateListener(this));
        cardImageView.setScrollEnabled(false);
        backSideView = (ImageView) findViewById(R.id.image_back_side);
        backSideView.setOnClickListener(this);
        // -1 means no image or avatar row is known yet.
        frontImgId = -1;
        backImgId = -1;
        avatarId = -1;
        // The hyper card id, timestamp and scroll flag survive recreation, while everything else
        // is read again from the intent.
        if (savedInstanceState != null) {
            hyperCardId = savedInstanceState
                    .getString("mHyperCardID");
            hyperCardTimestamp = savedInstanceState
                    .getLong("mHyperCardTimestamp");
            is5DViewScroll = savedInstanceState.getBoolean("mIs5DviewScroll");
        }

        SharedPreferences defPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        Intent launchingIntent = getIntent();
        isFirstLoad = launchingIntent.getBooleanExtra("EXTRA_SHOW_DELETE_ENTRANCE", true);
        hasLocalChanges = launchingIntent.getBooleanExtra("INTENT_CAPTURE_CARD_FROM_CH", false);
        contactId = launchingIntent.getLongExtra("contact_id", -1L);
        editMode = launchingIntent.getIntExtra("edit_contact_from", 5);
        // This runs only on a fresh start for a new contact, so notes are not wiped when the
        // activity is recreated.
        if (savedInstanceState == null) {
            if (contactId < 0) {
                NoteUtil.deleteDefaultNotes(this);
            }
        }
        this.hasPickButton = launchingIntent.getBooleanExtra("from_take_photo", false);
        isClearTop = launchingIntent.getBooleanExtra("intent_edit_clear_top", true);
        Util.debug("EditContactActivity2", AppUtils.newBuilderOf("mIsClearTop=").append(isClearTop)
                .append("isFromBcrRecognition() ").append(isFromBcrRecognition()).toString());
        isCropping = launchingIntent.getBooleanExtra("add_my_card_exchange", false);
        if (isCropping) {
            LogAgent2.trackEvent(5164);
        }

        // The boss-card flow posts action 110044 after 1000 ms. Later it hides the cloud check,
        // group, save, note and avatar views.
        isDirty2 = launchingIntent.getBooleanExtra("EXTRA_IS_TAKE_BOSS_CARDS", false);
        if (isDirty2) {
            AppUtils.postDelayedAction(1000L, this, 110044, null);
        }
        // A new contact arriving from modes 2, 7 or 9 gets the confirm title. guideShown then
        // selects the "RecogResultEdit" page view at the end of onCreate.
        if (contactId < 0 && (editMode == 2 || editMode == 7 || editMode == 9)) {
            if (isDirty2) {
                getSupportActionBar().setTitle(this.getString(R.string.edit_contact));
            } else {
                getSupportActionBar().setTitleRes(R.string.c_title_editcontact_confirm);
            }
            guideShown = true;
        } else {
            getSupportActionBar().setTitleRes(R.string.edit_contact);
        }
        isDpsMyCardEdit = launchingIntent.getBooleanExtra("dps_my_card_edit", false);
        ccheckSource = launchingIntent.getStringExtra("EXTRA_NEW_VCF_ID");
        groupId = launchingIntent.getLongExtra("group_id", -1);
        groupName = launchingIntent.getStringExtra("group_name");
        logger.debug(AppUtils.newBuilderOf("mGroupId").append(groupId).toString());
        trimmedImagePath = null;
        orgCardImg = null;
        dirty = defPref.getBoolean("setting_turn_chinese_to_korean", false);

        logger.debug(AppUtils.newBuilderOf("edit mode ").append(editMode).append(" mTrimedCardImg=")
                .append(trimmedImagePath).append(" mOrgCardImg=")
                .append(orgCardImg).toString());

        backSideImg = null;
        backSideOrgImg = null;
        this.imageMatrix = null;
        defaultPhotoView.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.image_head);
        phoneContainer = (ViewGroup) findViewById(R.id.phone_field);
        emailContainer = (ViewGroup) findViewById(R.id.email_field);
        addressContainer = (ViewGroup) findViewById(R.id.address_field);
        orgContainer = (ViewGroup) findViewById(R.id.org_field);
        imContainer = (ViewGroup) findViewById(R.id.im_field);
        websiteContainer = (ViewGroup) findViewById(R.id.web_field);
        snsContainer = (ViewGroup) findViewById(R.id.sns_field);
        nicknameContainer = (ViewGroup) findViewById(R.id.nick_field);
        birthdayContainer = (ViewGroup) findViewById(R.id.tw_company_code_field);
        eventContainer = (ViewGroup) findViewById(R.id.eventday_field);
        headerView = findViewById(R.id.name_field);
        bottomBar = findViewById(R.id.more_field);
        groupNameLabel = (TextView) findViewById(R.id.card_group_name_label);
        accountNameLabel = (TextView) findViewById(R.id.card_account_name_label);
        detailsLayout = (LinearLayout) findViewById(R.id.add_card_other_item);
        avatarView.setOnClickListener(this);
        findViewById(R.id.note_field).setOnClickListener(this);
        cloudCheckButton = (TextView) findViewById(R.id.cloud_check_btn);
        // The anchor is the same view as cloudCheckButton, so enabling one enables the other.
        cloudCheckAnchor = cloudCheckButton;
        bottomView = findViewById(R.id.ll_cloud_tips);
        bottomView.setOnClickListener(this);
        hintTextView = (TextView) findViewById(R.id.text1);

        hintTextView.setText(R.string.c_tips_loacal_recognize_no_correct);

        Util.info("EditContactActivity2", " editmode is " + editMode);

        ccheckBtnVisible = true; // show
        boolean isCloudCheckAvailable = ((BcrApplication) this.getApplication()).isCardSynced();
        int cardstate = Util.getCardState(contactId, this);
        int cloudToDisplay = Util.getCloudDisplay(contactId, this);
        AppUtils.appendAndLog(AppUtils.buildMessage("state=", cardstate, " cloudDisplay=", cloudToDisplay,
                " isCloudCheckAvailable="), isCloudCheckAvailable, "EditContactActivity2");

        // These card states force the confirm title and override whatever title was set above.
        if (cardstate == 3 || cardstate == 2003 || cardstate == 3003) {
            getSupportActionBar().setTitleRes(R.string.c_title_editcontact_confirm);
        }

        // These rules run in order, and each later assignment overrides the earlier ones. Only
        // modes 1, 2, 6 and 7 keep the button at first. Mode 9 gets it back when there is no
        // vcf_content or the region is a cloud cost region. Mode 6 with a stored contact defers to
        // canCloudCheck. An external request always hides it.
        if (isCloudCheckAvailable) {
            if (editMode != 1 && editMode != 2 && editMode != 6 && editMode != 7)
                ccheckBtnVisible = false;

            if (editMode == 9 && getIntent().getStringExtra("vcf_content") == null) {
                ccheckBtnVisible = true;
            }
            if (editMode == 9 && CloudUtil.isInCloudCostRegion(this)) {
                ccheckBtnVisible = true;
            }

            if (editMode == 6 && contactId > 0) {
                ccheckBtnVisible = Util.canCloudCheck(contactId, this);
            }

            // This check comes last so that an external request always hides the button.
            if (Util.isExternalRequest(getIntent())) {
                ccheckBtnVisible = false;
            }

            if (ccheckBtnVisible) {
                Util.info("EditContactActivity2", "cardstate is " + cardstate);
                // set when the card state alone decides; otherwise the stored upload flag is checked below
                boolean isCardRecognized = false;
                // Card states are grouped by their thousands digit through integer division, so
                // 1005 / 1000 gives family 1 and 2003 / 1000 gives family 2. Plain states 2 and 3,
                // the -1 state, and family 1 when the cloud display flag is 1 keep the button
                // enabled. Only a state other than -1 sets changeCloudToDisplay.
                if (cardstate == 2
                        || cardstate == 3
                        || cardstate == -1
                        || (1 == (cardstate / 1000) && cloudToDisplay == 1)) {
                    if (cardstate != -1) {
                        changeCloudToDisplay = true;
                    }
                    cloudCheckAnchor.setEnabled(true);
                    if (AppConfig.getInstance().isInternationalVersion()) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        boolean tipsShowed = prefs.getBoolean("cloud_check_tips_show_checked", false);
                        if (!tipsShowed) {
                            int cloudCheckPercent = PreferenceManager.getDefaultSharedPreferences(this)
                                    .getInt("cloud_check_tip_show_percentage", 0);
                            // random is in the range 0..99 and the test is inclusive. A stored
                            // percentage of 30 shows the tip for 31 of 100 values, and the default
                            // of 0 still shows it for one value in 100.
                            int random = ((int) (Math.random() * 100));
                            Util.debug("EditContactActivity2", "cloudCheckPercent:" + cloudCheckPercent + " random:" + random);
                            // the tip is shown to the configured share of users only
                            if (random <= cloudCheckPercent) {
                                cloudCheckGuideView = findViewById(R.id.cloud_check_tip_guide);
                                if (cloudCheckGuideView != null) {
                                    cloudCheckGuideView.setVisibility(View.VISIBLE);
                                    cloudCheckGuideView.bringToFront();
                                    cloudCheckGuideView.setOnClickListener(this);
                                    findViewById(R.id.tip_guide_cloud_check_button).setOnClickListener(this);
                                    LogAgent2.trackEvent(5000);
                                }
                            }
                            // The flag is written whether or not the tip appeared, so the draw
                            // happens only while it is unset.
                            AppUtils.putBooleanPref(prefs, "cloud_check_tips_show_checked", true);
                        }
                    }
                } else if (1 == cardstate / 1000) {
                    cloudCheckAnchor.setEnabled(true);
                    if (cloudToDisplay == 0) {
                        ccheckBtnVisible = false;
                    }
                    isCardRecognized = true;
                } else if (2 == cardstate / 1000 || 3 == cardstate / 1000) {
                    cloudCheckAnchor.setEnabled(true);
                    ccheckBtnVisible = false;
                } else if (cardstate == 4 || 300 == cardstate / 10) {
                    ccheckBtnVisible = false;
                }
                // Unless the card was placed in family 1 above, the stored value decides. The
                // data3 column of the mimetype 12 row must be exactly "true" to keep the button. A
                // null cursor hides it. A cursor with no row leaves it as it is. A contact id of
                // -1 skips the query.
                if (!isCardRecognized) {
                    long mycardId = contactId;
                    if (mycardId != -1) {
                        final Uri contactUri = ContentUris.withAppendedId(
                                ProviderSyncHelper.ContactsDataColumns.contentUri, mycardId);

                        String[] imgProjection = {"data3"};
                        Cursor cursor = getContentResolver().query(contactUri,
                                imgProjection, "content_mimetype=12", null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                String value = cursor.getString(0);
                                if (TextUtils.isEmpty(value) || !value.equals("true")) {
                                    cloudCheckAnchor.setEnabled(true);
                                    ccheckBtnVisible = false;
                                }
                            }
                            cursor.close();
                        } else {
                            cloudCheckAnchor.setEnabled(true);
                            ccheckBtnVisible = false;
                        }
                    }
                }
            }
        } else {
            ccheckBtnVisible = false;
        }

        AppUtils.appendAndPrint(AppUtils.newBuilderOf("mIsCcheckBtnVisible="), ccheckBtnVisible, "EditContactActivity2");

        // Outside the international version, and in international regions other than Japanese,
        // Korean and English areas, the views keep their layout visibility. isCloudCheckVisible
        // still becomes true.
        if (ccheckBtnVisible) {
            if (AppConfig.getInstance().isInternationalVersion()) {
                if (RegionHelper.isJapanese() || RegionHelper.isSouthKorea() || RegionHelper.isEnglishArea()) {
                    bottomView.setVisibility(View.VISIBLE);
                    cloudCheckButton.setVisibility(View.VISIBLE);
                }
            }
            isCloudCheckVisible = true;
        } else {
            if (AppConfig.getInstance().isInternationalVersion()) {
                bottomView.setVisibility(View.GONE);
            }
            cloudCheckButton.setVisibility(View.GONE);
            isCloudCheckVisible = false;
        }

        // All these views share this activity as their click listener, so onClick must tell them
        // apart by view id.
        for (int titleId : new int[]{
                R.id.phone_field_title,
                R.id.email_field_title, R.id.address_field_title,
                R.id.org_field_title, R.id.im_field_title,
                R.id.web_field_title, R.id.sns_field_title,
                R.id.eventday_field_title, R.id.card_group_layout,
                R.id.cardview_save_to_local_layout, R.id.btn_merge_contact, R.id.btn_load_back_img,
                R.id.add_card_other_item,
                R.id.cloud_check_btn}) {
            findViewById(titleId).setOnClickListener(this);
        }
        findViewById(R.id.tw_company_code_field_title).setOnClickListener(
                this);
        nameText = (TextView) findViewById(R.id.box_nickname);

        emptyHintText = (TextView) findViewById(R.id.btn_load_back_img);

        deleteCardButton = (Button) findViewById(R.id.btn_delete_card);
        // The delete button needs both a stored contact and EXTRA_SHOW_DELETE_ENTRANCE not set to
        // false.
        if (contactId > 0) {
            if (isFirstLoad) {
                deleteCardButton.setVisibility(View.VISIBLE);
                deleteCardButton.setOnClickListener(this);
            } else {
                deleteCardButton.setVisibility(View.GONE);
            }
        } else {
            deleteCardButton.setVisibility(View.GONE);
        }
        // These modes have no card image to show.
        if (editMode == 5
                || editMode == 4
                || editMode == 1
                || editMode == 3) {
            cardImageView.setVisibility(View.GONE);
        }

        dividerView = findViewById(R.id.tv_name_field_title);
        avatarField = findViewById(R.id.ll_avatar_field);
        extraFieldView = findViewById(R.id.ll_mycard_extra);
        extraFieldView.setVisibility(View.GONE);
        // extraFieldView first hides the my-card extra block and is then re-pointed to the profile
        // field, which is hidden a few lines below.
        extraFieldView = findViewById(R.id.ll_profile_field);

        dividerView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        arrowView = (ImageView) findViewById(R.id.rriv_image_head);
        // From here on avatarView refers to the round image, not image_head. The click listener
        // set on image_head earlier stays on that now hidden view.
        avatarView = arrowView;
        findViewById(R.id.ll_avatar_field).setOnClickListener(this);
        extraFieldView.setVisibility(View.GONE);
        if (isDirty2) {
            companyName = CloudUtil.getBossName(this);
            bossCardsTipsView = (TextView) findViewById(R.id.edit_boss_cards_title_tips);
            bossCardsTipsView.setText(Html.fromHtml(getString(R.string.cc_me_1_2_edit_boss_cards_title_tips, companyName)));
            bossCardsTipsView.setVisibility(View.VISIBLE);
            cloudCheckButton.setVisibility(View.GONE);
            findViewById(R.id.card_group_layout).setVisibility(View.GONE);
            alertView.setVisibility(View.GONE);
            findViewById(R.id.note_field).setVisibility(View.GONE);
            avatarField.setVisibility(View.GONE);
        }
        // The paint is static, so every onCreate rebuilds the one shared instance. An alpha of 76
        // out of 255 is about 30% opacity.
        highlightPaint = new Paint();
        highlightPaint.setColor(getResources().getColor(R.color.img_text_compare_recognized));
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setStrokeJoin(Paint.Join.ROUND);
        highlightPaint.setAlpha(76);
        highlightPaint.setAntiAlias(true);
        // Content is loaded only on a fresh start. Modes 1 and 6 read a stored contact. Modes 2, 4
        // and 7 read the intent. Mode 3 uses initFromIntent, mode 5 the default action, and mode 9
        // a vCard string. Unknown modes load nothing.
        if (savedInstanceState == null) {
            switch (editMode) {
                case 1:
                case 6:
                    loadContact();
                    break;
                case 2:
                case 7: {
                    loadFromIntent(false);
                    break;
                }
                case 3: {
                    initFromIntent();
                    break;
                }
                case 4:
                    loadFromIntent(false);
                    break;
                case 5:
                    onDefaultAction();
                    break;
                case 9: {
                    Intent intent = getIntent();
                    trimmedImagePath = intent.getStringExtra("trimed_image_path");
                    orgCardImg = intent.getStringExtra("image_path");
                    lastNote = intent.getStringExtra("vcf_content");
                    hyperCardTimestamp = intent.getLongExtra("hypercard_timpstamp", -1L);
                    hyperCardId = intent.getStringExtra("hypercard_id");
                    intent.getStringExtra("hypercard_path");
                    if (!TextUtils.isEmpty(lastNote)) {
                        Util.info("EditContactActivity2", AppUtils.newBuilderOf("mFeatureVcf=").append(lastNote).toString());
                        // Only the first parsed entry is used. An empty parse result leaves the
                        // fields unfilled, but the image below is still shown.
                        ArrayList<VCardEntry> list = VCard.parse(lastNote);
                        if (list.size() > 0) {
                            VCardEntry entry = list.get(0);
                            entry.setCardSource(3);
                            loadVCardEntry(entry);
                            int ccheckTipResId = -1;
                            // An entry without a uid is treated as already cloud checked. The
                            // toast appears only when the button is hidden, outside the boss-card
                            // flow, and not in the international "others" region.
                            if (TextUtils.isEmpty(entry.getUid())) {
                                isSpecialCard = true;
                                ccheckTipResId = R.string.c_tips_card_already_cloud_check;
                            }

                            if (!ccheckBtnVisible && ccheckTipResId > 0) {
                                if (!isDirty2) {
                                    if (!AppConfig.getInstance().isInternationalVersion() || !RegionHelper.isOthers()) {
                                        Toast.makeText(this, ccheckTipResId, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                        refreshCropRegions();

                        if (trimmedImagePath == null && orgCardImg == null) {
                            cardImageView.setVisibility(View.GONE);
                        } else {
                            // The trimmed image is preferred over the original capture.
                            if (trimmedImagePath != null) {
                                displayPath = trimmedImagePath;
                            } else {
                                displayPath = orgCardImg;
                            }
                            displayBitmap = Util.loadBitmap(displayPath);
                            showPhoto(displayBitmap);
                        }
                    } else {
                        loadFromIntent(false);
                    }
                    break;
                }
                default:
                    break;
            }
            updateEntityFlags();
        }
        // The avatar field is shown only outside the boss-card flow and only once a head bitmap
        // was loaded.
        if (!isDirty2)
            if (headBitmap != null)
                avatarField.setVisibility(View.VISIBLE);
        refreshFieldLayout();
        // Only modes 1 and 6, which open a stored contact, start without a card image counted as
        // added.
        cardImgAdded = (editMode != 1 && editMode != 6);

        if (!isDirty2) {
            // Accounts are loaded directly only when READ_CONTACTS is missing on API 23 or later,
            // was requested before, and no rationale is offered, so the user has refused it for
            // good. In every other case a request with code 122 is made instead, even when the
            // permission is already held.
            if (!PermissionRequester.hasPermission(this, Manifest.permission.READ_CONTACTS)
                    && PermissionRequester.getSdkVersion(this) >= Build.VERSION_CODES.M
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                    && PermissionRequester.wasPermissionRequested(Manifest.permission.READ_CONTACTS, this)) {
                loadAccountsAndGroups();
                showAccounts(accountList);
                setupInitialFocus();
            } else {
                //申请权限
                PermissionRequester.requestPermission(this, Manifest.permission.READ_CONTACTS, 122, false,
                        getString(R.string.cc659_open_contacts_permission_warning));
            }
        }
        // The page view name follows the title choice made earlier.
        if (guideShown) {
            LogAgent.pageView("RecogResultEdit", null);
        } else {
            LogAgent.pageView("CCCardEdit", null);
        }
    }
}
