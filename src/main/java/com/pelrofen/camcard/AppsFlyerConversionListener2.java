/*
 * Implements the AppsFlyer attribution callbacks by writing each result to the debug log under the
 * tag LOG_TAG and doing nothing else. Both success callbacks log one "attribute: key = value" line
 * per map entry, and both failure callbacks log the error text with a fixed prefix. The
 * constructor ignores its argument, so no state is kept.
 */
package com.pelrofen.camcard;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Iterator;
import java.util.Map;

class AppsFlyerConversionListener2 implements AppsFlyerConversionListener {
    AppsFlyerConversionListener2(BcrApplication application) {
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String message = "attribute: " + key + " = " + map.get(key);
            Log.d("LOG_TAG", message);
        }
    }

    @Override
    public void onAttributionFailure(String error) {
        String message = "error onAttributionFailure : " + error;
        Log.d("LOG_TAG", message);
    }

    @Override
    public void onConversionDataFail(String error) {
        String message = "error getting conversion data: " + error;
        Log.d("LOG_TAG", message);
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> map) {
        // Loops until the key iterator is empty, so an empty map logs nothing. Each value is
        // looked up again by key and turned into text by string concatenation, so a null value
        // prints as null.
        Iterator<String> iterator = map.keySet().iterator();
        while (true) {
            if (!iterator.hasNext())
                return;
            String key = iterator.next();
            String message = "attribute: " + key + " = " + map.get(key);
            Log.d("LOG_TAG", message);
        }
    }
}
