package com.pelrofen.camcard.infoflow.entity;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.cloud.BackgroundWorkService;
import app.util2.CommonUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.cache.ResultCallback;
import com.pelrofen.tianshu.imhttp.UploadResult;
import com.pelrofen.tianshu.infoflow.InfoFlowList.InfoFlowEntity;
import com.pelrofen.tianshu.infoflow.PostInfoResult;
import com.pelrofen.tianshu.infoflow.WebPageData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EntitySubmitTask extends BackgroundWorkService.Job {
    /* previous info id. */
    private String previousInfoId;

    public EntitySubmitTask(InfoFlowEntity payload) {
        super(payload);
        // The same type value is passed to ResultCallback.onResult in onFinished.
        type = 5200;
    }

    @Override
    public boolean doExecute(Object payload, Application app) {
        InfoFlowEntity entity = (InfoFlowEntity)payload;
        boolean success = false;
        String[] images = entity.content.images;
        // Read before the uploads below rewrite the image names in place, so it can be compared
        // with the name computed after posting.
        String  oldInfoComboName = entity.getImageComboName();
        /* 1. upload image if necessary. */
        if (images != null && images.length > 0) {
            int length = images.length;
            for (int i=0; i< length; i++) {
                String image = images[i];
                if (image.startsWith("file://")) {
                    // On SDK levels above 23 the prefix is stripped before the path goes to
                    // CommonUtils.getFileUri; on lower levels the full string is passed.
                    if (Build.VERSION.SDK_INT > 23) {
                        image = image.replace("file://", "");
                    }
                    Uri uri = CommonUtils.getFileUri(app, image);
                    UploadResult result = InfoFlowApi.uploadImage(uri.getPath());
                    if (result.ret == 0) {
                        // Writing into this array changes entity.content.images directly, so the
                        // entity posted later carries the server name.
                        images[i] = result.data.file_name;
                        File oldFile = new File(uri.getPath());
                        // The local original and its cached copy are renamed to the server name
                        // because InfoFlowListImageView looks images up as Const.CACHE_DIR plus
                        // the file name.
                        File file = new File(Const.imOriginalDir + images[i]);
                        oldFile.renameTo(file);
                        File oldCacheFile = new File(Const.CACHE_DIR + oldFile.getName());
                        if (oldCacheFile.exists()) {
                            oldCacheFile.renameTo(new File(Const.CACHE_DIR + file.getName()));
                        }
                    } else {
                        //********** save the failed entity **********//
                        InfoFlowCacheManager.getInstance().saveSendEntity(entity);

                        // Returns false with the entity saved, so onFinished runs its failure
                        // branch.
                        return success;
                    }
                }
            }
        }
        /* 2. upload link icon if necessary. */
        WebPageData wpd = entity.content.link;
        if (wpd != null) {
            String icon = wpd.icon;
            if (icon != null && icon.startsWith("file://")) {
                // Unlike the image loop, this path is taken through Uri.parse with no SDK check.
                UploadResult result1 = InfoFlowApi.uploadImage(Uri.parse(icon).getPath());
                if (result1.ret == 0) {
                    entity.content.link.icon = result1.data.file_name;
                } else {
                    InfoFlowCacheManager.getInstance().saveSendEntity(entity);
                    return success;
                }
            }
        }
        /* 3. upload entity */
        PostInfoResult result = InfoFlowApi.postInfo(entity.getInfoFlowItemByEntity());
        int ret = result.ret;
        if (ret == 0) {
            // file naming changing when update the info.
            String newInfoComboName = entity.getImageComboName();
            // The combined name changes when the uploads renamed images; the cached file is moved
            // so it can still be found under the new name.
            if (!TextUtils.equals(oldInfoComboName, newInfoComboName)) {
                File oldFile = new File(Const.CACHE_DIR + oldInfoComboName);
                if (oldFile.exists()) {
                    oldFile.renameTo(new File(Const.CACHE_DIR + newInfoComboName));
                }
            }
            //********** delete entity. **********//
            InfoFlowCacheManager.getInstance().deleteSendEntity(entity);
            // Keeps the id from before the server's id replaces it; onFinished passes both to
            // the callback.
            previousInfoId = entity.info_id;
            entity.info_id = result.info_id;
            success = true;
        } else if (ret == 1) {
            // return result (ret == 1), limit 
            InfoFlowCacheManager.getInstance().deleteSendEntity(entity);
            
            // set state to invalid, put into failed queue.
            entity.examine_state = 5;
            InfoFlowCacheManager.getInstance().saveSendEntity(entity);
            setRepeatTimes(3);
            
            // turn off the switch status.
            InfoFlowApi.updateInfoFlowSwitch(false);
            int type = entity.getContentType();
            int limit = result.limit;
            
            // update local limit
            Calendar now = Calendar.getInstance();
            // Today's date, formatted year-month-day in the device's default time zone, keys the
            // per-type limit the server returned.
            SimpleDateFormat fdate = new SimpleDateFormat("yyyy-MM-dd");
            String today = fdate.format(now.getTime());
            InfoFlowCacheManager.getInstance().updateTypeLimit(type, today, limit);
        } else if (ret == 100) {
            // return result (ret == 100)
            InfoFlowCacheManager.getInstance().deleteSendEntity(entity);
            entity.examine_state = 6;
            InfoFlowCacheManager.getInstance().saveSendEntity(entity);
            setRepeatTimes(3);
        } else if (ret == 101 || ret == 500) {
            // return result (ret == 101 or ret == 500)
            InfoFlowCacheManager.getInstance().deleteSendEntity(entity);
            entity.examine_state = 4;
            //********** put into the failed queue. **********//
            InfoFlowCacheManager.getInstance().saveSendEntity(entity);
            setRepeatTimes(3);
        } else {
            //********** put back to queue **********//
            InfoFlowCacheManager.getInstance().saveSendEntity(entity);
        }
        // Only ret == 0 returns true. Every other code returns false, including the catch-all
        // branch, which saves the entity without changing examine_state.
        return success;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Two tasks match when their payload ids are equal by TextUtils.equals, which also treats
        // two null ids as equal; otherwise the parent's equality decides.
        if(obj instanceof EntitySubmitTask) {
            EntitySubmitTask that = (EntitySubmitTask)obj;
            if (TextUtils.equals(((InfoFlowEntity)getPayload()).getId(), ((InfoFlowEntity)that.getPayload()).getId())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public void onFinished(Application app, Object payload, boolean success) {
        InfoFlowEntity entity = (InfoFlowEntity)payload;
        if (success) {
            // delete old entity and insert into new entity after submit.
            InfoFlowCacheManager.getInstance().deleteSendEntity(entity);
            // Both the pending and the failed entries are removed before the entity is added to
            // the all and own lists; by this point info_id already holds the server's id.
            InfoFlowCacheManager.getInstance().deleteSendFailEntity(entity);
            InfoFlowCacheManager.getInstance().addToAll(entity);
            InfoFlowCacheManager.getInstance().addMeEntity(entity);
            if (app instanceof ResultCallback) {
                ((ResultCallback)app).onResult(type, new Object[]{previousInfoId, entity}, true);
            }
        } else {
            // This local shadows the job's type field, which is why the callback below uses
            // this.type. Unless examine_state is 1, the entity is marked failed and reported only
            // when the application implements ResultCallback. With examine_state 1 it is marked
            // failed and its id is recorded, with no callback.
            int type = entity.getContentType();
            InfoFlowCacheManager.getInstance().resetType(type);
            
            // put into failed queue.
            if (entity.examine_state != 1) {
                if (app instanceof ResultCallback) {
                    InfoFlowCacheManager.getInstance().markSendFailed(entity);
                    ((ResultCallback)app).onResult(this.type, entity, false);
                }
            } else {
                // for examining only.
                InfoFlowCacheManager.getInstance().markSendFailed(entity);
                InfoFlowCacheManager.getInstance().addSendFailId(entity.getId());
            }
        }
    }
}
