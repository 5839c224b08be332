/*
 * Builds JSON request bodies for card, contact, company, message and settings operations and sends
 * each one through sendRequest. sendRequest posts the body over the socket message center on the
 * CamCardTS channel under a numeric request type. It then blocks until a ChannelJsonObserver puts
 * the reply into a one-slot queue. Each public method wraps the returned JSONObject in a typed
 * result such as Stoken, ECardEditResult or ContactInfo, built from whatever sendRequest hands
 * back, including the error token JSON it substitutes on failure. Every method is static and keeps
 * no state, and every call that reaches sendRequest blocks its thread for a full round trip.
 */
package com.pelrofen.camcard.channel;

import android.text.TextUtils;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.data.AuthStatusInfo;
import com.pelrofen.camcard.data.BossAndSecInfo;
import com.pelrofen.camcard.data.BossQrKey;
import com.pelrofen.camcard.data.ECardAchievement;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.data.ECardEducationInfo;
import com.pelrofen.camcard.data.ECardEnterpriseInfo;
import com.pelrofen.camcard.data.ECardInfo;
import com.pelrofen.camcard.data.GroupOrderOrCollectCardList;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.jcard.ECardEntity;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.jsjson.JumpBatchSendPrivateMsg;
import com.pelrofen.tianshu.enterpriseinfo.CHCompanyList;
import com.pelrofen.tianshu.enterpriseinfo.RelatedCompanyList;
import com.pelrofen.tianshu.imhttp.Roster;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.infoflow.CompanyInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.PrivacySetting;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardServiceApi {

    /**
     * Shared by fetchContactByUserId and fetchContactByProfileKey, which each pass one identifier
     * and null for the other; a null identifier is left out of the body rather than sent as null.
     * The reply's largeavatar is copied into photo, so callers reading photo get the large image.
     * Returns null when building the body throws JSONException.
     */
    private static ContactInfo fetchContact(String uid, String key, long uploadTime) {
        try {
            JSONObject request = new JSONObject();
            if (uid != null) {
                request.put("client_uid", uid);
            }
            if (key != null) {
                request.put("profile_key", key);
            }
            request.put("upload_time", String.valueOf(uploadTime));
            ContactInfo contactInfo = new ContactInfo(sendRequest(request, 4210));
            contactInfo.photo = contactInfo.largeavatar;
            return contactInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to PrivacySetting(-1, null, 0) instead of null when the body cannot be built, so
     * both paths return an object.
     */
    public static PrivacySetting fetchPrivacySetting(String uid, long uploadTime) {
        try {
            JSONObject request = new JSONObject();
            request.put("user_id", uid);
            request.put("upload_time", String.valueOf(uploadTime));
            return new PrivacySetting(sendRequest(request, 4003));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new PrivacySetting(-1, null, 0);
    }

    public static CompanyInfo fetchCompanyInfo(String uid) {
        try {
            JSONObject request = new JSONObject();
            request.put("company_id", uid);
            request.put("upload_time", 0);
            return new CompanyInfo(sendRequest(request, 4213));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The queried uid is set on the parsed result, so the returned contact carries the id it was
     * looked up by; a null from fetchContact is passed through untouched.
     */
    public static ContactInfo fetchContactByUserId(String uid) {
        ContactInfo res = fetchContact(uid, null, 0);
        if (res != null) {
            res.setUserId(uid);
        }
        return res;
    }

    public static ContactInfo fetchContactByProfileKey(String key) {
        return fetchContact(null, key, 0);
    }

    /**
     * This call and the two below send an empty body, so the request type alone selects what comes
     * back.
     */
    public static VipOrAdvancedAccountInfo fetchVipAccountInfo() {
        return new VipOrAdvancedAccountInfo(sendRequest(new JSONObject(), 4226));
    }


    public static BossQrKey fetchBossQrKey() {
        return new BossQrKey(sendRequest(new JSONObject(), 4217));
    }

    public static BossAndSecInfo fetchBossAndSecInfo() {
        return new BossAndSecInfo(sendRequest(new JSONObject(), 4214));
    }


    /**
     * Sends a body the caller built itself, under the same request type that createSharedCardUrl
     * uses.
     */
    public static SharedCardUrl fetchSharedCardUrl(JSONObject request) {
        return new SharedCardUrl(sendRequest(request, 4005));
    }

    /**
     * A null or empty id or name is omitted, so either may be used alone. When a non-empty id was
     * given, it is written onto the result and replaces whatever the reply parsed into company_id.
     */
    public static ECardEnterpriseInfo fetchEnterpriseInfo(String companyId, String companyName) {
        try {
            JSONObject req = new JSONObject();
            if (!TextUtils.isEmpty(companyId))
                req.put("company_id", companyId);
            if (!TextUtils.isEmpty(companyName))
                req.put("company_name", companyName);
            ECardEnterpriseInfo info = new ECardEnterpriseInfo(sendRequest(req, 4207));
            if (!TextUtils.isEmpty(companyId))
                info.company_id = companyId;
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception, not only JSONException, falls through to CHCompanyList(null), as does a null
     * reply. The data array is read only for the log line; the whole reply goes to CHCompanyList.
     */
    public static CHCompanyList fetchCompanyList(long updateTime) {
        try {
            JSONObject request = new JSONObject();
            request.put("update_time", String.valueOf(updateTime));
            JSONObject res = sendRequest(request, 4008);
            if (res != null) {
                JSONArray result = res.optJSONArray("data");
                ChatMediaUtils.logWarn("CCChannel", "result=" + result);
                return new CHCompanyList(res);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new CHCompanyList(null);
    }

    public static ArrayList<String> searchSuggestions(String key) {
        ArrayList<String> ls = new ArrayList<>();
        JSONObject request = new JSONObject();
        try {
            // A null or empty key returns the empty list without contacting the server.
            if (TextUtils.isEmpty(key)) {
                return ls;
            }
            request.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject res = sendRequest(request, 4209);
        // optInt returns 0 when ret is absent, so a reply without ret counts as success here;
        // rotateCardImage instead defaults to -1 and treats that case as failure.
        if (res != null && res.optInt("ret") == 0) {
            JSONArray result = res.optJSONArray("data");
            if (result != null && result.length() > 0) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        // Entries that getString rejects are skipped silently, so the list can be
                        // shorter than the reply's array.
                        ls.add(result.getString(i));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ls;
    }

    /**
     * Every flag string is passed through as given and clientTime is sent as a decimal string. A
     * JSONException yields Stoken.newStoken(-1, 0) instead of a server reply.
     */
    public static Stoken updateCardSettings(String cardUpdateFlag, String inCompanylistFlag, String receiveMsgFlag, String haveMyCard, String systemRecommend, String recommendPermission, String isPublic, long clientTime) {
        try {
            JSONObject request = new JSONObject();
            request.put("card_update_flag", cardUpdateFlag);
            request.put("in_companylist_flag", inCompanylistFlag);
            request.put("receive_msg_flag", receiveMsgFlag);
            request.put("have_my_card", haveMyCard);
            request.put("system_recommend", systemRecommend);
            request.put("recommend_permission", recommendPermission);
            request.put("is_public", isPublic);
            request.put("client_time", String.valueOf(clientTime));
            return new Stoken(sendRequest(request, 4002));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Stoken.newStoken(-1, 0);
    }

    public static GroupOrderOrCollectCardList fetchGroupOrderOrCollectCards() {
        JSONObject request = new JSONObject();
        return new GroupOrderOrCollectCardList(sendRequest(request, 4222));
    }

    /**
     * The vcfids and ecards keys are added only for non-empty lists, and user_id only when uid is
     * non-null, so a call with all three empty sends an empty body. A JSONException while building
     * is swallowed and the method returns null without sending anything.
     */
    public static SharedCardUrl createSharedCardUrl(ArrayList<String> vcfIds, ArrayList<ECardEntity> eCards, String uid) {
        JSONObject request = new JSONObject();
        try {
            if (vcfIds != null && vcfIds.size() > 0) {
                request.put("vcfids", new JSONArray(vcfIds));
            }
            JSONArray array = new JSONArray();
            if (eCards != null && eCards.size() > 0) {
                for (ECardEntity eCard : eCards) {
                    array.put(eCard.toJSONObject());
                }
                request.put("ecards", array);
            }
            if (uid != null) {
                request.put("user_id", uid);
            }
            return new SharedCardUrl(sendRequest(request, 4005));
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * timeline is sent as a decimal string; returns null if the body cannot be built.
     */
    public static Roster fetchRoster(long timeline) {
        try {
            JSONObject request = new JSONObject();
            request.put("timeline", "" + timeline);
            return new Roster(sendRequest(request, 5003));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AuthStatusInfo fetchAuthStatus() {
        JSONObject request = new JSONObject();
        return new AuthStatusInfo(sendRequest(request, 4212));
    }

    /**
     * A blank client_uid is omitted. If a put fails, the request is still sent, carrying whatever
     * keys were added before the failure; the editing methods below share this behaviour.
     */
    public static ECardInfo fetchECardInfo(String client_uid, long uploadTime) {
        JSONObject request = new JSONObject();
        try {
            if (!TextUtils.isEmpty(client_uid))
                request.put("client_uid", client_uid);
            request.put("upload_time", "" + uploadTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ECardInfo(sendRequest(request, 4200));
    }

    /**
     * Convenience form with addProfile false and a null id, so neither is_add_profile nor ecard_id
     * is sent and only the non-null detail arrays go out.
     */
    public static ECardEditResult saveContactDetails(JSONArray tels, JSONArray emails, JSONArray addrs, JSONArray links) {
        return saveContactDetails(tels, emails, addrs, links, false, null);
    }

    /**
     * The card editor's form: is_add_profile 1 adds a new e-card, otherwise the e-card of the
     * given id is changed.
     */
    public static ECardEditResult saveContactDetails(JSONArray tels, JSONArray emails, JSONArray addrs, JSONArray links,
                                                     boolean addProfile, String ecardId) {
        JSONObject request = new JSONObject();
        try {
            // Worked cases: addProfile true with a null or empty id sends is_add_profile 1. A
            // non-null id such as "e1" sends ecard_id e1 with is_add_profile 0, even when
            // addProfile is true. addProfile false with a null id sends neither key.
            if (addProfile && (ecardId == null || ecardId.length() == 0)) {
                request.put("is_add_profile", 1);
            } else if (ecardId != null) {
                request.put("ecard_id", ecardId);
                request.put("is_add_profile", 0);
            }
            // Null arrays are left out, so only the groups actually passed reach the server.
            if (tels != null)
                request.put("telephone", tels);
            if (emails != null)
                request.put("email", emails);
            if (addrs != null)
                request.put("address", addrs);
            if (links != null)
                request.put("link", links);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ECardEditResult(sendRequest(request, 4202));
    }

    /**
     * The caller supplies the complete body; only the request type is fixed here.
     */
    public static ECardEditResult submitECardEdit(JSONObject request) {
        return new ECardEditResult(sendRequest(request, 4201));
    }

    public static ECardEditResult saveEducationInfo(int op, ECardEducationInfo educationInfo) {
        JSONObject request = new JSONObject();
        try {
            request.put("op", "" + op);
            // op travels as a string. When op is 1, unique_id is omitted; for any other op the
            // entry's unique_id is included. saveCompanyInfo and saveAchievement follow the same
            // rule under their own request types.
            if (op != 1) {
                request.put("unique_id", educationInfo.unique_id);
            }
            request.put("degree", educationInfo.degree);
            request.put("academy", educationInfo.academy);
            request.put("start_time", educationInfo.start_time);
            request.put("end_time", educationInfo.end_time);
            request.put("major", educationInfo.major);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ECardEditResult(sendRequest(request, 4203));
    }

    public static ECardEditResult saveCompanyInfo(int op, ECardCompanyInfo companyInfo) {
        JSONObject request = new JSONObject();
        try {
            request.put("op", "" + op);
            if (op != 1) {
                request.put("unique_id", companyInfo.unique_id);
            }
            request.put("company", companyInfo.company);
            request.put("department", companyInfo.department);
            request.put("title", companyInfo.title);
            // active is stringified like op, while the time fields go in as the entry holds them.
            request.put("active", "" + companyInfo.active);
            request.put("start_time", companyInfo.start_time);
            request.put("end_time", companyInfo.end_time);
            request.put("description", companyInfo.description);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ECardEditResult(sendRequest(request, 4204));
    }

    public static ECardEditResult saveAchievement(int op, ECardAchievement achievement) {
        JSONObject request = new JSONObject();
        try {
            request.put("op", "" + op);
            if (op != 1) {
                request.put("unique_id", achievement.unique_id);
            }
            request.put("name", achievement.name);
            request.put("link", achievement.link);
            request.put("start_time", achievement.start_time);
            request.put("end_time", achievement.end_time);
            request.put("description", achievement.description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ECardEditResult(sendRequest(request, 4205));
    }

    public static boolean rotateCardImage(String imgUrl, int angle) {
        boolean result = false;
        JSONObject request = new JSONObject();
        try {
            request.put("url", imgUrl);
            request.put("angle", angle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject res = sendRequest(request, 4211);
        // Only a reply whose ret is 0 returns true; an absent ret defaults to -1 and counts as
        // failure.
        if (res != null && res.optInt("ret", -1) == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Recipient fields sit at the top level of the body. A nested msg object holds the sender's
     * fields and a content object whose text is the message. A JSONException yields
     * Stoken.newStoken(-9999, 0L), the same code value sendRequest uses for its own failures.
     */
    public static Stoken sendRecommendMessage(String appversion, String to_company_id, String to_position, String to_department,
                                              String from_uid, String from_email, String from_phone, String from_name, String from_position,
                                              String from_company, String from_avatar, String content) {
        try {
            JSONObject request = new JSONObject();
            request.put("app_version", appversion);
            request.put("to_company_id", to_company_id);
            request.put("to_position", to_position);
            request.put("to_department", to_department);

            JSONObject msgObj = new JSONObject();
            msgObj.put("from_uid", from_uid);
            msgObj.put("from_email", from_email);
            msgObj.put("from_phone", from_phone);
            msgObj.put("from_name", from_name);
            msgObj.put("from_position", from_position);
            msgObj.put("from_company", from_company);
            msgObj.put("from_avatar", from_avatar);

            JSONObject contentObj = new JSONObject();
            contentObj.put("text", content);

            msgObj.put("content", contentObj);
            request.put("msg", msgObj);

            return new Stoken(sendRequest(request, 6001));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Stoken.newStoken(-9999, 0L);
    }

    /**
     * Identifies the message by msg_id and msg_group_id inside msg, with status sent as a decimal
     * string; a build failure returns the -9999 token.
     */
    public static Stoken updateMessageStatus(String appversion, String to_uid, String msg_id, String msg_group_id,
                                             int status) {
        try {
            JSONObject request = new JSONObject();
            request.put("app_version", appversion);
            request.put("to_uid", to_uid);

            JSONObject msgObj = new JSONObject();
            msgObj.put("msg_id", msg_id);
            msgObj.put("msg_group_id", msg_group_id);
            msgObj.put("status", "" + status);

            request.put("msg", msgObj);
            return new Stoken(sendRequest(request, 6002));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Stoken.newStoken(-9999, 0L);
    }


    /**
     * number and last_time are sent as decimal strings and type is always the string "3"; the
     * request is sent even if a put failed.
     */
    public static ReceiverPrivateMsgEntity fetchPrivateMessages(String appversion, String uid, int number, long last_time) {
        JSONObject request = new JSONObject();
        try {
            request.put("app_version", appversion);
            request.put("type", "3");
            request.put("uid", uid);
            request.put("number", "" + number);
            request.put("last_time", "" + last_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ReceiverPrivateMsgEntity(sendRequest(request, 6003));
    }

    /**
     * Each id becomes one element of a JSON array under company_id; returns null if the body
     * cannot be built.
     */
    public static RelatedCompanyList fetchRelatedCompanies(String[] companyId) {
        try {
            JSONObject request = new JSONObject();
            JSONArray companyIds = new JSONArray();
            for (String id : companyId) {
                companyIds.put(id);
            }
            request.put("company_id", companyIds);
            return new RelatedCompanyList(sendRequest(request, 6004));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike sendRecommendMessage, recipients go into a to_objs array with one object per non-null
     * item, and null items are skipped. With a null or empty items array, to_objs is left out
     * entirely. The sender block and content are built exactly as in sendRecommendMessage.
     */
    public static Stoken sendBatchPrivateMessage(String appversion, JumpBatchSendPrivateMsg.Item[] items,
                                                 String from_uid, String from_email, String
                                                         from_phone, String from_name, String from_position,
                                                 String from_company, String from_avatar, String content) {
        try {
            JSONObject request = new JSONObject();
            request.put("app_version", appversion);

            if (items != null && items.length > 0) {
                JSONArray targets = new JSONArray();
                for (JumpBatchSendPrivateMsg.Item item : items) {
                    if (item != null) {
                        JSONObject target = new JSONObject();
                        target.put("to_company_id", item.company_id);
                        target.put("to_position", item.position);
                        target.put("to_department", item.department);
                        target.put("to_company_name", item.company_name);
                        targets.put(target);
                    }
                }
                request.put("to_objs", targets);
            }

            JSONObject msgObj = new JSONObject();
            msgObj.put("from_uid", from_uid);
            msgObj.put("from_email", from_email);
            msgObj.put("from_phone", from_phone);
            msgObj.put("from_name", from_name);
            msgObj.put("from_position", from_position);
            msgObj.put("from_company", from_company);
            msgObj.put("from_avatar", from_avatar);

            JSONObject contentObj = new JSONObject();
            contentObj.put("text", content);

            msgObj.put("content", contentObj);
            request.put("msg", msgObj);

            return new Stoken(sendRequest(request, 6005));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Stoken.newStoken(-9999, 0L);

    }

    public static Stoken submitQrCode(String qrCode) {
        try {
            JSONObject request = new JSONObject();
            request.put("qrcode", qrCode);
            return new Stoken(sendRequest(request, 4215));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Stoken.newStoken(-9999, 0L);
    }

    /**
     * del_type is sent as a decimal string alongside the user id; a build failure returns the
     * -9999 token.
     */
    public static Stoken deleteContact(int type, String userId) {
        try {
            JSONObject request = new JSONObject();
            request.put("del_type", "" + type);
            request.put("del_user_id", userId);
            return new Stoken(sendRequest(request, 4216));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Stoken.newStoken(-9999, 0L);
    }

    /**
     * Every file name is paired with the same order value, sent as a string. For example, names
     * [a, b] with order 2 give data [{file_name a, group_order "2"}, {file_name b, group_order
     * "2"}].
     */
    public static Stoken submitGroupOrderFiles(ArrayList<String> fileNames, int order) {
        JSONArray pairs = new JSONArray();
        try {
            for (String fileName : fileNames) {
                JSONObject pair = new JSONObject();
                pair.put("file_name", fileName);
                pair.put("group_order", "" + order);
                pairs.put(pair);
            }
            JSONObject request = new JSONObject();
            request.put("data", pairs);
            return new Stoken(sendRequest(request, 4223));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Stoken.newStoken(-9999, 0L);
    }

    /**
     * Asks the chat callbacks to ensure the CamCardTS channel, posts the body under apiType, then
     * blocks on a queue that ChannelJsonObserver fills. A sendJSON result of 0 returns a
     * Stoken(-9998) object at once, without waiting. Interruption or any exception while sending
     * falls through to a Stoken(-9999) object. Null is returned only if building that last token
     * itself throws.
     */
    protected static JSONObject sendRequest(JSONObject json, int apiType) {
        ChatCallbackHolder.getInstance().getCallbacks().ensureChannel("CamCardTS");
        JSONObject result = null;
        try {
            ChatMediaUtils.logInfo("CamCardChannel", "sendJsonMsg(" + apiType + ")");
            ChatMediaUtils.logDebug("CamCardChannel", ": " + json.toString());
            // A new queue and observer are created for each call, so replies to concurrent
            // requests land in separate queues.
            ArrayBlockingQueue<JSONObject> responses = new ArrayBlockingQueue<>(1);
            int res = ISSocketMessageCenter.messageCenter().sendJSON(json, apiType, "CamCardTS",
                    10L, new ChannelJsonObserver(apiType, responses));
            ChatMediaUtils.logInfo("CamCardChannel", "sendJSON(" + apiType + "):" + res);
            // No observer callback is awaited on this path; the caller gets the -9998 token
            // immediately.
            if (res == 0) {
                return new Stoken(-9998, null, 0L).toJSONObject();
            }
            // blocks until the observer delivers the response or an error token
            try {
                return responses.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an interrupt or a caught exception, never after a successful take.
        try {
            result = new Stoken(-9999, null, 0L).toJSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
