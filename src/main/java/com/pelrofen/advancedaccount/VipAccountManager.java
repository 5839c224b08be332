/*
 * Holds two membership records in memory: one for the logged-in user, read from and saved to
 * VipInfoLocalStore, and one for a device with no login, kept in VipInfoCache. Getters load each
 * record lazily and fall back to a default record, so callers never get null. Refresh methods
 * start a worker thread that fetches new info and comes back through the synchronized update
 * methods, which post an EventBus event, replace the record and write it to disk. Static helpers
 * read a countdown end time from preferences and show the upgrade guide at most once per 24 hours.
 */
package com.pelrofen.advancedaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.VipInfoHolder;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.webview.WebViewUtils;

import org.greenrobot.eventbus.EventBus;

import app.util.AppUtils;

public class VipAccountManager {
	/**
	 * Created by the first getInstance call from that call's Context; later calls ignore their
	 * Context.
	 */
	private static VipAccountManager instance = null;
	/**
	 * The logged-in user's record; it stays null until ensureVipInfo or updateVipInfo sets it.
	 */
	private VipOrAdvancedAccountInfo vipInfo = null;
	/**
	 * The device-level record used without a login; it stays null until ensureAdvancedInfo or
	 * updateAdvancedInfo sets it.
	 */
	private VipOrAdvancedAccountInfo advancedInfo = null;
	private VipInfoLocalStore localStore = null;
	private VipInfoCache cache = null;
	
	private VipAccountManager(Context context) {
		this.localStore = VipInfoLocalStore.getInstance(context);
		this.cache = VipInfoCache.getInstance(context);
	}
	
	public static VipAccountManager getInstance(Context context) {
		// The second null check inside the lock keeps two threads that both saw null from each
		// building an instance.
		if(instance == null) {
			synchronized(VipAccountManager.class) {
				if(instance == null)
					instance = new VipAccountManager(context);
			}
		}
		
		return instance;
	}
	
	/**
	 * Both preference keys get the host info plus "_" as a prefix whenever the host info is not
	 * empty, and a missing key reads as 0.
	 */
	public static long getVipCountDownEndTime(Context context) {
		String durationPrefix = WebViewUtils.getHostInfo();
		String durationKey;
		if(!TextUtils.isEmpty(durationPrefix))
			durationKey = AppUtils.concatThreeStrings(durationPrefix, "_", "VIP_COUNT_DOWN_DURATION");
		else
			durationKey = "VIP_COUNT_DOWN_DURATION";
		
		long duration = PreferenceManager.getDefaultSharedPreferences(context).getLong(durationKey, 0L);
		String endTimePrefix = WebViewUtils.getHostInfo();
		String endTimeKey;
		if(!TextUtils.isEmpty(endTimePrefix))
			endTimeKey = AppUtils.concatThreeStrings(endTimePrefix, "_", "VIP_COUNT_DOWN_END_TIME");
		else
			endTimeKey = "VIP_COUNT_DOWN_END_TIME";
		
		long endTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(endTimeKey, 0L);
		
		// Returns the end time in milliseconds only while the time left is above zero and below
		// the stored duration; otherwise it returns -1. Example: with duration 60000, an end time
		// of now+30000 is returned, while now+90000, a past time or a missing key (0) each give
		// -1.
		return endTime - System.currentTimeMillis() <= 0L || endTime - System.currentTimeMillis() >= duration ? -1L : endTime;
	}
	
	/**
	 * Writes the device record to the device-keyed cache file under this object's lock.
	 */
	private void persistAdvancedInfo() {
		synchronized(VipAccountManager.this) {
			this.cache.saveInfo(this.advancedInfo);
		}
	}
	
	private void persistVipInfo() {
		synchronized(VipAccountManager.this) {
			this.localStore.saveInfo(this.vipInfo);
		}
	}
	
	/**
	 * Expire time of the device record as stored; the state checks multiply it by 1000 before
	 * comparing it with the clock in milliseconds.
	 */
	public long getAdvancedExpireTime() {
		ensureAdvancedInfo();
		return this.advancedInfo.getAdvancedAccountExpireTime();
	}
	
