/*
 * Shows a card's images in a swipeable pager and lets the user retake the current image, add a
 * back image, rotate it or delete it. onCreate reads the card ids and the image list from the
 * intent, then builds the pager, indicator and button panel. Retake and back-image clicks start a
 * chain of activities: capture (request 201), image view (203), then crop (204). The
 * useSystemCamera flag, set on the click, decides at 204 whether CardReplaceTask replaces the
 * current image or CardAddSideTask adds a new side. The static helpers take the activity as an
 * explicit argument and write image rows into the contacts data provider.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.ImageProcessFragment;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.chat.views.ViewListener;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.template.TemplateManager;
import com.pelrofen.template.model.CardTemplate;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.CardDataUtil;
import com.pelrofen.view.CustomImageView;
import com.pelrofen.view.ImageViewPage;
import com.pelrofen.view.Indicator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CardSlideShowActivity1 extends AppCompatActivity implements View.OnClickListener
{
    ImageViewPage viewPager;
    /**
     * The adapter's cardImages list and cardId field are read directly by onCreate and onClick.
     */
    CardSlidePagerAdapter pagerAdapter;
    private TextView retakeButton = null;
    private TextView rotateButton = null;
    private TextView deleteButton = null;
    private TextView backImageButton = null;

    private TextView slideCountView = null;
    private Indicator indicator = null;


    private View buttonPanel = null;
    String cardName = null;
    List<CardImageData> cardImageList = new ArrayList<CardImageData>();
    /**
     * Both ids default to -1 when the intent lacks the extra; they are passed to the adapter and
     * to the image tasks.
     */
    private long localCardId;
    private long eCardId;
    /**
     * Index into cardImageList for the image being acted on. It is also the tag used with
     * findViewWithTag to reach that page's view.
     */
    int currentPosition = 0; // 点击imageview时的位置
    /**
     * Taken from the list size in onCreate; updateIndicator hides the indicator when this is 0 or
     * 1.
     */
    int cardCount = 0;   // 选中的名片张数
    boolean fromMyCard = false;

    /**
     * Holds the captured file between the 201 and 203 results, so that 203 can fall back to it
     * when its result carries no Uri.
     */
    private File imageFile;
    /**
     * Set to true by the retake button and to false by the back-image button. The 204 result reads
     * it to choose between replacing the current image and adding a side.
     */
    private boolean useSystemCamera = true;
    private boolean showOnly = false;
    ImageLoader2 cardHelper = null;
    private Handler handler = new Handler();

    int initialPosition = 0;
    ViewListener viewListener = new SlideImageViewListener(this);

    /**
     * 保存新拍摄的名片图片并更新数据库中的图片记录
     */
    static String saveCardImage(CardSlideShowActivity1 activity, String imagePath, String trimmedImagePath,
                                long contactId, boolean isBackImage, boolean replaceBackImage) {
        // copyImageFiles returns one file name, which is reused under the original, card-image and
        // thumbnail directories, so all three files share a name.
        String originalDir = PathConstants.ORIGINAL_IMAGE_DIR;
        String fileName = Util.copyImageFiles(imagePath, trimmedImagePath, originalDir);
        String originalPath = originalDir + fileName;
        String cardImagePath = PathConstants.CARD_IMAGE_DIR + fileName;
        String thumbPath = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A sample size of 2 decodes at half width and half height, e.g. 2000x1200 becomes
        // 1000x600 (a quarter of the pixels), which is enough for building a thumbnail.
        options.inSampleSize = 2;
        Bitmap bitmap = Util.loadBitmap(cardImagePath, options);
        // If decoding fails, thumbPath stays null; a front image then stores null in data5.
        if (bitmap != null) {
            Bitmap thumbBitmap = Util.createThumbnail(activity, bitmap);
            thumbPath = PathConstants.THUMB_IMAGE_DIR + fileName;
            Util.saveBitmap(thumbPath, thumbBitmap, 80);
        }
        if (originalPath != null && cardImagePath != null) {
            ContentValues values = new ContentValues();
            values.put("contact_id", Long.valueOf(contactId));
            // A back image gets no thumbnail column. replaceBackImage picks between updating the
            // existing type-13 row and inserting a new one.
            if (isBackImage) {
                // 13: 名片背面图片
                values.put("content_mimetype", Integer.valueOf(13));
                values.put("data2", originalPath);
                values.put("data1", cardImagePath);
                values.put("data4", Integer.valueOf(0));
                if (replaceBackImage) {
                    activity.getContentResolver()
                            .update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values, "contact_id=? AND content_mimetype=?",
                                    new String[]{"" + contactId, "13"});
                } else {
                    activity.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
                }
            } else {
                // 12: 名片正面图片
                values.put("content_mimetype", Integer.valueOf(12));
                values.put("data2", originalPath);
                values.put("data1", cardImagePath);
                values.put("data5", thumbPath);
                values.put("data4", Integer.valueOf(0));
                // 删除模板记录(14),再更新正面图片
                activity.getContentResolver()
                        .delete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, "contact_id=? AND content_mimetype=?",
                                new String[]{"" + contactId, "14"});
                activity.getContentResolver()
                        .update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values, "contact_id=? AND content_mimetype=?",
                                new String[]{"" + contactId, "12"});
                // values is cleared so the next update writes only data10. That update matches
                // every data row of the contact, not just the image row.
                values.clear();
                values.put("data10", "");
                activity.getContentResolver()
                        .update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values, "contact_id=?", new String[]{"" + contactId});
            }
            // After the rows change, a sync is requested, the file is queued for image upload
            // stamped with the current time, and the contact's sync state is set to 3.
            ProviderSyncHelper.requestAutoSync(activity);
            new ContactSyncUtil.ImageSync(activity).addFileNow(fileName, System.currentTimeMillis(), 0);
            ProviderSyncHelper.updateSyncState(activity.getApplicationContext(), contactId, 3, true);
        }
        // The card-image path is returned whether or not the decode succeeded.
        return cardImagePath;
    }

    /**
     * 使用第一个名片模板生成名片图片并写入数据库
     */
    static void createTemplateCardImage(CardSlideShowActivity1 activity, Context context, long contactId) {
        try {
            List<CardTemplate> templates = TemplateManager.getTemplates();
            // Templates are loaded from the card.zip asset only when none are loaded yet. An
            // IOException is printed and execution continues.
            if (templates == null || templates.size() <= 0) {
                TemplateManager.loadTemplates(null, context.getAssets().open("card.zip"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The first template in the manager's list is always the one used.
        String templateId = ((CardTemplate) TemplateManager.getTemplates().get(0)).getId();
        // The type-14 row naming the template is inserted before rendering, so it exists even when
        // no bitmap is produced.
        ContentValues values = new ContentValues();
        values.put("data1", templateId);
        values.put("content_mimetype", Integer.valueOf(14));
        values.put("contact_id", Long.valueOf(contactId));
        context.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        // The card is rendered from the contact's stored card data using the chosen template.
        Bitmap bitmap = TemplateManager.createCardImage(CardDataUtil.loadCardData(context, contactId, null), templateId);
        if (bitmap != null) {
            // One generated name is shared by the card image and its thumbnail.
            String fileName = Util.generateFileName();
            String cardImagePath = PathConstants.CARD_IMAGE_DIR + fileName;
            String thumbPath = PathConstants.THUMB_IMAGE_DIR + fileName;
            values.clear();
            values.put("content_mimetype", Integer.valueOf(12));
            values.put("contact_id", Long.valueOf(contactId));
            values.put("data1", cardImagePath);
            values.put("data4", Integer.valueOf(0));
            // The full image is saved at quality 85. The thumbnail is then derived, and the bitmap
            // is recycled only after both saves, so it must not be used later.
            Util.saveBitmap(cardImagePath, bitmap, 85);
            if (bitmap != null) {
                values.put("data5", thumbPath);
                Util.saveThumbnail(thumbPath, Util.getThumbnail(bitmap, 0));
                bitmap.recycle();
            }
            // This inserts a new type-12 front row, unlike saveCardImage, which updates an
            // existing one.
            context.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        }
        // The sync state is marked even if rendering returned null and only the template row was
        // written.
        ProviderSyncHelper.updateSyncState(context.getApplicationContext(), contactId, 3, true);
    }

    /**
     * 显示图片,需要时带缩放动画
     */
    static void showImage(CardSlideShowActivity1 activity, CustomImageView view, Bitmap bitmap, boolean animate) {
        // Without animation the bitmap is set immediately.
        if (!animate) {
            view.setBitmap(bitmap, true);
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            // Scales from half size to full over 200 ms. The alpha animator has a single value, so
            // it runs from the view's current alpha to 1.
            animatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.5F, 1.0F}).setDuration(200L),
                    ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.5F, 1.0F}).setDuration(200L),
                    ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F}).setDuration(200L));
            // The bitmap goes to the listener instead of being set here, so the view changes only
            // through that listener.
            animatorSet.addListener(new ImageAnimatorListener(activity, view, bitmap));
            animatorSet.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardslide_indicator_show);

        Intent intent = getIntent();
        // Every extra has a default except CARD_IMAGE_LIST. A missing list leaves cardImageList
        // null, and the size call below then throws, so callers must supply it.
        showOnly = intent.getBooleanExtra("EXTRA_IS_SHOW_ONLY", false);
        cardName = intent.getStringExtra("CARD_NAME");
        localCardId = intent.getLongExtra("LOCAL_CARD_ID", -1);
        eCardId = intent.getLongExtra("E_CARD_ID", -1);
        cardImageList = (List<CardImageData>) intent.getSerializableExtra("CARD_IMAGE_LIST");
        initialPosition = intent.getIntExtra("VIEW_CARD_POSITION", 0);
        // The pager starts on the image that was tapped; currentPosition begins equal to it.
        currentPosition = initialPosition;
        fromMyCard = intent.getBooleanExtra("FROM_MY_CARD", false);
        cardCount = cardImageList.size();

	    
	    
	    /*
         *  图片的加载对象
	     */
        cardHelper = ImageLoader2.getInstance(handler);

        buttonPanel = findViewById(R.id.buttonPanel);
        viewPager = (ImageViewPage) this
                .findViewById(R.id.card_slide_viewpager);
        retakeButton = (TextView) findViewById(R.id.textview_retake);
        rotateButton = (TextView) findViewById(R.id.btn_rotate);
        deleteButton = (TextView) findViewById(R.id.btn_delete_card_image);
        backImageButton = (TextView) findViewById(R.id.btn_back_image);
        retakeButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backImageButton.setOnClickListener(this);

        slideCountView = (TextView) findViewById(R.id.textview_slide_count);
        indicator = (Indicator) findViewById(R.id.indicator_emoji);
        // The indicator is drawn before the adapter exists, using the count and position read from
        // the intent.
        updateIndicator(initialPosition);

        viewPager.addOnPageChangeListener(new ExportConfirmClickListener(this));
        // The adapter gets its own reference to the intent's image list plus both ids and the
        // start position.
        pagerAdapter = new CardSlidePagerAdapter(this, localCardId, eCardId, currentPosition, cardImageList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        // Buttons are configured only when the adapter holds at least one image, using the type of
        // the image at the start position.
        if (pagerAdapter.cardImages != null && pagerAdapter.cardImages.size() > 0)
        {
            updateButtons(pagerAdapter.cardImages.get(currentPosition).getType());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Home finishes the activity, but the item is still passed on to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Example: with cardCount 3 and pos 1, the indicator is visible with 3 pages and page 1
     * current. With a single image it is hidden but still updated.
     */
    final void updateIndicator(int pos){
        if (cardCount > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        indicator.setPageCount(cardCount);
        indicator.setCurrentPage(pos);
    }




    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_delete_card_image) {
            // The adapter's cardId, not localCardId, is the one handed to the delete listener.
            // Nothing is deleted until the positive button is pressed.
            long cardId = pagerAdapter.cardId;
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.c_text_tips)
                    .setMessage(
                            R.string.cc_623_title_confirm_delete_front_img)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new CardDeleteConfirmListener(this, cardId))
                    .setNegativeButton(R.string.button_cancel, null);
            AlertDialog alert = builder.create();
            alert.show();
            return;

        } else if (id == R.id.btn_rotate) {
            // The rotate task needs to know the side so it can write the right row. The page's
            // image view is found by its tag currentPosition, then its child imageview.
            boolean isBackImage =
                    pagerAdapter.cardImages.get(currentPosition).getType() == CardImageData.L_BACK_IMAGE;
            new CardRotateTask(this,
                    this,
                    (CustomImageView) viewPager.findViewWithTag(currentPosition)
                            .findViewById(R.id.imageview),
                    localCardId, isBackImage)
                    .execute(pagerAdapter.cardImages.get(currentPosition).getPath());
            return;

        } else if (id == R.id.textview_retake) {
            if (Util.hasEnoughStorage()) {
                final SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(CardSlideShowActivity1.this);
                // true here marks this capture as a replacement of the current image. The
                // preference value is passed as the simulate-card flag, defaulting to false.
                useSystemCamera = true;
                launchCaptureActivity(sp.getBoolean(
                        "setting_use_system_camera", false), true);
            } else {
                Toast.makeText(this, R.string.sdcard_not_enough,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.btn_back_image) {
            if (Util.hasEnoughStorage()) {
                final SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(CardSlideShowActivity1.this);
                // false marks this capture as adding a new side rather than replacing one.
                useSystemCamera = false;
                launchCaptureActivity(sp.getBoolean(
                        "setting_use_system_camera", false), false);
            } else {
                Toast.makeText(this, R.string.sdcard_not_enough,
                        Toast.LENGTH_LONG).show();
            }
            // The action is logged even when storage is insufficient and no capture starts.
            LogAgent2.logAction(1058);
        }

    }

    /**
     * All captures use request code 201. isFrontImage becomes is_recapture, which is true for
     * retake and false for a back image.
     */
    private void launchCaptureActivity(boolean isSimulateCard, boolean isFrontImage) {
        Intent intent = new Intent(CardSlideShowActivity1.this,
                BcrCaptureActivity.class);
        intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
        intent.putExtra("is_return_image", true);  //拍照成功后返回图片的路径
        intent.putExtra("is_recapture", isFrontImage);
        intent.putExtra("EXTRA_SHOW_SIMULATE_CARD", isSimulateCard);
        startActivityForResult(intent, 201);
    }

    /**
     * 设置两个代扫描按钮及裁切按钮是否可见
     *
     * @param currentFileType
     */
    @SuppressWarnings("deprecation")
    final void updateButtons(int currentFileType) {
        // In show-only mode the panel is invisible and the slide text is gone, whatever the image
        // type.
        if (showOnly){
            buttonPanel.setVisibility(View.INVISIBLE);  //不显示按钮布局
            slideCountView.setVisibility(View.GONE);
        }else {
            // Types below L_FRONT_IMAGE hide the buttons and, when a card name exists, show whose
            // card it is.
            if (currentFileType < CardImageData.L_FRONT_IMAGE) {
                buttonPanel.setVisibility(View.INVISIBLE); //设置这个使按钮不可见
                if (!TextUtils.isEmpty(cardName)) {
                    slideCountView.setVisibility(View.VISIBLE);
                    slideCountView.setText(getString(R.string.cc_ecard_11_image_view_whose_card, cardName));
                }
            } else {
                slideCountView.setVisibility(View.GONE);  //设置这个使阴影不可见
                buttonPanel.setVisibility(View.VISIBLE); //设置这个使按钮可见
            }
            // The back-image button appears only on a front image with no back image right after
            // it. Example: [front, back] at position 0 hides it; [front] at position 0 shows it
            // because it is the last item.
            if (currentFileType != CardImageData.L_FRONT_IMAGE) {
                backImageButton.setVisibility(View.GONE);
            } else {
                if (currentPosition < cardImageList.size() - 1) {
                    boolean isNext = cardImageList.get(currentPosition + 1).getType() == CardImageData.L_BACK_IMAGE;
                    if (isNext) {
                        backImageButton.setVisibility(View.GONE); //设置这个使按钮不可见
                    } else {
                        backImageButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    backImageButton.setVisibility(View.VISIBLE);
                }
            }
            // Delete is offered only when the activity was opened from the user's own card.
            if (fromMyCard){
                deleteButton.setVisibility(View.VISIBLE);
            }else {
                deleteButton.setVisibility(View.GONE);
            }
            buttonPanel.requestLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results at every step are ignored, which ends the capture chain.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 201: {
                    if (data != null) {
                        Uri originUri = data.getData();
                        // Only file-scheme Uris continue; anything else silently stops the chain.
                        if (TextUtils.equals(originUri.getScheme(), "file")) {
                            boolean isFromGalleryActivity = data.
                                    getBooleanExtra("EXTRA_SELECT_IMAGE_FROM_GALLERY", false);
                            imageFile = new File(originUri.getPath());
                            String originImagePath = imageFile.getAbsolutePath();
                            Intent intent = new Intent(this, ViewImageActivity.class);
                            // Gallery picks and camera shots pass the path under different extras,
                            // and only the camera path sets the take-photo flag.
                            if (isFromGalleryActivity) {
                                intent.putExtra("addCardsImgPath", originImagePath);
                            } else {
                                intent.putExtra("image_path", originImagePath);
                                intent.putExtra("EXTRA_IS_FROM_TAKE_PHOTO", true);
                            }
                            intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                            startActivityForResult(intent, 203);
                        }
                    }
                    break;
                }
                case 203: {
                    //裁切
                    BCREngine.ResultCard resultCard = null;
                    if (data != null) {
                        resultCard = (BCREngine.ResultCard) data
                                .getSerializableExtra("result_card_object");
                    }
                    // Without a result Uri, the file recorded at the 201 step is cropped instead.
                    Uri originUri = data != null ? data.getData() : null;
                    if (originUri != null) {
                        imageFile = new File(originUri.getPath());
                    }
                    String originImagePath = imageFile.getAbsolutePath();
                    Intent cropIntent = new Intent(this,
                            ImageProcessFragment.Activity.class);
                    // The path is passed both as a file Uri and as an extra, together with the
                    // recognition result, which may be null.
                    cropIntent.setData(Uri.parse("file://" + originImagePath));
                    cropIntent.putExtra("image_path", originImagePath);
                    cropIntent.putExtra("edit_contact_from", 3);
                    cropIntent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                    cropIntent.putExtra("result_card_object", resultCard);
                    startActivityForResult(cropIntent, 204);
                    break;
                }
                case 204: {
                    //识别
                    if (data != null) {
                        String resultImgPath = data.getStringExtra("image_path");
                        String originImagePath = data.getStringExtra("trimed_image_path");
                        // useSystemCamera is true after a retake: the current page's image is
                        // replaced. It is false after a back-image request: a new side is added
                        // instead.
                        if (useSystemCamera) {
                            CustomImageView imageView = (CustomImageView) viewPager.findViewWithTag(currentPosition).findViewById(R.id.imageview);
                            boolean isBackImage = cardImageList.get(currentPosition).getType() == CardImageData.L_BACK_IMAGE;
                            new CardReplaceTask(this, this, imageView, localCardId, isBackImage).execute(resultImgPath, originImagePath);
                        } else {
                            // The new side's type is the current image's type plus one, and its
                            // insert position is based on currentPosition.
                            int msgType = cardImageList.get(currentPosition).getType() + 1;
                            new CardAddSideTask(this, this, localCardId, msgType, currentPosition).execute(resultImgPath, originImagePath);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
