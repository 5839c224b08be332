/*
 * Lets the user pick a target for a message: a recent chat session from a loader cursor, a friend,
 * or a group chosen from screens opened by the list's header. onCreate builds the message from the
 * fragment arguments, or from the hosting activity's share intent. The share intent can also
 * supply image URIs. A pick opens a confirm dialog. SendMessageTask then does the work on a
 * background thread: sendMessage uploads any media and sends, saveMessageRecord stores the local
 * record, and onSendFinished opens the chat or shows a toast before finishing the activity. The
 * fields message, shareUris, isShare and isSend are set in onCreate and read along that whole send
 * path.
 */
package com.pelrofen.camcard.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.group.GroupChatListFragment;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.imhttp.AudioMsg;
import com.pelrofen.tianshu.imhttp.CardMsg;
import com.pelrofen.tianshu.imhttp.FileMsg;
import com.pelrofen.tianshu.imhttp.InfoFlowMsg;
import com.pelrofen.tianshu.imhttp.LinkMsg;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.tianshu.imhttp.SharedLinkMsg;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.TextMsg;
import com.pelrofen.tianshu.imhttp.UploadResult;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;
import app.callback.BundleListener;
import app.cloud.AppConfig;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks come from two places. List rows go to onItemClick, and the header's friends and group
 * entries go to onClick. Both paths, and the results from the picker screens, end in
 * showRelayDialog with a session id and a session type: 0 for a user, 1 for a group.
 */
