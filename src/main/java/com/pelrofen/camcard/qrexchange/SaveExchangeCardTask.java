/*
 * Imports a business card received through a URI carrying a profile_key into the local contacts on
 * a background thread, with a progress dialog shown until it finishes. doInBackground checks the
 * key, gets an account token if none is present, unpacks the card files for that key and reads the
 * first vCard entry. It returns the existing contact id when the entry's uid is already known.
 * Otherwise it gathers front and back images, rendering a default front from bundled templates
 * when none exists, and imports the entry. onPostExecute turns the resulting id into a card view,
 * a dialog or a failure toast.
 */
package com.pelrofen.camcard.qrexchange;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.card.render.CardRenderer;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardholder.ContactInfo2;
import com.pelrofen.camcard.cardholder.UnZipCardFileActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The Long result is a contact id: positive on success, -1 on any failure, and -10 when the URI
 * has no profile_key.
 */
public class SaveExchangeCardTask extends AsyncTask<String, Void, Long> {
    private Uri uri = null;
    private Context context = null;
    private ProgressDialog2 progressDialog = null;

    public SaveExchangeCardTask(Context context,Uri uri){
        this.context = context;
        this.uri     = uri;
    }
    
    private String getFileName(String filePath){
    	File file = new File(filePath);
    	return file.getName();
    }

