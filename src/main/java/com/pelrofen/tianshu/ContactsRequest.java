/*
 * Sends a POST whose JSON body lists the given email and mobile strings, and stores the raw reply
 * text for the caller. onConnected writes the body from whichever arrays are non-null, and
 * onResponse later reads the reply into result[0]. The caller passes a one-element array and reads
 * it after the request completes.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class ContactsRequest extends TianShuAPI.ResponseHandler {
    /**
     * Shared with the caller and only slot 0 is written; it keeps its prior value if reading the
     * response throws IOException.
     */
    final String[] result;
    final String[] emails;
    final String[] mobiles;

    ContactsRequest(String[] result, String[] emails, String[] mobiles) {

        this.result = result;
        this.emails = emails;
        this.mobiles = mobiles;
    }

    @Override
    void onResponse(HttpConnection httpURLConnection, int returnCode) {
        try {
            result[0] = TianShuAPI.readStreamToString(httpURLConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onConnected(HttpConnection connection) throws IOException {
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        OutputStream out = connection.getOutputStream(false);
        JSONObject json = new JSONObject();
        try {
            // A null array leaves its key out, so with both arrays null the body is an empty JSON
            // object.
            if (emails != null) {
                JSONArray array = new JSONArray();
                for (String item : emails) {
                    array.put(item);
                }
                json.put("emails", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mobiles != null) {
                JSONArray array = new JSONArray();
                for (String item : mobiles) {
                    array.put(item);
                }
                json.put("mobiles", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getBytes() with no argument encodes with the platform default charset.
        out.write(json.toString().getBytes());
    }
}
