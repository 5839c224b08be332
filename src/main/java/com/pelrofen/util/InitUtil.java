/*
 * Runs one-time startup migrations, each gated by a boolean preference: checkUpgrades may start
 * UpgradeTask, offer to import another package's database, start a contact sync task and request
 * an auto sync. UpgradeTask and SyncDataTask show a ProgressDialog2 on the UI thread and do their
 * work in doInBackground. Both reach moveSyncImages, which moves each account's images listed in
 * its .stat file into the sync directory and records their sync state. Progress comes back as
 * Handler messages whose what code picks the scale: PROGRESS_MSG carries the raw count of
 * processed lines, while 810 maps that count into 90 to 100.
 */
package com.pelrofen.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.ImportDbUtils;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.callback.SyncCallback;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tsapp.sync.ContactSyncUtil;

import app.util.AppUtils;
import app.cloud.AppConfig;
import log.Log2;
import log.Logger;
import ui.progress.ProgressDialog2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class InitUtil {
	Context context;
	private SharedPreferences prefs = null;
	Logger logger = Log2.getLogger("InitUtil");
	ProgressDialog2 dialog;
	int maxProgress = 100;
	Handler handler = new ProgressHandler3(this);
	public InitUtil(Context context){
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	/**
	 * Message code that both moveSyncImages and ProgressHandler2 check. With this code, arg1 is
	 * the raw number of .stat lines processed so far.
	 */
	static int PROGRESS_MSG = 21;

	/**
	 * Dismisses only a dialog that exists and is currently showing.
	 */
	static void dismissDialog(InitUtil initUtil) {
		if (initUtil.dialog != null && initUtil.dialog.isShowing()) {
			initUtil.dialog.dismiss();
		}
	}

	/**
	 * Builds the dialog but does not show it. Its maximum is maxProgress, which is 100 unless it
	 * is changed before this call.
	 */
	final void initProgressDialog() {
		dialog = new ProgressDialog2(context);
		dialog.setStyle(1);
		dialog.setMessage(context.getString(R.string.upgrade_database));
		dialog.setCancelable(false);
		dialog.setProgress(0);
		dialog.setMax(maxProgress);
	}
	
	/**
	 * onPreExecute runs on the UI thread before doInBackground, so the dialog and its maximum
	 * already exist when the first progress message arrives.
	 */
	class UpgradeTask extends AsyncTask<Void,Integer,Boolean>{
		ProgressDialog2 progressDialog;
		private Context context;
		Handler handler;

		public UpgradeTask(Context context) {
			this.context = context;
			// ProgressHandler2 keeps this task so it can update progressDialog. The handler is
			// created with the default constructor, so it binds to the looper of the thread that
			// builds the task.
			handler = new ProgressHandler2(this,InitUtil.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Always reports true; failures inside moveSyncImages are only printed.
			moveSyncImages(context, handler, PROGRESS_MSG);
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

			@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog2(context);
			progressDialog.setMessage(context.getString(R.string.a_msg_upgrade_notice));
			
			
			// 计算总记录数
		    int totalCount = countStatRecords(context);
			
			progressDialog.setStyle(1);
			progressDialog.setProgress(0);
			// The maximum is the total number of .stat lines, the same unit moveSyncImages sends
			// as arg1. For example, two accounts with 30 and 20 lines give 50, and the bar is full
			// once all 50 are processed.
			progressDialog.setMax(totalCount);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			progressDialog.setCancelable(true);
			progressDialog.dismiss();
			
			// Clearing setting_camcard40_to_camcard41 stops checkUpgrades from starting this task
			// again on a later launch.
			if (result) {
			    AppUtils.saveBooleanPref(context, "setting_camcard40_to_camcard41", false);
			}
		}

	}
	
    /**
     * Replaces the local database; only when importCards is set does it copy accounts, cards,
     * groups, relations, sync state and images from the com.pelrofen.BCRLite provider.
     */
    public static class SyncDataTask extends AsyncTask<Void, Integer, Void> {
        private Context context;
        private SyncCallback callback;
        private boolean importCards = false;
        ProgressDialog2 progressDialog;
        /**
         * Progress maximum. It stays 100 unless importCards is set and the provider's cards query
         * returns a cursor; then it is that row count.
         */
        int cardCount = 100;
        Handler handler = new ProgressHandler(this);
        
        public SyncDataTask(Context context) {
            this.context = context;
        }
        
        @Override
        protected void onPreExecute() {
            // The dialog is created only once per task instance.
            if(progressDialog == null){
                progressDialog = new ProgressDialog2(context);
                progressDialog.setStyle(1);
                progressDialog.setMessage(context.getString(R.string.import_ing));
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
            }
            if (importCards) {
                Uri uri = Uri.parse("content://com.pelrofen.BCRLite.provider/cards");
                Cursor c = context.getContentResolver().query(uri, new String[] { "_id" },  null, null, null);
                if (c != null) {
                    cardCount = c.getCount();
                    c.close();
                }
            }
            progressDialog.setMax(cardCount);
            progressDialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // The current database is deleted whether or not importCards is set. With importCards
            // false, nothing is imported and only the flags below are saved.
            ImportDbUtils.deleteCurrentDb(context);
            
            // import db
            if (importCards) {
                Uri accountsUri = Uri.parse("content://com.pelrofen.BCRLite.provider/accounts");
                Uri cardsUri = Uri.parse("content://com.pelrofen.BCRLite.provider/cards");
                // Local accounts are cleared before the provider's accounts are imported.
                // loadCurrentAccount follows, so the application's current account reflects the
                // imported rows before any cards are imported.
                context.getContentResolver().delete(ProviderSyncHelper.AccountsColumns.CONTENT_URI, null, null);
                ImportDbUtils.importAccountTable2(context, accountsUri);
                
                long curAccountId = ImportDbUtils.getOrCreateNoAccountId(context);
                ((BcrApplication) context.getApplicationContext()).loadCurrentAccount();
                
                Uri contactsUri = Uri.parse("content://com.pelrofen.BCRLite.provider/contacts_data");
                // 812 is the message code the card, group and relation imports send to the
                // handler. The image step uses 810, which moveSyncImages maps into 90 to 100.
                ImportDbUtils.importCardTable(context, cardsUri, contactsUri,handler,812);
                
                Uri groupsUri = Uri.parse("content://com.pelrofen.BCRLite.provider/groups");
                ImportDbUtils.importCardCategoryTable(context, groupsUri,handler,812);
                
                // Assignment happens only for a positive id, and only after cards and groups have
                // been imported.
                if(curAccountId > 0){
                    ImportDbUtils.assignSyncAccount(context, curAccountId);                    
                }
                
                Uri relationshipUri = Uri.parse("content://com.pelrofen.BCRLite.provider/relationship");
                ImportDbUtils.importCardRelationTable(context, relationshipUri,handler,812);

                Uri fileSyncUri = Uri.parse("content://com.pelrofen.BCRLite.provider/filesyncstate");
                ImportDbUtils.importFileSyncState(context, fileSyncUri);
                moveSyncImages(context, handler, 810);
            }
            
            AppUtils.saveBooleanPref(context, "setting_update_group_index", true);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Dismissing a dialog whose window is already gone throws IllegalArgumentException. It
            // is caught here so the flag and callback below still run.
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            
            // Marks the import as done so checkUpgrades will not offer it again. This is set even
            // when importCards was false.
            AppUtils.saveBooleanPref(context, "setting_import_database", true);
                        
            if (callback != null) {
                callback.onChanged(importCards);
            }
        }

        /**
         * Must be called before execute, because onPreExecute and doInBackground read importCards.
         */
        public void setImportCards(boolean importCards) {
            this.importCards = importCards;
        }
        
        public void setCallback(SyncCallback callback) {
            this.callback = callback;
        }
    }

	/**
	 * Each step is guarded by its own preference, so the 4.0 to 4.1 upgrade, the first-launch
	 * import prompt, the 3.0 to 3.1 image sync and the one-shot auto sync can all start in the
	 * same call.
	 */
	public void checkUpgrades(){
        boolean is40to41 = prefs.getBoolean("setting_camcard40_to_camcard41", false);
        boolean isFirst = prefs.getBoolean("setting_first_lauching", false);
        Util.d("InitUtil", "is40to41=" + is40to41 + " isFirst=" + isFirst);
        if (is40to41) {
            new UpgradeTask(context).execute();
        }
        
        if(!isFirst){
            // The first-launch flag is saved before anything else, so the import prompt is offered
            // at most once, even if the user declines it.
            AppUtils.saveBooleanPref(context, "setting_first_lauching", true);
            boolean storageAvailable = Util.isStorageAvailable(context);

            if (!AppConfig.getInstance().isInternationalVersion() && storageAvailable) {

                Context mContext = context;
                NoOpCallback callback = new NoOpCallback(this);
                Util.d("InitUtil", "importDatabase!");

                boolean importDatabase = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                        "setting_import_database", false);
                // SyncDataTask sets setting_import_database when an import finishes. When the flag
                // is already true, the else branch just saves true again.
                if (!importDatabase) {
                    File cardHolder = new File(Util.getDataRootPath(mContext)
                            + "/com.pelrofen.BCRLite/databases/card_holder.db");
                    File camcard = new File(Util.getDataRootPath(mContext)
                            + "/com.pelrofen.BCRLite/databases/camcard.db");
                    BcrApplication app = (BcrApplication) mContext.getApplicationContext();
                    boolean isFreePackage = "com.pelrofen.BCRLite".equals(mContext.getPackageName());
                    // Offered only outside the com.pelrofen.BCRLite package, on a non-zero platform,
                    // when that package's camcard.db exists and its card_holder.db does not.
                    if (!isFreePackage && app.getEdition() != 0 && camcard.exists()
                            && !cardHolder.exists()) {
                        AlertDialog.Builder b = AppUtils.createAlertBuilderWithMessage(mContext, R.string.import_title,
                                R.string.c_import_data_from_free_tips);
                        // Yes hands the other package's camcard.db file to SaveConfirmListener;
                        // the single No button goes to ImportDatabaseListener.
                        b.setPositiveButton(R.string.alert_dialog_yes, new SaveConfirmListener(mContext, callback, camcard));
                        AppUtils.showDialogSingleButton(b, R.string.alert_dialog_no,
                                new ImportDatabaseListener(mContext));
                    }
                } else {
                    AppUtils.saveBooleanPref(mContext, "setting_import_database", true);
                }
            }
        }
        // Skipped while the 4.0 to 4.1 upgrade is pending. The flag is removed before the storage
        // check, so this branch runs at most once even when storage is unavailable.
        if(!is40to41 && prefs.getBoolean("setting_camcard30_to_camcard31", false)){
            prefs.edit().remove("setting_camcard30_to_camcard31").commit();
            if(Util.isStorageAvailable(context)){
                String imgDir = PathConstants.bcrDir + "noaccount@default" + "/";
                // ContactSyncTask starts only when the no-account image directory does not yet
                // exist.
                if (!AppUtils.fileExists(imgDir)) {
                    Context appContext = context.getApplicationContext();
                    ContactSyncTask task = new ContactSyncTask(this, imgDir, appContext);
                    task.execute();
                }
            }
        }
        
        // bug_fix_3.0.1 defaults to true, so the first call requests an auto sync and then stores
        // false; later calls skip it.
        if (prefs.getBoolean("bug_fix_3.0.1", true)) {
            ProviderSyncHelper.requestAutoSync(context.getApplicationContext());
            AppUtils.putBooleanPref(prefs, "bug_fix_3.0.1", false);
        }
	}

	// 迁移各帐号 .stat 记录的图片到同步目录，并记录同步状态
	static boolean moveSyncImages(Context context, Handler handler, int what) {
	    // Spreads 10 progress points over all .stat lines. For example, 40 lines give 0.25, so
	    // after 8 lines the 810 message carries 8 * 0.25 + 90 = 92.
	    float stepProPrecent = 0;
		if (handler != null) {
			stepProPrecent = (float)10/(float)countStatRecords(context);
		}

		int curCount = 0;
		BcrApplication.AccountState aState = ((BcrApplication)context.getApplicationContext()).getCurrentAccount();

		// Image folders under bcrDir are matched to account rows by a folder name equal to
		// account_uid.
		File[] nonAccountFiles = new File(PathConstants.bcrDir).listFiles(new AccountDirFilter());
		File syncImgDir = new File(PathConstants.syncImgsDir);
		// The sync directory must exist before any file is renamed into it.
		if(!syncImgDir.exists()){
			syncImgDir.mkdirs();
		}

		Uri uri = ProviderSyncHelper.AccountsColumns.CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { "_id", "account_uid" }, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int index = 0;
				long id = cursor.getLong(index++);
				String uid = cursor.getString(index++);
				long accountId = id;
				// Images from the noaccount@default row are recorded under the current account's
				// id when a real account is signed in; otherwise they keep the row's own id.
				if ("noaccount@default".equals(uid)) {
					if (!aState.getUid().equals("noaccount@default")) {
						accountId = aState.getId();
					}
				}
				if (nonAccountFiles != null) {
					for (File file : nonAccountFiles) {
						String fileName = file.getName();
			            Util.d("InitUtil", "fileName=" + fileName);
						if (uid.equals(fileName)) {
							File[] files = file.listFiles(new JpgFileFilter());
							// Holds every .jpg in the folder by name. Entries handled from the
							// .stat file are removed, leaving only images the stat file never
							// listed.
							Map<String, File> jpgMap = new HashMap<String,File>();
							for(File jpg:files){
				                Util.d("InitUtil", "jpg=" + jpg.getName());
								jpgMap.put(jpg.getName(),jpg);
							}

							// read stat file
							File statFile = new File(file, ".stat");
							if (statFile.exists()) {
								BufferedReader reader = null;
								try {
									reader = new BufferedReader(new FileReader(statFile));
									String line = "";
									while ((line = reader.readLine()) != null) {
										try {
											// Each line is read as name;revision;status;time. A
											// short or non-numeric line throws and is skipped by
											// the catch below, but it still counts toward
											// progress.
											String[] strs = line.split(";");
											String name = strs[0];
											int revision = Integer.parseInt(strs[1]);
											int status = Integer.parseInt(strs[2]);
											long time = Long.parseLong(strs[3]);
									         Util.d("InitUtil","name=" + name +"  revision="+revision + "  status=" + status + "  time=" + time);

											Util.d("InitUtil","name=" + name);
											// This entry has no image file. Its revision is stored
											// as data_revision2 on the account's row.
											if("CamCard_Image".equals(name)){
												ContentValues values = new ContentValues();
												values.put("data_revision2",revision);
												String selection = "_id=" +  id;
												context.getContentResolver().update(uri, values, selection, null);
											}else if(!TextUtils.isEmpty(name) && name.endsWith(".jpg")){
												File oldFile = new File(PathConstants.imgsDir,name);
												File jpgFile = jpgMap.get(name);
									            Util.d("InitUtil","inner status="+status);

												boolean needSync = false;

												// Status 0 is always recorded. A copy is kept in
												// imgsDir if one is missing there, and the folder's
												// file is moved into the sync directory.
												if (status == 0) {
													needSync = true;
													if (jpgFile != null && jpgFile.exists() && !oldFile.exists()) {
														Util.copyFile(jpgFile, oldFile);
													}
													if (jpgFile != null && jpgFile.exists()) {
														jpgFile.renameTo(new File(PathConstants.syncImgsDir
																+ name));
													}
												} else {
													// Any other status is recorded only if the image
													// exists in the folder or in imgsDir. When only the
													// imgsDir copy exists, it is copied into the sync
													// directory.
													if (jpgFile != null && jpgFile.exists()) {
														needSync = true;
														if (oldFile.exists()) {
															jpgFile.renameTo(new File(
																	PathConstants.syncImgsDir + name));
														} else {
															Util.copyFile(jpgFile,oldFile);
															jpgFile.renameTo(new File(
																	PathConstants.syncImgsDir + name));
														}
													}else{
														if(oldFile.exists()){
															needSync = true;
															Util.copyFile(PathConstants.imgsDir
														      + name, PathConstants.syncImgsDir + name);
														}
													}
												}
												if(needSync){
									               // The stat time is multiplied by 1000 before saving;
									               // for example, 1500 becomes 1500000.
									               new ContactSyncUtil.ImageSync(context).saveSyncState(name, status, time
									            		   * 1000, revision,accountId);
												}
												jpgMap.remove(name);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									      // Counted once per line, including skipped lines, which
									      // matches how countStatRecords counts.
									      curCount++;
									        if (handler != null) {
												// PROGRESS_MSG sends the raw count and 810 sends the
												// scaled value; any other code sends nothing.
												if (what == PROGRESS_MSG) {
													Message msg = handler.obtainMessage(what, curCount, 0);
													handler.sendMessage(msg);
												} else if (what == 810) {
													Message msg = handler.obtainMessage(what, (int) (curCount * stepProPrecent)
															+ 90, 0);
													handler.sendMessage(msg);
												}
									        }
									}
									reader.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Images the stat file never listed are copied to imgsDir if
								// missing, moved into the sync directory, and saved with status 1,
								// revision 0 and the current time in milliseconds.
								Iterator iterator = jpgMap.entrySet().iterator();
								while(iterator.hasNext()){
									Entry<String,File> entry = (Entry<String, File>) iterator.next();
									String key = entry.getKey();
						            Util.d("InitUtil","key name="+key);

									File jpgFile = entry.getValue();
									File oldFile = new File(AppUtils.buildStringTwo(new StringBuilder(), PathConstants.imgsDir, key));
									if(!oldFile.exists()){
										Util.copyFile(jpgFile, oldFile);
									}
									jpgFile.renameTo(new File(AppUtils.buildStringTwo(new StringBuilder(), PathConstants.syncImgsDir, key)));
					               new ContactSyncUtil.ImageSync(context).saveSyncState(key,1,System.currentTimeMillis(), 0,accountId);
								}
								// Deleted even when reading failed, so a later run finds no stat
								// file in this folder.
								statFile.delete();
							}
						}
					}
				}
			}
			cursor.close();
		}
		return true;
	}
	
    /**
     * Counts every line, blank or malformed, in the .stat files of folders matched to account rows
     * by account_uid. This is the same unit by which moveSyncImages advances curCount. Returns 0
     * when no folder or stat file matches or the query gives no cursor. It also creates the sync
     * image directory.
     */
    private static int countStatRecords(Context context) {
        int totalCount = 0;
        File[] nonAccountFiles = new File(PathConstants.bcrDir).listFiles(new NonAccountDirFilter());
        File syncImgDir = new File(PathConstants.syncImgsDir);
        if (!syncImgDir.exists()) {
            syncImgDir.mkdirs();
        }
        Uri uri = ProviderSyncHelper.AccountsColumns.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { "_id", "account_uid" }, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String uid = cursor.getString(1);
                if(nonAccountFiles != null){
                    for(File file:nonAccountFiles){
                        String fileName = file.getName();
                        Util.d("InitUtil", "fileName=" + fileName);
                        if (uid.equals(fileName)) {
                            // read stat file
                            File statFile = new File(file, ".stat");
                            if(statFile.exists()){
                                BufferedReader reader = null;
                                try {
                                    reader = new BufferedReader(new FileReader(statFile));
                                    String line = "";
                                    while ((line = reader.readLine()) != null) {
                                        totalCount++;
                                    }
                                    reader.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Util.d("InitUtil", "file is not find!");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
        AppUtils.logStringInt("num=", totalCount, "InitUtil");
        return totalCount;
    }

}
