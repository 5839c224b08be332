package com.pelrofen.camcard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.util.AppUtils;
import app.callback.BundleListener;
import app.callback.ConnectionListener;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import app.card.render.CardRenderer;
import app.util2.CommonUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.api.AuthInfo;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.EntryTypeAdapter;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.activities.CardInfoShowActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tmpmsg.CloudService;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.ImagePickCropUtil;
import com.pelrofen.util.LocationMarker;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.view.ScrollableImageViewTouch;
import com.pelrofen.view.SlowGallery;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑名片详细信息页
 */
public class EditContactActivity2 extends ActionBarActivity implements AccountSelectDialog.AccountSelectListener,
        View.OnClickListener, ConnectionListener, BundleListener, androidx.core.app.b_2.a_2 {
    Logger logger = LoggerFactory.getLogger("EditContactActivity2");

    long contactId;
    private long groupId;

    private String nameString;
    private String groupName = null;
    int editMode = 5;
    private boolean isCommitCCheck = false;

    public static final File dataDir = new File(PathConstants.imgsDir);
    ScrollableImageViewTouch cardImageView;

    ViewGroup nicknameContainer;
    ViewGroup addressContainer;
    ViewGroup birthdayContainer;
    private SlowGallery contactGallery;

    List<ContactEntry> contactEntries = new ArrayList<ContactEntry>();
    private ArrayList<GroupData> groupList;

    private boolean changeCloudToDisplay = false;
    private int[] cropRegion;
    private boolean dirty = false;
    private int[] dstBigCorners;
    private int[] originImageSize;
    private ArrayList<AccountData> accountList;
    private String ccheckSource = null;
    String currentPhotoPath;
    Bitmap headBitmap;
    String headImg;
    Bitmap cachedBitmap;
    private String orgCardImg;
    private String trimmedImagePath;
    String backSideImg;
    String backSideOrgImg;
    String currentBackSideImg;
    String currentBackSideOrgImg;
    private String jpgFileName = null;//点击保存按钮时，新建了一张名片时需要这个
    private ImageView defaultPhotoView;
    boolean hasPickButton = false;
    private String cropPath;
    Bitmap displayBitmap;
    private String displayPath;
    boolean hasLocalChanges = false;
    private boolean frontChanged;
    private File backImageFile;
    DialogInterface.OnClickListener dialogClickListener = new EditContactPhotoDialogListener(this);
    HashMap<Integer, String> dataBeforeMerge = new HashMap<Integer, String>();
    String currentTemplateId;
    private String templateId;
    boolean forceReload = false;

    ContactEntry.EntryListener companyListener = new ContactSelectListener(this);
    final Handler uiHandler = new Handler();

    /**
     * Holds an entry together with its index
     */
    class ContactHolder {
        public int index = 0;
        public ContactEntry entity;
    }

    /**
     * Moves the edited images into the sync folder and registers them for sync. The steps run in a
     * fixed order: avatar, front image, template render, head bitmap, then back image. All file
     * deletes ignore their return values.
     */
    void saveImages() {
        String accountId = ((BcrApplication) getApplication()).getCurrentAccount().accountId;
        String syncDir = PathConstants.syncImgsDir;
        File syncDirFile = new File(syncDir);
        // The .nomedia marker is only created when this call creates the folder. An existing
        // folder without the marker is left as it is.
        if (!syncDirFile.exists()) {
            syncDirFile.mkdir();
            File file = new File(syncDirFile, ".nomedia");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // save avatar
        if (!TextUtils.isEmpty(currentPhotoPath)) {
            File fileTmp = new File(currentPhotoPath);
            if (fileTmp.exists()) {
                if (!TextUtils.isEmpty(headImg)) {
                    File fileHead = new File(headImg);
                    if (fileHead.exists()) {
                        fileHead.delete();
                    }
                }
                headImg = currentPhotoPath;
            }
        }
        if (nameString != null && AppUtils.fileExists(nameString)) {
            if (headImg != null) {
                File file = new File(nameString);
                file.delete();
            }
        }
        ContactSyncUtil.ImageSync imageSync = new ContactSyncUtil.LocalImageSync(this);
        // save photo and front image
        if ((editMode == 9 || editMode == 2
                || editMode == 7
                || (editMode == 5 && orgCardImg != null))
                && orgCardImg != null) {
            // An existing jpgFileName is reused, so saving more than once writes to the same file
            // name.
            if (TextUtils.isEmpty(jpgFileName)) {
                jpgFileName = AppUtils.appendVaAndString(new StringBuilder(), ".jpg");
            }
            // copy images from tmp folder to the cloud folder
            Util.copyTrimmedImage(orgCardImg, trimmedImagePath, syncDir,
                    jpgFileName);
            // After the copy, both paths share one file name: the original image in the sync
            // folder and the trimmed image in the images folder.
            orgCardImg = syncDir + jpgFileName;
            trimmedImagePath = PathConstants.imgsDir
                    + jpgFileName;
            // save front image
            imageSync.addFileByName(accountId, jpgFileName);
            savePhoto(jpgFileName);
        }

        // 样式名片有变动时，将样式名片渲染成图片保存到本地
        if (currentTemplateId != null
                && (!TextUtils.equals(templateId, currentTemplateId) || forceReload)) {
            CardTemplateAdapter adapter = (CardTemplateAdapter) contactGallery
                    .getAdapter();
            updateVCardEntry(false);
            Bitmap bmp = CardRenderer.renderByName(adapter.vCardEntry,
                    currentTemplateId);
            if (bmp != null) {
                // Old front images are deleted only after rendering returned a bitmap. If
                // rendering fails, the existing images stay untouched.
                if (orgCardImg != null) {
                    File fileTmp = new File(orgCardImg);
                    fileTmp.delete();
                    // 删除旧的原始图片
                    imageSync.deleteFileLocal(Util.getImageName(orgCardImg));
                }
                if (trimmedImagePath != null) {
                    File fileTmp = new File(trimmedImagePath);
                    fileTmp.delete();
                }

                // This stays true even if the output file can't be opened below, because that
                // exception is only printed.
                frontChanged = true;
                String modified = AppUtils.appendVaAndString(new StringBuilder(), ".jpg");
                trimmedImagePath = AppUtils.buildStringTwo(new StringBuilder(), PathConstants.imgsDir, modified);

                FileOutputStream fost = null;
                try {
                    fost = new FileOutputStream(trimmedImagePath);
                    // JPEG quality 90. The bitmap is recycled right after writing, so it must not
                    // be used again.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, fost);
                    bmp.recycle();
                    savePhoto(modified);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    Util.closeQuietly(fost);
                }
            }
        }

        // In edit mode 6 without a head bitmap, the bitmap is read from the first person row with
        // content_mimetype 12. Further rows are ignored.
        if (editMode == 6
                && (headBitmap == null)) {
            Cursor cursor = getContentResolver().query(
                    ContentUris.withAppendedId(ProviderSyncHelper.PersonColumns.PERSON_URI,
                            contactId),
                    new String[]{"data5"},
                    "content_mimetype = 12", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    headBitmap = Util.loadBitmap(cursor.getString(0));
                }
                cursor.close();
            }
        }

        // save back image
        if (currentBackSideOrgImg != null) {
            if (backSideImg != null) {
                new File(backSideImg).delete();
            }
            if (backSideOrgImg != null) {
                File file = new File(backSideOrgImg);
                file.delete();
                imageSync.deleteFileLocal(Util
                        .getImageName(backSideOrgImg));
            }
            String sideName = Util.buildFileName(currentBackSideOrgImg,
                    currentBackSideImg, syncDir);
            backSideOrgImg = AppUtils.concatTwo(syncDir,
                    sideName);
            backSideImg = AppUtils.buildStringTwo(new StringBuilder(), PathConstants.imgsDir, sideName);
            LogAgent2.logEvent(4900);
            imageSync.addFileByName(accountId, sideName);
        }
    }

    public void showSaveAccountsDialog() {
        AccountSelectDialog newFragment = AccountSelectDialog
                .newInstance(true, false, accountList, true,
                        false, this, true);
        newFragment.show(getSupportFragmentManager(), "dialog2");
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Records that the save-accounts tip was shown. commit() writes synchronously.
        pref.edit().putBoolean("KEY_EDIT_TIPS_SAVE_ACCOUNTS",
                true).commit();
    }

    /**
     * 设置OpenApiResult返回结果
     */
    public void setOpenApiResult(int result) {
        // The open-API result is only built when the activity was started with this extra.
        // Otherwise only RESULT_OK or RESULT_CANCELED is set.
        if (getIntent().getBooleanExtra(
                "com.pelrofen.camcard.api.OpenApiActivity.EXTRA_OPEN_API", false)) {
            AuthInfo info = (AuthInfo) getIntent().getSerializableExtra(
                    "com.pelrofen.camcard.openapi.AuthInfo");
            Intent intent = new Intent();
            // 设置原始名片图像数据
            if (info.returnCorpImage != 0) {

                // The trimmed image is preferred. The original image is only returned when no
                // trimmed path exists.
                if (!TextUtils.isEmpty(trimmedImagePath)) {// 透视裁边后
                    intent.putExtra(
                            "result_trimed_image",
                            trimmedImagePath);
                } else {// 未裁边
                    intent.putExtra(
                            "result_trimed_image",
                            orgCardImg);
                }

            }

            for (ContactEntry entry : contactEntries) {// 先更新Entry，以使用户输入修改在Entry中
                entry.readDataFromView();
            }
            List<ContactEntry> entries = contactEntries;
            String vcf = info.vcf;
            // The vcf JSON maps vCard property names to the maximum count of entries to return.
            // For example {"TEL":2,"EMAIL":1} allows two phone entries and one EMAIL entry.
            if (!TextUtils.isEmpty(vcf)) {// 填写vcf字段，则根据vcf构建vCard
                Map<Integer, Integer> mCount = new HashMap<Integer, Integer>();
                Map<String, Integer> type2bcr = new HashMap<String, Integer>();
                // TEL is paired with type 2, which the phone handling below relies on.
                AppUtils.putFourMapEntries(1, type2bcr, "N", 8, "NOTE", 2, "TEL",
                        9, "NICKNAME");
                AppUtils.putFourMapEntries(5, type2bcr, "EMAIL", 3, "ADR", 6, "X-IS-IM",
                        7, "URL");
                AppUtils.putThreeMapEntries(10, type2bcr, "X-IS-SNS", 4, "ORG", 11, "ANNIVERSARY");
                try {
                    JSONObject object = new JSONObject(vcf);
                    Iterator<String> it = object.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // getInt throws on a non-integer value. The exception ends the loop, but
                        // keys read before it keep their counts.
                        int count = object.getInt(key);
                        mCount.put(type2bcr.get(key), count);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<ContactEntry> needEntries = new ArrayList<ContactEntry>();
                List<ContactEntry> bizEntries = new ArrayList<ContactEntry>();
                List<ContactEntry> mobileEntries = new ArrayList<ContactEntry>();
                List<ContactEntry> unknownFaxEntries = new ArrayList<ContactEntry>();
                List<ContactEntry> othersPhones = new ArrayList<ContactEntry>();
                // Deleted entries and types not requested are dropped. Non-phone types take the
                // first N entries in list order.
                for (ContactEntry entry : entries) {
                    if (entry.isDeleted()) {
                        continue;
                    }
                    if (!mCount.containsKey(entry.type)) {
                        continue;
                    }
                    // Phones are grouped by label and not counted here. They are added later by
                    // priority, after all non-phone entries.
                    if (entry.type == 2) {
                        switch (entry.labelType) {
                            case 2:
                                mobileEntries.add(entry);
                                break;
                            case 3:
                            case 4:
                                bizEntries.add(entry);
                                break;
                            case 1:
                            case 5:
                                unknownFaxEntries.add(entry);
                                break;
                            case 17:
                                mobileEntries.add(entry);
                                break;
                            default:
                                othersPhones.add(entry);
                        }
                    } else {
                        int cnt = mCount.get(entry.type);
                        if (cnt > 0) {
                            cnt--;
                            mCount.put(entry.type, cnt);
                            needEntries.add(entry);
                        }
                    }
                }
                // Phones are filled in the order mobile, business, unknown/fax, others until the
                // TEL count is used up. Example: TEL:3 with one mobile and three business entries
                // yields the mobile plus the first two business entries.
                if (mCount.containsKey(2)) {
                    int maxPhones = mCount.get(2);
                    if (maxPhones > 0) {
                        for (int i = 0; i < mobileEntries.size(); i++) {
                            needEntries.add(mobileEntries.get(i));
                            maxPhones--;
                            if (maxPhones == 0) {
                                break;
                            }
                        }
                    }
                    if (maxPhones > 0) {
                        for (int i = 0; i < bizEntries.size(); i++) {
                            needEntries.add(bizEntries.get(i));
                            maxPhones--;
                            if (maxPhones == 0) {
                                break;
                            }
                        }
                    }
                    if (maxPhones > 0) {
                        for (int i = 0; i < unknownFaxEntries.size(); i++) {
                            needEntries.add(unknownFaxEntries.get(i));
                            maxPhones--;
                            if (maxPhones == 0) {
                                break;
                            }
                        }
                    }

                    if (maxPhones > 0) {
                        for (int i = 0; i < othersPhones.size(); i++) {
                            needEntries.add(othersPhones.get(i));
                            maxPhones--;
                            if (maxPhones == 0) {
                                break;
                            }
                        }
                    }
                }
                // Without a vcf, the full entry list is passed on, deleted entries included.
                entries = needEntries;
            }

            // 反馈属性是否包含LINK标记
            boolean hasSocialLink = false;
            // A vcf that doesn't parse leaves hasSocialLink false; the exception is only printed.
            try {
                if (new JSONObject(info.vcf).optInt(
                        "LINK", 0) > 0) {
                    hasSocialLink = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("result_vcf",
                    Util.buildVCardResult(this, entries, ccheckSource, hasSocialLink));
            setResult(RESULT_OK, intent);
        } else {
            // A result of 0 means success; any other value cancels.
            if (result == 0) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        // Finishing is delayed 500 ms and runs on both paths, after the result is set.
        uiHandler.postDelayed(new FinishActivityRunnable(this), 500);
    }

    protected void pickImage(int which) {
        try {
            // Re-cropping prefers the trimmed image over the original. If neither path points to a
            // file, nothing happens.
            if (which == 3028) {
                File tempFile = null;
                if (!TextUtils.isEmpty(trimmedImagePath)) {// 如果已裁切旧从裁切有的重新裁切
                    tempFile = new File(trimmedImagePath);
                } else if (!TextUtils.isEmpty(orgCardImg)) {
                    tempFile = new File(orgCardImg);
                }
                if (tempFile != null && tempFile.isFile()) {
                    ImagePickCropUtil.cropImage(tempFile,
                            this, 3021,
                            false);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.whichApplication)),
                        which);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decides between the cloud-check guide, a purchase prompt, submitting a cloud check, or the
     * free-feature tips dialog. The choice depends on stored tips flags, region and DPS balance.
     */
    public void saveContact() {
        isCommitCCheck = false;
        int cardEditState = Util.getCardEditState(contactId, this);
        int cardSyncState = Util.getCardSyncState(contactId, this);
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (pref.getBoolean("KEY_IS_CCHECK_TIPS_READ",
                false)) {
            if (CloudUtil.isInCloudCostRegion(this)) {
                if (Util.isCloudCheckEnabled(this)) {
                    showGuideDialog();
                    return;
                }
                // 余额不足时提示购买
                int dpsBalance = CloudUtil.getDpsBalance(getBaseContext());
                Util.debug("EditContactActivity2", "dpsBalance=" + dpsBalance);
                // A balance of zero or less blocks submission until the user buys more.
                if (dpsBalance <= 0) {
                    androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(
                            EditContactActivity2.this);
                    builder.b(R.string.dlg_title);
                    builder.a(R.string.c_tips_dps_balance_no_more);
                    builder.b(R.string.cancle_button, null);
                    builder.d(R.string.c_text_cloud_buy, new BuyCloudCheckListener(this));
                    builder.c();
                    return;
                }
            }
            // cardEditState / 1000 is an integer division. Any state from 1000 to 1999 counts,
            // e.g. 1005 / 1000 = 1, but only together with sync state 1.
            if (2 == cardEditState
                    || 3 == cardEditState
                    || (1 == cardEditState / 1000 && 1 == cardSyncState)) {
                // 仅国际版的日本或韩国地区用户在此提交云端校验
                if (!AppConfig.getInstance().isInternationalVersion()
                        || (!RegionHelper.isJapanese() && !RegionHelper.isSouthKorea())) {
                    return;
                }

                getApplicationContext();
                AccountSelectDialog.isChooseEnabled();
                String account = Util.joinAccountIds(accountList);
                Util.debug("EditContactActivity2",
                        AppUtils.newBuilderOf("mChangeCloudToDispaly=").append(changeCloudToDisplay).toString());
                ContentValues values = new ContentValues();
                // Only when the display order changed is cloud_task_display reset to 0.
                if (changeCloudToDisplay) {// 显示排序调整
                    values.put("cloud_task_display", 0);
                }
                values.put("sys_contact_id", account);// 保存到系统联系人
                this.getContentResolver().update(
                        ProviderSyncHelper.CardsColumns.CONTENT_URI,
                        values,
                        AppUtils.newBuilderOf("_id=").append(contactId).toString(),
                        null);
                boolean isCloudCostEnabled = CloudUtil.isCloudCostEnabled(this);
                // 提交查询优先级
                if (1 == cardEditState / 1000 && 1 == cardSyncState) {
                    CloudService.getInstance().requestModifyPriority(contactId,
                            isCloudCostEnabled);
                } else {
                    // 发起查询请求
                    CloudService.getInstance().requestCloudCheck(contactId,
                            isCloudCostEnabled, false);
                }
                // The balance returned after consuming is the value shown in the toast.
                if (isCloudCostEnabled) {
                    int dpsBalance = CloudUtil
                            .consumeDpsBalance(getApplicationContext());
                    AppUtils.showFormattedToast(
                            this,
                            R.string.c_text_dps_submit,
                            new Object[]{dpsBalance}, this, Toast.LENGTH_LONG);
                }
                // 保存分组
                saveGroups(groupList, contactId < 0);
                // 更新状态
                ProviderSyncHelper.updateSyncState(this, contactId,
                        3, true);
                // 退出到通讯录页面
                setResult(RESULT_OK);
                finish();
            } else if (-1 == cardEditState) {
                isCommitCCheck = true;
                startCloudCheck();
            }
        } else if (CloudUtil.isInCloudCostRegion(this)
                && (Util.isCloudCheckEnabled(this) || CloudUtil.isDpsFirstQuery(this))) {
            // 如果是云端查询相关地区的用户，这时编辑联系人信息（第一次编辑名片信息）将弹出对话框来告知收费问题
            showGuideDialog();
        } else if (CloudUtil.isInCloudCostRegion(this)
                && !Util.isCloudCheckEnabled(this)
                && !CloudUtil.isDpsFirstQuery(this)) {
            // The tips-read flag is committed synchronously before the recursive call. The call
            // then takes the first branch and doesn't recurse again.
            pref.edit()
                    .putBoolean("KEY_IS_CCHECK_TIPS_READ",
                                true)
                    .putBoolean("key_commit_cloud_check",
                                true)
                    .putBoolean(
                            "KEY_IS_CCHECK_CARDHOLDER_TIPS_READ",
                            true).commit();
            saveContact();
        } else {
            // 如果是别的地区，到时将会弹出通知该功能免费的说明对话框
            ImageView imgView = new ImageView(this);
            imgView.setImageResource(R.drawable.im_cloudcheck_tips);
            androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(
                    EditContactActivity2.this);
            builder.b(R.string.c_cloud_title);
            builder.a(R.string.c_cloud_summary);
            builder.b(imgView);
            AppUtils.showDialogPositive(builder, R.string.c_edit_contact_btn_cmt_ccheck,
                    new CloudCheckTipsListener(this, pref));
        }
    }

    @Override
    public void onCancel() {
        // Makes the next saveImages re-render the template even if the template id is unchanged.
        forceReload = true;
    }

    final void showChangeTypeDialog(final ContactEntry entry) {
        final androidx.appcompat.app.k.a_2 ab = new androidx.appcompat.app.k.a_2(
                EditContactActivity2.this);
        ab.b(R.string.a_label_change_item_type);
        ab.b(R.string.button_cancel, null);
        // The nickname type is offered only while the nickname section is visible.
        boolean hasNickName = nicknameContainer.getVisibility() == View.VISIBLE;
        List labels = EntryTypeAdapter.buildTypeList(
                getApplicationContext(), entry, hasNickName);

        final EntryTypeAdapter adapter = new EntryTypeAdapter(
                EditContactActivity2.this, R.layout.simple_list_item_1,
                android.R.id.text1, labels);
        ab.a(adapter, new EntityChoiceListener(this, labels, entry));
        ab.a().show();
    }

    /**
     * Null-tolerant. A missing file is not an error.
     */
    private void deleteFileIfExists(String fullName) {
        if (fullName != null) {
            File file = new File(fullName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void showPhoto(Bitmap bitmap) {
        // While a template is selected, the card image view is left untouched.
        if (!TextUtils.isEmpty(templateId)) {
            return;
        }
        try {
            if (bitmap != null) {
                cardImageView.setImageBitmap(bitmap);
                cardImageView.setVisibility(View.VISIBLE);
            } else {
                cardImageView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default photo view shows only for a new contact, whose id is negative, and only
        // while the card image is visible.
        if (contactId < 0
                && cardImageView.getVisibility() == View.VISIBLE) {
            defaultPhotoView.setVisibility(View.VISIBLE);
        } else {
            defaultPhotoView.setVisibility(View.GONE);
        }
    }

    protected void takePhoto(int which) {
        try {
            // The file name comes from a timestamp. backImageFile is kept so the captured image
            // can be found when the result returns.
            dataDir.mkdirs();
            backImageFile = new File(dataDir, Util.createTimeStamp()
                    + ".jpg");
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE",
                    null);
            CommonUtils.attachFileUri(this, backImageFile, intent);
            startActivityForResult(intent, which);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void finishEditing(int which, boolean flag) {
        Util.debug("EditContactActivity2",
                AppUtils.newBuilderOf("edit ...mEditMode=").append(editMode).toString());
        // which == 0 means success. Other values leave the result unset here.
        if (which == 0) {
            setResult(RESULT_OK);
        }
        // With flag false the screen finishes directly. Edit mode 2, and mode 9 with a pick
        // button, return an open-API result and then open the card view. All other modes go to
        // openCardView.
        if (!flag) {
            finishWithResult(which);
        } else if (editMode != 2
                && (editMode != 9 || !hasPickButton)) {
            openCardView(which, flag);
        } else {
            setOpenApiResult(which);

            if (which == 0) {
                Intent intent = new Intent(this, CardInfoShowActivity.class);
                intent.putExtra("EXTRA_NEW_VCF_ID", ccheckSource);
                intent.putExtra("contact_id", contactId);
                intent.putExtra("viewcard.categoryId", groupId);
                intent.putExtra("group_name", groupName);
                String imagePath = null;
                // The trimmed image is shown if present, otherwise the original image.
                if (trimmedImagePath != null)
                    imagePath = trimmedImagePath;
                else
                    imagePath = orgCardImg;
                displayPath = imagePath;
                intent.putExtra("EXTRA_DISPLAY_BMP_PATH", imagePath);
                startActivity(intent);

                overridePendingTransition(R.anim.anim_custom_fade_in, R.anim.anim_custom_fade_out);
            }
        }
    }

    public void requestStorage(final Activity ctx) {
        LocationMarker.requestPermissionForActivity(ctx,
                new ContactActivityInitTask(this, ctx));
    }

    Util.LabelInfo getResourceInfo(int labelType) {
        return Util.getLabelInfo(getResources(), labelType);
    }

    private void showViews(View mobView, View bizView) {
        // Visibility is only set when it actually changes.
        if (mobView.getVisibility() != View.VISIBLE) {
            mobView.setVisibility(View.VISIBLE);
        }
        if (bizView.getVisibility() != View.VISIBLE) {
            bizView.setVisibility(View.VISIBLE);
        }
    }


    //load display bitmap
    void loadFromIntent(boolean restore) {
        Intent i = getIntent();

        trimmedImagePath = i.getStringExtra("trimed_image_path");

        orgCardImg = i.getStringExtra("image_path");
        cropRegion = i.getIntArrayExtra("EXTRA_SRC_BIG_CORNERS");
        dstBigCorners = i.getIntArrayExtra("EXTRA_DST_BIG_CORNERS");
        originImageSize = i
                .getIntArrayExtra("EXTRA_CAPTURE_ORIGIN_IMAGE_SIZE");
        BCREngine.ResultCard resultCard = (BCREngine.ResultCard) i
                .getSerializableExtra("result_card_object");

        fillFromResultCard(resultCard, restore);

        // A display bitmap is loaded only when the intent carried a result card and at least one
        // image path. The trimmed path wins over the original.
        if ((resultCard != null) && (trimmedImagePath != null || orgCardImg != null)) {
            if (trimmedImagePath != null) {
                displayPath = trimmedImagePath;
            } else {
                displayPath = orgCardImg;
            }
            displayBitmap = Util.loadBitmap(displayPath);
        }

        // Runs after the crop corners and image size have been read from the intent.
        refreshCropRegions();
    }
}
