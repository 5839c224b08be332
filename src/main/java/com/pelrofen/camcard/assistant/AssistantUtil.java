/*
 * Reads and writes assistant rows in the Notify content provider and turns taps on assistant
 * messages into screen launches. The insert methods build an AssistantMessage, look up the id of
 * an existing row of the same kind when there is one, and save it through MessageUtil with its
 * time in seconds. Each save is then reported through CloudUtil.sendMsgBehavior with code 120014.
 * queryCardDpsUpdates is shared by insertCardDpsMsg and the DPS branch of handleAssistantClick,
 * and these two also call each other. Numeric action codes written into skip_url (102, 106, 7)
 * have matching cases in handleAssistantClick.
 */
package com.pelrofen.camcard.assistant;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CardDpsMergeActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.cardupdate.NewCardUpdateActivity;
import com.pelrofen.camcard.chat.ChatConstants;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.group.ServerGroupInfoFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.MyInfoFlowList;
import com.pelrofen.camcard.message.fragment.MyCardIdentificationFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.camcard.provider.CardContract.Notify;
import com.pelrofen.camcard.settings.CheckBeforeMergeDialogActivity;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.connection.ConnectionItem;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.message.data.AssistantMessage;
import com.pelrofen.tianshu.message.data.DpsCardUpdateMessage;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.util.MessageUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AssistantUtil {

    /**
     * Returns -1 without calling the provider when the id is zero or negative. Otherwise it
     * returns the row count the resolver reports as deleted. The id is joined into the clause as a
     * plain number, so no selection arguments are needed.
     */
    public static int deleteAssistantMsgById(Context context, long assistantMsgId) {
        if (assistantMsgId <= 0) {
            return -1;
        }
        Uri uri = Notify.CONTENT_URI;
        String clause = "_id" + "=" + assistantMsgId;

        ContentResolver resolver = context.getContentResolver();
        int delete = resolver.delete(uri, clause, null);
        return delete;
    }

    /**
     * A null account id does nothing. Otherwise every type 1051 row whose data2 equals the id is
     * deleted, with the id passed as a bound argument.
     */
    public static void deleteByData2(Context ctx, String accountId) {
        if (accountId == null) {
            return;
        }
        Uri uri = Notify.CONTENT_URI;

        String sel = "type=1051 AND data2=?";
        ctx.getContentResolver().delete(uri, sel, new String[]{
                accountId
        });
    }

    /**
     * Matches the current account's rows of type 48 with status 0, newest time first. The
     * projection puts data2 at index 0, data3 at 1 and content at 2, and callers read by those
     * indexes. The result may be null, and the caller must close it. The application context is
     * cast to BcrApplication to get the account uid.
     */
    private static Cursor queryCardDpsUpdates(Context context) {
        Uri uri = Notify.CONTENT_URI;
        String accountId = ((BcrApplication) (context.getApplicationContext())).
                getCurrentAccount().getUid();
        String[] columns = {
                "data2",
                "data3",
                "content"
        };
        String select = "type =? AND status =? AND account_id =? ";
        String[] selectArgs = {
                String.valueOf(48),
                String.valueOf(0),
                accountId
        };
        String sortOrder = "time" + " " + " DESC ";
        return context.getContentResolver().query(uri, columns, select, selectArgs, sortOrder);
    }

    /**
     * 把card dps消息插入到数据库，
     * 没有更新时删除DPS header 消息
     */
    public static void insertCardDpsMsg(Context ctx) {

        // count is the number of pending DPS rows, and name is the data3 of the newest one. Both
        // stay 0 and null when the cursor is null.
        int count = 0;
        String name = null;
        Cursor cqCardDpsUpdate = AssistantUtil.queryCardDpsUpdates(ctx);
        if (cqCardDpsUpdate != null) {
            count = cqCardDpsUpdate.getCount();
            // Only the first row is read because the query sorts newest first, so the title names
            // the most recent update.
            if (cqCardDpsUpdate.moveToNext()) {
                name = cqCardDpsUpdate.getString(1);
            }
            cqCardDpsUpdate.close();
        }
        Util.d("AssistantUtil", "AAAAAA card DPS update count = " + count + ", name = " + name);

        // Only the first type-1051, data5=2 row is read. Its _id goes to saveAssistantMessage;
        // -1 is passed when there is none.
        long id = -1;
        Cursor c = ctx.getContentResolver()
                .query(Notify.CONTENT_URI, new String[]{"_id",
                                "time"},
                        "type=1051 AND data5=2",
                        null, null);
        if (c != null) {
            if (c.moveToNext()) {
                id = c.getLong(0);
            }
            c.close();
        }

        String summary_l1;

        // With count 1 the single-name title is used. With count 3 the title is formatted from 3
        // and the newest name. With 0 every data5=2 row is deleted and nothing is saved or
        // reported.
        if (count == 1) {
            summary_l1 = ctx.getString(R.string.cc_base_11_dps_header_title_one, name);
        } else if (count > 1) {
            summary_l1 = ctx.getString(R.string.cc_base_11_dps_header_title, count, name);
        } else {
            AssistantUtil.deleteByData5(ctx, 2);
            return;
        }
        AssistantMessage msg = new AssistantMessage(null);
        msg.timestamp = System.currentTimeMillis();
        msg.expire = Long.MAX_VALUE;
        msg.content = new AssistantMessage.Content(null);
        // The header never expires and has no button. skip_url "102" is the code that
        // handleAssistantClick handles by opening the DPS merge screen.
        msg.content.desc = ctx.getString(R.string.cc_assistant_dps_found);

        msg.content.summary_l1 = summary_l1;
        msg.content.button = 0;
        msg.content.delete = 0;
        msg.content.disappear = 0;
        msg.content.skip_type = 0;
        msg.content.skip_url = "102";
        msg.content.type = 2;
        msg.uuid = IdGenerator.generateId();


        // The id found above, or -1, goes to the save call. The timestamp is divided by 1000, so
        // for example 5000 ms is stored as 5.
        MessageUtil.saveAssistantMessage(ctx, id, msg, "", msg.timestamp / 1000, 0);

        CloudUtil.sendMsgBehavior(ctx, 120014, null, msg.uuid,
                msg.content.type);
    }

    /**
     * Unlike the other delete helpers, there is no type filter: every row whose data5 equals the
     * number is removed.
     */
    public static void deleteByData5(Context context, int type) {
        Uri uri = Notify.CONTENT_URI;

        String sel = "data5=" + type;
        context.getContentResolver().delete(uri, sel, null);
    }

    /**
     * A null id does nothing. Otherwise type 1051 rows whose data1 matches are deleted, with the
     * id bound as an argument.
     */
    public static void deleteByData1(Context ctx, String ecardCtxId) {
        if (ecardCtxId == null) {
            return;
        }
        Uri uri = Notify.CONTENT_URI;

        String sel = "type=1051 AND data1=?";
        ctx.getContentResolver().delete(uri, sel, new String[]{
                ecardCtxId
        });
    }

    /**
     * Dispatches on the action code. It returns true for every listed case, including 16, which
     * does nothing. Unknown codes return false without starting anything. The type argument is
     * consulted only by action 7. A null jsonData is logged as "null".
     */
    public static boolean handleAssistantClick(Activity ctx, int type, int action, JSONObject jsonData) {
        String tmpAttachData = jsonData != null ? jsonData.toString() : "null";
        Util.d("AssistantUtil", "jumpToActivity " + type + " " + action + " data " + tmpAttachData);
        switch (action) {
            case 13:
                // Action 13 opens the profile when a card of one's own exists (an id above 0).
                // Otherwise it opens quick card creation with EXTRA_FROM 9.
                if (Util.getMyCardId(ctx) > 0) {
                    ctx.startActivity(new Intent(ctx, ProfileDetailInfoFragment.Activity.class));
                } else {
                    Intent intent = new Intent(ctx, FastCreateMyCardActivity.class);
                    intent.putExtra("EXTRA_FROM", 9);
                    ctx.startActivity(intent);
                }
                break;
            case 18:
                //{ "vcf_id":"..."}
                jumpToCardView(ctx, jsonData);
                break;
            case 17:
                ctx.startActivity(new Intent(ctx, MyInfoFlowList.class));
                break;
            case 15:
                Intent intent = new Intent(ctx, FastCreateMyCardActivity.class);
                intent.putExtra("EXTRA_FROM", 99);
                //完善企业信息跳到第二步
                intent.putExtra("SHOW_STEP_TWO", true);
                ctx.startActivity(intent);

                break;
            case 14:
                //{ "gid":"..."}
                String groupId = jsonData.optString("gid");
                // Group members go straight to the group chat. Anyone else gets the group info
                // screen with an apply button, marked with from type 5.
                if (ChatHelper.isGroupMember(ctx, groupId)) {
                    ChatHelper.openChatPageWithFlags(ctx, groupId, 2, true, true);
                } else {
                    intent = new Intent(ctx, ServerGroupInfoFragment.Activity.class);
                    intent.putExtra("EXTRA_GROUP_ID", groupId);
                    intent.putExtra("EXTRA_FROM_TYPE", 5);
                    intent.putExtra("EXTRA_SHOW_APPLY_BTN", true);
                    ctx.startActivity(intent);
                }
                break;
            case 102: {
                LogAgent2.action(101175);
                Context appCtx = ctx.getApplicationContext();
                // Action 102 cancels the DPS update notification before the pending updates are
                // read.
                NotificationManager mgr = (NotificationManager) appCtx
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                int id = DpsCardUpdateMessage.DPS_CARD_UPDATE_MSG_ID;
                // 取消更新DPS名片通知
                mgr.cancel(id);

                // The two lists are filled row by row from columns 2 and 0, so index i in both
                // refers to the same update row. Any removal must be done on both.
                ArrayList<String> dpsUpdatesInfo = new ArrayList<String>();
                ArrayList<String> dpsUpdatesIds = new ArrayList<String>();

                int count = 0;
                Cursor cqCardDpsUpdate = queryCardDpsUpdates(ctx);
                if (cqCardDpsUpdate != null) {
                    count = cqCardDpsUpdate.getCount();
                    while (cqCardDpsUpdate.moveToNext()) {
                        dpsUpdatesInfo.add(cqCardDpsUpdate.getString(2));
                        dpsUpdatesIds.add(cqCardDpsUpdate.getString(0));
                    }
                    cqCardDpsUpdate.close();
                }
                Util.d("AssistantUtil", "handleCardDpsClick -- > count " + count);

                if (dpsUpdatesInfo.size() > 0) {
                    // 删除已经合并了的vcf id
                    ArrayList<String> deleteIds = null;
                    // Rows whose card no longer resolves to a contact id above 0 are taken out of
                    // both lists, and count drops by one each time. The i-- makes the next
                    // element, now shifted into slot i, get checked. Example: ids [a,b,c] with a
                    // gone removes index 0, i goes to -1 and then back to 0, and b is checked
                    // next.
                    for (int i = 0; i < dpsUpdatesIds.size(); i++) {
                        String idTmp = dpsUpdatesIds.get(i);
                        long dpsVcfContactID = CardUpdateHelper.getDpsContactId(ctx, idTmp);
                        if (dpsVcfContactID <= 0) {
                            count--;
                            if (deleteIds == null) {
                                deleteIds = new ArrayList<String>();
                            }
                            deleteIds.add(dpsUpdatesIds.remove(i));
                            dpsUpdatesInfo.remove(i);
                            i--;

                        }
                    }
                    // Removed ids are marked read in the merge screen's store. If no updates
                    // remain, the data5=2 header is deleted and the break leaves the switch, so
                    // neither the merge screen nor the cancel of notification 3002 below is
                    // reached. Otherwise the header is rebuilt by insertCardDpsMsg, which queries
                    // again.
                    if (deleteIds != null && deleteIds.size() > 0) {
                        for (String id1 : deleteIds) {
                            CardDpsMergeActivity.markVcfStatusRead(ctx, id1);
                        }
                        if (count <= 0) {
                            AssistantUtil.deleteByData5(ctx, 2);
                            break;
                        } else {
                            AssistantUtil.insertCardDpsMsg(ctx);
                        }
                    }

                    // The merge screen receives the adjusted count and the two parallel lists,
                    // still in newest-first order.
                    Intent dpsIntent = new Intent(ctx, CardDpsMergeActivity.class);
                    dpsIntent.putExtra("EXTRA_DPS_VCF_ID_COUNT", count);
                    dpsIntent.putExtra("EXTRA_DPS_VCF_ID_LIST", dpsUpdatesIds);
                    dpsIntent.putExtra("EXTRA_DPS_VCF_INFO_STRING_LIST", dpsUpdatesInfo);
                    ctx.startActivity(dpsIntent);
                }
                // Notification 3002 is cancelled even when no pending updates were found.
                NotificationManager mNoticeManager = (NotificationManager) ctx.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                mNoticeManager.cancel(3002);
                break;
            }
            case 101: {
                Intent mergeIntent = new Intent(ctx, CheckBeforeMergeDialogActivity.class);
                mergeIntent.putExtra("EXTRA_IS_FROM_HEADER_BLUE", true);
                ctx.startActivity(mergeIntent);
                break;
            }
            case 100: {
                Intent cardUpdateIntent = new Intent(ctx, NewCardUpdateActivity.class);
                ctx.startActivity(cardUpdateIntent);
                break;
            }
            case 106:
                if (jsonData != null) {
                    // Action 106 with data sends a "UM03"/"View" feedback for the message id, then
                    // passes the whole JSON as a string to the identification screen. Without data
                    // the screen opens with no extra.
                    MyCardUpdateInfo cardUpdateInfo = new MyCardUpdateInfo(jsonData);

                    final MsgFeedbackEntity entity = new MsgFeedbackEntity(cardUpdateInfo.getMsgId(),
                            "UM03",
                            "View");
                    ColorResolver.sendFeedback((Application) ctx.getApplicationContext(), entity);
                    Intent i = new Intent(ctx,
                            MyCardIdentificationFragment.Activity.class);
                    i.putExtra("CLAIM_CARD_INFO",
                            jsonData.toString());
                    ctx.startActivity(i);
                } else {
                    ctx.startActivity(new Intent(ctx, MyCardIdentificationFragment.Activity.class));
                }
                break;
            case 7:
                // For action 7 with type 5, a relation of 3 with a matching local contact opens
                // that contact by id and breaks out. Every other case falls through to the
                // short-card view built from the ConnectionItem fields.
                if (type == 5) {
                    final ConnectionItem ownerInfoV2 = new ConnectionItem(jsonData);

                    int rel_type = CardExchangeUtil.convertExchangeStatus(ownerInfoV2.status);
                    Intent ciIntent = new Intent(ctx, CardViewFragment.Activity.class);
                    System.out.println("xxx goToECardView " + jsonData.toString());
                    if (rel_type == 3) {
                        long contactId = ChatHelper.getContactIdByUserId(ctx, ownerInfoV2.user_id);
                        if (contactId > 0) {
                            ciIntent.putExtra("contact_id", contactId);
                            ctx.startActivity(ciIntent);
                            break;
                        }
                    }

                    ciIntent.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);
                    if (!TextUtils.isEmpty(ownerInfoV2.user_id)) {
                        ciIntent.putExtra("EXTRA_USER_ID", ownerInfoV2.user_id);
                        ciIntent.putExtra("EXTRA_COMPANY_NAME",
                                ownerInfoV2.company);
                        ciIntent.putExtra("EXTRA_TITLE", ownerInfoV2.title);
                        ciIntent.putExtra("EXTRA_PERSONAL_NAME",
                                ownerInfoV2.name);
                    }
                    ciIntent.putExtra("EXTRA_DATA", ownerInfoV2);
                    ciIntent.putExtra("RELATION_TYPE", rel_type);
                    ciIntent.putExtra("EXTRA_FROM_SOURCE", 2);
                    ctx.startActivity(ciIntent);
                } else if (type == 4) {
                    // Type 4 treats the data as an exchange request. The relation is always
                    // derived from status 4, and the screen gets a ContactInfo built from the
                    // request.
                    final RequestExchangeCardMsg reqMsg = new RequestExchangeCardMsg(jsonData);

                    final String user_id = reqMsg.uid;
                    final String personal_name = reqMsg.from_name;
                    final String title = reqMsg.from_position;
                    String company = reqMsg.from_company;

                    // The avatar path is uid-based when that file exists. Otherwise it points at
                    // the avatar file under the profile-key folder, whether or not that file
                    // exists.
                    String personal_icon = Const.AVATAR_DIR + reqMsg.uid;
                    if (!new File(personal_icon).exists()) {
                        personal_icon = Const.PROFILE_DIR + reqMsg.profile_key + File.separator + "avatar";
                    }

                    // The request's notification is cleared before the card screen opens.
                    CardExchangeUtil.cancelNotification(ctx, user_id);

                    Intent intent1 = new Intent(ctx, CardViewFragment.Activity.class);
                    intent1.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);
                    ContactInfo contact = new ContactInfo();
                    contact.setAvatar(personal_icon);
                    contact.setName(personal_name);
                    contact.setOrganization(company, null, title);
                    contact.setUserId(user_id);
                    contact.setProfileKey(reqMsg.profile_key);

                    intent1.putExtra("EXTRA_USER_ID", user_id);
                    intent1.putExtra("EXTRA_COMPANY_NAME", company);
                    intent1.putExtra("EXTRA_TITLE", title);
                    intent1.putExtra("EXTRA_PERSONAL_NAME", personal_name);
                    intent1.putExtra("EXTRA_AVATAR_PATH", personal_icon);
                    intent1.putExtra("RELATION_TYPE",
                            CardExchangeUtil.convertExchangeStatus(4));
                    intent1.putExtra("EXTRA_FROM_SOURCE", 0);
                    intent1.putExtra("EXTRA_CONTACTINFO", contact);
                    ctx.startActivity(intent1);
                } else {
                    // Any other type uses the same vcf_id/uid lookup as action 18.
                    jumpToCardView(ctx, jsonData);
                }
                break;
            case 16: {
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * For example, a vcf_id of "abc.vcf" is looked up as "abc" among synced card ids. A found
     * contact opens by contact_id. With no match, a non-empty uid opens the short-card view, and
     * with neither a toast reports no matching contact.
     */
    private static void jumpToCardView(Activity ctx, JSONObject jsonData) {
        String userId = jsonData.optString("uid");
        String vcfId = jsonData.optString("vcf_id");
        long contactId = -1;
        if (!TextUtils.isEmpty(vcfId)) {
            vcfId = vcfId.replace(".vcf", "");
            ArrayList<String> vcfIdList = new ArrayList<>();
            vcfIdList.add(vcfId);
            contactId = CloudUtil.findCardIdBySyncCids(ctx, vcfIdList);
        }
        if (contactId != -1) {
            Intent intent = new Intent(ctx, CardViewFragment.Activity.class);
            intent.putExtra("contact_id", contactId);
            ctx.startActivity(intent);
        } else {
            if (TextUtils.isEmpty(userId)) {
                Toast.makeText(ctx, R.string.cc_62_no_match_contacts, Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(ctx, CardViewFragment.Activity.class);
                i.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);
                i.putExtra("EXTRA_USER_ID", userId);
                ctx.startActivity(i);
            }
        }
    }

    /**
     * A null updateInfo saves nothing. The first type 1051, data5=6 row supplies the id to save
     * under, or -1 when there is none. Title, summary_l2 and summary_l1 are set only from
     * non-empty arguments. strInfo is passed as the save call's fourth argument. skip_url "106"
     * matches the claim-card case in handleAssistantClick.
     */
    public static void insertClaimCardMsg(Context ctx, String strInfo, MyCardUpdateInfo updateInfo, String strTitle, String strContent, String strLogInfo) {
        Util.d("AssistantUtil", "insertClaimCardMsg");
        if (updateInfo == null) {
            return;
        }
        long id = -1;
        Cursor c = ctx.getContentResolver().query(Notify.CONTENT_URI,
                new String[]{"_id", "time"},
                "type=1051 AND data5=6", null, null);
        if (c != null) {
            if (c.moveToNext()) {
                id = c.getLong(0);
            }
            c.close();
        }

        AssistantMessage msg = new AssistantMessage(null);
        msg.timestamp = System.currentTimeMillis();
        msg.expire = Long.MAX_VALUE;
        msg.content = new AssistantMessage.Content(null);
        msg.content.desc = ctx.getString(R.string.cc_assistant_personal_card_update_tips);
        if (!TextUtils.isEmpty(strTitle)) {
            msg.content.title = strTitle;
        }

        if (!TextUtils.isEmpty(strContent)) {
            msg.content.summary_l2 = strContent;
        }

        if (!TextUtils.isEmpty(strLogInfo)) {
            msg.content.summary_l1 = strLogInfo;
        }

        msg.content.button = 0;
        msg.content.delete = 0;
        msg.content.disappear = 0;
        msg.content.skip_type = 0;
        msg.content.icon_url = updateInfo.getPicPath();

        msg.content.icon_angle = updateInfo.getAngle();
        msg.content.skip_url = "106";
        msg.content.type = 6;
        msg.uuid = IdGenerator.generateId();
        msg.data = updateInfo;
        MessageUtil.saveAssistantMessage(ctx, id, msg, strInfo, msg.timestamp / 1000, 0);

        CloudUtil.sendMsgBehavior(ctx, 120014, null, msg.uuid,
                msg.content.type);
    }

    public static void insertCardExchangeMsg(Context appCon, RequestExchangeCardMsg reqMsg) {
        Util.d("AssistantUtil", "insertCardExchangeAssistantMsg");
        // Once 4 or more unexpired assistant rows exist, the request is dropped without saving or
        // reporting.
        int totalCount = countAssistantMsgs(appCon);
        if (totalCount >= 4) {
            Util.d("AssistantUtil", "the current msg count is " + totalCount);
            return;
        }

        String[] columns = new String[]{
                "data5"
        };
        // Only the first row for the sender uid is checked. A data5 of 4 means the same request is
        // already shown, so it returns. A data5 of 5 deletes rows matching type = 5 for that uid
        // before a new row is inserted.
        Cursor reqMsgCursor = appCon.getContentResolver().query(
                Notify.CONTENT_URI, columns, "type =1051 AND data2 = ?",
                new String[]{
                        reqMsg.uid
                }, null);

        if (reqMsgCursor == null) {
            Util.d("AssistantUtil", "insertCardExchangeAssistantMsg cursor is null");
        } else {
            if (reqMsgCursor.getCount() > 0) {
                if (reqMsgCursor.moveToNext()) {
                    int type = reqMsgCursor.getInt(0);
                    Util.d("AssistantUtil", "insertCardExchangeAssistantMsg msg exist," +
                            "count = " + reqMsgCursor.getCount() + ", type = " + type);
                    if (type == 4) {
                        reqMsgCursor.close();
                        return;
                    } else if (type == 5) {
                        int deleteNum = appCon.getContentResolver().delete(
                                Notify.CONTENT_URI,
                                "type = 5 AND data2 = ?",
                                new String[]{
                                        reqMsg.uid,
                                });
                        if (deleteNum > 0) {
                            Util.d("AssistantUtil", "delete duplicated msg successfully");
                        }
                    }
                }
            }
        }

        // The data5 == 4 path closes the cursor itself before returning. Every other path reaches
        // this close.
        if (reqMsgCursor != null) {
            reqMsgCursor.close();
        }

        AssistantMessage msg = new AssistantMessage(null);

        msg.timestamp = System.currentTimeMillis();
        msg.expire = Long.MAX_VALUE;
        msg.content = new AssistantMessage.Content(null);
        msg.content.desc = appCon.getString(R.string.cc_assistant_card_exchange_request);

        msg.content.title = reqMsg.from_name;
        msg.content.summary_l1 = reqMsg.from_position;
        msg.content.summary_l2 = reqMsg.from_company;
        // The message carries an agree button, and skip_url "7" routes its tap to action 7. It is
        // always saved as a new row (-1), with the sender uid as the extra value.
        msg.content.button = 1;
        msg.content.button_text = appCon.getString(R.string.c_text_exchange_agree);

        msg.content.delete = 0;
        msg.content.disappear = 0;
        msg.content.skip_type = 0;
        msg.content.skip_url = "7";
        msg.content.type = 4;
        msg.uuid = IdGenerator.generateId();

        msg.data = reqMsg;
        MessageUtil.saveAssistantMessageWithExtra(appCon, -1, msg, "", msg.timestamp / 1000, 0, reqMsg.uid);
        CloudUtil.sendMsgBehavior(appCon, 120014, null, msg.uuid,
                msg.content.type);
    }

    public static int countAssistantMsgs(Context appContext) {
        // Counts type 1051 rows whose data3 is later than the current time in seconds. For
        // example, at 5000 ms a row with data3 6 counts and one with 5 does not. Rows without a
        // future data3 are treated as expired.
        String select = "type=1051 AND data3   > " + System.currentTimeMillis() / 1000 + " ";
        int totalCount = 0;
        Cursor c = appContext.getContentResolver().query(Notify.CONTENT_URI, new String[]{"_id"},
                select, null, null);
        if (c != null) {
            totalCount = c.getCount();
            c.close();
        }
        return totalCount;
    }

    /**
     * Saves the message (a row with the same uuid is updated) and reports it. The system
     * notification is built only when showSysNotify() is true.
     */
    public static void sendAssistantMsg(Context appContext, AssistantMessage msg, String accountId, long unReadCount, long lat) {
        // The returned row id becomes both the notification id and the PendingIntent request code,
        // so each saved row gets its own notification and intent.
        long notId = MessageUtil.saveAssistantMessage(appContext, -1, msg, accountId, unReadCount, lat);
        if (msg.showSysNotify()) {
            Intent intent = new Intent("com.pelrofen.im.action_notify_request_view");
            intent.setPackage(appContext.getPackageName());
            // If the message cannot be turned into JSON, the error is only printed, and the intent
            // is sent without EXTRA_TEXT.
            try {
                intent.putExtra(Intent.EXTRA_TEXT, msg.toJSONObject().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cast keeps only the low 32 bits of the row id.
            int id = (int) notId;
            intent.putExtra(Intent.EXTRA_ASSIST_UID, id);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
                    id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Bitmap LargeBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.icon);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, ChatConstants.systemId);

            builder.setContentText(msg.content.desc);

            builder.setContentTitle(msg.sys_notify);


            builder.setSmallIcon(R.drawable.notification_icon_cc);
            builder.setLargeIcon(LargeBitmap);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            Notification notify = builder.build();
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
                    notify);
        }

        // The report is sent whether or not a system notification was shown, using the type from
        // getMsgType().
        CloudUtil.sendMsgBehavior(appContext, 120014, accountId, msg.uuid,
                msg.getMsgType());
    }
}
