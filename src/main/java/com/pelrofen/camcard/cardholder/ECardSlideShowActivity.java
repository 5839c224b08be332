/*
 * Shows a card's front or back image full-screen, loading each side from the path and rotation
 * passed in the launching intent. onCreate picks the starting side from show_front and falls back
 * to the other side when the requested one has no path. The switch text is visible only when both
 * sides exist, and a tap flips between them.
 */
package com.pelrofen.camcard.cardholder;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.view.CustomImageView;

public class ECardSlideShowActivity extends FragmentActivity implements View.OnClickListener{
	private static String frontImageKey = "front_Image";
	private static String backImageKey = "back_Image";
	private static String frontRotationKey = "FRONT_IMAGE_ROTATION";
	private static String backRotationKey = "BACK_IMAGE_ROTATION";
	private static String showFrontKey = "show_front";

	private CustomImageView imageView;
	private TextView switchImageText;

	private String frontImagePath;
	private String backImagePath;
	private int frontRotation;
	private int backRotation;

	/**
	 * showFront is the requested starting side; showingFront tracks which side is on screen and
	 * drives the switch.
	 */
	private boolean showFront = true;
	private boolean showingFront = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_elec_card_slide_show);

		Intent it = getIntent();
		if(it != null){
			frontImagePath = it.getStringExtra(frontImageKey);
			backImagePath = it.getStringExtra(backImageKey);
			showFront = it.getBooleanExtra(showFrontKey, true);
			frontRotation = it.getIntExtra(frontRotationKey, 0);
			backRotation = it.getIntExtra(backRotationKey, 0);
		}

		imageView = (CustomImageView) findViewById(R.id.imageview);
		switchImageText = (TextView) findViewById(R.id.tv_switch_image);
		switchImageText.setOnClickListener(this);

		imageView.setScrollEnabled(true);

		// For example, show_front false with only a front path loads the front and hides the
		// switch text. With neither path, nothing is loaded.
		if(showFront){
			if(!TextUtils.isEmpty(frontImagePath)){
				showFrontImage();
			}else if(!TextUtils.isEmpty(backImagePath)){
				showBackImage();
			}
		}else{
			if(!TextUtils.isEmpty(backImagePath)){
				showBackImage();
			}else if(!TextUtils.isEmpty(frontImagePath)){
				showFrontImage();
			}
		}
	}

	private void showFrontImage(){
		showingFront = true;
		BitmapFactory.Options option = new BitmapFactory.Options();
		imageView.setBitmap(Util.loadBitmap(frontImagePath, option, frontRotation), true);
		// The hint names the side that a tap will reveal.
		if(!TextUtils.isEmpty(backImagePath)){
			switchImageText.setText(R.string.view_backside_card_hint);
			switchImageText.setVisibility(View.VISIBLE);
		}else{
			switchImageText.setVisibility(View.GONE);
		}
	}

	private void showBackImage(){
		showingFront = false;
		BitmapFactory.Options option = new BitmapFactory.Options();
		imageView.setBitmap(Util.loadBitmap(backImagePath, option, backRotation), true);
		if(!TextUtils.isEmpty(frontImagePath)){
			switchImageText.setText(R.string.view_frontside_card_hint);
			switchImageText.setVisibility(View.VISIBLE);
		}else{
			switchImageText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The text is visible only when both paths are set, so the opposite side always has a path
		// here. The label then names the side that just went out of view.
		if(v.getId() == R.id.tv_switch_image){
			BitmapFactory.Options option = new BitmapFactory.Options();
			imageView.setBitmap(showingFront ? Util.loadBitmap(backImagePath, option, backRotation) : Util.loadBitmap(frontImagePath, option, frontRotation), true);
			showingFront = !showingFront;
			switchImageText.setText(showingFront ? R.string.view_backside_card_hint : R.string.view_frontside_card_hint);
		}
	}
}
