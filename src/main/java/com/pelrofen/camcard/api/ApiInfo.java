/*
 * Holds one process-wide set of client, device and locale descriptors for the open API and renders
 * them as a JSON payload or as a readable text dump. getInstance builds the single instance from
 * the application context on its first call. The constructor fills the device, version, locale and
 * build fields and reads the invoke-time log and activation value from default shared preferences.
 * recordInvokeTime, refresh and clearInvokeTimes keep the in-memory invokeTimes string and that
 * stored preference in step. toJson sends the current time in seconds in place of the time log,
 * while toString prints the log.
 */
package com.pelrofen.camcard.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class ApiInfo {
	
	private static ApiInfo instance = null;
	private ApiInfo(Context context){
		this.context = context;
		
		deviceId = BcrApplication.deviceId;
		// The cast requires the application context to be a BcrApplication; any other Application
		// class makes this throw ClassCastException.
		ccAppId = ((BcrApplication) context).getAppId();
		ccVersion = context.getString(R.string.app_version);
		
		Locale defauleLocale = Locale.getDefault();
		lang = defauleLocale.getLanguage();
		region = defauleLocale.getCountry();
		os = "Android";
		osVersion = Build.VERSION.SDK;
		
		module = Build.MODEL;
		
		
		// The first element of OpenApiProvider.apiVersionInfo is taken as the API version.
		apiVersion = OpenApiProvider.apiVersionInfo[0]; 
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// This key string is repeated in recordInvokeTime, refresh and clearInvokeTimes, so
		// changing it in only one place splits the log. The empty default stands for no recorded
		// calls.
		invokeTimes = sp.getString("com.pelrofen.camcard.api.statics.KEY_API_INVOKE_TIME", "");
		activation = sp.getInt("key_open_api_upgrade", 0);
	}
	
	private Context context;
	
	/**
	 * The context argument matters only on the first call; later calls return the existing
	 * instance and ignore it.
	 */
	public static ApiInfo getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new ApiInfo(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 应用程序标识
	 */
	String appId = "XXX";
	
	/**
	 * 设备标识
	 */
	String deviceId = "XXX";
	
	/**
	 * The constructor never assigns appId, appKey or subAppKey, so they keep these initial values
	 * unless other code in the package sets them.
	 */
	String subAppKey = "sub_app_key";
	
	String appKey = "xxxx";
	
	/**
	 * 名片全能王应用标识
	 */
	String ccAppId = "CamCard_AD_EA_2";
	
	/**
	 * 名片全能王版本号
	 */
	String ccVersion = "4.1.0_20130303";
	
	/**
	 * 语言
	 */
	String lang = "zh-cn";
	
	/**
	 * 地区编码
	 */
	String region = "us";
	
	/**
	 * 操作系统
	 */
	String os = "Android";
	
	/**
	 * 操作系统版本号
	 */
	String osVersion = "4.0";
	
	/**
	 * 硬件型号
	 */
	String module = "HtcOne";
	
	/**
	 * api接口版本号
	 */
	String apiVersion = "1.0";
	
	/**
	 * 应用调用api的时间记录, 以 ; 分隔
	 */
	String invokeTimes = "13556444";
	
	/**
	 * Read from key_open_api_upgrade with a default of 0. toString prints it only when it is
	 * non-zero, but toJson always includes it.
	 */
	int activation = 0;
	
	/**
	 * The "time" field is whole seconds, so 12,345 ms becomes 12. An empty subAppKey is sent as
	 * the text "null", not as JSON null. A JSONException is only logged, and the string then holds
	 * just the fields put before the failure.
	 */
	public String toJson()
	{
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("app_id", this.appId);
			jsonObject.put("device_id", this.deviceId);
			jsonObject.put("app_key", this.appKey);
			jsonObject.put("sub_app_key", TextUtils.isEmpty(this.subAppKey)? "null" : this.subAppKey);
			jsonObject.put("cc_app_id", this.ccAppId);

			jsonObject.put("cc_version", this.ccVersion);
			jsonObject.put("lang", this.lang);
			jsonObject.put("region", this.region);
			jsonObject.put("os", this.os);
			jsonObject.put("os_version", this.osVersion);
			jsonObject.put("module", this.module);
			jsonObject.put("api_version", this.apiVersion);
			jsonObject.put("time", System.currentTimeMillis()/1000);
			
			jsonObject.put("activation", this.activation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return jsonObject.toString();
	}
	
	/**
	 * The two values are joined with an underscore, so appId "a" and appKey "b" give "a_b".
	 */
	public String getAppIdentity()
	{
		return this.appId + "_" + this.appKey;
	}
	
	@Override
	public String toString()
	{
		// Each field goes on its own CRLF-terminated line. Unlike toJson, this dump shows the
		// invokeTimes log under "times" and leaves out the current time.
		StringBuilder buffer = AppUtils.newBuilderOf("app_id:");
		buffer.append(this.appId);
		buffer.append("\r\n");
		
		buffer.append("device_id:");
		buffer.append(this.deviceId);
		buffer.append("\r\n");
		
		buffer.append("app_key:");
		buffer.append(this.appKey);
		buffer.append("\r\n");
		
		buffer.append("sub_app_key:");
		buffer.append(TextUtils.isEmpty(this.subAppKey)? "null" : this.subAppKey);
		buffer.append("\r\n");
		
		buffer.append("cc_app_id:");
		buffer.append(this.ccAppId);
		buffer.append("\r\n");

		buffer.append("cc_version:");
		buffer.append(this.ccVersion);
		buffer.append("\r\n");
		
		buffer.append("lang:");
		buffer.append(this.lang);
		buffer.append("\r\n");
		
		buffer.append("region:");
		buffer.append(this.region);
		buffer.append("\r\n");
		
		buffer.append("os:");
		buffer.append(this.os);
		buffer.append("\r\n");
		
		buffer.append("os_version:");
		buffer.append(this.osVersion);
		buffer.append("\r\n");
		
		buffer.append("module:");
		buffer.append(this.module);
		buffer.append("\r\n");
		
		buffer.append("api_version:");
		buffer.append(this.apiVersion);
		buffer.append("\r\n");
		
		buffer.append("times:");
		buffer.append(this.invokeTimes);
		buffer.append("\r\n");
		
		if(this.activation != 0)
		{
			buffer.append("activation:");
			buffer.append(this.activation);
			buffer.append("\r\n");
		}
		
		return buffer.toString();
	}
	
	/**
	 * 记录一次调用api的时间
	 */
	public void recordInvokeTime(long t)
	{
		// Appends t to the semicolon-separated log, so "100" followed by recording 200 becomes
		// "100;200". The first entry is written without a leading separator. commit writes
		// synchronously.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		final SharedPreferences.Editor editor = sp.edit();
		if(TextUtils.isEmpty(invokeTimes))
		{
			invokeTimes = AppUtils.concatStringLong("", t);
		}else{
			invokeTimes = invokeTimes + ";" + t;
		}
		editor.putString("com.pelrofen.camcard.api.statics.KEY_API_INVOKE_TIME", invokeTimes);
		editor.commit();
	}
	
	/**
	 * Reads the stored invoke-time log and activation again, as the constructor does.
	 */
	public void refresh()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		invokeTimes = sp.getString("com.pelrofen.camcard.api.statics.KEY_API_INVOKE_TIME", "");
		activation = sp.getInt("key_open_api_upgrade", 0);
	}

	public void clearInvokeTimes()
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		final SharedPreferences.Editor editor = sp.edit();
		// Both the in-memory copy and the stored key are cleared, so a later refresh also reads
		// the empty default.
		invokeTimes = "";
		editor.remove("com.pelrofen.camcard.api.statics.KEY_API_INVOKE_TIME");
		editor.commit();
	}
}
