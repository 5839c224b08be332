/*
 * Singleton client for the contacts and recommendation web service. configure sets device,
 * language, version and vendor values, which most request URLs reuse through getCommonParams. Each
 * query builds a path, creates a callback holding a one-element array, calls request with API type
 * 15, and returns whatever ended up in slot 0. getApiHost routes types 1 and 15 to hosts taken
 * from the logged-in user's info, and handleErrorCode reacts to code 105 by refreshing the token.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.exception.TianShuException;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionApi extends BaseApi
{

    public String deviceId;
    public String lang;
    public String version;
    public String clientType;
    public String vendorId;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static ConnectionApi instance;

    public static ConnectionApi getInstance()
    {
        if (instance == null)
        {
            instance = new ConnectionApi();
        }

        return instance;
    }

    /**
     * Call before building request URLs: until then lang, version, clientType and vendorId are
     * null and print as "null" in the query strings.
     */
    public void configure(
            String deviceId,
            String lang,
            int debugMode,
            String version,
            String clientType,
            String vendorId)
    {
        this.deviceId = deviceId;
        this.lang = lang;
        this.version = version;
        this.clientType = clientType;
        this.vendorId = vendorId;
    }

    @Override
    public void handleErrorCode(int errorCode)
    {
        // 105 triggers a token refresh; if the refresh itself fails with 105 again, retryRequest
        // is tried once and its own failure is only printed. Any other code, and any other refresh
        // failure code, is ignored.
        if (errorCode == 105)
        {
            try
            {
                TianShuAPI.refreshToken();
            }
            catch (TianShuException ex)
            {
                // 失败后, 再次判断是否需要重新登录
                ex.printStackTrace();
                if (ex.getErrorCode() == 105)
                {
                    try
                    {
                        TianShuAPI.retryRequest();
                    }
                    catch (TianShuException ex1)
                    {
                        ex1.printStackTrace();
                    }
                }
            }
        }
    }

    public IndustryList getIndustryList()
    {
        int timeout = 12000;
        // This path carries no query string: no lang, token or common params.
        String url = "/industry/getall";
        final IndustryList[] lists = new IndustryList[1];
        IndustryListCallback callback = new IndustryListCallback(this, lists);

        try
        {
            request(
                    url,
                    callback,
                    15,
                    timeout);
        }
        catch (BaseException ex)
        {
            ex.printStackTrace();
            // A BaseException becomes an IndustryList carrying that exception's code, so the
            // caller gets an object rather than null in that case.
            lists[0] = new IndustryList(ex.getCode());
        }

        return lists[0];
    }

    public String getUserId()
    {
        // Read from TianShuAPI user info on every call rather than cached.
        return TianShuAPI.getUserInfo().getUserID();
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public BaseWebJsonObj acceptRecommendation(String recommendedId)
    {
        // acceptRecommendation sends status 2 and ignoreRecommendation sends status 3 through
        // setRecommendStatus.
        return setRecommendStatus(recommendedId, 2);
    }

    public BaseWebJsonObj ignoreRecommendation(String recommendedId)
    {
        return setRecommendStatus(recommendedId, 3);
    }

    @Override
    public String getApiHost(int apiType)
    {
        // Types 1 and 15 use per-user hosts from the user info; every other type falls back to the
        // fixed contacts-web host.
        if ((apiType == 1) || (apiType == 15))
        {
            return TianShuAPI.getUserInfo().getAPI(apiType);
        }
        else
        {
            return "https://www.contacts-web.example";
        }
    }
    

    public ConnectionEntryInfo getRecommendCount(boolean fisrtTime)
    {
        String token = TianShuAPI.getToken2();
        String userId = getUserId();
        // device_id is URL-encoded, while lang and the common params are appended as they are.
        String encodeDeviceId = encodeParam(deviceId);

        StringBuilder builder = new StringBuilder();
        builder.append("/person/recommend_count?lang=").append(lang);
        builder.append("&device_id=").append(encodeDeviceId);
        builder.append("&is_first_time=").append(fisrtTime ? 1 : 0);
        builder.append('&');
        builder.append(getCommonParams());
        String url = builder.toString();
        // Token and user id are added only when a token exists, e.g. token t and user u turn
        // ...&vender_id=v into ...&vender_id=v&token=t&user_id=u; without a token the common
        // params end the URL.
        if (token != null)
        {
            url = url + "&token=" + token + "&user_id=" + userId;
        }

        final ConnectionEntryInfo[] infos = new ConnectionEntryInfo[1];

        EntryInfoCallback callback = new EntryInfoCallback(this, infos);

        try
        {
            request(
                    url,
                    callback,
                    15,
                    12000);
        }
        catch (BaseException ex)
        {
            ex.printStackTrace();
            infos[0] = new ConnectionEntryInfo(ex.getCode());
        }

        return infos[0];
    }

    /**
     * Encodes a query value as UTF-8; if encoding throws, the raw value is returned unchanged.
     * URLEncoder throws on null, so a null value comes back as null.
     */
    public String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(value, "utf-8");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return value;
        }
    }

    @Override
    public String getToken()
    {
        return TianShuAPI.getToken2();
    }

    public ConnectionList getRecommendList(boolean isFirst)
    {
        String token = TianShuAPI.getToken2();
        String userId = getUserId();
        String encodeDeviceId = encodeParam(deviceId);

        StringBuilder builder = new StringBuilder();
        builder.append("/person/recommend_list?lang=").append(lang);
        builder.append("&device_id=").append(encodeDeviceId);
        builder.append("&is_first_time=").append(isFirst ? 1 : 0);
        builder.append('&');
        builder.append(getCommonParams());
        String url = builder.toString();

        if (token != null)
        {
            url = url + "&token=" + token + "&user_id=" + userId;
        }

        int timeout = 12000;
        final ConnectionList[] lists = new ConnectionList[1];
        ConnectionListCallback callback = new ConnectionListCallback(this, lists);

        try
        {
            request(
                    url,
                    callback,
                    15,
                    timeout);
        }
        catch (BaseException ex)
        {
            ex.printStackTrace();
            lists[0] = new ConnectionList(ex.getCode());
        }

        return lists[0];
    }

    public int checkFirstLaunch(
            String uuid,
            String userId)
    {
        String realVersion = version != null ? version.split("@")[1] : "";

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("/message/first_launch?device_id=").append(encodeParam(uuid));
        urlBuilder.append("&version=").append(realVersion);
        urlBuilder.append("&key=");
        // key is TianShuAPI.md5Hex of the raw uuid followed by a fixed suffix, not of the encoded
        // uuid.
        urlBuilder.append(TianShuAPI.md5Hex(uuid + "YOUR_FIRST_LAUNCH_SALT"));

        // user_id is left out when empty or when it starts with noaccount@default.
        if (!isEmpty(userId) && !userId.startsWith("noaccount@default"))
        {
            urlBuilder.append("&user_id=").append(userId);
        }

        String url = urlBuilder.toString();
        final Integer[] result = new Integer[1];

        FirstLaunchCallback callback = new FirstLaunchCallback(this, result);

        try
        {
            request(
                    url,
                    callback,
                    15,
                    12000);
        }
        catch (BaseException ex)
        {
            // On BaseException the exception's code is returned in place of a server code;
            // otherwise the callback supplies the server's code, or -1000 when parsing failed.
            result[0] = ex.getCode();
        }

        return result[0];
    }

    public CardWidgetInfo queryCardWidget(
            String userId,
            String personName,
            ArrayList<String> phones,
            ArrayList<String> emails,
            ArrayList<String> companys)
    {
        // tar_data always has person_name; phone, email and company arrays are added only for
        // non-null, non-empty lists, keeping list order.
        JSONObject tarData = new JSONObject();
        try
        {
            tarData.put("person_name", personName);
            if (phones != null && phones.size() > 0)
            {
                JSONArray phoneArray = new JSONArray();
                for (String phone : phones)
                {
                    phoneArray.put(phone);
                }
                tarData.put("phone", phoneArray);
            }

            if (emails != null && emails.size() > 0)
            {
                JSONArray emailArray = new JSONArray();
                for (String email : emails)
                {
                    emailArray.put(email);
                }
                tarData.put("email", emailArray);
            }

            if (companys != null && companys.size() > 0)
            {
                JSONArray companyArray = new JSONArray();
                for (String company : companys)
                {
                    companyArray.put(company);
                }
                tarData.put("company", companyArray);
            }

        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("/connections/profile?lang=").append(lang).append("&");
        builder.append(getCommonParams());

        String url = builder.toString();
        JSONObject params = new JSONObject();
        try
        {
            params.put("device_id", deviceId);
            params.put("user_id", userId);
            // org.json removes a key when it is put with null, so tar_user_id and tar_person_id
            // are absent from the sent JSON.
            params.put("tar_user_id", (String) null);
            params.put("tar_person_id", (String) null);
            params.put("act_page", "recognition");
            params.put("tar_data", tarData);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        final CardWidgetInfo[] infos = new CardWidgetInfo[1];

        CardWidgetCallback callback = new CardWidgetCallback(this, params, infos);

        try
        {
            // Uses a 3000 timeout where the other queries use 12000; the JSON body goes out
            // through the callback's writeRequestBody.
            request(
                    url,
                    callback,
                    15,
                    3000);
        }
        catch (BaseException ex)
        {
            ex.printStackTrace();
            infos[0] = new CardWidgetInfo(ex.getCode());
        }

        return infos[0];
    }

    private BaseWebJsonObj setRecommendStatus(
            String recommendedId,
            int status)
    {
        StringBuilder builder = new StringBuilder();
        // Unlike the recommend queries, token and user_id are always included here, whether or not
        // a token exists.
        builder.append("/camcardrecommend/setstatus?token=").append(TianShuAPI.getToken2());
        builder.append("&user_id=").append(getUserId());
        builder.append("&id=").append(recommendedId);
        builder.append("&status=").append(status);
        builder.append('&');
        builder.append(getCommonParams());

        String url = builder.toString();
        final BaseWebJsonObj[] objs = new BaseWebJsonObj[1];
        WebJsonObjCallback callback = new WebJsonObjCallback(this, objs);

        try
        {
            request(
                    url,
                    callback,
                    15,
                    12000);
        }
        catch (BaseException ex)
        {
            // The slot stays null on BaseException, so accept and ignore return null in that case,
            // while the other queries return an object carrying the error code.
            ex.printStackTrace();
        }

        return objs[0];
    }

    /**
     * Values are not URL-encoded; e.g. version 7.2, clientType c and vendorId v give
     * platform=android&version=7.2&client_type=c&vender_id=v. Callers add the '&' in front.
     */
    public String getCommonParams()
    {
        StringBuilder builder = new StringBuilder("platform=android");
        builder.append("&version=").append(version);
        builder.append("&client_type=").append(clientType);
        builder.append("&vender_id=").append(vendorId);

        return builder.toString();
    }

}
