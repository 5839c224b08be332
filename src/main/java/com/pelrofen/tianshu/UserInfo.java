/*
 * Holds one signed-in account's session state and works out which server endpoint each API call
 * should use. Endpoint defaults live in static fields that switchApis rewrites for each
 * environment mode, and every instance shares them. Per-account server lists filled by the append
 * methods take precedence over those defaults, and a preferred index picks the entry from each
 * list. Token, refresh token and consent status are kept here and checked against the clock, or
 * against the server through TianShuAPI. Nested value types carry feature, client, status,
 * location, profile and app-setting data, and UserStatus and Profile write themselves out as XML
 * bytes.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.exception.TianShuException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class UserInfo implements Serializable
{

	//API名称
	public static final int API_NONE = -1;
	public static final int API_USER = 0;
	public static final int API_SYNC = 1;
	public static final int API_APP = 2;
	public static final int API_BCR = 3;
	public static final int API_MSG = 4;
	public static final int API_DPS = 5;
	public static final int API_REP = 6;
	public static final int API_PUR = 7;
	public static final int API_SA = 8;
	public static final int API_CO = 9;
	public static final int API_EX = 10;
	public static final int API_LOG = 11;
	public static final int API_CC2CS = 12;
	public static final int API_QRL = 13;
	public static final int API_SCAN = 14;
	public static final int API_WEBAPI = 15;
	public static final int API_PFKAPI = 16;
	public static final int API_DOCS = 17;
	public static final int API_INFO = 18;
	public static final int API_ZM_CREDIT = 19;
	/**
	 * Values of euVerifyStatus that the GDPR checks compare against; a null status means the
	 * server has not reported one yet.
	 */
	private static final String euVerifiedResultTrue = "1";
	private static final String euVerifiedResultFalse = "2";
	private static final String euVerifiedResultUnverified = "0";

	/**
	 * Static, so every instance sees the same defaults; switchApis and the appendCCIMAPI,
	 * appendScanMsgAPI, setDocsAPI, appendWebAPI and appendInfoAPI setters overwrite them for all
	 * accounts at once.
	 */
	static String userApiUrl = "https://api.platform.example/user"; //USER API
	/**
	 * Neither this field nor msgApiUrl has an initializer, and switchApis never sets them, so each
	 * is null until assigned; getSAPI then falls back to webApiUrl, while getMAPI returns the
	 * null.
	 */
	static String syncApiUrl;  //数据同步API
	static String msgApiUrl;  //消息API
	static String appApiUrl = "https://download.platform.example/app";
	static String bcrApiUrl = "https://bcr1.platform.example/BCRService";
	static String dpsApiUrl = "https://api.platform.example/dps";
	static String bugReportUrl = "https://bug-report.platform.example/";  //bug上报
	static String purchaseApiUrl = "https://api.platform.example/purchase";
	static String appDataUrl = "http://static.platform.example/r/appdata/5d/";
	static String coApiUrl = "https://api.platform.example/co";
	static String exApiUrl = "https://a.platform.example";
	static String logApiUrl = "https://log.platform.example/sync";
	static String ccimApiUrl = "http://d2100.platform.example/ccpsn/ccim";
	static String cc2csApiUrl = "https://b.bizapp.example/mobile/csbizapp";
	static String qrLoginApiUrl = "https://api.platform.example/qr_login";
	static String scanMsgApiUrl = "scanner-msg.platform.example:5688";
	static String docsApiUrl = "https://docs.platform.example/docs";
	static String webApiUrl = "https://a.platform.example";
	static String pfkApiUrl = "https://api.platform.example/profile";
	static String infoApiUrl = "https://info.bizapp.example/";
	static String zmCreditApiUrl = "https://oauth.bizapp.example";

	/**
	 * Seconds since the epoch, compared with System.currentTimeMillis()/1000 in the token checks;
	 * 0 after clear().
	 */
	long tokenExpire; //token的超时时间
	String token;
	String userId;
	private String mProfileKey;
	private String euVerifyStatus; // GDPR验证状态
	private String mPrivacyPolicyStatus; // 隐私声明状态，"1"表示已接受
	private String mPromotMsgLink;
	private String mPromoteEvent; // 营销推广事件
	private UserStatus mUserStatus;
	private String mUniqueID;
	private Profile mProfile; //个人信息资料
	/**
	 * Length of the grace period after tokenExpire in which canUpdateToken still returns true;
	 * switchApis sets it to 1800 in mode 3, 180 in mode 1 and 10800 in modes 0 and 2.
	 */
	static long tokenValiditySeconds = 10800;	//token过期后仍可更新的秒数

	String fbVcard = null;


	/**
	 * Raw Vectors hold the per-account endpoint strings; each stays null until its first append,
	 * and clear() empties them but does not null them.
	 */
	Vector clients = new Vector();;
	ArrayList<AppSetting> appSettings = new ArrayList<AppSetting>(1);
	ArrayList<Feature> features = new ArrayList<Feature>();
	Vector uapiList; //USER API列表
	Vector sapiList;  //sync api列表
	Vector aapiList;  //app api列表
	Vector bapiList;  //BCR的API列表

	Vector mapiServers;  //消息API列表
	Vector coApis;  //co api列表
	Vector mapiTcpList; //TCP API列表
	Vector imapiList;

	/**
	 * Index into the matching list that the getters use first; a negative value selects the first
	 * entry, and an index past the end makes the getter use the static default instead.
	 */
	int preferUapiIndex = 0,preferSapiIndex = 0,preferAapiIndex = 0,preferBapiIndex = 0,preferMapiIndex = 0, preferCoapiIndex = 0;

	private String VERSION = "1.0";

	public UserInfo()
	{
		// Every construction rewrites the shared static URLs to the mode 0 values and sets
		// TianShuAPI.defaultMode to 0, so a call to switchApis with another mode only holds if it
		// comes after the last UserInfo is created.
		switchApis(0);
	}


	/**
	 * Null-safe content comparison of two CharSequences: identical references, including two
	 * nulls, are equal, one null is not equal to anything else, and lengths must match. Two
	 * Strings are compared with equals; other pairs, such as a StringBuilder holding "1" against
	 * "1", are compared character by character.
	 */
	private static final boolean stringEquals(CharSequence a, CharSequence b)
	  {
		    if (a == b) return true;
		    //sometimes, b can be null, so a test is necessary
		    if (a != null && b != null)
		    {
		      int length = a.length();
		      if (length == b.length())
		      {
		        if ((a instanceof String) && (b instanceof String))
		        {
		          return a.equals(b);
		        }
		        else
		        {
		          for (int i = 0; i < length; i++)
		          {
		            if (a.charAt(i) != b.charAt(i)) return false;
		          }
		          return true;
		        }
		      }
		    }
		    return false;
	  }

	public static void switchApis(boolean isSandbox)
	{
		// true maps to mode 1 and false to mode 0; modes 2 and 3 are reachable only through the
		// int overload.
		switchApis(isSandbox?1:0);
	}

	// 0: 正式环境, 1: sandbox环境, 2: 预发布环境, 3: alpha环境
	public static void switchApis(int mode)
	{
		// The mode is recorded even when it matches none of the branches below, and in that case
		// every URL and tokenValiditySeconds keep their current values.
		TianShuAPI.defaultMode = mode;
		if(mode == 3)
		{
			// Fields that a branch does not assign keep their earlier value; for example, modes 3
			// and 2 leave zmCreditApiUrl as it was, and no branch touches dpsApiUrl or
			// bugReportUrl.
			userApiUrl = "https://api-alpha.platform.example/user";
			
			appApiUrl = "https://d2149-alpha.platform.example/app";
			
			bcrApiUrl = "https://bcrs-alpha.platform.example/bcr";
			
			purchaseApiUrl = "https://api-alpha.platform.example/purchase";
			
			appDataUrl = "http://static.platform.example/r/appdata/5d/sandbox/";
			
			coApiUrl = "https://api-alpha.platform.example/co";
			
			exApiUrl = "https://a-alpha.platform.example";
			
			logApiUrl = "https://d2100.platform.example/sync";
			
			cc2csApiUrl = "http://b.bizapp-dev.example/mobile/csbizapp";
			
			qrLoginApiUrl = "https://api-alpha.platform.example/qr_login";
			
			scanMsgApiUrl = "scanner-msg-alpha.platform.example:5688";
			
			docsApiUrl = "https://docs-alpha.platform.example/docs";
			
			webApiUrl = "https://a-alpha.platform.example";
			
			pfkApiUrl = "https://api-alpha.platform.example/profile";

			infoApiUrl = "https://info.bizapp-dev.example/";
			
			ccimApiUrl = "https://imrest1-alpha.platform.example/ccpsn/ccim/";
			
			tokenValiditySeconds = 1800;
		}
		else if(mode == 1)
		{
			userApiUrl = "https://api-sandbox.platform.example/user";
			appApiUrl = "https://d2149.platform.example/app";
			bcrApiUrl = "https://bcrs-sandbox.platform.example/bcr";
			purchaseApiUrl = "https://api-sandbox.platform.example/purchase";
			appDataUrl = "http://static.platform.example/r/appdata/5d/sandbox/";
			coApiUrl = "https://api-sandbox.platform.example/co";
			exApiUrl = "https://a-sandbox.platform.example";
			logApiUrl = "https://d2100.platform.example/sync";
			cc2csApiUrl = "http://b.bizapp-dev.example/mobile/csbizapp";
			qrLoginApiUrl = "https://api-sandbox.platform.example/qr_login";
			scanMsgApiUrl = "scanner-msg-sandbox.platform.example:5688";
			docsApiUrl = "https://docs-sandbox.platform.example/docs";
			webApiUrl = "https://a-sandbox.platform.example";
			pfkApiUrl = "https://api-sandbox.platform.example/profile";
			infoApiUrl = "https://info.bizapp-dev.example/";
			zmCreditApiUrl = "https://oauth.bizapp-dev.example";
			ccimApiUrl = "http://imrest1-sandbox.platform.example/ccpsn/ccim/";
			
			tokenValiditySeconds = 180;
		}
		else if(mode == 2)
		{
			userApiUrl = "https://api-pre.platform.example/user";
			appApiUrl = "https://download.platform.example/app";
			bcrApiUrl = "https://bcrs-pre.platform.example/bcr";
			purchaseApiUrl = "https://api-pre.platform.example/purchase";
			appDataUrl = "http://static.platform.example/r/appdata/5d/";
			coApiUrl = "https://api-pre.platform.example/co";
			exApiUrl = "https://a12013.platform.example";
			logApiUrl = "https://d2100.platform.example/sync";
			cc2csApiUrl = "https://b12013.bizapp.example/mobile/csbizapp";
			qrLoginApiUrl = "https://api-pre.platform.example/qr_login";
			scanMsgApiUrl = "scanner-msg.platform.example:5688";
			docsApiUrl = "https://docs-pre.platform.example/docs";
			webApiUrl = "https://a-pre.platform.example";
			pfkApiUrl = "https://api.platform.example/profile";
			infoApiUrl = "https://info12013.bizapp.example/";
			ccimApiUrl = "https://imrest1-pre.platform.example/ccpsn/ccim/";
			tokenValiditySeconds = 10800;
		}
		else if(mode == 0)
		{
			userApiUrl = "https://api.platform.example/user";
			appApiUrl = "https://download.platform.example/app";
			bcrApiUrl = "https://bcrs.platform.example/bcr";
			purchaseApiUrl = "https://api.platform.example/purchase";
			appDataUrl = "http://static.platform.example/r/appdata/5d/";
			coApiUrl = "https://api.platform.example/co";
			exApiUrl = "https://a.platform.example";
			logApiUrl = "https://d2100.platform.example/sync";
			cc2csApiUrl = "https://b.bizapp.example/mobile/csbizapp";
			qrLoginApiUrl = "https://api.platform.example/qr_login";
			scanMsgApiUrl = "scanner-msg.platform.example:5688";
			docsApiUrl = "https://docs.platform.example/docs";
			webApiUrl = "https://a.platform.example";
			pfkApiUrl = "https://api.platform.example/profile";
			infoApiUrl = "https://info.bizapp.example/";
			zmCreditApiUrl = "https://oauth.bizapp.example";
			ccimApiUrl = "https://imrest1.platform.example/ccpsn/ccim/";
		
			tokenValiditySeconds = 10800;
		}
	}

	/**
	 * Adds a user API host once, using a Vector.contains equality check, so the same URL given
	 * twice keeps a single entry and the list order is the server order; each call also passes the
	 * URL to TianShuAPI.logError.
	 */
	public void appendUAPI(String url)
	{
		if(uapiList == null)
		{
			uapiList = new Vector();
		}
		if(!uapiList.contains(url))
			uapiList.add(url);
		TianShuAPI.logError(url, null);
	}

	public void appendCCIMAPI(String url)
	{
		// Assigns the shared static field directly rather than adding to a list, so the last call
		// wins for every instance.
		ccimApiUrl = url;
	}

	public void appendClient(Client c)
	{
		clients.add(c);
	}

	public void appendFeature(Feature feature)
	{
		features.add(feature);
	}

	public void appendMAPI(String url)
	{
		if(mapiServers == null)
		{
			mapiServers = new Vector();
		}
		if(!mapiServers.contains(url))
			mapiServers.add(url);
	}

	/**
	 * Unlike the other append methods, this one has no contains check, so duplicate URLs are kept.
	 */
	public void appendIMAPI(String url){

		if(imapiList == null)
		{
			imapiList = new Vector();
		}
		imapiList.add(url);

	}

	public void appendMAPITCP(String url){
		if(mapiTcpList == null){
			mapiTcpList = new Vector();
		}
		if(!mapiTcpList.contains(url))
			mapiTcpList.add(url);
	}

	public void appendSAPI(String url)
	{
		if(sapiList == null)
		{
			sapiList = new Vector();
		}
		if(!sapiList.contains(url))
			sapiList.add(url);
		TianShuAPI.logError(url, null);
	}

	public void appendAAPI(String aapi){
		if(aapiList == null){
			aapiList = new Vector();
		}
		if(!aapiList.contains(aapi))
			aapiList.add(aapi);
	}

	public void appendBAPI(String bapi){
		if(bapiList == null){
			bapiList = new Vector();
		}
		if(!bapiList.contains(bapi))
			bapiList.add(bapi);
	}

	public void appendAppSetting(AppSetting appsetting)
	{
		this.appSettings.add(appsetting);
	}

	public void appendCOAPI(String url)
	{
		if(coApis == null)
		{
			coApis = new Vector();
		}
		if(!coApis.contains(url))
			coApis.add(url);
	}

	public void appendScanMsgAPI(String url){

		// The field is static, so the assignment through this changes the scan message endpoint
		// for all instances; the three setters below behave the same way.
		this.scanMsgApiUrl = url;
	}
	
	public void setDocsAPI(String url){
		this.docsApiUrl = url;
	}
	
	public void appendWebAPI(String url){
		this.webApiUrl = url;
	}
	
	public void appendInfoAPI(String url){
		this.infoApiUrl = url;
	}

	/**
	 * Picks the user API host. Example with uapiList [a, b]: index 1 gives b; index -1 gives a;
	 * index 5 gives userApiUrl rather than a; and a null or empty list always gives userApiUrl.
	 * getMAPI, getSAPI, getAAPI, getBAPI and getCOAPI follow the same three steps with their own
	 * list, index and default.
	 */
	public String getUAPI()
	{
		if (uapiList != null && preferUapiIndex >= 0 && preferUapiIndex < uapiList.size())
		{
			return (String) uapiList.get(preferUapiIndex);
		}
		else if (preferUapiIndex < 0 && uapiList!= null && uapiList.size()>0)
		{
			return (String) uapiList.get(0);
		}
		else
			return userApiUrl;
	}

	public String getCCIMAPI()
	{
		return ccimApiUrl;
	}

	public String getMAPI()
	{
		if (mapiServers != null && preferMapiIndex >= 0 && preferMapiIndex < mapiServers.size())
		{
			return (String) mapiServers.get(preferMapiIndex);
		}
		else if (preferMapiIndex < 0 && mapiServers!= null && mapiServers.size()>0)
		{
			return (String) mapiServers.get(0);
		}
		else
			return msgApiUrl;
	}

	/**
	 * Returns null until the first appendMAPITCP; after that it returns a new array copy, which is
	 * empty once clear() has emptied the list.
	 */
	public String[] getMAPITCPAPI(){
		if(mapiTcpList == null){
			return null;
		} else{
			String[] array = new String[mapiTcpList.size()];
			mapiTcpList.toArray(array);
			return array;
		}
	}

	/**
	 * Same contract as getMAPITCPAPI, built from the list filled by appendIMAPI.
	 */
	public String[] getIMAPI(){
		if(imapiList == null){
			return null;
		} else{
			String[] array = new String[imapiList.size()];
			imapiList.toArray(array);
			return array;

		}
	}

	public String getSAPI()
	{
		if (sapiList != null && preferSapiIndex >= 0 && preferSapiIndex < sapiList.size())
		{
			return (String) sapiList.get(preferSapiIndex);
		}
		else if (preferSapiIndex < 0 && sapiList!= null && sapiList.size()>0)
		{
			return (String) sapiList.get(0);
		}
		else
			// no account's own sync host yet (signed out): the default server, as files and images use
			return syncApiUrl != null ? syncApiUrl : webApiUrl;
	}

	public String getAAPI(){
		if (aapiList != null && preferAapiIndex >= 0 && preferAapiIndex < aapiList.size())
		{
			return (String) aapiList.get(preferAapiIndex);
		}
		else if (preferAapiIndex < 0 && aapiList!= null && aapiList.size()>0)
		{
			return (String) aapiList.get(0);
		}
		else
			return appApiUrl;
	}


	public String getBAPI(){
		if (bapiList != null && preferBapiIndex >= 0 && preferBapiIndex < bapiList.size())
		{
			return (String) bapiList.get(preferBapiIndex);
		}
		else if (preferBapiIndex < 0 && bapiList!= null && bapiList.size()>0)
		{
			return (String) bapiList.get(0);
		}
		else
			return bcrApiUrl;
	}

	public String getCOAPI()
	{
		if (coApis != null && preferCoapiIndex >= 0 && preferCoapiIndex < coApis.size())
		{
			return (String) coApis.get(preferCoapiIndex);
		}
		else if (preferCoapiIndex < 0 && coApis!= null && coApis.size()>0)
		{
			return (String) coApis.get(0);
		}
		else
			return coApiUrl;
	}

	/**
	 * Central lookup by API id: user, sync, app, BCR, message and CO go through the list-aware
	 * getters, and every other id returns its static URL directly, so no per-account list or
	 * preferred index affects those.
	 */
	public String getAPI(int api){
		switch(api){
			case API_USER: return getUAPI();
			case API_SYNC: return getSAPI();
			case API_APP: return getAAPI();
			case API_BCR: return getBAPI();
			case API_MSG: return getMAPI();
			case API_DPS: return dpsApiUrl;
			case API_REP: return bugReportUrl;
			case API_PUR: return purchaseApiUrl;
			case API_SA: return appDataUrl;
			case API_CO: return getCOAPI();
			case API_EX: return exApiUrl;
			case API_LOG: return logApiUrl;
			case API_CC2CS: return cc2csApiUrl;
			case API_QRL: return qrLoginApiUrl;
			case API_SCAN: return scanMsgApiUrl;
			case API_WEBAPI: return webApiUrl;
			case API_PFKAPI: return pfkApiUrl;
			case API_DOCS: return docsApiUrl;	
			case API_INFO: return infoApiUrl;
			case API_ZM_CREDIT: return zmCreditApiUrl;
			default: return "";
		}
	}
	
	public String getScanMsgAPI(){
		return this.scanMsgApiUrl;
	}

	/**
	 * No bounds check here; an out-of-range index only takes effect when the getter falls back to
	 * the default URL.
	 */
	public void setPreferMAPI(int index)
	{
		this.preferMapiIndex = index;
	}

	public void setPreferUAPI(int index)
	{
		this.preferUapiIndex = index;
	}

	public void setPreferSAPI(int index)
	{
		this.preferSapiIndex = index;
	}

	public void setPreferAAPI(int index){
		this.preferAapiIndex = index;
	}

	public void setPreferBAPI(int index){
		this.preferBapiIndex = index;
	}

	/**
	 * Linear scan that returns the first setting whose name matches exactly and case-sensitively,
	 * or null when none does; if names repeat, the earliest appended one wins.
	 */
	public AppSetting getAppSetting(String appname)
	{
		for (AppSetting setting : appSettings)
		{
			if (setting.getAppName().equals(appname))
				return setting;
		}
		return null;
	}

	/**
	 * Same first-match lookup over features by id, returning null when the id is absent.
	 */
	public Feature getFeature(String id)
	{
		for (Feature feature : features)
		{
			if (feature.getId().equals(id))
				return feature;
		}
		return null;
	}

	public String getToken()
	{
		return token;
	}

	public long getTokenExpire()
	{
		return tokenExpire;
	}

	/**
	 * The expiry must be in epoch seconds, because isTokenAvailable and canUpdateToken compare it
	 * with the current time divided by 1000.
	 */
	public void setToken(String newToken, long newTokenExpire)
	{
		this.token = newToken;
		this.tokenExpire = newTokenExpire;
	}

	/**
	 * Name-and-id pair attached to the account through appendFeature and found again with
	 * getFeature(String id) on the outer class; getFeature on this class returns the name, not the
	 * id.
	 */
	public static class Feature implements Serializable
	{
		public static final String FEATURE_PROFESSIONAL="Professional";
		String featureId;
		String featureName;

		public Feature(String id, String name)
		{
			this.featureId = id;
			this.featureName = name;
		}

		public String getFeature()
		{
			return this.featureName;
		}

		public String getId()
		{
			return this.featureId;
		}

		public void setFeature(String name)
		{
			this.featureName = name;
		}

		public void setId(String id)
		{
			this.featureId = id;
		}

	}

	/**
	 * Client entry for the account; the two- and three-argument constructors mark it both default
	 * and current, while the five-argument one takes both flags from the caller.
	 */
	public static class Client implements Serializable
	{
		String ip, id, clientName;
		boolean defaultClient, current;

		public Client(String ip, String id)
		{
			this(ip, id, null);
		}

		public String getClient()
		{
			return clientName;
		}

		public String getID()
		{
			return id;
		}

		public String getIP()
		{
			return ip;
		}

		public boolean isCurrent()
		{
			return current;
		}

		public boolean isDefaultClient()
		{
			return defaultClient;
		}

		public void setClient(String clientName)
		{
			this.clientName = clientName;
		}

		public void setCurrent(boolean current)
		{
			this.current = current;
		}

		public void setDefaultClient(boolean defaultClient)
		{
			this.defaultClient = defaultClient;
		}

		public void setID(String id)
		{
			this.id = id;
		}

		public void setIP(String ip)
		{
			this.ip = ip;
		}

		public Client(String ip, String id, String _clientname)
		{
			this.ip = ip;
			this.id = id;
			this.defaultClient = true;
			this.current = true;
			this.clientName = _clientname;
		}

		public Client(String ip, String id, boolean defaultClient, boolean current, String _clientname)
		{
			this.ip = ip;
			this.id = id;
			this.defaultClient = defaultClient;
			this.current = current;
			this.clientName = _clientname;
		}
	}

	/**
	 * Presence data sent to the server as XML through toBytes; every field may stay null, and
	 * toBytes leaves out any element whose field is null.
	 */
	public static class UserStatus implements Serializable
	{

		private String VERSION = "1.0";
		private String status;
		private String customStatus;
		private Location2 mLocation;
		private String displayname;
		private String exchangeCid;
		private String location_auth; 

		public UserStatus()
		{

		}

		public UserStatus(String status, String customStatus,
				String location_auth, Location2 mLocation)
		{
			this.status = status;
			this.customStatus = customStatus;
			this.location_auth = location_auth;
			this.mLocation = mLocation;
		}

		public UserStatus(Location2 mLocation)
		{
			this.mLocation = mLocation;
		}

		public String getCustomStatus() {
			return customStatus;
		}

		public String getDisplayname() {
			return displayname;
		}

		public String getExchangeCid() {
			return exchangeCid;
		}

		public Location2 getLocation() {
			return mLocation;
		}


		public String getLocation_auth() {
			return location_auth;
		}

		public String getStatus() {
			return status;
		}

		public String getVERSION() {
			return VERSION;
		}

		public void setCustomStatus(String customStatus) {
			this.customStatus = customStatus;
		}

		public void setDisplayname(String displayname) {
			this.displayname = displayname;
		}

		public void setExchangeCid(String exchangeCid) {
			this.exchangeCid = exchangeCid;
		}

		public void setLocation(Location2 mLocation) {
			this.mLocation = mLocation;
		}

		public void setLocation_auth(String location_auth) {
			this.location_auth = location_auth;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setVERSION(String vERSION) {
			VERSION = vERSION;
		}

		/**
		 * Replaces "&" before "<" so that the ampersand of an inserted "&lt;" is not escaped
		 * again; it does not accept null, which is why toBytes calls it only on non-null fields.
		 */
		private static String escapeText(String value)
		{
			return value.replace("&", "&amp;").replace("<", "&lt;");
		}

		/**
		 * Element order is Status, MyWord, DisplayName, Location, ExchangeCard. Location is
		 * written as auth, time and accuracy attributes with "latitude,longitude,altitude" as its
		 * text, so a default Location2 gives auth="public" and text "0.0,0.0,0.0". The string is
		 * turned into bytes with the platform default charset.
		 */
		public byte[] toBytes() 
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?> ");
			buffer.append("<UserStatus version=\"" + VERSION + "\">");
			// Null fields are left out of the XML entirely, and text values are escaped before
			// they are appended.
			if(status!= null)
				buffer.append("<Status>"+escapeText(status)+"</Status> ");
			if(customStatus != null)
				buffer.append("<MyWord>" + escapeText(customStatus)+"</MyWord>");
			if(displayname != null)
				buffer.append("<DisplayName>"+escapeText(displayname)+"</DisplayName>");
			if(mLocation != null)
			{
				buffer.append("<Location " + "auth=\"" + mLocation.getAuth() + "\" "
						+ "time=\"" + mLocation.getTime() + "\" " + "accuracy=\"" + mLocation.getAccuracy() + "\"> ");
				buffer.append(mLocation.getLatitude() + "," + mLocation.getLongitude() + "," + mLocation.getAltitude());
				buffer.append("</Location>");
			}
			if(exchangeCid != null)
				buffer.append("<ExchangeCard>"+exchangeCid+"</ExchangeCard>");
			buffer.append("</UserStatus>");
			return buffer.toString().getBytes();
		}


	}
	

	/**
	 * Position value whose fields start as auth "public" and zero for the time and every
	 * coordinate, so an unset Location2 still serializes to complete attributes.
	 */
	public static class Location2 implements Serializable
	{
		private String auth = "public";
		private long time = 0;
		private double latitude = 0;
		private double longitude = 0;
		private double altitude = 0;
		private double accuracy = 0;  //精度

		public Location2()
		{
			super();
		}

		public void setAuth(String auth) {
			this.auth = auth;
		}

		public double getAltitude() {
			return altitude;
		}

		public String getAuth() {
			return auth;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void setAltitude(double altitude) {
			this.altitude = altitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getAccuracy() {
			return accuracy;
		}

		public void setAccuracy(double accuracy) {
			this.accuracy = accuracy;
		}


	}

	/**
	 * Personal details sent to the server through toBytes; the fields are package-private, so
	 * same-package code can set them without the setters.
	 */
	public static class Profile implements Serializable
	{
		String version = "1.0";

		String lastName,firstName,displayName,email,mobile,language;

		public Profile()
		{
			super();
		}


		public String getDisplayName() {
			return displayName;
		}

		public String getEmail() {
			return email;
		}


		public String getFirstName() {
			return firstName;
		}


		public String getLanguage() {
			return language;
		}


		public String getLastName() {
			return lastName;
		}


		public String getMobile() {
			return mobile;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public Profile(String language)
		{
			super();
			this.language = language;
		}

		String escapeXml(String value)
		{
			if (value == null)
				return "";
			// The ampersand must be replaced first, otherwise the ampersand inside the "&lt;" just
			// inserted would be escaped again.
			return value.replace("&", "&amp;").replace("<", "&lt;");
		}

		/**
		 * Unlike UserStatus, this always writes all five elements, with escapeXml turning null
		 * into an empty element; displayName is kept on the object but is not part of the output.
		 */
		public byte[] toBytes() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?> ");
			buffer.append("<Profile version=\"" + version + "\">");
			buffer.append("<UserLang>"+ escapeXml(language) +"</UserLang> ");
			buffer.append("<FirstName>"+ escapeXml(firstName) +"</FirstName> ");
			buffer.append("<LastName>"+ escapeXml(lastName) +"</LastName> ");
			buffer.append("<Email>" + escapeXml(email) + "</Email> ");
			buffer.append("<Mobile>"+ escapeXml(mobile) +"</Mobile> ");
			buffer.append("</Profile>");
			return buffer.toString().getBytes();
		}
	}

	/**
	 * App name and sync state pair; getAppSetting finds one by app name, and the fields are
	 * public, so they can change without going through setSyncState.
	 */
	public static class AppSetting implements Serializable
	{
		public String app_name;
		public int sync_state;

		public AppSetting(String appname, int syncstate)
		{
			this.app_name = appname;
			this.sync_state = syncstate;
		}

		public String getAppName()
		{
			return app_name;
		}

		public int getSyncState()
		{
			return sync_state;
		}

		public void setSyncState(int syncState)
		{
			this.sync_state = syncState;
		}
	}

	public String getUniqueID() {
		return mUniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.mUniqueID = uniqueID;
	}

	public UserStatus getUserStatus() {
		return mUserStatus;
	}

	public void setUserStatus(UserStatus mUserSettings) {
		this.mUserStatus = mUserSettings;
	}

	/**
	 * True once any vCard value has been stored with setFBVcard, including an empty string;
	 * clear() does not reset this field.
	 */
	public boolean isFirstLoginWithSns() {
		return this.fbVcard != null;
	}

	public void setFBVcard(String md5){
		this.fbVcard = md5;
	}

	public String getFBVcard(){
		return fbVcard;
	}

	public String getPromoteMsgLink() {
		return mPromotMsgLink;
	}

	public void setPromoteMsgLink(String promotMsgLink) {
		this.mPromotMsgLink = promotMsgLink;
	}

	public String getPromoteEvent() {
		return mPromoteEvent;
	}

	/**
	 * True when either the GDPR verification status or the privacy policy status has not been set
	 * yet, for example right after construction or clear().
	 */
	public boolean isNeedGetDataFromServer(){
		boolean isNeed = false;

		if(this.euVerifyStatus == null){
			isNeed = true;
		}else if(this.mPrivacyPolicyStatus == null){
			isNeed = true;
		}
		return isNeed;
	}

	/**
	 * Shows the GDPR prompt when the status is "1" and the policy is not accepted, or when the
	 * status is "0". Example: "1" with policy status "1" gives false, "2" gives false, and null
	 * gives false even though isNeedGetDataFromServer would report data missing.
	 */
	public boolean isNeedShowGDPR() {
		boolean isNeed = false;

		if((euVerifiedResultTrue.equals(euVerifyStatus)) && !isPrivacyPolicyAccepted()){
			isNeed = true;
		}else if(euVerifiedResultUnverified.equals(euVerifyStatus)){
			isNeed = true;
		}

		return isNeed;
	}

	public void setPromoteEvent(String promoteEvent) {
		this.mPromoteEvent = promoteEvent;
	}
	/**
	 * A non-empty token counts as available up to and including the second in tokenExpire; both
	 * checks are also sent to TianShuAPI.logError.
	 */
	public boolean isTokenAvailable(){
		TianShuAPI.logError("isTokenAvailable Token ("+tokenExpire+")", null);
		if(this.token == null || this.token.length() < 1){
			return false;
		}
		long nowSeconds = System.currentTimeMillis()/1000;
		TianShuAPI.logError("isTokenAvailable return ("+(this.tokenExpire >= nowSeconds)+")", null);
		return this.tokenExpire >= nowSeconds;
	}
	/**
	 * True only within the window just after expiry. Example: tokenExpire 1000 and
	 * tokenValiditySeconds 10800 give true for now from 1001 to 11799; at 1000 the diff is 0, so
	 * the result is false while isTokenAvailable is still true.
	 */
	public boolean canUpdateToken(){
		boolean flag = false;
		if(this.token == null || this.token.length() < 1){
			return flag;
		}
		long nowSeconds = System.currentTimeMillis()/1000;
		long diff = nowSeconds - this.tokenExpire;
		if(diff > 0 && diff < tokenValiditySeconds){
			flag = true;
		}
		return flag;
	}
	/**
	 * Asks the server through TianShuAPI.queryUidByToken. Only a TianShuException with error code
	 * 105 returns false; other error codes and a successful query return true, and exceptions of
	 * other types are not caught here.
	 */
	public boolean isTokenAvailableByServer(){
		TianShuAPI.logError("isTokenAvailableByServer Token ("+tokenExpire+")", null);
		if(this.token == null || this.token.length() < 1){
			return false;
		}
		try{
			TianShuAPI.queryUidByToken(this.token);
		}catch(TianShuException e){
			TianShuAPI.logError("isTokenAvailableByServer e="+e.getErrorCode(), null);
			if(e.getErrorCode() == 105){
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Accepted only when the stored status equals "1"; null or any other value counts as not
	 * accepted.
	 */
	public boolean isPrivacyPolicyAccepted(){
		boolean isAccepted = false;
		if(this.mPrivacyPolicyStatus==null){
			return isAccepted;
		}else if(stringEquals(this.mPrivacyPolicyStatus, "1")){
			isAccepted = true;
		}
		return isAccepted;
	}

	public String getUserID()
	{
		return this.userId;
	}

	public void setUserID(String uid)
	{
		this.userId = uid;
	}

	@Override
	public String toString()
	{
		// Returns the raw token, so the result is null whenever no token is set.
		return token;

	}

	/**
	 * Resets the per-account data, the refresh token and five of the preferred indexes to 0. The
	 * lists are emptied rather than set to null, so the getters fall back to the static defaults,
	 * and the static URLs and mode stay as switchApis left them.
	 */
	public void clear()
	{
		clients.clear();
		token = null;
		tokenExpire = 0;
		userId = null;
		this.mProfile = null;
		this.mUserStatus = null;
		this.mUniqueID = null;
		mProfileKey = null;
		euVerifyStatus = null;
		mPrivacyPolicyStatus = null;
		mPromoteEvent = null;
		mPromotMsgLink = null;
		refreshToken = null;
		refreshTokenExpire = 0;

		features.clear();
		appSettings.clear();
		if(uapiList != null)
			uapiList.clear();
		if(sapiList != null)
			sapiList.clear();
		if(aapiList != null)
			aapiList.clear();
		if(bapiList != null)
			bapiList.clear();
		if(mapiServers != null)
			mapiServers.clear();
		if(this.coApis != null)
			this.coApis.clear();

		if(this.mapiTcpList != null){
			this.mapiTcpList.clear();
		}

		preferUapiIndex = 0;
		preferSapiIndex = 0;
		preferAapiIndex = 0;
		preferBapiIndex = 0;
		preferMapiIndex = 0;
	}

	// 设置GDPR验证结果
	public void setEUVerifyResult(String verify){
		euVerifyStatus = verify;
	}

	public void setProfileKey(String profileKey){mProfileKey = profileKey;};
	// 设置隐私声明状态
	public void setPrivacyPolicyStatus(String privacyPolicyAccepted){
		this.mPrivacyPolicyStatus = privacyPolicyAccepted;
	}

	public Profile getProfile()
	{
		return mProfile;
	}

	public void setProfile(Profile profile){
		this.mProfile = profile;
	}

	/**
	 * Kept next to its accessors but declared as a normal instance field, so it is serialized and
	 * cleared along with the rest of the session.
	 */
	private String refreshToken;
	private long refreshTokenExpire;

	/** Keeps the refresh token of a code sign-in and when it expires (as the server gives it). */
	public void setRefreshToken(String token, long expire)
	{
		this.refreshToken = token;
		this.refreshTokenExpire = expire;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public long getRefreshTokenExpire()
	{
		return refreshTokenExpire;
	}

	public String getProfileKey()
	{
		return this.mProfileKey;
	}
}
