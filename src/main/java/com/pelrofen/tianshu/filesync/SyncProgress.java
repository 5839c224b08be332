/*
 * Mutable record for one folder sync. The syncer writes position, tallies, status, retry delay and
 * version, and the caller reads them back.
 */
package com.pelrofen.tianshu.filesync;

public class SyncProgress {
	private float progress = 0;
	int version;
	int statusCode;
	/**
	 * Stays -1 unless a sync path sets it to 0 or to a delay in milliseconds.
	 */
	long retryTime = -1;
	
	boolean completed = false;
	
	String folderName;
	String errorMessage;
	
	public int addedCount;
	public int deletedCount;
	public int modifiedCount;
	
	public int fileCount;
	public int folderCount;
	public int totalCount;
	public int skippedCount;
	
	public SyncProgress(String name) {
		statusCode = 200;
		folderName = name ;
	}
	
	public void addProgress (float value){
		progress += value ;
	}
	
	public String getFolderName () {
		return folderName;
	}
	
	public float getProgress () {
		return progress ;
	}
	
	/**
	 * The sync counts as failed if an error message exists or the status is anything other than
	 * 200 or 202. Status starts at 200.
	 */
	public boolean isFailed () {
		if(errorMessage == null) {
			switch (statusCode){
			case 202 :
			case 200 :
				return false;
			}
		}
		return true;
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	public long getRetryTime() {
		return retryTime;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setProgress(float progress ) {
		this.progress = progress ;
	}
	
	public void setStatusCode (int code) {
		statusCode = code ;
	}

	public void setRetryTime(long time) {
		retryTime = time;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
