package com.pelrofen.camcard.chat;

import androidx.loader.app.LoaderManager;

import androidx.appcompat.view.SupportMenuInflater;
import app.capture.BottomSheetBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.data.EmojiSpannableFactory;
import com.pelrofen.camcard.chat.group.CreateGroupTask;
import com.pelrofen.camcard.chat.group.GroupChatListFragment;
import com.pelrofen.camcard.chat.group.GroupNotificationActivity;
import com.pelrofen.camcard.chat.group.GroupUpdateRunnable;
import com.pelrofen.camcard.chat.group.JoinGroupFragment;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.TextMsgContentCache;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.TextMsg;
import com.pelrofen.tianshu.imhttp.group.CreateGroup;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

import app.util.AppUtils;
import app.cloud.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private LoaderManager.LoaderCallbacks<Cursor> conversationLoader = null;
    private LoaderManager.LoaderCallbacks<Cursor> unreadLoader = null;
    ListView listView = null;
    NotificationAdapter adapter = null;
    private AvatarLoader avatarLoader = null;
    private EmojiSpannableFactory spannableFactory = null;
    ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>(); // 待显示在Adapter中的
    ArrayList<NotificationItem> loadedNotifications = new ArrayList<NotificationItem>(); // 读到的
    
    NotificationItem selectedItem = null;
    NotificationItem pendingItem = null;
    View emptyView = null;
    private ContactInfo currentContact = null;
    private TextMsgContentCache draftManager = null;
    private ChatMessageLoader itemBinder = null;
    private InfoFlowViewHolderLoader infoFlowAdapterHelper = null;
    private ImageLoader2 infoFlowWatcher;
    private boolean pendingNoNameDialog = false;

    /**
     * Column indices must match the projection of the conversation cursor; index 5 is never read.
     */
    int idColumn = 0;
    int titleColumn = 1;
    int contentColumn = 2;
    int typeColumn = 3;
    int nameColumn = 4;
    int timeColumn = 6;
    int extraColumn1 = 7;
    int extraColumn2 = 8;
    int extraColumn3 = 9;
    int flagColumn = 10;

    private Handler handler = new NotificationHandler(this);
    private Runnable refreshRunnable = new RefreshListRunnable(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        spannableFactory = new EmojiSpannableFactory(getActivity());
        avatarLoader = AvatarLoader.getInstance(new Handler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK ends here, so the request codes below only act on
        // completed flows.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            default:
                return;
        }
        // Request code 1001 is the member picker started under 1002 below; 1002, 1003 and 1004
        // come from the dialogs shown in handleMenuClick.
        if (requestCode == 1001) {
            // create group
            JSONArray selectedArray;
            try {
                selectedArray = new JSONArray(data.getStringExtra("EXTRA_SELECTED_CARDS"));
                CreateGroup createGroup = new CreateGroup(null);
                // Slot 0 holds the current user and slots 1..n the picked cards, so 3 picked cards
                // give 4 members with JSON index i - 1 in slot i.
                GMember[] members = new GMember[selectedArray.length() + 1];
                getActivity();
                ContactInfo selfContact = ChatHelper.getMyContactInfo();
                members[0] = new GMember(0, selfContact.getUserId(),
                        null, null,
                        selfContact.getSyncCID(), selfContact.getName(),
                        selfContact.getCompany(), selfContact.getTitle());
                for (int i = 1; i <= selectedArray.length(); i++) {
                    members[i] = new GMember(
                            selectedArray.getJSONObject(i - 1));
                }
                createGroup.gmember = members;
                // The group is created on behalf of the current user, whose id sits in slot 0.
                String userId = members[0].uid;
                new CreateGroupTask(getActivity(), userId, false).execute(createGroup);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1002) {
            // The current user is excluded by both sync id key and user id, so it cannot be picked
            // as a member; nothing is preselected.
            ArrayList<String> excludeUserIds = new ArrayList<String>();
            // exclude self
            excludeUserIds.add(ChatHelper.parseSyncCid(
                    currentContact.getSyncCID()));
            ArrayList<String> preSelected = new ArrayList<String>();
            excludeUserIds.add(currentContact.getUserId());
            ImIntents.openSelectMembers(getActivity(), excludeUserIds, preSelected, 1001);
        } else if (requestCode == 1003) {
            startActivity(ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(getActivity(), Const.Enum_Jump_Intent.ROOMIN), null);
        } else if (requestCode == 1004) {
            startActivity(new Intent(getActivity(), GroupChatListFragment.Activity.class), null);
        } else if (requestCode == 1005) {
            startActivity(ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(getActivity(), Const.Enum_Jump_Intent.ROOMIN), null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        draftManager = TextMsgContentCache.getInstance();
        itemBinder = ChatMessageLoader.getInstance(getActivity(),
                new Handler());
        // Both loaders post to this fragment's handler and are cleared in onDestroy.
        infoFlowAdapterHelper = InfoFlowViewHolderLoader.getInstance(handler);
        infoFlowWatcher = ImageLoader2.getInstance(handler);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The more menu exists only outside the international version, so menu_more in
        // onOptionsItemSelected is only reachable there.
        if (!AppConfig.getInstance().isInternationalVersion()) {
            inflater.inflate(R.menu.menu_more_light, menu);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.listview_im_notification);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new NotificationAdapter(getActivity(), notifications);
        View footer = View.inflate(getActivity(), R.layout.list_footer, null);
        listView.addFooterView(footer);
        emptyView = view.findViewById(R.id.ll_empty);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        LoaderManager.getInstance(this).destroyLoader(1);
        LoaderManager.getInstance(this).destroyLoader(4);
        if (infoFlowAdapterHelper != null) {
            infoFlowAdapterHelper.clear();

        }
        if (infoFlowWatcher != null) {
            infoFlowWatcher.clearCache();
        }
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int pos, long id) {
        // The list has a footer, so pos can point past the last notification; subtracting the
        // header count gives the index into notifications, and the bounds check below drops footer
        // and header taps.
        int position = pos - listView.getHeaderViewsCount();
        ChatMessageLoader.MessageViewData viewInfo = (ChatMessageLoader.MessageViewData) view.getTag(R.id.simpleMessageEntity);
        if (position < 0 || position >= this.notifications.size()) {
            return;
        }

        NotificationItem n = notifications.get(position);
        int type = n.type;

        if (type == 1) {
            if (!ChatHelper.isLoggedIn()
                    && !ChatCallbackHolder.getInstance().getCallbacks().checkPermission(currentContact.getCardId(), getActivity())) {
                DialogFragment dialog = (DialogFragment) AppUtils
                        .createFragment(1, 1);
                dialog.show(getFragmentManager(),
                        "NotificationFragment_PreOperationDialogFragment");
            } else {
                // update sync info from IS server in a background thread
                if (!ChatHelper.isGroupMember(getActivity(),
                        n.groupId)) {
                    // If the user is not yet a member, group info is refreshed on a separate
                    // thread while the screen opens.
                    new Thread(new GroupUpdateRunnable(getActivity(),
                            n.groupId)).start();
                }
                // A member count of 0 sends the user to the join screen instead of opening the
                // group chat.
                if (viewInfo.memberCount == 0) {
                    Intent intent = new Intent(getActivity(),
                            JoinGroupFragment.Activity.class);
                    intent.putExtra("EXTRA_GROUP_ID", n.groupId);
                    intent.putExtra("EXTRA_SESSION_ID", n.sessionId);
                    intent.putExtra("EXTRA_USER_ID", currentContact.getUserId());
                    startActivity(intent, null);
                } else {
                    openGroupChat(getActivity(), n.groupId, n.sessionId);
                }
            }
        } else if (type == 0) {
            if (!ChatHelper.isLoggedIn()
                    && !ChatCallbackHolder.getInstance().getCallbacks().checkPermission(currentContact.getCardId(), getActivity())) {
                DialogFragment dialog = (DialogFragment) AppUtils
                        .createFragment(1, 1);
                dialog.show(getFragmentManager(),
                        "NotificationFragment_PreOperationDialogFragment");
            } else {
                ContactInfo contact = ChatHelper.getContactById(getActivity(),
                        n.sessionId);
                openChatDetail(getActivity(), contact, 0, id);
            }
        }
        // 点击群助手，进入详情或者系统消息
        else {
            // Tags are compared literally, so they must be spelled exactly as when the item was
            // created; any other tag goes to onSpecialItemClick.
            if (TextUtils.equals(n.sourceTag, "group_assistant")) {
                startActivity(new Intent(getActivity(), GroupNotificationActivity.class), null);
            } else if (TextUtils.equals(n.sourceTag, "system_notificatioon")) {
                startActivity(new Intent(getActivity(), SystemNotificationActivity.class), null);
            } else {
                onSpecialItemClick(n);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parentView, View view, int pos, long id) {
        int position = pos - listView.getHeaderViewsCount();
        if (position < 0 || position >= this.notifications.size()) {
            return true;
        }
        NotificationItem n = notifications.get(position);
        ChatMessageLoader.MessageViewData viewInfo = (ChatMessageLoader.MessageViewData) view.getTag(R.id.simpleMessageEntity);
        // A group row with no members has no delete dialog; the long press is still consumed.
        if (n.type == 1 && viewInfo.memberCount == 0) {
            return true;
        }
        if (n.type == 1 || n.type == 0) {
            String title = n.title;
            long sessionId = n.sessionId;
            AlertDialog.Builder b = new AlertDialog.Builder(this.getActivity());
            b.setTitle(title);
            b.setMessage(R.string.c_chat_session_delete);
            AppUtils.showDialogTwoButtons(b, R.string.ok_button, new ConfirmClickListener(this, sessionId),
                    R.string.cancle_button, null);
        }
        // 删除所有类型消息
        else {
            if (TextUtils.equals(n.sourceTag, "system_notificatioon")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.cc_630_group_intro_popup_title);
                builder.setMessage(R.string.cc_660_delete_all_msg_tips);
                AppUtils.showDialogTwoButtons(builder, R.string.ok_button, new DeleteTypesListener(this),
                        R.string.cancle_button, null);
            } else {
                onSpecialItemLongClick(n);
            }

        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        if (mi.getItemId() == R.id.menu_more) {
            MenuBuilder menu = new MenuBuilder(getActivity());
            SupportMenuInflater menuInflater = new SupportMenuInflater(getActivity());
            menuInflater.inflate(R.menu.menu_chats_list, menu);
            BottomSheetBuilder bottomSheetBuilder = new BottomSheetBuilder(getActivity(), 0);
            bottomSheetBuilder.setMode(1);
            bottomSheetBuilder.setBackgroundColor(R.color.color_white);
            bottomSheetBuilder.setMenu(menu);
            bottomSheetBuilder.setItemListener(new NotificationResultCallback(this));
            bottomSheetBuilder.build().show();

        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        int mode = ChatCallbackHolder.getInstance().getCallbacks().getStatus();
        Intent activityIntent = getActivity().getIntent();
        // The extra is removed right away so that later onResume calls, after returning from the
        // opened chat, do not open it again.
        if (activityIntent.getBooleanExtra("EXTRA_IM_NOTIFY", false)) {
            getActivity().getIntent().removeExtra("EXTRA_IM_NOTIFY");
            // Any mode other than 1 is treated as not logged in and opens the login screen with
            // request code 1.
            boolean noLogin = mode != 1;
            if (noLogin) {
                ImIntents.openLogin(this, 1);
            } else if (!ChatHelper.isLoggedIn()) {
                // no name, popup dialog
                pendingNoNameDialog = true;
            } else {
                long sessionId = activityIntent.getLongExtra("EXTRA_SESSION_ID", -1L);
                int sessionType = activityIntent.getIntExtra("EXTRA_SESSION_TYPE", -1);
                String targetId = activityIntent.getStringExtra("EXTRA_TARGET_ID");
                // Session type 1 means targetId is a group id; otherwise it is a user id, and an
                // unknown user still gets a ContactInfo carrying only that id.
                if (sessionType == 1) {
                    openGroupChat(getActivity(), targetId, sessionId);
                } else {
                    ContactInfo contact = ChatHelper.getContactInfo(getActivity(), targetId);
                    if (contact == null) {
                        contact = new ContactInfo();
                    }
                    contact.setUserId(targetId);
                    openChatDetail(getActivity(), contact, 0, sessionId);
                }
            }
        }
        if (pendingNoNameDialog) {
            pendingNoNameDialog = false;
            DialogFragment dialog = (DialogFragment) AppUtils
                    .createFragment(1, 1);
            ChatMediaUtils.logDebug("NotificationFragment", "------ mNoNameFromNotify");
            dialog.show(getFragmentManager(),
                    "NotificationFragment_PreOperationDialogFragment");
        }
        getActivity();
        currentContact = ChatHelper.getMyContactInfo();
        // Loader ids 1 and 4 must match the ones destroyed in onDestroy. The first resume creates
        // the conversation loader and later resumes restart it.
        if (mode == 1) {
            if (conversationLoader == null) {
                conversationLoader = new NotificationLoaderCallbacks(this);
                LoaderManager.getInstance(this).initLoader(1, null, conversationLoader);
            } else {
                LoaderManager.getInstance(this).restartLoader(1, null, conversationLoader);
            }
            if (unreadLoader == null) {
                unreadLoader = new NotificationLoaderCallbacks2(this);
                LoaderManager.getInstance(this).restartLoader(4, null, unreadLoader);
            } else {
                LoaderManager.getInstance(this).restartLoader(4, null, unreadLoader);
            }
        } else {
            // Without the logged-in mode no loaders run, so the loaded list and selection are
            // cleared and a refresh is scheduled.
            loadedNotifications.clear();
            selectedItem = null;
            scheduleRefresh();
        }
    }

    /**
     * Each item shows a dialog targeted at this fragment, and its request code decides what
     * onActivityResult opens next.
     */
    boolean handleMenuClick(int itemId) {
        if (itemId == R.id.menu_create_group_chat) {
            getActivity();
            LogAgent2.logAction(5810);
            DialogFragment dialog = (DialogFragment) ChatCallbackHolder.getInstance().getCallbacks().createFragment(
                    1, 2);
            dialog.setTargetFragment(this, 1002);
            dialog.show(getFragmentManager(),
                    "NotificationFragment_PreOperationDialogFragment");
            return true;
        } else if (itemId == R.id.menu_friends_list) {
            DialogFragment dialog = (DialogFragment) AppUtils
                    .createFragment(1, 0);
            dialog.setTargetFragment(this,
                    1004);
            dialog.show(getFragmentManager(),
                    "NotificationFragment_PreOperationDialogFragment");
            return true;
        } else if (itemId == R.id.menu_create_private_group_chat) {
            DialogFragment dialog = (DialogFragment) AppUtils
                    .createFragment(1, 2);
            dialog.setTargetFragment(this,
                    1003);
            dialog.show(getFragmentManager(),
                    "NotificationFragment_PreOperationDialogFragment");
            return true;
        }
        return false;
    }

    /**
     * Debounces refreshes: each call cancels the pending run and posts a new one 100 ms out, so a
     * burst of calls within 100 ms leads to a single refresh.
     */
    public synchronized void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 100L);
    }

    private void openGroupChat(Context from, String groupId, long sessionId) {
        Intent chat = AppUtils
                .intentWithStringExtra(from, ChatsDetailFragment.Activity.class,
                        "EXTRA_GROUP_ID", groupId);
        chat.putExtra("EXTRA_SESSION_TYPE", 1);
        chat.putExtra("EXTRA_SESSION_ID", sessionId);
        from.startActivity(chat);
    }

    private void openChatDetail(Context from, ContactInfo contact,
                                int sessionType, long sessionId) {
        Intent chat = new Intent(from, ChatsDetailFragment.Activity.class);
        chat.putExtra("EXTRA_CARD_INFO", contact);
        chat.putExtra("EXTRA_SESSION_TYPE", sessionType);
        chat.putExtra("EXTRA_SESSION_ID", sessionId);

        from.startActivity(chat);
    }

    // Reads the conversation rows of the cursor into loadedNotifications.
    static void readNotifications(NotificationFragment fragment, Cursor cursor) {
        // The list is rebuilt from scratch on every read, and a null cursor leaves it empty.
        fragment.loadedNotifications.clear();
        new ArrayList<NotificationItem>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int sessionId = cursor.getInt(fragment.idColumn);
                // The name column holds the group id, and the content column holds the avatar
                // path.
                String groupId = cursor.getString(fragment.nameColumn);
                int type = cursor.getInt(fragment.typeColumn);
                long timestamp = cursor.getLong(fragment.timeColumn);
                String title = cursor.getString(fragment.titleColumn);
                String avatarPath = cursor.getString(fragment.contentColumn);
                int subType = cursor.getInt(fragment.flagColumn);
                NotificationItem item = new NotificationItem(groupId, sessionId, timestamp,
                        avatarPath, title, subType, type);
                cursor.getString(fragment.extraColumn1);
                cursor.getInt(fragment.extraColumn2);
                cursor.getString(fragment.extraColumn3);
                fragment.loadedNotifications.add(item);
            }
        }
    }

    // Shows either the unread count badge or the new message dot.
    public void updateBadge(int unreadCount, boolean systemContent,
                            ViewHolder holder, int type, int unreadMentionedCount) {
        if (systemContent) {
            // System rows show a number badge, e.g. 7 shows "7" and 150 shows the ellipsis. Other
            // rows show only the red dot plus the permission icon.
            if (unreadCount > 99) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText("..."); // 超过99的，我们显示省略号。
            } else if (unreadCount > 0) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(unreadCount + "");
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            holder.flagView.setVisibility(View.GONE);
            holder.permissionView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
            if (unreadCount > 0) {
                holder.flagView.setVisibility(View.VISIBLE);
            } else {
                holder.flagView.setVisibility(View.GONE);
            }
            holder.permissionView.setVisibility(View.VISIBLE);
        }
        // A group row with no unread mentions always ends with the dot and no number, overriding
        // the choices made above.
        if (type == 1 && unreadMentionedCount == 0) {
            holder.flagView.setVisibility(View.VISIBLE);
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    public void bindContent(NotificationItem n, ChatMessageLoader.MessageViewData info, ViewHolder holder) {
        String content = info.text;
        // When reminders are off, info.type holds the unread count and is put in front of the
        // text, e.g. 3 uses the plural label with 3.
        if (!info.remindEnabled && info.type > 0) {
            int unreadSize = info.type;
            String unreadPrefix = getString(unreadSize > 1 ? R.string.c_im_unread_label_more : R.string.c_im_unread_label, unreadSize);
            content = unreadPrefix + content;
        }
        // Subtype 1 and a non-empty draft both replace the whole content, including any unread
        // prefix built above.
        if (n.subType == 1) {
            content = getString(R.string.cc_62_0202a, info.text);
        } else {
            TextMsg.Content draftContent = draftManager.get(n.sessionId);
            String draftMsg = draftContent != null ? draftContent.text : null;
            if (!TextUtils.isEmpty(draftMsg)) {
                content = getString(R.string.c_draft_input, draftMsg);
            }
        }
        // Content is parsed as HTML; an empty value clears the text so a recycled view does not
        // keep the previous row's text.
        if (!TextUtils.isEmpty(content)) {
            holder.contentView.setText(
                    Html.fromHtml(content),
                    TextView.BufferType.SPANNABLE);
        } else {
            holder.contentView.setText("");
        }
        // Views are recycled, so the warning icon is cleared for every state other than 3.
        if(info.state == 3)
            holder.contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);
        else
            holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void bindItem(Context context, NotificationItem n, ViewHolder holder) {
        if (n.type == 1) {
            // Group rows always use the group image path, whatever path the cursor gave.
            n.avatarPath = Const.ICON_DIR + n.groupId;
        }
        holder.titleView.setText(n.title);
        if (n.type == 0) {
            // The text avatar is a placeholder until an image loads.
            holder.avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(n.title), n.title);
            if (!TextUtils.isEmpty(n.groupId)) {
                String filePath = Const.ICON_DIR + n.groupId;
                // If the group image file exists it is used. Otherwise an existing avatar file is
                // copied there for later binds, while this bind keeps the old path.
                if (AppUtils.fileExists(filePath)) {
                    n.avatarPath = filePath;
                } else if (!TextUtils.isEmpty(n.avatarPath)) {
                    File file = new File(n.avatarPath);
                    if (file.exists()) {
                        ChatMediaUtils.copyFileSafely(n.avatarPath, filePath);
                    }
                }
                String flag = AppUtils.appendAndBuild(new StringBuilder(), n.groupId, "load_notification");
                infoFlowAdapterHelper.loadWithFlag(n.groupId, true, holder, n.groupId, flag, true, new ContactInfoCallback(this, n, context));
            }

            if (!TextUtils.isEmpty(n.avatarPath)) {
                String name = n.title;
                avatarLoader.displayAvatar(n.avatarPath,
                        holder.avatarView, new AvatarLoadCallback2(this, name));

            }
        } else if (n.type == 1) {
            if (TextUtils.isEmpty(n.avatarPath)) {
                holder.avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(n.title), n.title);
            } else {
                String name = n.title;
                avatarLoader.displayAvatar(n.avatarPath,
                        holder.avatarView, new AvatarLoadCallback2(this, name));
            }
        } else {
            // inSampleSize 2 decodes the icon at half width and height, a quarter of the pixels.
            if (n.iconResId > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                Bitmap icon = BitmapFactory.decodeResource(
                        getActivity().getResources(), n.iconResId,
                        options);
                holder.avatarView.setAvatar(icon, ChatMediaUtils.getNameIndexKey(n.title),
                        n.title);
            }

            // Special rows never show the warning icon, which a recycled view may still carry.
            holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    0);
        }
    }

    // can be override
    public ArrayList<NotificationItem> getNotifications() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    // can be override
    public void onSpecialItemClick(NotificationItem notificationItem) {
    }

    // can be override
    public void onSpecialItemLongClick(NotificationItem notificationItem) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    public static class NotificationItem {
        public String groupId;
        public long sessionId;
        public long timestamp;
        public String avatarPath;
        public String title;
        public int iconResId;

        // 可以公的字段
        public int sourceId = -1;
        public String sourceTag = "";
        public String content;
        /**
         * -1 marks an unread count that was never set.
         */
        public int unreadCount = -1;
        public int subType;
        /**
         * Type 0 is a one-to-one chat, 1 a group, and -1 a special row.
         */
        public int type = -1; // 是人还是群
        public int memberCount;
        public boolean isSystemContent;

        public NotificationItem(String groupId, int sessionId, long timestamp,
                                String avatarPath, String title, int subType,
                                int type) {
            this.groupId = groupId;
            this.sessionId = sessionId;
            this.timestamp = timestamp;
            this.avatarPath = avatarPath;
            this.title = title;
            this.subType = subType;
            this.type = type;

        }

        /**
         * Constructor for special rows such as the group assistant or system messages: no group or
         * session (-1), type -1, and always treated as system content.
         */
        public NotificationItem(String tag, int id, int memberCount,
                                long timestamp, String title, String content, int iconResId) {
            this.groupId = null;
            this.sessionId = -1;
            this.memberCount = memberCount;
            this.type = -1;
            this.timestamp = timestamp;
            this.avatarPath = null;
            this.title = title;
            this.content = content;
            this.unreadCount = -1;
            this.isSystemContent = true;
            this.sourceTag = tag;
            this.sourceId = id;
            this.iconResId = iconResId;
        }
    }

    class NotificationAdapter extends BaseAdapter {
        final NotificationFragment fragment = NotificationFragment.this;
        private Context context = null;
        private ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();

        public NotificationAdapter(Context context,
                                   ArrayList<NotificationItem> notifications) {
            this.context = context;
            // The adapter keeps a reference to the fragment's notifications list rather than a
            // copy, so changes to that list show up once the adapter is notified.
            this.items = notifications;
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return (items == null) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the session id, which is why onItemClick passes its id argument on to
            // openChatDetail as the session id for one-to-one rows.
            return (items == null) ? -1 : items.get(position).sessionId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.chats_list_item,
                        parent,
                        false);
                holder = new ViewHolder(convertView);
                holder.avatarView = (RoundRectImageView) convertView
                        .findViewById(R.id.img_chats_list_item_icon);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_chats_list_item_title);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.tv_chats_list_item_content);
                holder.contentView.setSpannableFactory(spannableFactory);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.tv_chats_list_item_time);
                holder.badgeView = (TextView) convertView
                        .findViewById(R.id.tv_chats_list_item_number);
                holder.flagView = (ImageView) convertView
                        .findViewById(R.id.img_chats_list_item_newmsg);
                holder.permissionView = (ImageView) convertView
                        .findViewById(R.id.img_permission_notify);
                holder.view = convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // mark the avatar view to be reloaded
                holder.avatarView.setAvatar(null, null, null);
            }

            NotificationItem n = items.get(position);
            if (n.timestamp > 0) {
                holder.timeView.setText(ChatHelper.formatTime(
                        context.getResources(), n.timestamp, false));
                holder.timeView.setVisibility(View.VISIBLE);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }

            // reset the avatar view's tag
            holder.avatarView.setTag(holder.avatarView.getId(), "");
            bindItem(context, n, holder);
            int type = n.type;
            // One-to-one (0) and group (1) rows are bound through itemBinder; special rows set
            // their badge and content here.
            if (type == 1 || type == 0) {
                itemBinder.loadHolder(n, convertView,
                        currentContact, new NotificationMessageCallback(this, n));
            } else {
                // Special rows keep their badge count in memberCount and their mention count in
                // unreadCount, so both are passed on under those names.
                updateBadge(n.memberCount, n.isSystemContent, holder, type,
                        n.unreadCount);
                if (!TextUtils.isEmpty(n.content)) {
                    holder.contentView.setText(
                            Html.fromHtml(n.content),
                            TextView.BufferType.SPANNABLE);
                } else {
                    holder.contentView.setText("");
                }
            }
            return convertView;
        }
    }

    static class ViewHolder extends InfoFlowViewHolderLoader.ViewHolder {
        public RoundRectImageView avatarView;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView; // Date
        public TextView badgeView; // 消息数字
        public ImageView flagView; // 新消息红点
        public ImageView permissionView; // 黄色叹号

        public ViewHolder(View view) {
            super(view);
        }
    }

    class TimeDescComparator implements Comparator {
        TimeDescComparator(NotificationResultCallback callback) {

        }

        public int compare(Object v1, Object v2) {
            NotificationItem n1 = (NotificationItem) v1;
            NotificationItem n2 = (NotificationItem) v2;
            long time1 = n1.timestamp;
            long time2 = n2.timestamp;
            // Sorts newest first: timestamps 200 and 100 compare to -1, so 200 comes first; equal
            // timestamps keep no set order.
            return (time1 > time2) ? -1 : ((time1 < time2) ? 1 : 0);
        }
    }

    /**
     * host activity for NotificationFragment
     *
     */
    public static class Activity extends ActionBarActivity {

        private NotificationFragment fragment = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            fragment = new NotificationFragment();
            // The activity's extras become the fragment's arguments.
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, fragment, null);
            ft.commit();
        }
    }
}
