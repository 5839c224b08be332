/*
 * Synchronizes one local folder with the server and reports progress through a shared SyncProgress
 * and an observer. It first gets the server revision, either from the argument or by querying the
 * folder. If the folder exists and has a revision, it pulls server changes in batches until the
 * local version catches up. It then commits local changes in batches and applies each accepted
 * item locally. If the server revision is zero while the local one is higher, or the folder is
 * missing, it creates the folder when needed and uploads every listed entry instead.
 * TianShuException failures become status codes, messages or retry delays on the returned
 * progress.
 */
package com.pelrofen.tianshu.filesync;

import com.pelrofen.tianshu.CloudFile;
import com.pelrofen.tianshu.FileEntry;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UploadResult2;
import com.pelrofen.tianshu.exception.EurekaException;
import com.pelrofen.tianshu.exception.SSLTSException;
import com.pelrofen.tianshu.exception.TianShuException;

import java.util.Vector;

public class FolderSyncer {
	public interface SyncObserver {
		public void onProgress(SyncProgress progress);
		
		public void onItemFailed(CloudFile fail, int errorCode);
		
	}
	
	/**
	 * A negative remoteVer means the server is asked for the folder revision. A negative count
	 * means the number of pending updates is taken as server revision minus local version.
	 */
	public static SyncProgress sync (SyncAdapter adapter, 
			SyncObserver observer , 
			int remoteVer , 
			int count ) {
		// The three slots are the per-item progress step, the current position and the end
		// position. The same array object goes to the tracker and the stream callback, so later
		// writes here change what they hold.
		float[] counts = new float[3];
		SyncProgress progress = new SyncProgress(adapter.getFolder().getName());
		
		// With a no-op observer in place, every later callback can be made without null checks.
		if(observer == null) observer = new NoOpListener();
		ProgressTracker tracker = new ProgressTracker(counts, progress, observer);
		progress.setProgress(2);
		observer.onProgress(progress);
		
		int localVer, version=0 , real = 0 ;
		// uploadAll: skip the incremental update and upload every local entry
		boolean uploadAll = false;
		// createFolder: the folder does not exist on the server yet
		boolean createFolder = false;
		FileEntry folder = null ;
		
		FileEntry f = adapter.getFolder();
		localVer = f.getRevision() ;
		version = localVer;
		String fName = f.getName();
		try{
			progress.setProgress(5);
			observer.onProgress(progress);
			if ( remoteVer < 0  ) {
				
				// An EurekaException is retried once with the same call. A second failure is not
				// caught here.
				try {
					folder = TianShuAPI.queryFolder(fName);
				} catch (EurekaException e) {
					folder = TianShuAPI.queryFolder(fName);
				}
				if( folder != null) {
					TianShuAPI.logError("folder " + folder.getName() + "\t" + folder.getRevision(), null);
					real = folder.getRevision();
				} else {
					// Folder not found: the retry delay is ten minutes plus 0 to 99 seconds taken
					// from the clock. For example, a remainder of 37 gives 637000 ms.
					long delay = System.currentTimeMillis() % 100;
					progress.retryTime = ( delay * 1000 + 10 * 60*1000);
					return progress;
				}
			} else {
				real = remoteVer;
			}
			progress.setProgress(8);
			observer.onProgress(progress);
			//比较版本
			TianShuAPI.logError(fName + ":" + real + " <> " + localVer,null);
			// If the server is behind, a zero server revision switches to uploading everything.
			// Otherwise local entries are reset to the server revision so updates replay from
			// there.
			if ( real < localVer ){
				// 校正本地版本
				if( real == 0 ) {
					uploadAll = true;
				}
				else {
					adapter.resetEntries(real);
					version = real ;
				}
			}
		} catch (TianShuException e1) {
			e1.printStackTrace();
			TianShuAPI.logError("query folder:", e1);
			int code = e1.getErrorCode();
			// Codes -105 and -102 stop with no retry delay. Code 302 goes on to create the folder
			// and upload everything. Code -304 uses the same randomized ten-minute delay, and any
			// other code is returned as an error.
			if( code == -105 
					|| code == -102 ){
				progress.statusCode = code;
				progress.retryTime = 0;
				return progress;
			} else if( code == 302 ) {
				uploadAll = true;
				createFolder = true;
			} 
			else if( code == -304) {
				progress.retryTime = ( System.currentTimeMillis() % 100 * 1000 + 10 * 60*1000);
				return progress;
			} else {
				progress.errorMessage = e1.getMessage();
				progress.statusCode = code;
				return progress;
			}
		}
		if(uploadAll == false){
			counts[1] = 8;
			if(count < 0 ) count = real - version ;
			int upload = adapter.countFiles(false);
			int totalCount = (upload + adapter.countFiles(true));
			// split the progress range between downloading updates and uploading local changes
			float dTotalCount = totalCount + count;
			if ( dTotalCount < 1 )
					dTotalCount = 1 ;
			counts[2] = counts[1] + (count / dTotalCount)* 90  + (totalCount/dTotalCount)*90 +  2 ;
			float updateEnd = counts[1] + count/dTotalCount * 90 ;
			counts[0] = 90 / dTotalCount ; 
			CloudFile last = null;
			StreamCallback stc = new StreamCallback(counts,updateEnd , progress, observer, adapter, fName);
			boolean listener = adapter instanceof SyncListener;    
			if(listener)
				((SyncListener) adapter).onSyncStart();
			try{
				try{
					if ( adapter.isReady() ) {
						//批量更新本地数据
						TianShuAPI.logError(">>批量更新" + " from: " + version + ">" + real + " begin", null );
						progress.setProgress(counts[1]);
						observer.onProgress(progress);
						
						// Each batchUpdate must move progress.version forward. If it stays the
						// same, the loop would never end, so the sync stops with -303.
						while ( version < real ){
							try {
								TianShuAPI.batchUpdate(fName, version, stc,-1,false,null);
							} catch (EurekaException e) {
								TianShuAPI.batchUpdate(fName, version, stc,-1,false,null);
							}
							int tmp = progress.version;
							if( version == tmp ) {
								progress.statusCode = -303;
								return progress;
							} else {
								version = tmp ;
							}
						}
						TianShuAPI.logError("<<批量更新" + " to: " + version , null );
						adapter.setFolderVersion(version);
						
						counts[1] = updateEnd;

						progress.setProgress(counts[1]);
						observer.onProgress(progress);
						real = version;
					} else {
						// When the adapter is not ready, the server revision is recorded without
						// pulling any updates.
						adapter.setFolderVersion(real);
					}
				} catch (TianShuException e) {
					TianShuAPI.logError("batchUpdate:", e);
					int code = e.getErrorCode();
					// Code 350 only logs and continues to the commit stage. For other codes, any
					// version reached before the failure is saved before returning.
					if(code == -105 ) {
						progress.statusCode = code;
						progress.retryTime = 0;
						return progress;
					} else if(code == 350 ) {
						TianShuAPI.logWarn("No updates");
					} else if(code == -304) {
						progress.retryTime = ( 10 * 60*1000);
						return progress ;
					} else {
						if( progress.version > version )
							adapter.setFolderVersion(progress.version);
						e.printStackTrace();
						progress.errorMessage = e.getMessage();
						progress.statusCode = e.getErrorCode();
						return progress;
					}
				}
			} finally {
				// onSyncEnd runs even on early returns and exceptions from the update stage.
				if( listener ) ((SyncListener)adapter).onSyncEnd();
			}

			TianShuAPI.logError(">>提交本地数据", null );
			Vector<CloudFile> files = adapter.listFiles(fName, 7, real + 1);
			
			counts[1] += 2;
			progress.setProgress(counts[1]);
			observer.onProgress(progress);
			int effect = files.size();
			TianShuAPI.logError("<<listFile 完毕  $$$$$$$$$$$$$$$$$$$$$即将提交 " + effect + " 个数据" , null );
			if( effect > 0 ) {
				try{
					int start = 0;
					// The remaining range is split evenly across entries. For example, end 100,
					// position 32.5 and 5 entries give 13.5 per entry.
					counts[0] = (counts[2] - counts[1] )/ effect ;
					int errorCode = 0 ;
					// Each round opens a commit token and uploads from start. The end index in the
					// result tells where the next round begins.
					while ( start < effect ){
						TianShuAPI.logError(">>$$$$$$$$$$$$$$$$$$$$$提交数据 from " + start, null);
						String token;
						try {
							token = TianShuAPI.batchCommit(fName, version, 0);
						} catch (EurekaException e) {
							token = TianShuAPI.batchCommit(fName, version, 0);
						}
						int end ;
						try {
							UploadResult2 result ;
							try {
								result = TianShuAPI.uploadFile(token, files, start,tracker);
							} catch (EurekaException e) {
								result = TianShuAPI.uploadFile(token, files, start,tracker);
							}
							TianShuAPI.logError("<<提交数据完毕 error(" + result.getErrorCode() + ")", null);
							int tmp = result.getRevision();
							// A negative revision in the result leaves version unchanged.
							if ( tmp  >=0 ) version = tmp;
							end = result.getEndIndex();
							errorCode = result.getErrorCode();
						} catch (SSLTSException e){
							e.printStackTrace();
							FileEntry fe;
							try{
								fe = TianShuAPI.queryFolder(fName);
							} catch (EurekaException et) {
								fe = TianShuAPI.queryFolder(fName);
							}
							if ( fe == null ) {
								progress.retryTime = ( System.currentTimeMillis() % 100 * 1000 + 10 * 60*1000);
								return progress;
							}
							version = fe.getRevision();
							end = start ;
							for( int i = start ; i < files.size() ; i ++){
								if(files.get(i).familyId == version  ) end = i; 
							}
							errorCode = 0;
						}
						// Accepted entries are applied locally and counted by changeType (1 added,
						// 3 deleted, 2 modified). The loop stops at the first entry whose revision
						// is beyond the committed version.
						for( int j = start ; j < end ; j++){
		    				progress.addProgress(counts[0]);
		    				observer.onProgress(progress);
		    				last = files.get(j);
		    				TianShuAPI.logInfo(last.getRevision() + "<>" + version );
		    				if(last.getRevision() > version) break;
		    				adapter.applyItem(last);
		    				switch ( last.changeType ){
		    				case 1:
		    					progress.addedCount++;break;
		    				case 3:
		    					progress.deletedCount++;break;
		    				case 2:
		    					progress.modifiedCount++;break;
		    				}
		    			}

						TianShuAPI.logError(">>更新本地 版本号", null );
						// The version is saved before the error check so the committed revision
						// survives an early return.
						adapter.setFolderVersion(version);
						TianShuAPI.logInfo("《《更新本地 版本号");
						// Code -1001 is thrown and caught below, where it ends up as the error
						// message and status.
						if ( errorCode == -1001 ) {
							progress.setStatusCode(errorCode);
							throw new TianShuException(errorCode, "user terminate sync.");
						} else if (errorCode != 0 ) {
		    				switch ( errorCode ){
							case -10:
								progress.setRetryTime(0);return progress;
							// With -11, the sync ends as completed if the range holds a type 1 or
							// 3 entry at the next revision. Otherwise the last entry is reported
							// as failed.
							case -11:
								for( int j = start ; j < end ; j++) {
									CloudFile reQ = files.get(j);
									if(reQ.getRevision() == version + 1 && (reQ.getType() == 1
											|| reQ.getType() == 3 )) {
										TianShuAPI.logDetail("upload faield:-11");
										progress.setRetryTime(0);
										progress.setCompleted(true);
										return progress;
									}
								}
				    			observer.onItemFailed(last, errorCode);
				    			progress.setRetryTime(0);
				    			return progress;
		    				// With -12, the first type 2 entry at the next revision is reported,
		    				// applied and marked complete. The sync stops either way.
		    				case -12:
		    					for( int j = start ; j < end ; j++) {
									CloudFile reQ = files.get(j);
									if(reQ.getRevision() == version + 1 && reQ.getType() == 2 ){
										observer.onItemFailed(last, errorCode);
										adapter.applyItem(reQ);
										progress.setCompleted(true);
										break;
									}
								}
								progress.setRetryTime(0);
								return progress;
							case -13:
								observer.onItemFailed(last, errorCode);
								progress.setRetryTime(0);
								return progress;
							// Codes -14 and -15 go to the catch below and end as errors.
							case -14:
							case -15:
								throw new TianShuException(errorCode, "batchUpload");
							case -16:
								observer.onItemFailed(last, errorCode);
								progress.setStatusCode(errorCode);
								return progress;
	    					} 
	    				}
						last = null;
						start = end;
					}
				} catch (TianShuException e) {
					e.printStackTrace();
					TianShuAPI.logError("batchCommit", e);
					int code = e.getErrorCode();
					// Code 351 joins -105 and -102 as stops with no delay. Code -304 retries after
					// a fixed ten minutes.
					if(code == -105 
							|| code == -102 
							|| code == 351 ) {
						progress.statusCode = code;
						progress.retryTime = 0;
						return progress;
					} else if(code == -304) {
						progress.retryTime = ( 10 * 60*1000);
						return progress ;
					} else {
						progress.errorMessage = e.getMessage();
						progress.statusCode = code;
						return progress;
					}
				}
			} else {
				TianShuAPI.logError("no data to commit", null);
			}
		} else {
			try {
				if( createFolder ){
					progress.setProgress(9);
					observer.onProgress(progress);
					try {
						TianShuAPI.createFolder(fName);
					} catch (EurekaException e) {
						TianShuAPI.createFolder(fName);
					}
				}
				// Progress starts at 12 and moves to 16 once entries exist. The remaining 84
				// points are split per entry, so 4 entries give 21 each.
				counts[1] = 12;
				counts[2] = 100;
				progress.setProgress(counts[1]);
				observer.onProgress(progress);
				Vector<CloudFile> files = adapter.listFiles(fName, 0, real + 1);
				int effect = files.size();
				if( effect > 0 ) {
					//提交本地数据
					progress.setProgress(16);
					observer.onProgress(progress);
					int start = 0;
					float step = 84f / effect;
					counts[0] = step ;
					while ( start < effect ){
						String token;
						try {
							token = TianShuAPI.batchCommit(fName, real, 0);
						} catch (EurekaException e) {
							token = TianShuAPI.batchCommit(fName, real, 0);
						}
						UploadResult2 result ;
						try {
							result = TianShuAPI.uploadFile(token, files, start,tracker);
						} catch (EurekaException e) {
							result = TianShuAPI.uploadFile(token, files, start,tracker);
						}
						int end = result.getEndIndex() ;
						int tmp = result.getRevision();
						if ( tmp >= 0 ) version = tmp;
						// Every uploaded entry counts as added, but only entries whose familyId is
						// within the committed version are applied locally.
						for( ; start < end ; start++){
			    			CloudFile file = files.get(start);
			    			if(file.familyId <= version ) adapter.applyItem(file);
			    			progress.addedCount++;
			    			progress.addProgress(counts[0]);
			    			observer.onProgress(progress);
			    		}
						TianShuAPI.logError("upload all data to server :" + version , null );
						adapter.setFolderVersion(version);
						// The next commit token is requested against the revision just reached.
						real = version;
						start = end;
					}
				}
			} catch (TianShuException e) {
				e.printStackTrace();
				TianShuAPI.logError("commit all:", e);
				int code = e.getErrorCode();
				if(code == -105 || code == -102) {
					progress.statusCode = code;
					progress.retryTime = 0;
					return progress;
				} else if(code == -304) {
					progress.retryTime = (10 * 60*1000);
					return progress ;
				} 
				progress.errorMessage = e.getMessage();
				progress.statusCode = code;
				return progress;
			}
		}
		// Reached only when no early return happened. It records the final version and reports
		// 100.
		progress.version = version ;
		progress.setProgress(100);
		observer.onProgress(progress);
		return progress;
	}

}
