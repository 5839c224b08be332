/*
 * Fetches the Salesforce copy of one synced card from the server, stores it on the activity both
 * as a CardInfoData and as the raw JCardInfo, and posts message 1 to the activity's uiHandler so
 * the display refreshes.
 */
package com.pelrofen.camcard.cloudsync;

import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JCardLoadTask implements Runnable {
    final SalesForceCardDetailActivity activity;
    final String cardId;
    JCardLoadTask(SalesForceCardDetailActivity activity, String cardId) {
        this.activity = activity;
        this.cardId = cardId;
    }

    @Override
    public void run() {
        try {
            JSONObject jobj = TianShuAPI.querySyncedCards(new String[]{cardId}, "salesforce");
            // Only a reply with ret "0" and a data array is used, and the first array element is
            // taken as the card.
            if ("0".equals(jobj.optString("ret"))) {
                JSONArray jcards = jobj.optJSONArray("data");
                if (jcards != null) {
                    // An empty data array makes getJSONObject(0) throw JSONException, which is
                    // caught below and leaves the activity unchanged.
                    JCardInfo jcardinfo = new JCardInfo(jcards.getJSONObject(0));
                    activity.syncCardData = new CardInfoData(jcardinfo);
                    activity.jCardInfo = jcardinfo;
                    if (activity.jCardInfo.cardstate == 0) {  //status为0时，只显示图片
                        // This task only ever sets pictureOnly to true; a card state other than 0
                        // leaves the earlier value in place.
                        activity.pictureOnly = true;
                    }
                    activity.uiHandler.sendEmptyMessage(1);
                }
            }
        } catch (TianShuException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
