/*
 * Singleton that loads images by file path on one background thread. load() tags the view with the
 * path, answers memory-cache hits directly and otherwise queues a request. The worker downloads
 * the file when it is missing or when noCache is set, then decodes it from disk. It caches
 * thumbnails in a size-weighted LRU and posts the bitmap back through the handler or the view if
 * the view's tag still matches.
 */
package com.pelrofen.camcard.chat.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import androidx.collection.LruCache;

import app.cloud.BitmapUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.encryptfile.ISEncryptFile;
import com.pelrofen.tianshu.base.BaseException;

import java.io.File;
import java.util.LinkedList;

public class LocalImageLoader implements Runnable{
	
	static LocalImageLoader instance;
	private LinkedList<LocalLoadRequest> requestQueue;
	/**
	 * At most 10 requests wait; adding an 11th drops the oldest one.
	 */
	private int maxQueueSize = 10;
	private final LruCache<Object, Bitmap> memCache;
	private Thread loaderThread;
	private Handler handler;
	boolean running = true;
	
	private LocalImageLoader(Handler handler){
		
		// Capacity 10240 in the kilobyte units of BitmapLruCache, about 10 MB of thumbnails.
		memCache = new BitmapLruCache(this, 10240);
		requestQueue = new LinkedList<LocalImageLoader.LocalLoadRequest>();
		loaderThread = new Thread(this, "ImageLocalLoader");
		loaderThread.start();
		this.handler = handler;
		
	}
	
	

	public static LocalImageLoader getInstance(Handler handler){
		if(instance == null){
			instance = new LocalImageLoader(handler);
		}
		return instance;
	}

	@Override
	public void run() {
		while(running){

			LocalLoadRequest request = null;
			synchronized(requestQueue){
				if(requestQueue.size() <= 0){
					try {
						requestQueue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Requests are added at the head, so this serves the oldest one first.
				request = requestQueue.removeLast();
			}
			
			Bitmap bitmap = null;
			if(!request.noCache){
				bitmap = memCache.get(request.path);
			}
			
			if(bitmap == null){
				File file = new File(request.path);
				// noCache forces a fresh download even when the file exists; the server is asked
				// for the local file's name.
				if(!file.exists() || request.noCache){
					String path = Const.imOriginalDir;
					int size = -1;
					// Type 1 fetches a 320 thumbnail into the thumbnail directory, type 2 a 1280
					// image and any other type the unscaled image, both into the original
					// directory. Decoding reads request.path, so it finds the download only when
					// that path names the same file.
					if(request.type == 1){
						size = 320;
						path = Const.imThumbDir;
					}else if(request.type == 2){
						size = 1280;
						
					}
					try {
						BlockedIMApi.downloadThumbnail(path, file.getName(), 1, size, size);
						if(request.type != 1 ){
							// Only non-thumbnail downloads are encrypted, in place.
							ISEncryptFile.EncryptFileToFile(path + file.getName(), path + file.getName());
						}
					} catch (BaseException e) {
						e.printStackTrace();
						// Removes any local copy after a failed download.
						file.delete();
					}
				}
				bitmap = BitmapUtils.loadBitmap(request.path);
				// Only type 1 thumbnails enter the memory cache; larger images are decoded from
				// disk on every request.
				if(bitmap != null && request.type == 1){
					memCache.put(request.path, bitmap);
				}
			}

			View testView = request.view;
			Object thisTag = testView.getTag(testView.getId());
			if(thisTag.equals(request.path)){
				if(handler == null){
					request.view.post(new LocalImageViewUpdater(this, request, bitmap));
				}else{
					handler.post(new LocalImageHandlerUpdater(this, request, bitmap));
				}
			}
			
		}
	}
	
	public void load(String path, int type, View view, 
				boolean noCache, LocalImageCallback callback){
		
		if(path == null || view == null){
			return;
		}
		// The tag is set before the cache lookup, so pending requests for the view's earlier path
		// fail their tag check.
		view.setTag(view.getId(), path);
		if(!noCache){
			Bitmap bitmap = memCache.get(path);
			if(bitmap != null){
				callback.onLoaded(bitmap, view);
				return;
			}
		}
		LocalLoadRequest request = new LocalLoadRequest(path, type, view, noCache, callback);
        synchronized (requestQueue) {
        	requestQueue.addFirst(request);
        	if(requestQueue.size() > maxQueueSize ){
        		requestQueue.removeLast();
        	}
        	requestQueue.notify();
        }
	}
	
	public static class LocalLoadRequest{
		public LocalLoadRequest(String path, int type, View view, boolean noCache, LocalImageCallback callback) {
			this.path = path;
			this.type = type;
			this.view = view;
			this.noCache = noCache;
			this.callback = callback;
		}
		String path;
		int type;
		View view;
		boolean noCache;
		LocalImageCallback callback;
		@Override
		public boolean equals(Object o){
			// Equal when both requests target the same view or the same path.
			LocalLoadRequest other = (LocalLoadRequest) o;
			if(this.view.equals(other.view)){
				return true;
			}
			return this.path.equals(other.path);
		}
	}
	
	public interface LocalImageCallback{
		void onLoaded(Bitmap bitmap, View view);
	}
}
