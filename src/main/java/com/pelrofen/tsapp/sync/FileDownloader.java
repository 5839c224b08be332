/*
 * Queues file downloads and processes them on one low-priority worker thread. addToQueue inserts
 * entries, placing priority 4 or higher at the head and lower ones at the tail, and wakes the
 * worker. processQueue takes the head entry and downloads it through downloadFile. On success it
 * clears the sync state rows and builds missing thumbnails. A file missing on the server is
 * dropped at once, and after two failed attempts the entry is dropped and its stored priority
 * lowered. ProgressHandler adds a step to a shared percentage per finished entry and pushes it to
 * the sync observer. A static initializer creates the instance, which starts the worker thread.
 */
package com.pelrofen.tsapp.sync;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.filesync.FolderSyncer;
import com.pelrofen.tianshu.filesync.SyncProgress;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class FileDownloader {

	/**
	 * Equality uses only fileUri, localFolder, fileName and accountId, so queue lookups ignore
	 * priority, repeatCount and sortKey; compareTo orders by sortKey alone.
	 */
	class DownloadEntity implements Comparable<Object>{
		String fileUri;
		String localFolder;
		String fileName;
		String vcardName;
		int repeatCount;
		int priority;
		long accountId;
		int sortKey;
		
		public void addRepeat()
		{
			// Counts failed attempts; processQueue drops the entry once this reaches 2.
			repeatCount++;
			Util.info(THREAD_NAME, "addRepeat repeat="+repeatCount);
		}
		
		@Override
        public int compareTo(Object another) {
			if(another==this){
				return 0;
			}
            if (another != null && another instanceof DownloadEntity) {
                DownloadEntity dt = (DownloadEntity) another;
                if (sortKey<dt.sortKey){
                    return (- 1);
                }
                else if (sortKey>dt.sortKey){
                    return 1;
                }
            }
            // null, a non-DownloadEntity, or an equal sortKey all compare as 0.
            return 0;
        }
		
		@Override
		public boolean equals(Object o) {
			if(o instanceof DownloadEntity){
				DownloadEntity dt = (DownloadEntity)o;
				return TextUtils.equals(fileUri, dt.fileUri) && TextUtils.equals(localFolder, dt.localFolder)
						&& TextUtils.equals(fileName, dt.fileName) && accountId==dt.accountId;
			}
			return false;
		}
	}
	
	/**
	 * Runs synchronously on the calling thread: the Message is only a holder for the action code,
	 * and some actions call handle again directly.
	 */
	class ProgressHandler {
        public void handle(int nAction) {
			Message msg = new Message();
			msg.what = nAction;
			Util.info(THREAD_NAME, "handleMessage what="+msg.what);
			switch(msg.what){
			case PROGRESS_ADD:
				// With progress at 95 and a step of 10 this gives 105, which the update below caps
				// to 100.
				progress += progressStep;
				handle(PROGRESS_UPDATE);
				break;
			case PROGRESS_UPDATE:
				if(progressListener!=null){
					// The displayed progress never goes backwards: a higher value already in the
					// view wins over the local counter.
					if(progressView.getProgress()>progress){
						progress = progressView.getProgress();
					}
					if(progress>100){
						progress = 100;
					}
					Util.d(THREAD_NAME, "mCurrentProgress="+progress);
					progressView.setProgress(progress);
					progressListener.onProgress(progressView);
				}
				break;
			case PROGRESS_ADDALL:
				// Forces completion and clears syncAllFiles so the idle loop reports it only once.
				progress = 100;
				handle(PROGRESS_UPDATE);
				syncAllFiles = false;
				break;
			case PROGRESS_ADDITEM:
				DownloadEntity entity = (DownloadEntity) msg.obj;
				addToQueue(entity);
				break;
			}
		}
	}

	/**
	 * Static and shared with the worker thread, which uses it for every provider call.
	 */
	static Context mContext;
	private static final String THREAD_NAME = "DownloadFileThread";
	/**
	 * Spliced into the selections of resetExtraState and setFilePriority, unlike
	 * updateDownloadState, which uses the entity's own accountId.
	 */
	private static long accountId = -1;
	
	/**
	 * Guarded by its own monitor: addToQueue notifies it and processQueue waits on it.
	 */
	private LinkedList<DownloadEntity> queue;
	private boolean running;
	Thread thread;
	private static final int PROGRESS_ADD = 1;
	private static final int PROGRESS_UPDATE = 2;
	private static final int PROGRESS_ADDALL = 4;
	private static final int PROGRESS_ADDITEM = 3;
	
	private boolean syncAllFiles = false;
	private SyncProgress progressView = null;
	private FolderSyncer.SyncObserver progressListener = null;
	ProgressHandler handler = new ProgressHandler();
	private float progress = 0;
	private float progressStep = 0;

	static {
		// Constructing the instance starts the worker thread; the instance is passed to
		// SyncRunnable.
		new FileDownloader();
		new DownloadStarter();
	}

    private void removeFromQueue(DownloadEntity entity){
		synchronized (queue) {
			// Removal uses equals, so a different but equal entry is removed too.
			if (queue.contains(entity)) queue.remove(entity);
		}
	}
	
    /**
     * After a successful download, clears sync_state and sync_extra_state for the row matched by
     * folder and file_uid. It then inspects the account's contact data rows of content types 15
     * and 12 to fill in a missing thumbnail.
     */
    private void updateDownloadState(DownloadEntity entity){
		ContentValues cv = new ContentValues();
		String where = "folder=? AND file_uid=?";
		cv.put("sync_extra_state", 0);
		cv.put("sync_state", 0);
		mContext.getContentResolver().update(ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI, cv, where,
				new String[]{String.valueOf(entity.fileUri), String.valueOf(entity.fileName)});
		
		Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, entity.accountId);
		String[] projection = {"content_mimetype", "data4", "data1"};
		String select = "content_mimetype IN(15,12)";
		Cursor c = mContext.getContentResolver().query(uri, projection, select, null, null);
		boolean hasSThumb = false;
		String path = null;
		String smallPath = null;
		int rotation = 0;
		if(c!=null){
			while(c.moveToNext()){
				int typeId = c.getInt(0);
				if(typeId==15){
					hasSThumb = true;
					smallPath = c.getString(2);
				}else if(typeId==12){
					rotation = c.getInt(1);
					path = c.getString(2);
				}
			}
			c.close();
		}
		cv.clear();
		// A thumbnail is made from the large image only when no type-15 row exists and the type-12
		// path refers to the file just downloaded.
		if(!hasSThumb && path!=null&& path.contains(entity.fileName)){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Decodes at half width and height to limit memory before scaling to a thumbnail.
			opt.inSampleSize = 2;
			Bitmap source = Util.loadBitmap(path, opt, rotation);
			if(source!=null){
				Bitmap target = Util.createThumbnail(mContext, source);
				String thumbName = Util.getFileName(path);
				Util.saveBitmap(PathConstants.thumbnailDir+thumbName, target, 80);
				cv.put("data5", PathConstants.thumbnailDir+thumbName);
				source.recycle();
				target.recycle();
				mContext.getContentResolver().update(uri, cv, "content_mimetype=12", null);
			}
		}
		cv.clear();
		if(hasSThumb){
			Util.info(THREAD_NAME, "avatarPath="+smallPath);
			// An existing thumbnail file means nothing needs to be done.
			if(!TextUtils.isEmpty(smallPath) && new File(smallPath).exists()){
				return;
			}
			// Otherwise the thumbnail is rebuilt from the first photo embedded in the entity's
			// vCard on the server.
			String vcf = downloadVCF(mContext, entity.vcardName);
			if(vcf!=null){
				List<VCardEntry.PhotoData> photos = VCard.parseOneCard(vcf.getBytes()).getPhotoList();
				if(photos!=null&&photos.size()>0){
					byte[] thumb = photos.get(0).photoBytes;
					if(thumb!=null){
						try{
							smallPath = Util.generateFileName();
							boolean b = Util.writeBytes(thumb, PathConstants.thumbnailDir+smallPath);
							cv.put("data1", PathConstants.thumbnailDir+smallPath);
							Util.info(THREAD_NAME, "saveThumb b="+b+"  thumb="+smallPath);
							mContext.getContentResolver().update(uri, cv, "content_mimetype=15", null);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears only sync_extra_state for the row of a file the server does not have.
	 */
	private void resetExtraState(DownloadEntity entity){
		ContentValues cv = new ContentValues();
		String accountStr = "folder=? AND sync_account_id=" + accountId + " AND file_name=?";
		cv.put("sync_extra_state", 0);
		mContext.getContentResolver().update(ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI, cv, accountStr,
				new String[]{String.valueOf(entity.fileUri), String.valueOf(entity.fileName)});
	}
	
    /**
     * Runs on the worker thread until running is false. The head entry is read but not removed, so
     * an entry that failed once stays at the head and is retried on the next pass.
     */
    final synchronized void processQueue(){
		try{
		while(running){
            DownloadEntity entity=null;
			synchronized (queue) {
				while(queue.size()==0)
				{
					if(!running){
						return ;
					}
					try{
						// The sleep happens while holding the queue lock, so addToQueue callers
						// block for up to 500 ms.
						Thread.sleep(500);
					}catch(Exception e){
						e.printStackTrace();
					}
					
					Util.d(THREAD_NAME, "mSyncAllFile="+syncAllFiles);
					if(syncAllFiles){
						handler.handle(PROGRESS_ADDALL);
					}
					Util.d(THREAD_NAME, "download.....");
					// Released by queue.notify in addToQueue.
					queue.wait();
				}
				
				entity = queue.getFirst();
			}  
			if(!running){
				return ;
			}
			if(entity != null){
				// Without network or login, every other entry is discarded, but the current one is
				// still attempted.
				if(!Util.isNetworkAvailable(mContext) || Util.isNotLoggedIn(mContext)){
					synchronized (queue) {
						Util.warn(THREAD_NAME, "network is disconnected or logout list size "+queue.size());
						queue.clear();
						queue.add(entity);
					}
				}
				
				try{
					long time = System.currentTimeMillis();
					Util.info(THREAD_NAME, "time="+time);
					
					int ret = downloadFile(entity.fileUri, entity.fileName, entity.localFolder, null);
					
					long timeEnd1 = System.currentTimeMillis();
					Util.info(THREAD_NAME, "download time1="+(timeEnd1-time));
					
					if(ret==1){
						//ok
						updateDownloadState(entity);
						removeFromQueue(entity);
						Util.notifyContactUpdated(mContext, -1);
						handler.handle(PROGRESS_ADD);
						Util.info(THREAD_NAME, "download image :"+entity.fileName+" ok!");
					}else if(ret==-1){
						//file not found on server
						entity.addRepeat();
						// A file missing on the server is dropped without retry, and the progress
						// still advances.
						removeFromQueue(entity);
						resetExtraState(entity);
						Util.d(THREAD_NAME, "download image :"+entity.fileName+"  but file not exist!");
						handler.handle(PROGRESS_ADD);
                    }else{
                    	// Any partial local file is removed so the retry does not mistake it for a
                    	// finished download.
                    	File file = new File(entity.localFolder+entity.fileName);
                    	if(file.exists()){
                    		file.delete();
                    	}
						Util.info(THREAD_NAME, "entity.addRepeat()1");
                        entity.addRepeat();
                        // Two attempts in total: the first failure leaves repeatCount at 1 and the
                        // entry at the head; the second raises it to 2, removes the entry and
                        // stores priority 3.
                        if(entity.repeatCount>=2){
							removeFromQueue(entity);
							setFilePriority(3, entity);

							Util.d(THREAD_NAME, "download image :"+entity.fileName+" 2th  but failed!");
							handler.handle(PROGRESS_ADD);
						}
					}
					long timeEnd2 = System.currentTimeMillis();
					Util.info(THREAD_NAME, "download time2="+(timeEnd2-timeEnd1));
				}catch(Exception e){
					// Exceptions follow the same two-attempt rule as a 0 result.
					e.printStackTrace();
					Util.info(THREAD_NAME, "entity.addRepeat()2");
					entity.addRepeat();
					if(entity.repeatCount>=2){
						removeFromQueue(entity);
						setFilePriority(3, entity);
						Util.d(THREAD_NAME, "download image :"+entity.fileName+" 2th  but failed!");
						handler.handle(PROGRESS_ADD);
					}
					Util.d(THREAD_NAME, "download image throw exption e="+e.getMessage());
				}
			}
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	}
	
    private void setFilePriority(int priorityLevel, DownloadEntity entity){
		// Matches on folder, the static accountId and file_name, and returns the number of rows
		// changed.
		String selectRecord = "folder=? AND sync_account_id=" + accountId + " AND file_name=?";
		ContentValues cv = new ContentValues();
		cv.put("sync_priority", priorityLevel);
		int count = mContext.getContentResolver().update(ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI, cv, selectRecord,
				new String[]{String.valueOf(entity.fileUri), String.valueOf(entity.fileName)});
		Util.info(THREAD_NAME, "setFilePriority count="+count);
	}
	
	//1, 成功(include file exists) ; -1, file does not exist on server ; 0, download failed; 
    private int downloadFile(String serverFolder, String serverFileName, String localFolderName, TianShuAPI.TransferListener listener){
		FileOutputStream out = null;
		int result = 0;
		File resultFile = null;
		Util.d(THREAD_NAME, "download file :"+localFolderName+serverFileName+"  serverFolder:"+serverFolder);
		
		// An existing non-empty local file counts as success without any network call. Otherwise
		// the parent folders are created and the server bytes stream straight into the local file;
		// a reply of zero bytes leaves the result at 0.
		try {
			resultFile = new File(localFolderName + serverFileName);
			if(resultFile.exists() && resultFile.length()>0){
				result = 1;
			}else{
				File parent = resultFile.getParentFile();
				if(!resultFile.exists() && parent != null){
					parent.mkdirs();
				}
				out = new FileOutputStream(resultFile);
				if(TianShuAPI.downloadFile(serverFolder, serverFileName, out, listener, 0)>0){
					result = 1;
				}
			}
			
		} catch (TianShuException e) {
			e.printStackTrace();
			int rc = e.getErrorCode();
			// Error code 105 triggers syncFullCode but leaves the result at 0, so the caller
			// counts it as a failed attempt; 304 maps to -1.
			if(rc==105){
				try{
					((BcrApplication)mContext.getApplicationContext()).syncFullCode();
				}catch(TianShuException e1){
					e1.printStackTrace();
				}
			}else if(rc==304){
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(out!=null){
				try{
					out.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		// Any result other than 1 deletes the local file, so a partial or empty file is never
		// taken for success on a later pass.
		if(result!=1){
			resultFile = new File(localFolderName + serverFileName);
			if(resultFile.exists()){
				resultFile.delete();
			}
		}
		return result;
	}
	
    /**
     * Downloads vcfName plus ".vcf" from the CamCard folder into memory and returns its text in
     * the platform default charset. It returns null on an error or an empty reply.
     */
    public static String downloadVCF(Context context, String vcfName){
		Util.info(THREAD_NAME, "downloadVCF");
		String result = null;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			if(TianShuAPI.downloadFile("CamCard", vcfName+".vcf", out, null, 0)>0){
				result = out.toString();
			}
		} catch (TianShuException e) {
			e.printStackTrace();
			int rc = e.getErrorCode();
			if(rc==105){
				try{
					((BcrApplication)context.getApplicationContext()).syncFullCode();
				}catch(TianShuException e1){
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if(out!=null){
					out.close();
					out = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    private void addToQueue(DownloadEntity entity){
		synchronized (queue) {
			// An equal entry already queued keeps its own object and retry count but takes the new
			// priority and is moved. For example, a priority of 5 moves it to the head and a
			// priority of 2 moves it to the tail.
			if (queue.contains(entity)){
				int indexOf = queue.indexOf(entity);
				DownloadEntity tmpEntity = queue.get(indexOf);
				queue.remove(indexOf);
				entity.repeatCount = tmpEntity.repeatCount;
				tmpEntity.priority = entity.priority;
				Util.info(THREAD_NAME, "tmpEntity.getPriority()="+tmpEntity.priority+" fileName="+tmpEntity.fileName);
				if(tmpEntity.priority<4){
					queue.addLast(tmpEntity);
				}else{
					queue.addFirst(tmpEntity);
				}
			}else{
				if(entity.priority<4){
					queue.addLast(entity);
				}else{
					queue.addFirst(entity);
				}
			}
			// Wakes the worker if it is waiting in processQueue.
			queue.notify();
		}
	}
	
	/**
	 * Private, so the static initializer's instance is the only one, and it owns the single worker
	 * thread.
	 */
	private FileDownloader(){
		queue = new LinkedList<DownloadEntity>();
		running = true;
		thread = new Thread(new SyncRunnable(this), "DownloadImage");
		// Runs the worker at priority 2, just above the minimum, so downloads yield to foreground
		// work.
		thread.setPriority(Thread.MIN_PRIORITY+1);
		thread.start();
	}
}
