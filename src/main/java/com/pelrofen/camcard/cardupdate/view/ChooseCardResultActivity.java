/*
 * Shows the user's saved front card image, rotated by the angle passed in, with one button that
 * opens the card view for the card id from the intent. The image is always read from
 * mycard_front.jpg in the account's profile directory. Back is disabled, so done is the only way
 * out.
 */
package com.pelrofen.camcard.cardupdate.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.fragment.MyCardViewFragment;

import app.util.AppUtils;

import java.io.File;

public class ChooseCardResultActivity extends ActionBarActivity implements View.OnClickListener {
    public static String EXTRA_IMAGE_ROTATION_KEY = "EXTRA_IMAGE_ROTATION";
    public static String EXTRA_CARD_ID_KEY = "EXTRA_CARD_ID";
    private Button btnDone;
    private int rotation = 0;
    private ImageView imageView;
    /**
     * Defaults to -1 when the extra is missing, which leaves the done button with no effect.
     */
    private long cardId;
    private String imagePath;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_done:
            // The card view is opened and this screen closed only for a positive card id.
            if (cardId > 0) {
                Intent intent = new Intent(this, MyCardViewFragment.Activity.class);
                intent.putExtra("contact_id", cardId);
                
                startActivity(intent);
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_card_result);

        if (getActionBarCompat() != null) {
            getActionBarCompat().setDisplayHomeAsUpEnabled(false);
        }

        btnDone = (Button) findViewById(R.id.btn_done);
        imageView = (ImageView) findViewById(R.id.iv_diaplay);
        btnDone.setOnClickListener(this);

        Intent intent = getIntent();
        rotation = intent.getIntExtra(EXTRA_IMAGE_ROTATION_KEY, 0);
        cardId = intent.getLongExtra(EXTRA_CARD_ID_KEY, -1);
        imagePath = AppUtils.appendAndBuild(
                new StringBuilder().append(BcrApplication.getProfileDir((BcrApplication) getApplicationContext())),
                File.separator, "mycard_front.jpg");
        
        // The bitmap is loaded and rotated on the UI thread before the screen is shown.
        Bitmap bitmap = Util.loadBitmap(imagePath, (BitmapFactory.Options) null, rotation);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The empty override keeps the back key from closing this screen.
     */
    @Override
    public void onBackPressed() {
    }

}
