/*
 * Saves and loads the device-level membership record as JSON, in a file named after the app's
 * device id. The file sits in an "account" subdirectory of the path ColorResolver gives for "vip".
 * VipAccountManager reads through loadInfo and writes through saveInfo after each update.
 */
package com.pelrofen.advancedaccount;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;
import com.pelrofen.isshare.ColorResolver;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoCache {
	private static VipInfoCache instance = null;
	/**
	 * Ends with a separator, so a file name can be appended directly.
	 */
	private String accountDir = null;
	
	private VipInfoCache(Context context) {
		this.accountDir = new StringBuilder().append(ColorResolver.getDirPath(context, "vip")).append(File.separator).append("account").append(File.separator).toString();
		ColorResolver.makeDirs(this.accountDir);
	}
	
	public static VipInfoCache getInstance(Context context) {
		if(instance == null) {
			// Locks on VipAccountManager.class, the same lock the manager and VipInfoLocalStore
			// use in getInstance.
			synchronized(VipAccountManager.class) {
				if(instance == null)
					instance = new VipInfoCache(context);
			}
		}
		
		return instance;
	}
	
	/**
	 * Never returns null: an empty file, JSON that fails to parse, or a record whose data is null
	 * each yield the default record.
	 */
	public VipOrAdvancedAccountInfo loadInfo() {
		// The file name follows BcrApplication.deviceId at call time, so a different id reads a
		// different file.
		String content = ColorResolver.readFile(accountDir + BcrApplication.deviceId);
		VipOrAdvancedAccountInfo info;
		if(!TextUtils.isEmpty(content)) {
			try {
				info = new VipOrAdvancedAccountInfo(new JSONObject(content));
			} catch(JSONException e) {
				e.printStackTrace();
				info = null;
			}
		} else
			info = null;
		if (info == null || info.data == null)
			info = new VipOrAdvancedAccountInfo(0, -1, 0, 0);
		return info;
	}
	
	/**
	 * A null record is skipped and write errors are only printed, so a failed save leaves the
	 * previous file as it was.
	 */
	public void saveInfo(VipOrAdvancedAccountInfo info) {
		if(info != null) {
			try {
				ColorResolver.writeFile(info.toJSONObject().toString(), accountDir + BcrApplication.deviceId, false);
			} catch(Exception e) {
				e.printStackTrace();
			} 
		}
	}
}
