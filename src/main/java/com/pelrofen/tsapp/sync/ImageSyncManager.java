/*
 * Restores the card images, thumbnails and vcf files that contacts point to when those files are
 * missing on disk. checkImages first creates the image and thumbnail directories, then runs
 * syncContactPhotos and syncCardPhotos in that order. startCheckThread runs the work on a
 * minimum-priority thread and uses threadStarted to skip new starts while a check is pending. All
 * of the work reads the static context, so getInstance must be called with a context before any
 * sync runs.
 */
package com.pelrofen.tsapp.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.VCardUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import app.card.render.CardRenderer;
import app.template.Template;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Check the cached image files to see whether they exist.
 *
 */

@Deprecated
public class ImageSyncManager {
	/**
	 * Holds the most recently started check thread; each start replaces it.
	 */
	Thread thread;
	/**
	 * Overwritten by every getInstance call, so the context from the latest caller is the one the
	 * sync methods use.
	 */
	static Context context;
	static ImageSyncManager instance = new ImageSyncManager(); 
	/**
	 * Set by startCheckThread and cleared only in the finally block of checkImages.
	 */
	private boolean threadStarted = false;
	
	/**
	 * Synchronized so that two checks on the shared instance never run at the same time.
	 */
	final synchronized void checkImages() {
		Util.d("CheckImageThread", "check ");
		File dir = new File(PathConstants.imgsDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		dir = new File(PathConstants.thumbnailDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			syncContactPhotos();
			syncCardPhotos();
		} finally {
			threadStarted = false;
		}
	}
	
	
	/**
	 * Per-contact snapshot that is gathered before any file work starts; rowId stays -1 when the
	 * contact has no photo row.
	 */
	public static class PhotoInfo {
		String photoPath;
		String thumbPath;
		String vcardPath;
		long contactId;
		int rotation;
		String sourceUrl;
		long rowId = -1;
		public PhotoInfo(long contactId, String photoPath, String thumbPath, 
				String vcardPath, int rotation, String sourceUrl, long rowId) {
			this.contactId = contactId;
			this.photoPath = photoPath;
			this.thumbPath = thumbPath;
			this.vcardPath = vcardPath;
			this.rotation = rotation;
			this.sourceUrl = sourceUrl;
			this.rowId = rowId;
		}
	}
	
	void syncContactPhotos() {
		BcrApplication app = (BcrApplication) context.getApplicationContext();
        long accountId = app.getCurrentAccountId();
        // An account id of zero or below means there is no current account, so there is nothing to
        // check.
        if (accountId <= 0) {
        	return;
        }
        
        ContentResolver resolver = context.getContentResolver();
        // Get the contacts of the current account that have a source url row.
        Cursor mainCursor = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, 
        		new String[] {
        			"contact_id",
        		}, 
        		"content_mimetype=14 AND contact_id IN ( SELECT _id FROM contacts WHERE sync_account_id="
        				+ accountId + ")", null,
        				null);
        
        List<PhotoInfo> pinfos = new ArrayList<ImageSyncManager.PhotoInfo>();
        
        if (mainCursor != null) {
        	while (mainCursor.moveToNext()) {
        		// Reset for each contact so that values from the previous contact do not carry
        		// over.
        		String vcardPath = null, sourceUrl = null;
        		long id = mainCursor.getLong(0);
        		Cursor c = resolver.query(
        				ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
        						id),
        						new String[] {
        							"content_mimetype",
        							"data1",
        							"data5",
        							"data4",
        							"_id",
        						}, 
        						"content_mimetype IN(12,14,15)",
        						null, null);
        		
        		if (c != null) {
        			long rowId = -1;
        			int rotation = 0;
        			String photoPath = null, thumbPath = null;
        			// If a contact has several rows of one mimetype, the values from the last row
        			// read win.
        			while (c.moveToNext()) {
        				int mimetype = c.getInt(0);
        				// 12: photo row, 15: vcard path, 14: source url
        				if (mimetype == 12) {        					
        					rowId = c.getLong(4);
        					photoPath = c.getString(1);
        					thumbPath = c.getString(2);
        					rotation = c.getInt(3);        					
        				} else {
        					if (mimetype == 15) {
        						vcardPath = c.getString(1);
        					} else if (mimetype == 14){
        						sourceUrl = c.getString(1);
        					}
        				}
        			}
        			// Added even when no photo row was found, so that the missing photo can be
        			// rendered below.
        			pinfos.add(new PhotoInfo(id, photoPath, thumbPath,
        					vcardPath, rotation, sourceUrl, rowId));
        			c.close();
        		}
        	}
        	mainCursor.close();
        }
        
