/*
 * Sends a user id and an add or delete code to InfoFlowApi.setUserOperation, and succeeds when ret
 * is 0. When onFinished runs with retry set, it fetches the not-to-see user list through
 * InfoFlowApi and saves it through InfoFlowCacheManager, then hands off to the base onFinished.
 */
package com.pelrofen.camcard.infoflow.entity;

import android.app.Application;

import app.cloud.BackgroundWorkService;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.infoflow.NotToSeeInfoUserList;

import org.json.JSONObject;

public class SetInfoFlowBlackListJob extends BackgroundWorkService.Job {

    public static class Operation extends BaseJsonObj {

        // 1-delete 0-add
        public int op;
        public String uid;

        public Operation(JSONObject jobj) {
            super(jobj);
        }

        public Operation(String uid, OPTION_ENUM option) {
            super(null);
            // OPTION_ADD gives 0 and OPTION_DELETE gives 1. Any other value, meaning null, also
            // falls back to 0, so it is sent as an add.
            this.op = (option == OPTION_ENUM.OPTION_ADD) ? 0 : (option == OPTION_ENUM.OPTION_DELETE) ? 1 : 0;
            this.uid = uid;
        }
    }

    public enum OPTION_ENUM{
        OPTION_ADD,
        OPTION_DELETE
    }

    public SetInfoFlowBlackListJob(Operation operation) {
        super(operation);
        this.type = 5213;
    }

    @Override
    public boolean doExecute(Object object, Application application) {
        Operation op = (Operation)object;
        Stoken token = InfoFlowApi.setUserOperation(op.uid, op.op);
        if (token.ret == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinished(Application application, Object payload, boolean retry) {

        Operation op = (Operation)payload;

        // The list is fetched and saved only when retry is true. The base onFinished runs in both
        // cases.
        if (retry) {
            NotToSeeInfoUserList user1 = InfoFlowApi.getNotToSeeUserList();
            InfoFlowCacheManager.getInstance().saveNoSeeUsers(user1);
        }

        super.onFinished(application, payload, retry);
    }
}
