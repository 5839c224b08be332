/*
 * Builds the rows of a message list from the messages content provider and handles taps, long
 * presses and bulk deletes on them. A CursorLoader groups pending messages by type.
 * NotificationLoaderCallbacks.onLoadFinished turns each group into a NotificationItem with a
 * title, subtitle, unread count, time and icon, stored in the shared notificationItems list that
 * getItems hands out. Outside simple mode it then appends "processed" rows for some types that
 * have no pending group. After each rebuild scheduleRefresh posts a MessageCountEvent. onStart
 * restarts the loader with id 3 and onDestroy destroys that same id. MessageActionTask runs
 * per-type deletions off the UI thread behind a progress dialog.
 */
package com.pelrofen.camcard.message.fragment;


import com.pelrofen.camcard.chat.ChatMediaUtils;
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
import android.util.Log;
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
import com.pelrofen.camcard.cardexchange.CardExchangeInfo;
import com.pelrofen.camcard.cardupdate.CardUpdateActivity;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.cardupdate.NewCardUpdateActivity;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.discoverymodule.activitys.ReceivedPrivateMsgListActivity;
import com.pelrofen.camcard.entity.CardUpdateEntity;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.activity.AssistantActivity2;
import com.pelrofen.camcard.message.activity.AssistantNewsActivity;
import com.pelrofen.camcard.message.activity.MsgFeedbackRunnable;
import com.pelrofen.camcard.chat.SystemNotificationActivity;
import com.pelrofen.camcard.message.entity.AssistantEntity;
import com.pelrofen.camcard.message.entity.MessageCountEvent;
import com.pelrofen.camcard.message.entity.RobotMessageEntity;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.jcard.NameData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.MsgRecordUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import lib.common.account.LoginManager;
import ui.progress.ProgressDialog2;

