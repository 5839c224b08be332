/*
 * Shows a card's images in a swipeable pager and lets the user retake the current image, add a
 * back side, rotate, trim by hand, delete, switch between the trimmed and original picture, or
 * save a picture to the gallery. onCreate reads the card ids and image list from the launching
 * intent and gives that same list object to SlidePagerAdapter, so imageList and
 * pagerAdapter.cardImages are one list indexed by currentPosition. Clicks start capture or trim
 * screens, and their results return through onActivityResult as a chain that ends in a Replace or
 * Add task. Each AsyncTask does provider, file or network work in the background, then updates the
 * shared list, currentPosition and the indicator in onPostExecute. Cards opened as "my card"
 * (fromMyCard) are changed through CardServiceApi and CloudUtil; other cards write contact data
 * rows directly, with mimetype 12 for the front image, 13 for the back and 14 for a rendered
 * template.
 */
package com.pelrofen.camcard.cardinfo.activities;

import com.pelrofen.util.DownloadUrlUtil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import ui.progress.ProgressDialog2;
import app.card.render.CardRenderer;
import app.template.Template;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CaptureImageActivity;
import com.pelrofen.camcard.ImageProcessFragment;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.VCardUtil;
import com.pelrofen.view.CustomImageView;
import com.pelrofen.view.ImageViewPage;
import com.pelrofen.view.Indicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardSlideShowActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys of the launching intent's extras, all read once in onCreate.
     */
    private static final String EXTRA_IS_SHOW_ONLY = "EXTRA_IS_SHOW_ONLY";
    private static final String CARD_NAME = "CARD_NAME";
    private static final String LOCAL_CARD_ID = "LOCAL_CARD_ID";
    private static final String E_CARD_ID = "E_CARD_ID";
    private static final String CARD_IMAGE_LIST = "CARD_IMAGE_LIST";
    private static final String VIEW_CARD_POSITION = "VIEW_CARD_POSITION";
    private static final String FROM_MY_CARD = "FROM_MY_CARD";
    /**
     * Request codes matched in onActivityResult: 201 starts the capture chain for both retake and
     * add-back, 203 and 204 are its later stages, and 205 returns from manual trimming.
     */
    private static final int REQUEST_RETAKE_FRONT = 201;
    private static final int REQUEST_VIEW_CARD_IMAGE = 203;
    private static final int REQUEST_EDIT_CARD_IMAGE = 204;
    private static final int REQUEST_MANUAL_TRIM_IMAGE = 205;
    private static final String TAG = "CardSlideShowActivity";
    /**
     * Given to every page's image view in instantiateItem, so a tap on any page reaches the same
     * listener.
     */
    private CustomImageView.SingleTapListener imageViewListener = new SlideShowCloseListener(this);
    private ImageView homeUpView;
    private TextView retakeButton = null;
    private TextView rotateButton = null;
    private TextView deleteButton = null;
    private TextView backImageButton = null;
    private TextView slideCountText = null;
    /**
     * Dot indicator; its page count comes from imageCount, which must be refreshed before
     * updateIndicator is called.
     */
    private Indicator indicator = null; //两个圆点,指示当前index
    private View buttonPanel = null;
    private TextView changeModeText = null;// 切换文字
    private TextView saveImageButton = null;
    private TextView manualCutButton;

    private ImageViewPage imageViewPage;
    SlidePagerAdapter pagerAdapter;
    /**
     * Holds the captured file between the capture and view stages; if the view stage returns no
     * Uri, this earlier path is reused to build the edit request.
     */
    private File imageFile;
    /**
     * Replaced in onCreate by the list from the intent and then shared with
     * pagerAdapter.cardImages, so an add or remove through either name changes both.
     */
    private List<CardImageData> imageList = new ArrayList<CardImageData>();
    /**
     * Index of the page being edited; starts at VIEW_CARD_POSITION and is moved forward by
     * AddImageTask after an insert.
     */
    int currentPosition = 0;
    /**
     * Cached list size used by updateIndicator; DeleteImageTask and AddImageTask reset it from
     * cardImages after changing the list.
     */
    private int imageCount = 0;
    private boolean fromMyCard = false;//是否为我的名片进入
    /**
     * Read only when the edit stage returns: true replaces the current page's image, false inserts
     * a new image after it.
     */
    private boolean retakeInPlace = true;//true：重新拍摄正面，false：添加名片背面
    private String cardName;
    /**
     * Both ids default to -1 when the extra is missing; localCardId is used in every provider
     * selection below.
     */
    private long localCardId;
    private long eCardId;
    /**
     * When true, updateControls hides the button panel and caption whatever the image type.
     */
    private boolean showOnly = false;
    private ImageLoader2 imageManager = null;
    private Handler handler = new Handler();
    /**
     * Starting page from the intent; DeleteImageTask also passes this value, not currentPosition,
     * to updateIndicator.
     */
    private int viewCardPosition = 0;
    /**
     * Runs the multistage capture flow: a capture result opens ViewImageActivity, its result opens
     * ImageProcessFragment.Activity, and that result starts a Replace or Add task; a manual trim
     * result goes straight to ReplaceImageTask.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled stage stops the chain here, so the card keeps its current images.
        if(resultCode != RESULT_OK) return;

        switch (requestCode){
            case REQUEST_RETAKE_FRONT:
                if (data != null) {
                    Uri uri = data.getData();
                    // Only file-scheme Uris are followed; any other scheme ends the flow at this
                    // stage with no message.
                    if (TextUtils.equals(uri.getScheme(), "file")) {
                        // Gallery picks and camera shots are sent under different extra keys, and
                        // camera shots also carry the take-photo flag.
                        boolean isFromGallery = data.getBooleanExtra("EXTRA_SELECT_IMAGE_FROM_GALLERY", false);
                        imageFile = new File(uri.getPath());
                        final String trimImgPath = imageFile.getAbsolutePath();
                        Intent it = new Intent(CardSlideShowActivity.this, ViewImageActivity.class);
                        if (isFromGallery) {
                            it.putExtra("addCardsImgPath", trimImgPath);
                        } else {
                            it.putExtra("image_path", trimImgPath);
                            it.putExtra("EXTRA_IS_FROM_TAKE_PHOTO", true);
                        }
                        it.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                        startActivityForResult(it, REQUEST_VIEW_CARD_IMAGE);
                    }
                }
                break;
            case REQUEST_VIEW_CARD_IMAGE:
                // resultCard stays null when no data came back; it is forwarded as null to the
                // edit stage.
                BCREngine.ResultCard resultCard = null;
                Intent intent = null;
                if (data != null) {
                    resultCard = (BCREngine.ResultCard) data.getSerializableExtra("result_card_object");
                    Uri uri = data.getData();
                    if (uri != null) {
                        imageFile = new File(uri.getPath());

                    }
                }
                String originImgPath = imageFile.getAbsolutePath();
                intent = new Intent(CardSlideShowActivity.this, ImageProcessFragment.Activity.class);
                Uri originUri = Uri.parse("file://" + originImgPath);
                intent.setData(originUri);
                intent.putExtra("image_path", originImgPath);
                intent.putExtra("edit_contact_from", 3);
                intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                intent.putExtra("result_card_object", resultCard);
                startActivityForResult(intent, REQUEST_EDIT_CARD_IMAGE);
                break;
            case REQUEST_EDIT_CARD_IMAGE:
                if(data != null){
                    String imagePath = data.getStringExtra("image_path");
                    String trimmedImagePath = data.getStringExtra("trimed_image_path");
                    // retakeInPlace was set by the retake or add-back click before capture
                    // started.
                    if(retakeInPlace){//在原位置替换正面
                        // Pages are tagged with their position in instantiateItem, so this finds
                        // the current page's view; if that view is not instantiated the result is
                        // dropped.
                        View v = imageViewPage.findViewWithTag(currentPosition);
                        if(v != null){
                            CustomImageView imageView = (CustomImageView) v.findViewById(R.id.imageview);
                            // A back image is replaced in the mimetype 13 row, anything else in
                            // the front row (12).
                            boolean fromBack = (imageList.get(currentPosition).getType() == CardImageData.L_BACK_IMAGE);
                            ReplaceImageTask task = new ReplaceImageTask(this, imageView, localCardId, fromBack);
                            task.execute(imagePath, trimmedImagePath);
                        }
                    }else{//添加背面
                        // The new entry's type is one above the current page's type; AddImageTask
                        // stores the image as a back side in both the cloud and local paths.
                        int frontOffset = 1;
                        int index = imageList.get(currentPosition).getType() + frontOffset;
                        // currentPosition is passed so the task can insert the new image right
                        // after the page being viewed.
                        AddImageTask task = new AddImageTask(this, localCardId, index, currentPosition);
                        task.execute(imagePath, trimmedImagePath);
                    }
                }
                break;
            // A hand-trimmed image always replaces the current page's image in place, using the
            // same task as a retake.
            case REQUEST_MANUAL_TRIM_IMAGE:
                if(data != null){
                    String imagePath = data.getStringExtra("image_path");
                    String trimmedImagePath = data.getStringExtra("trimed_image_path");
                    // Debug log of the card id and both returned paths.
                    StringBuilder sb = new StringBuilder("request --> 205  mid-->");
                    sb.append(localCardId).append("  org_img-->").append(imagePath);
                    sb.append("  trim_img-->").append(trimmedImagePath);
                    Util.d(TAG, sb.toString());
                    View v = imageViewPage.findViewWithTag(currentPosition);
                    CustomImageView imageView = (CustomImageView) v.findViewById(R.id.imageview);
                    boolean fromBack = (imageList.get(currentPosition).getType() == CardImageData.L_BACK_IMAGE);
                    ReplaceImageTask task = new ReplaceImageTask(this, imageView, localCardId, fromBack);
                    task.execute(imagePath, trimmedImagePath);
                }
                break;
        }

    }

    /**
     * Dispatches every button on this screen by view id; each branch acts on the page at
     * currentPosition.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_delete_card_image /* 删除 */) {
            // The adapter's id equals localCardId, since onCreate builds the adapter from it.
            long localCardId1 = this.pagerAdapter.localCardId;
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.c_text_tips)
                    .setMessage(R.string.cc_623_title_confirm_delete_front_img);
            // The positive button receives this activity and the card id; Cancel only dismisses.
            builder.setPositiveButton(R.string.alert_dialog_ok, new CardSaveClickListener(CardSlideShowActivity.this, localCardId1));
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.create().show();
        } else if (id == R.id.btn_rotate /* 旋转 */) {
            // The page type picks the row to rotate (13 for back, 12 for front); the task reads
            // the current angle itself when it runs.
            boolean fromBack = (pagerAdapter.cardImages.get(currentPosition).getType() == CardImageData.L_BACK_IMAGE);
            CustomImageView imageView = (CustomImageView) ((imageViewPage.findViewWithTag(currentPosition)).findViewById(R.id.imageview));
            RotateImageTask task = new RotateImageTask(this, imageView, localCardId, fromBack);
            task.execute(pagerAdapter.cardImages.get(currentPosition).getPath());
        } else if (id == R.id.textview_retake /* 重拍 */) {
            // Capture starts only with enough free storage; otherwise a long toast is shown and no
            // state changes.
            if (Util.hasEnoughStorage()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // Marks the coming edit result as a replacement of the current page.
                retakeInPlace = true;
                // The system-camera preference is passed as the first argument of
                // startCaptureActivity, which sends it as EXTRA_SHOW_SIMULATE_CARD.
                boolean systemCamera = prefs.getBoolean("setting_use_system_camera", false);
                startCaptureActivity(systemCamera, true);
            } else {
                Toast.makeText(this, R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btn_manual_cut /* 手动裁剪 */) {
            // The analytics screen name depends on whether the card was opened as "my card".
            if (fromMyCard) {
                LogAgent.action("CCMyCardEdit", "click_cut_edge", null);
            } else {
                LogAgent.action("CCCardView", "click_cut_edge", null);
            }
            // Nothing starts if the activity is already finishing.
            if (!Util.isActivityFinished(this)) {
                String path = imageList.get(currentPosition).getPath();
                File f = new File(path);
                if (f.exists()) {
                    String fileName = f.getName();
                    // For "my card" the extension is cut at the first dot, so "abc.jpg" becomes
                    // "abc"; a name whose only dot is its first character is sent whole, as are
                    // names for other cards.
                    if(fromMyCard && fileName.indexOf(".") > 0){
                        fileName = fileName.substring(0, fileName.indexOf(".")) ;
                    }
                    Intent intent = new Intent(this, ManualScannerTrimActivity.class);
                    intent.putExtra("MANUAL_TRIM_FILE_NAME", fileName);
                    intent.putExtra("MANUAL_TRIM_FILE_NAME_MINE", fromMyCard);
                    startActivityForResult(intent, REQUEST_MANUAL_TRIM_IMAGE);
                } else {
                    Toast.makeText(this, R.string.cc_base_4_0_download_fail, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.btn_back_image /* 添加背面 */) {
            if (Util.hasEnoughStorage()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // Marks the coming edit result as a new image to insert after the current page.
                retakeInPlace = false;
                boolean systemCamera = prefs.getBoolean("setting_use_system_camera", false);
                startCaptureActivity(systemCamera, false);
            } else {
                Toast.makeText(this, R.string.sdcard_not_enough, Toast.LENGTH_LONG).show();
            }
            LogAgent2.onEvent(1058);
        } else if (id == R.id.img_change_mode) {
            // Toggles the current page between the enhanced image at getPath() and the original
            // stored beside it with an _ori suffix.
            View view = imageViewPage.findViewWithTag(currentPosition);
            CustomImageView imageView = (CustomImageView) view.findViewById(R.id.imageview);
            final CardImageData imageData = imageList.get(currentPosition);
            // isOrigin true means the original is shown now, so this branch goes back to the
            // enhanced image.
            if (imageData.isOrigin()) {//点击切换为增强图
                LogAgent.action("CCCardView", "enhanced_image", null);
                String url = imageData.getPath();
                String oriUrl = imageData.getUrl();
                int imageAngle = imageData.getAngle();
                if (!TextUtils.isEmpty(url)) {
                    boolean needDeleteTmp = false;
                    File file = new File(url);
                    // When the trimmed file is gone, the list-size cache copy with the same name
                    // is shown at once, and the file plus the cleanup flag are handed to
                    // FileCleanupCallback for the loader's fetch.
                    if (!file.exists()) {
                        imageView.setBitmap(Util.loadBitmap(PathConstants.IMAGE_CARD_LIST + file.getName(), new BitmapFactory.Options(), imageAngle));
                        needDeleteTmp = true;
                    }
                    // The stored url is turned into a download address so the loader can fetch the
                    // missing file.
                    String imageDataPath = DownloadUrlUtil.getDownloadUrl(this, oriUrl);
                    imageManager.load(url, imageDataPath, null, imageView, new FileCleanupCallback(this, imageView, needDeleteTmp, file),
                            false, null, null, imageAngle, null, 3, false);
                }
                // Label and flag change even when the path is empty and no load was started.
                changeModeText.setText(R.string.cc_vip_2_3_use_origin_image);
                imageData.setOrigin(false);

            } else {//点击切换为原图
                LogAgent.action("CCCardView", "original_image", null);
                // Example: "/a/card.jpg" gives "/a/card_ori.jpg"; a file name without a dot gives
                // null and the click does nothing.
                String oriFileUrl = getOriginalImagePath(imageData.getPath());
                if (oriFileUrl != null) {
                    // A local original is shown at once; otherwise OriginalImageTask copies or
                    // downloads it and flips the label only if that succeeds.
                    if (new File(oriFileUrl).exists()) {
                        imageManager.load(oriFileUrl, null, null, imageView, new CardImageCallback(this, imageView),
                                false, null, null, imageData.getAngle(), null, 3, false);

                        changeModeText.setText(R.string.cc_vip_2_3_enhanced_image);
                        imageData.setOrigin(true);
                    } else {
                        OriginalImageTask originalImageTask = new OriginalImageTask(this, imageView, imageData, oriFileUrl, imageData.getAngle());
                        originalImageTask.execute(imageData.getPath());
                    }
                }
            }
        } else if (id == R.id.save_img) {
            LogAgent.action("CCCardView", "save_image", null);
            // Saves whichever picture the page currently shows; in enhanced mode the list cache
            // copy is the fallback when the trimmed file is missing.
            if (imageList != null && imageList.size() > 0) {
                CardImageData imageData = imageList.get(currentPosition);
                if (imageData.isOrigin()) {
                    String oriFileUrl = getOriginalImagePath(imageData.getPath());
                    File f = new File(oriFileUrl);
                    if (f.exists()) {
                        saveImageToGallery(this, f);
                    } else {
                        Util.showToast(CardSlideShowActivity.this, R.string.c_im_group_chat_failed_msg_action_rename, false);
                    }
                } else {
                    // Trimmed file first, then the file with the same name under IMAGE_CARD_LIST,
                    // else the failure toast.
                    String trimedUrl = imageData.getPath();
                    File f = new File(trimedUrl);
                    if (f.exists()) {
                        saveImageToGallery(this, f);
                    } else {
                        String fileName = f.getName();
                        String cacheFilePath = PathConstants.IMAGE_CARD_LIST + fileName;
                        File f2 = new File(cacheFilePath);
                        if (f2.exists()) {
                            saveImageToGallery(this, f2);
                        } else {
                            Util.showToast(CardSlideShowActivity.this, R.string.c_im_group_chat_failed_msg_action_rename, false);
                        }
                    }
                }
            }

        } else if (id == R.id.custom_home_as_up) {
            // The custom up arrow behaves like the system back key.
            onBackPressed();

        }

    }

    /**
     * Reads the card data from the intent, wires every button to onClick, then sets up the pager
     * at the starting page and the mode and save buttons. The intent must carry CARD_IMAGE_LIST,
     * since its size is read without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardslide_indicator_show);
        Intent intent = getIntent();
        showOnly = intent.getBooleanExtra(EXTRA_IS_SHOW_ONLY, false);
        cardName = intent.getStringExtra(CARD_NAME);
        localCardId = intent.getLongExtra(LOCAL_CARD_ID, -1);
        eCardId = intent.getLongExtra(E_CARD_ID, -1);
        // From here on this list is the one the adapter shows and every task edits.
        imageList = (ArrayList) intent.getSerializableExtra(CARD_IMAGE_LIST);
        viewCardPosition = intent.getIntExtra(VIEW_CARD_POSITION, 0);
        currentPosition = viewCardPosition;
        fromMyCard = intent.getBooleanExtra(FROM_MY_CARD, false);
        imageCount = imageList.size();

        // The loader is obtained with this activity's handler, created on the main thread when the
        // activity is constructed.
        imageManager = ImageLoader2.getInstance(handler);
        homeUpView = (ImageView) super.findViewById(R.id.custom_home_as_up);
        buttonPanel = super.findViewById(R.id.buttonPanel);
        imageViewPage = (ImageViewPage) super.findViewById(R.id.card_slide_viewpager);

        retakeButton = (TextView) super.findViewById(R.id.textview_retake);

        rotateButton = (TextView) super.findViewById(R.id.btn_rotate);

        deleteButton = (TextView) super.findViewById(R.id.btn_delete_card_image);

        manualCutButton = (TextView) super.findViewById(R.id.btn_manual_cut);

        backImageButton = (TextView) super.findViewById(R.id.btn_back_image);

        changeModeText = (TextView) super.findViewById(R.id.img_change_mode);
        saveImageButton = (TextView) super.findViewById(R.id.save_img);
        homeUpView.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backImageButton.setOnClickListener(this);
        manualCutButton.setOnClickListener(this);
        changeModeText.setOnClickListener(this);
        saveImageButton.setOnClickListener(this);
        slideCountText = (TextView) super.findViewById(R.id.textview_slide_count);
        indicator = (Indicator) this.findViewById(R.id.indicator_emoji);
        // Set before the adapter exists, from imageCount and the starting page.
        updateIndicator(viewCardPosition);


        imageViewPage.setOnPageChangeListener(new CardSlideShowPageListener(this));
        // eCardId and currentPosition are passed, but the constructor keeps only localCardId and
        // the list.
        pagerAdapter = new SlidePagerAdapter(localCardId, eCardId, currentPosition, imageList);
        imageViewPage.setAdapter(pagerAdapter);
        // Opens the pager on the page the caller asked for.
        imageViewPage.setCurrentItem(currentPosition);

        // Buttons are set for the starting page here only when SDK_INT is above M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (pagerAdapter.cardImages != null && pagerAdapter.cardImages.size() > 0) {
                updateControls(pagerAdapter.cardImages.get(currentPosition).getType());
            }
        }
        // With no images the mode and save buttons are hidden.
        if (imageList.size() == 0) {
            changeModeText.setVisibility(View.GONE);
            saveImageButton.setVisibility(View.GONE);
        } else {
            changeModeText.setVisibility(View.VISIBLE);
            saveImageButton.setVisibility(View.VISIBLE);
            CardImageData cardImageData = imageList.get(0);
            // The mode label follows the first image in the list, not the starting page; it is
            // hidden for "my card" and for types below L_FRONT_IMAGE.
            if (cardImageData.getType() >= CardImageData.L_FRONT_IMAGE && !fromMyCard) {
                if (cardImageData.isOrigin()) {
                    changeModeText.setText(R.string.cc_vip_2_3_enhanced_image);
                } else {
                    changeModeText.setText(R.string.cc_vip_2_3_use_origin_image);
                }
            } else {
                changeModeText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The action bar home item closes the screen before default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the dots for zero or one image; callers must update imageCount first, since it sets
     * the page count.
     */
    final void updateIndicator(int position) {
        if (imageCount > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        indicator.setPageCount(imageCount);
        indicator.setCurrentPage(position);
    }

    /**
     * 根据当前图片类型更新按钮与提示的显示状态
     *
     * @param index 当前图片类型
     */
    final void updateControls(int index) {
        // showOnly hides everything and returns early, which also skips the requestLayout at the
        // end.
        if (showOnly) {
            buttonPanel.setVisibility(View.INVISIBLE);
            backImageButton.setVisibility(View.GONE);
            slideCountText.setVisibility(View.GONE);
            return;
        } else if (index < CardImageData.L_FRONT_IMAGE) {
            buttonPanel.setVisibility(View.INVISIBLE);//隐藏按钮
            backImageButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(cardName)) {
                slideCountText.setVisibility(View.VISIBLE);
                slideCountText.setText(getString(R.string.cc_ecard_11_image_view_whose_card, cardName));
            }
        } else {
            slideCountText.setVisibility(View.GONE);
            buttonPanel.setVisibility(View.VISIBLE);
            backImageButton.setVisibility(View.VISIBLE);
            // Delete is offered only for "my card"; for other cards the button is hidden.
            if (!fromMyCard) {
                deleteButton.setVisibility(View.GONE);//非我的名片，不显示“删除”按钮
            }
            // Add-back is shown on the front page only while no image in the list has type
            // L_BACK_IMAGE; the loop scans the whole list.
            if (index == CardImageData.L_FRONT_IMAGE) {
                boolean hasBack = false;
                for (CardImageData imageData : imageList) {
                    if (imageData.getType() == CardImageData.L_BACK_IMAGE) {
                        hasBack = true;
                    }
                }
                if (hasBack) {
                    backImageButton.setVisibility(View.GONE);
                } else {
                    backImageButton.setVisibility(View.VISIBLE);
                }
            }  else {
                // 非正面时不显示“添加背面”按钮
                backImageButton.setVisibility(View.GONE);
            }
        }

        // Asks for a new layout pass after visibility changes on SDK levels above M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            buttonPanel.requestLayout();
        }
    }

    /**
     * Builds the original-image path by adding "_ori" before the extension of the last path
     * segment, e.g. "/x/card.jpg" to "/x/card_ori.jpg". Dots in folder names do not count, since
     * the extension is looked up in the file name only; no dot there gives null. A path without
     * "/" gives an empty parent and the whole string as the name.
     */
    private String getOriginalImagePath(String trimmedUrl) {
        String path = null;
        int endIndex = trimmedUrl.lastIndexOf("/");
        String parentPath = trimmedUrl.substring(0, endIndex + 1);
        String fileName = trimmedUrl.substring(endIndex + 1);
        endIndex = fileName.lastIndexOf(".");
        if (endIndex >= 0) {
            String fileNameRemovedExt = fileName.substring(0, endIndex);
            String ext = fileName.substring(endIndex + 1);
            fileNameRemovedExt = fileNameRemovedExt + "_ori";

            StringBuffer sb = new StringBuffer();
            sb.append(parentPath)
                    .append(fileNameRemovedExt)
                    .append(".")
                    .append(ext);
            path = sb.toString();
        }

        return path;
    }

    /**
     * Copies the file into MediaStore's images, then broadcasts a media scan for it; any exception
     * from either step counts as failure, and a toast reports the outcome.
     */
    private boolean saveImageToGallery(Context context, File file) {
        boolean isSuccess = true;
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), null);
            //发送广播
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        if (isSuccess) {
            Util.showToast(CardSlideShowActivity.this, R.string.cc_vip_2_3_save_success_tip, false);
        } else {
            Util.showToast(CardSlideShowActivity.this, R.string.c_im_group_chat_failed_msg_action_rename, false);
        }
        return isSuccess;
    }

    /**
     * Opens the capture screen for both retake and add-back; isCardFront goes out as is_recapture,
     * and both return under REQUEST_RETAKE_FRONT, where retakeInPlace tells them apart later.
     */
    private void startCaptureActivity(boolean showSimulateCard, boolean isCardFront) {
        Intent it = new Intent(this, CaptureImageActivity.class);
        it.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
        it.putExtra("is_return_image", true);
        it.putExtra("is_recapture", isCardFront);
        it.putExtra("EXTRA_SHOW_SIMULATE_CARD", showSimulateCard);
        startActivityForResult(it, REQUEST_RETAKE_FRONT);
    }

    /**
     * With animation, scales both axes from half to full size and sets alpha to 1 together over
     * 200 ms, handing the bitmap to BitmapFadeListener; without it the bitmap is set at once.
     */
    final void showBitmapWithAnimation(CustomImageView iv, Bitmap bm, boolean showAnimation) {
        if (showAnimation) {
            android.animation.AnimatorSet as = new android.animation.AnimatorSet();
            android.animation.Animator[] animators = new android.animation.Animator[3];
            android.animation.ObjectAnimator in = android.animation.ObjectAnimator.ofFloat(iv, "scaleX", new float[]{0.5f, 1.0f});
            in.setDuration(200L);
            animators[0] = in;
            android.animation.ObjectAnimator out = android.animation.ObjectAnimator.ofFloat(iv, "scaleY", new float[]{0.5f, 1.0f});
            out.setDuration(200L);
            animators[1] = out;
            android.animation.ObjectAnimator visible = android.animation.ObjectAnimator.ofFloat(iv, "alpha", new float[]{1.0f});
            visible.setDuration(200L);
            animators[2] = visible;
            as.playTogether(animators);
            as.addListener(new BitmapFadeListener(this, iv, bm));
            as.start();
        } else {
            iv.setBitmap(bm);
        }

    }

    /**
     * Removes one image from the card, either in the local provider or through the server for "my
     * card". As an inner class it reads fromMyCard, imageList and pagerAdapter from the activity.
     */
    public class DeleteImageTask extends AsyncTask<String, Integer, Boolean> {
        private Context context = null;
        private long cardId = -1;
        private int position = -1;
        private boolean isBack = false;
        private ProgressDialog2 progressDialog = null;

        public DeleteImageTask(Context context, long cardId, int position) {
            this.context = context;
            this.cardId = cardId;
            this.position = position;
            // The dialog is created for every card but shown and dismissed only for "my card".
            progressDialog = new ProgressDialog2(context);
        }

        @Override
        protected void onPreExecute() {
            if (fromMyCard) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The type is read at currentPosition when the task runs, while onPostExecute removes
            // the position fixed at construction.
            isBack = (imageList.get(currentPosition).getType() == CardImageData.L_BACK_IMAGE);

            // Local card: the back row is deleted, or the front row is deleted and insertPhotoData
            // renders a template image in its place; the result is true without checking how many
            // rows were deleted.
            if (!fromMyCard) {
                if (isBack) {
                    getContentResolver().delete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                            "contact_id=" + cardId + " AND content_mimetype=13", null);
                } else {
                    getContentResolver().delete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                            "contact_id=" + cardId + " AND content_mimetype=12", null);
                    insertPhotoData(context, cardId);
                }
                return true;
            } else {
                // My card: the field is sent empty to the server, and only when it returns ret 0
                // is the local row deleted; other replies and exceptions give false.
                try {
                    JSONObject obj = new JSONObject();
                    if (isBack) {
                        obj.put("backphoto", "");
                    } else {
                        obj.put("cardphoto", "");
                    }
                    if (CardServiceApi.submitECardEdit(obj).ret == 0) {
                        CloudUtil.updateRecognizeState(CardSlideShowActivity.this);
                        if (isBack) {
                            getContentResolver().delete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                    "contact_id=" + cardId + " AND content_mimetype=13", null);
                        } else {
                            getContentResolver().delete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                    "contact_id=" + cardId + " AND content_mimetype=12", null);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (fromMyCard && progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result) {
                // cardImages is imageList, so both shrink here.
                pagerAdapter.cardImages.remove(position);
                imageCount = pagerAdapter.cardImages.size();
                updateIndicator(viewCardPosition);
                // Deleting the last image closes the screen instead of showing an empty pager.
                if (imageCount == 0) {
                    finish();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
            } else if (fromMyCard) {
                if (Util.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.c_msg_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Stores a newly captured image for the card and inserts it into the pager after the current
     * page.
     */
    public class AddImageTask extends AsyncTask<String, Integer, Boolean> {
        private Context context = null;
        private long contactId = -1;
        private String savedPath = null;
        private ProgressDialog2 progressDialog = null;
        private Activity activity = null;
        private int cardType;
        private int position;//当前的position

        public AddImageTask(Context context, long contactId, int type, int position) {
            this.context = context;
            this.activity = (Activity) context;
            this.contactId = contactId;
            this.cardType = type;
            this.position = position;
            progressDialog = new ProgressDialog2(context);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown only for "my card" and only while the activity is not finishing.
            if (fromMyCard && activity != null && !activity.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String imagePath = params[0];
            String trimedPath = params[1];
            if (fromMyCard) {
                // The cloud sync returns a base name; empty or null counts as failure and the
                // savedPath built here is then not used.
                String fileBaseName = CloudUtil.syncCardPhotos(context, imagePath, trimedPath, contactId,
                        true, 0);
                savedPath = PathConstants.IMAGE_CARD + fileBaseName + ".jpg";
                return !TextUtils.isEmpty(fileBaseName);
            } else {
                // The local save stores the image as a back row (isBack true, modify false) and
                // always reports success.
                savedPath = saveCardImage(imagePath, trimedPath, contactId, true, false);
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Dismiss is tried even when the dialog was never shown; any exception is logged
                // and the update goes on.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result) {
                // The new entry has no url and angle 0, with the type worked out in
                // onActivityResult.
                CardImageData cardImageData = new CardImageData(savedPath, null, 0, cardType);
                try {
                    // Example: viewing page 0, the image goes to index 1 and page 1 becomes
                    // current; any exception here is logged and the adapter is still refreshed.
                    currentPosition = ++position;
                    pagerAdapter.cardImages.add(currentPosition, cardImageData);
                    imageCount = pagerAdapter.cardImages.size();
                    imageViewPage.setCurrentItem(currentPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pagerAdapter.notifyDataSetChanged();
            } else {
                if (Util.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.c_msg_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Turns the current image by 90 degrees and saves the new angle, to the server for "my card"
     * or to the local provider otherwise, then redraws the page.
     */
    public class RotateImageTask extends AsyncTask<String, Integer, Boolean> {
        private Context context = null;
        private CustomImageView imageView = null;
        private long cardId = -1;
        private boolean fromBack = false;
        private int angle = 0;
        private ProgressDialog2 progressDialog = null;

        public RotateImageTask(Context context, CustomImageView imageView, long cardId, boolean fromBack) {
            this.context = context;
            this.imageView = imageView;
            this.cardId = cardId;
            this.fromBack = fromBack;
            progressDialog = new ProgressDialog2(context);
        }

        @Override
        protected void onPreExecute() {
            if (fromMyCard) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String path = params[0];
            // (angle - 270 + 360) % 360 equals (angle + 90) % 360: 0 gives 90, 90 gives 180, 270
            // gives 0.
            angle = pagerAdapter.cardImages.get(currentPosition).getAngle();
            angle = (angle - 270 + 360) % 360;
            if (fromMyCard) {
                return rotateCloudCardImage(context, cardId, angle, fromBack);
            } else {
                return rotateLocalCardImage(context, cardId, angle, fromBack);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // As in DeleteImageTask, the dialog exists for every card but is used only for "my
            // card".
            if (fromMyCard && progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result) {
                // The page is redrawn from the stored path with the new angle applied by
                // loadBitmap.
                Bitmap bitmap = Util.loadBitmap(pagerAdapter.cardImages.get(currentPosition).getPath(), new BitmapFactory.Options(), angle);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setBitmap(bitmap);
                // cardImages and imageList are one list, so both calls set the angle on the same
                // entry.
                pagerAdapter.cardImages.get(currentPosition).setAngle(angle);
                imageList.get(currentPosition).setAngle(angle);
                imageView.invalidate();
                // The adapter returns POSITION_NONE, so this rebuilds the pages and they reload
                // with the saved angle.
                pagerAdapter.notifyDataSetChanged();
            } else {
                if (Util.isNetworkAvailable(CardSlideShowActivity.this)) {
                    Toast.makeText(context, R.string.c_msg_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Reads the stored url (data6) and row id of the front or back row, sends the url and
         * angle as a two-item array, and on ret 0 writes the angle to data4 of that row. An empty
         * url gives false without a request; only JSONException is caught here.
         */
        private boolean rotateCloudCardImage(Context context, long cardId, int angle, boolean fromBack) {
            boolean ret = false;
            String imageUrl = null;
            long id = -1;
            ContentResolver cr = context.getContentResolver();

            Cursor c = null;
            if (fromBack) {
                c = cr.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[]{"data6", "_id"},
                        "content_mimetype=13 AND contact_id=" + cardId,
                        null, null);
            } else {
                c = cr.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[]{"data6", "_id"},
                        "content_mimetype=12 AND contact_id=" + cardId,
                        null, null);
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    imageUrl = c.getString(0);
                    id = c.getLong(1);
                }
                c.close();
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                try {
                    JSONObject obj = new JSONObject();
                    JSONArray arr = new JSONArray();
                    arr.put(imageUrl);
                    arr.put("" + angle);
                    if (fromBack) {
                        obj.put("backphoto", arr);
                    } else {
                        obj.put("cardphoto", arr);
                    }

                    if (CardServiceApi.submitECardEdit(obj).ret == 0) {

                        ContentValues values = new ContentValues();
                        values.put("data4", angle);
                        cr.update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values,
                                "_id=" + id, null);

                        CloudUtil.updateRecognizeState(context);
                        ret = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        /**
         * Saves the angle in data4 of the front or back row and marks the card for sync; this path
         * always returns true.
         */
        private boolean rotateLocalCardImage(Context context, long cardId, int angle, boolean fromBack) {
            ContentValues values = new ContentValues();
            values.put("data4", angle);
            int type = fromBack ? 13 : 12;
            // For the front, a new cache image with the angle applied is written and its path
            // stored in data5.
            if (!fromBack) {
                // 正面需要重新生成旋转后的缓存图
                Cursor c = context.getContentResolver().query(
                        ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                        new String[]{"data5", "data1"}, "content_mimetype = 12", null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // inSampleSize 2 decodes at half width and half height, a quarter of the
                        // pixels.
                        opt.inSampleSize = 2;
                        String imagePath = c.getString(1);
                        Bitmap bitmap = Util.loadBitmap(imagePath, opt, angle);
                        if (bitmap != null) {
                            Bitmap rotated = bitmap;
                            if (rotated != null) {
                                String cachePath = c.getString(0);
                                // The old cache file is dropped from the loader's cache and from
                                // disk, then overwritten; with no cache path stored, one is built
                                // as IMAGE_CARD_LIST plus the original's file name.
                                if (!TextUtils.isEmpty(cachePath)) {
                                    ImageLoader2.getInstance((Handler) null).clearCache(cachePath);
                                    File file = new File(cachePath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } else {
                                    String name = new File(imagePath).getName();
                                    cachePath = PathConstants.IMAGE_CARD_LIST + name;
                                }
                                // Saved as JPEG-quality 80, then the bitmap is recycled, since
                                // only the file is needed after this.
                                Util.saveBitmap(cachePath, rotated, 80);
                                rotated.recycle();
                                values.put("data5", cachePath);
                            }
                        }
                    }
                    c.close();
                }
            }
            context.getContentResolver().update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values,
                    "contact_id =" + cardId + " AND content_mimetype=" + type, null);
            ProviderSyncHelper.updateSyncState(context.getApplicationContext(), cardId, 3, true);
            return true;
        }

    }

    /**
     * Swaps the current page's image for a newly captured or trimmed one and resets its angle to
     * 0.
     */
    public class ReplaceImageTask extends AsyncTask<String, Integer, Boolean> {
        private Context context = null;
        private CustomImageView imageView = null;
        private long cardId = -1;
        private boolean fromBack = false;
        private String newPath = null;
        private ProgressDialog2 progressDialog = null;

        public ReplaceImageTask(Context context, CustomImageView imageView, long cardId, boolean fromBack) {
            this.context = context;
            this.imageView = imageView;
            this.cardId = cardId;
            this.fromBack = fromBack;
            progressDialog = new ProgressDialog2(context);
        }

        @Override
        protected void onPreExecute() {
            // Unlike the other tasks, the dialog is shown for every card.
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String imagePath = params[0];
            String trimedPath = params[1];
            if (fromMyCard) {
                // fromBack picks whether the cloud side replaces the back or the front image; an
                // empty base name is failure.
                String fileBaseName = CloudUtil.syncCardPhotos(context, imagePath, trimedPath, cardId, fromBack, 0);
                newPath = PathConstants.IMAGE_CARD + fileBaseName + ".jpg";
                return !TextUtils.isEmpty(fileBaseName);
            } else {
                // modify true makes saveCardImage update the existing back row instead of
                // inserting one.
                newPath = saveCardImage(imagePath, trimedPath, cardId, fromBack, true);
                return true;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result) {
                // The new image is loaded with no options and no rotation, matching the angle
                // reset below.
                Bitmap bitmap = Util.loadBitmap(newPath, null, 0);
                imageView.setImageBitmap(bitmap);
                pagerAdapter.cardImages.get(currentPosition).setPath(newPath);
                imageList.get(currentPosition).setPath(newPath);
                pagerAdapter.cardImages.get(currentPosition).setAngle(0);
                imageList.get(currentPosition).setAngle(0);
                pagerAdapter.notifyDataSetChanged();
            } else {
                if (Util.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.c_msg_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Ensures card templates are loaded, falling back to the bundled card.zip asset, and records
     * the first template in a mimetype 14 row. It renders the contact's data with that template
     * and, if a bitmap results, stores it as a new front image (row 12, angle 0). At least one
     * template must exist after loading, since the first one is read without a check.
     */
    private void insertPhotoData(Context context, long rawId) {
        ContentValues values = null;
        try {
            List<Template> templates = CardRenderer.getTemplates();
            if (templates == null || templates.size() < 1) {
                InputStream in = context.getAssets().open("card.zip");
                CardRenderer.loadTemplates(null, in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<Template> templates = CardRenderer.getTemplates();
        String templateId = templates.get(0).getId();
        values = new ContentValues();
        values.put("data1", templateId);
        values.put("content_mimetype", 14);
        values.put("contact_id", rawId);
        context.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        Bitmap bitmap = CardRenderer.renderByName(VCardUtil.fillEntryFromContact(context, rawId, null), templateId);
        if (bitmap != null) {

            String name = Util.createImageFileName();
            String originalPath = PathConstants.IMAGE_CARD + name;
            String cachePath = PathConstants.IMAGE_CARD_LIST + name;

            // The same ContentValues are reused, so the template fields are cleared before the
            // front row is filled.
            values.clear();
            values.put("content_mimetype", 12);
            values.put("contact_id", rawId);
            values.put("data1", originalPath);
            values.put("data4", 0);

            // The full image goes to IMAGE_CARD at quality 85 and a thumbnail to IMAGE_CARD_LIST
            // under the same generated name.
            Util.saveBitmap(originalPath, bitmap, 85);
            values.put("data5", cachePath);

            Util.saveThumbnail(cachePath, Util.createThumbnail(bitmap, 0));
            bitmap.recycle();
            context.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        }

        ProviderSyncHelper.updateSyncState(context.getApplicationContext(), rawId, 3, true);
    }

    /**
     * Stores the image pair with Util.storeCardImages, writes a half-size cache copy, and records
     * the paths in the card's front or back row. It then queues the file for image sync and marks
     * the card for sync, returning the IMAGE_CARD path that callers show.
     */
    private String saveCardImage(String imagePath, String trimedPath, long contactId, boolean isBack, boolean modify) {
        final String GROUP_SYNC_PATH = PathConstants.IMAGE_ORIGINAL;
        String baseName = Util.storeCardImages(imagePath, trimedPath, GROUP_SYNC_PATH);
        final String SYNC_STORAGE_KEY = "data2";
        String syncPath = GROUP_SYNC_PATH + baseName;
        String originalPath = PathConstants.IMAGE_CARD + baseName;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inSampleSize = 2;
        // The file is read from IMAGE_CARD under the base name; if decoding fails, no cache file
        // is written and destPath stays null.
        Bitmap bitmap = Util.decodeFile(originalPath, opt);
        String destPath = null;
        if (bitmap != null) {
            bitmap = Util.createCacheBitmap(this, bitmap);
            destPath = PathConstants.IMAGE_CARD_LIST + baseName;
            Util.saveBitmap(destPath, bitmap, 80);
        }

        if (syncPath != null && originalPath != null) {
            ContentValues values = new ContentValues();
            values.put("contact_id", contactId);
            if (isBack) {
                values.put("content_mimetype", 13);// 图片类型
                values.put(SYNC_STORAGE_KEY, syncPath);// 原始路径
                values.put("data1", originalPath);
                values.put("data4", 0);

                // modify true updates the existing back row; otherwise a new back row is inserted.
                if (modify) {
                    getContentResolver().update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values,
                            "contact_id=? AND content_mimetype=?",
                            new String[]{"" + contactId, "13"});
                } else {
                    getContentResolver().insert(
                            ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
                }
            } else {
                values.put("content_mimetype", 12);
                values.put(SYNC_STORAGE_KEY, syncPath);
                values.put("data1", originalPath);

                values.put("data5", destPath); // cache file path
                values.put("data4", 0);//角度

                ContentResolver cr = getContentResolver();
                String selection = "contact_id=? AND content_mimetype=?";
                // The rendered template row (14) is removed and the existing front row (12)
                // updated; an update changes nothing if the card has no front row.
                cr.delete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, selection, new String[]{"" + contactId, "14"});
                cr.update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values, selection, new String[]{"" + contactId, "12"});

                values.clear();
                // data10 is blanked on every data row of the contact, not only the image row.
                values.put("data10", "");
                cr.update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values, "contact_id=?", new String[]{"" + contactId});

            }

            BcrApplication bcrApplication = (BcrApplication) getApplication();
            String uid = bcrApplication.getCurrentAccount().getUid();
            // The base name is queued for sync at the current time.
            new ContactSyncUtil.ImageSync(this).addFileNow(baseName, System.currentTimeMillis(), 0);

            ProviderSyncHelper.updateSyncState(getApplicationContext(), contactId, 3, true);
        }
        return originalPath;
    }


    /**
     * Gets the original image for the current page into the _ori path. A copy in IMAGE_ORIGINAL is
     * preferred and trimmed with its stored border; otherwise the file is downloaded by name. The
     * result code is 0 for success, -1 for no network and -2 for any exception.
     */
    public class OriginalImageTask extends AsyncTask<String, Void, Integer> {
        private ProgressDialog2 progressDialog = null;
        CustomImageView imageView;
        String path;
        private CardImageData cardImageData;
        private Context context;

        public OriginalImageTask(Context context, CustomImageView imageView, CardImageData cardImageData, String path, int angle) {
            this.imageView = imageView;
            this.cardImageData = cardImageData;
            this.context = context;
            this.path = path;
            progressDialog = new ProgressDialog2(context);

        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();

        }

        @Override
        protected Integer doInBackground(String... params) {


            String url = params[0];
            // Only the last path segment is used, e.g. "/x/y/abc.jpg" gives "abc.jpg", for both
            // the local lookup and the download name.
            String fileName = url.substring(url.lastIndexOf("/") + 1);

            int ret = 0;
            File tmpFile = new File(path);
            File tmpOriFile = new File(PathConstants.IMAGE_ORIGINAL + fileName);
            try {
                if (tmpOriFile.exists()) {
                    Util.copyFile(tmpOriFile, tmpFile);
                    trimImage(path);
                } else {
                    if (Util.isNetworkAvailable(CardSlideShowActivity.this)) {
                        // The stream opened here is passed to the download together with a
                        // callback that receives this task.
                        TianShuAPI.downloadFile("CamCard_Image", fileName, new FileOutputStream(tmpFile), new ShareDownloadCallback(this), 0);
                    } else {
                        ret = -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = -2;
            }

            // On any failure the partly written target file is deleted, so a later click does not
            // find a broken original.
            if (ret != 0 && tmpFile.exists()) {
                tmpFile.delete();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null) {
                // The dialog is dismissed only while the activity is still alive.
                if (!Util.isActivityFinished((Activity) context)) {
                    progressDialog.dismiss();
                }
            }
            // Only on success does the page show the original and switch its label and flag; -1
            // and -2 get their own toasts.
            if (result == 0) {
                imageManager.load(path, null, null, imageView, new BitmapSetCallback(this),
                        false, null, null, cardImageData.getAngle(), null, 3, false);
                changeModeText.setText(R.string.cc_vip_2_3_enhanced_image);
                cardImageData.setOrigin(true);
            } else if (context != null) {
                switch (result) {
                    case -1:
                        Util.showToast(context, R.string.c_global_toast_network_error, false);
                        break;
                    case -2:
                        Util.showToast(context, R.string.cc_vip_2_3_down_ori_tip, false);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Trims the copied original in place with the scanner engine. The local int named context
         * shadows the task's Context field in this method. A thread context is created and always
         * destroyed in finally. A decoded image handle must be positive and is released in
         * finally. The border must hold exactly 8 ints, four corner points; otherwise the file
         * stays untrimmed. The result is re-encoded over the same path at quality 80.
         */
        final void trimImage(String path) {
            int context = ScannerEngine.initThreadContext();
            try {
                int image = ScannerEngine.decodeImageS(path);
                if (image > 0) {
                    try {
                        int[] points = Util.loadTrimBorder(path);
                        if (points.length == 8) {
                            ScannerEngine.trimImageS(context, image, points);
                            ScannerEngine.encodeImageS(image, path, 80);
                        }
                    } finally {
                        ScannerEngine.releaseImageS(image);
                    }
                }
            } finally {
                ScannerEngine.destroyThreadContext(context);
            }
        }
    }

    /**
     * Supplies one page per image from the shared list and tags each page view with its position.
     */
    class SlidePagerAdapter extends PagerAdapter {
        final CardSlideShowActivity activity = CardSlideShowActivity.this;
        List<CardImageData> cardImages;
        long localCardId;

        public SlidePagerAdapter(long localCardId, long eCardId, int currPos, List<CardImageData> images) {
            this.localCardId = localCardId;
            this.cardImages = images;
        }


        @Override
        public int getCount() {
            // At most four pages are shown: five images give 4 pages, and later entries are never
            // instantiated.
            int pages = cardImages.size();//表示有几张名片,但是这个分页类只能处理4个分页
            if (pages > 4) {
                return 4;
            } else {
                return pages;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ImageViewPage) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflates a page and sets its tag to the position; the click and result handlers use
            // that tag in findViewWithTag to find the current page.
            LayoutInflater inflater = LayoutInflater.from(CardSlideShowActivity.this);
            View view = inflater.inflate(R.layout.cardslideshow_pageitem,
                    container, false);
            CustomImageView imageView = (CustomImageView) view.findViewById(R.id.imageview);
            imageView.setTapListener(imageViewListener);
            imageView.setScrollEnabled(true);
            view.setTag(position);
            String path = cardImages.get(position).getPath();
            String oriUrl = cardImages.get(position).getUrl();
            int angle = cardImages.get(position).getAngle();
            if (!TextUtils.isEmpty(path)) {
                boolean needDeleteTmp = false;
                File file = new File(path);
                // A missing file shows the list cache copy at once while the loader fetches from
                // oriUrl; needDeleteTmp tells ViewImageCallback that the cache copy was used.
                if (!file.exists()) {
                    imageView.setBitmap(Util.loadBitmap(PathConstants.IMAGE_CARD_LIST + file.getName(), new BitmapFactory.Options(), angle));
                    needDeleteTmp = true;//下载当前图片,并且需要删除临时图片
                }
                imageManager.load(path, oriUrl, null, imageView, new ViewImageCallback(this, imageView, needDeleteTmp),
                        false, null, null, angle, null, 3, false);
            }


            ImageViewPage page = (ImageViewPage) container;
            imageView.setViewPager(page);
            page.addView(view);
            return view;
        }



        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so
         * rotations, replacements and inserts are redrawn from the list and the position tags stay
         * correct.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
