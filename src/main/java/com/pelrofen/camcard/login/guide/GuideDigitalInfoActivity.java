/*
 * Collects the name, company, title, email and optional photo for a digital card during the guide,
 * storing each edit in the LoginGuideCache singleton's guide info and persisting it with
 * encodeInfo. In onCreate the four EditShrinkText fields are built from the cached values, and
 * they report changes through one listener that also refreshes the next button. Fields can be
 * filled by scanning a paper card (request 111). The photo comes from the image chooser (206) or
 * the camera (207) and is cropped with UCrop before it is shown and cached. Next opens
 * GuideLoginActivity when signed out, or otherwise records step 2 and hands off to LoginRouter.
 */
package com.pelrofen.camcard.login.guide;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.bumptech.glide.Glide;
import com.global.view.EditShrinkText;
import com.pelrofen.view.ClearEditText;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.login.LoginRouter;
import com.pelrofen.cardedit.CardEditShareState;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.util.PermissionRequester;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import display.DisplayUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.util2.CommonUtils;


public class GuideDigitalInfoActivity extends GuideBaseActivity implements
        EditShrinkText.OnInputFocusChangeListener {

    private RelativeLayout rectAvatarLayout;
    private ImageView rectAvatar;

    private RelativeLayout squareAvatarLayout;
    private ImageView squareAvatar;

    private LinearLayout scanCardButton;
    private TextView nextButton;

    /**
     * The input that last gained focus, set by onInputFocusChanged and used only to know which
     * view the soft keyboard should be hidden from.
     */
    private EditText focusedInput;

    private LinearLayout fieldLayout;

    private EditShrinkText nameField;
    private EditShrinkText emailField;
    private EditShrinkText titleField;
    private EditShrinkText companyField;

    /**
     * Fixed file that UCrop writes its output to; the path is assigned in onCreate, so startCrop
     * is only valid after that.
     */
    private static String cropCachePath = "";
    /**
     * The camera writes to this file; it is kept here so that the request-207 result can hand the
     * same file to the cropper.
     */
    private File photoFile;

    /**
     * Shared by both avatar layouts: it hides the keyboard, then offers two image sources.
     * ImageSourceListener handles the choice.
     */
    private View.OnClickListener avatarClickListener = v -> {
        hideKeyboardDelayed(GuideDigitalInfoActivity.this);
        LogAgent.action("CCCreateDigitalCardOS", "click_upload_image", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(GuideDigitalInfoActivity.this);
        builder.setItems(new String[]{getString(R.string.cc_62_0106a),
                        getString(R.string.cc_62_0106b)},
                new ImageSourceListener(GuideDigitalInfoActivity.this));
        builder.create().show();
    };

    public static void hideKeyboard(GuideDigitalInfoActivity activity) {
        // Does nothing until some field has gained focus, because focusedInput stays null until
        // then.
        if (activity.focusedInput != null) {
            PermissionRequester.hideSoftInput(activity, activity.focusedInput);
        }
    }

    static void hideKeyboardDelayed(GuideDigitalInfoActivity activity) {
        // The 200 ms delay lets a dialog or tap in progress finish before the keyboard is hidden.
        new Handler().postDelayed(() -> hideKeyboard(activity), 200L);
    }

    /**
     * Each key is passed in through setOnValueChangeListener in onCreate. Every change is written
     * to the cached guide info and persisted at once, so a screen that is recreated restores the
     * latest values.
     */
    private EditShrinkText.OnValueChangeListener fieldListener = new EditShrinkText.OnValueChangeListener() {
        @Override
        public void onValueChanged(String text, String fieldName) {
            switch (fieldName) {
                case "name":
                    LoginGuideCache.getInstance().getGuideInfoData().setName(text);
                    break;
                case "title":
                    LoginGuideCache.getInstance().getGuideInfoData().setTitle(text);
                    break;
                case "company":
                    LoginGuideCache.getInstance().getGuideInfoData().setCompany(text);
                    break;
                case "email":
                    LoginGuideCache.getInstance().getGuideInfoData().setEmail(text);
                    break;
                default:
                    break;
            }
            LoginGuideCache.getInstance().encodeInfo();
            updateNextButton();
        }

        // Moves on to the field that follows the given one; returns whether it did
        @Override
        public boolean onNextField(String fieldName) {
            boolean result = true;
            // Tab order is name, company, title, email, matching the order the fields are added to
            // fieldLayout. It returns false when the target is already editing, or when the
            // current field is email or unknown, leaving the default IME handling in place.
            switch (fieldName) {
                case "name":
                    if (!companyField.isEditing()) {
                        companyField.callOnClick();
                    } else {
                        result = false;
                    }
                    break;
                case "company":
                    if (!titleField.isEditing()) {
                        titleField.callOnClick();
                    } else {
                        result = false;
                    }
                    break;
                case "title":
                    if (!emailField.isEditing()) {
                        emailField.callOnClick();
                    } else {
                        result = false;
                    }
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public void onEditDone() {
        }
    };

    static void openLoginPage(GuideDigitalInfoActivity activity) {
        activity.startActivity(new Intent(activity, GuideLoginActivity.class));
    }

    private void updateNextButton() {

        // isAllFieldsFilled is evaluated twice per call, once for the background and once for the
        // text colour. Valid fields give the blue style with white text; otherwise grey with
        // light-grey text.
        nextButton.setBackgroundResource(isAllFieldsFilled()?R.drawable
                .shape_rect_bg_1da9ff_24:R.drawable.shape_rect_bg_e5e5e5_24);
        nextButton.setTextColor(isAllFieldsFilled()? getColor(R.color.color_ffffff):getColor
                (R.color
                .color_cccccc));
    }

    private boolean isAllFieldsFilled() {
        // All four fields must pass isValid; one empty or invalid field keeps the button in its
        // disabled style.
        return companyField.isValid() && nameField.isValid() && emailField.isValid() && titleField.isValid();
    }


    /**
     * The base class may exit immediately or show a confirmation dialog. The cached info is
     * cleared as soon as skip is tapped, before the dialog is answered.
     */
    @Override
    protected final void confirmSkip() {
        super.confirmSkip();
        new Handler().postDelayed(() -> hideKeyboard(GuideDigitalInfoActivity.this), 200L);
        LogAgent.action("CCCreateDigitalCardOS", "click_skip", null);
        LoginGuideCache.getInstance().clearInfo();
    }

    @Override
    public void onInputFocusChanged(ClearEditText editText, boolean hasFocus) {
        // Focus loss is ignored, so focusedInput keeps pointing at the last field that had focus.
        if (hasFocus) {
            focusedInput = editText;
            LogAgent.trace("CCCreateDigitalCardOS", "click_input_box", null);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of the paper-card scan started by scanCardButton.
                case 111:
                    boolean isSuccess = false;
                    BCREngine.ResultCard resultCard = null;
                    ArrayList<CharSequence> emails = new ArrayList<>();
                    ArrayList<CharSequence> bizTitles = new ArrayList<>();
                    ArrayList<CharSequence> companys = new ArrayList<>();
                    String name = "";
                    String imgPath = "";
                    String trimPath = "";
                    if (data != null) {
                        if (data.getSerializableExtra("result_card_object") != null) {
                            resultCard = (BCREngine.ResultCard) data.getSerializableExtra("result_card_object");
                            if (resultCard != null && resultCard.getItems() != null) {

                                BCREngine.ResultItem[] resultItems = resultCard.getItems();
                                // Items are sorted by LineType: 0 goes to the name, 7 to the
                                // emails, 9 to the titles and 10 to the companies. A later type-0
                                // item overwrites an earlier name, while only the first email,
                                // title and company are used below.
                                for (BCREngine.ResultItem item : resultItems) {
                                    if (item.LineType == 0) {
                                        name = item.getContent();
                                    } else if (item.LineType == 7) {
                                        emails.add(item.getContent());
                                    } else if (item.LineType == 9) {
                                        bizTitles.add(item.getContent());
                                    } else if (item.LineType == 10) {
                                        companys.add(item.getContent());
                                    }
                                }
                            }
                        }

                        // Missing extras become empty strings, so the cache never receives a null
                        // path from this branch.
                        imgPath = TextUtils.isEmpty(data.getStringExtra("image_path")) ? "" : data.getStringExtra("image_path");
                        trimPath = TextUtils.isEmpty(data.getStringExtra("trimed_image_path")) ? "" : data.getStringExtra("trimed_image_path");
                    }


                    // Each field is overwritten only when the scan found a value for it. For
                    // example, a card with two emails and no name fills email with the first
                    // address, marks success and leaves the typed name unchanged.
                    if (bizTitles.size() > 0) {
                        titleField.setValue((String) bizTitles.get(0));
                        isSuccess = true;
                    }

                    if (companys.size() > 0) {
                        companyField.setValue((String) companys.get(0));
                        isSuccess = true;
                    }

                    if (emails.size() > 0) {
                        emailField.setValue((String) emails.get(0));
                        isSuccess = true;
                    }

                    if (!TextUtils.isEmpty(name)) {
                        nameField.setValue(name);
                        isSuccess = true;
                    }

                    // Image paths are stored only when at least one field was recognised; when
                    // nothing was found, a toast is shown and the cache is left as it was.
                    if (isSuccess) {
                        //视为成功识别到名片
                        LoginGuideCache.getInstance().getGuideInfoData().setTrimPath(trimPath);
                        LoginGuideCache.getInstance().getGuideInfoData().setOriginPath(imgPath);
                        LoginGuideCache.getInstance().encodeInfo();
                    } else {
                        Toast.makeText(this, R.string.cc_base_6_13_recognize_failed, Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Result of ChooseImageActivity, launched from the permission callback; the picked
                // image's URI goes straight to the cropper.
                case 206:
                    Uri path = data.getData();
                    if (path != null) {
                        startCrop(path);
                    }
                    break;
                // Camera capture result: the image was written to photoFile, which was prepared in
                // the request-123 permission branch.
                case 207:
                    if (photoFile != null) {
                        startCrop(Uri.fromFile(photoFile));
                    }
                    break;
                // The cropped file is shown in whichever avatar view matches avatar type 2
                // (square) or any other type (rectangle), and its path is stored and persisted.
                case UCrop.REQUEST_CROP:
                    Uri output = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                    if (output != null) {
                        LoginGuideCache.getInstance().getGuideInfoData().setPhotoPath(output.getPath());
                        // Util.updateImageFile is called on the crop output before Glide loads it.
                        // DiskCacheStrategy.ALL with a fixed crop file path means Glide's cache is
                        // keyed by that path.
                        Util.updateImageFile(output.getPath());
                        ImageView imageView = LoginGuideCache.getInstance().getAvatarType()
                                == 2 ? squareAvatar : rectAvatar;
                        Glide.with(this).load(output.getPath()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new CenterCrop(), new RoundedCorners(6)).dontAnimate().into(imageView);
                        LoginGuideCache.getInstance().getGuideInfoData().setPhotoPath(output.getPath());
                        LoginGuideCache.getInstance().encodeInfo();
                    } else {
                        Util.showToast(this, 1, getString(R.string.cc_base_6_1_style_crop_image_error));
                    }
                    break;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        LogAgent.action("CCCreateDigitalCardOS", "click_back", null);
        super.onBackPressed();
        LoginGuideCache.getInstance().encodeStep(0);
        LoginGuideCache.getInstance().clearInfo();
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_guide_digital_info);
        // Passing 1 means the back icon shows outside the new create-card flow as well.
        initTopBar(1);
        // The page view records whether the user is logged in (1 or 0) and which flow ("new" or
        // "old") is active.
        LogAgent.pageView("CCCreateDigitalCardOS", LogAgent.json()
                .add("islogin", !Util.isNotLoggedIn(this) ? 1 : 0)
                .add("flow_path", LoginGuideCache.getInstance().isInCreateCardNewProcess ? "new" : "old").get());
        rectAvatarLayout = findViewById(R.id.rl_avatar_rectange);
        squareAvatarLayout = findViewById(R.id.rl_avatar_square);

        rectAvatar = findViewById(R.id.iv_avatar_rectange);
        squareAvatar = findViewById(R.id.iv_avatar_square);

        scanCardButton = findViewById(R.id.ll_scan_card);
        nextButton = findViewById(R.id.tv_next);

        // Each field starts with the cached value, so earlier input is restored. Only the name
        // field is created with the flag set to true.
        nameField = new EditShrinkText(this, getString(R.string.cc_base_6_18_card_edit_full_name), LoginGuideCache.getInstance().getGuideInfoData().getName(), true);
        emailField = new EditShrinkText(this, getString(R.string.cc_base_6_23_input_email_contact_others), LoginGuideCache.getInstance().getGuideInfoData().getEmail(), false);
        titleField = new EditShrinkText(this, getString(R.string.cc_base_6_23_input_job_title), LoginGuideCache.getInstance().getGuideInfoData().getTitle(), false);
        companyField = new EditShrinkText(this, getString(R.string.cc_base_6_23_input_company), LoginGuideCache.getInstance().getGuideInfoData().getCompany(), false);

        // These keys must match the case labels in fieldListener, or edits would not reach the
        // cache.
        nameField.setOnValueChangeListener(fieldListener, "name");
        companyField.setOnValueChangeListener(fieldListener, "company");
        titleField.setOnValueChangeListener(fieldListener, "title");
        emailField.setOnValueChangeListener(fieldListener, "email");

        titleField.setFocusChangeListener(this);
        emailField.setFocusChangeListener(this);
        companyField.setFocusChangeListener(this);
        nameField.setFocusChangeListener(this);
        fieldLayout = findViewById(R.id.ll_field);
        // Order of addView sets the on-screen order, and onNextField follows it.
        fieldLayout.addView(nameField);
        fieldLayout.addView(companyField);
        fieldLayout.addView(titleField);
        fieldLayout.addView(emailField);


        cropCachePath = PathConstants.SDCARD + "/bcr/card_style_cache_crop.jpg";


        // Avatar type 0 hides both photo slots; 1 shows the rectangular slot; 2 shows the square
        // slot. Other values leave the layout's default visibility.
        switch (LoginGuideCache.getInstance().getAvatarType()) {
            case 0:
                rectAvatarLayout.setVisibility(View.GONE);
                squareAvatarLayout.setVisibility(View.GONE);
                break;
            case 1:
                squareAvatarLayout.setVisibility(View.GONE);
                rectAvatarLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                squareAvatarLayout.setVisibility(View.VISIBLE);
                rectAvatarLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // A photo chosen earlier is reloaded with the same transform used after cropping, so the
        // avatar looks the same on return.
        if (!TextUtils.isEmpty(LoginGuideCache.getInstance().getGuideInfoData().getPhotoPath())) {
            ImageView imageView = LoginGuideCache.getInstance().getAvatarType() == 2 ? squareAvatar : rectAvatar;
            Glide.with(this).load(LoginGuideCache.getInstance().getGuideInfoData().getPhotoPath()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CenterCrop(), new RoundedCorners(6)).dontAnimate().into(imageView);
        }

        // Scanning can overwrite typed fields, so the capture screen is launched only after the
        // warning dialog is confirmed, with request code 111.
        scanCardButton.setOnClickListener(v -> {
            hideKeyboardDelayed(GuideDigitalInfoActivity.this);
            LogAgent.trace("CCCreateDigitalCardOS", "show_ecard_info_overwrite", null);
            LogAgent.action("CCCreateDigitalCardOS", "click_scan_paper_cards", null);
            new AlertDialog.Builder(GuideDigitalInfoActivity.this)
                    .setMessage(R.string.cc_base_6_19_guide_scan_card_warming)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        LogAgent.action("CCCreateDigitalCardOS", "click_ecard_info_overwrite_confirm", null);
                        Intent captureIntent = new Intent(GuideDigitalInfoActivity.this, BcrCaptureActivity.class);
                        captureIntent.putExtra("FROM_PRE_ADD", true);
                        captureIntent.putExtra("add_my_card", true);
                        captureIntent.putExtra("EXTRA_SHOW_SETTINGS", false);
                        startActivityForResult(captureIntent, 111);
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.cancel, new ConfirmOverwriteCancelListener())
                    .create().show();
        });

        nextButton.setOnClickListener(v -> {
            hideKeyboardDelayed(GuideDigitalInfoActivity.this);
            LogAgent.action("CCCreateDigitalCardOS", "click_next_step", null);
            // Field values are copied into the cache again before moving on, so the cache holds
            // the final values even if a change callback was missed.
            if (isAllFieldsFilled()) {
                LoginGuideCache.getInstance().getGuideInfoData().setTitle(titleField.getValue());
                LoginGuideCache.getInstance().getGuideInfoData().setCompany(companyField.getValue());
                LoginGuideCache.getInstance().getGuideInfoData().setEmail(emailField.getValue());
                LoginGuideCache.getInstance().getGuideInfoData().setName(nameField.getValue());
                LoginGuideCache.getInstance().encodeInfo();
                if (Util.isNotLoggedIn(GuideDigitalInfoActivity.this)) {
                    openLoginPage(GuideDigitalInfoActivity.this);
                } else {
                    // Step 2 is recorded only on the logged-in path; the signed-out path leaves
                    // the step to the login screen.
                    LoginGuideCache.getInstance().encodeStep(2);
                    LoginRouter.goNext(this);
                }
            } else {
                Toast.makeText(this, R.string.cc_base_6_19_guide_fillin_required, Toast.LENGTH_LONG).show();
            }
        });
        rectAvatarLayout.setOnClickListener(avatarClickListener);
        squareAvatarLayout.setOnClickListener(avatarClickListener);
        // Sets the button's initial style from the restored field values.
        updateNextButton();

        // When the cache asks for auto-scroll from step 1, the login screen is opened straight
        // away on top of this one.
        if (LoginGuideCache.getInstance().needAutoScroll(1)) {
            startActivity(new Intent(this, GuideLoginActivity.class));
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
        switch (requestCode) {
            // With the media-permission model, either full image access or user-selected visual
            // media access is enough to open the chooser. Otherwise the chooser is started once
            // for each permission in the result that is granted.
            case 9999:  //电子名片头像set
                // Skipped when the callback has no results or the activity is no longer valid.
                if (grantResults.length > 0 && !DisplayUtil.isActivityInvalid(this)) {
                    if (PermissionRequester.useMediaPermissions()) {
                        if (PermissionChecker.checkSelfPermission(this, PermissionRequester.getImagePermission())
                                == PackageManager.PERMISSION_GRANTED
                                || PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                                == PackageManager.PERMISSION_GRANTED) {
                            ChooseImageActivity.startChooseImage(206, this);
                        }
                    } else {
                        for (int i = 0; i < permissions.length; i++) {
                            if (PermissionChecker.checkSelfPermission(this, permissions[i]) ==
                                    PackageManager.PERMISSION_GRANTED) {
                                ChooseImageActivity.startChooseImage(206, this);
                            }
                        }
                    }
                }
                break;
            // For the first CAMERA entry that is granted, a uniquely named JPEG is prepared in the
            // temp photo folder, attached to the capture intent and started with request 207. The
            // inner break stops further launches.
            case 123:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (TextUtils.equals(permission, Manifest.permission.CAMERA)
                                && PermissionChecker.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                File tempFile = new File(PathConstants.TEMP_PHOTO_DIR);
                                tempFile.mkdirs();
                                photoFile = new File(tempFile, Util.generateFileName() + ".jpg");
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                                CommonUtils.attachFileUri(this, photoFile, takePictureIntent);
                                startActivityForResult(takePictureIntent, 207);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The cached ratio is scaled by 3 and reduced for the aspect ratio, while the scaled values
     * cap the result size. For example, a ratio of 16 by 9 gives 48 by 27, which reduces by 3 back
     * to 16:9, with output limited to 48 by 27 pixels.
     */
    private void startCrop(Uri uri) {
        int width = LoginGuideCache.getInstance().getImageRatioWidth() * 3;
        int height = LoginGuideCache.getInstance().getImageRatioHeight() * 3;
        // reduce to the simplest aspect ratio
        int max = CardEditShareState.gcd(width, height);
        int finalWidth = width / max;
        int finalHeight = height / max;

        // The output always goes to the same cache file, so each crop replaces the previous one on
        // disk.
        UCrop uc = UCrop.of(uri, Uri.fromFile(new File(cropCachePath)));
        uc.withAspectRatio(finalWidth, finalHeight);
        uc.withMaxResultSize(width, height);

        uc.start(this);
    }


    @Override
    protected final void onResume() {
        super.onResume();
        // Step 1 is recorded every time the screen returns, which overrides any step written
        // before.
        LoginGuideCache.getInstance().encodeStep(1);
    }

    @Override
    protected final void onResumeFragments() {
        // Runs on every resume, so the 16 dp bottom margin is set again each time rather than
        // added up.
        super.onResumeFragments();
        EditShrinkText arrays[] = new EditShrinkText[]{nameField, emailField, titleField, companyField};
        for (EditShrinkText item : arrays){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
            layoutParams.bottomMargin = (int) DisplayUtil.dpToPx(16);
            item.setLayoutParams(layoutParams);
        }
        // Only the first three fields get the NEXT action; email is last in the chain and keeps
        // its default action.
        nameField.setImeiAction(EditorInfo.IME_ACTION_NEXT);
        companyField.setImeiAction(EditorInfo.IME_ACTION_NEXT);
        titleField.setImeiAction(EditorInfo.IME_ACTION_NEXT);
    }
}
