/*
 * Saves and loads the logged-in user's membership record as JSON, in a file named after the
 * current user id. The file is in the same "account" directory that VipInfoCache uses.
 * VipAccountManager reads it through loadInfo on first use and writes it through saveInfo after
 * each updateVipInfo.
 */
package com.pelrofen.advancedaccount;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;
import com.pelrofen.isshare.ColorResolver;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoLocalStore {
	private static VipInfoLocalStore instance = null;
	/**
	 * Ends with a separator, so the user id can be appended directly as the file name.
	 */
	private String accountDir = null;
	
	private VipInfoLocalStore(Context context) {
		this.accountDir = new StringBuilder().append(ColorResolver.getDirPath(context, "vip")).append(File.separator).append("account").append(File.separator).toString();
		ColorResolver.makeDirs(this.accountDir);
	}
	
	public static VipInfoLocalStore getInstance(Context context) {
		if(instance == null) {
			// Locks on VipAccountManager.class, the same lock the manager and VipInfoCache use in
			// getInstance.
			synchronized(VipAccountManager.class) {
				if(instance == null)
					instance = new VipInfoLocalStore(context);
			}
		}
		
		return instance;
	}
	
	/**
	 * Never returns null: an empty file, JSON that fails to parse, or a record whose data is null
	 * each yield the default record.
	 */
	public VipOrAdvancedAccountInfo loadInfo() {
		// The user id is read at each call, so after the user changes, the next load reads that
		// user's own file.
		String content = ColorResolver.readFile(accountDir + ChatHelper.getUserId());
		VipOrAdvancedAccountInfo info;
		if(!TextUtils.isEmpty(content)) {
			try {
				info = new VipOrAdvancedAccountInfo(new JSONObject(content));
			} catch(JSONException e) {
				e.printStackTrace();
				info = null;
			}
		} else {
			info = null;
		} 
		
		if(info == null || info.data == null)
			info = new VipOrAdvancedAccountInfo(0, -1, 0, 0);
		
		return info;
	}
	
	/**
	 * A null record is skipped and write errors are only printed, so a failed save leaves the
	 * previous file in place.
	 */
	public void saveInfo(VipOrAdvancedAccountInfo info) {
		if(info != null) {
			try {
				ColorResolver.writeFile(info.toJSONObject().toString(), accountDir + ChatHelper.getUserId(), false);
			} catch(Exception e) {
				e.printStackTrace();
			} 
		}
	}
}
