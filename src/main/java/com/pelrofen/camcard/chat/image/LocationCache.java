/*
 * Loads the province and city list from a locale-specific bundled JSON asset once per process and
 * resolves numeric region codes to province and city names. getInstance builds the single instance
 * lazily with the application context. The constructor parses the asset into Province objects and
 * stores them in a static field. Any load or parse failure leaves that field null, and then
 * getProvinces and getRegionNames return null.
 */
package com.pelrofen.camcard.chat.image;

import android.content.Context;

import com.pelrofen.tianshu.connection.City;
import com.pelrofen.tianshu.connection.Province;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationCache {

    private static LocationCache instance = null;
    
    /**
     * Static, so it is shared through the class rather than the instance. It is written only by
     * the constructor.
     */
    private static Province[] provinces = null;
    
    private LocationCache(Context context) {
        Province[] list = null;
        try {
            // If loadLocationJson returns null, provinces.length() throws. The catch below handles
            // it and leaves the list null.
            JSONArray provinces = loadLocationJson(context);
            list = new Province[provinces.length()];
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                list[i] = new Province(province);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        LocationCache.provinces = list;
    }
    
    /**
     * Uses double-checked locking so only the first caller builds the cache. The application
     * context is passed in so an Activity is not held by the instance.
     */
    public static LocationCache getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationCache.class) {
                if (instance == null) {
                    instance = new LocationCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    
    private JSONArray loadLocationJson(Context context) {
        JSONArray json = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            // Locale strings such as "zh_TW" or "zh_HK_#Hant" are cut to five characters and
            // become "zh-tw" or "zh-hk". Those, plus "zh-sg", select the traditional-Chinese file.
            String region = Locale.getDefault().toString();
            if (region.length() > 5) {
                region = region.substring(0, 5);
            }
            region = region.toLowerCase().replace('_', '-');

            String filename = "locations.json";
            if ("zh-tw".equalsIgnoreCase(region)
                    || "zh-hk".equalsIgnoreCase(region)
                    || "zh-sg".equalsIgnoreCase(region)) {
                filename = "locations-cht.json";
            }
            is = context.getAssets().open(filename);
            bos = new ByteArrayOutputStream();
            int len = -1;
            byte[] buff = new byte[1024];
            while ((len = is.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }

            // bos.toString() decodes with the platform default charset. Any exception along the
            // way makes this method return null.
            String dataString = bos.toString();
            json = new JSONArray(dataString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
    
    public Province[] getProvinces() {
        return provinces;
    }
    
    /**
     * The province code is the city code with its last two digits set to zero. For example, 3201
     * gives 3200. The province must match that value exactly, and the city must match the full
     * code.
     */
    public String[] getRegionNames(int code) {
        if (provinces == null) {
            return null;
        }
        // 省或直辖市
        int provinceCode = code / 100 * 100;
        City[] cities = null;
        String provinceName = null;
        // Codes below 100 give a province code of 0 and are treated as not found.
        if (provinceCode > 0) {
            for (Province p : provinces) {
                if (p.code == provinceCode) {
                    cities = p.cities;
                    provinceName = p.toString();
                    break;
                }
            }
        }
        
        // 市
        String cityName = null;
        if (cities != null) {
            for (City c : cities) {
                if (c.code == code) {
                    cityName = c.toString();
                    break;
                }
            }
        }
        
        // Returns {province, city}, with "" in place of a city that was not found. It returns null
        // when no province matched.
        if (provinceName != null) {
            return new String[] {
                    provinceName,
                    cityName == null ? "" : cityName
            };
        }
        return null;
    }
}