        // Loads the bundled card.zip only when the renderer has no templates; a failure is only
        // logged, and rendering errors later are caught per contact.
        try {
			List<Template> cardTemplates = CardRenderer.getTemplates();
			
			if (cardTemplates == null || cardTemplates.size() < 1) {
				CardRenderer.loadTemplates(null, context.getAssets().open("card.zip"));
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}	
		
		
		// Reused for every contact and cleared before each use.
		ContentValues values = new ContentValues();
		
		for (PhotoInfo photoInfo : pinfos) {
			try {
				if (TextUtils.isEmpty(photoInfo.photoPath)) {
					photoInfo.photoPath = PathConstants.imgsDir + Util.generateFileName();
				}
				File f = new File(photoInfo.photoPath);
				
				if (TextUtils.isEmpty(photoInfo.thumbPath)) {
					// The thumbnail reuses the photo's file name, so a photo named N gets the
					// thumbnail path thumbnailDir + N.
					photoInfo.thumbPath = PathConstants.thumbnailDir + f.getName();
				}
				
				File f2 = new File(photoInfo.thumbPath);
				
				// If the photo exists, only a missing thumbnail is rebuilt; if the photo is
				// missing, the card is rendered again from the contact's data.
				if (f.exists()) {
					if (!f2.exists()) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						Bitmap photo = null;
						photo = Util.loadBitmap(photoInfo.photoPath,								
								opts, photoInfo.rotation);
						if (photo != null) {			
							
							values.clear();
							values.put("data5", photoInfo.thumbPath);
							Bitmap b = Util.createThumbnail(photo, photoInfo.rotation);
							Util.saveBitmap(photoInfo.thumbPath, b);
							photo.recycle();
							b.recycle();																					
													
							// Only an existing photo row gets its new thumbnail path here.
							if (photoInfo.rowId > 0) {
								resolver.update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
										values, "_id=" + photoInfo.rowId, null);
							}
						}	
					}
				} else {					
					
					values.clear();
					values.put("data1", photoInfo.photoPath);
					// data4 holds the rotation (read as column 3 above), and it is stored as 0 for
					// the newly rendered image.
					values.put("data4", 0);
					
					Bitmap b = CardRenderer.renderByName(VCardUtil.fillEntryFromContact(context,
							photoInfo.contactId, null), photoInfo.sourceUrl);							
					Util.saveBitmap(photoInfo.photoPath, b, 85);
					if (b != null) {													
						// The thumbnail path is recorded only when rendering produced a bitmap.
						values.put("data5", photoInfo.thumbPath);
						Bitmap b1 = Util.createThumbnail(b, photoInfo.rotation);													
						Util.saveBitmap(photoInfo.thumbPath, b1);
						b.recycle();
						b1.recycle();
					}

					// Updates the existing photo row, or inserts a new mimetype 12 row for the
					// contact when rowId is still -1.
					if (photoInfo.rowId > 0) {
						resolver.update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values, 
								"_id=" + photoInfo.rowId, null);
					} else {
						values.put("content_mimetype", 12);
						values.put("contact_id", photoInfo.contactId);
						resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
					}
				}
				
				// Fetch the card again when its vcf file is missing.
				if (!TextUtils.isEmpty(photoInfo.vcardPath) && !new File(photoInfo.vcardPath).exists()) {
					savePhotoFromCard(context, photoInfo.contactId, photoInfo.vcardPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Returns early while a previous check has not yet cleared the flag.
	 */
	public void startCheckThread() {
		if (threadStarted) {
			return;
		}
		threadStarted = true;
		Runnable r = new DelegatingRunnable(this);		
		thread = new Thread(r, "CheckImageThread");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}	
	
	public static ImageSyncManager getInstance(Context c){
		context = c;
		return instance;
	}
	
	/**
	 * Downloads the contact's vcard, decodes the first embedded photo and writes it as a bitmap to
	 * outFile. It returns silently when there is no network, no url, no download, no parsed entry
	 * or no photo.
	 */
	private void savePhotoFromCard(Context context, long contactId, String outFile) {
		if (Util.isNetworkUnavailable(context)) {
			return;
		}
		String url = CardUpdateHelper.getVCardUrl(context, contactId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		
		String vCard = FileDownloader.downloadVCF(context, url);
		if (vCard == null) {
			return;
		}
		com.pelrofen.vcard.VCardEntry ventry = VCard.parseOneCard(vCard.getBytes());
		if (ventry == null) {
			return;
		}
		
		List<VCardEntry.PhotoData> pList = ventry
				.getPhotoList();
		if (pList == null || pList.size() < 1) {
			return;
		}

		// Only the first photo in the card is used.
		byte[] photoData = pList.get(0).photoBytes;
		Bitmap b1;

		if (photoData != null) {
			try {
				b1 = BitmapFactory.decodeByteArray(photoData, 0,
						photoData.length);

				Util.saveBitmap(outFile, b1);
				b1.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Scans vcard rows (mimetype 15) whose data4 is null, across all accounts. For each one whose
	 * path is set but whose file is missing, it calls savePhotoFromCard.
	 */
	void syncCardPhotos() {
   	 ContentResolver resolver = context.getContentResolver();
        // Get the vcard rows that have no data4 value yet.
        Cursor mainCursor = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, 
        		new String[] {
        			"contact_id",
        			"data1",
        		}, 
        		"content_mimetype=15 AND data4 IS NULL",
        				null,
        				null);
        if (mainCursor != null) {
        	while (mainCursor.moveToNext()) {
        		long contactId = mainCursor.getLong(0);
        		String vcardPath = mainCursor.getString(1);
        		if (!TextUtils.isEmpty(vcardPath) && !AppUtils.fileExists(vcardPath)) {
        			savePhotoFromCard(context, contactId, vcardPath);
				}        		        		
        	}
        	mainCursor.close();
        }
	}
}
