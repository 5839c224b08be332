/*
 * Builds a third-party login JSON from the provider name, auth id, token and a hashed password,
 * and POSTs it. It then stores the reply's vcode_token in vcodeOut[0] for the caller.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

// Third-party login request that reads back a vcode token.
final class ThirdLoginRequest extends TianShuAPI.ResponseHandler {
    /**
     * One-element array that the caller reads after the request completes.
     */
    final String[] vcodeOut;
    final String thirdParty;
    final String authId;
    final String token;
    final String password;

    ThirdLoginRequest(String third, String authId, String token,
            String password, String[] vcodeOut) {
        this.thirdParty = third;
        this.authId = authId;
        this.token = token;
        this.password = password;

        this.vcodeOut = vcodeOut;
    }

    @Override
    void onConnected(HttpConnection conn) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("third", thirdParty);
            json.put("auth_id", authId);
            json.put("token", token);
            // Only the TianShuAPI.md5Hex16 value of the password with a fixed suffix goes into the
            // body.
            json.put("password", TianShuAPI.md5Hex16(password+"_PASSWORD_SALT"));

        } catch (JSONException e) {
            // On JSONException, the partly built object is still sent.
            e.printStackTrace();
        }

        byte[] data = json.toString().getBytes();

        conn.setDoOutput(true);
        conn.setRequestMethod("POST");

        // No fixed-length or chunked mode is set here, unlike in the upload and string requests.
        OutputStream os = conn.getOutputStream(false);
        os.write(data);
        os.flush();
        os.close();

    }

    @Override
    void onResponse(HttpConnection conn, int respCode) {
        try {

            InputStream in = conn.getInputStream();
            String content;
            content = TianShuAPI.readStreamToString(in);
            JSONObject json = new JSONObject(content);
            // Read and JSON errors are only printed, and vcodeOut[0] is left as it was.
            vcodeOut[0] = json.getString("vcode_token");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
