/*
 * Previews an image for a contact note and, on save, stores it with its thumbnail as an image
 * note. The image path and rotation come from the intent, and an ImageLoadTask loads the image
 * sized to the note item height. Save and back both check the image file before deciding whether
 * to save, discard or just close.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.CardDataCleaner;
import com.pelrofen.view.CustomImageView;

import java.io.File;

public class AddImageNoteActivity extends ActionBarActivity {
	private long contactId;
	String imagePath = "";
	String thumbPath = "";
	CustomImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addimagenote);
		getSupportActionBar().setTitle(getString(R.string.c_note_title_add_image));

		imageView = (CustomImageView) findViewById(R.id.note_addImage_imageView);

		Intent it = getIntent();
		// Defaults to -1 when the intent has no contact id. image_type is read as the rotation
		// degree passed to the loader.
		contactId = it.getLongExtra("contact_id", -1);
		String path = it.getStringExtra("image_path");
		int degree = it.getIntExtra("image_type", 0);

		ImageLoadTask imageTask = new ImageLoadTask(this, this, path, degree, getResources().getDimensionPixelSize(R.dimen.note_item_image_height));

		imageTask.execute();
	}





	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_note_add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == android.R.id.home) {

			confirmExit();

		} else if (i == R.id.save) {
			File imgFile = new File(imagePath);
			File thumbFile = new File(thumbPath);
			// Saves only when both the image and its thumbnail exist; otherwise both paths are
			// deleted. The screen closes either way.
			if(imgFile.exists() && thumbFile.exists()){
				saveNote();
			}else{
				CardDataCleaner.deleteFile(imagePath);
				CardDataCleaner.deleteFile(thumbPath);
			}
			finish();
		}

		return true;
	}



	private void confirmExit(){
		File imgFile = new File(imagePath);
		// Asks before discarding only when the image file exists.
		if(imgFile.exists()){
			CardDataCleaner.showDiscardDialog(this, new DiscardImageListener(this));
		}else{
			finish();
		}
		
		

	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	final void saveNote(){
	    // Marks the contact's sync state before inserting the note, which is timestamped with the
	    // current time.
	    ProviderSyncHelper.updateSyncState(this, contactId, 3, true);
        CardDataCleaner.addImageNote(this, contactId, imagePath, thumbPath, java.lang.System.currentTimeMillis());
	}
}
