/*
 * Reports that an info flow entity was viewed. doExecute first asks the shared
 * BackgroundWorkService to remove a job matching a new EntitySubmitTask built from the same
 * entity. It then calls InfoFlowApi.viewInfoFlow with the entity's info_id and succeeds when ret
 * is 0. equals treats two ViewInfoFlowJobs as equal when their entities' ids match.
 */
package com.pelrofen.camcard.infoflow.entity;

import android.app.Application;

import app.cloud.BackgroundWorkService;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

public class ViewInfoFlowJob extends BackgroundWorkService.Job {
    public ViewInfoFlowJob(InfoFlowList.InfoFlowEntity entity) {
        super(entity);
        // Sets the inherited type field to this job's code.
        this.type = 5201;
    }

    @Override
    public boolean doExecute(Object object, Application application) {
        InfoFlowList.InfoFlowEntity entity = (InfoFlowList.InfoFlowEntity)object;
        BackgroundWorkService bgs = BackgroundWorkService.getInstance();
        // The removal happens before the network call, so it takes place even when viewInfoFlow
        // fails.
        bgs.removeJob(new EntitySubmitTask(entity));
        Stoken token = InfoFlowApi.viewInfoFlow(entity.info_id);
        if (token.ret == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinished(Application application, Object payload, boolean retry) {
        InfoFlowList.InfoFlowEntity entity = (InfoFlowList.InfoFlowEntity)payload;
    }

    /**
     * Both payloads must be InfoFlowEntity objects with a non-null id on this side, or this
     * throws. When the ids differ, or o is not a ViewInfoFlowJob, the base equals decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ViewInfoFlowJob) {
            ViewInfoFlowJob job = (ViewInfoFlowJob)o;
            InfoFlowList.InfoFlowEntity e1 = (InfoFlowList.InfoFlowEntity)this.getPayload();
            InfoFlowList.InfoFlowEntity e2 = (InfoFlowList.InfoFlowEntity)job.getPayload();
            if (e1.getId().equals(e2.getId())) {
                return true;
            }
        }
        return super.equals(o);
    }
}
