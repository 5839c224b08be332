/*
 * Posts feature data to the TianShu service on its own thread and reports back through a shared
 * FeatureTaskState. The caller can wait on the state object, which is notified when the request
 * ends, or set a callback that then runs on this worker thread.
 */
package com.pelrofen.camcard;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

public class PostFeatureTask extends Thread {
	/**
	 * Shared between the caller and the task: after a success, done is true before waiters are
	 * notified, but after a failure it turns true only once the callback has run.
	 */
	public static class FeatureTaskState {
		public boolean done = false;
		public long createdAt = System.currentTimeMillis();
		public TianShuAPI.FeatureResult result;
		public boolean cancelled = false;
		
		Runnable callback;
		public void setCallback(Runnable eh) {
			this.callback = eh;
		}
	}

	// 秒级时间戳加上其签名
	public String buildSignedTimestamp() {
		// Both halves use the same seconds value: for 1000 seconds the result is 1000- followed by
		// md5Hex16 of 1000-tianshu-v1.
		long st = System.currentTimeMillis() / 1000;
		String sstp = Long.toString(st);
		String skey = Long.toString(st);
		skey += "-tianshu-v1";
		return sstp + "-" + TianShuAPI.md5Hex16(skey);
	}
	
	byte[] data;
	boolean useFlag;
	FeatureTaskState state;
	public String sourceKey = null;	
	public String sourceToken = null;
	
	public PostFeatureTask(byte[] data, boolean useFlag, FeatureTaskState state) {
		super("postFeature");
		this.data = data;
		// Each new task resets done on the shared state.
		state.done = false;
		this.state = state;
		this.useFlag = useFlag;
	}

	public PostFeatureTask(byte[] data, boolean useFlag, FeatureTaskState state, String sourceKey, String sourceToken) {
		super("postFeature");
		this.data = data;
		state.done = false;
		this.state = state;
		this.useFlag = useFlag;
		this.sourceKey = sourceKey;
		this.sourceToken = sourceToken;
	}
	
	@Override
	public void run() {
		try {
			TianShuAPI.FeatureResult result = TianShuAPI.queryFeature(BcrApplication.clientName, BcrApplication.clientAppId, "pelrofen", buildSignedTimestamp(), data, useFlag, sourceKey, sourceToken, PathConstants.tmpDir);
			// result is set only on success, so after a failure the state keeps its earlier
			// result.
			state.result = result;
			Util.d("PostFeatureTask", "Feature " + result);
			state.done = true;
		} catch (TianShuException e) {
			e.printStackTrace();
			Util.error("PostFeatureTask", "post feature failed " + e.getErrorCode());
		} finally {
			// The notify sits in finally, so a waiter also wakes when the request fails.
			synchronized (state) {
				state.notify();
			}
		}
		Runnable callback = state.callback;
		if (callback != null) {
			// The callback runs on this worker thread, not on the caller's thread.
			callback.run();
		}
		state.done = true;
	}
}