    /**
     * Both paths are canonicalized, so ".." segments and links are resolved before comparing; an
     * id such as "../x" resolves outside the base and is rejected, and an I/O error during
     * resolution also counts as outside.
     */
    private static boolean isInsideExchangeDir(String id) {
        try {
            String base = new File(Const.CARD_EXCHANGE_DIR).getCanonicalPath();
            String target = new File(Const.CARD_EXCHANGE_DIR + id).getCanonicalPath();
            // The trailing separator keeps a sibling directory whose name merely begins with the
            // base name from passing the prefix test.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog2(context);
        progressDialog.setMessage(context.getString(R.string.save_patch_result));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Long doInBackground(String... params) {
        Long contactId = -1L;
    	String id = null;
    	// Only URIs whose text contains profile_key are imported; any other URI yields -10, which
    	// onPostExecute shows as a dialog.
    	if (uri.toString().contains("profile_key")) {
            id = uri.getQueryParameter("profile_key");
            Util.info("SaveExchangeCardTask", "person_id=" + id);
            // The id is later used to build file paths, so it is checked before any file is
            // touched.
            if (TextUtils.isEmpty(id) || !isInsideExchangeDir(id)) {
                return contactId;
            }
            
            // With no account token, syncFullCode is tried first, and any exception from it ends
            // the task with -1.
            if (TextUtils.isEmpty(((BcrApplication)context.getApplicationContext()).getAccountToken())) {
                try {
                    ((BcrApplication)context.getApplicationContext()).syncFullCode();
                } catch (Exception e) {
                	e.printStackTrace();
                	return contactId;
                }
            }
            
            // Leftover temp files for this id are cleared before saveCardFromVcf writes new ones;
            // a null or empty return from it leaves the result at -1.
            CardExchangeUtil.deleteCardTempFiles((String) null, id);
        	String file = CardExchangeUtil.saveCardFromVcf(this.context, id);
        	if((file != null) && (!file.equals(""))){
                String sFolderPath = Const.CARD_EXCHANGE_DIR + id;
                File vcardFile = new File(sFolderPath + "/" + id + ".vcf");
            	VCardEntry vEntry = null;
                String uid = null;
            	String contactType = null;
            	FileInputStream fin = null;
            	try {
            		fin = new FileInputStream(vcardFile);
            		List<VCardEntry> list = VCard.parse(fin);
            		// Only the first parsed entry is used; an empty list throws, the exception is
            		// caught, vEntry stays null and the task returns -1.
            		vEntry = list.get(0);
            		if(vEntry != null){
                		contactType = vEntry.getCardTemplate();
                		uid = vEntry.getUid();
            		}
            	} catch (Exception e) {
            		e.printStackTrace();
            	} finally {
            		Util.closeQuietly(fin);
            	}
            	if (vEntry == null) {
            		return contactId;
            	}
            	
            	//已存在则不必去合成名片图，直接返回id
        		if (vEntry != null && !TextUtils.isEmpty(uid))
        		{
        			// A positive id means the uid already belongs to a stored contact, so that id
        			// is returned without importing again.
        			long existId = ChatHelper.getContactIdByUserId(context, uid);
        			if (existId > 0)
        			{
        				return existId;
        			}
        		}
        		
            	
                String sFrontImg = sFolderPath + "/frontImage.jpg";
                String sBackImg = sFolderPath + "/backImage.jpg";
                String sFrontSize = null;
                String fileViewName = null;
                
                File frontImg = new File(sFrontImg);
                File backImg = new File(sBackImg);
                // With no front image, the first template from the asset card.zip supplies
                // contactType and a default card bitmap is rendered and saved as a quality-80 JPEG
                // named by the current milliseconds; its path is kept in sFrontSize, and sFrontImg
                // is then nulled so the rendered file is not copied or added as a photo.
                if (!frontImg.exists()) {
                	/*
                	 * 如果卡片正面不存在，则根据模板获取在本地合成一个卡片的头像
                	 */
					try {
						CardRenderer.loadTemplates(null, context.getAssets().open("card.zip"));
			        	contactType = CardRenderer.getTemplates().get(0).getId();
			        	Bitmap bitmap = CardRenderer.renderDefault(vEntry);
			        	
			        	//保存为sOutFile文件
			        	String sOutFile = PathConstants.tmpDir + "/" + System.currentTimeMillis() + ".jpg";
			        	sFrontSize = sOutFile;
			        		FileOutputStream write = new FileOutputStream(sOutFile);
			        		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, write);
			        		Util.closeQuietly(write);
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}
					// the rendered image is only used as the card image, not attached to the entry
					sFrontImg = null;
                } else {
                	// When a real front image exists, contactType is cleared, so info.source ends
                	// up null.
                	contactType = null;
                }
                if (!backImg.exists()) {
                	sBackImg = null;
                }
                ContactInfo2 info = new ContactInfo2();
                // info.phone takes whichever front path exists and is cut down to a bare file name
                // after the copies.
                info.phone = sFrontImg != null ? sFrontImg : sFrontSize;
                info.source = contactType;
                
                // Existing images are copied into tmpDir under their own names, and those names
                // are recorded on the entry as front and back photos.
                if(sFrontImg != null) {
                	fileViewName = getFileName(sFrontImg);
                	Util.copyFile(sFrontImg, PathConstants.tmpDir + fileViewName);
                	vEntry.addPhoto(getFileName(sFrontImg));
                }
                if(sBackImg != null) {
                	fileViewName = getFileName(sBackImg);
                	Util.copyFile(sBackImg, PathConstants.tmpDir + fileViewName);
                	vEntry.addBackPhoto(getFileName(sBackImg));
                }
                info.phone = getFileName(info.phone);
                
                if(uid != null) {
                	vEntry.setUid(uid);
                }
                vEntry.setHyperCardId(null);
            	// The id returned by importCard becomes the task result.
            	contactId = UnZipCardFileActivity.importCard((Application)this.context.getApplicationContext(),
            			vEntry, info, null, null, 19, -1, false, false);
            }
        } else { 
            contactId = -10L;
        }
        
    	return contactId;
    }

    @Override
    protected void onPostExecute(Long result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // A positive result opens the card view for that contact through the "contact_id" extra.
        if (result > 0) {
        	Toast.makeText(context, context.getString(R.string.cc_ecard_save_card_successful), 
						Toast.LENGTH_SHORT).show();
			Intent i = new Intent(context,
					CardViewFragment.Activity.class);
			i.putExtra("contact_id", result);
			context.startActivity(i);
        } else if(result == -10){
        	AlertDialog.Builder builder = new AlertDialog.Builder(
        			context);
        	builder.setTitle(R.string.dlg_title);
        	builder.setMessage(R.string.c_tips_other_version_low);
        	builder.setCancelable(false);
        	builder.setPositiveButton(R.string.ok_button,
        			null).create().show();
        } else {
        	Toast.makeText(context, R.string.c_msg_save_failed, Toast.LENGTH_LONG).show();
        }
    }
}
