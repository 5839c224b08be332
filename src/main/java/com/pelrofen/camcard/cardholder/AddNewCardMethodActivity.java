/*
 * Offers the ways to add cards to a group: radar search, phone contacts import, email signature,
 * manual entry, gallery import and, when enabled, batch scan in a web page. onCreate reads the
 * target group id from the intent and every launched screen receives it. Gallery picks return to
 * onActivityResult. A single image opens the image viewer, and several start a batch import whose
 * handler messages move the progress dialog built in onCreateDialog. The radar option shows a
 * dialog fragment that answers through onBundle.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CardImageImporter;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.EmailSignatureRecognizeActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.cardexchange.fragments.NearbyExchangeFragment;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.webview.WebViewActivity;
import app.callback.BundleListener;
import app.cloud.AppConfig;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;

public class AddNewCardMethodActivity extends ActionBarActivity implements View.OnClickListener, BundleListener {

    /**
     * Intent key for the target group id; when it is absent the id stays -1 and is passed on
     * unchanged.
     */
    public static String EXTRA_CARD_GROUP_KEY = "EXTRA_CARD_GROUP_FROM_PEOPLE_FRAGMENT";
    private final static String TAG = "AddNewCardMethodActivity";

    private View radarView;
    private View systemContactsView;
    private View emailSignView;
    private View inputCardsView;
    private View importGalleryView;
    private LinearLayout batchScanView;

    private long groupId = -1L;

    /**
     * Null until onCreateDialog first builds dialog 10; the handler checks for that before
     * updating progress.
     */
    ProgressDialog2 importDialog;
    /**
     * Progress maximum for the import dialog: 100 by default, the same as the picker's limit, and
     * set to the selection size just before a batch import.
     */
    int importCount = 100;

    private Toast toast = null;

    /**
     * Created with the activity, so messages from the importer reach this instance.
     */
    private Handler handler = new AddCardHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.info(TAG, "onActivityResult requestCode= " + requestCode + " resultCode=" + resultCode);
        // Only successful results are handled; a cancelled screen leaves this one open.
        if (resultCode == Activity.RESULT_OK) {
            // 52 is the contacts import started in onClick; once it succeeds, this screen closes.
            if (requestCode == 52) {
                finish();
            } else if (requestCode == 10) {
                Uri uri = data.getData();
                // checkImage returning 1 opens the viewer, -1 shows the picture error, and any
                // other value shows the JPEG error.
                int ret = ColorResolver.checkImage(this, uri);
                if (ret == 1) {
                    if (uri != null) {
                        Intent intent = new Intent(AddNewCardMethodActivity.this, ViewImageActivity.class);
                        intent.setData(uri);
                        intent.putExtra("group_id", groupId);
                        Util.d(TAG, "Start viewImage activity by URI:" + uri);
                        startActivity(intent);
                    }
                } else {
                    if (ret == -1) {
                        Toast.makeText(this, R.string.CC61_pic_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.CC61_jpeg_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 51) {
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Image> list = (ArrayList<Image>) data
                            .getSerializableExtra("result_selected_image");
                    if (list != null && list.size() != 0) {
                        // 统计导入方式
                        CloudUtil.sendStringBehavior(this, 110053, String.valueOf(list.size()));
                        // One image: a null path or an unsupported format shows an error and keeps
                        // this screen open, while a supported one is handed to the viewer.
                        if (list.size() == 1) {
                            // 如果使用者只选择一个导入
                            if (list.get(0).getPath() == null) {
                                Toast.makeText(this, R.string.CC61_pic_error, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (ColorResolver.isSupportedImage(list.get(0).getPath())) {
                                String path = list.get(0).getPath();
                                if (path != null) {
                                    Intent intent = AppUtils.intentWithStringExtra(this, ViewImageActivity.class,
                                            "addCardsImgPath", path);
                                    intent.putExtra("group_id", groupId);
                                    Util.d(TAG, "Start viewImage activity by path:" + path);
                                    startActivity(intent);
                                }
                                // The screen closes once the single image is passed on.
                                finish();
                            } else {
                                Toast.makeText(this, R.string.CC61_jpeg_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 如果选择多张则批量导入
                            importCount = list.size();
                            // importCount is set first so that onPrepareDialog gives dialog 10 the
                            // selection size as its maximum. The importer reports through the
                            // handler with messages 806 and 808.
                            new CardImageImporter().startImport(this, list, true, handler, groupId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_radar:
                // The clicked view id goes into the arguments as EXTRA_ACTION_ID; onBundle
                // compares the action it gets back with R.id.ll_radar.
                DialogFragment fragment = (DialogFragment) AppUtils.createFragment(1, 6);
                Bundle args = new Bundle();
                args.putInt("EXTRA_ACTION_ID", v.getId());
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "AddNewCardMethodActivity_prepare");
                Util.d(TAG, "添加卡片：雷达搜索");
                break;
            case R.id.ll_system_contacts:
                Intent contactImportIntent = new Intent(this, ImportPhoneContactsActivity.class);
                contactImportIntent.putExtra("ImportPhoneContactsActivity.intent_default_category_id", groupId);
                // Started with code 52, so a successful import closes this screen.
                startActivityForResult(contactImportIntent, 52);
                Util.d(TAG, "添加卡片：导入系统通讯录");
                break;
            case R.id.ll_email_sign:
                Intent signatruteRecognizeIntent = new Intent(this, EmailSignatureRecognizeActivity.class);
                signatruteRecognizeIntent.putExtra("group_id", groupId);
                startActivity(signatruteRecognizeIntent);
                Util.d(TAG, "添加卡片：邮箱签名");
                break;
            case R.id.ll_input_cards:
                Intent it = AppUtils.intentWithIntExtra(this, EditContactActivity2.class, "edit_contact_from", 5);
                it.putExtra("group_id", groupId);
                startActivity(it);
                Util.d(TAG, "添加卡片：手动输入");
                break;
            case R.id.ll_import_gallery:
                LogAgent2.logAction(1079);

                // The picker opens only when the capture limit is not reached (an import adds
                // cards as a capture does). The timed event below is logged either way.
                boolean checkImgReqFailed = ((BcrApplication) getApplication()).isCaptureLimited(this);
                if (!checkImgReqFailed) {
                    final Intent multiPick = AppUtils.intentWithBooleanExtra(this, ChooseImageActivity.class,
                            "ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_ADD_CARDS", true);
                    // The picker allows up to 100 images, matching the default importCount.
                    multiPick.putExtra("ChooseImageActivity.EXTRA_MAX_SIZE", 100);
                    startActivityForResult(multiPick, 51);
                }
                Util.d(TAG, "添加卡片：相册导入");
                // The event time is sent in seconds.
                CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000,
                        110051, null);

                break;
            case R.id.ll_batch_scan_card:
                // Reachable only when onCreate made this row visible and set its listener.
                WebViewActivity.startWithMoreMenu(this, "http://shortlink.example/batch", true);
                CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000,
                        110054, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.d(TAG, "添加名片页面开始");

        if (getIntent() != null) {
            // -1 when the extra is missing.
            groupId = getIntent().getLongExtra(EXTRA_CARD_GROUP_KEY, -1);
        }

        setContentView(R.layout.ac_add_new_cards);
        radarView = findViewById(R.id.ll_radar);
        systemContactsView = findViewById(R.id.ll_system_contacts);
        emailSignView = findViewById(R.id.ll_email_sign);
        inputCardsView = findViewById(R.id.ll_input_cards);
        importGalleryView = findViewById(R.id.ll_import_gallery);

        radarView.setOnClickListener(this);
        systemContactsView.setOnClickListener(this);
        emailSignView.setOnClickListener(this);
        inputCardsView.setOnClickListener(this);
        importGalleryView.setOnClickListener(this);

        batchScanView = (LinearLayout) findViewById(R.id.ll_batch_scan_card);
        // The batch scan row becomes visible and clickable only in the non-international build
        // with batch scan enabled; otherwise it keeps its inflated visibility and has no listener.
        if (!AppConfig.getInstance().isInternationalVersion()
            && Util.isBatchScanEnabled()){
            batchScanView.setVisibility(View.VISIBLE);
            batchScanView.setOnClickListener(this);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 10, the import progress dialog, is built here; any other id gets null.
        if (id != 10) {
            return null;
        }
        importDialog = new ProgressDialog2(this);
        importDialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
        importDialog.setMessage(getString(R.string.import_ing));
        // Not cancelable, so the user cannot dismiss it while the import runs.
        importDialog.setCancelable(false);
        importDialog.setProgress(0);
        importDialog.setMax(importCount);

        return importDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // onCreateDialog runs only the first time an id is shown, while onPrepareDialog runs every
        // time. The maximum is refreshed here so a later import with a different count gets the
        // right value.
        if (id == 10 && importDialog != null) {
            importDialog.setMax(importCount);
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onBundle(int action, Bundle args) {
        // Only the radar action opens the nearby exchange screen; other actions are ignored.
        if(action == R.id.ll_radar) {
            AppUtils.startActivityOf(this, NearbyExchangeFragment.Activity.class);
        }
    }

    @Override
    public void onTimeout(int action) {

    }

    public void showToast(String message) {
        // Cancelling the previous toast makes a new message replace the old one at once instead of
        // waiting in a queue.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * The batch import's messages: 806 moves the progress to the count of images done (arg2),
     * 808 shows the text it carries (storage full).
     */
    static class AddCardHandler extends Handler {
        final AddNewCardMethodActivity activity;

        AddCardHandler(AddNewCardMethodActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 806) {
                // A progress message can arrive before dialog 10 has ever been created.
                if (activity.importDialog != null) {
                    activity.importDialog.setProgress(msg.arg2);
                }
            } else if (msg.what == 808) {
                // For 808 the object is expected to be the message text.
                activity.showToast((String) msg.obj);
            }
        }
    }
}
