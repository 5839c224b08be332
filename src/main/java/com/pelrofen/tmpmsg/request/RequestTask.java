/*
 * Uploads one file as the body of a POST request and turns the HTTP reply into a TaskResult. The
 * request URL is the task's base URL followed by the query that UploadParams builds. A 200 reply
 * has its whole body read, but the body is returned only when the X-IS-DPS-STAGE header is "1". A
 * 406 reply yields the number in the X-IS-Error-Code header, or 406 when that header is absent.
 * Any other code is returned as it is. After a failing reply or an exception, the connection is
 * closed and a remote bug report is filed.
 */
package com.pelrofen.tmpmsg.request;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.EventSource;
import com.pelrofen.tmpmsg.EventSourceListener;
import com.pelrofen.tmpmsg.NetworkTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestTask extends NetworkTask {
	public RequestTask(String host) {
		super(host);
	}

	/**
	 * Settings for one upload. Equality and hash use only filePath, so two params for the same
	 * file compare equal even when their task, user or flags differ.
	 */
	public static class UploadParams extends EventSource {
		String userId;
		String taskId;
		String filePath;
		long serial;
		boolean withCost=false;
		boolean auto=false;
		public UploadParams(long serial, String filePath, String task, boolean withCost, boolean auto, 
				String user, EventSourceListener listener) {
			super(listener);
			this.serial = serial;
			this.filePath= filePath;
			this.taskId = task;
			this.userId = user;
			this.withCost = withCost;
			this.auto = auto;
		}
		/**
		 * Example: taskId "t1", userId null, withCost true and auto false give
		 * "&task_id=t1&dps=1&cost=1&auto=0". A null userId drops the user_id pair entirely, and
		 * dps is always 1.
		 */
		public String buildQuery() {
			return new StringBuilder("").append("&task_id=").append(taskId).
				append(userId!=null?new StringBuilder("&user_id=").append(userId).toString():"").
				append(withCost?"&dps=1&cost=1":"&dps=1&cost=0").
				append(auto?"&auto=1":"&auto=0").toString();
		}
		@Override
		public boolean equals(Object object) {
			if (!(object instanceof UploadParams)) {
				return false;
			}
			UploadParams input = (UploadParams) object;
			return filePath.equals(input.filePath);
		}
		@Override
		public int hashCode() {
			return filePath != null ? filePath.hashCode() : 0;
		}
		/**
		 * Copies every upload field from the source when it is an UploadParams and ignores any
		 * other source.
		 */
		@Override
		public void process(EventSource source) {
			if(source instanceof UploadParams){
				UploadParams param = (UploadParams)source;
				serial = param.serial;
				taskId = param.taskId;
				filePath = param.filePath;
				userId = param.userId;
				auto = param.auto;
				withCost = param.withCost;
			}
		}
	}

	@Override
	public TaskResult execute(EventSource it) {
		UploadParams input =(UploadParams) it;
		HttpURLConnection conn = null;
		// reported as "DPS_ERROR:<n>": 1 for HTTP 406, 2 for other failing codes, 3 for exceptions; 0 is not reported
		int errorIdx = 0;
		try{
			Util.d("RequestTask", "url "+baseUrl+input.buildQuery());
			conn = openConnection(baseUrl+input.buildQuery());
			// A null connection ends the upload with code -1 before the file is opened, and no bug
			// report is filed because errorIdx is still 0.
			if (conn == null) {
				return new TaskResult(-1, null);
			}
			File file = new File(input.filePath);
			FileInputStream fileIS = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int numRead = 0;
			// The inner finally closes the file even when writing fails; the exception still
			// reaches the outer catch.
			try {
				conn.setRequestMethod("POST");
				conn.connect();
				OutputStream out = conn.getOutputStream();
				while ((numRead = fileIS.read(bytes)) != -1) {
					out.write(bytes, 0, numRead);
				}
				out.flush();
			} finally {
				fileIS.close();
			}
			
			// Reading the response code completes the request, so it must come after the body has
			// been flushed.
			int code = conn.getResponseCode();
			Util.d("RequestTask","code:"+code);
			if(code == HttpURLConnection.HTTP_OK) {
				if(debug){
					Iterator<Map.Entry<String, List<String>>> iterator = conn.getHeaderFields().entrySet().iterator();
					while(iterator.hasNext()){
						Map.Entry<String, List<String>> item = iterator.next();
						Util.info("RequestTask","\tH "+item.getKey());
						List<String> entry = item.getValue();
						for(String value:entry){
							Util.info("RequestTask", "/"+value);
						}
					}
				}
				String header = conn.getHeaderField("X-IS-DPS-STAGE");
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();  
				bytes = new byte[1024];
				numRead = 0;
				while ((numRead = in.read(bytes)) != -1) {
					byteArrayOS.write(bytes, 0, numRead);
				}
				Util.info("RequestTask","RESULT "+byteArrayOS.toString());
				// Both branches report success code 0, and only the header decides whether the
				// body is handed back.
				if(header!=null && header.equals("1")){
					return new TaskResult(0, byteArrayOS.toString());
				}else{
					return new TaskResult(0, null);
				}
			} else if (code == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
				errorIdx = 1;
				String error = conn.getHeaderField("X-IS-Error-Code");
				if(error!=null){
					// A header that is not a number throws NumberFormatException, so the catch
					// changes errorIdx from 1 to 3.
					int errcode = Integer.valueOf(error);
					Util.info("RequestTask","error "+errcode);
					return new TaskResult(errcode, null);
				}else{
					return new TaskResult(code, null);
				}
			}else{
				errorIdx = 2;
				return new TaskResult(code, null);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			errorIdx = 3;
			Util.error("RequestTask", "Error:"+ex.getMessage());
		}finally{
			if(conn!=null){
				conn.disconnect();
			}
			if(errorIdx!=0){
				try {
					TianShuAPI.uploadBugReport("CamCard", "Android", "6.0.0", "", Util.getDeviceId(), "DPS_ERROR:"+errorIdx, null, null, null, null);
				} catch (TianShuException e1) {
					e1.printStackTrace();
				}
			}
		}
		// This line is reached only after an exception has been caught, so the caller gets null
		// rather than a TaskResult.
		return null;
	}
}
