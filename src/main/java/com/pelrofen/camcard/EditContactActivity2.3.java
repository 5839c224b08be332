package com.pelrofen.camcard;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardinfo.activities.ManualScannerTrimActivity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.entity.TwCompanyCodeEntity;
import com.pelrofen.camcard.main.fragments.GroupSelectFragment;
import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;
import com.pelrofen.camcard.note.list.NoteListFragment;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.LocationMarker;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.view.GuideLayerManager;
import com.pelrofen.view.ScrollableImageViewTouch;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for editing one contact card. Clicks on avatar, back side, merge, group, note and extra
 * fields are all routed through onClick by view id.
 */
public class EditContactActivity2 extends ActionBarActivity implements AccountSelectDialog.AccountSelectListener,
        View.OnClickListener, ConnectionListener, BundleListener, ActivityCompat.OnRequestPermissionsResultCallback {

    ScrollableImageViewTouch cardImageView;
    ImageView avatarView;
    TextView nameText;
    private TextView emptyHintText;

    ViewGroup nicknameContainer;
    ViewGroup websiteContainer;
    ViewGroup eventContainer;
    ViewGroup addressContainer;
    ViewGroup imContainer;
    ViewGroup snsContainer;
    View avatarField;
    ViewGroup birthdayContainer;

    Bitmap headBitmap;
    int editMode = 5;
    private ArrayList<GroupData> groupList;
    private String hyperCardId;
    String headImg;
    private String bigHeadImg;
    private String nick;
    String backSideImg, backSideOrgImg;
    String currentBackSideImg,currentBackSideOrgImg;
    private String orgCardImg;
    GuideLayerManager guideLayerManager;

    boolean avatarFieldHidden;
    private NameEntity accountInfo;

    String currentPhotoPath;
    private boolean ccheckBtnVisible = true;


    boolean dirtyFlag = false;


    private String lastNote = null;

    boolean isDirty2 = false;
    String tempPath;
    Bitmap cachedBitmap;

    LocationMarker contactSaver = null;
    HashMap<Integer, String> dataBeforeMerge = new HashMap<>();
    // 合并联系人 标志
    boolean containMergedData;

    long contactId;

    boolean forceReload = false;

    /**
     * Pairs a contact entry with a position; the index starts at 0.
     */
    class ContactHolder {
        public ContactEntry entity;
        public int index = 0;
    }

    List<ContactEntry> contactEntries = new ArrayList<>();

    ContactEntry.ContactEntryListener itemChangeListener = new EditContactFocusListener(this);
    ContactEntry.ContactEntryListener companyListener = new ContactSelectListener(this);

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * posted work runs on the UI thread.
     */
    final Handler uiHandler = new Handler();

    List<TwCompanyCodeEntity> companyItems = new ArrayList<>();

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Any click closes the guide overlay first, so it never stays over the next screen.
        if (guideLayerManager != null) {
            guideLayerManager.dismiss();
        }

        if (id == R.id.image_head || id == R.id.ll_avatar_field) {
            LogAgent2.logEvent(1031);
            if (Util.isSdcardAvailable()) {
                // A photo picked in this session wins over the stored head image. The URL falls
                // back to nick when there is no big head image.
                final String avatarPath = currentPhotoPath == null ? headImg : currentPhotoPath;
                String avatarURL = bigHeadImg == null ? nick : bigHeadImg;
                final BigAvatarDialogFragment bigAvatarDialogFragment =
                        BigAvatarDialogFragment.newInstance(-1L, false, avatarPath, avatarURL, isCloudRecognized(),
                                false);
                bigAvatarDialogFragment.setAvatarChangeListener(new EditContactPhotoCallback(this));
                bigAvatarDialogFragment.show(getSupportFragmentManager(), "EditContactActivity2_bigAvatarDialogFragment");
            } else {
                Toast.makeText(this, R.string.sdcard_not_exist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.cloud_check_btn) {
            LogAgent2.logEvent(5112);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.cloud_check_btn).getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // Saving runs only while the check button is meant to be visible, so a stale click
            // does nothing.
            if (ccheckBtnVisible) {
                saveContact();
            }
        } else if (id == R.id.btn_merge_contact) {
            // Merge is undone when merged data is present; otherwise the same button starts
            // picking a contact to merge.
            if (containMergedData) {
                containMergedData = false;
                int count = contactEntries.size();
                // Removing while walking forward: i and count both step back so the element that
                // slides into slot i is checked too and the loop stays in bounds.
                for (int i = 0; i < count; i++) {
                    if (contactEntries.get(i).merged) {
                        contactEntries.get(i).removeView();
                        contactEntries.remove(i);
                        i--;
                        count--;
                    }
                }
                // Restore the name shown before the merge, taken before the snapshot map is
                // cleared below.
                String nickName = dataBeforeMerge.get(9);
                nameText.setText(nickName);
                findViewById(R.id.nick_field).setBackgroundColor(0);
                dataBeforeMerge.clear();

                TextView mergeBtn = (TextView) findViewById(R.id.btn_merge_contact);
                mergeBtn.setText(R.string.merge_contact);
                // A merged avatar lives in a temporary file. Once that file is gone, the avatar
                // falls back to the pre-merge bitmap, or to the add placeholder when there was
                // none.
                if (tempPath != null) {
                    try {
                        File file = new File(tempPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cachedBitmap = null;
                    tempPath = null;
                    if (headBitmap == null) {
                        avatarView.setImageResource(R.drawable.avatar_add);
                    } else {
                        avatarView.setImageBitmap(headBitmap);
                    }
                }
                updateVCardEntry(true);
                LogAgent2.logEvent(2010);
            } else {
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(Contacts.CONTENT_ITEM_TYPE);
                // The picked contact comes back under request code 3027.
                startActivityForResult(intent, 3027);
                LogAgent2.logEvent(1060);
            }
        } else if (id == R.id.btn_load_back_img ||id == R.id.image_back_side) {
            if (!Util.isSdcardAvailable()) {
                Toast.makeText(this, R.string.sdcard_not_exist, Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(emptyHintText.getText().toString());
                int backsideArrId;
                // The option list depends on whether any back-side image, stored or newly taken,
                // exists yet.
                if (backSideImg == null && backSideOrgImg == null && currentBackSideImg == null && currentBackSideOrgImg == null) {
                    backsideArrId = com.android.volley.R.string.app_name;
                } else {
                    backsideArrId = R.array.a_eidt_contact_backside_img_options;
                }
                b.setItems(backsideArrId, new CaptureSourceClickListener(this));
                b.create();
                b.show();
            }
            LogAgent2.logEvent(1057);

        } else if (id == R.id.btn_delete_card) {
            LogAgent2.logEvent(5113);
            final AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.confirm_delete_title);
            // An empty or null account name is shown as the no-name label in the delete prompt.
            String accountName = accountInfo.getName();
            String message =
                    getString(R.string.c_tips_edit_delete,
                            TextUtils.isEmpty(accountName) ? getString(R.string.no_name_label) : accountName);
            ab.setMessage(message);
            AppUtils.showDialogTwoButtons(ab, R.string.card_delete, new DeleteContactClickListener(this),
                    R.string.button_cancel, null);
        } else if (id == R.id.add_card_other_item) {
            if(EditContactActivity2.this.isCloudRecognized()) {
                LogAgent2.logEvent(100056);
            }
            LogAgent2.logEvent(5114);
            final List<CharSequence> items = new ArrayList<>();
            // Only sections that are still hidden are offered. The same list goes to the listener,
            // so a picked position maps back to its label.
            if (websiteContainer.getVisibility() == View.GONE) {
                items.add(getString(R.string.label_web));
            }
            if (addressContainer.getVisibility() == View.GONE) {
                items.add(getString(R.string.label_address));
            }
            if (imContainer.getVisibility() == View.GONE) {
                items.add(getString(R.string.label_im));
            }
            if (snsContainer.getVisibility() == View.GONE) {
                items.add(getString(R.string.label_sns));
            }
            if (eventContainer.getVisibility() == View.GONE) {
                items.add(getString(R.string.cc_62_edit_anniversary));
            }
            if (nicknameContainer.getVisibility() == View.GONE) {
                items.add(getString(R.string.label_nick));
            }
            if (birthdayContainer.getVisibility() == View.GONE) {
                items.add(getString(R.string.label_tw_company_code));
            }

            // The avatar entry is also held back whenever avatarFieldHidden is set, even if the
            // field is gone.
            if (!avatarFieldHidden && avatarField.getVisibility() == View.GONE) {
                items.add(getString(R.string.c_update_card_title_avatar));
            }

            AlertDialog.Builder alertDialogBuilder =
                    AppUtils.createAlertBuilder(this, R.string.c_add_other_item);
            alertDialogBuilder.setItems(items.toArray(new CharSequence[items.size()]),
                    new LabelChoiceListener(this, items));
            alertDialogBuilder.create().show();
        } else if (id == R.id.card_group_layout) {
            final ArrayList<Long> cardIds = new ArrayList<>();
            cardIds.add(contactId);
            LogAgent2.logEvent(5115);
            LogAgent2.logEvent(100573);
            final Intent intent = new Intent(this, GroupSelectFragment.Activity.class);
            // The skip-group tip is shown for an unsaved contact (negative id) in modes 2, 7 and
            // 9, and in modes 5 and 4 whatever the id.
            if (contactId < 0 && (editMode == 2 || editMode == 7 || editMode == 9)) {
                intent.putExtra("NEED_SHOW_SKIP_GROUP_SELECT_TIP", true);
            } else if (editMode == 5 || editMode == 4) {
                intent.putExtra("NEED_SHOW_SKIP_GROUP_SELECT_TIP", true);
            }
            intent.putExtra("EXTRA_CARDID_LIST", cardIds);
            intent.putExtra("EXTRA_GROUP_DATA",groupList);
            startActivityForResult(intent, 3031);
        } else if (id == R.id.cardview_save_to_local_layout) {
            // Request code 120 identifies this permission result, which comes back through the
            // permission callback this class implements.
            PermissionRequester.requestPermission(this, Manifest.permission.WRITE_CONTACTS,
                    120, false,
                    getString(R.string.cc659_open_contacts_permission_warning));
        } else if (id == R.id.note_field) {
            LogAgent2.logEvent(100576);
            long id1 = contactId;
            VCardEntry.TakeAddrData addrData = null;
            // A negative id means the contact is not saved yet. The note screen then gets
            // Long.MAX_VALUE, plus the location saver's address data when a saver exists.
            if (id1 < 0) {
                id1 = Long.MAX_VALUE;
                final LocationMarker locationMarker = this.contactSaver;
                if (locationMarker != null) {
                    addrData = locationMarker.getAddrData();
                }
            }
            NoteListFragment.Activity.start(this, id1, addrData, false, 3033);
        } else if (id == R.id.ll_cloud_tips) {
            LogAgent2.logEvent(5112);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.text1).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (ccheckBtnVisible) {
                saveContact();
            }
        } else if (id == R.id.tip_guide_cloud_check_button) {
            if (ccheckBtnVisible) {
                saveContact();
            }
            findViewById(R.id.cloud_check_tip_guide).setVisibility(View.GONE);
        } else if (id == R.id.cloud_check_tip_guide) {
            findViewById(R.id.cloud_check_tip_guide).setVisibility(View.GONE);
        } else if (id == R.id.tw_company_code_field_title) {
            // Each click adds one more company-code row to the container and tracks it in
            // companyItems, so repeated clicks add repeated rows.
            TwCompanyCodeEntity entity = new TwCompanyCodeEntity(8, 0, null, null);
            View view = entity.createView(getBaseContext(),
                    birthdayContainer, companyListener, null);
            view.requestFocus();
            this.companyItems.add(entity);
        } else if (id == R.id.iv_front_manual_trim) {
            //Log for Trim
            LogAgent.action("RecogResultEdit", "click_cut_edge", null);
            // Trimming needs the original card image path, and it is skipped while actions are
            // blocked.
            if(!TextUtils.isEmpty(orgCardImg) && !Util.isActionBlocked(this)){
                Intent manualTriming = new Intent(this, ManualScannerTrimActivity.class);
                manualTriming.putExtra("MANUAL_TRIM_ORIGIN_FILE_PATH", orgCardImg);
                startActivityForResult(manualTriming, 4001);
            }
        } else {
            // Any other view id is treated as a field label. A reload is forced before the value
            // is applied.
            forceReload = true;
            applyFieldValue(v.getId(), -1, null, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The relayout is posted to run after the configuration change finishes. It runs only
        // while the card image is shown and isDirty2 is false.
        if (cardImageView.getVisibility() == View.VISIBLE && !isDirty2) {
            uiHandler.post(new EditContactLayoutRunnable(this,newConfig));
        }
    }
}