	/**
	 * Marks the user record expired (state -1) once its expire time has passed; an expire time of
	 * 0 or below skips the check. Example: an expire time of 1000 becomes 1,000,000 ms, long past,
	 * so the state becomes -1. The change stays in memory and is not saved.
	 */
	public int getAdvancedAccountState() {
		ensureVipInfo();
		if(getVipExpireTime() > 0L && getVipExpireTime() * 1000L < System.currentTimeMillis())
			this.vipInfo.setAdvancedAccountState(-1);
		
		return this.vipInfo.getAdvancedAccountState();
	}
	
	public int getDpsCount() {
		ensureVipInfo();
		return this.vipInfo != null ? this.vipInfo.getDPSCount() : 0;
	}
	
	/**
	 * Builds a stable id with an "AD_" prefix and saves it under VIP_SYSTEM_DEVICE_ID, so later
	 * calls return the saved value without recomputing it.
	 */
	public String getDeviceId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		String deviceId = prefs.getString("VIP_SYSTEM_DEVICE_ID", null);
		if(deviceId == null) {
			String appDeviceId = BcrApplication.deviceId;
			if(appDeviceId != null) {
				// Swaps a "SN-" or "AID-" prefix on the app's device id for "AD_", or prepends
				// "AD_" to any other id. For example, "SN-123" becomes "AD_123" and "X9" becomes
				// "AD_X9".
				if(appDeviceId.startsWith("SN-"))
					deviceId = appDeviceId.replace("SN-", "AD_");
				else if(appDeviceId.startsWith("AID-"))
					deviceId = appDeviceId.replace("AID-", "AD_");
				else
					deviceId = AppUtils.concatTwo("AD_", appDeviceId);
				
				prefs.edit().putString("VIP_SYSTEM_DEVICE_ID", deviceId).apply();
			} else {
				// With no app device id, falls back to the system Android id, or to a generated id
				// when that is empty. Either way the result is saved, so it stays fixed across
				// calls.
				String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
				StringBuffer buffer = new StringBuffer();
				buffer.append("AD_");
				if(!android.text.TextUtils.isEmpty(androidId))
					buffer.append(androidId);
				else
					buffer.append(IdGenerator.generate());
				
				prefs.edit().putString("VIP_SYSTEM_DEVICE_ID", buffer.toString()).apply();
				deviceId = buffer.toString();
			} 
		}
		return deviceId;
	}
	
	public boolean isAdvancedAccount() {
		// True only when the user record's state equals 1 after the expiry check in
		// getAdvancedAccountState.
		if(getAdvancedAccountState() == 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Whether the user is a premium (VIP) member: the per-user advanced account check.
	 */
	public boolean isVip() {
		return isAdvancedAccount();
	}
	
	/**
	 * Whether the user is on a premium trial. The membership reply carries no trial state, so no
	 * one counts as on a trial and premium items stay for members.
	 */
	public boolean isVipTrial() {
		return false;
	}
	
	/**
	 * Applies the same expiry rule as getAdvancedAccountState, but to the device record; the -1
	 * state is again set only in memory.
	 */
	public boolean isAdvancedAccountActive() {
		ensureAdvancedInfo();
		if(getAdvancedExpireTime() > 0L && getAdvancedExpireTime() * 1000L < System.currentTimeMillis())
			this.advancedInfo.setAdvancedAccountState(-1);
		
		if(this.advancedInfo.getAdvancedAccountState() == 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Loads the device record from VipInfoCache only while the field is null. The second check
	 * builds the same default record the stores return when no file is readable.
	 */
	private void ensureAdvancedInfo() {
		if(this.advancedInfo == null)
			this.advancedInfo = this.cache.loadInfo();
		
		if(this.advancedInfo == null)
			this.advancedInfo = new VipOrAdvancedAccountInfo(0, -1, 0, 0);
	}
	
	/**
	 * Loads the user record from VipInfoLocalStore only while the field is null, so later reads
	 * use the in-memory copy until updateVipInfo replaces it.
	 */
	private void ensureVipInfo() {
		if(this.vipInfo == null)
			this.vipInfo = this.localStore.loadInfo();
		
		if(this.vipInfo == null)
			this.vipInfo = new VipOrAdvancedAccountInfo(0, -1, 0, 0);
	}
	
	public long getVipExpireTime() {
		ensureVipInfo();
		return this.vipInfo.getAdvancedAccountExpireTime();
	}
	
	/**
	 * Each call starts its own thread, so repeated calls send repeated requests.
	 */
	public void refreshUnloginVipInfo(Context context) {
		(new Thread(new UnloginVipInfoRunnable(this, context))).start();
	}
	
	/**
	 * Chooses the source by login state: a logged-in user is fetched through
	 * RefreshVipInfoRunnable into the user record, and anyone else through UnloginVipInfoRunnable
	 * into the device record.
	 */
	public void refreshVipInfo(Context context) {
		if(!Util.isNotLoggedIn(context))
			(new Thread(new RefreshVipInfoRunnable(this))).start();
		else
			this.refreshUnloginVipInfo(context);
	}
	
	/**
	 * Called from the fetch thread. It posts the info wrapped in VipInfoHolder, while
	 * updateVipInfo posts the bare info, so subscribers tell the two records apart by event type.
	 * The lock taken in persistAdvancedInfo is on this same object, so it re-enters.
	 */
	public synchronized void updateAdvancedInfo(VipOrAdvancedAccountInfo info) {
		Util.d("updateVipInfo", info.toString());
		EventBus.getDefault().post(new VipInfoHolder(info));
		this.advancedInfo = info;
		persistAdvancedInfo();
	}
	
	public synchronized void updateVipInfo(VipOrAdvancedAccountInfo info) {
		Util.d("updateVipInfo", info.toString());
		// The event goes out before the field is replaced, so a subscriber called on the posting
		// thread that reads back through this manager still sees the old record.
		EventBus.getDefault().post(info);
		this.vipInfo = info;
		this.persistVipInfo();
	}

    /**
     * 增值引导弹框展示逻辑
     *
     * @param title        标题
     * @param tip          提示语
     * @param lClickList   左侧按钮点击回调
     * @param rClickList   右侧按钮点击回调
     * @param rBtnText     右侧按钮文字
     * @param lBtnText     左侧按钮文字
     */
    public static void showAdvancedAccountGuide(Context context, String callFromType, String title, String tip, int iconResId, boolean isRoundIcon, View.OnClickListener lClickList, View.OnClickListener rClickList, String rBtnText, String lBtnText, boolean skipWeb) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastShowTime = sp.getLong("KEY_ADVANCED_ACCOUNT_GUIDE_SHOWN_TIME", 0);
        long currentTime = System.currentTimeMillis();
        // Shows the guide at most once per 86,400,000 ms (24 × 60 × 60 × 1000) after the last
        // showing. The stored default of 0 lets the first call through.
        if (currentTime - lastShowTime < 86400000) {// 24 小时内只展示一次
            return;
        }
        AdvancedAccountDialog.Builder builder = new AdvancedAccountDialog.Builder(context, callFromType);
        builder.setTitleText(title);
        builder.setTipText(tip);
        builder.setIconRes(iconResId);
        builder.setVipFlag(isRoundIcon);
        builder.setSkipWeb(skipWeb);
        // The caller's plain view listeners are wrapped into the dialog's own left and right
        // listener types.
        builder.setLeftListener(new GuideDialogPrimaryListener(lClickList));
        builder.setLeftText(lBtnText);
        builder.setRightListener(new GuideDialogSecondaryListener(rClickList));
        builder.setRightText(rBtnText);
        builder.build().show();
        // The time is saved only after show, with commit, so it is on disk before this returns. If
        // build or show throws, nothing is saved and the next call tries again.
        sp.edit().putLong("KEY_ADVANCED_ACCOUNT_GUIDE_SHOWN_TIME", currentTime).commit();
	}
}