public class RecentChatList extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
    private ListView listView = null;
    RecentChatAdapter adapter = null;
    private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = null;
    private AvatarLoader chatHelper = null;
    /**
     * Template message that each pick copies through ChatHelper.createMessage. It stays null when
     * neither the arguments nor the share intent yield one, and onResume then finishes the
     * activity unless shareUris is set.
     */
    private AbstractMessge message = null;

    /**
     * With isShare, it makes sendMessage take the upload path and chooses the "share to" dialog
     * title.
     */
    private boolean isSend = false;

    /**
     * Narrowed to int and stored with the record only when the saved message is a ShareCardMsg.
     */
    private long sendCardId;
    /**
     * Shown in the confirm dialog text only for type 12 messages.
     */
    private String sendCardName;

    /**
     * When it is 1001, 1002 or 1003 and the message is type 12, onSendFinished opens the chat
     * screen even though this is not a share.
     */
    private int sendCardFrom;
    /**
     * Set only by the custom share-to-contact action. It stops onSendFinished from opening the
     * chat screen after a share.
     */
    private boolean isShareToContact = false;

    /**
     * Kept so repeated onResume calls reuse one dialog instead of stacking new ones; isAdded
     * guards against showing it twice.
     */
    private DialogFragment preOperationDialog = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is built here with a Handler on the main thread. bindView uses it only after
        // the cursor arrives, and that happens after onResume starts the loader.
        chatHelper = AvatarLoader.getInstance(new Handler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes from the friends header entry and 101 from the group entry, both
        // set in onClick.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 100 ) {
                if (null != data) {
                    // A missing extra gives -1, which the contact lookup receives as is; a null
                    // contact ends the handling silently.
                    long contactId = data.getLongExtra("contact_id", -1);
                    ContactInfo contactInfo = ChatCallbackHolder.getInstance().getCallbacks().getContactInfo(contactId);
                    if (contactInfo != null) {
                        // The session id is narrowed to int. A negative value makes
                        // saveMessageRecord create the session before storing the message.
                        int sessionId = (int) ChatHelper.getSessionId(getActivity(),contactInfo.getUserId());
                        // User targets get the contact's id and name with a null group id, plus
                        // session type 0 and the contact; group targets below pass only the gid
                        // and type 1.
                        showRelayDialog(ChatHelper.createMessage(getActivity(), message, contactInfo.getUserId(), contactInfo.getName(), null),
                                sessionId, 0, contactInfo, null);
                    }
                }
            } else if (requestCode == 101) {
                if (null != data) {
                    GroupInfo.GroupInfoData groupInfo = (GroupInfo.GroupInfoData) data.getSerializableExtra("EXTRA_GROUP_INFO");
                    // Both a null group and an empty gid drop the result without any feedback.
                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.gid)) {
                        int sessionId = (int) ChatHelper.getSessionId(getActivity(), groupInfo.gid);
                        showRelayDialog(ChatHelper.createMessage(getActivity(), message, null, null, groupInfo.gid),
                                sessionId, 1, null, groupInfo);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These arguments are the hosting activity's intent extras, copied in by
        // Activity.onCreate.
        Bundle args = getArguments();
        if (args != null) {
            String messageInfo = args.getString("EXTRA_MESSAGE_INFO");
            sendCardFrom = args.getInt("EXTRA_SEND_CARD_FROM");
            if (!TextUtils.isEmpty(messageInfo)) {
                try {
                    // A parse failure is only logged and leaves message null, so the share intent
                    // check below runs instead.
                    message = AbstractMessge.parseInternal(new JSONObject(messageInfo));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            isSend = args.getBoolean("EXTRA_IS_SEND", false);
            sendCardId = args.getLong("EXTRA_SEND_CARD_ID");
            sendCardName = args.getString("EXTRA_SEND_CARD_NAME");
            // The activity's share intent is consulted only when the arguments carried no usable
            // message.
            if (message == null) {
                Intent intent = getActivity().getIntent();
                try {
                    String action = intent.getAction();
                    String type = intent.getType();
                    if (Intent.ACTION_SEND.equals(action) && type != null) {
                        // isShare is set for any typed ACTION_SEND, even when the type matches
                        // neither branch below and message stays null.
                        isShare = true;
                        if (type.startsWith("image/")) {
                            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                                Parcelable uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                if (uri != null) {
                                    shareUris = new ArrayList<Parcelable>();
                                    shareUris.add(uri);
                                    // An empty FileMsg acts as a placeholder. SendMessageTask.run
                                    // gives it a fresh msg_id per URI, and uploadMessageFile fills
                                    // its content.
                                    message = new FileMsg(null, 0, 0, 0);
                                }
                            }
                        }else if (type.startsWith("text/")) {
                            // The text is read from the arguments, which hold the same extras as
                            // the activity intent.
                            String text = args.getString(Intent.EXTRA_TEXT);
                            message = new TextMsg(text, null, "0");
                        }
                    }else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                        isShare = true;
                        if (type.startsWith("image/")) {
                            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                                // All streamed images go into shareUris; SendMessageTask sends one
                                // message per URI.
                                ArrayList<Parcelable> uri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                shareUris = uri;
                                message = new FileMsg(null, 0, 0, 0);
                            }
                        }
                    } else if("com.pelrofen.camcard.ACTION_SHARE_TO_CONTACT".equals(action)){
                        isShareToContact = true;
                        isShare = true;
                        String shareTitle = args.getString("web_title");
                        String shareThumb = args.getString("web_thumb");
                        String shareSummary = args.getString("web_description");
                        String shareUrl = args.getString("web_url");
                        message = new SharedLinkMsg(shareTitle,shareThumb,shareSummary,shareUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_chat_list, null);
        listView = (ListView) view.findViewById(R.id.lv_recent_chat_list);
        listView.setOnItemClickListener(this);
        // add headview
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.recent_chat_headview, null);
        headView.findViewById(R.id.tv_recent_header_friends).setOnClickListener(this);
        // The group entry is clickable only outside the international version and is removed from
        // layout there.
        if(!AppConfig.getInstance().isInternationalVersion()){
            headView.findViewById(R.id.tv_recent_header_group).setOnClickListener(this);
        }else{
            headView.findViewById(R.id.tv_recent_header_group).setVisibility(View.GONE);
        }

        listView.addHeaderView(headView);
        // add footview
        listView.addFooterView(new TextView(getActivity()));

        // The adapter starts with no cursor and empty from/to mappings, so bindView does all the
        // binding. The loader callbacks supply the cursor later.
        adapter = new RecentChatAdapter(getActivity(), R.layout.recent_chat_list_item, null, new String[]{}, new int[]{});
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        // Loader id 1 is the same id onResume starts and restarts.
        LoaderManager.getInstance(this).destroyLoader(1);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headviewCount = listView.getHeaderViewsCount();
        // Position counts the header. With one header view, position 1 becomes itemPosition 0, the
        // first cursor row; the header itself gives -1 and is ignored.
        int itemPosition = position - headviewCount;
        // A negative id comes from getItemId when the cursor cannot reach the row. It also rules
        // out the footer.
        if (itemPosition < 0 || id < 0) {
            return;
        }
        if (ChatHelper.isLoggedIn()) {
            // The row's type column picks the target: 0 for a user, 1 for a group. Other values do
            // nothing.
            int type = adapter.getChatType(itemPosition);
            if (type == 0) { // user
                // The row's target id and title become the recipient of the copied message.
                AbstractMessge msg = ChatHelper.createMessage(getActivity(), message, adapter.getTargetId(itemPosition), adapter.getTitle(itemPosition), null);
                ContactInfo contactInfo = ChatHelper.getContactById(getActivity(), id);
                // When no stored contact matches, a minimal contact is built from the message's
                // recipient. sendMessage then routes on its user id, card id and source fields.
                if (contactInfo == null) {
                    contactInfo = new ContactInfo();
                    contactInfo.setUserId(""+msg.to_uid);
                    contactInfo.setName(msg.to_name);
                    String userId = adapter.getUserId(itemPosition);
                    if (!TextUtils.isEmpty(userId)) {
                        int sourceType = adapter.getSourceType(itemPosition);
                        String sourceData = adapter.getSourceData(itemPosition);
                        // The session's source (1 a group member, 2 and 3 a card sent or received)
                        // goes on with the contact, as the chat screen reads it.
                        if ((sourceType == 1 || sourceType == 2 || sourceType == 3)
                                && !TextUtils.isEmpty(sourceData)) {
                            contactInfo.setSourceType(sourceType);
                            contactInfo.setSourceData(sourceData);
                        }
                    }
                }

                // The row id is the session's _id, passed on as an existing session so
                // saveMessageRecord adds to it instead of creating one.
                showRelayDialog(msg, (int)id, 0, contactInfo, null);
            }else if (type == 1) { // group
                String groupId = adapter.getTargetId(itemPosition);
                // The group is looked up from the row's target id, and the dialog later reads its
                // gname.
                GroupInfo.GroupInfoData groupInfo = ChatHelper.getGroupById(getActivity(), groupId);
                AbstractMessge msg = ChatHelper.createMessage(getActivity(), message, null, null, groupId);
                showRelayDialog(msg, (int)id, 1, null, groupInfo);
            }
        }else {
            ((DialogFragment) AppUtils.createFragment(1, 1))
                    .show(getFragmentManager(), "RecentChatList_PreOperationDialogFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With nothing to send, the screen closes at once, before any dialog or loader.
        if (message == null && shareUris == null) {
            getActivity().finish();
            return;
        }
        // While the callbacks report a status other than 1, or the user is not logged in, only the
        // dialog is shown and no loader starts.
        if(ChatCallbackHolder.getInstance().getCallbacks().getStatus() != 1 || !ChatHelper.isLoggedIn()) {
            if (preOperationDialog == null) {
                preOperationDialog = (DialogFragment) AppUtils.createFragment(1, 1);
            }
            if (!preOperationDialog.isAdded()) {
                preOperationDialog.show(getFragmentManager(), "RecentChatList_PreOperationDialogFragment");
            }
        }else {
            // The first resume creates the callbacks and starts loader 1. Later resumes restart
            // it, so the list is queried again after returning from the picker screens.
            if (cursorCallbacks == null) {
                cursorCallbacks = new RecentChatsLoaderCallbacks(this);
                LoaderManager.getInstance(this).initLoader(1, null, cursorCallbacks);
            }else {
                LoaderManager.getInstance(this).restartLoader(1, null, cursorCallbacks);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ChatHelper.isLoggedIn()) {
            int id = v.getId();
            // Both pickers open in choice mode. The picked contact or group comes back through
            // onActivityResult under code 100 or 101.
            if (id == R.id.tv_recent_header_friends) {
                Intent intent = new Intent(getActivity(), FriendsListFragment.Activity.class);
                intent.putExtra("EXTRA_FRIENDS_TYPE", 0);
                intent.putExtra("EXTRA_CHOICE_MODE", true);
                startActivityForResult(intent, 100, null);
            } else if (id == R.id.tv_recent_header_group) {
                Intent intent = new Intent(getActivity(), GroupChatListFragment.Activity.class);
                intent.putExtra("EXTRA_CHOICE_MODE", true);
                startActivityForResult(intent, 101, null);
            }
        } else {
            ((DialogFragment) AppUtils.createFragment(1, 1))
                    .show(getFragmentManager(), "RecentChatList_PreOperationDialogFragment");
        }
    }

    private void showRelayDialog(final AbstractMessge message, final int sessionId, final int sessionType, final ContactInfo contactInfo, final GroupInfo.GroupInfoData groupInfo) {
        // Only session types 0 and 1 set a name; any other type leaves it empty in the dialog
        // text.
        String targetName = "";
        if (sessionType == 0) {
            targetName = message.to_name;
        }else if (sessionType == 1) {
            targetName = groupInfo.gname;
        }
        // Shares and sends use the "share to" title, and plain forwards use the relay title.
        int title = (isShare || isSend) ? R.string.c_im_title_share_to : R.string.c_im_chat_more_relay;
        String content = getString(R.string.c_im_relay_msg, targetName);

        // A type 12 message (a ShareCardMsg in sendMessage) replaces both the title and the text
        // with the card-sharing wording, using sendCardName.
        if (message.type == 12) {
            title = R.string.cc_ecard_share_card;
            content = getString(R.string.cc_ecard_share_card_message, sendCardName, targetName);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(content);
        // OK hands every argument to ForwardClickListener. Cancel has no listener and only closes
        // the dialog.
        AppUtils.showDialogTwoButtons(builder,
                R.string.ok_button, new ForwardClickListener(this,message, sessionId, sessionType, contactInfo, groupInfo),
                R.string.cancle_button, null);
    }

    /**
     * The column indexes are fixed, so the loader's projection must keep this order: _id, name,
     * icon, type, target id, then card id at 6 and source type and data at 7 and 8. The adapter
     * never reads column 5.
     */
    class RecentChatAdapter extends SimpleCursorAdapter {
        private int idColumnIndex = 0;
        private int nameColumnIndex = 1;
        private int avatarColumnIndex = 2;
        private int typeColumnIndex = 3;
        private int targetIdColumnIndex = 4;
        private int cardIdColumnIndex = 6;
        private int sourceTypeColumnIndex = 7;
        private int sourceDataColumnIndex = 8;

        public RecentChatAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }
        /**
         * Every getter moves the shared cursor to the row. When there is no cursor or the move
         * fails, it returns a default: 0 here, which callers treat as a user row.
         */
        public int getChatType(int position) {
            if (null != getCursor() && getCursor().moveToPosition(position)) {
                return getCursor().getInt(typeColumnIndex);
            }
            return 0;
        }

        public String getSourceData(int position){
            if (null != getCursor() && getCursor().moveToPosition(position)) {
                return getCursor().getString(sourceDataColumnIndex);
            }
            return "";
        }
        public String getUserId(int position) {
            if (null != getCursor() && getCursor().moveToPosition(position)) {
                return getCursor().getString(cardIdColumnIndex);
            }
            return "";
        }
        /**
         * The -1 fallback matches none of the source types 1 to 3 that onItemClick copies into the
         * contact.
         */
        public int getSourceType(int position){
            if (null != getCursor() && getCursor().moveToPosition(position)) {
                return getCursor().getInt(sourceTypeColumnIndex);
            }
            return -1;
        }
        public String getTargetId(int position) {
            if (null != getCursor() && getCursor().moveToPosition(position)) {
                return getCursor().getString(targetIdColumnIndex);
            }
            return "";
        }

        public String getTitle(int position){
            if (null != getCursor() && getCursor().moveToPosition(position)) {
                return getCursor().getString(nameColumnIndex);
            }
            return "";
        }

        @Override
        public long getItemId(int position) {
            if (null != getCursor() && getCursor().moveToPosition(position)) {
                return getCursor().getLong(idColumnIndex);
            }
            return -1;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            int position = cursor.getPosition();
            ViewHolder viewHolder = null;
            // The holder is cached in the view's tag so later binds skip the findViewById calls.
            if (view.getTag(R.id.item_recent_chat_list) == null) {
                viewHolder = new ViewHolder();
                viewHolder.avatarView = (RoundRectImageView) view.findViewById(R.id.img_recent_chat_list_avatar);
                viewHolder.contentView = (TextView) view.findViewById(R.id.tv_recent_chat_list_content);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }
            int type = cursor.getInt(typeColumnIndex);

            String avatarUrl = null;
            int sessionId = cursor.getInt(idColumnIndex);
            String targetId = cursor.getString(targetIdColumnIndex);
            avatarUrl = cursor.getString(avatarColumnIndex);
            // Group avatars are never stored in the row; the path is built from the thumbnail
            // directory and the group id.
            if (type == 1) {
                avatarUrl = Const.imThumbDir + targetId;
            }else {
                // User avatars are looked up again on every bind. When the path differs from the
                // row's icon column, the Session row with this _id is updated to it, so the next
                // load reads the same value. This update runs on the main thread during binding.
                String path = ChatHelper.getAvatarPath(getActivity(), targetId);
                if (!TextUtils.equals(avatarUrl, path)) {
                    ContentValues contentValues = AppUtils.contentValuesOf("icon", path);
                    String where = AppUtils.concatStringInt("_id=", sessionId);
                    getActivity().getContentResolver().update(CardContract.Session.CONTENT_URI, contentValues, where , null);
                    avatarUrl = path;
                }
            }

            String title = cursor.getString(nameColumnIndex);
            // With no avatar path, a text avatar is drawn from the title and its index key.
            // Otherwise the loader fetches the image, and the callback gets the title.
            if (TextUtils.isEmpty(avatarUrl)) {
                viewHolder.avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(title), title);
            } else {
                chatHelper.displayAvatar(avatarUrl,
                        viewHolder.avatarView,
                        new AvatarTargetCallback(title));
            }
            viewHolder.contentView.setText(title);
        }
    }


    static class ViewHolder {
        public RoundRectImageView avatarView;
        public TextView contentView;
    }

    /**
     * Carries one send job from the confirm dialog to the background thread and back. The Handler
     * binds to the Looper of the thread that constructs the task, and onSendFinished runs there
     * through RecentChatItemRunnable.
     */
    class SendMessageTask implements Runnable {

        private Context context  = null;
        private AbstractMessge message = null;
        private ArrayList<Parcelable> shareUris = null;
        private Handler handler = null;
        /**
         * A negative value means no session exists yet. run replaces it with the session that
         * saveMessageRecord created.
         */
        private long sessionId = -1;
        private int sessionType = 0;
        private ContactInfo contactInfo = null;
        private GroupInfo.GroupInfoData groupInfo = null;
        private ProgressDialog2 progressDialog = null;

        public SendMessageTask(Context context, AbstractMessge message, int sessionId, int sessionType, ContactInfo contactInfo,
                GroupInfo.GroupInfoData groupInfo, ArrayList<Parcelable> shareUris) {
            this.context = context;
            this.message = message;
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.contactInfo = contactInfo;
            this.groupInfo = groupInfo;
            this.shareUris = shareUris;
            handler = new Handler();
        }

        /**
         * The progress dialog is shown before the thread starts, and onSendFinished dismisses it.
         * Priority 4 is one step below Thread.NORM_PRIORITY.
         */
        public void start(){
            progressDialog = new ProgressDialog2(context);
            progressDialog.setMessage(getString(R.string.c_im_msg_sending));
            progressDialog.show();
            Thread thread = new Thread(this);
            thread.setPriority(4);
            thread.start();
        }

        @Override
        public void run() {
            int result = 0;
            if (shareUris != null) {
                // One message object is reused for every URI. Each pass gives it a new msg_id, and
                // uploadMessageFile rewrites its content, so each stored record holds that pass's
                // file. Only the last pass's result reaches onSendFinished.
                for (Object object : shareUris) {
                    message.msg_id = IdGenerator.generateId();
                    Uri uri = (Uri) object;
                    result = sendMessage(context, sessionType, message, uri, isShare || isSend, contactInfo);
                    saveMessageRecord(context, sessionId, sessionType, result, message, contactInfo, groupInfo);
                    // saveMessageRecord gets sessionId by value, so a session it creates is not
                    // visible here. It is read back by target id, which makes later URIs and the
                    // chat screen use the same session.
                    if (sessionId < 0) {
                        sessionId = ChatHelper.getSessionId(getActivity(), sessionType == 0 ? ""+message.to_uid : groupInfo.gid);
                    }
                }
            }else {
                result = sendMessage(context, sessionType, message, null, isShare || isSend, contactInfo);
                saveMessageRecord(context, sessionId, sessionType, result, message, contactInfo, groupInfo);
                if (sessionId < 0) {
                    sessionId = ChatHelper.getSessionId(getActivity(), sessionType == 0 ? ""+message.to_uid : groupInfo.gid);
                }
            }
            // The result is posted so that onSendFinished, which touches the dialog and the
            // activity, runs on the handler's thread.
            handler.post(new RecentChatItemRunnable(this,result));
        }

        protected void onSendFinished(Integer result) {
            try {
                // The dismissal is wrapped because the dialog's window may be gone by the time the
                // send ends.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a share other than share-to-contact, the chat with the target opens. A user
            // chat also gets the contact, and a group chat gets its gid; CLEAR_TOP reuses an
            // existing chat screen in the stack.
            if (isShare && !isShareToContact) {
                Intent intent = new Intent(getActivity(), ChatsDetailFragment.Activity.class);
                intent.putExtra("EXTRA_SESSION_ID",  sessionId);
                intent.putExtra("EXTRA_SESSION_TYPE", sessionType);
                if (sessionType == 0) {
                    intent.putExtra("EXTRA_CARD_INFO", contactInfo);
                }else if (sessionType == 1) {
                    intent.putExtra("EXTRA_GROUP_ID", groupInfo.gid);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent, null);
            } else {
                // Outside shares, only a card share started from sources 1001 to 1003 opens the
                // chat. The toast shows either way: the shared text for result 0, and the failure
                // text for anything else.
                if ((sendCardFrom == 1001
                        || sendCardFrom == 1002
                        || sendCardFrom == 1003)
                        && message.type == 12) {
                    Intent intent = new Intent(getActivity(), ChatsDetailFragment.Activity.class);
                    intent.putExtra("EXTRA_SESSION_ID",  sessionId);
                    intent.putExtra("EXTRA_SESSION_TYPE", sessionType);
                    if (sessionType == 0) {
                        intent.putExtra("EXTRA_CARD_INFO", contactInfo);
                    }else if (sessionType == 1) {
                        intent.putExtra("EXTRA_GROUP_ID", groupInfo.gid);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent, null);
                }
                AppUtils.showFragmentToast(RecentChatList.this,
                        result == 0 ? R.string.cc_ecard_card_has_shared : R.string.c_tips_msg_send_failed, Toast.LENGTH_SHORT);
            }
            // The activity finishes after every send, whatever the result.
            getActivity().finish();
        }
    }

    /**
     * Copies a device image into the chat directories under a temporary LOCAL_ name, uploads it,
     * and then moves the copies to the server's file name. The message's content is updated at
     * each step. A nonzero upload ret is returned at once, and the LOCAL_ copies stay where they
     * are.
     */
    int uploadMessageFile(AbstractMessge message, Context context, String fileUri) throws BaseException{
        // a picture is kept where the chat's rows and picture viewer read it, as the chat's own sending does
        String fileDir = message.type == 1 ? Const.imOriginalDir : Const.FILE_DIR;
        ChatMediaUtils.ensureDirectory(fileDir);
        ChatMediaUtils.ensureDirectory(Const.imThumbDir);
        // The name begins with LOCAL_ and ends with .jpg; the full copy and the thumbnail share
        // it, in different directories.
        String fileName = AppUtils.appendIdAndString(new StringBuilder().append("LOCAL_"), ".jpg");
        String filePath = AppUtils.buildStringTwo(new StringBuilder(), fileDir, fileName);
        String thumbPath = AppUtils.buildStringTwo(new StringBuilder(), Const.imThumbDir, fileName);

        // The full copy is produced from the source with 1280 and 50. Only pictures get a second
        // copy with 320 for the thumbnail.
        ChatMediaUtils.compressImageCached(1280.0F,
                fileUri,
                filePath,
                50);
        if (message.type == 1) {
            ChatMediaUtils.compressImageCached(320.0F,
                    fileUri,
                    thumbPath,
                    50);
        }

        // The content first points at the local copy. A FileMsg gets the copy's byte size and its
        // width and height, read from filePath.
        if (message.type == 1) {
            FileMsg fileMessage = (FileMsg)message;
            long fileSize = new File(AppUtils.buildStringTwo(
                    new StringBuilder(), fileDir, fileName)).length();
            int[] size = ChatMediaUtils.getImageSize(filePath);
            fileMessage.content = new FileMsg.Content(fileName, fileSize, size[0], size[1]);
        } else if (message.type == 10) {
            SharedLinkMsg linkMsg = (SharedLinkMsg) message;
            linkMsg.content.icon = fileName;
        }else if (message.type == 11) {
            InfoFlowMsg infoFlowMsg = (InfoFlowMsg) message;
            infoFlowMsg.content.icon = fileName;
            // For a post, the source was the thumbnail directory file that sendMessage built from
            // the icon, and it is deleted once copied.
            new File(fileUri).delete();
        }

        // The upload always sends the full copy, not the thumbnail.
        UploadResult uploadResult = BlockedIMApi.uploadMessageFile(filePath, null);
        int code = uploadResult.ret;
        if (code != 0) {
            return code;
        }

        // After a successful upload, the server's name replaces the local one in the URL or icon
        // field that matches the type.
        String newFileName = uploadResult.data.file_name;
        if (message.type == 1) {
            ((FileMsg)message).content.url = newFileName;
        } else if (message.type == 10) {
            ((SharedLinkMsg)message).content.icon = newFileName;
        }else if (message.type == 11) {
            ((InfoFlowMsg)message).content.icon = newFileName;
        }

        File oriFile = new File(filePath);
        File newFile = new File(AppUtils.buildStringTwo(
                new StringBuilder(), fileDir, newFileName));
        // The full copy is renamed within its own directory to the server name, except for posts.
        if (message.type != 11) {
            oriFile.renameTo(newFile);
        }else {
            // a post's picture goes where its row reads it, as the chat's own sending of a post does
            File newFileThumb = new File(AppUtils.buildStringTwo(
                    new StringBuilder(), Const.imOriginalDir, newFileName));
            oriFile.renameTo(newFileThumb);
        }

        // A picture's thumbnail is renamed to the server name too, so both copies are found by the
        // name the message now carries.
        if (message.type == 1) {
            File oriFileThumb = new File(thumbPath);
            File newFileThumb = new File(AppUtils.buildStringTwo(
                    new StringBuilder(), Const.imThumbDir, newFileName));
            oriFileThumb.renameTo(newFileThumb);
        }
        return code;
    }

    /**
     * Returns 0 on success, -100 when the media is rejected (saveMessageRecord then saves
     * nothing), and -1 or a server or exception code otherwise. With upload set, files come from
     * the device and go through uploadMessageFile. Without it, the forwarded message's own local
     * files are uploaded when still local.
     */
    private int sendMessage(Context context, int sessionType, AbstractMessge message, Uri media, boolean upload, ContactInfo cardInfo) {
        int code = -1;
        // link messages are sent as a converted copy; the time is stored on the original
        AbstractMessge messageToSend = message;
        Stoken token = null;
        try {
            if (upload) {
                String uri = null;
                if (media != null) {
                    uri = ChatMediaUtils.getFilePathFromUri(getActivity(), media);
                    // Media whose path cannot be resolved, or that lies inside the app's data
                    // directory, is rejected before any upload.
                    if (TextUtils.isEmpty(uri) || isInAppDataDir(context, uri)) {
                        return -100;
                    }
                }else {
                    if (message.type == 10) {
                        uri = ((SharedLinkMsg) message).content.icon;
                        // A link thumb is kept only if it is an existing image file outside the
                        // app data directory. Otherwise it is cleared, and the link is sent
                        // without a picture.
                        if (TextUtils.isEmpty(uri) || !new File(uri).exists() || isInAppDataDir(context, uri) || !ConnectionUtils.isImageFile(uri)) {
                            uri = null;
                            ((SharedLinkMsg) message).content.icon = null;
                        }
                    }else if (message.type == 11) {
                        InfoFlowMsg infoFlowMsg = (InfoFlowMsg) message;
                        if (!TextUtils.isEmpty(infoFlowMsg.content.icon)) {
                            // A post's icon is read from the thumbnail directory under its stored
                            // name.
                            uri = Const.imThumbDir + infoFlowMsg.content.icon;
                        }
                    }

                }
                if (!TextUtils.isEmpty(uri)) {
                    // Any remaining path that is not an image file rejects the whole send with
                    // -100.
                    if (!ConnectionUtils.isImageFile(uri)) {
                        return -100;
                    }
                    code = uploadMessageFile(message, context, uri);
                    // Only negative upload codes end the send here.
                    if (code < 0) {
                        return code;
                    }
                }
            }else {
                // For forwarding, each message type names its file through its own field. Pictures
                // live in the original and thumbnail directories; audio, cards, links and posts
                // are in the file directory.
                String filePath = null;
                String thumbPath = null;
                String fileName = null;
                if (message.type == 1) {
                    FileMsg fileMsg = (FileMsg)message;
                    filePath = Const.imOriginalDir + fileMsg.content.url;
                    thumbPath = Const.imThumbDir + fileMsg.content.url;
                    fileName = fileMsg.content.url;
                }else if (message.type == 3) {
                    AudioMsg voiceMsg = (AudioMsg)message;
                    filePath = Const.FILE_DIR + voiceMsg.content.url;
                    fileName = voiceMsg.content.url;
                }else if (message.type == 2) {
                    CardMsg cardMsg = (CardMsg) message;
                    filePath = Const.FILE_DIR + cardMsg.content.url;
                    fileName = cardMsg.content.url;
                }else if (message.type == 12) {
                    ShareCardMsg cardMsg = (ShareCardMsg) message;
                    filePath = Const.FILE_DIR + cardMsg.content.ccim5_url;
                    fileName = cardMsg.content.ccim5_url;
                }else if (message.type == 10) {
                    SharedLinkMsg linkMsg = (SharedLinkMsg) message;
                    filePath = Const.FILE_DIR + linkMsg.content.icon;
                    fileName = linkMsg.content.icon;
                }else if (message.type == 11) {
                    InfoFlowMsg infoFlowMsg = (InfoFlowMsg) message;
                    filePath = Const.FILE_DIR + infoFlowMsg.content.icon;
                    fileName = infoFlowMsg.content.icon;
                }

                // Only names that isLocalFile accepts are uploaded. A missing file or a nonzero
                // ret gives -1 before anything is sent.
                if (ChatsDetailFragment.isLocalFile(fileName) && !TextUtils.isEmpty(filePath)) {
                    try {
                        if (!new File(filePath).exists()) {
                            return -1;
                        }
                        UploadResult uploadResult = BlockedIMApi.uploadMessageFile(filePath, null);
                        code = uploadResult.ret;
                        if (code != 0) {
                            return -1;
                        }
                        File oldFile = new File(filePath);
                        // The file is copied, not moved, to the server name, so the forwarded
                        // original's record still finds its old file. A failed copy is only
                        // logged.
                        File newFile = new File((message.type == 1 ? Const.imOriginalDir : Const.FILE_DIR) + uploadResult.data.file_name);
                        try {
                            ChatMediaUtils.copyFileChannel(oldFile, newFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (message.type == 1) {
                            ((FileMsg)message).content.url = uploadResult.data.file_name;

                            oldFile = new File(thumbPath);
                            newFile = new File(Const.imThumbDir + uploadResult.data.file_name);
                            try {
                                ChatMediaUtils.copyFileChannel(oldFile, newFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (message.type == 3) {
                            ((AudioMsg)message).content.url = uploadResult.data.file_name;
                        } else if (message.type == 2 || message.type == 12) {
                            if (message.type == 2) {
                                ((CardMsg)message).content.url = uploadResult.data.file_name;
                            }else {
                                ((ShareCardMsg)message).content.ccim5_url = uploadResult.data.file_name;
                            }
                            // Card messages also copy a thumbnail under the server name, but only
                            // if one exists under the old name.
                            oldFile = new File(Const.imThumbDir + fileName);
                            if (oldFile.exists()) {
                                newFile = new File(Const.imThumbDir + uploadResult.data.file_name);
                                try {
                                    ChatMediaUtils.copyFileChannel(oldFile, newFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if (message.type == 10) {
                            ((SharedLinkMsg)message).content.icon = uploadResult.data.file_name;
                        }else if (message.type == 11) {
                            ((InfoFlowMsg)message).content.icon = uploadResult.data.file_name;
                        }
                    } catch (BaseException e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            }
            // A type -3 message is sent as a TextMsg whose content is the link URL. Everything
            // else keeps the original object as messageToSend.
            if (message.type == -3) {
                try {
                    JSONObject contentObject = message.toJSONObject();
                    contentObject.put("content", new TextMsg.Content(((LinkMsg)message).content.url, "1").toJSONObject());
                    messageToSend = new TextMsg(contentObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (sessionType == 0) {
                // A user with a user id gets a direct send. Without one, the card id or the
                // session source decides how the message reaches an unregistered contact.
                if (!TextUtils.isEmpty(cardInfo.getUserId())) {
                    token = BlockedIMApi.sendMessage(messageToSend);
                }else {
                    ContactInfo contactInfo = ChatHelper.getMyContactInfo();
                    if (cardInfo.getCardId() > 0) {
                        // When the card status is nonzero, the card is uploaded with the message
                        // JSON, email, mobile and vcf_id. Success becomes ret 0 with time -1, and
                        // any exception becomes ret -1.
                        int cardStatus = ChatCallbackHolder.getInstance().getCallbacks().getCardStatus(cardInfo.getCardId());
                        if (cardStatus != 0) {
                            String cardToken = ChatCallbackHolder.getInstance().getCallbacks().getCardToken(cardInfo.getCardId());
                            try {
                                JSONObject flObject = new JSONObject();
                                flObject.put("email", cardInfo.getEmail());
                                flObject.put("mobile", cardInfo.getPhone());
                                flObject.put("msg", messageToSend.toJSONObject());
                                flObject.put("vcf_id", cardInfo.getSyncCID());
                                TianShuAPI.uploadCardForMessage(flObject.toString(), cardToken, cardInfo.getFrontImage());
                                token = Stoken.newStoken(0, -1L);
                            } catch (Exception e) {
                                e.printStackTrace();
                                token = Stoken.newStoken(-1, -1L);
                            }
                        }else {
                            token = BlockedIMApi.sendUnregMessageWithVcf(messageToSend, cardInfo.getEmail(),
                                    cardInfo.getPhone(), cardInfo.getSyncCID(), null, contactInfo.getCompany(), contactInfo.getTitle());
                            // For this send, ret 1 is turned into 0 so the caller treats it as
                            // success.
                            if (token.ret == 1) {
                                token.ret = 0;
                            }
                        }
                    }else {
                        if(TextUtils.isEmpty(cardInfo.getUserId())){
                            // Source types 2 and 3 parse the source data into a contact item and
                            // pass its type with the source id. A JSON failure, source type 1 or
                            // any other case gives a -1 token, and nothing is sent.
                            if ((cardInfo.getSourceType() == 2 || cardInfo.getSourceType() == 3)
                                    && !TextUtils.isEmpty(cardInfo.getSourceData())) {
                                try {
                                    JSONObject sourceData = new JSONObject(cardInfo.getSourceData());
                                    BaseContactItem baseContactItem =
                                            new BaseContactItem(sourceData);
                                    token = BlockedIMApi.sendUnregMessage(messageToSend, cardInfo.getEmail(),
                                            cardInfo.getPhone(), cardInfo.getSyncCID(), contactInfo.getCompany(), contactInfo.getTitle(), cardInfo.getSourceId(), baseContactItem.type);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    token = Stoken.newStoken(-1, -1L);
                                }
                            } else if (cardInfo.getSourceType() == 1 && !TextUtils.isEmpty(cardInfo.getSourceData())) {
                                token = Stoken.newStoken(-1, -1L);
                            } else {
                                token = Stoken.newStoken(-1, -1L);
                            }
                        }

                    }
                }
            }else if (sessionType == 1) {
                token = BlockedIMApi.sendGroupMessage(messageToSend);
            }else {
                return -1;
            }
            // The server time is stored on the original message only when positive. The -1 times
            // from the locally built tokens leave message.time unchanged.
            if (token.time > 0) {
                message.time = token.time;
            }
            code = token.ret;
        } catch (BaseException e) {
            e.printStackTrace();
            // A thrown BaseException turns into its own code as the result.
            code = e.code;
        }
        return code;
    }

    /**
     * Both paths are made canonical first, which resolves ".." and symbolic links. The check then
     * requires either equality or the data directory plus a separator as a prefix. With a data
     * directory /d/app, /d/app/f matches but /d/app2/f does not. If either path cannot be
     * resolved, the result is true, so the media is rejected.
     */
    private static boolean isInAppDataDir(Context context, String path) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Maps the send result to a stored state: 0 gives 2, -100 saves nothing, and any other code
     * gives 3. A failed send still leaves a record in the chat.
     */
    private void saveMessageRecord(Context context, long sessionId, int sessionType, int code, AbstractMessge message,ContactInfo contactInfo, GroupInfo.GroupInfoData groupInfo) {
        int state;
        if (code == 0) {
            state = 2;
        }else if (code == -100) {
            return;
        }else {
            state = 3;
        }
        try {
            // Without a session, one is created from the contact's local avatar and the recipient
            // for users, or from the group's name, icon and gid for groups. The new id stays local
            // to this call.
            if (sessionId < 0) {
                String icon = "";
                if (sessionType == 0) {
                    icon = contactInfo.getAvatarLocalPath();
                    sessionId = ChatHelper.createSession(getActivity(), message.to_name, icon,
                            sessionType, ""+message.to_uid, null);
                }else if (sessionType == 1) {
                    icon = groupInfo.getIcon();
                    sessionId = ChatHelper.createSession(getActivity(), groupInfo.gname, icon,
                            sessionType, groupInfo.gid, null);
                }
            }
            // ShareCardMsg records use the fuller call, which also takes sendCardId narrowed to
            // int. All others use the brief form.
            if (message instanceof ShareCardMsg) {
                ChatMediaUtils.logInfo("XXXXXX", "XXXXXX shared cars msg");
                ChatHelper.addChatMessage(context, ""+message.from_uid,
                        message.from_name, sessionId, message.toJSONObject().toString(), message.msg_id, state,
                        message.time, message.type, true, 1, (int) sendCardId);
            } else {
                ChatHelper.addChatMessageBriefFull(context, ""+message.from_uid,
                        message.from_name, sessionId, message.toJSONObject().toString(), message.msg_id, state,
                        message.time, message.type, true);
            }
            // For a user on the blacklist, a notice is added after the message as its own record:
            // a fresh id, state 2, type -1 and the message's time.
            if (sessionType == 0) {
                if (ChatHelper.isInBlacklist(getActivity(), ""+message.to_uid)) {
                    Resources res = context.getResources();
                    String prompt = res.getString(R.string.c_chatlist_info_blacklist);
                    ChatHelper.addChatMessageBriefFull(context, ""+message.from_uid,
                            message.from_name, sessionId, prompt,
                            IdGenerator.generateId(), 2, message.time, -1, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hosts the fragment and hands it the launching intent's extras as arguments. onCreate reads
     * those arguments, and the intent itself is read again for share actions. onTimeout finishes
     * the activity; onBundle does nothing.
     */
    public static class Activity extends ActionBarActivity implements BundleListener {
        private RecentChatList fragment = null;
        @Override
        public void onBundle(int cmd, Bundle result) {
        }
        @Override
        public void onTimeout(int cmd) {
            finish();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            setTitle(R.string.c_recent_chat);
            fragment = new RecentChatList();
            fragment.setArguments(getIntent().getExtras());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace puts the fragment into R.id.content from the empty layout set just above.
            ft.replace(R.id.content, fragment, null);
            ft.commit();
        }
    }

    /**
     * Set by onCreate for ACTION_SEND, ACTION_SEND_MULTIPLE and share-to-contact. It picks the
     * upload path, the dialog title and whether the chat opens afterwards.
     */
    private boolean isShare = false;
    /**
     * Image URIs from a share intent. When it is non-null, run sends one message per URI, and
     * onResume keeps the screen open even if message is null.
     */
    ArrayList<Parcelable> shareUris = null;


}
