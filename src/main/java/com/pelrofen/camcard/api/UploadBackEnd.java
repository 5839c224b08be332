/*
 * Uploads log entries together with their image files in the background. Each entry is first
 * persisted in a private "upload" preferences file so it survives until the server accepts it.
 * enqueue stores an entry and, when the network is up, queues it and wakes or restarts the worker
 * thread; loadPending refills the queue from the stored entries. The run loop waits on the queue's
 * monitor and builds a batch of about 1 MiB while holding that lock, then POSTs it outside the
 * lock. On HTTP 200 it deletes the sent keys from preferences. On any other outcome the keys stay
 * stored and leave uploadedKeys, so a later loadPending can queue them again.
 */
package com.pelrofen.camcard.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.scanner.ScannerEngine;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.AppUtils;

public class UploadBackEnd implements Runnable {
	
	/**
	 * Set to true by enqueue and restart; run returns when it finds this false after a wake-up.
	 */
	private volatile boolean running = true;

	/**
	 * Guarded by synchronizing on the list itself, which is also the wait/notify channel between
	 * producers and the worker.
	 */
	private LinkedList<PendingUpload> queue;
	/**
	 * Holds keys already written into a batch; loadPending skips them. It is changed outside the
	 * queue lock in run's finally block.
	 */
	private CopyOnWriteArrayList<String> uploadedKeys;
	private SharedPreferences prefs;
    
    private Context context;
    private Thread thread;
    
    /**
     * In run the key names an image file under PathConstants.imgsDir and the value is the log
     * text. imageData is filled by run just before the record is written.
     */
    public static class PendingUpload
    {
    	String key = null;
    	String value = null;
    	/**
    	 * local data byte[]
    	 */
    	byte[] imageData = null;
    	
    	
        public PendingUpload(String key, String value) {
    		this.key = key;
    		this.value = value;
    	}
    	
        
        @Override
        public boolean equals(Object closure) {
        	if(closure instanceof PendingUpload)
        	{
        		PendingUpload object = (PendingUpload)closure;
        		if(TextUtils.equals(object.key, this.key) && TextUtils.equals(object.value, this.value))
        		{
        			return true;
        		}
        	}
        	return super.equals(closure);
        }
        
        @Override
        public int hashCode() {
        	return (key + value).hashCode();
        }
    	
    }
    
    /**
     * save entry to prefs
     * @param key
     * @param value
     */
    public void enqueue(String key, String value)
    {
    	// Entries with an empty key or value are dropped. The preference write comes first so the
    	// entry persists even when there is no network.
    	if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
    		return;
    	this.running = true;
    	this.prefs.edit().putString(key, value).commit();
    	
    	//无网络时只保存, 不入队
    	if(!CardUpdateHelper.isNetworkAvailable(this.context))
    		return;
    	
    	// ensureThread takes this same lock again, which is allowed because Java monitors are
    	// reentrant.
    	synchronized (queue) {
        	queue.addLast(new PendingUpload(key, value));
			ensureThread();
		}
    }
    
    public boolean hasPending()
    {
    	// Counts every stored entry, including ones already queued or currently being sent.
    	return (CardUpdateHelper.isNetworkAvailable(this.context) && this.prefs.getAll().keySet().size() > 0);
    }
    
    private static UploadBackEnd instance = null;
    
	private UploadBackEnd(Context context) {
		this.context = context;
		this.queue = new LinkedList<PendingUpload>();
		this.uploadedKeys = new CopyOnWriteArrayList<String>();
		this.prefs = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
		
		// The thread starts before loadPending. If it reaches wait first, the notify in
		// loadPending wakes it once entries are queued.
		this.thread = new Thread(this, "UploadBackEnd");
		this.thread.start();
		
		loadPending();
	}
	
