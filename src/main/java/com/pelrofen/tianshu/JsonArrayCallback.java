/*
 * Reads the response as a JSON array and appends each element, as a string, to the caller's list.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayCallback extends TianShuAPI.ResponseHandler {

    final ArrayList list;

    JsonArrayCallback(ArrayList list) {
        this.list = list;
    }

    @Override
    void onResponse(HttpConnection hc, int rsCode) {

        InputStream is = null;
        String content;
        try {
            is = hc.getInputStream();

            content = TianShuAPI.readStreamToString(is);

            JSONArray json = new JSONArray(content);

            // An empty array adds nothing.
            for (int i = 0; i < json.length(); i++) {
                // A JSONException partway through leaves the elements added so far in the list.
                list.add(json.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
