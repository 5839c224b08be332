/*
 * Shows one note image in full. onCreate loads the bitmap for the intent's noteId (-1 if the extra
 * is absent) through NoteUtil and closes at once if none is returned. onDestroy recycles that
 * bitmap.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.view.CustomImageView;

public class NoteSlideShowActivity extends ActionBarActivity {
	
	private Bitmap noteBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noteslide);
		
		Intent intent = this.getIntent();
		long noteId = intent.getLongExtra("noteId", -1);
		
		final CustomImageView customImageView = (CustomImageView) findViewById(R.id.noteslide_imageView);
		
		noteBitmap = NoteUtil.getNoteImage(this,noteId);
		if(noteBitmap != null) {
			customImageView.setBitmap(noteBitmap);
		} else {
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The null check covers the early close in onCreate. Recycling happens before
		// super.onDestroy, and the bitmap must not be drawn after that.
		if(noteBitmap != null)
			noteBitmap.recycle();
		super.onDestroy();
	}

}
