/*
 * Appends the X-IS-Upload-Token header to the caller's StringBuffer, so a reused buffer keeps
 * earlier tokens in front of the new one.
 */
package com.pelrofen.tianshu;

final class UploadTokenHandler extends TianShuAPI.ResponseHandler {
    final StringBuffer tokenBuffer;

    UploadTokenHandler(StringBuffer tokenBuffer) {
        this.tokenBuffer = tokenBuffer;
    }

    @Override
    public void onResponse(HttpConnection conn, int respCode) {
        String token = conn.getHeaderField("X-IS-Upload-Token");
        tokenBuffer.append(token);
    }
}
