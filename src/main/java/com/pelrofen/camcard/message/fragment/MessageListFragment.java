/*
 * Builds the message-center list: a loader queries the message provider for one summary row per
 * message type, and each row is turned into a NotificationItem with its own unread count, title,
 * text and icon, using extra queries per type. After the cursor rows, fallback rows are added for
 * types "2", "7" and "10" when the cursor gave none for them but processed messages of that type
 * still exist. Clicks on a row open a screen chosen by the row's type tag, and a long click asks
 * for delete confirmation. NotificationDeleteTask removes or acknowledges a type's messages off
 * the UI thread. The notifications list is shared: onLoadFinished clears and refills it, and
 * getNotifications hands it to the base class. onStart and onDestroy must use the same loader id,
 * 3.
 */
package com.pelrofen.camcard.message.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardupdate.CardUpdateActivity;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.cardupdate.NewCardUpdateActivity;
import com.pelrofen.camcard.chat.NotificationFragment;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.discoverymodule.activitys.ReceivedPrivateMsgListActivity;
import com.pelrofen.camcard.entity.CardUpdateEntity;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.activity.AssistantActivity2;
import com.pelrofen.camcard.message.activity.AssistantNewsActivity;
import com.pelrofen.camcard.message.activity.SendFeedbackTask;
import com.pelrofen.camcard.chat.SystemNotificationActivity;
import com.pelrofen.camcard.message.entity.AssistantEntity;
import com.pelrofen.camcard.message.entity.RecommendEntity;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.jcard.NameData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.util.MessageUtil;

