/*
 * Client for the common address service: the constructor picks a base URL from an environment
 * number, and getAddressComponent sends a location query whose callback fills a one-element array
 * that is then returned.
 */
package com.pelrofen.tianshu.common;

import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;

public class CommonAddressApi extends BaseApi
{
    private String baseUrl = "https://api-common.example";

    public CommonAddressApi(int apiEnvironment)
    {
        // 1 selects the sandbox host; 2 and every other value select the production host, so the
        // field's initial value is always replaced.
        switch (apiEnvironment)
        {
            case 1:
                baseUrl = "https://api-sandbox.example/common";
                break;
            case 2:
                baseUrl = "https://api-common.example/common";
                break;
            default:
                baseUrl = "https://api-common.example/common";
                break;
        }
    }

    @Override
    public String getApiHost(int apiType)
    {
        return baseUrl;
    }

    @Override
    public void handleErrorCode(int errcode)
    {
        // intentionally do nothing
    }

    public AddressComponent getAddressComponent(String longitude, String latitude) throws BaseException
    {
        // Longitude comes before latitude and neither is URL-encoded, e.g. 116.4 and 39.9 give
        // location=116.4,39.9.
        String url = "/get_address_component?location=" + longitude + "," + latitude;

        final AddressComponent[] components = new AddressComponent[1];
        AddressComponentCallback callback = new AddressComponentCallback(this, components);

        request(url, callback, -1, 12000, false);

        return components[0];
    }
}
