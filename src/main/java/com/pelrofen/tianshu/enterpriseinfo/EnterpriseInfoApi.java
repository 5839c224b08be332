/*
 * Builds query URLs for an enterprise-information service and turns the replies into result
 * objects through the request machinery inherited from BaseApi. Each public query method appends
 * its parameters, the token from getToken and, for some, the device id, then calls request with a
 * task that writes into a one-element array. The array lets the callback hand its result back, and
 * a BaseException becomes a result that carries the error code instead. The device id is instance
 * state that setDeviceId must fill before any method that reads getDeviceId, or a RuntimeException
 * is thrown. buildRequestUrl and buildCorpUrl only return URL strings, and buildRequestUrl adds an
 * AES-encrypted code.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import static app.util.AppUtils.appendConcat;
import static app.util.AppUtils.concatStringLong;
import static app.util.AppUtils.concatTwo;
import static app.util.AppUtils.newBuilderOf;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.exception.TianShuException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EnterpriseInfoApi extends BaseApi{
    
    String deviceId;
    private static EnterpriseInfoApi instance;
    
    /**
     * Created on the first call and reused afterwards, so a device id set on it is kept for later
     * callers.
     */
    public static EnterpriseInfoApi getInstance(){
        if(instance==null){
            instance =  new EnterpriseInfoApi();
        }
        return instance;
    }
    
    /**
     * Picks the base address from mode and, for modes 2 and 3, from TianShuAPI.defaultMode. Mode 2
     * maps defaultMode 1 to sandbox, 2 to pre and any other value to the main host; mode 3 gives
     * sandbox only for 1. Any mode other than 1, 2 or 3 yields null.
     */
    @Override
    public String getBaseUrl(int mode) {
    	if(1 == mode){
    		return "http://203.0.113.10:2198/QXBService/enterprise";
    	}else if(2 == mode){
    		if (TianShuAPI.defaultMode == 1) {
	            return "https://srh-sandbox.example" + "/CCAppService/enterprise";
	        } else if (TianShuAPI.defaultMode == 2) {
	            return "https://srh-pre.example" + "/CCAppService/enterprise";
	        } else {
	            return "https://srh.example" + "/CCAppService/enterprise";
	        }
    	} else if (3 == mode) {
    		if (TianShuAPI.defaultMode == 1) {
	            return "https://srh-kr-sandbox.example" + "/scpked";
	        } else {
	            return "https://srh-kr.example" + "/scpked";
	        }
    	}
    	return null;
    }
    
    /**
     * Optional filters are appended only when present: year bounds, capital bounds (skipped when
     * empty or "0"), client app, navi and industry code. from is skipped only when null, so an
     * empty string still adds an empty from parameter.
     */
    public SearchResult advanceSearch(String text, String domain, String province, String cityCode, String capiFrom, 
            String capiTo, String yearFrom, String yearTo, int start, String from, String contact_info, String clientApp, 
            String navi, String jsonString, String industryCode){
    	String token = getToken();
        boolean isCity = false;
        // a city code starting with an uppercase letter is sent as the province
        if(!isEmpty(cityCode) && cityCode.charAt(0)<='Z' && cityCode.charAt(0)>='A')
            isCity = true;
        // For example, cityCode "B01" gives province=B01 and no cityCode parameter, while cityCode
        // "310100" keeps province from the province argument and adds cityCode=310100.
        String url = newBuilderOf("/advanceSearch?keyword=").append(urlEncode(text))
                .append("&domain=").append(urlEncode(domain))
                .append(isEmpty(yearFrom) ? "" : concatTwo("&yearFrom=", yearFrom))
                .append(isEmpty(yearTo) ? "" : concatTwo("&yearTo=", yearTo))
                .append(isEmpty(isCity?cityCode:province) ? "" : concatTwo("&province=", isCity?cityCode:province))
                .append(isEmpty(isCity?"":cityCode) ? "" : concatTwo("&cityCode=", isCity?"":cityCode))
                .append(isBlankOrZero(capiFrom) ? "" : concatTwo("&capiFrom=", capiFrom))
                .append(isBlankOrZero(capiTo) ? "" : concatTwo("&capiTo=", capiTo))
                .append("&start=").append(start)
                .append(isEmpty(token) ? "" : concatTwo("&token=", token))
                .append(from==null ? "" : concatTwo("&from=", from))
                .append("&device_id=").append(getDeviceId())
                .append(contact_info==null ? "" : newBuilderOf("&contact_info=").append(urlEncode(contact_info)).toString())
                .append(isEmpty(clientApp) ? "" : concatTwo("&client_app=", clientApp))
                .append(isEmpty(navi) ? "" : newBuilderOf("&navi=").append(urlEncode(navi)).toString())
                .append(isEmpty(industryCode) ? "" : newBuilderOf("&industryCode=").append(urlEncode(industryCode)).toString())
                .toString();
        return doSearch(url, 2, jsonString);
    }
    
    /**
     * Unlike advanceSearch, an empty from is left out here as well as a null one.
     */
    public SearchResult fuzzySearch(String text, int start, String from, String jsonString){
    	String token = getToken();
        String url = newBuilderOf("/fuzzy_search?keyword=").append(urlEncode(text))
                .append("&start=").append(start)
                .append(isEmpty(token) ? "" : concatTwo("&token=", token))
                .append(isEmpty(from) ? "" : concatTwo("&from=", from))
                .append("&device_id=").append(getDeviceId()).toString();
        return doSearch(url, 3, jsonString);
    }
    
    public CompanyInfoResult getSummaryByName(String name){
    	String token = getToken();
    	String url = newBuilderOf("/getSummaryByName?name=").append(urlEncode(name))
                .append(isEmpty(token) ? "" : concatTwo("&token=", token))
                .append("&device_id=").append(getDeviceId()).toString(); 
        // One-element array so the CompanyInfoTask callback can store the parsed result; it stays
        // null if the task never writes it.
        final CompanyInfoResult[] result = new CompanyInfoResult[1];
        
        try {
            request(url, new CompanyInfoTask(this, result), 2, 3000);
        } catch (BaseException e) {
            e.printStackTrace();
            result[0] = new CompanyInfoResult(e.code);
        }
        return result[0];
    }
    
    public AdvanceSearchFilter getAdvanceFilter(int filterVersion){
    	String token = getToken();
    	// A negative filterVersion is sent as 0, and filter_version always opens the query with ?,
    	// so the token can follow with &.
    	String url = newBuilderOf("/getAdvanceFilter")
            	.append("?filter_version=").append(filterVersion < 0 ? 0 : filterVersion)
               .append(isEmpty(token) ? "" : concatTwo("&token=", token))
            .toString();
    	
    	final AdvanceSearchFilter[] result = new AdvanceSearchFilter[1];
    	
    	try {
    		request(url, new AdvanceFilterTask(this, result), 2, 12000);
    	} catch (BaseException e) {
    		e.printStackTrace();
            result[0] = new AdvanceSearchFilter(e.code);
    	}
    	return result[0];
    }
    
    public FuzzySearchResult getAutoComplete(String text){
    	// Empty input returns a FuzzySearchResult built with 0 and sends no request.
    	if(isEmpty(text)){
    		return new FuzzySearchResult(0);
    	}
    	String token = getToken();
        String url = newBuilderOf("/getAutoComplete?keyword=").append(urlEncode(text))
                .append(isEmpty(token) ? "" : concatTwo("&token=", token))
                .append("&device_id=").append(getDeviceId()).toString();
        final FuzzySearchResult[] result = new FuzzySearchResult[1];
        
        try {
            request(url, new FuzzySearchTask(this, result), 2, 3000);
        } catch (BaseException e) {
            e.printStackTrace();
            result[0] = new FuzzySearchResult(e.code);
        }
        return result[0];
    }
    
    public OnlineSearchResult getOnlineSearch(String province, String keyword) {
        String token = getToken();
        // Both values go through urlEncode, so a null province or keyword becomes an empty
        // parameter rather than the text null.
        String url = "/onlineSearch?province=" + urlEncode(province) + "&keyword=" + urlEncode(keyword)
                + (isEmpty(token) ? "" : concatTwo("&token=", token));
        // A fixed from value is always added last, and no device id is sent, so this call works
        // before setDeviceId.
        url = concatTwo(url, "&from=camcard");
        final OnlineSearchResult[] result = new OnlineSearchResult[1];
        
        try {
            request(url, new OnlineSearchTask(this, result), 2, 3000);
        } catch (BaseException e) {
            e.printStackTrace();
            result[0] = new OnlineSearchResult(e.code);
        }
        return result[0];
    }
    
    public HotKeywordResult getHotKeywords() {
        // No token or device id is sent, so this call needs neither.
        String url = "/getHotKeyword";
        final HotKeywordResult[] result = new HotKeywordResult[1];
        
        try {
            request(url, new HotKeywordTask(this, result), 2, 12000);
        } catch (BaseException e) {
            e.printStackTrace();
            result[0] = new HotKeywordResult(e.code);
        }
        return result[0];
    }
    
    /** The industries most searched, or null when the reply cannot be read. */
    public HotIndustryList getHotIndustry() {
        // Unlike the other queries, no error-code result is built here: a BaseException from
        // request also leaves the slot null.
        final HotIndustryList[] result = new HotIndustryList[1];
        try {
            request("/getHotIndustry", new BaseApi.ResponseCallback() {
                @Override
                public void handleResponse(java.net.HttpURLConnection conn, int responseCode) {
                    try {
                        // The whole body is read as text and parsed as one JSON object, and any
                        // read or parse failure is caught so the result stays null.
                        result[0] = new HotIndustryList(new org.json.JSONObject(readString(conn.getInputStream())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2, 12000);
        } catch (BaseException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    public CheckSearchResult checkSearch(String id) {
        String token = getToken();
        // The id is URL-encoded and sent as jobid, and no device id is added.
        String url = newBuilderOf("/checkSearch?jobid=").append(urlEncode(id))
                .append(isEmpty(token) ? "" : concatTwo("&token=", token)).toString();
        
        final CheckSearchResult[] result = new CheckSearchResult[1];
        
        try {
            request(url, new CheckSearchTask(this, result), 2, 3000);
        } catch (BaseException e) {
            e.printStackTrace();
            result[0] = new CheckSearchResult(e.code);
        }
        return result[0];
    }
    
    public NavigationBarResult getNavigationBar(long date){
    	final NavigationBarResult[] result = new NavigationBarResult[1];
    	
    	// A zero or negative date is sent as timestamp=0.
    	String url = newBuilderOf("/getNavigationBar?timestamp=").append(date<=0 ? 0 : date).toString();
    	try {
    		request(url, new NavigationBarTask(this, result), 2, 12000);
    	} catch (BaseException e) {
    		e.printStackTrace();
            result[0] = new NavigationBarResult(e.code);
    	}
    	return result[0];
    }
    
    /**
     * Shared by advanceSearch and fuzzySearch, which pass different method values; jsonParams is
     * handed to SearchTask along with the URL.
     */
    private SearchResult doSearch(String url, int method, String jsonParams) {
        final SearchResult[] result = new SearchResult[1];
        try {
            request(url, new SearchTask(this, result, jsonParams), method, 3000);
        } catch (BaseException e) {
            e.printStackTrace();
            result[0] = new SearchResult(e.code);
        }
        return result[0];
    }
    
    /**
     * Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c". A null gives "", and if the
     * charset were unsupported, the text would be returned unencoded.
     */
    public String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }
    
    /**
     * True for values isEmpty accepts and for exactly "0"; "00" is still sent.
     */
    boolean isBlankOrZero(String value) {
        return isEmpty(value) || "0".equals(value);
    }
    
    public void setDeviceId(String id) {
        deviceId = id;
    }
    
    /**
     * Every URL that includes device_id calls this, so setDeviceId must run first or the call
     * throws an unchecked RuntimeException.
     */
    public String getDeviceId() {
        if(deviceId == null)
            throw new RuntimeException("未初始化，需要调用一次init(deviceId)");
        return deviceId;
    }
    
    /**
     * Time of the last new code, shared by all instances. The starting -1 is far enough in the
     * past that the first call always stores a fresh time.
     */
    static long lastCodeTime = -1;
    /**
     * Returns the full URL without sending it: device_id, then code, then optional from, keyword
     * and id, on a base taken from getAPI(18) or a defaultMode fallback.
     */
    public String buildRequestUrl(String id, String kwType, String from, String keyword) {
        StringBuffer sb = new StringBuffer();
        //device_id&code&from&keyword&id
        sb.append(newBuilderOf("?device_id=").append(getDeviceId()).toString());
        String codeStr = new StringBuilder().append("&code=").toString() ;
        long cur = System.currentTimeMillis();
        // Within 1,200,000 ms of the stored time the old timestamp is reused, so the code stays
        // the same; calls at t and t+5 min both use t, while a call at t+25 min stores a new
        // value.
        if(cur - lastCodeTime < 20*60*1000){//20分钟
            cur = lastCodeTime;
        } else {
            lastCodeTime = cur;
        }
        String to_encode = concatStringLong(kwType , cur);
        try {
            //使用aes/cbc/pkcs5padding对kwType和时间戳加密，得到code。
            // key byte满足16的倍数，用key来初始化iv。
            String key = "YOUR_AES_KEY_16B"; // 128 bit key
            // Create key and cipher
            byte[] raw = key.getBytes();

            System.out.println("ke size" + raw.length);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // encrypt the text
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(raw));
            // Both the input text and the key are turned into bytes with the platform default
            // charset.
            byte[] encrypted = cipher.doFinal(to_encode.getBytes());
            StringBuffer sb_1 = new StringBuffer();  
            // Each byte becomes two lowercase hex digits, high half first. The >>> 4 and 0x0f mask
            // drop the sign extension, so byte -1 gives "ff" and 0x0a gives "0a".
            for (byte b : encrypted) {  
                final char[] hexDigits = "0123456789abcdef".toCharArray();  
                char[] ob = new char[]{  
                        hexDigits[(b >>> 4) & 0X0f],  
                        hexDigits[b & 0X0f]  
                };  
                sb_1.append(new String(ob));  
            }  
            to_encode = sb_1.toString();
        } catch (Exception e) {
            // On any failure, to_encode keeps its unencrypted value and is still appended as code.
            e.printStackTrace();
        }
        sb.append(newBuilderOf(codeStr).append(to_encode).toString());
        if(!isEmpty(from)) {
            appendConcat("&from=", from, sb);
        }
        if (!isEmpty(keyword)) {
            sb.append(newBuilderOf("&keyword=").append(urlEncode(keyword)).toString());
        }
        if (!isEmpty(id)) {
            sb.append(newBuilderOf("&id=").append(urlEncode(id)).toString());
        }
        
        // A configured address wins. Only when it is null does defaultMode pick one: 0 maps to the
        // main host, 2 to pre and anything else, including 1, to sandbox, which is a different
        // mapping from getBaseUrl.
        String base_url = TianShuAPI.getUserInfo().getAPI(18);
        if(base_url == null){
        	if (TianShuAPI.defaultMode == 0) {
        		base_url = "https://info.example";
            } else if (TianShuAPI.defaultMode == 2) {
            	base_url = "https://info-pre.example";
            } else {
            	base_url = "https://info-sandbox.example";
            }
        }
        String url = newBuilderOf(base_url).append(sb.toString()).toString();
        return url;
    }
    
    /**
    * Builds the company detail page URL.
    */
	public String buildCorpUrl(String companyId, String from) {
		// Only defaultMode 1 switches to the sandbox host. getToken supplies an empty string
		// rather than null when no token is held.
		String baseUrl = "http://corpko.example/";
		if (TianShuAPI.defaultMode == 1) {
			baseUrl = "http://corpko-sandbox.example/";
		}
		return baseUrl + "?company_id=" + companyId + "&token=" + getToken() + "&device_id=" + getDeviceId() + "&from=" + from;
	}
	/**
	 * Only code 105 is acted on: it refreshes the token, and if that refresh itself fails with
	 * 105, TianShuAPI.retryRequest is called. Other codes, and a successful refresh, do nothing
	 * more here.
	 */
	@Override
	public void handleError(int errorCode) {
	  switch (errorCode) {
	  case 105:
		  try {
	            TianShuAPI.refreshToken();
	        } catch (TianShuException te) {
	            te.printStackTrace();
	            if (te.getErrorCode() == 105) {
	                try {
	                    TianShuAPI.retryRequest();
	                } catch (TianShuException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
		break;
	  default:
	    break;
	  }
	}
	
	/**
	 * Maps a null token to "" so the isEmpty checks in the URL builders leave the token parameter
	 * out.
	 */
	@Override
	public String getToken(){
		String t = TianShuAPI.getToken2();
		if(t!=null)
			return t;
		return "";
	}

}