public class NotificationFragment extends com.pelrofen.camcard.chat.NotificationFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Created on the first onStart and then reused, so the filter flag it holds is read only once
     * for this fragment instance.
     */
    private NotificationLoaderCallbacks loaderCallbacks = null;
    /**
     * Returned as-is by getItems and cleared and refilled in place on every load, so holders of
     * the reference see each rebuild.
     */
    private ArrayList<NotificationItem> notificationItems = new ArrayList<NotificationItem>();

    /**
     * Builds the subtitle for the type "10" row. It queries type "10" rows whose status_process is
     * not -1, grouped by data2, so count is the number of distinct data2 values rather than the
     * number of rows. The GROUP BY is carried inside the selection text, so it only works because
     * the selection is spliced into the SQL WHERE clause. The name comes from the first grouped
     * row under "time DESC", parsed from data3 as JSON into NameData. Example: five rows spread
     * over two data2 values give count 2 and the plural string.
     */
    private String getUpdateTipText() {
        Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "10");
        String projection[] = new String[] {
                android.provider.BaseColumns._ID,
                "data3"
        };
        String selection = "status_process!= -1 GROUP BY data2";
        String sortOrder = "time DESC";
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, selection, null, sortOrder);
        int count = 0;
        String data3 = null;
        if (cursor != null) {
            count = cursor.getCount();
            // An empty cursor skips the name lookup, so data3 stays null while count is 0.
            if (cursor.moveToFirst()) {
                try {
                    // Any failure while parsing or formatting is caught and printed, and the name
                    // stays null. The string is still built with that null name.
                    JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("data3")));
                    NameData nameData = new NameData(jsonObject);
                    data3 = nameData.getForamtedName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        // Only a count of exactly one selects the singular string. A count of 0, a null cursor and
        // any count above one all take the plural form.
        return (count == 1 ? getString(R.string.c_tips_msg_all_um01_1, data3) : getString(R.string.cc_tips_msg_all_um01_more, data3));
    }

    @Override
    public void onOtherItemLongClicked(NotificationItem item) {
        final String type = item.type;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.confirm_delete_title)
                .setMessage(R.string.c_text_delete_message);
        builder.setPositiveButton(R.string.card_delete, new DeleteItemListener(this, type))
                .setNegativeButton(R.string.button_cancel, null).create().show();
    }

    @Override
    public ArrayList<NotificationItem> getItems() {
        return notificationItems;
    }

    @Override
    public synchronized void scheduleRefresh() {
        super.scheduleRefresh();
        EventBus.getDefault().post(new MessageCountEvent());
    }

    /**
     * Forwards the result to the attached child fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first. Then each child fragment that is non-null, not
        // detached and not being removed gets the same request code, result code and intent.
        // Results from the LoginActivity started with request code 1 for type "4" come back
        // through here.
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager != null) {

            List<Fragment> ftList = childFragmentManager.getFragments();
            if (ftList != null && ftList.size() != 0) {
                for (Fragment ft : ftList) {

                    if (ft != null && !ft.isDetached() && !ft.isRemoving()) {
                        ft.onActivityResult(requestCode, resultCode, data);
                    }

                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When LoginManager says to hide menus, nothing is inflated and the fragment adds no
        // options.
        if (!LoginManager.getInstance().shouldHideMenu()) {
            inflater.inflate(R.menu.menu_more_light, menu);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same loader id 3 that onStart restarts, so the loader this fragment created is
        // the one torn down.
        getLoaderManager().destroyLoader(3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent still sees the click, but returning false reports it as not consumed, so
        // Android goes on offering the item to other handlers.
        super.onOptionsItemSelected(item);
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // CardUpdateHelper.isFilterEnabled is read only when the callbacks are first built. A
        // later change to that setting does not alter the query until the fragment is recreated.
        if (loaderCallbacks == null) {
            loaderCallbacks = new NotificationLoaderCallbacks(
                    CardUpdateHelper.isFilterEnabled(getActivity()));
        }
        // restartLoader drops any earlier loader with id 3 and runs the query again, so the list
        // is rebuilt every time the fragment starts.
        getLoaderManager().restartLoader(3, null, loaderCallbacks);
    }

    /**
     * Deletes all messages of one type in the background, with a ProgressDialog2 shown by
     * onPreExecute and dismissed by onPostExecute on the UI thread. For types "10", "2", "0" and
     * "11" the context is cast to ActionBarActivity, so it must be one. For "7" the application
     * context is cast to BcrApplication. A type that matches no branch does no work.
     */
    public static class MessageActionTask extends AsyncTask<Void, Void, Integer> {
        Context context;
        private ProgressDialog2 progressDialog;
        private String type;

        public MessageActionTask(Context context, String type) {
            this.context = context;
            this.type = type;
            // On a fresh instance this field is still null, so every task gets its own dialog.
            // That keeps onPreExecute from seeing a null dialog.
            if(progressDialog == null)
                progressDialog = new ProgressDialog2(context);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Type "10": each row's data2 is mapped to card ids by MsgRecordUtil.getVcfIds. Any
            // ids found go to CardUpdateHelper.removeByIds. The update record for that data2 is
            // deleted whether or not ids were found.
            if("10".equals(type)) {
                Uri uri = MessageContract.CONTENT_URI;
                String[] projection = new String[]{"data2"};
                String selection = "type='10'";
                Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String data2 = cursor.getString(cursor.getColumnIndex("data2"));
                        String[] vcfIdList = MsgRecordUtil.getVcfIds(context, data2);
                        if(vcfIdList != null && vcfIdList.length > 0) {
                            BcrApplication bcrApplication = (BcrApplication) ((ActionBarActivity) context).getApplication();
                            CardUpdateHelper.removeByIds(vcfIdList);
                        }
                        MsgRecordUtil.deleteUpdateRecord(context, data2);
                    }
                    cursor.close();
                }
            } else if("2".equals(type)) {
                Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "2");
                String selections = "data_is_download=1 AND robot_sub_type!=3";
                Cursor cursor = context.getContentResolver().query(uri, null, selections, null, null);
                ArrayList<CardUpdateEntity> cardUpdateEntities = new ArrayList<CardUpdateEntity>();
                if (cursor != null) {
                    int indexVcfid = cursor.getColumnIndex("data1");
                    int indexSubType = cursor.getColumnIndex("robot_sub_type");
                    int indexMsgId = cursor.getColumnIndex("robot_msg_id");
                    while (cursor.moveToNext()) {
                        CardUpdateEntity entity = new CardUpdateEntity();
                        entity.mVCF_ID = cursor.getString(indexVcfid);
                        entity.robotSubType = cursor.getInt(indexSubType);
                        entity.robotMsgId = cursor.getString(indexMsgId);
                        cardUpdateEntities.add(entity);
                    }
                    cursor.close();
                }
                if (cardUpdateEntities.size() > 0) {
                    // Each entity's card update is removed by its id from data1. When
                    // MsgFeedbackEntity.parserType yields a non-empty channel for its sub type, a
                    // "Delete" feedback keyed by robot_msg_id is saved through ShareUtil.
                    for (CardUpdateEntity entity : cardUpdateEntities) {
                        CardUpdateHelper.removeCardUpdate(context, entity.mVCF_ID);
                        String channel = MsgFeedbackEntity.parserType("2", entity.robotSubType);
                        if (!TextUtils.isEmpty(channel)) {
                            MsgFeedbackEntity msgFeedbackEntity = new MsgFeedbackEntity(entity.robotMsgId, channel, "Delete");
                            ShareUtil.saveRobotMsgChannel(((ActionBarActivity) context).getApplication(),msgFeedbackEntity);
                        }
                    }
                }
            } else if ("0".equals(type)) {
                // Type "0": only rows with a non-null data8 greater than 1 are touched. Rows with
                // status 0 also queue a "List" feedback on channel "MM01" carrying data10 as the
                // message number, and add their msg_id to msgIdList.
                Uri likeUri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "0");
                String likeSelections = "data8 IS NOT NULL AND data8>1";
                Cursor likeCursor = context.getContentResolver().query(likeUri, null, likeSelections, null, null);
                ArrayList<AssistantEntity> assistantEntities = null;
                List<MsgFeedbackEntity> feedbackEntities = new ArrayList<MsgFeedbackEntity>();
                List<String> msgIdList = new ArrayList<String>();
                if (likeCursor != null) {
                    assistantEntities = new ArrayList<AssistantEntity>();
                    int indexId = likeCursor.getColumnIndex("_id");
                    int indexMsgId = likeCursor.getColumnIndex("msg_id");
                    int indexRobotMsgId = likeCursor.getColumnIndex("robot_msg_id");
                    int indexMsgNum = likeCursor.getColumnIndex("data10");
                    int indexStatus = likeCursor.getColumnIndex("status");
                    while (likeCursor.moveToNext()) {
                        AssistantEntity entity = new AssistantEntity();
                        entity.rowId = likeCursor.getLong(indexId);
                        entity.msgId = likeCursor.getString(indexMsgId);
                        entity.robotMsgId = likeCursor.getString(indexRobotMsgId);
                        entity.msgNum = likeCursor.getString(indexMsgNum);
                        int status = likeCursor.getInt(indexStatus);
                        if (status == 0) {
                            MsgFeedbackEntity msgFeedbackEntity = new MsgFeedbackEntity(entity.robotMsgId, "MM01", "List", entity.msgNum);
                            feedbackEntities.add(msgFeedbackEntity);
                            msgIdList.add(entity.msgId);
                        }
                        assistantEntities.add(entity);
                    }
                    likeCursor.close();
                }
                // The ignore runnable gets this task and the two lists and runs on its own thread,
                // even when the lists are empty. The task does not wait for it, so it runs
                // alongside the deletions below.
                IgnoreMsgRunnable ignoreMsgRunnable = new IgnoreMsgRunnable(this, feedbackEntities, msgIdList);
                new Thread(ignoreMsgRunnable).start();

                if (assistantEntities != null) {
                    for (AssistantEntity assistantEntity : assistantEntities) {
                        // Each row is read again by its _id. A row that no longer exists gives an
                        // empty cursor, moveToNext fails, and nothing is done for it.
                        Uri itemUri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, assistantEntity.rowId);
                        Cursor itemCursor = context.getContentResolver().query(itemUri, null, null, null, null);
                        if (itemCursor != null) {

                            int indexId = itemCursor.getColumnIndex("_id");
                            int indexMsgId = itemCursor.getColumnIndex("msg_id");
                            int indexRobotMsgId = itemCursor.getColumnIndex("robot_msg_id");
                            int indexDowloadFile = itemCursor.getColumnIndex("data9");
                            if (itemCursor.moveToNext()) {
                                long rowId = itemCursor.getLong(indexId);
                                String msgId = itemCursor.getString(indexMsgId);
                                String robotMsgId = itemCursor.getString(indexRobotMsgId);
                                String downloadFile = itemCursor.getString(indexDowloadFile);

                                // A row with a data9 value removes every type "0" row that shares
                                // that data9, not just itself. Example: three rows sharing one
                                // data9 are all deleted on the first entity's pass.
                                if (!TextUtils.isEmpty(downloadFile)) {
                                    Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "0");
                                    String[] projection = new String[] { "_id", "msg_id", "data9" };
                                    String selection = "data9=?";
                                    Application application = ((ActionBarActivity) context).getApplication();
                                    Cursor cursor = application.getContentResolver().query(uri, projection, selection,
                                            new String[] { downloadFile }, null);
                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            // Positions 0 and 1 match the projection order "_id",
                                            // "msg_id".
                                            long id = cursor.getLong(0);
                                            String msgIdDown = cursor.getString(1);
                                            // Each sibling row with a msg_id gets an "Ignore"
                                            // feedback keyed by that msg_id before it is deleted.
                                            // Rows without one are deleted with no feedback.
                                            if (!TextUtils.isEmpty(msgIdDown)) {
                                                String channel = MsgFeedbackEntity.parserType("0", 0);
                                                if (!TextUtils.isEmpty(channel)) {
                                                    MsgFeedbackEntity msgFeedbackEntity = new MsgFeedbackEntity(msgIdDown, channel, "Ignore", null);
                                                    ShareUtil.saveRobotMsgChannel(application,msgFeedbackEntity);
                                                }
                                            }
                                            MsgRecordUtil.deleteMessage(context.getApplicationContext(), id);
                                        }
                                        cursor.close();
                                    }
                                    // One more "Ignore" feedback is saved, keyed by the shared
                                    // data9 value itself, and then the file-side message for this
                                    // row's msg_id is deleted.
                                    String channel = MsgFeedbackEntity.parserType("0", 0);
                                    if (!TextUtils.isEmpty(channel)) {
                                        MsgFeedbackEntity msgFeedbackEntity = new MsgFeedbackEntity(downloadFile, channel, "Ignore", null);
                                        ShareUtil.saveRobotMsgChannel(application,msgFeedbackEntity);
                                    }
                                    if (!TextUtils.isEmpty(msgId)) {
                                        CardUpdateFileHelper.deleteMessage((BcrApplication)((ActionBarActivity) context).getApplication(), msgId);
                                    }
                                } else {
                                    // Here the feedback is gated on robot_msg_id being non-empty
                                    // but is keyed by msg_id. The row itself is deleted either
                                    // way.
                                    if(!TextUtils.isEmpty(robotMsgId)) {
                                        String channel = MsgFeedbackEntity.parserType("0", 0);
                                        if (!TextUtils.isEmpty(channel)) {
                                            MsgFeedbackEntity msgFeedbackEntity = new MsgFeedbackEntity(msgId, channel, "Ignore", null);
                                            ShareUtil.saveRobotMsgChannel(((ActionBarActivity) context).getApplication(),msgFeedbackEntity);
                                        }
                                    }
                                    MsgRecordUtil.deleteMessage(context.getApplicationContext(), rowId);
                                    if (!TextUtils.isEmpty(msgId)) {
                                        BcrApplication application = (BcrApplication)((ActionBarActivity) context).getApplication();
                                        CardUpdateFileHelper.deleteMessage(application, msgId);
                                    }
                                }
                            }
                            itemCursor.close();
                        }
                    }
                }
            } else if("7".equals(type)) {
                // Type "7": downloaded rows are collected first. Those with status 0 add a "List"
                // feedback for their sub type; this path saves it without checking for an empty
                // channel.
                LinkedList<RobotMessageEntity> entityList = new LinkedList<RobotMessageEntity>();
                Uri recommendUri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "7");
                String recommendSelections = "data_is_download=1";
                Cursor recommendCursor = context.getContentResolver().query(recommendUri, null, recommendSelections, null, null);
                List<MsgFeedbackEntity> feedbackEntities = new ArrayList<MsgFeedbackEntity>();
                if (recommendCursor != null) {
                    int indexId = recommendCursor.getColumnIndex("_id");
                    int indexMsgId = recommendCursor.getColumnIndex("msg_id");
                    int indexDownLoadFile = recommendCursor.getColumnIndex("data_download_file");
                    int indexStatus = recommendCursor.getColumnIndex("status");
                    int indexRobotSubType = recommendCursor.getColumnIndex("robot_sub_type");
                    int indexRobotMsgId = recommendCursor.getColumnIndex("robot_msg_id");
                    while (recommendCursor.moveToNext()) {
                        RobotMessageEntity entity = new RobotMessageEntity();
                        entity.rowId = recommendCursor.getLong(indexId);
                        entity.msgId = recommendCursor.getString(indexMsgId);
                        entity.downloadFile = recommendCursor.getString(indexDownLoadFile);
                        entity.robotSubType = recommendCursor.getInt(indexRobotSubType);
                        entity.robotMsgId = recommendCursor.getString(indexRobotMsgId);
                        int status = recommendCursor.getInt(indexStatus);
                        if (status == 0) {
                            String channel = MsgFeedbackEntity.parserType("7", entity.robotSubType);
                            MsgFeedbackEntity msgFeedbackEntity = new MsgFeedbackEntity(entity.robotMsgId, channel, "List");
                            feedbackEntities.add(msgFeedbackEntity);
                        }
                        entityList.add(entity);
                    }
                    recommendCursor.close();
                }
                // The "List" feedbacks are sent on a new thread that the task does not wait for.
                // The deletions below start at once.
                MsgFeedbackRunnable msgFeedbackRunnable = new MsgFeedbackRunnable(context, feedbackEntities);
                new Thread(msgFeedbackRunnable).start();
                // For each collected row: a "Delete" feedback is saved when robot_msg_id and the
                // channel are non-empty, the row is deleted, the file named
                // CardExchangeInfo.filePrefix plus its download name is deleted, and the file-side
                // message for a non-empty msg_id is removed.
                for (RobotMessageEntity messageEntity : entityList) {
                    if (!TextUtils.isEmpty(messageEntity.robotMsgId)) {
                        String channel = MsgFeedbackEntity.parserType("7", messageEntity.robotSubType);
                        if (!TextUtils.isEmpty(channel)) {
                            MsgFeedbackEntity msgFeedbackEntity = new MsgFeedbackEntity(messageEntity.robotMsgId, channel, "Delete");
                            ShareUtil.saveRobotMsgChannel((Application) context.getApplicationContext(), msgFeedbackEntity);
                        }
                    }
                    MsgRecordUtil.deleteMessage(context, messageEntity.rowId);
                    CardUpdateFileHelper.deleteFile(CardExchangeInfo.filePrefix + messageEntity.downloadFile);
                    if (!TextUtils.isEmpty(messageEntity.msgId)) {
                        CardUpdateFileHelper.deleteMessage((BcrApplication) context.getApplicationContext(), messageEntity.msgId);
                    }
                }
            }else if ("group_assistant".equals(type)){
                // The IN list is built as "type IN (12,13,3)", so one statement clears all three
                // types from the Notify table. The number of deleted rows is only logged.
                int delete = context.getContentResolver().delete(CardContract.Notify.CONTENT_URI, "type IN (" + 12 + "," + 13 + "," + 3 + ")", null);
                ChatMediaUtils.logInfo("IMUtils", "deleteAllNotify lines:" + delete);
            }else if ("11".equals(type)) {
                // Runs before the bulk delete because deleteUnreadPrivateCards finds its ids by
                // querying these same type "11" rows. After the delete there would be none to
                // find.
                deleteUnreadPrivateCards(context);
                context.getContentResolver().delete(MessageContract.CONTENT_URI, "type='11'", null);
            }

            // Always null. onPostExecute does not read the result.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after doInBackground returns, including when no branch
            // matched.
            super.onPostExecute(result);
            if(progressDialog != null)
                progressDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Safe to show without a check because the constructor always creates the dialog.
            progressDialog.show();
        }
    }

    @Override
    public void onOtherItemClicked(final NotificationItem item) {
        String type = item.type;
        Intent intent = null;
        if ("0".equals(type)) {
            intent = new Intent(getActivity(), AssistantActivity2.class);
        } else if ("3".equals(type)) {
            // Unless the row's state is 2, every type "3" message is deleted, so the next load has
            // no type "3" group. With state 2 the type is only marked read.
            if (item.state != 2) {
                getActivity().getContentResolver().delete(
                        MessageContract.CONTENT_URI,
                        "type='3'", null
                );
            } else {
                MsgRecordUtil.markRead(getActivity(), type);
            }
            Activity activity = getActivity();
            // The main screen class comes from the application, which must be a BcrApplication.
            // The extra EXTRA_GO_2_ME is set to true for the screen that opens.
            intent = new Intent(activity, ((BcrApplication)activity.getApplication()).getMainActivityClass());
            intent.putExtra("EXTRA_GO_2_ME", true);
        } else if ("4".equals(type)) {
            MsgRecordUtil.markRead(getActivity(), type);
            // Request code 1 sends the login result back to onActivityResult, which forwards it to
            // the child fragments.
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            return;
        } else if ("2".equals(type)) {
            LogAgent2.logEvent(101152);
            intent = new Intent(getActivity(), CardUpdateActivity.class);
        } else if ("5".equals(type)) {
            // nothing to open for this type
        } else if ("7".equals(type)) {
            intent = new Intent(getActivity(), CardRecommendListFragment.Activity.class);
        } else if ("8".equals(type)) {
            intent = new Intent(getActivity(), AssistantNewsActivity.class);
        } else if ("9".equals(type)) {
            intent = new Intent(getActivity(), SystemNotificationActivity.class);
        } else if ("10".equals(type)) {
            LogAgent2.logEvent(101153);
            intent = new Intent(getActivity(), NewCardUpdateActivity.class);
        } else if ("11".equals(type)) {
            // The unread ids are collected by their status=0 filter before MsgRecordUtil.markRead
            // is called for the type.
            deleteUnreadPrivateCards(getActivity());
            MsgRecordUtil.markRead(getActivity(), type);
            intent = new Intent(getActivity(), ReceivedPrivateMsgListActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Collects msg_id from every type "11" row with status 0 and hands the ids to
     * CardUpdateHelper.removeByIds in one call. If none are found, nothing is removed. The message
     * rows themselves stay; callers delete them or mark them read afterwards. Once at least one id
     * is found, the context must be an ActionBarActivity because of the cast.
     */
    private static void deleteUnreadPrivateCards(Context context) {
        Uri uri = MessageContract.CONTENT_URI;
        String[] projection = new String[] { "msg_id" };
        String selection = "type='11' AND status=0";
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
        ArrayList<String> deleteIds = new ArrayList<String>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                deleteIds.add(cursor.getString(0));
            }
            cursor.close();
        }
        if (deleteIds.size() > 0) {
            BcrApplication application = (BcrApplication) ((ActionBarActivity) context).getApplication();
            CardUpdateHelper.removeByIds(deleteIds.toArray(new String[deleteIds.size()]));
        }
    }

    /**
     * An inner, non-static class, so it reads the fragment's activity and strings and writes
     * directly into notificationItems. excludeHandled is fixed when the class is built.
     */
    class NotificationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private boolean excludeHandled = false;

        public NotificationLoaderCallbacks(boolean excludeHandled) {
            this.excludeHandled = excludeHandled;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = { "_id", "MAX(time)", "type", "data1", "data2", "data3", "data4", "data5"};
            String selection;
            if (excludeHandled) {
                // With excludeHandled set, type "3" rows whose data1 is '2' are also dropped. The
                // subquery names the messages table directly.
                selection = "_id NOT IN (SELECT _id FROM messages WHERE type='3' AND data1='2') AND "
                        + "status_process=0 AND ((type!='0' AND ((type!='2' AND type!='7' AND type!='5') OR (data_is_download=1 AND (type!='2' OR robot_sub_type!=3)))) OR (type='0' AND data9 IS NOT NULL ) OR (type='11' AND data1 IS NOT NULL )) GROUP BY type";
            } else {
                selection = "status_process=0 AND ((type!='0' AND ((type!='2' AND type!='7' AND type!='5') OR (data_is_download=1 AND (type!='2' OR robot_sub_type!=3)))) OR (type='0' AND data9 IS NOT NULL ) OR (type='11' AND data1 IS NOT NULL )) GROUP BY type";
            }
            // Rows reach onLoadFinished ordered by their type value.
            String sortOrder = "type ASC";
            return new CursorLoader(getActivity(), MessageContract.CONTENT_URI, projection, selection, null, sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            boolean isSimpleMode = Util.isSimpleMode(getActivity());

            notificationItems.clear();
            boolean hasOldList = false;
            boolean hasRecommend = false;
            boolean hasUpdate = false;
            if (data != null) {
                long time = 0;
                String type = "";
                String title = "";
                String subTitle = "";
                int times = 0;
                int type3StatusProcess = -1;
                int defaultIcon = -1;
                // title, type3StatusProcess and defaultIcon are declared outside the loop. A branch
                // that leaves one of them unset passes on the previous row's value; subTitle starts
                // empty on each row.
                while (data.moveToNext()) {
                    subTitle = null;
                    // Stored times are multiplied by 1000 when the item is built. Types "0" and
                    // "8" divide by 1000 first, so their sub-second part is lost. Example: 5123
                    // becomes 5 and then 5000.
                    time = data.getLong(1);
                    type = data.getString(2);
                    if (!TextUtils.isEmpty(type)) {
                        Context context = getActivity();
                        Cursor countCursor = null;
                        // Type "8" counts distinct data9 values among status 0 rows, and type "0"
                        // does the same but skips null data9. Type "10" runs no query and keeps 0.
                        // Every other type counts rows with status 0. Example: three unread type
                        // "8" rows sharing two data9 values give 2.
                        times = 0;
                        if ("8".equals(type)) {
                            countCursor = context.getContentResolver().query(
                                    MessageContract.CONTENT_URI,
                                    new String[] { "count(distinct data9)" },
                                    "type=? AND status=0",
                                    new String[] { type }, null
                            );
                        } else if ("0".equals(type)) {
                            countCursor = context.getContentResolver().query(
                                    MessageContract.CONTENT_URI,
                                    new String[] { "count(distinct data9)" },
                                    "type=? AND status=0 AND data9 IS NOT NULL",
                                    new String[] { type }, null
                            );
                        } else if (!"10".equals(type)) {
                            countCursor = context.getContentResolver().query(
                                    MessageContract.CONTENT_URI,
                                    new String[] { "count(_id)" },
                                    "type=? AND status=0",
                                    new String[] { type }, null
                            );
                        }
                        if (countCursor != null) {
                            if (countCursor.moveToFirst()) {
                                times = countCursor.getInt(0);
                            }
                            countCursor.close();
                        }
                    }
                    if ("0".equals(type)) {
                        title = getString(R.string.c_notification_title_system);
                        subTitle = data.getString(5);
                        time = time / 1000;
                        defaultIcon = R.drawable.im_robot_service;
                    } else if ("3".equals(type)) {
                        // For type "3", data1 read as an int picks the title: 0 and 1 give fixed
                        // strings, and 2 takes the title from data2 and the subtitle from a
                        // non-empty data3.
                        type3StatusProcess = data.getInt(3);
                        if (type3StatusProcess == 0) {
                            title = getString(R.string.c_msg_arcard_fail_guide_view);
                        } else if (type3StatusProcess == 1) {
                            title = getString(R.string.c_msg_arcard_success_guide_view);
                        } else if (type3StatusProcess == 2) {
                            title = data.getString(4);
                            String describe = data.getString(5);
                            if (!TextUtils.isEmpty(describe)) {
                                subTitle = describe;
                            }
                        }
                        defaultIcon = R.drawable.im_robot_service;
                    } else if ("4".equals(type)) {
                        // Type "4" takes its title from data1 and a non-empty data2 as its
                        // subtitle.
                        title = data.getString(3);
                        String describe = data.getString(4);
                        if (!TextUtils.isEmpty(describe)) {
                            subTitle = describe;
                        }
                        defaultIcon = R.drawable.im_robot_service;
                    } else if ("2".equals(type)) {
                        title = getString(R.string.cc_ecard10_old_card_update);
                        // Every entity's card name is looked up, but only the last one survives
                        // the loop. The plural form counts the others. Example: four entities give
                        // the fourth name and 3. An empty list gives a null subtitle.
                        ArrayList<CardUpdateEntity> updateEntities = MsgRecordUtil.getCardUpdateEntities(getActivity());
                        int size = updateEntities.size();
                        String name = null;
                        for (int i = 0; i < size; i++) {
                            name = CardUpdateFileHelper.getCardName(getActivity(), updateEntities.get(i).mVCF_ID);
                        }
                        if(size == 1) {
                            subTitle = getString(R.string.c_tips_msg_all_um01_1, name);
                        } else if(size >1) {
                            subTitle = getString(R.string.c_tips_msg_all_um01_more, name, size-1);
                        } else {
                            subTitle = null;
                        }
                        defaultIcon = R.drawable.im_robot_historyupdate;
                        hasOldList = true;
                    } else if ("7".equals(type)) {
                        title = getString(R.string.c_text_recommend_title);
                        Context context = getActivity();
                        List<RobotMessageEntity> messageEntities = new ArrayList<RobotMessageEntity>();
                        Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "7");
                        // Re-reads downloaded, unprocessed type "7" rows newest first. Only the
                        // first row's displayName from data4 and the total count are used.
                        // Example: three rows give the newest name and 2.
                        Cursor cursor = context.getContentResolver().query(uri, null,
                                "data_is_download=1 AND status_process=0", null, " time DESC");
                        Log.d("MessageUtil", "cursor=" + cursor);
                        if (cursor != null) {
                            int indexId = cursor.getColumnIndex("_id");
                            int indexMsgId = cursor.getColumnIndex("msg_id");
                            int indexVcfId = cursor.getColumnIndex("data2");
                            int indexFileName = cursor.getColumnIndex("data1");
                            int indexDownloadFile = cursor.getColumnIndex("data_download_file");
                            int indexStatus = cursor.getColumnIndex("data6");
                            int indexRobotSubType = cursor.getColumnIndex("robot_sub_type");
                            int indexRobotFileName = cursor.getColumnIndex("robot_file_name");
                            int indexRobotMsgName = cursor.getColumnIndex("robot_msg_name");
                            int indexRobotPersonId = cursor.getColumnIndex("robot_person_id");
                            int indexRobotSourceType = cursor.getColumnIndex("robot_vcf_source_type");
                            int indexDate7 = cursor.getColumnIndex("data7");
                            int indexRobotMsgId = cursor.getColumnIndex("robot_msg_id");
                            int indexDate3 = cursor.getColumnIndex("data3");
                            int indexDate4 = cursor.getColumnIndex("data4");
                            while (cursor.moveToNext()) {
                                RobotMessageEntity messageEntity = new RobotMessageEntity();
                                messageEntity.rowId = cursor.getLong(indexId);
                                messageEntity.msgId = cursor.getString(indexMsgId);
                                messageEntity.vcfId = cursor.getString(indexVcfId);
                                messageEntity.fileName = cursor.getString(indexFileName);
                                messageEntity.downloadFile = cursor.getString(indexDownloadFile);
                                messageEntity.status = cursor.getInt(indexStatus);
                                messageEntity.robotSubType = cursor.getInt(indexRobotSubType);
                                cursor.getString(indexRobotFileName);
                                cursor.getString(indexRobotMsgName);
                                cursor.getString(indexRobotPersonId);
                                messageEntity.sourceType = cursor.getString(indexRobotSourceType);
                                cursor.getString(indexDate7);
                                messageEntity.robotMsgId = cursor.getString(indexRobotMsgId);
                                messageEntity.personId = cursor.getString(indexDate3);
                                messageEntity.displayName = cursor.getString(indexDate4);
                                messageEntities.add(messageEntity);
                            }
                            cursor.close();
                        }
                        int len = messageEntities.size();
                        if (len > 0) {
                            RobotMessageEntity messageEntity = messageEntities.get(0);
                            if(len == 1) {
                                subTitle = getString(R.string.c_tips_msg_all_rm01_1, messageEntity.displayName);
                            } else if(len > 1) {
                                subTitle = getString(R.string.c_tips_msg_all_rm01_more, messageEntity.displayName, len - 1);
                            } else {
                                subTitle = "";
                            }
                        } else {
                            subTitle = "";
                        }
                        defaultIcon = R.drawable.ic_robot_recommend;
                        hasRecommend = true;
                    } else if ("8".equals(type)) {
                        time = time / 1000;
                        title = getString(R.string.cc_61_daily_news);
                        Context context = getActivity();
                        Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "8");
                        String[] projection = new String[] { "data3" };
                        // "LIMIT 1" is carried in the sort order, so only the newest type "8"
                        // row's data3 becomes the subtitle.
                        String sortOrder = "time DESC LIMIT 1";
                        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
                        if (cursor != null) {
                            String describe = null;
                            if (cursor.moveToFirst()) {
                                describe = cursor.getString(0);
                            }
                            cursor.close();
                            subTitle = describe;
                        } else {
                            subTitle = null;
                        }
                        defaultIcon = R.drawable.ic_today_news;
                    } else if ("10".equals(type)) {
                        title = getString(R.string.c_notification_title_cardupdate);
                        // No count query runs for type "10", so this row's unread count stays 0.
                        subTitle = getUpdateTipText();
                        // an update item exists, so no processed placeholder is added below
                        hasUpdate = true;
                        defaultIcon = R.drawable.im_robot_update;
                    } else if ("11".equals(type)) {
                        defaultIcon = R.drawable.private_message;
                        title = getString(R.string.cc_cm_16_private_msg);
                        ReceiverPrivateMsgEntity privateMsgEntity = null;
                        try {
                            // data1 holds JSON for a ReceiverPrivateMsgEntity. If parsing fails,
                            // the entity stays null and the subtitle stays null. Otherwise the
                            // first data entry's from_name and snd_content fill the subtitle.
                            privateMsgEntity = new ReceiverPrivateMsgEntity(new JSONObject(data.getString(3)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (privateMsgEntity != null) {
                            ReceiverPrivateMsgEntity.Data[] dataArray = privateMsgEntity.data;
                            if (dataArray != null && dataArray.length > 0) {
                                subTitle = getString(R.string.cc_cm_16_private_msg_received_content, dataArray[0].from_name,
                                        dataArray[0].snd_content);
                            }
                        }
                    }
                    // type3StatusProcess is passed for every type, not just "3". The time is
                    // converted here by multiplying by 1000.
                    NotificationItem notificationItem = new NotificationItem(
                            type,
                            type3StatusProcess,
                            times,
                            time * 1000, title, subTitle, defaultIcon);
                    notificationItems.add(notificationItem);
                }
            }

            // Simple mode gets no "processed" placeholder rows.
            if (!isSimpleMode) {
                //add old list.
                if (!hasOldList) {
                    Context context = getActivity();
                    Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "2");
                    String[] projection = new String[] { "_id" };
                    // Counts handled type "2" rows, skipping robot_sub_type 3 to match the
                    // loader's filter. At least one such row is needed before the placeholder is
                    // added.
                    String selection = "status_process=1 AND robot_sub_type!=3";
                    Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
                    int count = 0;
                    if (cursor != null) {
                        count = cursor.getCount();
                        cursor.close();
                    }
                    boolean hasRecordOld = count > 0;
                    if (hasRecordOld) {
                        String title = getString(R.string.cc_ecard10_old_card_update);
                        String subTitle = getString(R.string.c_text_msg_processed);
                        long time = MsgRecordUtil.getLatestTime(getActivity(), "2", 1);
                        // Placeholder rows use state -1 and an unread count of 0. Their time comes
                        // from MsgRecordUtil.getLatestTime for the type.
                        NotificationItem notificationItem = new NotificationItem(
                                "2", -1, 0, time * 1000, title, subTitle, R.drawable.im_robot_historyupdate);
                        notificationItems.add(notificationItem);
                    }

                }
                //add recommend.
                if (!hasRecommend && MsgRecordUtil.hasRecord(getActivity(), "7")) {
                    String title = getString(R.string.c_text_recommend_title);
                    String subTitle = getString(R.string.c_text_msg_processed);
                    long time = MsgRecordUtil.getLatestTime(getActivity(), "7", 1);
                    NotificationItem notificationItem = new NotificationItem(
                            "7", -1, 0, time * 1000, title, subTitle, R.drawable.ic_robot_recommend);
                    notificationItems.add(notificationItem);
                }
                //add update.
                if (!hasUpdate && MsgRecordUtil.hasRecord(getActivity(), "10")) {
                    String title = getString(R.string.c_notification_title_cardupdate);
                    String subTitle = getUpdateTipText();
                    // If no handled type "10" row is found, time stays -1, so the item gets -1000.
                    long time = -1;
                    //只获取最新一条数据的时间戳
                    Uri uri = MessageContract.CONTENT_URI;
                    String[] projection = new String[] { "time" };
                    String selection = "type='10' AND status_process=" + 1;
                    String sort = "status_process ASC,time DESC LIMIT 1";
                    Cursor cursor = getActivity().getContentResolver().query(uri, projection, selection, null, sort);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            time = cursor.getLong(0);
                        }
                        cursor.close();
                    }
                    NotificationItem notificationItem = new NotificationItem(
                            "10", -1, 0, time * 1000, title, subTitle, R.drawable.im_robot_update);
                    notificationItems.add(notificationItem);
                }
            }

            // Runs after every rebuild, which also posts a MessageCountEvent.
            scheduleRefresh();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Reusing onLoadFinished with null clears the grouped rows but still re-adds the
            // placeholder rows from direct queries and refreshes.
            onLoadFinished(loader, null);
        }

    }
}
