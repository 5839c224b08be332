/*
 * Reads the whole response body as text, logs it, and parses it as a JSON object into a
 * SharedCardInfo stored in cards[0]. Any exception from reading or parsing is only logged, leaving
 * cards[0] as it was.
 */
package com.pelrofen.tianshu;

import com.pelrofen.jcard.SharedCardInfo;

import org.json.JSONObject;

final class DownloadSharedCardInfoTask extends TianShuAPI.ResponseHandler {
    final SharedCardInfo[] cards;

    DownloadSharedCardInfoTask(final SharedCardInfo[] cards) {
        this.cards = cards;
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
        try {
            String entireJson = TianShuAPI.readLines(hc.getInputStream());
            TianShuAPI.logError("download shared cards content=" + entireJson,null);
            cards[0] = new SharedCardInfo(new JSONObject(entireJson));
        } catch (Exception e) {
            TianShuAPI.logError("download shared cards error: " + e.getMessage(),null);
        }
    }

}
