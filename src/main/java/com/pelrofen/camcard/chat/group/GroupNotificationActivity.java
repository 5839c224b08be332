package com.pelrofen.camcard.chat.group;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupAvatarLoader;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.notification.ApplyForGroupMsg;
import com.pelrofen.tianshu.imhttp.notification.CheckJoinMsg;
import com.pelrofen.tianshu.imhttp.notification.JoinGroupMsg;
import com.pelrofen.view.RoundRectImageView;
import app.callback.BundleListener;
import app.util.AppUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNotificationActivity extends ActionBarActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BundleListener {

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = null;
    private ListView listView = null;
    private NotificationAdapter adapter = null;
    ArrayList<NotificationItem> items = new ArrayList<GroupNotificationActivity.NotificationItem>();
    /**
     * 显示头像辅助类，所有用户用同一个
     */
    private AvatarLoader chatHelper = null;
    private HashMap<String, String> nameCache = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super class
        super.onCreate(savedInstanceState);
        // show activity
        setContentView(R.layout.ac_group_notification);
        this.chatHelper = AvatarLoader.getInstance(new Handler());
        LogAgent2.logEvent(100522);
        // find view
        this.listView = (ListView) this.findViewById(R.id.lv_group_notification);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        // adapter
        this.adapter = new NotificationAdapter(this, items);
        this.listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // super class
        super.onDestroy();
        // destroy loader
        getSupportLoaderManager().destroyLoader(110);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        final NotificationItem item = this.items.get(position);
        // pass variable
        final Intent intent;
        final NotificationItem notificationItem;
        final JoinGroupMsg joinGroupMsg;
        final CheckJoinMsg checkJoinMsg;
        final ApplyForGroupMsg applyForGroupMsg;
        // go detail
        switch(item.type) {
            case 12:
                applyForGroupMsg = new ApplyForGroupMsg(item.content);
                if(ChatHelper.hasLocalCard(applyForGroupMsg.uid, GroupNotificationActivity.this)) {
                    long contactId = ChatHelper.getContactIdByUserId(GroupNotificationActivity.this, applyForGroupMsg.uid);
                    if(contactId > 0) {
                        ChatCallbackHolder.getInstance().getCallbacks().viewCard(contactId);
                        return ;
                    }
                }

                intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(GroupNotificationActivity.this, Const.Enum_Jump_Intent.SHORT_CARD);
                intent.putExtra("EXTRA_USER_ID", applyForGroupMsg.uid);
                intent.putExtra("EXTRA_COMPANY_NAME", applyForGroupMsg.company);
                intent.putExtra("EXTRA_TITLE", applyForGroupMsg.position);
                intent.putExtra("EXTRA_PERSONAL_NAME", applyForGroupMsg.name);
                intent.putExtra("EXTRA_FROM_SOURCE", 4);
                intent.putExtra("EXTRA_DATA", new ApplyForGroupMsg(item.content));
                startActivity(intent);
                break;
            case 13:
                checkJoinMsg = new CheckJoinMsg(item.content);
                if(ChatHelper.hasLocalGroup(this, checkJoinMsg.gid)) {
                    String mCurrentUid = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
                    final int status = ChatHelper.getGroupState(
                            GroupNotificationActivity.this, checkJoinMsg.gid, mCurrentUid);
                    if (status == 0) {
                        intent = new Intent(GroupNotificationActivity.this, JoinGroupFragment.Activity.class);
                        intent.putExtra("EXTRA_GROUP_ID", checkJoinMsg.gid);
                        notificationItem = getNotificationItem(checkJoinMsg.gid);
                        if (notificationItem != null) {
                            intent.putExtra("EXTRA_JOIN_GROUP_MSG", new JoinGroupMsg(notificationItem.content));
                            intent.putExtra("EXTRA_JOIN_GROUP_TIME", item.time);
                        }
                        startActivity(intent);
                    } else if (status == 1) {
                        intent = new Intent(GroupNotificationActivity.this,
                                LocalGroupInfoFragment.Activity.class);
                        intent.putExtra("EXTRA_GROUP_ID", checkJoinMsg.gid);
                        intent.putExtra("EXTRA_SHOW_GOTO_CHAT", true);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(GroupNotificationActivity.this,
                            ServerGroupInfoFragment.Activity.class);
                    intent.putExtra("EXTRA_GROUP_ID", checkJoinMsg.gid);
                    intent.putExtra("EXTRA_APPLY_CHECK_MSG", checkJoinMsg.msg);
                    intent.putExtra("EXTRA_SHOW_APPLY_BTN", true);
                    intent.putExtra("EXTRA_FROM_TYPE", 3);
                    startActivity(intent);
                }
                break;
            case 3:
                joinGroupMsg = new JoinGroupMsg(item.content);
                String mCurrentUid = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
                final int status = ChatHelper.getGroupState(
                        GroupNotificationActivity.this, joinGroupMsg.gid, mCurrentUid);
                if(status == 0) {
                    intent = new Intent(GroupNotificationActivity.this, JoinGroupFragment.Activity.class);
                    intent.putExtra("EXTRA_GROUP_ID", joinGroupMsg.gid);
                    intent.putExtra("EXTRA_JOIN_GROUP_MSG", joinGroupMsg);
                    intent.putExtra("EXTRA_JOIN_GROUP_TIME", item.time);
                    startActivity(intent);
                } else if (status == 1) {
                    intent = new Intent(GroupNotificationActivity.this,
                            LocalGroupInfoFragment.Activity.class);
                    intent.putExtra("EXTRA_GROUP_ID", joinGroupMsg.gid);
                    intent.putExtra("EXTRA_SHOW_GOTO_CHAT", true);
                    startActivity(intent);
                } else {
                    intent = new Intent(GroupNotificationActivity.this,
                            ServerGroupInfoFragment.Activity.class);
                    intent.putExtra("EXTRA_GROUP_ID", joinGroupMsg.gid);
                    intent.putExtra("EXTRA_SHOW_APPLY_BTN", true);
                    intent.putExtra("EXTRA_FROM_TYPE", 3);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * get the join group notification item through gid
     */
    private NotificationItem getNotificationItem(String gid) {
        NotificationItem notificationItem = null;
        String where = "data1=? AND type=" + 3;
        String[] projection = {"_id", "content", "process_status", "data3", "time"};
        Cursor cursor = getContentResolver().query(CardContract.Notify.CONTENT_URI, projection, where,
                new String[] {String.valueOf(gid)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    long id = cursor.getLong(0);
                    String content = cursor.getString(1);
                    int status = cursor.getInt(2);
                    int allow = cursor.getInt(3);
                    long time = cursor.getLong(4);
                    JSONObject contentObject = new JSONObject(content);
                    notificationItem = new NotificationItem(id,
                            3, contentObject, status,
                            allow, time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return notificationItem;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        final NotificationItem item = this.items.get(position);
        // nothing
        if (item.type != 13
                && item.type != 12
                && item.type != 3) {
            return false;
        }
        // delete
        final long msgId = item.id;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.cc_630_delete_item_msg);
        builder.setNegativeButton(R.string.cancle_button, null);
        AppUtils.showDialogPositive(builder, R.string.ok_button,
                new DeleteNotificationClickListener(GroupNotificationActivity.this, msgId));
        return true;
    }

    // mark all group notifications with status 1
    @Override
    protected void onPause() {
        super.onPause();
        final ContentValues values = new ContentValues();
        values.put("status", 1);
        getContentResolver().update(CardContract.Notify.CONTENT_URI, values, "type IN (12,13,3)", null);
    }

    @Override
    protected void onResume() {
        // super class
        super.onResume();
        // load data
        if(this.loaderCallbacks == null) {
            this.loaderCallbacks = new NotificationLoaderCallbacks(this);
            this.getSupportLoaderManager().initLoader(110, null, this.loaderCallbacks);
        } else {
            this.getSupportLoaderManager().restartLoader(110, null, this.loaderCallbacks);
        }
        // clear
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
    }

    /**
     * load notifications
     */
    void loadNotifications(Cursor cursor) {
        // check cursor
        if(cursor == null) return ;
        // parser
        final int idColumnIndex = cursor.getColumnIndex("_id");
        final int typeColumnIndex = cursor.getColumnIndex("type");
        final int timeColumnIndex = cursor.getColumnIndex("time");
        final int statusColumnIndex = cursor.getColumnIndex("process_status");
        final int contentColumnIndex = cursor.getColumnIndex("content");
        final int dataColumnIndex = cursor.getColumnIndex("data3");
        // clean
        this.items.clear();
        // loop
        while(cursor.moveToNext()) {
            try {
                final long id = cursor.getLong(idColumnIndex);
                final int type = cursor.getInt(typeColumnIndex);
                final String content = cursor.getString(contentColumnIndex);
                final int status = cursor.getInt(statusColumnIndex);
                final int allow = cursor.getInt(dataColumnIndex);
                final long time = cursor.getLong(timeColumnIndex);
                final JSONObject contentObject = new JSONObject(content);
                final NotificationItem item = new NotificationItem(id, type, contentObject, status, allow, time);
                this.items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // notify data changed
        this.adapter.notifyDataSetChanged();
    }
    
    /**
     * 通知项数据
     */
    class NotificationItem {
        public long id;
        public int type;
        public JSONObject content;
        public int processStatus;
        public int result;
        public long time;

        public NotificationItem(final long id, final int type, final JSONObject content, final int status, final int allow, final long time) {
            this.id = id;
            this.type = type;
            this.content = content;
            this.processStatus = status;
            this.result = allow;
            this.time = time;
        }
    }

    /**
     * 通知列表适配器
     */
    class NotificationAdapter extends BaseAdapter {

        private LayoutInflater inflater =  null;
        private GroupAvatarLoader imageLoader  =  null;

        ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();

        public NotificationAdapter(Context context,
                ArrayList<NotificationItem> items) {
            super();

            this.items = items;

            this.inflater =  LayoutInflater.from(context);

            this.imageLoader = GroupAvatarLoader.getInstance(new Handler());
        }

        @Override
        public int getCount() {

            return this.items == null ? 0 : this.items.size();

        }

        @Override
        public Object getItem(int position) {
            return this.items == null ? null : this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            NotificationItem item = this.items == null ? null : this.items
                    .get(position);
            if (item != null) {
                switch (item.type) {
                case 12:
                    return 0;
                case 13:
                    return 1;
                case 3:
                    return 2;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NotificationItem item = this.items.get(position);


            ViewHolder viewHolder = null;

            if (convertView == null) {

                viewHolder = new ViewHolder();
                View view = null;
                switch (item.type) {
                case 12:
                    // apply
                    view = this.inflater.inflate(R.layout.group_notify_item_apply, parent, false);
                    break;
                case 13:
                    // check
                    view = this.inflater.inflate(R.layout.group_notify_item_check, parent, false);
                    break;
                default:
                    // invited
                    view = this.inflater.inflate(R.layout.group_notify_item_invited, parent, false);
                    break;
                }
                viewHolder.avatarView = (RoundRectImageView) view
                        .findViewById(R.id.img_user_head);
                viewHolder.messageView = (TextView) view
                        .findViewById(R.id.tv_msg);
                viewHolder.titleView = (TextView) view
                        .findViewById(R.id.tv_gname);

                switch (item.type) {
                case 12:
                    viewHolder.nameView = (TextView) view
                            .findViewById(R.id.tv_name);

                    viewHolder.statusView = (TextView) view
                            .findViewById(R.id.tv_status);
                    viewHolder.agreeButton = (TextView) view
                            .findViewById(R.id.btn_agree);
                    viewHolder.refuseButton = (TextView) view
                            .findViewById(R.id.btn_refuse);

                    break;
                case 13:
                    viewHolder.infoView = (TextView) view
                            .findViewById(R.id.tv_info);

                    break;
                case 3:
                    viewHolder.statusView = (TextView) view
                            .findViewById(R.id.tv_status);
                    viewHolder.agreeButton = (TextView) view
                            .findViewById(R.id.btn_agree);
                    break;
                }

                view.setTag(viewHolder);

                convertView = view;
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.avatarView.setAvatar(null, null, null);
            }

            String userNameKey = null;
            switch (item.type) {
            case 12:
                ApplyForGroupMsg applyForGroupMsg = new ApplyForGroupMsg(
                        item.content);
                String gname = GroupNotificationActivity.this.nameCache.get(applyForGroupMsg.gid);
                if(TextUtils.isEmpty(gname)) {
                    gname = ChatHelper.getGroupName(GroupNotificationActivity.this, applyForGroupMsg.gid);
                    GroupNotificationActivity.this.nameCache.put(applyForGroupMsg.gid, gname);
                }
                if(TextUtils.isEmpty(gname)) gname = applyForGroupMsg.gname;
                viewHolder.nameView.setText(applyForGroupMsg.name);
                AppUtils.setTextFromBuilder(
                        new StringBuilder()
                                .append(getString(R.string.cc_630_group_notifi_note))
                        , applyForGroupMsg.msg, viewHolder.messageView);
                viewHolder.titleView
                        .setText(GroupNotificationActivity.this
                                .getString(R.string.cc_630_group_notifi_join) + gname);
                userNameKey = Const.AVATAR_DIR + applyForGroupMsg.uid;
                GroupNotificationActivity.this.chatHelper.loadAvatar(
                        userNameKey, viewHolder.avatarView, applyForGroupMsg.gid, "uid",
                        applyForGroupMsg.uid, new GroupAvatarCallback(this, applyForGroupMsg.name));
                if (item.processStatus == 1) {
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    viewHolder.agreeButton.setVisibility(View.GONE);
                    viewHolder.refuseButton.setVisibility(View.GONE);
                    if (item.result == 1) {

                        viewHolder.statusView
                                .setText(R.string.cc_630_tips_agree);
                    } else {

                        viewHolder.statusView
                                .setText(R.string.cc_630_tips_refuse);
                    }
                } else {

                    viewHolder.statusView.setVisibility(View.GONE);
                    viewHolder.agreeButton.setVisibility(View.VISIBLE);
                    viewHolder.refuseButton.setVisibility(View.VISIBLE);
                    viewHolder.agreeButton.setTag(position);
                    viewHolder.agreeButton
                            .setOnClickListener(agreeListener);
                    viewHolder.refuseButton.setTag(position);
                    viewHolder.refuseButton
                            .setOnClickListener(refuseListener);
                }
                break;
            case 13:
                String infoStr = "";
                CheckJoinMsg msg = new CheckJoinMsg(item.content);
                if (msg.op == 1) {
                    infoStr = getString(R.string.cc_630_group_notifi_approve1, msg.gname);
                    viewHolder.infoView.setText(getString(R.string.cc_630_group_notifi_approve2, msg.name));
                } else {
                    infoStr = getString(R.string.cc_630_group_notifi_refuse1, msg.gname);
                    viewHolder.infoView.setText(getString(R.string.cc_630_group_notifi_refuse2, msg.name));
                }
                viewHolder.titleView.setText(infoStr);

                if (TextUtils.isEmpty(msg.msg)) {
                    viewHolder.messageView.setVisibility(View.GONE);
                } else {
                    AppUtils.setTextFromBuilder(
                            new StringBuilder()
                                    .append(getString(R.string.cc_630_group_notifi_note))
                            , msg.msg, viewHolder.messageView);
                    viewHolder.messageView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(msg.gid)) {
                    this.imageLoader.load(msg.gid, msg.group_pic_tag, viewHolder.avatarView,
                            new GroupJoinAvatarCallback(this, msg));
                } else {
                    viewHolder.avatarView.setTextAvatar(
                            ChatMediaUtils.getNameIndexKey(msg.gname), msg.gname);
                }
                break;
            case 3:
                JoinGroupMsg joinGroupMsg = new JoinGroupMsg(item.content);
                String gName = GroupNotificationActivity.this.nameCache.get(joinGroupMsg.gid);
                if(TextUtils.isEmpty(gName)) {
                    gName = ChatHelper.getGroupName(GroupNotificationActivity.this, joinGroupMsg.gid);
                    GroupNotificationActivity.this.nameCache.put(joinGroupMsg.gid, gName);
                }
                if (TextUtils.isEmpty(gName)) {
                    gName = joinGroupMsg.gname;
                }
                viewHolder.titleView.setText(gName);
                String invitedStr = getString(R.string.cc_630_group_notifi_content4,
                        joinGroupMsg.from_name, gName);
                viewHolder.messageView.setText(invitedStr);
                this.imageLoader.load(joinGroupMsg.gid, null, viewHolder.avatarView,
                        new GroupMemberAvatarCallback(this, gName));
                if (item.processStatus == 1) {
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    viewHolder.agreeButton.setVisibility(View.GONE);
                    if (item.result == 1) {
                        viewHolder.statusView
                                .setText(R.string.cc_630_tips_agree);
                    } else {
                        viewHolder.statusView
                                .setText(R.string.cc_630_tips_refuse);
                    }
                } else {
                    viewHolder.statusView.setVisibility(View.GONE);
                    viewHolder.agreeButton.setVisibility(View.VISIBLE);
                    viewHolder.agreeButton.setTag(position);
                    viewHolder.agreeButton.setOnClickListener(invitedAgreeListener);
                }
                break;

            }

            return convertView;
        }

        private class ViewHolder {
            RoundRectImageView avatarView;
            TextView nameView;
            TextView messageView;
            TextView titleView;
            TextView infoView;
            TextView agreeButton;
            TextView refuseButton;
            TextView statusView;
        }
    }

    class ProcessNotificationTask extends AsyncTask<String, Integer, Object> {
        private NotificationItem item = null;
        private  int action = 1;
        private String joinMessage = null;
        private String groupId = null;

        public ProcessNotificationTask(int action, String joinMessage, NotificationItem item) {
            this.item = item;
            this.action = action;
            this.joinMessage = joinMessage;
        }


        @Override
        protected Object doInBackground(String... params) {
            ApplyForGroupMsg applyForGroupMsg = new ApplyForGroupMsg(item.content);
            groupId = applyForGroupMsg.gid;
            String gname = GroupNotificationActivity.this.nameCache.get(groupId);
            if(TextUtils.isEmpty(gname)) {
                gname = ChatHelper.getGroupName(GroupNotificationActivity.this, groupId);
                GroupNotificationActivity.this.nameCache.put(groupId, gname);
            }
            if(TextUtils.isEmpty(gname))
                gname = applyForGroupMsg.gname;
            String currentUser = ChatHelper.getMyContactInfo().getName();
            Stoken token = BlockedIMApi.updateGroupMember(groupId, gname, applyForGroupMsg.uid,
                    joinMessage, action, currentUser, applyForGroupMsg.need_send_em);
            int retCode = -1;
            if (token != null) {
                retCode = token.ret;
            }
            return retCode;
        }

        @Override
        protected void onPostExecute(Object result) {
            Integer returnCode = (Integer) result;
            if (returnCode == 0) {
                long id = this.item.id;
                final ContentValues values = new ContentValues();
                values.put("process_status", 1);
                values.put("data3", this.action);
                final String where = "_id=" + id;
                getContentResolver().update(CardContract.Notify.CONTENT_URI, values, where, null);

            } else if (returnCode == 104) {
                Toast.makeText(GroupNotificationActivity.this, R.string.cc_630_no_permission,
                        Toast.LENGTH_SHORT).show();

            } else  if(returnCode == 105) {
                showMemberFullDialog(groupId);
            }
        }

    }

    @Override
    public void onBundle(int mAlertDialogCode, Bundle bundle) {
        if (mAlertDialogCode >= 0) {
            NotificationItem item = items.get(mAlertDialogCode);
            JoinGroupMsg joinGroupMsg = new JoinGroupMsg(item.content);
            new JoinGroupFragment.GroupActionTask(GroupNotificationActivity.this, 1,
                    joinGroupMsg.gid, -1, item.time, joinGroupMsg, false, false).execute();
        }
    }

    @Override
    public void onTimeout(int mAlertDialogCode) {

    }

    private void showMemberFullDialog(final String gid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cc_630_group_notifi_memberfull_popup_title);
        builder.setMessage(R.string.cc_630_group_notifi_memberfull_popup_content);
        builder.setNegativeButton(R.string.cancle_button, null);
        AppUtils.showDialogPositive(builder, R.string.cc_630_group_notifi_memberfull_popup_yes_btn, new OpenGroupInfoClickListener(GroupNotificationActivity.this, gid));
    }

    private View.OnClickListener invitedAgreeListener = new PrepareApplyClickListener(this);

    private View.OnClickListener agreeListener = new MemberActionClickListener(this);

    private View.OnClickListener refuseListener = new RefuseNotificationClickListener(this);
}