	public static UploadBackEnd getInstance(Context context)
	{
		Util.d("UploadBackEnd", "UploadBackEnd.newInstance()");
		if(instance == null)
		{
			synchronized ("upload") {
				if(instance == null)
				{
					instance = new UploadBackEnd(context);
				}
			}
		}
		return instance;
	}
	
	
	private void loadPending()
	{
		synchronized (this.queue) {
			final Map<String, ?> map = this.prefs.getAll();
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				// The cast assumes every value in the "upload" preferences is a String; anything
				// else throws ClassCastException.
				final PendingUpload closure = new PendingUpload(entry.getKey(), (String)entry.getValue());
				// Skips queued entries and keys sent earlier in this process; a failed batch's keys
				// leave uploadedKeys again.
				if(!this.queue.contains(closure) && !this.uploadedKeys.contains(closure.key))
					this.queue.add(closure);
			}
			if(this.queue.size() > 0)
				this.queue.notify();
		}
	}
	
	
	private void ensureThread()
	{
		synchronized (this.queue) {
			// A thread whose run has returned cannot be restarted, so a new one is created; a live
			// thread only needs waking.
			if(this.thread == null || !this.thread.isAlive())
			{
				this.thread = new Thread(this, "UploadBackEnd");
				this.thread.start();
			}else{
				this.queue.notify();
			}
		}
		
	}
	
	/**
	 * loads pending and starts upload
	 */
	public void restart()
	{
		this.running = true;
		
		ensureThread();
		
		loadPending();
	}

	@Override
	public void run() {
		AppUtils.logBuilderBoolean(
				AppUtils.newBuilderOf("alive>>>"), this.running, "UploadBackEnd");
		
		while(this.running)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			LinkedList<String> batchKeys = new LinkedList<String>();
			synchronized (this.queue) {
				//wait 判断条件是queue有分配到数据量、网络是否畅通
				if(this.queue.size() > 0 && CardUpdateHelper.isNetworkAvailable(this.context))
				{
				}else{
					try {
						this.queue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if(!this.running)
					return;

				if(!CardUpdateHelper.isNetworkAvailable(this.context))
					continue;

				int dataTotalBytes = 0;
				while(this.queue.size()>0)
				{
					//每次上传的数据总量上限为 1M, 超出时本次不再继续添加
					final PendingUpload uf = this.queue.removeFirst();
					int logSize = uf.value.getBytes().length;
					// Each record is charged 40 bytes for its header. For example, a batch at
					// 1,000,000 bytes plus a 60,000-byte log gives 1,060,040, which exceeds
					// 1,048,576.
					int recordBytes = dataTotalBytes + 40 + logSize;
					if(recordBytes > 1048576 && !batchKeys.isEmpty()){
						// The entry goes back to the head of the queue and starts the next batch; an
						// entry over the limit on its own is sent alone.
						this.queue.addFirst(uf);
						break;
					}

					String imgMd5 = uf.key;
					String fileName = PathConstants.imgsDir + imgMd5;
					//图片高度超过 1024 时先缩小
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					BitmapFactory.decodeFile(fileName, options);
					// An image 2048 pixels high gives a scale of 0.5 and is rewritten in place,
					// using the same path as source and destination. A height of 1024 or less
					// gives a scale of 1 or more and leaves the image untouched.
					float scale = 1024.0f / options.outHeight;
					int result;
					if(scale < 1.0f){
						try {
							result = ScannerEngine.scaleImage(fileName, 0, scale, 80, fileName);
						} catch (UnsatisfiedLinkError e) {
							e.printStackTrace();
							result = -1;
						}
					}else{
						result = 1;
					}
					// A failed scale, including a missing native library, skips the entry. It has
					// already left the queue but stays in preferences, so loadPending can pick it
					// up later.
					if(result < 0){
						continue;
					}

					ByteArrayOutputStream imgOutputStream = new ByteArrayOutputStream();

					byte[] buffer = new byte[1024];
					FileInputStream fileInputStream = null;
					try {
						fileInputStream = new FileInputStream(fileName);
						int read = 0;
						while((read = fileInputStream.read(buffer)) != -1)
						{
							imgOutputStream.write(buffer,0, read);
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}finally{
						try {
							fileInputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					byte[] bytes = imgOutputStream.toByteArray();
					uf.imageData = bytes;
					try {
						imgOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					int imgBytes = uf.imageData.length;
					// The image is counted only after it is read. If the total passes the limit,
					// this entry goes back to the head of the queue for the next batch, unless the
					// batch is still empty.
					dataTotalBytes = recordBytes + imgBytes;
					if (dataTotalBytes > 1048576 && !batchKeys.isEmpty()) {
						this.queue.addFirst(uf);
						break;
					}
					// uploadedKeys drives the preference cleanup after a 200 response; batchKeys
					// records what to undo if this batch fails.
					writeRecord(uf, stream); //Write datas
					this.uploadedKeys.add(uf.key); //collect for remove from prefs
					batchKeys.add(uf.key);
				}
			}
			
			// The request runs outside the queue lock so enqueue is not blocked during network
			// I/O. The body is the records written back to back.
			HttpURLConnection connection = null;
			boolean sent = false;
			try {
				
				String url = "https://api-host.example/OpenApi/BCRSDK_Upload_image";
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoOutput(true);   
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
			    connection.setRequestMethod("POST");
			    connection.connect();
				OutputStream os = connection.getOutputStream();
				os.write(stream.toByteArray());
				os.flush();
				//do nothing, read nothing
				int statusCode = connection.getResponseCode();
				Util.d("UploadBackEnd", "statusCode:"+statusCode);
				if (statusCode == 200) {
					sent = true;
					SharedPreferences.Editor edit = this.prefs.edit();
					// Every key in uploadedKeys is removed, which covers this batch and any
					// earlier keys still held there.
					for (int idx = 0; idx < this.uploadedKeys.size(); idx++) {
						edit.remove(this.uploadedKeys.get(idx));
					}
					edit.commit();
				}
 				

			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// A non-200 status or an exception leaves the entries stored and drops this
				// batch's keys from uploadedKeys, so loadPending can queue them again.
				if(!sent)
					this.uploadedKeys.removeAll(batchKeys);
				if(connection != null)
				{
					connection.disconnect();
				}
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    
    private void writeRecord(PendingUpload data, ByteArrayOutputStream os) {
		// Writes a header carrying log_size and image_size, followed by the value bytes and then
		// the image bytes. The sizes use the same default-charset byte count that run charged, so
		// value "abc" with a 500-byte image gives log_size:3 and image_size:500.
		StringBuilder buffer = AppUtils.newBuilderOf("log_size:");
		int valueBytesLength = data.value.getBytes().length;
		buffer.append(valueBytesLength);
		buffer.append("\r\n");
		
		
		buffer.append("image_size:");
		int imgBytesLength = data.imageData.length;
		buffer.append(imgBytesLength);
		AppUtils.appendThreeStrings(buffer, "\r\n", "\r\n", "");
		
		try {
			os.write(buffer.toString().getBytes());
			os.write(data.value.getBytes());
			os.write(data.imageData);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
}
