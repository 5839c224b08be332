/*
 * Shows a pending update to the user's own card and lets the user apply it or discard it.
 * LoadCardTask reads the card from a folder named after the account uid, from a VCF file or else a
 * JSON file. It renders a front image with the template renderer and fills the preview. The save
 * button starts UpdateCardTask, which writes the card into the user's card contact, moves the
 * rendered image into the profile folder and marks the matching message as processed. The delete
 * button starts DeleteCardTask, which deletes that message instead. Both tasks read cardEntry and
 * downloadFileName, which LoadCardTask sets, so they depend on the load having run first.
 */
package com.pelrofen.camcard.message.fragment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.UploadInfoUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardConfig;
import com.pelrofen.vcard.VCardEntry;
import ui.progress.ProgressDialog2;
import app.card.render.CardRenderer;
import app.template.Template;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class UpdateMyCardFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener{

	ImageView cardImage, headIcon;
	TextView nameLabel, titleLabel, companyLabel;
	Button saveButton;
	TextView tipsText;
	
	/**
	 * Set on a background thread by LoadCardTask; UpdateCardTask saves whatever entry the load
	 * left here.
	 */
	VCardEntry cardEntry;
	/**
	 * The account uid; it names both the card folder under CardUpdateHelper.baseDir and the
	 * message row matched by data_download_file.
	 */
	String downloadFileName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.update_my_card, null);
		cardImage = (ImageView) root.findViewById(R.id.img_card);
		headIcon = (ImageView) root.findViewById(R.id.icon_head);
		nameLabel = (TextView) root.findViewById(R.id.label_name);
		titleLabel = (TextView) root.findViewById(R.id.label_title);
		companyLabel = (TextView) root.findViewById(R.id.label_company);
		saveButton = (Button) root.findViewById(R.id.btn_save);
		tipsText = (TextView) root.findViewById(R.id.tips_textview);
		
		saveButton.setOnClickListener(this);
		root.findViewById(R.id.btn_delete).setOnClickListener(this);
		
		// A load starts with each view creation; only its successful onPostExecute enables the
		// save button.
		new LoadCardTask(getActivity()).execute();
		
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			new UpdateCardTask(getActivity()).execute();
			break;
		case R.id.btn_delete:
			new DeleteCardTask(getActivity()).execute();
			break;
		}
	}
	
	/**
	 * Returns false when the uid folder is missing, when neither card.vcf nor card.json exists, or
	 * when reading or parsing throws.
	 */
	class LoadCardTask extends AsyncTask<Void, Void, Boolean>{

		Context context;
		
		public LoadCardTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			BcrApplication bcrApp = (BcrApplication)context.getApplicationContext();
			BcrApplication.AccountState accountState = bcrApp.getCurrentAccount();
			// The fragment's shared field is written here, on the worker thread, before any file
			// check.
			downloadFileName = accountState.getUid();
			
			String cardDir = CardUpdateHelper.baseDir + downloadFileName;
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			InputStream zipIs = null;
			try {
				File cardFolder = new File(cardDir);
				if (!cardFolder.exists()) {
					return false;
				}
				File vcfFile = new File(cardFolder, "card.vcf");
				File jsonFile = new File(cardFolder, "card.json");

				// When both files exist, the VCF file wins and the JSON file is ignored.
				if (vcfFile.exists()) {
					is = new FileInputStream(vcfFile);
					// Only the first parsed entry is used; an empty result throws, and the outer
					// catch turns that into false.
					cardEntry = VCard.parse(is).get(0);
					String templateId = cardEntry.getCardTemplate();
					// a card without a template keeps its own images and is not rendered
					if (templateId == null) {
						cardEntry.addPhoto("mycard_front.jpg");
						if (!TextUtils.isEmpty(cardEntry.getBackPhoto())) {
							cardEntry.addBackPhoto("mycard_back.jpg");
						}
						// Returning here skips template loading and rendering, so no new
						// frontImage.jpg is written for this card.
						return true;
					}
				} else if (jsonFile.exists()) {
					is = new FileInputStream(jsonFile);
					baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];  
					int len = -1;  
					// Copies the whole file in 1 KB chunks; toString then decodes the bytes with
					// the platform default charset.
					while((len = is.read(buffer)) != -1){  
						baos.write(buffer, 0, len);  
					}  
					String data = baos.toString();
					JSONObject jsonObj = new JSONObject(data);
					// A JSON file may have no "phone" array; the log then shows null and the load
					// goes on.
					Util.d("UpdateMyCardFragment", "jsonObj.getJSONArray(\"phone\")="+jsonObj.optJSONArray("phone"));
					UploadInfoUtil.UploadEntity entity = new UploadInfoUtil.UploadEntity(jsonObj);
					
					Util.d("UpdateMyCardFragment", "entity.name="+entity.name);
					
					// A JSON card always gets its template id from the entity, so it always goes
					// on to rendering.
					cardEntry = buildVCardEntry(entity);
					
					Util.d("UpdateMyCardFragment", "card.getDisplayName()="+cardEntry.getDisplayName());
					
				} else {
					return false;
				}
				
				try {
					List<Template> templates = CardRenderer.getTemplates();
					// Templates come from the bundled card.zip asset only when the renderer holds
					// none, so later loads reuse them.
					if (templates == null || templates.size() < 1) {
						zipIs = getActivity().getAssets().open("card.zip");
						CardRenderer.loadTemplates(null, zipIs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// A render failure is logged, and the task still returns true; the preview
					// then shows whatever frontImage.jpg is already on disk.
					Bitmap front = CardRenderer.renderDefault(cardEntry);
					if (front != null) {
						// The image is written at quality 90 before the bitmap is recycled,
						// because the pixels are not needed after the write.
						Util.saveBitmap(cardDir + "/frontImage.jpg", front, 90);
						front.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Any of the three streams can still be null here after an early return or an
				// exception.
				AppUtils.closeAll(is, baos, zipIs);
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				File cardFolder = new File(CardUpdateHelper.baseDir
						+ downloadFileName);
				
				if (cardEntry.getPhotoList() != null && cardEntry.getPhotoList().size() > 0) {
					// The head icon is decoded from the raw bytes of the first photo only.
					VCardEntry.PhotoData photoData = cardEntry.getPhotoList().get(0);
					headIcon.setImageBitmap(BitmapFactory.decodeByteArray(photoData.photoBytes, 0, photoData.photoBytes.length));
				}
				
				cardImage.setImageBitmap(Util.loadBitmapFromFile(new File(cardFolder, "frontImage.jpg")));
				nameLabel.setText(cardEntry.getDisplayName());
				
				List<VCardEntry.OrganizationData> organizationList = cardEntry.getOrganizationList();
				// Title and company come from the first organization; with none, both labels keep
				// their layout text.
				if (organizationList != null && organizationList.size() > 0) {
					titleLabel.setText(organizationList.get(0).titleName);
					companyLabel.setText(organizationList.get(0).companyName);
				}
				
				tipsText.setText(getString(R.string.c_tips_update_mycard, cardEntry.getDisplayName()));
				
				saveButton.setEnabled(true);
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Applies the loaded card. Failure of the contact save returns false and skips all file and
	 * message work.
	 */
	class UpdateCardTask extends AsyncTask<Void, Void, Boolean> {

		Context context;
		ProgressDialog2 progressDialog;
		
		public UpdateCardTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The entry is saved over the contact id of the user's own card; a positive return is
			// the saved contact id.
			long contactId = ContactSyncUtil.saveContactFull(cardEntry,
					Util.getMyCardId(getActivity()), getActivity().getContentResolver(),
					getActivity(), Util.RecognizieType.LOCAL, null, false, true);
			if (contactId > 0) {
				String cardDirString = CardUpdateHelper.baseDir
						+ downloadFileName;
				String photoPath = cardEntry.getCardPhoto();
				String msgId = null;
				// The image move and avatar step run only when the entry names a card photo.
				if (photoPath != null) {
					File thumbFile = new File(AppUtils.buildStringTwo(AppUtils.newBuilderOf(cardDirString), File.separator, "frontImage.jpg"));
					File target = new File(AppUtils.buildStringTwo(new StringBuilder().append(PathConstants.bcrDir)
							.append(downloadFileName).append(File.separator).append(".CamCard_Profile"),
							File.separator, "mycard_front.jpg"));
					if (thumbFile.exists()) {
						// The result of renameTo is not checked; the avatar step below tests
						// target.exists() instead.
						thumbFile.renameTo(target);
					}
				
					List<VCardEntry.PhotoData> photoList = cardEntry.getPhotoList();
					// set contact small avatar
					if((photoList == null || photoList.size() == 0) && target.exists()){
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						// A sample size of 2 halves each side while decoding, so a 1000x600 image
						// loads as 500x300.
						options.inSampleSize = 2;
						String imagePath = target.getAbsolutePath();
						Bitmap entirePhotoBitmap = Util.loadBitmap(
								imagePath, options, cardEntry.getAngle());
						if (entirePhotoBitmap != null) {
							Bitmap contactPhotoBitmap = Util.processCardBitmap(context, entirePhotoBitmap);
							String contactPhotoName = Util.createImageFileName();

							// save contact icon
							Util.saveBitmap(PathConstants.thumbnailDir + contactPhotoName, contactPhotoBitmap, 80);

							// update contact photo
							ContentValues values = new ContentValues();
							values.put("data5", PathConstants.thumbnailDir + contactPhotoName);
							entirePhotoBitmap.recycle();
							contactPhotoBitmap.recycle();
							Uri personUri = ProviderSyncHelper.ContactsDataColumns.PERSON_URI;
							personUri = ContentUris.withAppendedId(personUri, contactId);
							// Only this contact's rows whose content_mimetype is 12 receive the
							// new data5 path.
							context.getContentResolver().update(personUri, values, "content_mimetype=12", null);
						}
					}
				}
				String robotMsgId = null;
				// It stays -1 when no message row matches, and -1 is still passed to
				// markMessageProcessed.
				long rowID = -1;
				Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI, new String[] { "_id", "msg_id", "robot_msg_id"},
						 "data_download_file=?", new String[] { downloadFileName }, null);
				if (cursor != null) {
					// Only the first matching message row is used.
					if (cursor.moveToNext()) {
						rowID = cursor.getLong(0);
						msgId = cursor.getString(1);
						robotMsgId = cursor.getString(2);
					}
					cursor.close();
				}
				if (msgId != null)
					CardUpdateHelper.clearUpdateRecord((BcrApplication)context.getApplicationContext(), msgId);
				if (robotMsgId != null)
					ColorResolver.sendFeedback(getActivity().getApplication(), new MsgFeedbackEntity(robotMsgId, "UM03", "Update"));
				MessageUtil.markMessageProcessed(context, rowID);
			} else {
				return false;
			}
			
			return true;
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; onPostExecute dismisses the dialog
			// whether the save succeeded or failed.
			progressDialog = new ProgressDialog2(getActivity());
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result) {
				Toast.makeText(context, R.string.update_ok, Toast.LENGTH_LONG).show();
				// On success it opens the card view for the user's own card id and closes the
				// hosting activity.
				Intent intent = new Intent(getActivity(), CardViewFragment.Activity.class);
				intent.putExtra("contact_id", Util.getMyCardId(context));
				startActivity(intent, null);
				getActivity().finish();
			} else {
				Toast.makeText(context, R.string.update_failed, Toast.LENGTH_LONG).show();
				
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Discards the update without touching the contact or the card files; it always returns true.
	 */
	class DeleteCardTask extends AsyncTask<Void, Void, Boolean> {

		Context context;
		
		public DeleteCardTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			String robotMsgId = null;
			long rowID = -1;
			String msgId = null;
			// The lookup matches the one in UpdateCardTask: the first row whose data_download_file
			// equals the uid.
			Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI, new String[] { "_id", "msg_id", "robot_msg_id"},
					 "data_download_file=?", new String[] { downloadFileName }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					rowID = cursor.getLong(0);
					msgId = cursor.getString(1);
					robotMsgId = cursor.getString(2);
				}
				cursor.close();
			}
			if (msgId != null)
				CardUpdateHelper.clearUpdateRecord((BcrApplication)context.getApplicationContext(), msgId);
			if (robotMsgId != null)
				ColorResolver.sendFeedback(getActivity().getApplication(), new MsgFeedbackEntity(robotMsgId, "UM03", "Ignore"));
			MessageUtil.deleteMessageById(getActivity(), rowID);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The host activity closes once the message is gone.
			getActivity().finish();
			super.onPostExecute(result);
		}
		
	}
	
	
	
	/**
	 * Maps an uploaded entity to a VCardEntry: the name serves as both given name and display
	 * name, then the template id, addresses, companies, phones and emails are added. A null array
	 * is skipped. Each element has its own try, so an element that throws is logged and the rest
	 * are still added.
	 */
	VCardEntry buildVCardEntry(UploadInfoUtil.UploadEntity entity) {
		VCardEntry card = new VCardEntry(VCardConfig.VCARD_TYPE_DEFAULT);
		VCardEntry.NameData nameData = new VCardEntry.NameData();

		nameData.givenName = entity.name;

		card.setNameData(nameData);
		card.addDisplayNames(nameData.givenName);
		card.addCardTemplate(entity.templateid);

		/**
		 * add address
		 */
		UploadInfoUtil.AddressEntity[] addressEntities = entity.address;
		if (addressEntities != null) {
			for (int i = 0; i < addressEntities.length; i++) {
				UploadInfoUtil.AddressEntity addressEntity = null;
				try {
					addressEntity = addressEntities[i];

					// The address type constant is fixed at 1; addressEntity.type goes in as a
					// separate argument.
					int addrType = 1;
					card.addPostal(addrType, addressEntity.street1, addressEntity.street2,
							addressEntity.city, null, addressEntity.country,
							addressEntity.type, null, false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * company
		 */
		UploadInfoUtil.CompanyEntity[] companyEntities = entity.company;
		if (companyEntities != null) {
			for (int i = 0; i < companyEntities.length; i++) {
				UploadInfoUtil.CompanyEntity companyEntity = null;
				try {
					companyEntity = companyEntities[i];
					card.addNewOrganization(0, "", companyEntity.company,
							companyEntity.department, companyEntity.title, null, false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * phone
		 */
		UploadInfoUtil.PhoneEntity[] phoneEntities = entity.phone;
		// This logs the array reference, not the numbers; the loop below logs each number.
		Util.d("UpdateMyCardFragment", "phonesJson="+phoneEntities);
		if (phoneEntities != null) {
			for (int j = 0; j < phoneEntities.length; j++) {
				UploadInfoUtil.PhoneEntity phoneEntity = null;
				try {
					phoneEntity = phoneEntities[j];
					Util.d("UpdateMyCardFragment", "phone="+phoneEntity.data);
					card.addPhone(0, phoneEntity.data, "", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Email
		 */
		UploadInfoUtil.EmailEntity[] emailEntities = entity.email;
		if (emailEntities != null) {
			for (int k = 0; k < emailEntities.length; k++) {
				UploadInfoUtil.EmailEntity emailEntity = null;
				try {
					emailEntity = emailEntities[k];

					card.addEmail(0, emailEntity.data, "", false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return card;
	}

	/**
	 * Hosts the fragment: it passes the intent extras on as the fragment's arguments and adds the
	 * fragment under a tag into R.id.content.
	 */
	public static class Activity extends ActionBarActivity {

		UpdateMyCardFragment fragment = null;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.new5d_layout);
			
			fragment = new UpdateMyCardFragment();
			Intent intent = getIntent();
			Bundle args = null;
			// The extras are assigned inside the condition, so arguments are set only when the
			// intent carries extras.
			if (intent != null && (args = intent.getExtras()) != null) {
				fragment.setArguments(args);
			}
			
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content, fragment, "UpdateMyCardFragment_fagment");
			transaction.commit();
		}

	}

}
