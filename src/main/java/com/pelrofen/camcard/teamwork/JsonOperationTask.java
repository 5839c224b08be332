/*
 * Passes a caller-built JSONObject to TeamApi.operateWithJson and routes the reply to a
 * TeamDataCallback. ret 0 goes to onOperationSuccess, other ret values go to onError with that
 * code, and an exception is logged and becomes onError(-1). The task adds nothing to the JSON
 * before the call.
 */
package com.pelrofen.camcard.teamwork;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.teamwork.callback.TeamDataCallback;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;

import org.json.JSONObject;

/*package*/ final class JsonOperationTask implements Runnable {
    final JSONObject json;
    final TeamDataCallback listener;

    JsonOperationTask(JSONObject json, TeamDataCallback listener) {
        this.json = json;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            TeamOperResultInfo teamOperResultInfo = TeamApi.operateWithJson(json);
            if (teamOperResultInfo != null) {
                if (teamOperResultInfo.ret == 0) {
                    listener.onOperationSuccess(teamOperResultInfo);
                } else {
                    listener.onError(teamOperResultInfo.ret);
                }
            }
        } catch (Exception e) {
            Util.logDebug(TeamUtils.TAG, e.toString());
            listener.onError(-1);
        }
    }
}
