package com.pelrofen.camcard;

import android.Manifest;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.api.AuthInfo;
import com.pelrofen.camcard.capture.DpsGuideDialogFragment;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.DateContactEntry;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.entity.OrganizationEntity;
import com.pelrofen.camcard.entity.TwCompanyCodeEntity;
import com.pelrofen.camcard.main.fragments.GroupSelectFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.LocationMarker;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.view.ScrollableImageViewTouch;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditContactActivity2
        extends ActionBarActivity
        implements AccountSelectDialog.AccountSelectListener, View.OnClickListener, ConnectionListener,
        BundleListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private View headerView;
    private long templateRowId;
    View bottomBar;
    private String templateId;
    String currentTemplateId;
    ScrollableImageViewTouch cardImageView;
    private TextView emptyHintText;
    Bitmap headBitmap;
    long contactId;
    Bitmap displayBitmap;
    private String displayPath;
    String backSideImg;
    private File backImageFile;
    String backSideOrgImg;
    String headImg;
    private String bigHeadImg;
    private List<int[]> colorRegions;
    private TextView cloudCheckAnchor;
    private String orgCardImg;
    private String trimmedImagePath;
    private String headThumbImg;
    String tempPath;
    Bitmap cachedBitmap;
    String currentBackSideImg;
    String currentBackSideOrgImg;
    Matrix imageMatrix;
    private boolean cardImgAdded;
    private String hyperCardId;
    private long hyperCardTimestamp;
    boolean avatarFieldHidden;
    TextView statusText;
    private long groupId;
    private TextView labelText;
    private LinearLayout detailsLayout;
    boolean containMergedData;
    private ImageView backSideView;
    long frontImgId;
    long backImgId;
    long avatarId;
    ViewGroup addressContainer;
    ViewGroup imContainer;
    ViewGroup websiteContainer;
    ViewGroup snsContainer;
    View avatarField;
    ViewGroup eventContainer;
    private ArrayList<AccountData> accountList;
    ViewGroup nicknameContainer;
    private ArrayList<GroupData> groupList;
    ViewGroup birthdayContainer;
    /**
     * Saved and restored under edit_contact_from. The default 5 plus contactId <= 0 selects the
     * new-contact focus path.
     */
    int editMode = 5;
    private boolean isCommitCCheck = false;
    int rotation = 0;

    List<ContactEntry> contactEntries = new ArrayList<ContactEntry>();
    List<TwCompanyCodeEntity> companyItems = new ArrayList<TwCompanyCodeEntity>();

    private boolean isFromCamera = false;
    private boolean addressFieldShowed = false;
    private boolean is5DViewScroll = false;
    private boolean isDpsMyCardEdit = false;
    private boolean hasCardTemplate = false;
    boolean dirtyFlag = false;
    private String cameraTempPath = PathConstants.tmpDir + "tmp.jpg";
    LocationMarker contactSaver = null;
    SharedPreferences prefs = null;
    HashMap<Integer, String> dataBeforeMerge = new HashMap<Integer, String>();
    private boolean isAnimating = true;
    boolean forceReload = false;
    private boolean canRequestPermission = true;
    final Handler uiHandler = new Handler();

    class ContactHolder {
        public ContactEntry entity;
        /**
         * Defaults to 0 until a caller sets it.
         */
        public int index = 0;
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This flag is cleared on every state save. Nothing in this method sets it back.
        canRequestPermission = false;
        outState.putString("mHyperCardID", hyperCardId);
        outState.putLong("mHyperCardTimestamp", hyperCardTimestamp);
        outState.putInt("edit_contact_from", editMode);
        outState.putLong("GROUP_ID", groupId);
        outState.putInt("ENTITY_SIZE", contactEntries.size());
        int index = 0;
        for (ContactEntry entity : contactEntries) {
            if (entity instanceof AddressEntity) {
                // Each AddressEntity overwrites the flag, so with several addresses the last one
                // decides the saved value.
                addressFieldShowed = ((AddressEntity) entity).isExpanded();
                outState.putBoolean("mIsAddressFiledShowed", addressFieldShowed);
            }
            // Entries are stored as CONTACT_DATA_0 up to CONTACT_DATA_(ENTITY_SIZE-1). The restore
            // side needs both the count and this index order.
            outState.putByteArray("CONTACT_DATA_" + index, entity.toBytes());
            ++index;
        }
        if (backImageFile != null) {
            outState.putString("mCurrentPhotoFile", backImageFile.getAbsolutePath());
        }
        if (backSideOrgImg != null) {
            outState.putString("mBackSideOrgImg", backSideOrgImg);
        }
        if (backSideImg != null) {
            outState.putString("mBackSideImg", backSideImg);
        }
        if (trimmedImagePath != null) {
            outState.putString("mTrimedCardImg", trimmedImagePath);
        }
        if (orgCardImg != null) {
            outState.putString("mOrgCardImg", orgCardImg);
        }
        outState.putBoolean("hasCardTemplate", hasCardTemplate);
        outState.putString("mTemplateId", templateId);
        outState.putString("mCurrentTemplateId", currentTemplateId);
        outState.putLong("mTemplateRowId", templateRowId);
        outState.putLong("mFImgId", frontImgId);
        outState.putLong("mBImgId", backImgId);
        outState.putLong("mAvatarId", avatarId);
        outState.putBoolean("mContainMergedData", containMergedData);
        outState.putBoolean("mCardImgAdded", cardImgAdded);
        outState.putString("mCurrentBackSideImg", currentBackSideImg);
        outState.putString("mCurrentBackSideOrgImg", currentBackSideOrgImg);
        outState.putString("mHeadImgMerged", tempPath);
        outState.putString("mHeadImg", headImg);
        outState.putString("mBigHeadImg", bigHeadImg);
        outState.putString("mHeadThumbImg", headThumbImg);
        outState.putLong("mId", contactId);
        outState.putSerializable("mDataBeforeMerge", dataBeforeMerge);
        outState.putParcelable("mHeadBitmapMerged", cachedBitmap);
        outState.putParcelable("mHeadBitmap", headBitmap);
        outState.putString("mDisplayedBmpPath", displayPath);
        // headerView must already be inflated here. The field isFromCamera is overwritten with
        // this checkbox state before it is saved.
        CheckBox nameCheckbox = (CheckBox) headerView.findViewById(R.id.btn_entry_expander);
        isFromCamera = nameCheckbox.isChecked();
        outState.putBoolean("mIsNameFieldChecked", isFromCamera);
        outState.putBoolean("mIs5DviewScroll", is5DViewScroll);
    }

    @Override protected void onStop() {
        super.onStop();

        // contactSaver is created elsewhere and may still be null here.
        if (contactSaver != null) {
            contactSaver.stop();
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Birthday events are excluded, and only DateContactEntry items take dirtyFlag as their label
     * filter.
     */
    final void updateEntityFlags() {
        for (ContactEntry entity : contactEntries) {
            if (entity instanceof DateContactEntry
                    && entity.labelType != ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                entity.setLabelFilter(dirtyFlag);
            }
        }
    }

    private void setupInitialFocus() {
        updateLayoutVisibility();
        // The other-side image is refreshed only while the hint text is visible.
        if (emptyHintText.getVisibility() == View.VISIBLE) {
            updateOtherSideImage();
        }
        if (TextUtils.isEmpty(orgCardImg)) {
            cloudCheckAnchor.setEnabled(true);
        }

        if (getIntent().getBooleanExtra("show_edit_contact_head_dlg", false)) {
            // Delayed 1000 ms on uiHandler rather than shown at once.
            uiHandler.postDelayed(new ShowHeadHintRunnable(this), 1000L);
        }

        if (isDpsMyCardEdit) {
            androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(this);
            builder.b(R.string.c_tips_arcard_create_seccuss);
            builder.a(R.string.c_tips_guide_user_check);
            builder.d(R.string.capture_dialog_not_support_5d_cancel, null);
            builder.a().show();
        }
        // A new contact in mode 5 gets focus and a visible keyboard. Every other case hides the
        // keyboard.
        if (contactId <= 0 && editMode == 5) {
            if (AppConfig.getInstance().isInternationalVersion()) {
                // Region others focuses first name, other international regions focus last name,
                // and all other builds focus the header itself.
                if (RegionHelper.isOthers()) {
                    headerView.findViewById(R.id.box_first_name).requestFocus();
                } else {
                    headerView.findViewById(R.id.box_last_name).requestFocus();
                }
            } else {
                headerView.requestFocus();
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        int tabletLandscape = Util.getScreenOrientation(this);
        // Re-applies the name focus when getScreenOrientation returns 2 and the card image is
        // shown. This can move focus chosen above.
        if (tabletLandscape == 2 && cardImageView.getVisibility() == View.VISIBLE) {
            if (AppConfig.getInstance().isInternationalVersion()) {
                if (RegionHelper.isOthers()) {
                    headerView.findViewById(R.id.box_first_name).requestFocus();
                } else {
                    headerView.findViewById(R.id.box_last_name).requestFocus();
                }
            } else {
                headerView.findViewById(R.id.box_first_name).requestFocus();
            }
        }
    }

    final void returnToCapture() {
        Intent captureIntent = AppUtils.intentWithBooleanExtra(
                this,
                CaptureCardActivity.class,
                "EXTRA_SHOW_SWITCHER",
                false);
        // finish() removes this screen, so back from capture does not return to the editor.
        captureIntent.putExtra("EXTRA_IS_TAKE_BOSS_CARDS", true);
        startActivity(captureIntent);
        finish();
    }

    private void loadAccountsAndGroups() {
        accountList = new ArrayList<AccountData>();
        groupList = new ArrayList<GroupData>();

        AuthenticatorDescription camcardDes = new AuthenticatorDescription(
                "com.pelrofen.camcard.CardHolder", getPackageName(),
                R.string.btn_card_holder, R.drawable.icon, 0, 0);
        AccountData camcardAccount = new AccountData(
                getApplicationContext(),
                getString(R.string.c_camcard_account_name),
                camcardDes);
        StringBuilder account2BeSyncedBuilder = new StringBuilder();
        boolean groupAvailable = false;
        List<GroupData> groups = camcardAccount.getGroups();
        int recognizeState = Util.getRecognizeState(contactId, this);
        if (contactId > 0) {
            // States 3004 and 4 take the other branch, where the avatar field is not checked.
            if (recognizeState != 3004 && recognizeState != 4) {
                if (!avatarFieldHidden) {
                    appendCheckedAccounts(account2BeSyncedBuilder, true, false);
                    // UI changes from this method are posted through runOnUiThread rather than
                    // applied directly.
                    runOnUiThread(new EditContactShowRunnable(this));
                }
            } else {
                appendCheckedAccounts(account2BeSyncedBuilder, false, true);
                runOnUiThread(new EditContactHideRunnable(this));
            }

            // The contact id is concatenated straight into the selection. The cursor is closed
            // whether or not it had rows.
            Cursor cursor = getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                    new String[]{"group_id"}, "contact_id = " + contactId, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int itemCount = groups.size();
                do {
                    long rowId = cursor.getLong(0);
                    for (int i = 0; i < itemCount; i++) {
                        GroupData group = groups.get(i);
                        if (group.getId() == rowId) {
                            group.setChecked(true);
                            groupAvailable = true;
                            break;
                        }
                    }
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (!avatarFieldHidden) {
                appendCheckedAccounts(account2BeSyncedBuilder, true, false);
                runOnUiThread(new EditContactShowDelayedRunnable(this));
            }
        }

        if (account2BeSyncedBuilder.length() > 0) {
            account2BeSyncedBuilder.append(", ");
        }
        // The card holder account is always listed last. It is joined with ", " only when earlier
        // accounts were appended.
        account2BeSyncedBuilder.append(camcardAccount.getDisplayName());

        // Membership rows win. Without any match, the groupId extra chooses the group, and failing
        // that the first group is checked. For example, groupId 7 checks only the group whose id
        // is 7 and unchecks all others.
        if (groupAvailable == false) {
            if (groupId > 0) {
                for (GroupData groupData : groups) {
                    groupData.setChecked(groupData.getId() == groupId);
                }
            } else if (groups.size() > 0) {
                groups.get(0).setChecked(true);
            }
        }
        StringBuilder groupNames = new StringBuilder();
        for (GroupData boolGroupData : groups) {
            groupList.add(boolGroupData);
            if (boolGroupData.isChecked()) {
                // Every name carries a trailing comma, so two checked groups give "A,B,". This
                // builder is passed to DeleteLastCharRunnable.
                groupNames.append(boolGroupData.getName() + ",");
            }
        }
        runOnUiThread(new DeleteLastCharRunnable(this, groupNames));
    }

    final boolean isCloudRecognized() {
        if (editMode != 2 && editMode != 7) {
            if (contactId > 0) {
                Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, contactId);
                String[] projection = new String[]{"recognize_state", "cloud_task_display"};
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                int regState = -1;
                int cloudDisplayState = 0;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        regState = cursor.getInt(0);
                        cloudDisplayState = cursor.getInt(1);
                    }
                    cursor.close();
                }
                // && binds tighter than ||, so this reads (state 1000..1009 with
                // cloud_task_display 1) or state 3 or state 1. Integer division maps 1003 to 100,
                // but 3004 gives 300. With no row, regState stays -1 and -1/10 is 0, so the result
                // is false.
                if (regState / 10 == 100 && cloudDisplayState == 1 || regState == 3 || regState == 1) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private void saveContactReally() {
        // Set once, and only by modes 2, 7, 0 and 9. Later saves leave both keys untouched.
        if (!prefs.getBoolean("first_save_contact", false)) {
            if (editMode == 2 || editMode == 7 || editMode == 0 || editMode == 9) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("first_save_contact", true);
                if (Util.isFirstSaveTipEnabled(this)) {
                    editor.putBoolean("first_save_contact_show", true);
                }
                editor.commit();
            }
        }
        AuthenticatorDescription alone = new AuthenticatorDescription(
                "local", getPackageName(),
                R.string.local_account, R.drawable.icon, 0, 0);
        AccountData aloneAccount = new AccountData(
                getApplicationContext(),
                getString(R.string.local_account),
                alone);
        boolean ifCheckedContact = false;
        if (accountList != null) {
            for (int i = 0; i < accountList.size(); i++) {
                // The local account counts as chosen only if it is checked and WRITE_CONTACTS is
                // already held. A checked entry without the permission leaves ifCheckedContact
                // false.
                if (accountList.get(i).sameAs(aloneAccount) && accountList.get(i).isAccountChecked() &&
                        PermissionRequester.hasPermission(this, Manifest.permission.WRITE_CONTACTS)) {
                    ifCheckedContact = true;
                }
            }
        }
        Util.info("EditContactActivity2", " saveContactReally  ifCheckedContact = " + ifCheckedContact + " mEditMode=" + editMode + " mIsCommitCCheck=" + isCommitCCheck);
        // The limit and permission handling in this block covers only modes 2, 7, 3, 4 and 9, and
        // every path returns. Other modes, or an intent that skips the limit, use the branch
        // below.
        if (!Util.skipsCardLimit(getIntent())) {
            if (editMode == 2 || editMode == 7 || editMode == 3 || editMode == 4 || editMode == 9) {
                BcrApplication application = (BcrApplication) getApplication();
                // isCommitCCheck skips the card-limit check. When checkCardLimit returns true the
                // save stops here with nothing written.
                if (!isCommitCCheck && application.checkCardLimit(this, false)) {
                    return;
                }
                // The result is compared with PERMISSION_GRANTED, so this is the WRITE_CONTACTS
                // grant check. It repeats the outer branch but returns early where the outer one
                // does not.
                if (androidx.core.app.c.a(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)
                            && PermissionRequester.shouldShowRationale(Manifest.permission.WRITE_CONTACTS, this)) {
                        if (ifCheckedContact) {
                            Util.debug("EditContactActivity2", "showPermissionTipsDialog");
                            String msg = getString(R.string.cc659_open_contacts_permission_warning);
                            PermissionRequester.showPermissionTips(EditContactActivity2.this, msg, false, true);
                            return;
                        }
                        new LoadImageTask().execute();
                        return;
                    }
                    PermissionRequester.markPermissionRequested(Manifest.permission.WRITE_CONTACTS, this);
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_CONTACTS}, 122);
                    return;
                }
                new LoadImageTask().execute();
                return;
            }
        }
        if (androidx.core.app.c.a(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // System rationale is off and PermissionRequester still wants a rationale. If the
            // local account is checked, the user only gets the tips dialog and nothing is saved.
            // Otherwise the save goes ahead without the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)
                    && PermissionRequester.shouldShowRationale(Manifest.permission.WRITE_CONTACTS, this)) {
                if (ifCheckedContact) {
                    Util.debug("EditContactActivity2", "showPermissionTipsDialog");
                    String msg = getString(R.string.cc659_open_contacts_permission_warning);
                    PermissionRequester.showPermissionTips(EditContactActivity2.this, msg, false, true);
                } else {
                    new LoadImageTask().execute();
                }
            } else {
                Util.info("EditContactActivity2", " saveContactReally  setPermissionHasRequest");
                // Marked before the request so the next pass can tell a first ask from a repeat.
                // The save does not continue in this method; the result comes back under request
                // code 122.
                PermissionRequester.markPermissionRequested(Manifest.permission.WRITE_CONTACTS, this);
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CONTACTS}, 122);
            }
        } else {
            new LoadImageTask().execute();
        }
    }

    private void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void showGuideDialog() {
        DpsGuideDialogFragment fragment = new DpsGuideDialogFragment();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        fragment.setListener(new GuideDpsListener(this, prefs, fragment));
        CloudUtil.clearFirstQueryFlag(this);
        fragment.show(getSupportFragmentManager(), "EditContactActivity2_guideDps");
    }

    final void handleSaveClick() {
        Intent intent = getIntent();
        boolean isNeedSave;
        // When EXTRA_OPEN_API is true, the AuthInfo extra must be present, because it is
        // dereferenced without a null check. saveCard 0 returns RESULT_OK to the caller without
        // saving anything.
        if (intent.getBooleanExtra("com.pelrofen.camcard.api.OpenApiActivity.EXTRA_OPEN_API", false)
                && ((AuthInfo) getIntent().getSerializableExtra("com.pelrofen.camcard.openapi.AuthInfo")).saveCard == 0) {
            isNeedSave = false;
        } else {
            isNeedSave = true;
        }
        Util.info("EditContactActivity2", " onSaveClick isNeedSave = " + isNeedSave);
        if (!isNeedSave) {
            setOpenApiResult(Activity.RESULT_OK);
            return;
        }
        int recognizeState = Util.getRecognizeState(contactId, this);
        // Only the last decimal digit is tested, so 3, 13 and 1003 all report, while 3004 does
        // not.
        if (recognizeState % 10 == 3) {
            AppUtils.reportWithTimestamp(1000L, this, 110058, null);
        }

        if (recognizeState != 3004 && recognizeState != 4) {
            getApplicationContext();
            AccountSelectDialog.isChooseEnabled();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isShowSelectGroup = preferences.contains("KEY_SHOW_SELECT_GROUP_TIPS")
                && preferences.getBoolean("KEY_SHOW_SELECT_GROUP_TIPS", false);
        Util.info("EditContactActivity2", "showSaveNormalCard show_select_group = " + isShowSelectGroup + " mIsCommitCCheck=" + isCommitCCheck + " state=" + recognizeState);

        if (isShowSelectGroup) {
            boolean isNeedShowList = false;
            // Id -1 does not count as a real group, so a card with only that group checked still
            // gets the picker.
            if (groupList != null && groupList.size() > 0) {
                for (GroupData groupData : groupList) {
                    if (groupData.isChecked() && groupData.getId() != -1) {
                        isNeedShowList = true;
                        break;
                    }
                }
            }
            // Ask for a group only when none is chosen yet
            if (!isCommitCCheck && !isNeedShowList) {
                // Parsed as contactId < 0 || (contactId > 0 && state check). A contactId of
                // exactly 0 never opens the group picker and falls through to saveContactReally.
                if (contactId < 0 || contactId > 0 && recognizeState != 3004 && recognizeState != 4) {
                    LogAgent2.trace(100574);
                    ArrayList<Long> cardIdList = new ArrayList<Long>();
                    cardIdList.add(contactId);
                    Intent groupSelectIntent = new Intent(this, GroupSelectFragment.Activity.class);
                    // New cards in modes 2, 7 and 9 always get the skip tip. Existing cards get it
                    // only in modes 5 and 4.
                    if (contactId < 0 && (editMode == 2 || editMode == 7 || editMode == 9)) {
                        groupSelectIntent.putExtra("NEED_SHOW_SKIP_GROUP_SELECT_TIP", true);
                        groupSelectIntent.putExtra("EXTRA_CARDID_LIST", cardIdList);
                        groupSelectIntent.putExtra("EXTRA_GROUP_DATA", groupList);
                        startActivityForResult(groupSelectIntent, 3032);
                        return;
                    }
                    if (editMode == 5 || editMode == 4) {
                        groupSelectIntent.putExtra("NEED_SHOW_SKIP_GROUP_SELECT_TIP", true);
                    }
                    groupSelectIntent.putExtra("EXTRA_CARDID_LIST", cardIdList);
                    groupSelectIntent.putExtra("EXTRA_GROUP_DATA", groupList);
                    startActivityForResult(groupSelectIntent, 3032);
                    return;
                }
            }
        }
        saveContactReally();
    }

    final void updateLayoutVisibility() {
        // The details row hides only when all seven optional containers are visible. The avatar
        // must also be either flagged hidden or already visible; any hidden container shows the
        // row.
        if (websiteContainer.getVisibility() == View.VISIBLE
                && addressContainer.getVisibility() == View.VISIBLE
                && imContainer.getVisibility() == View.VISIBLE
                && snsContainer.getVisibility() == View.VISIBLE
                && eventContainer.getVisibility() == View.VISIBLE
                && nicknameContainer.getVisibility() == View.VISIBLE
                && birthdayContainer.getVisibility() == View.VISIBLE) {
            if (avatarFieldHidden) {
                detailsLayout.setVisibility(View.GONE);
            } else if (avatarField.getVisibility() == View.VISIBLE) {
                detailsLayout.setVisibility(View.GONE);
            } else {
                detailsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
        }
    }

    final void updateOtherSideImage() {
        AppUtils.logBuilder(new StringBuilder().append("mBackSideImg:").append(backSideImg)
                        .append(" mBackSideOrgImg:"),
                backSideOrgImg,
                "EditContactActivity2");
        // Only backSideImg is decoded. With just backSideOrgImg set, the text changes but
        // backSideView keeps its last state.
        if (backSideImg != null || backSideOrgImg != null) {
            emptyHintText.setText(R.string.reload_other_side_image);
            if (backSideImg != null) {
                Bitmap backSideBitmap = Util.loadBitmap(backSideImg,
                        new BitmapFactory.Options(),
                        rotation);
                backSideView.setVisibility(View.VISIBLE);
                backSideView.setImageBitmap(backSideBitmap);
            }
        } else if (currentBackSideImg != null || currentBackSideOrgImg != null) {
            emptyHintText.setText(R.string.reload_other_side_image);
        } else {
            emptyHintText.setText(R.string.load_other_side_image);
            backSideView.setVisibility(View.GONE);
        }
    }

    private void refreshCropRegions() {
        // With isAnimating false the regions and the photo are left as they were.
        if (!isAnimating)
            return;
        if (colorRegions == null) {
            colorRegions = new ArrayList<int[]>();
        } else {
            colorRegions.clear();
        }

        // Collect the distinct recognized boxes of all kept entries to mark them on the card image
        int[][] addrs;
        boolean newBox;
        for (int i = 0, count = contactEntries.size(); i < count; ++i) {
            ContactEntry entity = contactEntries.get(i);
            if (entity.isDeleted()) {
                continue;
            }

            int[] coords = entity.getValueArray();
            if (coords != null) {
                newBox = true;
                for (int[] box : colorRegions) {
                    if (sameRegion(box, coords)) {
                        newBox = false;
                        break;
                    }
                }
                if (newBox) {
                    colorRegions.add(coords);
                }
            } else if (entity.type == 3) {
                addrs = ((AddressEntity) entity).getCoords();
                if (addrs != null) {
                    if (addrs[0] != null) {
                        colorRegions.add(addrs[0]);
                    }

                    // The second address box is dropped when it matches the first. Nulls in either
                    // slot are skipped.
                    if (!sameRegion(addrs[0], addrs[1]) && addrs[1] != null) {
                        colorRegions.add(addrs[1]);
                    }
                }

            } else if (entity.type == 4) {
                OrganizationEntity orgEntity = (OrganizationEntity) entity;
                int[][] boxes = orgEntity.getBoxPositions();
                if (boxes != null) {
                    // Assumes getBoxPositions returns at least three slots. These boxes, and the
                    // address boxes above, skip the duplicate check against earlier regions.
                    for (int k = 0; k < 3; k++) {
                        if (boxes[k] != null) {
                            colorRegions.add(boxes[k]);
                        }
                    }
                }
            }
        }

        // Company items add only their value boxes, deduplicated against everything collected so
        // far.
        if (companyItems != null && companyItems.size() > 0) {
            for (int i = 0; i < companyItems.size(); i++) {

                ContactEntry entity = companyItems.get(i);
                if (entity.isDeleted()) {
                    continue;
                }
                int[] coords = entity.getValueArray();
                if (coords != null) {
                    newBox = true;
                    for (int[] box : colorRegions) {
                        if (sameRegion(box, coords)) {
                            newBox = false;
                            break;
                        }
                    }
                    if (newBox) {
                        colorRegions.add(coords);
                    }
                }
            }
        }

        // The bitmap is decoded lazily from displayPath and kept for reuse. If both are null,
        // cropBitmap receives null.
        if (displayBitmap == null) {
            if (displayPath != null) {
                displayBitmap = Util.decodeBitmap(displayPath);
            }
        }
        Bitmap bmp = cropBitmap(displayBitmap, colorRegions, imageMatrix);
        showPhoto(bmp);
    }
}
