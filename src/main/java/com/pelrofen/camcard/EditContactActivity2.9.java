package com.pelrofen.camcard;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.DateContactEntry;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.entity.OrganizationEntity;
import com.pelrofen.camcard.entity.TwCompanyCodeEntity;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.settings.CloudSettingDelegate;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.util.SoftInputUtil;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.view.ScrollableImageViewTouch;
import app.base.common.util.SharedHelpers;
import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName EditContactActivity2
 * @Description 编辑名片的Activity
 */
public class EditContactActivity2 extends ActionBarActivity implements AccountSelectDialog.AccountSelectListener, View.OnClickListener,
        ConnectionListener, BundleListener, androidx.core.app.b_2.a_2 {

    class ContactHolder {
        public ContactEntry entity;
        public int index = 0;
    }

    ImageView avatarView;
    View avatarField;
    View bottomBar;

    long contactId;
    long avatarId;
    private long groupId;
    private String imagePath;
    private String trimmedImagePath;
    String headImg;
    String tempAvatarPath;
    private String thumbPath;
    Bitmap headBitmap;
    Bitmap tempAvatarBitmap;
    private String displayPath;

    private NameEntity accountInfo;
    List<TwCompanyCodeEntity> companyItems = new ArrayList<>();
    List<ContactEntry> contactEntries = new ArrayList<>();

    Matrix imageMatrix;
    ScrollableImageViewTouch cardImageView;

    ViewGroup phoneContainer;
    ViewGroup emailContainer;
    ViewGroup addressContainer;
    ViewGroup orgContainer;
    ViewGroup imContainer;
    ViewGroup websiteContainer;
    ViewGroup snsContainer;
    ViewGroup eventContainer;
    ViewGroup nicknameContainer;
    ViewGroup birthdayContainer;

    private boolean isFirstLoad = true;

    private Runnable locationRunnable = new InitHelperRunnable(this);

    boolean forceReload = false;
    ContactEntry.EntryListener itemChangeListener = new EditContactFocusListener(this);

    ContactEntry.EntrySelectListener itemActionListener = new EditContactLabelListener(this);

    boolean hasCustomLabel = true;
    int editMode = 5;

    private TextView hintTextView = null;

    boolean dirtyFlag = false;
    boolean hasPickButton = false;
    private boolean guideShown;
    private boolean isSaving;
    private long hyperCardTimestamp;

    private ArrayList<AccountData> originalAccountList;
    private ArrayList<AccountData> accountList;

    private String getTypeLabel(int type, int typeValue) {
        return Util.getLabel(getResources(), type, typeValue);
    }

    private void removeFieldItem(final ContactEntry entity) {
        if (!entity.isDeleted()) {
            contactEntries.remove(entity);
        }
        int type = entity.type;
        if (type == 7
                || type == 6
                || type == 10
                || type == 3
                || type == 11
                || type == 9
                || type == 15) {
            // A child count of 1 means the entry being removed is the group's last child, so the
            // whole group is hidden rather than left as an empty header.
            if (entity.getParentGroup().getChildCount() == 1) {
                entity.getParentGroup().setVisibility(View.GONE);
                boolean isAllInvisible = true;
                if (websiteContainer.getVisibility() == View.VISIBLE) {
                    isAllInvisible = false;
                }
                if (isAllInvisible
                        && imContainer.getVisibility() == View.VISIBLE) {
                    isAllInvisible = false;
                }
                if (isAllInvisible
                        && snsContainer.getVisibility() == View.VISIBLE) {
                    isAllInvisible = false;
                }
                if (isAllInvisible
                        && addressContainer.getVisibility() == View.VISIBLE) {
                    isAllInvisible = false;
                }

                if (isAllInvisible
                        && eventContainer.getVisibility() == View.VISIBLE) {
                    isAllInvisible = false;
                }

                if (isAllInvisible
                        && nicknameContainer.getVisibility() == View.VISIBLE) {
                    isAllInvisible = false;
                }

                if (isAllInvisible && avatarField.getVisibility() == View.VISIBLE) {
                    isAllInvisible = false;
                }
                // The bottom bar is hidden only when none of the listed secondary containers or
                // the avatar field is still visible.
                if (isAllInvisible) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
            updateLayoutVisibility();
        }
        // forceReload is set before updateVCardEntry(true) so that the rebuild does not skip the
        // change.
        forceReload = true;
        updateVCardEntry(true);

        refreshCropRegions();
        {
            int type1 = entity.type;
            int typeValue = entity.labelType;
            // Adding an event entry with label type 3 sets dirtyFlag in applyFieldValue, so
            // removing such an entry clears it again and refreshes the entity flags.
            if (type1 == 11
                    && typeValue == 3) {
                dirtyFlag = false;
                updateEntityFlags();

            }
        }
    }

    // Drops the pending avatar if there is one, otherwise deletes the saved avatar.
    static void clearAvatar(EditContactActivity2 activity) {
        if (activity.tempAvatarPath != null) {
            // tempAvatarBitmap is recycled whenever tempAvatarPath is set, so the two must be set
            // and cleared together.
            activity.tempAvatarBitmap.recycle();
            activity.tempAvatarBitmap = null;
            activity.tempAvatarPath = null;
            // Discarding a pending avatar shows the saved headBitmap again, or the add placeholder
            // when there is none.
            Bitmap bitmap = activity.headBitmap;
            if (bitmap == null) {
                activity.avatarView.setImageResource(R.drawable.avatar_add);
            } else {
                activity.avatarView.setImageBitmap(bitmap);
            }
        } else {
            String path = activity.headImg;
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                // The stored avatar row is deleted only for a contact that already has an id above
                // 0; otherwise only the file and in-memory state are cleared.
                if (activity.contactId > 0L) {
                    activity.getContentResolver()
                            .delete(ContentUris.withAppendedId(CardContract.CardData.CONTENT_URI, activity.contactId),
                                    "content_mimetype = 15", null);
                    CardContract.notifyContactChanged(activity.getApplicationContext(), activity.contactId, 3, true);
                    // avatarId -1 marks that the contact no longer has a saved avatar row.
                    activity.avatarId = -1L;
                }
                activity.headImg = null;
            }
            activity.headBitmap = null;
            activity.avatarView.setImageResource(R.drawable.avatar_add);
        }
    }

    /**
     * Updates the check flags of allAccounts in place and returns the same list; a null
     * allAccounts is returned as null untouched.
     */
    public static ArrayList<AccountData> mergeAccounts(
            ArrayList<AccountData> allAccounts,
            ArrayList<AccountData> curSelAccountList) {

        if (allAccounts != null) {
            if (curSelAccountList != null && curSelAccountList.size() > 0) {
                // update account check
                if (!AppConfig.getInstance().isInternationalVersion()) {
                    if (curSelAccountList.get(0).sameAs(allAccounts.get(0))
                            && curSelAccountList.get(0).isAccountChecked()) {
                        allAccounts.get(0).setAccountCheck(true);// set cardholder account default
                    }
                }
                // All account and group checks are cleared before the selection is copied over, so
                // only accounts present in curSelAccountList stay checked.
                for (AccountData a : allAccounts) {
                    for (GroupData g : a.getGroups()) {
                        g.setChecked(false);
                    }
                    a.setAccountCheck(false);
                }

                // Each selected account copies its checked state onto the first matching account;
                // selected accounts with no match are skipped.
                for (AccountData sel : curSelAccountList) {
                    for (AccountData accountData : allAccounts) {
                        if (accountData.sameAs(sel)) {
                            accountData.setAccountCheck(sel.isAccountChecked());
                            break;// find an equal account
                        }
                    }
                }
            } else {
                for (AccountData a : allAccounts) {
                    for (GroupData g : a.getGroups()) {
                        g.setChecked(false);
                    }
                    a.setAccountCheck(false);
                }
            }

            boolean noChecked = true;
            // update groups check
            if (curSelAccountList != null && curSelAccountList.size() > 0) {
                for (AccountData sel : curSelAccountList) {
                    AccountData accountData = null;
                    // Unlike the account loop above, this search has no break, so when several
                    // accounts match, the last match is the one whose groups get checked.
                    for (AccountData a : allAccounts) {
                        if (a.sameAs(sel)) {
                            accountData = a;
                        }
                    }

                    if (accountData == null) {
                        continue;
                    }

                    for (GroupData gse : sel.getGroups()) {
                        if (gse.isChecked()) {
                            // Groups are matched by name; a selected group whose name no longer
                            // exists in the account is ignored and does not count as checked.
                            GroupData gc = accountData.getGroup(gse.getName());
                            if (gc != null) {
                                gc.setChecked(true);
                                noChecked = false;
                            }
                        }
                    }
                }
            }

            // If no group ended up checked, every CardHolder account falls back to its group with
            // id -1, so a contact always has at least that group selected.
            if (noChecked) {// default cardholder
                for (AccountData a : allAccounts) {
                    if ("com.pelrofen.camcard.CardHolder".equals(a.getType())) {
                        for (GroupData g : a.getGroups()) {
                            if (g.getId() == -1L) {
                                g.setChecked(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return allAccounts;
    }


    final void openCloudSettings() {
        Intent cloudSettings = new Intent(EditContactActivity2.this, CloudSettingDelegate.CloudSettingActivity.class);
        cloudSettings.putExtra("EXTRA_KEY_FROM_TYPE", "save");
        startActivity(cloudSettings);
    }

    private void hideEmptyItem(ContactEntry entity) {
        if (!entity.isDeleted()) {
            companyItems.remove(entity);
        }
        if (entity.getParentGroup().getChildCount() == 1) {
            birthdayContainer.setVisibility(View.GONE);
            boolean isAllInvisible = true;
            if (websiteContainer.getVisibility() == View.VISIBLE) {
                isAllInvisible = false;
            }
            if (isAllInvisible
                    && imContainer.getVisibility() == View.VISIBLE) {
                isAllInvisible = false;
            }
            if (isAllInvisible
                    && snsContainer.getVisibility() == View.VISIBLE) {
                isAllInvisible = false;
            }
            if (isAllInvisible
                    && addressContainer.getVisibility() == View.VISIBLE) {
                isAllInvisible = false;
            }

            if (isAllInvisible
                    && eventContainer.getVisibility() == View.VISIBLE) {
                isAllInvisible = false;
            }

            if (isAllInvisible
                    && nicknameContainer.getVisibility() == View.VISIBLE) {
                isAllInvisible = false;
            }

            if (isAllInvisible && avatarField.getVisibility() == View.VISIBLE) {
                isAllInvisible = false;
            }
            if (isAllInvisible) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }


    void savePhoto(String displayName) {
        // The previous thumbnail file is deleted first, so a new displayName does not leave the
        // old file behind.
        if (thumbPath != null) {
            new File(thumbPath).delete();
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inSampleSize 2 halves each dimension; a 2000x1200 image decodes as 1000x600, a quarter
        // of the pixels.
        opts.inSampleSize = 2;

        Bitmap image = Util.decodeBitmap(trimmedImagePath, opts);
        if (image == null) {
            return;
        }

        Bitmap thumb = Util.createThumbnail(EditContactActivity2.this, image);

        final StringBuilder thumbnailName = new StringBuilder();
        thumbnailName.append(CardPaths.thumbnailDir);
        thumbnailName.append(displayName);

        thumbPath = thumbnailName.toString();

        Util.saveBitmap(thumbPath, thumb, 80);
        // The thumbnail becomes headBitmap only when no avatar bitmap exists; otherwise it is
        // recycled after being written to disk.
        if (thumb != null) {
            if (headBitmap == null) {
                headBitmap = thumb;
            } else {
                thumb.recycle();
            }
        }
    }

    void finishWithResult(int result) {
        setOpenApiResult(result);
        // The main screen is opened only when result is 0, the intent asks for it, and it is not
        // already open.
        if (result == 0 && getIntent().getBooleanExtra("INTENT_TO_CARD_HOLDER_AFTER_SUCCESS", false)
                && !Util.isMainScreenOpen(getApplicationContext())) {
            Intent intent = new Intent(EditContactActivity2.this, ((BcrApplication) this.getApplication()).getMainActivityClass());
            startActivity(intent);
        }
    }

    @Override
    public void onAccountSelected(List<AccountData> accountList, boolean isAdd) {
        showAccounts(accountList);
        // With isAdd the contact is saved right after the account text is updated.
        if (isAdd) {
            saveContactReally();
        }
    }

    private void showAccounts(List<AccountData> accounts) {

        if (originalAccountList != null) {
            originalAccountList.clear();
        }
        originalAccountList = AccountSelectDialog.loadAccounts(EditContactActivity2.this, true, false);
        // The cast assumes the caller passes an ArrayList.
        this.accountList = (ArrayList) accounts;

        final StringBuilder sb = new StringBuilder();
        if (this.accountList != null && this.accountList.size() > 0) {
            // clean the account we selected to sync.
            for (AccountData ad : this.accountList) {
                // listSize is cached, and the loop breaks right after remove, so the stale size is
                // never used; only the first matching account is removed.
                for (int i = 0, listSize = originalAccountList.size(); i < listSize; i++) {
                    if (ad.sameAs(originalAccountList.get(i))) {
                        originalAccountList.remove(i);
                        break;
                    }
                }
                if (!"com.pelrofen.camcard.CardHolder".equals(ad.getType())) {
                    // Names are joined with a trailing comma, e.g. "A,B,"; CardHolder accounts are
                    // left out of the text.
                    sb.append(ad.getDisplayName() + ",");
                }
            }
            // The text update is posted with runOnUiThread so this method can be called off the
            // main thread.
            runOnUiThread(new ContactTextUpdateTask(this, sb));
        } else {
            runOnUiThread(new ContactNotSavedHintTask(this));
        }
    }

    void openCardView(int result, boolean isCapture) {
        setOpenApiResult(result);
        if (result == 0 && isCapture) {
            // if intent is not null and intent contains an extra flag show that
            // this card is not captured but from album
            Intent incomingIntent = getIntent();
            if (incomingIntent != null && getIntent().getBooleanExtra("EXTRA_FROM_ALBUM", false)) {
                SharedHelpers.putBooleanPref(EditContactActivity2.this, "KEY_IS_OR_NOT_CAPTURE", true);
            }
            Intent intent = new Intent(this, CardViewFragment.Activity.class);
            intent.putExtra("contact_id", contactId);
            intent.putExtra("viewcard.categoryId", groupId);
            intent.putExtra("edit_contact_from", editMode);
            // The pick button is shown for editMode 2, or for editMode 9 when hasPickButton is
            // set.
            intent.putExtra("EXTRA_HAS_PICK_BUTTON", editMode == 2 || (editMode == 9 && hasPickButton));
            startActivity(intent);
        }
    }

    private void scheduleScroll(View field) {
        if (field != null) {
            // A null field does nothing; otherwise the task runs 50 ms later on the field's
            // message queue.
            field.postDelayed(new ContactViewUpdateTask(this, field), 50);
        }
    }

    /**
     * Adds the checked accounts to accountList and appends their display names to sb.
     */
    private StringBuilder appendCheckedAccounts(StringBuilder sb, boolean needFilterAndSort, boolean isOriginal) {

        ArrayList<AccountData> tmplAccounts = AccountSelectDialog.loadAccounts(getApplicationContext(), needFilterAndSort, isOriginal);
        // The account count is stored only for the filtered, non-original load; commit writes it
        // synchronously.
        if (needFilterAndSort && !isOriginal) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("key_system_account_contacts_count", tmplAccounts.size()).commit();
        }
        for (AccountData account : tmplAccounts) {
            if (!account.isAccountChecked()) {
                continue;
            }
            // accountList is not cleared here, so repeated calls keep adding accounts to it.
            accountList.add(account);
            // The separator goes only between names, e.g. "A, B".
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(account.getDisplayName());
        }
        return sb;
    }

    /**
     * Opens the image for processing, or shows a toast when the file is missing.
     */
    protected void showImage(File image) {
        // check file is exists
        if (image != null && image.exists()) {
            Intent intent = new Intent(this, ImageProcessFragment.Activity.class);
            intent.setData(Uri.fromFile(image));
            intent.putExtra("what_is_it", true);
            // Request code 3024 identifies this result when the image screen returns.
            startActivityForResult(intent, 3024);
        } else {
            Toast.makeText(this, R.string.alert_dialog_title_no_file, Toast.LENGTH_SHORT).show();
        }
    }


    private void applyFieldValue(int type, int typeValue, int[] values, String v) {

        // values is read as x, y, width and height of the crop inside the image at displayPath.
        if (type == 15) { // Set photo
            if (values != null) {
                try {
                    String name = Util.fileNamePrefix() + contactId;

                    String file = CardPaths.thumbnailDir + name;
                    FileOutputStream os = new FileOutputStream(file);

                    Bitmap source = Util.loadBitmap(displayPath);

                    Bitmap bitmap = Bitmap.createBitmap(source, values[0], values[1], values[2], values[3]);
                    source.recycle();
                    // The avatar is capped at 96 px wide before being saved as JPEG at quality
                    // 100.
                    if (bitmap.getWidth() > 96) {
                        Bitmap scaleBitmap = Util.scaleToWidth(bitmap, 96);
                        bitmap.recycle();
                        bitmap = scaleBitmap;
                    }

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    headBitmap = bitmap;
                    avatarView.setImageBitmap(bitmap);
                    // headImg and headBitmap are set only after compression succeeds; on an
                    // exception or out-of-memory error they keep their previous values.
                    headImg = file;
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
            return;
        } else if (type == 1) {// Set name
            // The value is applied to every type 1 entry, and each one becomes accountInfo in
            // turn.
            for (ContactEntry e : contactEntries) {
                if (e.type == 1) {
                    accountInfo = (NameEntity) e;
                    accountInfo.setFocusHandling(true);
                    ((NameEntity) e).lastName = v;
                    e.setValues(values);
                    if (values != null) {
                        refreshCropRegions();
                    }
                }
            }
            return;
        }

        ViewGroup group;
        // Check view group to set
        view:
        {
            // Set PhoneView
            if (type == 2 || type == R.id.phone_field_title) {
                if (typeValue == -1) {
                    typeValue = 3;
                }
                type = 2;
                if (isCloudRecognized()) {
                    LogAgent2.logEvent(100057);
                }
                LogAgent2.logEvent(1035);
                if (phoneContainer.getVisibility() != View.VISIBLE)
                    phoneContainer.setVisibility(View.VISIBLE);

                group = phoneContainer;
                break view;
            }

            // Set EmailView
            if (type == 5 || type == R.id.email_field_title) { // email

                if (typeValue == -1) {
                    typeValue = 2;
                }

                type = 5;
                if (isCloudRecognized()) {
                    LogAgent2.logEvent(100058);
                }
                LogAgent2.logEvent(1036);
                if (emailContainer.getVisibility() != View.VISIBLE)
                    emailContainer.setVisibility(View.VISIBLE);
                group = emailContainer;
                break view;
            }
            // Set IMView

            if (type == 6 || type == R.id.im_field_title) { // im
                if (typeValue == -1) {
                    typeValue = 6;
                }
                type = 6;
                LogAgent2.logEvent(1039);
                if (imContainer.getVisibility() != View.VISIBLE)
                    imContainer.setVisibility(View.VISIBLE);
                group = imContainer;
                break view;
            }
            // Set WebSiteView

            if (type == 7 || type == R.id.web_field_title) { // web
                if (typeValue == -1) {
                    typeValue = 5;
                }

                type = 7;

                LogAgent2.logEvent(1038);
                if (websiteContainer.getVisibility() != View.VISIBLE)
                    websiteContainer.setVisibility(View.VISIBLE);
                group = websiteContainer;
                break view;
            }

            // Set SNSView
            if (type == 10 || type == R.id.sns_field_title) { // sns

                SharedHelpers.logValue("sub=", typeValue, "EditContactActivity2");
                if (typeValue == -1) {
                    typeValue = getLabelConfig(10).subTypes[0];
                }

                type = 10;
                LogAgent2.logEvent(1041);
                if (snsContainer.getVisibility() != View.VISIBLE)
                    snsContainer.setVisibility(View.VISIBLE);
                group = snsContainer;
                break view;
            }
            // Set OrgView

            if (type == 4 || type == R.id.org_field_title) { // org

                if (typeValue == -1) {
                    typeValue = 1;
                }

                type = 4;
                if (isCloudRecognized()) {
                    LogAgent2.logEvent(100059);
                }
                LogAgent2.logEvent(1034);
                if (orgContainer.getVisibility() != View.VISIBLE)
                    orgContainer.setVisibility(View.VISIBLE);
                group = orgContainer;
                break view;
            }
            // Set AddressView

            if (type == 3 || type == R.id.address_field_title) {// address

                if (typeValue == -1) {
                    typeValue = 2;
                }

                type = 3;
                LogAgent2.logEvent(1037);
                if (addressContainer.getVisibility() != View.VISIBLE)
                    addressContainer.setVisibility(View.VISIBLE);
                group = addressContainer;
                break view;
            }
            //set eventView

            if (type == 11 || type == R.id.eventday_field_title) {//eveday
                // A new event gets label type 1 when the container already has more than one
                // child, and label type 3 otherwise.
                if (eventContainer != null && eventContainer.getChildCount() > 1) {
                    if (typeValue == -1) {
                        typeValue = 1;
                    }
                } else {
                    if (typeValue == -1) {
                        typeValue = 3;
                    }
                }
                type = 11;

                LogAgent2.logEvent(2009);
                if (eventContainer.getVisibility() != View.VISIBLE)
                    eventContainer.setVisibility(View.VISIBLE);
                group = eventContainer;

                break view;
            }

            //Set Nickname View
            if (type == 9
                    || type == R.id.nick_field_title) { // Nick name
                // There is only one nickname box. If it is already visible, the value goes into
                // the existing box and no new entry is created; a null v keeps the current text.
                if (nicknameContainer.getVisibility() == View.VISIBLE) {
                    EditText nickname = (EditText) nicknameContainer.findViewById(R.id.box_nickname);
                    CharSequence s = nickname.getText();
                    nickname.setText(v != null ? v : s);
                    for (ContactEntry e : contactEntries) {
                        if (e.type == 9) {
                            e.readDataFromView();
                            break;
                        }
                    }
                    if (nickname.isFocused()) {
                        if (cardImageView.getVisibility() == View.VISIBLE)
                            cardImageView.animateToRect(values, imageMatrix);
                    } else {
                        nickname.requestFocus();
                    }
                    return;
                }


                type = 9;
                nicknameContainer.setVisibility(View.VISIBLE);
                group = nicknameContainer;
                typeValue = 1;

                break view;
            }

            // Any other type sets type to -1, so no entry is added, but the crop-region handling
            // at the end still runs when values is given.
            if (true) {
                group = null;
                type = -1;
                typeValue = 0;
                break view;
            }
        }

        if ((type == 5 || type == 7) && !TextUtils.isEmpty(v)) {
            v = v.replace(" ", "");
        }

        String label = getTypeLabel(type, typeValue);

        // Enter to flow
        if (type != -1) {
            ContactEntry entry;
            if (type == 3) {
                // Address regions have two slots but only the first is filled from values;
                // organization entries below likewise use only the first of three.
                int[][] regions = new int[2][];
                regions[0] = values;
                String[] addr = new String[6];
                if (!TextUtils.isEmpty(v)) {
                    String[] tmp = BCREngine.ParseAddress(v);
                    if (tmp != null) {
                        // At most six parsed parts are copied; extra parts are dropped and missing
                        // ones stay null. The parts are passed to createAddressEntry in the order
                        // 4, 1, 2, 3, 5, 0, not in parse order.
                        for (int i = 0; i < 6 && i < tmp.length; i++) {
                            addr[i] = tmp[i];
                        }
                    }
                }
                entry = Util.createAddressEntry(typeValue, label, regions,
                        addr[4],
                        addr[1],
                        addr[2],
                        addr[3],
                        addr[5],
                        addr[0]);
            } else if (type == 4) {
                int[][] regions = new int[3][];
                regions[0] = values;
                entry = new OrganizationEntity(typeValue, label,
                        v, null, null,
                        regions,
                        false);
            } else if (type == 11) {
                // dirtyFlag stays true once an event with label type 3 is added, and every later
                // DateContactEntry receives it until removeFieldItem clears it.
                if (typeValue == 3)
                    dirtyFlag = true;
                entry = new DateContactEntry(typeValue, label, v, dirtyFlag);
                entry.setValues(values);
            } else {
                entry = new ContactEntry(type, typeValue, label, v, null);
                entry.setValues(values);
            }
            // Address entries build their view with the address view mode and the others inflate a
            // generic view. In both cases the new view requests focus, so the added field receives
            // input.
            if (entry instanceof AddressEntity) {
                AddressEntity aeEntry = (AddressEntity) entry;
                View result = aeEntry.createView(getBaseContext(), group, itemChangeListener, itemActionListener,
                        Util.addressViewMode());
                result.requestFocus();
                contactEntries.add(aeEntry);
            } else {
                View result = entry.inflateView(getBaseContext(), group, itemChangeListener, itemActionListener);
                result.requestFocus();
                contactEntries.add(entry);
            }
        }

        if (values != null) {
            refreshCropRegions();
            if (cardImageView.getVisibility() == View.VISIBLE)
                cardImageView.animateToRect(values, imageMatrix);
        }
    }

    /**
     * Compares contents: the same reference or two nulls are equal, one null is not, and arrays of
     * different length are not.
     */
    private boolean sameArray(int[] x, int[] y) {
        if (x == y)
            return true;
        if (x == null || y == null)
            return false;
        if (x.length != y.length)
            return false;
        for (int i = 0; i < x.length; i++) {
            if (x[i] != y[i])
                return false;
        }
        return true;
    }


    void showCustomLabelDialog(final ContactEntry entity) {
        EditText input = new EditText(this);
        input.setBackgroundResource(R.drawable.global_edittext_bg);
        // hasCustomLabel is set before the dialog opens, so the dialog listeners see it set.
        hasCustomLabel = true;
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        TextWatcher unexpectedCharacter = new InvalidCharFilterWatcher(80);
        input.addTextChangedListener(unexpectedCharacter);
        androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(this);
        builder.b(R.string.custom_lable_dialg_title);
        builder.a(input, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0,
                getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
        builder.b(android.R.string.cancel, new EditContactCancelListener(this, input, entity));
        builder.d(android.R.string.ok, new EntityTextConfirmListener(this, input, entity));
        Dialog dialog = builder.a();
        dialog.setOnDismissListener(new EditContactDismissListener(this, entity));
        dialog.show();
        // Focus is requested before showSoftInput so the keyboard targets the label input.
        input.requestFocus();
        SoftInputUtil.showSoftInput(EditContactActivity2.this, input);
    }

    // Returns the custom label when no label type is set, else the label for the type.
    String resolveLabel(int type, int labelType, String customLabel) {
        // Label types 0 and -1 mean no preset label. A non-empty custom label wins; otherwise
        // label type 1 is used, e.g. (type, -1, "") gives the label for type 1.
        if (labelType == 0 || labelType == -1) {
            if (!TextUtils.isEmpty(customLabel)) {
                return customLabel;
            }
            labelType = 1;
        }
        return Util.getLabel(getResources(), type, labelType);
    }

    static String labelFor(EditContactActivity2 activity, int type, int labelType) {
        return Util.getLabel(activity.getResources(), type, labelType);
    }
}
