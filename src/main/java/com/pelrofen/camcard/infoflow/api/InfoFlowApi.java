/*
 * Static client for the info-flow service. Each blocking method puts its arguments into a
 * JSONObject, writing numbers as strings, sends it through the inherited sendJsonRequest under its
 * own number and wraps the reply in a result type. When a caught exception stops that, most return
 * a result marked -1, and getInfoFlowLimit returns null. The void methods queue a job on
 * BackgroundWorkService and return at once; insertInfoFlowEntity and sendInfoFlow also update
 * InfoFlowCacheManager first.
 */
package com.pelrofen.camcard.infoflow.api;

import android.text.TextUtils;

import app.cloud.BackgroundWorkService;
import app.util.AppUtils;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.entity.EntitySubmitTask;
import com.pelrofen.camcard.infoflow.entity.HotKeysInfo;
import com.pelrofen.camcard.infoflow.entity.OrderedContentInfo;
import com.pelrofen.camcard.infoflow.entity.PostCommentInfoFlowJob;
import com.pelrofen.camcard.infoflow.entity.PostLikeInfoFlowJob;
import com.pelrofen.camcard.infoflow.entity.PostShareInfoJob;
import com.pelrofen.camcard.infoflow.entity.QueryInfoTypeListJob;
import com.pelrofen.camcard.infoflow.entity.QueryWhiteListJob;
import com.pelrofen.camcard.infoflow.entity.SetInfoFlowBlackListJob;
import com.pelrofen.camcard.infoflow.entity.UpdatePrivacySettingsJob;
import com.pelrofen.camcard.infoflow.entity.ViewInfoFlowJob;
import com.pelrofen.camcard.infoflow.entity.WarmTipsTextInfo;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.UploadResult;
import com.pelrofen.tianshu.infoflow.InfoFlowDetailInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowInWhiteList;
import com.pelrofen.tianshu.infoflow.InfoFlowItem;
import com.pelrofen.tianshu.infoflow.InfoFlowLikeList;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.tianshu.infoflow.InfoLikeNumber;
import com.pelrofen.tianshu.infoflow.InfoTypeList;
import com.pelrofen.tianshu.infoflow.InfoflowLimit;
import com.pelrofen.tianshu.infoflow.NotToSeeInfoUserList;
import com.pelrofen.tianshu.infoflow.PostInfoResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFlowApi extends BlockedIMApi {
    public InfoFlowApi() {
    }

    /**
     * Catches every Exception, including ones from toJSONObject, and returns PostInfoResult(-1)
     * for them.
     */
    public static PostInfoResult postInfo(InfoFlowItem infoflowitem)
    {
        try
        {
            JSONObject jsonobject = infoflowitem.toJSONObject();
            return new PostInfoResult(sendJsonRequest(jsonobject, 5200));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return new PostInfoResult(-1);
    }

    /**
     * Pages a user's posts: a positive timeline sends op "1" with that timeline, while zero or
     * negative sends op "0" and no timeline. For example, timeline 0 and num 20 give
     * {"op":"0","uid":uid,"num":"20"}.
     */
    public static InfoFlowList getInfoFlowByUser(String uid, long timeline, int num)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            if(timeline > 0L)
            {
                jsonobject.put("op", "1");
                jsonobject.put("timeline", String.valueOf(timeline));
            } else
            {
                jsonobject.put("op", "0");
            }
            jsonobject.put("uid", uid);
            jsonobject.put("num", String.valueOf(num));
            return new InfoFlowList(sendJsonRequest(jsonobject, 5203));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new InfoFlowList(-1);
    }

    /**
     * Unlike most methods here, returns null when any exception is caught, so callers must check
     * for null.
     */
    public static InfoflowLimit getInfoFlowLimit()
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            return new InfoflowLimit(sendJsonRequest(jsonobject, 5217));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * op travels as its decimal string, so 2 is sent as "2".
     */
    public static Stoken setUserOperation(String uid, int op)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("uid", uid);
            jsonobject.put("op", String.valueOf(op));
            return new Stoken(sendJsonRequest(jsonobject, 5213));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return Stoken.newStoken(-1, 0L);
    }

    /**
     * Sends an empty JSON object; any caught exception gives InfoFlowInWhiteList(-1).
     */
    public static InfoFlowInWhiteList getInfoFlowWhiteList()
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            return new InfoFlowInWhiteList(sendJsonRequest(jsonobject, 5211));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return new InfoFlowInWhiteList(-1);
    }

    /**
     * Sends only info_id; a JSON failure gives a -1 Stoken.
     */
    public static Stoken viewInfoFlow(String infoId)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("info_id", infoId);
            return new Stoken(sendJsonRequest(jsonobject, 5201));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return Stoken.newStoken(-1, 0L);
    }

    /**
     * When the reply has data, the requested infoId is written into its info_id.
     */
    public static InfoFlowDetailInfo getInfoFlowDetail(String infoId)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("info_id", infoId);
            InfoFlowDetailInfo infoflowdetailinfo = new InfoFlowDetailInfo(sendJsonRequest(jsonobject, 5216));
            if(infoflowdetailinfo.data != null)
                infoflowdetailinfo.data.info_id = infoId;
            return infoflowdetailinfo;
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        // Failure result: a detail built from null with ret forced to -1.
        InfoFlowDetailInfo emptyDetail = new InfoFlowDetailInfo(null);
        emptyDetail.ret = -1;
        return emptyDetail;
    }

    /**
     * Chooses the host from TianShuAPI.defaultMode: 2 and 1 each have their own host, and any
     * other value gets the default one. The view path and infoId are then appended as given.
     * Nothing is sent.
     */
    public static String buildInfoShareUrl(String infoId)
    {
        int mode = TianShuAPI.defaultMode;
        return AppUtils.buildStringThreeParts(new StringBuilder(), mode == 2 ? "https://m12013.cardservice.example" : mode == 1 ? "https://m.cardservice-alt.example" : "https://m.cardservice.example", "/info/view?info_id=", infoId);
    }

    /**
     * Sends only language; a JSON failure gives OrderedContentInfo(-1).
     */
    public static OrderedContentInfo getOrderedContent(String language)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("language", language);
            return new OrderedContentInfo(sendJsonRequest(jsonobject, 5220));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new OrderedContentInfo(-1);
    }

    public static WarmTipsTextInfo getWarmTipsText(String language)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("language", language);
            return new WarmTipsTextInfo(sendJsonRequest(jsonobject, 5222));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new WarmTipsTextInfo(-1);
    }

    /**
     * Takes only a uid, with no paging fields, unlike getInfoFlowByUser.
     */
    public static InfoFlowList getInfoFlowListByUid(String uid)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("uid", uid);
            return new InfoFlowList(sendJsonRequest(jsonobject, 5218));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new InfoFlowList(-1);
    }

    /**
     * Failure result is InfoTypeList(-1) with every other field null or 0.
     */
    public static InfoTypeList getInfoTypes(String language)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("language", language);
            return new InfoTypeList(sendJsonRequest(jsonobject, 5210));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new InfoTypeList(-1, null, 0L, null, null, null);
    }

    public static Stoken deleteInfoFlow(String infoId)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("info_id", infoId);
            return new Stoken(sendJsonRequest(jsonobject, 5209));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return Stoken.newStoken(-1, 0L);
    }

    /**
     * Same body as deleteInfoFlow; only the sent number differs.
     */
    public static Stoken hideInfoFlow(String infoId)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("info_id", infoId);
            return new Stoken(sendJsonRequest(jsonobject, 5208));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return Stoken.newStoken(-1, 0L);
    }

    /**
     * Queues a PostCommentInfoFlowJob and returns at once; the outcome is not reported to the
     * caller.
     */
    public static void postComment(String infoId)
    {
        PostCommentInfoFlowJob postcommentinfoflowjob = new PostCommentInfoFlowJob(new PostCommentInfoFlowJob.Operation(infoId));
        BackgroundWorkService.getInstance().addJob(postcommentinfoflowjob);
    }

    /**
     * Queued like postComment, with a PostShareInfoJob.
     */
    public static void shareInfoFlow(String infoId)
    {
        PostShareInfoJob postshareinfojob = new PostShareInfoJob(new PostShareInfoJob.Operation(infoId));
        BackgroundWorkService.getInstance().addJob(postshareinfojob);
    }

    /**
     * Uploads through the inherited uploadMessageFile with a null second argument; a BaseException
     * becomes UploadResult(-1).
     */
    public static UploadResult uploadImage(String filePath) {
        try {
            return uploadMessageFile(filePath, null);
        }catch (BaseException e) {
            e.printStackTrace();
        }
        return new UploadResult(-1);
    }

    /**
     * Both language and industry_id go into one request.
     */
    public static HotKeysInfo getHotKeys(String industryId, String language)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("language", language);
            jsonobject.put("industry_id", industryId);
            return new HotKeysInfo(sendJsonRequest(jsonobject, 5221));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new HotKeysInfo(-1);
    }

    /**
     * Same paging rule as getInfoFlowByUser, without a uid.
     */
    public static InfoFlowList getInfoFlowByTimeline(long timeline, int num)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            if(timeline > 0L)
            {
                jsonobject.put("op", "1");
                jsonobject.put("timeline", String.valueOf(timeline));
            } else
            {
                jsonobject.put("op", "0");
            }
            jsonobject.put("num", String.valueOf(num));
            return new InfoFlowList(sendJsonRequest(jsonobject, 5202));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new InfoFlowList(-1);
    }

    /**
     * Failure result is NotToSeeInfoUserList(-1, null, 0).
     */
    public static NotToSeeInfoUserList getNotToSeeUserList()
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            return new NotToSeeInfoUserList(sendJsonRequest(jsonobject, 5215));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return new NotToSeeInfoUserList(-1, null, 0L);
    }

    /**
     * Queues a QueryWhiteListJob and returns; no white list is returned here.
     */
    public static void syncInfoFlow()
    {
        QueryWhiteListJob querywhitelistjob = new QueryWhiteListJob(null);
        BackgroundWorkService.getInstance().addJob(querywhitelistjob);
    }


    /**
     * Same body as getInfoFlowByTimeline; only the sent number differs.
     */
    public static InfoFlowList getInfoFlowPage(long timeline, int num)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            if(timeline > 0L)
            {
                jsonobject.put("op", "1");
                jsonobject.put("timeline", String.valueOf(timeline));
            } else
            {
                jsonobject.put("op", "0");
            }
            jsonobject.put("num", String.valueOf(num));
            return new InfoFlowList(sendJsonRequest(jsonobject, 5204));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new InfoFlowList(-1);
    }

    /**
     * like true sends op "1" and false sends op "0". The failure result is InfoLikeNumber(-1,
     * null, 0, 0).
     */
    public static InfoLikeNumber postInfoLike(String infoId, boolean like)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("info_id", infoId);
            int op;
            if(like)
                op = 1;
            else
                op = 0;
            jsonobject.put("op", String.valueOf(op));
            return new InfoLikeNumber(sendJsonRequest(jsonobject, 5206));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new InfoLikeNumber(-1, null, 0L, 0);
    }

    /**
     * timeline is always sent, even 0, unlike the op-based paging above.
     */
    public static InfoFlowLikeList getInfoFlowLikeList(String infoId, long timeline)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("info_id", infoId);
            jsonobject.put("timeline", String.valueOf(timeline));
            return new InfoFlowLikeList(sendJsonRequest(jsonobject, 5205));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return new InfoFlowLikeList(-1);
    }

    /**
     * Removes the entity from the cache, then queues a ViewInfoFlowJob only when its info_id is in
     * neither the pending-send ids nor the sent ids; info_id is returned either way. For example,
     * an id found in listPendingSendIds skips the sent-id scan and queues nothing.
     */
    public static String insertInfoFlowEntity(InfoFlowList.InfoFlowEntity entity)
    {
        // The cache entry is deleted whether or not a job is queued.
        InfoFlowCacheManager.getInstance().deleteEntity(entity);
        String infoId = entity.info_id;
        boolean isExist = false;
        for (Iterator iterator = InfoFlowCacheManager.getInstance().listPendingSendIds().iterator(); iterator.hasNext(); )
            if (TextUtils.equals(infoId, (String) iterator.next())) {
                isExist = true;
                break;
            }

        // The sent-id list is scanned only when the pending scan found no match.
        if (!isExist)
            for (Iterator iterator1 = InfoFlowCacheManager.getInstance().listSendIds().iterator(); iterator1.hasNext();) {
                if (TextUtils.equals(infoId, (String) iterator1.next()))
                {
                    isExist = true;
                    break;
                }
            }
        if (!isExist)
        {
            ViewInfoFlowJob viewinfoflowjob = new ViewInfoFlowJob(entity);
            BackgroundWorkService.getInstance().addJob(viewinfoflowjob);
        }
        return entity.info_id;
    }

    /**
     * msg_permission travels as a decimal string; a JSON failure gives a -1 Stoken.
     */
    public static Stoken setMsgPermission(int msgPermission)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("msg_permission", String.valueOf(msgPermission));
            return new Stoken(sendJsonRequest(jsonobject, 5212));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return Stoken.newStoken(-1, 0L);
    }

    /**
     * Queues a QueryInfoTypeListJob with the flag; nothing is returned.
     */
    public static void updateInfoFlowSwitch(boolean flag)
    {
        QueryInfoTypeListJob queryinfotypelistjob = new QueryInfoTypeListJob(null, flag);
        BackgroundWorkService.getInstance().addJob(queryinfotypelistjob);
    }

    /**
     * A null or empty id throws RuntimeException before any cache change. Otherwise the content
     * type is recorded under today's date and the entity is saved to the cache, and only then is
     * the EntitySubmitTask queued.
     */
    public static void sendInfoFlow(InfoFlowList.InfoFlowEntity infoflowentity)
    {
        if(TextUtils.isEmpty(infoflowentity.getId()))
            throw new RuntimeException("send infoflow , id is null!");
        int contentType = infoflowentity.getContentType();

        // The day string is yyyy-MM-dd in the device's default time zone, so two sends on the same
        // local day pass the same day string.
        String day = (new SimpleDateFormat("yyyy-MM-dd")).format(Calendar.getInstance().getTime());
        InfoFlowCacheManager.getInstance().recordTypeSent(contentType, day);
        InfoFlowCacheManager.getInstance().saveSendEntity(infoflowentity);
        EntitySubmitTask entitysubmittask = new EntitySubmitTask(infoflowentity);
        BackgroundWorkService.getInstance().addJob(entitysubmittask);
    }

    /**
     * Wraps uid and option in a SetInfoFlowBlackListJob operation and queues it.
     */
    public static void setInfoFlowBlackList(String uid, SetInfoFlowBlackListJob.OPTION_ENUM option_enum)
    {
        SetInfoFlowBlackListJob setinfoflowblacklistjob;
        setinfoflowblacklistjob = new SetInfoFlowBlackListJob(new com.pelrofen.camcard.infoflow.entity.SetInfoFlowBlackListJob.Operation(uid, option_enum));
        BackgroundWorkService.getInstance().addJob(setinfoflowblacklistjob);

    }

    /**
     * The seven settings go into the Operation in this order, plus version. All seven are Strings,
     * so swapped arguments still compile.
     */
    public static void updatePrivacySettings(String setting1, String setting2, String setting3, String setting4, String setting5, String setting6, String setting7, long version)
    {
        UpdatePrivacySettingsJob updateprivacysettingsjob = new UpdatePrivacySettingsJob(new UpdatePrivacySettingsJob.Operation(setting1, setting2, setting3, setting4, setting5, setting6, setting7, version));
        BackgroundWorkService.getInstance().addJob(updateprivacysettingsjob);
    }

    /**
     * interface 5219
     */
    public static Stoken getIndustryInfoFlow(String[] keys, String industry_id)
    {
        try
        {
            // Builds {"keys":[...],"industry_id":...} with keys in array order, and an empty array
            // sends "keys":[]. keys must not be null: the loop would throw NullPointerException,
            // which the JSONException catch does not stop.
            JSONObject jsonobject = new JSONObject();
            JSONArray jsonarray = new JSONArray();

            for (String infoType:keys){
                jsonarray.put(infoType);
            }

            //json对象中放入keys数组
            jsonobject.put("keys", jsonarray);
            jsonobject.put("industry_id", industry_id);
            return new Stoken(sendJsonRequest(jsonobject, 5219));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return Stoken.newStoken(-1, 0L);
    }
    /**
     * Unlike postInfoLike, which sends at once and returns the reply, this only queues a
     * PostLikeInfoFlowJob.
     */
    public static void postInfoFlowLike(String infoId, boolean like)
    {
        PostLikeInfoFlowJob postlikeinfoflowjob = new PostLikeInfoFlowJob(new PostLikeInfoFlowJob.Operation(infoId, like));
        BackgroundWorkService.getInstance().addJob(postlikeinfoflowjob);
    }

}
