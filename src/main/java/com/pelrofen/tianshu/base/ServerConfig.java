package com.pelrofen.tianshu.base;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;

/** The host of the cloud's web pages (order confirmation...), for the server set chosen by UserInfo.switchApis. */
public class ServerConfig {

    public static String getBaseUrl() {
        return TianShuAPI.getUserInfo().getAPI(UserInfo.API_WEBAPI);
    }
}
