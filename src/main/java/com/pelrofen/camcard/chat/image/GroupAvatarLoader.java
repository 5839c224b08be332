/*
 * Singleton that loads group avatars on one background thread. load() tags the view with a key
 * built from group id and suffix. It answers memory-cache hits at once and queues the other
 * requests. The worker thread takes requests in arrival order and tries the memory cache, then a
 * key-named file in the thumbnail directory, then a download into that file. If the view's tag
 * still matches, it posts the result back through the handler or the view. The request queue is
 * the only state both threads touch, and it is always accessed under its own lock.
 */
package com.pelrofen.camcard.chat.image;


import androidx.collection.LruCache;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.tianshu.TianShuAPI;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;

public class GroupAvatarLoader implements Runnable{
	
	private static GroupAvatarLoader instance;
	private LinkedList<LoadRequest> requestQueue;
	/**
	 * Bounds both the queue and the memory cache; the plain LruCache weighs each entry as 1, so it
	 * holds 12 bitmaps.
	 */
	private int maxSize = 12;
	private final LruCache<Object, Bitmap> memCache;
	private Thread loaderThread;
	boolean running = true;
	private Handler handler;
	
	private GroupAvatarLoader(Handler handler){
		
		File file = new File(Const.imThumbDir);
		if(!file.exists()){
			file.mkdirs();
		}
		
		memCache = new LruCache<Object, Bitmap>(maxSize);
		requestQueue = new LinkedList<GroupAvatarLoader.LoadRequest>();
		loaderThread = new Thread(this, "ImageLocalLoader");
		loaderThread.start();
		this.handler = handler;
		
	}
	
	/**
	 * Only the handler from the call that creates the instance is kept; handlers passed to later
	 * calls are ignored.
	 */
	public static GroupAvatarLoader getInstance(Handler handler){
		if(instance == null){
			instance = new GroupAvatarLoader(handler);
		}
		return instance;
	}

	@Override
	public void run() {
		while(running){
			LoadRequest request = null;
			synchronized(requestQueue){
				// The worker sleeps here until load() adds a request and notifies.
				if(requestQueue.size() <= 0){
					try {
						requestQueue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// load() adds at the head, so taking the last element serves the oldest pending
				// request first.
				request = requestQueue.removeLast();
			}
			String key = buildKey(request.groupId, request.suffix);
			
			Bitmap bitmap = null;
			bitmap = memCache.get(key);
			
			if(bitmap == null){
				
	    		String filename = null;
	    		
	    		// The disk file name equals the cache key: group "g1" with suffix "v2" gives
	    		// "g1_v2", and with an empty suffix it gives "g1".
	    		filename = buildKey(request.groupId, request.suffix);
	    		
	    		if(!TextUtils.isEmpty(filename)){
	    			File file = new File(Const.imThumbDir + filename);
	    			if(file.exists() && file.length() > 0){
		        		bitmap = ChatMediaUtils.loadRotatedBitmap(Const.imThumbDir + filename);
	    			}else{
	    				
						ChatMediaUtils.logDebug("GroupAvatarLoader", "loadImage network");
						
		    			// With a suffix, every file starting with "groupId_" is deleted before the
		    			// download, clearing avatars saved under earlier suffixes; "g1_" does not
		    			// match "g10_v2".
		    			if(!TextUtils.isEmpty(request.suffix)){
			    			String prefix = request.groupId + "_";
			    			
			        		File dir = new File(Const.imThumbDir);
			        		FilenameFilter filter = new PrefixFilenameFilter(this, prefix);
			        		File[] oldAvatars = dir.listFiles(filter);
			        		if(oldAvatars != null){
				        		for(File oldAvatar : oldAvatars){
				        			oldAvatar.delete();
				        		}
			        		}
		    			}
		        		
		        		String gid = request.groupId;
		        		
		        		// Success is judged below only by the target file existing and being
		        		// non-empty afterwards.
		        		DownloadUtil.saveUrlToFile(TianShuAPI.getUserInfo().getCCIMAPI() + "/get_group_head_picture2?gid=" + gid, Const.imThumbDir + filename);

		        		if(file.exists() && file.length() > 0){
			        		bitmap = ChatMediaUtils.loadRotatedBitmap(Const.imThumbDir + filename);
		        		}else{
		        			// A zero-length download is removed; the existence check above rejects
		        			// empty files anyway, so a later request downloads again.
		        			if(file.exists() && file.length() == 0){
		        				file.delete();
		        			}
		        			bitmap = null;
		        		}
		        		
	    			}
	    		}
	    		
				// Failures are not cached, so the next load of the same key tries disk and network
				// again.
				if(bitmap != null){
					memCache.put(key, bitmap);
				}
			}
			
			ImageView testView = request.view;
			Object thisTag = testView.getTag(testView.getId());
			// The tag check skips posting for views that were rebound while loading; the updaters
			// check again on delivery, since the tag can still change before they run.
			if(thisTag.equals(key)){
				if(handler == null){
					request.view.post(new GroupAvatarViewUpdater(this, request, key, bitmap));
				}else{
					handler.post(new GroupAvatarHandlerUpdater(this, request, key, bitmap));
				}
			}
			
		}
	}
	
	/**
	 * A memory hit calls the callback at once on the calling thread. Setting the tag first makes
	 * any pending request for the view's previous key fail its tag check.
	 */
	public void load(String groupId, String suffix, ImageView view, ImageLoadCallback callback){
		
		if(groupId == null || view == null){
			return;
		}
		String key = buildKey(groupId, suffix);
		view.setTag(view.getId(), key);
		
		Bitmap bitmap = memCache.get(key);
		if(bitmap != null){
			callback.onLoaded(bitmap, view);
			return;
		}
		
		LoadRequest request = new LoadRequest(groupId, suffix, view, callback);
        synchronized (requestQueue) {
        	requestQueue.addFirst(request);
        	// When a 13th request arrives, the oldest queued one is dropped, so its view gets no
        	// callback.
        	if(requestQueue.size() > maxSize ){
        		requestQueue.removeLast();
        	}
        	requestQueue.notify();
        }
	}
	
	public static class LoadRequest{
		public LoadRequest(String groupId, String suffix, ImageView view, ImageLoadCallback callback) {
			this.groupId = groupId;
			this.suffix = suffix;
			this.view = view;
			this.callback = callback;
		}
		String groupId;
		String suffix;
		ImageView view;
		ImageLoadCallback callback;
		@Override
		public boolean equals(Object o){
			LoadRequest other = (LoadRequest) o;
			if(this.view.equals(other.view)){
				return true;
			}
			return groupId.equals(other.groupId) && this.suffix.equals(other.suffix);
		}
	}
	
	public interface ImageLoadCallback{
		void onLoaded(Bitmap bitmap, ImageView view);
	}
	
	private String buildKey(String groupId, String suffix){
		String key = "";
		if(!TextUtils.isEmpty(suffix)){
			key = groupId + "_" + suffix;
		}else{
			key = groupId;
		}
		return key;
	}
}
