/*
 * Screen for a card whose recognition did not succeed: it reads the card's image and status rows
 * from the card provider by the contact_id extra, shows the image, a failure message or a
 * cloud-check button, and offers manual input, retake, delete and cloud check. Retake asks for
 * camera permission, captures a new image, and saveCapturedImage swaps the card's sync id,
 * replaces its image and thumbnail files and hands the new file to BCRService. Cloud check may
 * stop at a guide or low-balance dialog; otherwise it submits the request and saves the card to
 * the checked accounts in SyncContactsTask, asking for contacts permission first when the local
 * account is among those loaded. A result with code 3030 sets pendingLoginCheck, which onResume
 * turns into a delayed cloud check and onStop clears.
 */
package com.pelrofen.camcard.main.activitys;

import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BCRService;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.DpsGuideDialogFragment;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.main.fragments.DeleteConfirmDialogFragment;
import com.pelrofen.camcard.main.fragments.RemoveGroupListener;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.settings.CloudSettingDelegate;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tmpmsg.CloudService;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.ContactManager;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.isshare.ImageCaptureHelper;
import com.pelrofen.view.AccountSelectDialog;
import app.util.AppUtils;
import app.capture.CaptureLauncher;
import app.cloud.RegionHelper;
import ui.progress.ProgressDialog2;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RecogFailCardActivity extends ActionBarActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "RecogFailCardActivity";
    private ImageView cardImageView;
    /**
     * Set in onCreate from the image row: false unless the original-image path in data2 names an
     * existing file and data3 is exactly "true". The cloud-check button is shown only while this
     * is true.
     */
    private boolean hasValidOrgInfo = true;
    private Button ccheckButton;
    /**
     * Set in onCreate when state/10 is 100 and cloud_task_display is 1; goToCloudCheck branches on
     * it.
     */
    private Boolean cloudCheckMode = Boolean.valueOf(false);
    /**
     * Card row id from the contact_id extra, used in every provider query here; -1 means the extra
     * was absent.
     */
    private long contactId;
    RemoveGroupListener deleteListener = new RecogFailListener(this);
    private Button deleteButton;
    private TextView errorTextView;
    private ImageLoader2 imageLoader;
    /**
     * Path of the card image; before a file-based capture it is replaced by a fresh path so the
     * result with code 102 can read the captured file from it.
     */
    private String imagePath;
    private View headerView;
    private Button manualInputButton;
    /**
     * Set by the result with code 3030 and consumed once by onResume; onStop clears it.
     */
    private boolean pendingLoginCheck = false;
    private Button retakeButton;
    private TextView createDateView;
    /**
     * Checked accounts kept across the READ_CONTACTS request so the grant callback can sync to
     * them.
     */
    private List<AccountData> selectedAccounts = new ArrayList();

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fail_card);
        // Without a card id there is nothing to load, so the activity finishes before any view
        // setup.
        this.contactId = getIntent().getLongExtra("contact_id", -1);
        if (this.contactId == -1) {
            finish();
            return;
        }
        // onCreate runs on the UI thread, so this Handler is bound to the main looper.
        this.imageLoader = ImageLoader2.getInstance(new Handler());
        this.cardImageView = (ImageView) findViewById(R.id.image_fail_card);
        this.createDateView = (TextView) findViewById(R.id.textview_createdate);
        this.headerView = findViewById(R.id.header);
        this.errorTextView = (TextView) findViewById(R.id.text1);
        this.ccheckButton = (Button) findViewById(R.id.ccheck_btn);
        this.manualInputButton = (Button) findViewById(R.id.manual_input_btn);
        this.retakeButton = (Button) findViewById(R.id.retake_btn);
        this.deleteButton = (Button) findViewById(R.id.delete_btn);
        this.ccheckButton.setVisibility(CloudUtil.isCloudCostEnabled(this) ? 0 : 8);
        this.ccheckButton.setOnClickListener(this);
        this.manualInputButton.setOnClickListener(this);
        this.retakeButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        // Image row of the card, content_mimetype 12: column 0 is the image path (data1), 1 its
        // rotation (data4), 3 the original-image path (data2) and 4 a flag on that original
        // (data3).
        Cursor query = getContentResolver().query(CardContract.ContactsDataColumns.CONTENT_URI,
                new String[]{"data1", "data4", "content_mimetype", "data2", "data3"},
                "content_mimetype=12 AND contact_id=" + this.contactId, null, null);
        String path = null;
        int rotation = 0;
        if (query != null) {
            if (query.moveToFirst()) {
                path = query.getString(0);
                rotation = query.getInt(1);
                String orgPath = query.getString(3);
                Util.info(TAG, "org===" + orgPath);
                // Example: an existing original file with data3 null or "false" gives false; only
                // an existing file with data3 "true" keeps it true.
                if (TextUtils.isEmpty(orgPath) || !AppUtils.fileExists(orgPath)) {
                    this.hasValidOrgInfo = false;
                } else {
                    String orgFlag = query.getString(4);
                    if (!TextUtils.isEmpty(orgFlag) && orgFlag.equals("true")) {
                        this.hasValidOrgInfo = true;
                    } else {
                        this.hasValidOrgInfo = false;
                    }
                }
            }
            query.close();
        }
        // With no image path finish() is requested, but the method carries on, so the status query
        // below still runs.
        if (TextUtils.isEmpty(path)) {
            finish();
        } else {
            this.imagePath = path;
            if (!TextUtils.isEmpty(this.imagePath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and height, a quarter of the pixels; a
                // 2000x1200 photo becomes 1000x600.
                options.inSampleSize = 2;
                Bitmap bitmap = Util.loadBitmap(this.imagePath, options, rotation);
                if (bitmap != null) {
                    this.cardImageView.setImageBitmap(bitmap);
                } else {
                    // When the direct decode returns null, the image goes to ImageLoader2 with the
                    // same rotation, and the listener shows the placeholder if that load also
                    // returns null.
                    this.imageLoader.load(this.imagePath, this.cardImageView, rotation, 1,
                                new AvatarImageLoadListener(this));
                }
            }
        }
        // Status row of the card: recognition state, creation time as epoch millis in text, and
        // cloud_task_display.
        query = getContentResolver().query(CardContract.CardsColumns.CONTENT_URI,
                new String[]{"recognize_state", "created_date", "cloud_task_display"},
                "_id=" + this.contactId, null, null);
        String createdDate = "";
        int state = -1;
        boolean recognizeFailed = false;
        int cloudTaskDisplay = 0;
        if (query != null) {
            if (query.moveToFirst()) {
                state = query.getInt(0);
                createdDate = query.getString(1);
                Util.d(TAG, "ddebug initCreateDate state " + state + " date " + createdDate);
                // Integer division puts 2000 through 2999 in the failed group, e.g. 2033/1000 = 2;
                // the -1 default for a missing row gives 0 and is not treated as failed.
                recognizeFailed = state / 1000 == 2;
                cloudTaskDisplay = query.getInt(2);
            }
            query.close();
        }
        // Hidden by default; below it is shown only when cloud cost is enabled, the original info
        // is valid and the region check passes.
        this.ccheckButton.setVisibility(View.GONE);
        int messageId = -1;
        if (recognizeFailed) {
            // cloud_task_display 1 hides the failure header; any other value shows it, though an
            // unmapped state hides it again below.
            this.headerView.setVisibility(cloudTaskDisplay == 1 ? 8 : 0);
            switch (state) {
                case 2012:
                    messageId = R.string.c_cardview_message_2012;
                    break;
                case 2022:
                    messageId = R.string.c_cardview_message_2022;
                    break;
                case 2032:
                    messageId = R.string.c_cardview_message_2032;
                    break;
                case 2033:
                    messageId = R.string.c_cardview_message_2033;
                    break;
                default:
                    break;
            }
            // Only the four listed states have a message; for any other failed state such as 2000
            // the header stays hidden.
            if (messageId != -1) {
                String errorText = getString(messageId);
                Util.d(TAG, "ddebug fail errorText " + errorText);
                this.errorTextView.setText(errorText);
            } else {
                this.headerView.setVisibility(View.GONE);
            }
        } else {
            // state/10 == 100 covers 1000 through 1009, e.g. 1004/10 = 100; together with
            // cloud_task_display 1 this turns on cloud-check mode even when the button stays
            // hidden.
            if ((state / 10 == 100) && cloudTaskDisplay == 1) {
                if (CloudUtil.isCloudCostEnabled(this)
                        && this.hasValidOrgInfo && RegionHelper.isJapanOrSouthKorea()) {
                    this.ccheckButton.setVisibility(View.VISIBLE);
                }
                this.cloudCheckMode = Boolean.valueOf(true);
            } else if (state == 2) {
                if (CloudUtil.isCloudCostEnabled(this) && this.hasValidOrgInfo
                        && RegionHelper.isJapanOrSouthKorea()) {
                    this.ccheckButton.setVisibility(View.VISIBLE);
                }
            }
            // Cards not in the failed group never show the failure header.
            this.headerView.setVisibility(View.GONE);
        }
        this.createDateView.setText(formatCreateDate(createdDate));
    }

    protected void onResume() {
        // Both preferences are written synchronously with commit before the check is posted 200 ms
        // later; clearing the flag makes one returned result start at most one check.
        if (this.pendingLoginCheck) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putBoolean("key_commit_cloud_check", true)
                    .putBoolean("KEY_IS_CCHECK_CARDHOLDER_TIPS_READ", true).commit();
            Util.info(TAG, "onAfterLogin   go2CloudCheck()");
            new Handler().postDelayed(new CloudCheckRunnable(this), 200);
            this.pendingLoginCheck = false;
        }
        super.onResume();
    }

    protected void onStop() {
        // Leaving the screen drops a pending check, so a later resume does not submit one.
        this.pendingLoginCheck = false;
        super.onStop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. 101: the capture activity returned a URI.
        // 102: the image was written to imagePath, set before capture. 103: manual input finished.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Here the result intent and its URI must be non-null; the URI path is the
                    // captured file.
                    saveCapturedImage(this.contactId, data.getData().getPath());
                    finish();
                    return;
                case 102:
                    saveCapturedImage(this.contactId, this.imagePath);
                    finish();
                    return;
                case 103:
                    finish();
                    return;
                case 3030:
                    // The check itself runs in onResume, which follows this callback when the
                    // activity comes back to the front.
                    this.pendingLoginCheck = true;
                    break;
                default:
                    break;
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.manual_input_btn:
                // Manual input edits this card with its current image; the result with code 103
                // then finishes this screen.
                Intent intent = new Intent(this, EditContactActivity2.class);
                intent.putExtra("image_path", this.imagePath);
                intent.putExtra("edit_contact_from", 1);
                intent.putExtra("contact_id", this.contactId);
                startActivityForResult(intent, 103);
                return;
            case R.id.retake_btn:
                // Capture does not start here; onRequestPermissionsResult starts it when code 122
                // comes back with CAMERA granted.
                PermissionRequester.request(this, "android.permission.CAMERA", 122,
                            false, getString(R.string.cc659_open_camera_permission_warning));
                return;
            case R.id.delete_btn:
                // The dialog receives a one-item list holding this card id under "cards" and a
                // "from" value of 1; deleteListener is set as its listener.
                ArrayList arrayList = new ArrayList();
                arrayList.add(Long.valueOf(this.contactId));
                DeleteConfirmDialogFragment deleteConfirmDialogFragment = new DeleteConfirmDialogFragment();
                deleteConfirmDialogFragment.setListener(this.deleteListener);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cards", arrayList);
                bundle.putInt("from", 1);
                deleteConfirmDialogFragment.setArguments(bundle);
                deleteConfirmDialogFragment.show(getSupportFragmentManager(), "Delete_Confirm");
                return;
            case R.id.ccheck_btn:
                goToCloudCheck();
                return;
            default:
                return;
        }
    }

    final void openCloudSettings() {
        Intent intent = new Intent(this, CloudSettingDelegate.CloudSettingActivity.class);
        intent.putExtra("EXTRA_KEY_FROM_TYPE", "failed");
        startActivity(intent);
    }

    /**
     * Points the card at a newly captured image: cardId is the card row id and path the captured
     * file, which is moved into the images directory when possible.
     */
    private void saveCapturedImage(long cardId, String path) {
        ContentResolver contentResolver = getContentResolver();
        Cursor query = contentResolver.query(CardContract.CardsColumns.CONTENT_URI, new String[]{"sync_cid"},
                "_id=" + cardId, null, null);
        String oldSyncCid = null;
        if (query != null) {
            if (query.moveToFirst()) {
                oldSyncCid = query.getString(0);
            }
            query.close();
        }
        // The card gets a freshly generated sync id, recognize_state 1, cloud_task_display 1,
        // local_cloud_state 0 and sync_state -1.
        String newSyncCid = IdGenerator.generateId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_cid", newSyncCid);
        contentValues.put("recognize_state", Integer.valueOf(1));
        contentValues.put("cloud_task_display", Integer.valueOf(1));
        contentValues.put("local_cloud_state", Integer.valueOf(0));
        contentValues.put("sync_state", Integer.valueOf(-1));
        contentResolver.update(CardContract.CardsColumns.CONTENT_URI, contentValues, "_id = " + cardId, null);
        // When the card had a sync id, a separate row is inserted holding that old id with
        // sync_state 2; a card without one inserts nothing.
        if (oldSyncCid != null) {
            contentValues.clear();
            contentValues.put("sync_state", Integer.valueOf(2));
            contentValues.put("sync_cid", oldSyncCid);
            contentResolver.insert(CardContract.CardsColumns.CONTENT_URI, contentValues);
        }
        // The thumbnail (data5), image (data1) and original (data2) files of the old image row are
        // deleted, an auto sync is requested, and the original's file name is passed to ImageSync.
        query = contentResolver.query(CardContract.ContactsDataColumns.CONTENT_URI,
                new String[]{"data5", "data1", "data2"},
                "contact_id = " + cardId + " AND " + "content_mimetype" + " = " + 12, null, null);
        if (query != null) {
            if (query.moveToNext()) {
                String thumbFile = query.getString(0);
                String imageFile = query.getString(1);
                String orgFile = query.getString(2);
                Util.info(TAG, "orgFile=" + orgFile);
                deleteFileIfExists(thumbFile);
                deleteFileIfExists(imageFile);
                deleteFileIfExists(orgFile);
                ProviderSyncHelper.requestAutoSync(this);
                new ContactSyncUtil.ImageSync(this).addFileByName(null, Util.getFileName(orgFile));
            }
            query.close();
        }
        // The new name is the prefix plus the card id: with id 42 the image goes to imgsDir +
        // prefix + "42.jpg" and the thumbnail to thumbnailDir + prefix + "42" with no extension.
        String fileName = Util.getFilePrefix() + cardId;
        String filePath = PathConstants.imgsDir + fileName + ".jpg";
        String thumbPath = PathConstants.thumbnailDir + fileName;
        File file = new File(filePath);
        // renameTo returns false when the move cannot be made, for example across filesystems; the
        // captured file is then used where it is.
        if (!new File(path).renameTo(file)) {
            filePath = path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 8 decodes at an eighth of the width and height, so a 3200x2400 image
        // becomes 400x300 before the thumbnail is made from it.
        options.inSampleSize = 8;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap != null) {
                Bitmap thumbnail = Util.createThumbnail(this, bitmap);
                // Each bitmap is recycled right after use to free its pixel memory.
                bitmap.recycle();
                if (thumbnail != null) {
                    Util.saveBitmap(thumbPath, thumbnail);
                    thumbnail.recycle();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        Util.info(TAG, "filePath=" + filePath);
        contentValues.clear();
        // data1 and data2 both point at the new file, so the image and the original are the same
        // file; data5 holds the thumbnail path even when no thumbnail was written.
        contentValues.put("data1", filePath);
        contentValues.put("data2", filePath);
        contentValues.put("data5", thumbPath);
        contentValues.put("content_mimetype", Integer.valueOf(12));
        contentResolver.update(CardContract.ContactsDataColumns.CONTENT_URI, contentValues,
                "contact_id = " + cardId + " AND " + "content_mimetype" + " = " + 12, null);
        // BCRService gets the card id and the final image path, the moved one or the captured one.
        Intent intent = new Intent(this, BCRService.class);
        intent.putExtra("BCRService.cardId", cardId);
        intent.putExtra("BCRService.fileName", filePath);
        startService(intent);
    }

    /**
     * Null paths and files that do not exist are skipped; the result of delete is not checked.
     */
    private void deleteFileIfExists(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void goToCloudCheck() {
        // If no loaded account is checked, the first one is checked so the card goes to at least
        // one account.
        ArrayList<AccountData> loadAccounts = AccountSelectDialog.loadAccounts(getApplicationContext(), true, false);
        // A local-account description built from the package name, compared below with each loaded
        // account through sameAs.
        AuthenticatorDescription authenticatorDescription = new AuthenticatorDescription("local", getPackageName(), R.string.local_account, R.drawable.icon, 0, 0);
        AccountData localAccount = new AccountData(getApplicationContext(), getString(R.string.local_account), authenticatorDescription);
        if (loadAccounts.size() > 0) {
            boolean noneChecked = true;
            for (AccountData account : loadAccounts) {
                if (account.isAccountChecked()) {
                    noneChecked = false;
                    break;
                }
            }
            if (noneChecked) {
                loadAccounts.get(0).setAccountCheck(true);
            }
        }
        // In a cloud-cost region the request can stop here: a user who is not logged in, or a
        // first query, gets the guide dialog, and a balance of zero or less gets a buy prompt.
        if (CloudUtil.isInCloudCostRegion(this)) {
            if (Util.isNotLoggedIn(getApplication()) || CloudUtil.isDpsFirstQuery(this)) {
                DpsGuideDialogFragment dpsGuideDialogFragment = new DpsGuideDialogFragment();
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                dpsGuideDialogFragment.setListener(
                        new CloudCheckCallback(this, defaultSharedPreferences, dpsGuideDialogFragment));
                // The first-query flag is cleared as the guide is shown, so a later call goes past
                // the guide once the user is logged in.
                CloudUtil.clearFirstQueryFlag(this);
                dpsGuideDialogFragment.show(getSupportFragmentManager(), "RecogFailCardActivity_guideDps");
                return;
            } else if (CloudUtil.getDpsBalance(getBaseContext()) <= 0) {
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.dlg_title);
                alertDialogBuilder.setMessage(R.string.c_tips_dps_balance_no_more);
                alertDialogBuilder.setNegativeButton(R.string.cancle_button, null);
                alertDialogBuilder.setPositiveButton(R.string.c_text_cloud_buy, new FailCardClickListener(this));
                alertDialogBuilder.show();
                return;
            }
        }
        getApplicationContext();
        AccountSelectDialog.isChooseEnabled();
        // Collects the checked accounts and notes whether the local account is among all the
        // loaded ones.
        ArrayList arrayList = new ArrayList();
        boolean hasLocalAccount = false;
        for (AccountData accountData : loadAccounts) {
            if (accountData.isAccountChecked()) {
                arrayList.add(accountData);
            }
            if (accountData.sameAs(localAccount)) {
                hasLocalAccount = true;
            }
        }
        if (this.cloudCheckMode.booleanValue()) {
            boolean costEnabled = CloudUtil.isCloudCostEnabled(getApplication());
            // Cloud display is set to 0 for the card before the request; when cost is enabled the
            // toast shows the number that consumeDpsBalance returns.
            Util.setCloudDisplay(this.contactId, getApplicationContext(), 0);
            CloudService.getInstance().requestCloudCheck(this.contactId, costEnabled);
            if (costEnabled) {
                Toast.makeText(this, getString(R.string.c_text_dps_submit, Integer.valueOf(CloudUtil.consumeDpsBalance(getApplicationContext()))), Toast.LENGTH_LONG).show();
            }
            // Saving to the local account needs READ_CONTACTS, so the accounts are kept in
            // selectedAccounts and the sync starts from the grant callback with code 121.
            if (hasLocalAccount) {
                this.selectedAccounts.clear();
                this.selectedAccounts.addAll(arrayList);
                PermissionRequester.request(this, "android.permission.READ_CONTACTS", 121, false,
                        getString(R.string.cc659_open_contacts_permission_warning));
                return;
            }
            // Without the local account the sync starts at once; the task finishes the activity
            // when it is done.
            new SyncContactsTask().execute(new ArrayList[]{arrayList});
            return;
        }
        boolean costEnabled = CloudUtil.isCloudCostEnabled(getApplication());
        Util.setCloudDisplay(this.contactId, getApplicationContext(), 0);
        CloudService.getInstance().requestCloudCheck(this.contactId, costEnabled);
        if (costEnabled) {
            Toast.makeText(this, getString(R.string.c_text_dps_submit, Integer.valueOf(CloudUtil.consumeDpsBalance(getApplicationContext()))), Toast.LENGTH_LONG).show();
        }
        if (hasLocalAccount) {
            this.selectedAccounts.clear();
            this.selectedAccounts.addAll(arrayList);
            PermissionRequester.request(this, "android.permission.READ_CONTACTS", 121, false,
                    getString(R.string.cc659_open_contacts_permission_warning));
            return;
        }
        new SyncContactsTask().execute(new ArrayList[]{arrayList});
    }

    /**
     * A null, empty or non-numeric date leaves millis at 0, which formats as the epoch start in
     * the device time zone, e.g. "1970-01-01 00:00" in UTC; "1700000000000" parses as millis.
     */
    String formatCreateDate(String date) {
        long millis = 0;
        try {
            millis = Long.parseLong(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 121 is the contacts request from goToCloudCheck and 122 the camera request from retake;
        // other codes go to the superclass. An empty result array, as after a cancelled request,
        // does nothing.
        if (requestCode != 121) {
            if (requestCode != 122) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            } else if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    // The grant is read with checkSelfPermission, 0 being PERMISSION_GRANTED,
                    // rather than from grantResults.
                    if (TextUtils.equals(permissions[i], "android.permission.CAMERA")
                            && androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) == 0) {
                        // With file capture a new path is stored in imagePath before starting, so
                        // the result with code 102 reads it; otherwise the capture activity
                        // returns a URI under code 101.
                        if (Util.canCaptureToFile(this)) {
                            this.imagePath = PathConstants.imgsDir + Util.createImageFileName();
                            ImageCaptureHelper.startCapture(this, this.imagePath, 102);
                        } else {
                            CaptureLauncher.startCapture(this, 101, null);
                        }
                        return;
                    }
                }
                return;
            } else {
                return;
            }
        } else if (grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (TextUtils.equals(permissions[i], "android.permission.READ_CONTACTS")
                        && androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) == 0) {
                    // Syncs to the accounts kept before the request; if permission is denied
                    // nothing is synced and the screen stays open.
                    new SyncContactsTask().execute(new ArrayList[]{(ArrayList) this.selectedAccounts});
                    return;
                }
            }
        }
    }

    /**
     * Saves the card to the given accounts off the main thread behind a progress dialog, then
     * finishes the activity.
     */
    private class SyncContactsTask extends AsyncTask<ArrayList<AccountData>, Void, Void> {
        private SyncContactsTask() {
        }

        protected Void doInBackground(ArrayList<AccountData>... accountLists) {
            // With no list passed it reloads the accounts and checks the first when none is
            // checked, as goToCloudCheck does.
            if (accountLists == null || accountLists.length <= 0) {
                ArrayList<AccountData> loadAccounts = AccountSelectDialog.loadAccounts(RecogFailCardActivity.this.getApplicationContext(), true, false);
                if (loadAccounts.size() > 0) {
                    boolean noneChecked = true;
                    Iterator<AccountData> it = loadAccounts.iterator();
                    while (it.hasNext()) {
                        if (it.next().isAccountChecked()) {
                            noneChecked = false;
                            break;
                        }
                    }
                    if (noneChecked) {
                        loadAccounts.get(0).setAccountCheck(true);
                    }
                }
                syncContacts(RecogFailCardActivity.this.contactId, loadAccounts);
            } else {
                // Only the first list passed to execute is used.
                syncContacts(RecogFailCardActivity.this.contactId, accountLists[0]);
            }
            return null;
        }

        private void syncContacts(long cardId, List<AccountData> list) {
            new ContactManager(RecogFailCardActivity.this).saveContactToAccounts(cardId, list);
        }

        private ProgressDialog2 dialog;

        protected void onPreExecute() {
            this.dialog = new ProgressDialog2(RecogFailCardActivity.this);
            this.dialog.show();
        }

        protected void onPostExecute(Void result) {
            // Any exception from dismissing is logged, so finish() still runs.
            try {
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            RecogFailCardActivity.this.finish();
        }
    }
}
