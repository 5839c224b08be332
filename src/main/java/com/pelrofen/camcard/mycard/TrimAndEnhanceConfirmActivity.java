/*
 * Shows a captured card picture and lets the user either keep it or capture it again. onCreate
 * reads the recognized card, the image path and the save-menu flag from the intent, loads the
 * picture into the image view, and sends both buttons to onClick. Confirm hands all three values
 * to CardSaveTask. Retake starts the capture again with the same save-menu flag and closes this
 * screen.
 */
package com.pelrofen.camcard.mycard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.view.CustomImageView;

/**
 * Shows the trimmed picture of the user's own card after its capture: confirm saves it as the
 * account's my-card (CardSaveTask), retake opens the capture again.
 */
public class TrimAndEnhanceConfirmActivity extends ActionBarActivity implements View.OnClickListener {

    ImageLoader2 imageLoader;
    private BCREngine.ResultCard resultCard;
    private String imagePath;
    /**
     * This flag is passed on unchanged on both paths, so a retake keeps the caller's choice.
     */
    private boolean needShowSaveMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trim_enhance_confirm);
        Intent intent = getIntent();
        resultCard = (BCREngine.ResultCard) intent.getSerializableExtra("result_card_object");
        imagePath = intent.getStringExtra("image_path");
        needShowSaveMenu = intent.getBooleanExtra("IS_NEED_SHOW_SAVE_MENU", false);

        CustomImageView imageView = (CustomImageView) findViewById(R.id.trim_confirm_image);
        // The Handler is created in onCreate, so it is bound to the main thread's looper.
        imageLoader = ImageLoader2.newInstance(new Handler());
        imageLoader.load(imagePath, imageView, 0, 1, new BitmapLoadCallback(this, imageView, imagePath));
        findViewById(R.id.btn_trim_retake).setOnClickListener(this);
        findViewById(R.id.btn_trim_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_trim_confirm) {
            new CardSaveTask(this, resultCard, imagePath, null, needShowSaveMenu).execute();
        } else {
            MyCardBindHelper.startCaptureCard(this, true, 0, needShowSaveMenu);
            // Finishing after the capture starts keeps this confirm screen from staying behind it.
            finish();
        }
    }
}
