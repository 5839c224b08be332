/*
 * Writes one file's bytes into the stream that a Task supplies. With no local path or file name,
 * it streams the file straight from a signed download URL. Otherwise it makes sure a non-empty
 * local copy exists, downloading it first when needed, and then copies that file into the stream.
 * Both paths build their URL through DownloadUrlUtil from the file key.
 */
package com.pelrofen.util;

import android.content.Context;
import android.text.TextUtils;

import app.imageloader.Task;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camera.DownloadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MultiFileDownloader extends Task{
	private String fileKey = null;
	private String localPath = null;
	private String fileName = null;
	private Context context = null;
	/**
	 * Read only by getUrlNo, to choose which DownloadUrlUtil method builds the URL.
	 */
	private int urlType = URL_TYPE_SIGN_MS;
	static final int URL_TYPE_AES = 0;
	static final int URL_TYPE_SIGN_CDN = 1;
	static final int URL_TYPE_SIGN_MS = 2;
	static final int URL_TYPE_SIGN_MS_TRY_CDN = 3;
	static final int URL_TYPE_SIGN_MS_TRY_THREAD = 4;
	
	public MultiFileDownloader(Context c, String filekey, String path)
	{
		this.localPath = path;
		this.fileKey = filekey;
		this.context = c;
		urlType = URL_TYPE_SIGN_MS;
	}
	
	@Override
	public void write(OutputStream writer) throws Exception {

		// With no key, path or file name there is nothing to fetch, and nothing is written.
		if(TextUtils.isEmpty(fileKey) && TextUtils.isEmpty(localPath) && TextUtils.isEmpty(fileName)){
			return ;
		}
		
		if(TextUtils.isEmpty(localPath) && TextUtils.isEmpty(fileName)){
			downLoadWithAesUrl(writer);
			return ;
		}
		
		// A file name overrides localPath with that name under Const.FILE_DIR.
		if(!TextUtils.isEmpty(fileName)){
			File fileInner = new File(Const.FILE_DIR+fileName);
			if(!TextUtils.equals(localPath, fileInner.getAbsolutePath())){
				localPath=fileInner.getAbsolutePath();
			}
		}
		
		FileInputStream inputStream = null;
		if(!TextUtils.isEmpty(localPath)){
			
			File file = new File(localPath);
			
			// A zero-length file is treated as a failed earlier download: it is deleted so the
			// next check downloads it again.
			if(file.exists() && file.length()==0){
				file.delete();
			}
			if(!file.exists()){
				final String downloadUrl = DownloadUrlUtil.buildDownloadUrl(context, this.fileKey);
				DownloadUtil.saveUrlToFile(downloadUrl, localPath);
			}
			
			try {
				inputStream = new FileInputStream(localPath);
				byte[] b = new byte[1024];
				int len = 0 ;
				// Copies in 1024-byte chunks; the writer is left open here, while the network path
				// closes it.
				while((len = inputStream.read(b))!=-1){
					writer.write(b,0 ,len);
				}
			}finally{
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
    
    @Override
    public String name() {
        return fileKey == null ? "" : fileKey;
    }
	
	/**
	 * Streams the HTTP body into the writer with 6-second connect and read timeouts. Any status
	 * other than 200 throws, every failure is logged and rethrown to the caller, and the
	 * connection is always disconnected.
	 */
	private void downLoadWithAesUrl(OutputStream writer) throws Exception
	{
		String url = null;
		HttpURLConnection conn = null;
		try
		{
			url = getUrlNo(urlType);
			ChatMediaUtils.logInfo("MultiFileDownLoader", "downLoadWithAesUrl url ="+url);
		    URL getUrl = new URL(url);
	        conn = (HttpURLConnection) getUrl.openConnection();
	        conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			final int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				final byte[] b = new byte[1024];
				int len = 0;
				InputStream is = conn.getInputStream();
				while ((len = is.read(b)) != -1) {
					writer.write(b, 0, len);
				}
				is.close();
				// The writer is closed here on success, so the caller must not write to it
				// afterwards.
				writer.close();
				ChatMediaUtils.logInfo("MultiFileDownLoader", "connect finish " + responseCode);
			}else
			{
				throw new Exception("download failed " + responseCode);
			}

		}catch(Exception e)
		{
			e.printStackTrace();
			ChatMediaUtils.logInfo("MultiFileDownLoader", "connect error " + e.getMessage());
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			ChatMediaUtils.logInfo("MultiFileDownLoader", "DownloadUtil downloadFileNoToken finally url " + url);
		}
	}
	
	/**
	 * Each branch ends in buildDownloadUrl, directly or through a wrapper, so every type yields
	 * the same URL form; only the time-based sig_key differs between calls.
	 */
	private String getUrlNo(int type)
	{
		String downLoadUrl = null;
		switch (type) {
		case URL_TYPE_AES:
			downLoadUrl = DownloadUrlUtil.getBackupDownloadUrl(context, fileKey);
			break;
		case URL_TYPE_SIGN_CDN:
		case URL_TYPE_SIGN_MS:
		case URL_TYPE_SIGN_MS_TRY_CDN:
			downLoadUrl = DownloadUrlUtil.buildDownloadUrl(context, fileKey);
			break;
		case URL_TYPE_SIGN_MS_TRY_THREAD:
			downLoadUrl = DownloadUrlUtil.getDownloadUrl(context, fileKey);
			break;
		default:
			downLoadUrl = DownloadUrlUtil.buildDownloadUrl(context, fileKey);
			break;
		}
		ChatMediaUtils.logInfo("MultiFileDownLoader","getUrlWithType url ="+downLoadUrl+" type="+type);
		return downLoadUrl;
	}
}
