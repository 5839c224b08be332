/*
 * A background job whose Operation payload carries an info id and a like flag. doExecute forwards
 * both unchanged to InfoFlowApi.postInfoLike and succeeds only when ret is 0. The same job class
 * sends both true and false flag values.
 */
package com.pelrofen.camcard.infoflow.entity;

import android.app.Application;

import app.cloud.BackgroundWorkService;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

public class PostLikeInfoFlowJob extends BackgroundWorkService.Job {
    public static class Operation extends BaseJsonObj {

        public String infoId;
        public boolean like;

        public Operation(JSONObject jobj) {
            super(jobj);
        }

        public Operation(String infoId, boolean like) {
            super(null);
            this.infoId = infoId;
            this.like = like;
        }
    }

    public PostLikeInfoFlowJob(Operation operation) {
        super(operation);
        // Sets the inherited type field to this job's code.
        this.type = 5206;
    }

    @Override
    public boolean doExecute(Object object, Application application) {
        Operation op = (Operation)object;
        Stoken token = InfoFlowApi.postInfoLike(op.infoId, op.like);
        if (token.ret == 0) {
            return true;
        }
        return false;
    }
}