import app.cloud.AppConfig;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListFragment extends NotificationFragment implements AdapterView.OnItemClickListener {

    /**
     * Created once, on the first onStart, so the filter flag read there stays fixed for this
     * fragment instance even if the setting changes later.
     */
    private NotificationLoaderCallbacks loaderCallbacks = null;
    /**
     * The live list behind getNotifications; onLoadFinished clears it and fills it again on each
     * load, so callers see the same object change in place.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();

    /**
     * Supplies the loader's query and turns its cursor into NotificationItem rows; every result,
     * including a reset, ends in scheduleRefresh.
     */
    class NotificationLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * When true, the query also hides type '3' rows whose data1 is '2'.
         */
        private boolean filterEnabled = false;

        public NotificationLoaderCallbacks(boolean filterEnabled) {
            super();
            this.filterEnabled = filterEnabled;
        }

        /**
         * The projection order is fixed: onLoadFinished reads MAX(time) at index 1, type at 2 and
         * data1..data3 at 3..5 by position, so reordering these columns changes what each row
         * shows.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // cursor只读取type一样的最新数据，前台再单独查询这个数据对应的未读数量
            String[] projection = new String[]{"_id", "MAX(time)", "type", "data1", "data2", "data3", "data4", "data5"};
            String selection;
            // Both selections keep only rows with status_process=0. Types '2', '7' and '5' need
            // data_is_download=1, and type '2' also needs robot_sub_type other than 3. Type '0'
            // needs a non-null data9. The filtered form first drops, by _id, every type '3' row
            // with data1='2'.
            if (filterEnabled) {
                selection = AppUtils.concatTwo("_id NOT IN (SELECT _id FROM messages WHERE type='3' AND data1='2') AND ",
                        "status_process=0 AND ((type!='0' AND ((type!='2' AND type!='7' AND type!='5') OR (data_is_download=1 AND (type!='2' OR robot_sub_type!=3)))) OR (type='0' AND data9 IS NOT NULL ) OR (type='11' AND data1 IS NOT NULL )) GROUP BY type");
            } else {
                // "GROUP BY type" rides at the end of the selection text, so the provider's WHERE
                // clause also groups the result into one row per type.
                selection = "status_process=0 AND ((type!='0' AND ((type!='2' AND type!='7' AND type!='5') OR (data_is_download=1 AND (type!='2' OR robot_sub_type!=3)))) OR (type='0' AND data9 IS NOT NULL ) OR (type='11' AND data1 IS NOT NULL )) GROUP BY type";
            }
            // An empty sort order is passed, so the order of type rows is whatever the grouped
            // query returns.
            return new CursorLoader(getActivity(), MessageContract.CONTENT_URI, projection, selection, null, "");

        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // data is null when called from onLoaderReset; the loop is then skipped and only the
            // fallback rows below can be added.
            Cursor c = (Cursor) data;
            boolean isSetting = Util.isActivityFinished(getActivity());
            // Cleared before refilling so rows from the previous load are not shown twice.
            notifications.clear();

            // These three flags record whether the cursor already produced a row for types "2",
            // "10" and "7", so the fallback block after the loop does not add a second row of the
            // same type.
            boolean processed = false;
            boolean cardUpdateProcessed = false;
            boolean cardRecProcessed = false;
            if (c != null) {
                // Title, status2, unreadCount, date and iconId are declared outside the loop and
                // are not reset per row, so a branch that does not set one of them keeps the
                // previous row's value; only notificationContent is cleared for each row.
                String notificationTitle = "";
                String notificationContent = "";
                int status2 = -1;
                int unreadCount = 0;
                String type;
                long date = -1;
                int iconId = -1;
                while (c.moveToNext()) {
                    notificationContent = null;
                    // The MAX(time) column; its scale is adjusted below per type before it reaches
                    // the item.
                    date = c.getLong(1);
                    type = c.getString(2);
                    // An empty type skips the unread query entirely, so unreadCount keeps whatever
                    // the previous row set.
                    if (TextUtils.isEmpty(type)) {
                    } else {
                        Context context = MessageListFragment.this.getActivity();
                        // Type "8" counts distinct data9 values among unread (status=0) rows, so
                        // unread rows with data9 values a, a and b give a count of 2.
                        if (type.equals("8")) {
                            Cursor cur = context.getContentResolver().query(MessageContract.CONTENT_URI,
                                    new String[]{"count(distinct data9)"},
                                    "type=? AND status=0",
                                    new String[]{type}, null);
                            if (cur != null) {
                                if (cur.moveToFirst())
                                    unreadCount = cur.getInt(0);
                                else
                                    unreadCount = 0;
                                cur.close();
                            } else
                                unreadCount = 0;
                        } else if (type.equals("0")) {
                            Cursor cur = context.getContentResolver().query(MessageContract.CONTENT_URI,
                                    new String[]{"count(distinct data9)"},
                                    "type=? AND status=0 AND data9 IS NOT NULL",
                                    new String[]{type}, null);
                            if (cur != null) {
                                if (cur.moveToFirst())
                                    unreadCount = cur.getInt(0);
                                else
                                    unreadCount = 0;
                                cur.close();
                            } else
                                unreadCount = 0;
                        } else if (!type.equals("10")) {
                            Cursor cur = context.getContentResolver().query(MessageContract.CONTENT_URI,
                                    new String[]{("count(_id)")},
                                    "type=? AND status=0",
                                    new String[]{type}, null);
                            if (cur != null) {
                                if (cur.moveToFirst())
                                    unreadCount = cur.getInt(0);
                                else
                                    unreadCount = 0;
                                cur.close();
                            } else
                                unreadCount = 0;
                        } else {
                            unreadCount = 0;
                        }
                    }

                    // For type "0" the text comes from data3. The date is divided by 1000 here and
                    // multiplied by 1000 at construction, so a time of 1234567 becomes 1234000: it
                    // is truncated to a multiple of 1000.
                    if ("0".equals(type)) {
                        notificationTitle = getString(R.string.c_notification_title_system);
                        notificationContent = c.getString(5);
                        iconId = R.drawable.im_robot_service;
                        date = date / 1000;
                    } else if ("3".equals(type)) {
                        status2 = c.getInt(3);
                        if (status2 == 0) {
                            notificationTitle = getString(R.string.c_msg_arcard_fail_guide_view);
                        } else if (status2 == 1) {
                            notificationTitle = getString(R.string.c_msg_arcard_success_guide_view);
                        } else if (status2 == 2) {
                            notificationTitle = c.getString(4);
                            String msg = c.getString(5);
                            if (!TextUtils.isEmpty(msg)) {
                                notificationContent = msg;
                            }
                        }
                        iconId = R.drawable.im_robot_service;
                    } else if ("4".equals(type)) {
                        notificationTitle = c.getString(3);
                        String msg = c.getString(4);
                        if (!TextUtils.isEmpty(msg)) {
                            notificationContent = msg;
                        }
                        iconId = R.drawable.im_robot_service;
                    } else if ("2".equals(type)) {
                        notificationTitle = getString(R.string.cc_ecard10_old_card_update);
                        notificationContent = null;
                        ArrayList<CardUpdateEntity> updateEntityList = MessageUtil.getDownloadedCardUpdates(getActivity());
                        int cardCount = updateEntityList.size();
                        String cardName = null;
                        // The loop overwrites cardName on each pass, so it ends as the name of the
                        // last entity in the list.
                        for (int i = 0;
                             i < cardCount;
                             i++) {
                            CardUpdateEntity entity = updateEntityList.get(i);
                            cardName = CardUpdateHelper.getCardName(getActivity(), entity.mVCF_ID);
                        }
                        // With 4 updates the "more" string gets the last card's name and 3
                        // (cardCount - 1); with none, the text stays null.
                        if (cardCount == 1)
                            notificationContent = getString(R.string.c_tips_msg_all_um01_1, cardName);
                        else if (cardCount > 1)
                            notificationContent = getString(R.string.c_tips_msg_all_um01_more, cardName, cardCount - 1);
                        // Set whenever a type "2" row came from the cursor, so the
                        // processed-updates fallback row is skipped.
                        processed = true;
                        iconId = R.drawable.im_robot_historyupdate;

                    } else if ("7".equals(type)) {
                        notificationTitle = getString(R.string.c_text_recommend_title);
                        Context context_rec = getActivity();
                        ArrayList<RecommendEntity> recommends = new ArrayList<RecommendEntity>();
                        Uri uri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "7");
                        Cursor cursor = context_rec.getContentResolver().query(uri, null,
                                "data_is_download=1 AND status_process=0", null, " time DESC");
                        Util.d("MessageUtil", "cursor=" + cursor);
                        if (cursor != null) {
                            int IDIndex = cursor.getColumnIndex("_id");
                            int MsgIdIndex = cursor.getColumnIndex("msg_id");
                            int UrlIndex = cursor.getColumnIndex("data2");
                            int title_index = cursor.getColumnIndex("data1");
                            int fileIndex = cursor.getColumnIndex("data_download_file");
                            int statusIndex = cursor.getColumnIndex("data6");
                            int subTypeCol = cursor.getColumnIndex("robot_sub_type");//推荐类型
                            int fileNameCol = cursor.getColumnIndex("robot_file_name");
                            int msgNameCol = cursor.getColumnIndex("robot_msg_name");
                            int companyIdCol = cursor.getColumnIndex("robot_person_id");
                            int robot_vcf_source_type_col = cursor.getColumnIndex("robot_vcf_source_type");
                            int db_data7_col = cursor.getColumnIndex("data7");
                            int robot_msg_id_col = cursor.getColumnIndex("robot_msg_id");
                            int CREATE_TIME_Index = cursor.getColumnIndex("data3");
                            int rCardId = cursor.getColumnIndex("data4");

                            // Each row becomes a RecommendEntity. A null projection returns all
                            // columns, so the indexes found above are valid for this cursor.
                            while (cursor.moveToNext()) {
                                RecommendEntity entity = new RecommendEntity();
                                entity.id = cursor.getLong(IDIndex);
                                entity.msgId = cursor.getString(MsgIdIndex);
                                entity.url = cursor.getString(UrlIndex);
                                entity.title = cursor.getString(title_index);
                                entity.downloadFile = cursor.getString(fileIndex);
                                entity.status = cursor.getInt(statusIndex);
                                entity.subType = cursor.getInt(subTypeCol);//推荐类型
                                cursor.getString(fileNameCol);
                                cursor.getString(msgNameCol);
                                cursor.getString(companyIdCol);
                                String soucrTypeStr = cursor.getString(robot_vcf_source_type_col);
                                entity.sourceType = soucrTypeStr;
                                String rstatus = cursor.getString(db_data7_col);
                                entity.robotMsgId = cursor.getString(robot_msg_id_col);
                                entity.createTime = cursor.getString(CREATE_TIME_Index);
                                entity.cardId = cursor.getString(rCardId);
                                recommends.add(entity);
                            }
                            cursor.close();
                        }
                        // recommends.get(0) is the newest row because of the "time DESC" order.
                        // Its cardId fills the format, with size - 1 as the count, so 3
                        // recommendations give that id and 2. An empty list gives an empty text.
                        int size = recommends.size();
                        if (size > 0) {
                            RecommendEntity entity = recommends.get(0);
                            if (size == 1) {
                                notificationContent = getString(R.string.c_tips_msg_all_rm01_1, entity.cardId);
                            } else if (size > 1) {
                                notificationContent = getString(R.string.c_tips_msg_all_rm01_more, entity.cardId, size - 1);
                            } else
                                notificationContent = "";
                        } else
                            notificationContent = "";
                        iconId = R.drawable.ic_robot_recommend;
                        // Marks type "7" as shown so the fallback block does not add a second
                        // recommendation row.
                        cardRecProcessed = true;
                    } else if ("8".equals(type)) {
                        // Same truncation to a multiple of 1000 as type "0", because the value is
                        // multiplied by 1000 again at construction.
                        date = date / 1000;
                        iconId = R.drawable.ic_today_news;
                        notificationTitle = getString(R.string.cc_61_daily_news);

                        Context context_news = getActivity();
                        Uri uri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "8");
                        // The LIMIT is carried in the sort-order argument, so only the newest type
                        // "8" row's data3 is read; it stays null if there is no row.
                        Cursor cursor = context_news.getContentResolver().query(uri, new String[]{"data3"},
                                null, null, "time DESC LIMIT 1");
                        String newNames = null;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                newNames = cursor.getString(0);
                            }
                            cursor.close();
                        }
                        notificationContent = newNames;
                    } else if ("10".equals(type)) {
                        iconId = R.drawable.im_robot_update;
                        notificationTitle = getString(R.string.c_notification_title_cardupdate);
                        notificationContent = buildCardUpdateText();
                        cardUpdateProcessed = true;
                    } else if ("11".equals(type)) {
                        // For type "11", data1 holds JSON. A parse failure leaves privateMsgEntity
                        // null and the text null, and only the first data element's sender and
                        // content are used.
                        notificationTitle = getString(R.string.cc_cm_16_private_msg);
                        ReceiverPrivateMsgEntity privateMsgEntity = null;
                        try {
                            privateMsgEntity = new ReceiverPrivateMsgEntity(new JSONObject(c.getString(3)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (privateMsgEntity != null) {
                            ReceiverPrivateMsgEntity.Data[] msgDatas = privateMsgEntity.data;
                            if (msgDatas != null && msgDatas.length > 0) {
                                notificationContent = getString(R.string.cc_cm_16_private_msg_received_content,
                                        msgDatas[0].from_name, msgDatas[0].snd_content);
                            }
                        }
                        iconId = R.drawable.private_message;
                    }

                    // Every cursor row yields one item, including types no branch handles, which
                    // reuse the previous row's title and icon. The date is multiplied by 1000, so
                    // a stored 1700 becomes 1700000.
                    NotificationItem notification = new NotificationItem(type, status2, unreadCount,
                            date * 1000, notificationTitle, notificationContent, iconId);
                    MessageListFragment.this.notifications.add(notification);
                }
            }
            // Fallback rows are added only when Util.isActivityFinished returned false at the
            // start of this call.
            if (!isSetting) {
                // With no cursor row for type "2", a "processed" row is added if any type "2" rows
                // have status_process=1 and robot_sub_type other than 3. It has 0 unread, status
                // -1, and a time taken from MessageUtil.getLatestMessageTime and multiplied by
                // 1000.
                if (!processed) {
                    int count = 0;
                    Uri uri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "2");
                    c = getActivity().getContentResolver().query(
                            uri,
                            new String[]{"_id"},
                            "status_process=1 AND robot_sub_type!=3"
                            , null, null);
                    if (c != null) {
                        count = c.getCount();
                        c.close();
                    }
                    if (count > 0) {
                        String title = getString(R.string.cc_ecard10_old_card_update);
                        String notificationContent = getString(R.string.c_text_msg_processed);
                        long timei = MessageUtil.getLatestMessageTime(getActivity(), "2", 1);
                        NotificationItem notification = new NotificationItem("2", -1, 0,
                                timei * 1000, title, notificationContent, R.drawable.im_robot_historyupdate);
                        notifications.add(notification);
                    }
                }


                // The same fallback for type "7", decided by MessageUtil.hasUnprocessedMessages
                // and timed by getLatestMessageTime.
                if (!cardRecProcessed) {
                    if (MessageUtil.hasUnprocessedMessages(getActivity(), "7")) {
                        String title = getString(R.string.c_text_recommend_title);
                        String notificationContent = getString(R.string.c_text_msg_processed);
                        long timei = MessageUtil.getLatestMessageTime(getActivity(), "7", 1);
                        NotificationItem notification = new NotificationItem("7", -1, 0,
                                timei * 1000, title, notificationContent, R.drawable.ic_robot_recommend);
                        notifications.add(notification);
                    }
                }

                // Fallback for type "10". Its text comes from buildCardUpdateText, and its time
                // comes from the newest type "10" row with status_process=1.
                if (!cardUpdateProcessed) {
                    if (MessageUtil.hasUnprocessedMessages(getActivity(), "10")) {
                        String title = getString(R.string.c_notification_title_cardupdate);
                        String notificationContent = buildCardUpdateText();
                        Cursor cursor1 = getActivity().getContentResolver().query(
                                MessageContract.CONTENT_URI,
                                new String[]{"time"},
                                AppUtils.concatStringInt("type='10' AND status_process=", 1)
                                , null, "status_process ASC,time DESC LIMIT 1"
                        );
                        // Stays -1 when no such row exists, which makes the item's time -1000.
                        long timei = -1;
                        if (cursor1 != null) {
                            // The LIMIT 1 in the sort order gives at most one row, so this loop
                            // reads the time at most once.
                            while (cursor1.moveToNext()) {
                                timei = cursor1.getLong(0);
                            }
                            cursor1.close();
                        }
                        NotificationItem notification = new NotificationItem("10", -1, 0,
                                timei * 1000, title, notificationContent, R.drawable.im_robot_update);
                        notifications.add(notification);
                    }
                }
            }

            // Runs after the list is rebuilt, so the base refresh and the main tab update see the
            // new rows.
            scheduleRefresh();
        }

        /**
         * A reset reuses onLoadFinished with a null cursor. That clears the list, may still add
         * the fallback rows, and refreshes.
         */
        @Override
        public void onLoaderReset(Loader arg0) {
            onLoadFinished(arg0, null);
        }

    }

    /**
     * Builds the text for the type "10" row. Grouping by data2 gives one row per data2 value,
     * newest first, so rows with data2 values f1, f1 and f2 give cardCount 2.
     */
    private String buildCardUpdateText() {
        String nameLast = null;
        Cursor cursor = null;
        Context context2 = MessageListFragment.this.getActivity();
        Uri uri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "10");
        cursor = context2.getContentResolver().query(uri, new String[]{"_id", "data3"},
                "status_process!= -1 GROUP BY data2"
                , null, "time DESC");
        int cardCount = 0;
        if (cursor != null) {
            cardCount = cursor.getCount();
            // Only the first (newest) group's data3 is read. It is parsed as JSON into NameData,
            // and any exception leaves nameLast null, which then goes into the string format.
            if (cursor.moveToFirst()) {
                try {
                    String data3 = cursor.getString(cursor.getColumnIndex("data3"));
                    NameData nameData = new NameData(new JSONObject(data3));
                    nameLast = nameData.getForamtedName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        // Exactly one group uses the single-card string. Any other count, including 0, uses the
        // "more" string, which gets only the name and no count.
        if (cardCount == 1) {
            return getString(R.string.c_tips_msg_all_um01_1, nameLast);
        }
        return getString(R.string.cc_tips_msg_all_um01_more, nameLast);
    }

    /**
     * Asks for confirmation before deleting. The confirm button is handled by a RetryListener
     * built from this fragment and the item's sourceTag, and the cancel button has no listener.
     */
    @Override
    public void onSpecialItemLongClick(final NotificationItem item) {
        final String type = item.sourceTag;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.confirm_delete_title);
        builder.setMessage(R.string.c_text_delete_message);
        AppUtils.showDialogTwoButtons(builder, R.string.card_delete, new RetryListener(this, type), R.string.button_cancel, null);
    }

    /**
     * Sends the click to a screen chosen by sourceTag. Branches that leave intent null start
     * nothing; type "5" and unknown tags are such cases.
     */
    @Override
    public void onSpecialItemClick(final NotificationItem notification) {
        String sourceTag = notification.sourceTag;
        Intent intent = null;
        if ("0".equals(sourceTag)) {
            intent = new Intent(getActivity(), AssistantActivity2.class);
        } else if ("3".equals(sourceTag)) {
            // The special row's status rides in its sourceId.
            if (notification.sourceId != 2) {
                // Any status other than 2 deletes every type '3' row; status 2 only marks those
                // rows through MessageUtil.markStatusByType.
                getActivity().getContentResolver().delete(
                        MessageContract.CONTENT_URI,
                        "type='3'", null);
            } else
                MessageUtil.markStatusByType(getActivity(), "3");
            android.app.Activity act = getActivity();
            // Opens the home activity class that BcrApplication supplies, with EXTRA_GO_2_ME set
            // to true; the application object must be a BcrApplication or the cast throws.
            intent = AppUtils.intentWithBooleanExtra(act, ((BcrApplication) act.getApplication()).getHomeActivityClass(), "EXTRA_GO_2_ME", true);
        } else if ("4".equals(sourceTag)) {
            // Marks type "4" rows and starts the login screen for a result with request code 1. It
            // returns early so the shared startActivity below is not also called, and the result
            // arrives in onActivityResult.
            MessageUtil.markStatusByType(getActivity(), "4");
            Intent signInIntent = new Intent(getActivity(), LoginAccountActivity.class);
            startActivityForResult(signInIntent, 1, null);
            return;
        } else if ("2".equals(sourceTag)) {
            // Logs an action before opening the update screen; type "10" does the same with its
            // own action code.
            LogAgent2.action(101152);
            intent = new Intent(getActivity(), CardUpdateActivity.class);
        } else if ("5".equals(sourceTag)) {

        } else if ("7".equals(sourceTag)) {
            intent = new Intent(getActivity(), CardRecommendListFragment.Activity.class);
        } else if ("8".equals(sourceTag)) {
            intent = new Intent(getActivity(), AssistantNewsActivity.class);
        } else if ("9".equals(sourceTag)) {
            intent = new Intent(getActivity(), SystemNotificationActivity.class);
        } else if ("10".equals(sourceTag)) {
            LogAgent2.action(101153);
            intent = new Intent(getActivity(), NewCardUpdateActivity.class);
        } else if ("11".equals(sourceTag)) {
            // Reports the unread private messages as read first, then marks the type "11" rows
            // locally, then opens the received list.
            deletePrivateMessages(getActivity());
            MessageUtil.markStatusByType(getActivity(), sourceTag);
            intent = new Intent(getActivity(), ReceivedPrivateMsgListActivity.class);
        }
        if (intent != null) {
            startActivity(intent, null);
        }
    }

    /**
     * Gathers the msg_id of every unread type '11' row and passes them to
     * CardUpdateHelper.markMessagesRead. No rows are deleted here. The context must be an
     * ActionBarActivity whenever at least one id is found, or the cast throws ClassCastException.
     */
    private static void deletePrivateMessages(Context context) {
        Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
                new String[]{"msg_id"},
                "type='11' AND status=0",
                null, null);
        ArrayList<String> msgIds = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                msgIds.add(cursor.getString(0));
            }
            cursor.close();
        }
        // With no unread rows nothing is reported, and the cast above is not reached.
        if (msgIds.size() > 0) {
            BcrApplication application = (BcrApplication)
                    ((ActionBarActivity) context).getApplication();
            CardUpdateHelper.markMessagesRead(msgIds.toArray(new String[msgIds.size()]));
        }
    }


    /**
     * Deletes or acknowledges every message of one type, on a background thread, while a progress
     * dialog is shown. Several branches cast the context to ActionBarActivity, so an activity
     * context is needed.
     */
    public static class NotificationDeleteTask extends AsyncTask {
        Context context;
        private String type;
        private ProgressDialog2 progressDialog;

        public NotificationDeleteTask(Context context, String type) {
            this.context = context;
            this.type = type;
            // progressDialog is always null at this point in a new instance, so a dialog is always
            // created here, on the thread that builds the task.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(context);
            }
        }

        /**
         * params are ignored; the type chosen at construction picks the branch, and the result is
         * always null.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            if ("10".equals(type)) {
                // For each type '10' row, data2 is used as a file name. Its unprocessed message
                // ids are marked read and then every message with that data2 is deleted, in that
                // order, so the ids are read before the rows go.
                Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
                        new String[]{"data2"},
                        "type='10'", null, null);
                if (cursor != null) {
                    String fileName = null;
                    while (cursor.moveToNext()) {
                        fileName = cursor.getString(cursor
                                .getColumnIndex("data2"));
                        String[] msgIds = MessageUtil.getUnprocessedMsgIds(context, fileName);
                        if (msgIds != null && msgIds.length > 0) {
                            BcrApplication application = (BcrApplication)
                                    ((ActionBarActivity) context).getApplication();
                            CardUpdateHelper.markMessagesRead(msgIds);
                        }
                        MessageUtil.deleteMessagesByData2(context, fileName);
                    }
                    cursor.close();
                }

            } else if ("2".equals(type)) {
                Context context_update = context;
                Uri uri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "2");
                Cursor cursor_update = context_update.getContentResolver().query(uri, null,
                        "data_is_download=1 AND robot_sub_type!=3"
                        , null, null);
                ArrayList<CardUpdateEntity> updateList = new ArrayList<>();
                if (cursor_update != null) {
                    int c_index0 = cursor_update.getColumnIndex("data1");
                    int robotsubIndex = cursor_update.getColumnIndex("robot_sub_type");
                    int robotMsgId = cursor_update.getColumnIndex("robot_msg_id");

                    while (cursor_update.moveToNext()) {
                        CardUpdateEntity updateEntity = new CardUpdateEntity();
                        updateEntity.mVCF_ID = cursor_update.getString(c_index0);
                        updateEntity.robotSubType = cursor_update.getInt(robotsubIndex);
                        updateEntity.robotMsgId = cursor_update.getString(robotMsgId);
                        updateList.add(updateEntity);
                    }
                    cursor_update.close();
                }
                if (updateList.size() > 0) {
                    for (CardUpdateEntity ce : updateList) {
                        CardUpdateHelper.removeCardUpdate(context, ce.mVCF_ID);
                        // A "Delete" feedback is sent only when MsgFeedbackEntity.parserType gives
                        // a non-empty status for this sub type.
                        String status = MsgFeedbackEntity.parserType("2", ce.robotSubType);
                        if (!TextUtils.isEmpty(status)) {
                            MsgFeedbackEntity msgfb = new MsgFeedbackEntity(ce.robotMsgId, status, "Delete");
                            ColorResolver.sendFeedback(((ActionBarActivity) context).getApplication(), msgfb);
                        }
                    }
                }
            } else if ("0".equals(type)) {
                Context context_s = context;
                Uri uri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "0");
                Cursor cursor_s = context_s.getContentResolver().query(uri, null,
                        "data8 IS NOT NULL AND data8>1"
                        , null, null);
                ArrayList<AssistantEntity> entityList = null;
                List<MsgFeedbackEntity> msgfdList = new ArrayList<>();
                List<String> msgIdList = new ArrayList<>();
                if (cursor_s != null) {
                    entityList = new ArrayList<AssistantEntity>();
                    int indexId = cursor_s.getColumnIndex("_id");
                    int indexMsgId = cursor_s.getColumnIndex("msg_id");
                    int indexRobotMId = cursor_s.getColumnIndex("robot_msg_id");
                    int indexMsgNum = cursor_s.getColumnIndex("data10");
                    int indexStatus = cursor_s.getColumnIndex("status");
                    while (cursor_s.moveToNext()) {
                        AssistantEntity entity = new AssistantEntity();
                        entity.rowId = cursor_s.getLong(indexId);
                        entity.msgId = cursor_s.getString(indexMsgId);
                        entity.robotMsgId = cursor_s.getString(indexRobotMId);
                        entity.msgNum = cursor_s.getString(indexMsgNum);
                        int status = cursor_s.getInt(indexStatus);
                        if (status == 0) {
                            msgfdList.add(new MsgFeedbackEntity(entity.robotMsgId,
                                    "", "List", entity.msgNum));
                            msgIdList.add(entity.msgId);
                        }
                        entityList.add(entity);
                    }
                    cursor_s.close();
                }
                // SyncRunnable gets this task, the feedback list and the msg ids, and runs on its
                // own thread. It is started before the deletion loop, so both run at the same
                // time.
                Thread thread = new Thread(new SyncRunnable(this, msgfdList, msgIdList));
                thread.start();
                if (entityList != null) {
                    for (AssistantEntity event : entityList) {
                        // Each row is queried again by its _id. If an earlier pass already deleted
                        // it, for example as part of a shared data9 group, the cursor is empty and
                        // nothing is done for it.
                        Uri rowUri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, event.rowId);
                        Cursor rcursor = context.getContentResolver().query(rowUri,
                                null, null, null, null);
                        if (rcursor != null) {
                            int indexId = rcursor.getColumnIndex("_id");
                            int indexMsgId = rcursor.getColumnIndex("msg_id");
                            int indexRobotMId = rcursor.getColumnIndex("robot_msg_id");
                            int indexJumpData = rcursor.getColumnIndex("data9");
                            if (rcursor.moveToNext()) {
                                long rowId = rcursor.getLong(indexId);
                                String msgId = rcursor.getString(indexMsgId);
                                String robotMsgId = rcursor.getString(indexRobotMId);
                                String jumpData = rcursor.getString(indexJumpData);
                                // A non-empty data9 deletes every type '0' row sharing that value.
                                // An "Ignore" feedback is sent for each such row that has a
                                // msg_id, another one keyed by the data9 value itself, and then
                                // the row's msg_id is removed through CardUpdateHelper.
                                if (!TextUtils.isEmpty(jumpData)) {
                                    MsgFeedbackEntity entity = null;
                                    Uri nUri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "0");
                                    Cursor nCursor = ((ActionBarActivity) context).getApplication().getContentResolver().query(
                                            nUri,
                                            new String[]{"_id", "msg_id", "data9"},
                                            "data9=?", new String[]{jumpData}, null);
                                    if (nCursor != null) {
                                        while (nCursor.moveToNext()) {
                                            long nRowId = nCursor.getLong(0);
                                            String nMsgId = nCursor.getString(1);
                                            if (!TextUtils.isEmpty(nMsgId)) {
                                                // 消息列表中删除后向服务器发送忽略反馈
                                                String status = MsgFeedbackEntity.parserType("0", 0);
                                                if (!TextUtils.isEmpty(status)) {
                                                    entity = new MsgFeedbackEntity(nMsgId, status, "Ignore", null);
                                                    ColorResolver.sendFeedback(((ActionBarActivity) context).getApplication(), entity);
                                                }
                                            }
                                            MessageUtil.deleteMessageById(context.getApplicationContext(), nRowId);
                                        }
                                        nCursor.close();
                                    }
                                    // 消息列表中删除后向服务器发送忽略反馈
                                    String status = MsgFeedbackEntity.parserType("0", 0);
                                    if (!TextUtils.isEmpty(status)) {
                                        entity = new MsgFeedbackEntity(jumpData, status, "Ignore", null);
                                        ColorResolver.sendFeedback(((ActionBarActivity) context).getApplication(), entity);
                                    }
                                    if (!TextUtils.isEmpty(msgId)) {
                                        BcrApplication application = (BcrApplication) ((ActionBarActivity) context).getApplication();
                                        CardUpdateHelper.removeMessage(application, msgId);
                                    }
                                } else {
                                    // 消息列表中删除后向服务器发送忽略反馈
                                    if (!TextUtils.isEmpty(robotMsgId)) {
                                        String status = MsgFeedbackEntity.parserType("0", 0);
                                        if (!TextUtils.isEmpty(status)) {
                                            MsgFeedbackEntity entity = new MsgFeedbackEntity(msgId, status, "Ignore", null);
                                            ColorResolver.sendFeedback(((ActionBarActivity) context).getApplication(), entity);
                                        }
                                    }
                                    MessageUtil.deleteMessageById(context.getApplicationContext(), rowId);
                                    if (!TextUtils.isEmpty(msgId)) {
                                        BcrApplication application = (BcrApplication) ((ActionBarActivity) context).getApplication();
                                        CardUpdateHelper.removeMessage(application, msgId);
                                    }
                                }
                            }
                            rcursor.close();
                        }
                    }
                }
            } else if ("7".equals(type)) {
                // Type "7" loads all downloaded recommendation rows. Unread ones add a "List"
                // feedback, built from the sub type, that SendFeedbackTask sends on a separate
                // thread.
                LinkedList<RecommendEntity> recommends = new LinkedList<RecommendEntity>();
                Uri uri = AppUtils.buildUri(new StringBuilder(), MessageContract.TYPE_URI_PREFIX, "7");
                Cursor cursor_rec = context.getContentResolver().query(uri, null,
                        "data_is_download=1", null, null);
                List<MsgFeedbackEntity> msgfdList = new ArrayList<>();
                if (cursor_rec != null) {
                    int c_index0 = cursor_rec.getColumnIndex("_id");
                    int c_index1 = cursor_rec.getColumnIndex("msg_id");
                    int c_index2 = cursor_rec.getColumnIndex("data_download_file");
                    int c_index3 = cursor_rec.getColumnIndex("status");
                    int indexSubType = cursor_rec.getColumnIndex("robot_sub_type");
                    int indexMsgId = cursor_rec.getColumnIndex("robot_msg_id");
                    while (cursor_rec.moveToNext()) {
                        RecommendEntity rec = new RecommendEntity();
                        rec.id = cursor_rec.getLong(c_index0);
                        rec.msgId = cursor_rec.getString(c_index1);
                        rec.downloadFile = cursor_rec.getString(c_index2);
                        rec.subType = cursor_rec.getInt(indexSubType);
                        rec.robotMsgId = cursor_rec.getString(indexMsgId);
                        int status = cursor_rec.getInt(c_index3);
                        if (status == 0) {
                            String statusData = MsgFeedbackEntity.parserType("7", rec.subType);
                            msgfdList.add(new MsgFeedbackEntity(rec.robotMsgId, statusData, "List"));
                        }
                        recommends.add(rec);
                    }
                    cursor_rec.close();
                }
                Thread thread = new Thread(new SendFeedbackTask(context, msgfdList));
                thread.start();
                // For each recommendation, a "Delete" feedback is sent when robot_msg_id and the
                // parsed status are non-empty. The row is deleted, its downloaded file under
                // cardRecommendDir is deleted, and its msg_id is removed.
                for (RecommendEntity re : recommends) {
                    if (!TextUtils.isEmpty(re.robotMsgId)) {
                        String lastStatus = MsgFeedbackEntity.parserType("7", re.subType);
                        if (!TextUtils.isEmpty(lastStatus)) {
                            MsgFeedbackEntity msgfb = new MsgFeedbackEntity(re.robotMsgId, lastStatus, "Delete");
                            ColorResolver.sendFeedback((Application) context.getApplicationContext(), msgfb);
                        }
                    }
                    MessageUtil.deleteMessageById(context, re.id);
                    // The path is plain string concatenation, so cardRecommendDir must end with a
                    // separator for the file to be found.
                    CardUpdateHelper.deleteFile(CardExchangeUtil.cardRecommendDir + re.downloadFile);
                    if (!TextUtils.isEmpty(re.msgId)) {
                        BcrApplication application = (BcrApplication) context.getApplicationContext();
                        CardUpdateHelper.removeMessage(application, re.msgId);
                    }
                }
            } else if ("group_assistant".equals(type)) {
                Context appContext = context;
                Uri notifyUri = CardContract.Notify.CONTENT_URI;
                Util.d("IMUtils",
                        "deleteAllNotify lines:" + appContext.getContentResolver().delete(notifyUri, "type IN (12,13,3)", null));
            } else if ("11".equals(type)) {
                deletePrivateMessages(context);
                context.getContentResolver().delete(
                        MessageContract.CONTENT_URI,
                        "type='11'", null);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns null, so this cast of null to Integer does not throw.
            super.onPostExecute((Integer) result);
            // The dialog created in the constructor is dismissed on the UI thread once the
            // background work ends.
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts.
            progressDialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The extra menu is inflated only when AppConfig does not report the international
        // version; otherwise this fragment adds no items.
        if (!AppConfig.getInstance().isInternationalVersion()) {
            inflater.inflate(R.menu.menu_more_light, menu);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoaderManager lm = LoaderManager.getInstance(MessageListFragment.this);
        // Loader id 3 must match the id restarted in onStart.
        lm.destroyLoader(3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns false after the base call, so this fragment never reports a menu item as
        // handled.
        super.onOptionsItemSelected(item);
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getChildFragmentManager();
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() != 0) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && !fragment.isDetached() && !fragment.isRemoving()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loaderCallbacks == null)
            loaderCallbacks = new NotificationLoaderCallbacks(CardUpdateHelper.isFilterEnabled(getActivity()));
        LoaderManager.getInstance(MessageListFragment.this).restartLoader(3, null, loaderCallbacks);
    }

    @Override
    public ArrayList<NotificationItem> getNotifications() {
        return notifications;
    }

    @Override
    public synchronized void scheduleRefresh() {
        super.scheduleRefresh();
        // MessageCenterActivity hosts the list too; it keeps its count in its title.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateMessageTab();
        }
    }

}
