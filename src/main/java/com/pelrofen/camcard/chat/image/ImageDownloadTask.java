/*
 * Downloads one chat image on a background-priority thread and reports success and a file path to
 * the callback. Type 1 with mode 1 fetches a 320 by 320 thumbnail into the thumbnail directory.
 * Type 10 fetches a type 1 image at 320 into the original directory. Every other case fetches into
 * the original directory at 1280, or unscaled for mode 3, and type 2 is also decrypted into the
 * thumbnail directory. On a BaseException the callback gets false with the original-directory
 * path, even for thumbnail requests.
 */
package com.pelrofen.camcard.chat.image;

import android.content.Context;
import android.os.Process;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.tianshu.base.BaseException;

final class ImageDownloadTask implements Runnable{
	
	final int type;
	final int mode;
	final String fileName;
	final ChatHelper.ImageDownloadCallback callback;
	final Context context;
	
	ImageDownloadTask(int type, int mode, String fileName, ChatHelper.ImageDownloadCallback callback, Context context){
		this.type = type;
		this.mode = mode;
		this.fileName = fileName;
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	public void run() {
		
		// Lowers this thread's priority so downloads yield CPU to the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		try {
			if(type == 1 && mode == 1){
				BlockedIMApi.downloadThumbnail(Const.imThumbDir, fileName, type, 320, 320);
				callback.onDownloaded(context, true, Const.imThumbDir + fileName);
			}else if(type == 10){
				BlockedIMApi.downloadThumbnail(Const.imOriginalDir, fileName, 1, 320, 320);
				callback.onDownloaded(context, true, Const.imOriginalDir + fileName);
			}else{
				int size = 1280;
				// -1 requests the image without scaling
				if(mode == 3){
					size = -1;
				}
				BlockedIMApi.downloadThumbnail(Const.imOriginalDir, fileName, type, size, size);
				if(type == 2){
					ChatMediaUtils.decryptVcardPhoto(Const.imOriginalDir + fileName, Const.imThumbDir + fileName);
				}
				callback.onDownloaded(context, true, Const.imOriginalDir + fileName);
			}
			
		} catch (BaseException e) {
			e.printStackTrace();
			callback.onDownloaded(context, false, Const.imOriginalDir + fileName);
		}
		
	}
	
}
