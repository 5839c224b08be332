/*
 * Turns rows of a chat-message cursor into list rows. It picks one of fifteen view types from each
 * row's type code and send direction, then fills the views from the row's JSON content. getView
 * reads a row through getMessageItem, which uses the column indexes that swapCursor caches. It
 * inflates or reuses a view with a ViewHolder, binds name, avatar, time, send state and content,
 * and applies the multi-select state last. The listener objects are built with the adapter itself,
 * which holds the voice playback fields and the image progress maps that updateImageProgress
 * feeds. Rows in state 5 queue a pending task through retryIfSending.
 */
package com.pelrofen.camcard.chat;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.data.EmojiSpannableFactory;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.TaskQueue;
import com.pelrofen.camcard.chat.views.ImageMessageView;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.view.LableTextView;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.imhttp.AudioMsg;
import com.pelrofen.tianshu.imhttp.CardMsg;
import com.pelrofen.tianshu.imhttp.FileMsg;
import com.pelrofen.tianshu.imhttp.InfoFlowMsg;
import com.pelrofen.tianshu.imhttp.LinkMsg;
import com.pelrofen.tianshu.imhttp.PrivateChatMsg;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.tianshu.imhttp.SharedLinkMsg;
import com.pelrofen.tianshu.imhttp.TextMsg;
import com.pelrofen.tianshu.imhttp.UnknowMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.widget.GifAnimationDrawable;

import app.media.AudioPlayer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getView is replaced without calling the superclass, so the from/to mapping passed to the
 * constructor does not fill any row; every row is built by hand from the cursor.
 */
public class ChatListAdapter extends SimpleCursorAdapter {
    private LayoutInflater layoutInflater = null;
    ListView listView = null;
    /**
     * The shared player instance; getView asks it whether a voice is playing so that a rebound row
     * can pick up the running animation.
     */
    private AudioPlayer voicePlayer = null;
    private LocalImageLoader imageLoader = null;
    private AvatarLoader avatarLoader = null;
    Context context = null;
    private EmojiSpannableFactory spannableFactory = null;

    private String myUid = null;
    private String myAvatarPath = null;
    private String myName = null;
    /**
     * 0 names received rows with defaultName, 1 shows a sender-name line and prefers
     * nameOverrides, and any other value takes the name from the cursor.
     */
    private int chatMode = 0;
    /**
     * Width in pixels that a voice bubble reaches at 60 seconds; the constructor replaces this
     * starting value with one derived from the screen width.
     */
    private int voiceMaxWidth = 256;
    /**
     * Holds the download and convert tasks queued by retryIfSending; stopAllPlayback stops it.
     */
    private TaskQueue messageService = null;

    // column for cursor
    private int creatorIdColumn = 3;
    /**
     * Like creatorIdColumn above, these defaults hold only until swapCursor gets a non-null cursor
     * and replaces each one with the index found by column name; getColumnIndex gives -1 for a
     * column the cursor lacks.
     */
    private int creatorNameColumn = 4;
    private int isSendColumn = 5;
    private int stateColumn = 6;
    private int typeColumn = 7;
    private int timeColumn = 8;
    private int contentColumn = 9;
    private int idColumn = 10;
    private int extraStateColumn = 11;
    private int messageIdColumn = 12;
    private int hasHeaderColumn = 13;
    private int data2Column = 14;
    /**
     * Set by bindSession and -1 until then; findNextUnreadVoice returns null for a negative
     * session id.
     */
    long sessionId = -1;
    /**
     * Sender name for every received row when chatMode is 0, set by bindSession.
     */
    private String defaultName = "";
    /**
     * Maps a row _id to the image view that currently shows that uploading row. Entries are added
     * in getView for state 1 image rows and dropped when the view is reused, when the upload
     * reaches 100 and on each non-null swapCursor.
     */
    private HashMap<Long, ImageMessageView> imageMessageViews = new HashMap<Long, ImageMessageView>();
    /**
     * Maps a row _id to the last upload percent reported. swapCursor keeps it, so a rebound row
     * resumes from the stored value; the entry is removed at 100.
     */
    private HashMap<Long, Integer> imageProgress = new HashMap<Long, Integer>();
    /**
     * creatorId to display name, used in chatMode 1 ahead of the cursor's creator_name;
     * setNameOverrides replaces the whole map by reference.
     */
    private HashMap<String, String> nameOverrides = new HashMap<String, String>();
    /**
     * creatorId to the contact name found through ChatHelper, stored as "" when none is found, so
     * each creator is looked up at most once.
     */
    private HashMap<String, String> nameCache = new HashMap<String, String>();

    /**
     * Passed unchanged to every loadAvatar call; setAvatarUid sets it.
     */
    private String avatarTag = null;

    /**
     * Stored as the row view's tag. Only the fields that the row's layout has are filled: system
     * rows get sendTime and systemInfo, and userName is filled only for received rows. ListView
     * hands back a recycled view only for the same view type, so the reuse branch finds the fields
     * its type needs.
     */
    static class ViewHolder {
        TextView sendTime = null;
        RoundRectImageView userHead = null;
        CheckBox multiSelectCheck = null;
        ProgressBar progressBar = null;
        ImageView failedIcon = null;
        TextView userName = null;

        TextView systemInfo = null;

        TextView chatInfo = null;

        ImageMessageView imageMessage = null;

        View voiceContainer = null;
        TextView voiceTime = null;
        TextView voiceContent = null;

        View cardContainer = null;
        TextView cardName = null;
        TextView cardTitle = null;
        TextView cardOrg = null;
        RoundRectImageView cardHead = null;
        TextView cardMsgTitle = null;

        View linkContainer = null;
        TextView linkTitle = null;
        TextView linkSummary = null;
        TextView linkExpired = null;
        RoundRectImageView linkIcon = null;

        View infoFlowContainer = null;
        View infoFlowContent1 = null;
        View infoFlowContent2 = null;
        LableTextView infoFlowTitle = null;
        TextView infoFlowSummary1 = null;
        RoundRectImageView infoFlowIcon1 = null;
        RoundRectImageView infoFlowIcon2 = null;
    }

    /**
     * A single instance of each listener serves every row. getView puts the per-row data (uid,
     * name, url, position) as tags on the views they are attached to.
     */
    private View.OnLongClickListener avatarLongClickListener = new ChatItemLongClickListener(this);

    private View.OnClickListener avatarClickListener = new ChatItemClickListener(this);

    private View.OnClickListener selfAvatarClickListener = new ContactCardClickListener(this);
    // 对自己头像单击后的动作

    private View.OnClickListener textClickListener = new EmptyClickListener(this);
    private View.OnClickListener linkClickListener = new ChatTagClickListener(this);
    private View.OnClickListener sharedLinkClickListener = new ChatTagOpenClickListener(this);
    private View.OnClickListener infoFlowClickListener = new InfoFlowLinkClickListener(this);

    private View.OnLongClickListener itemLongClickListener = new ChatMessageLongClickListener(this);;

    /**
     * Set through setActionListener. MessageLinkSpan calls onBlacklistPosition on it, so it must
     * be set before such a link can be tapped.
     */
    ChatActionListener actionListener = null;

    /**
     * Callbacks to the host screen. Of these, only onBlacklistPosition is called directly in this
     * class.
     */
    public interface ChatActionListener {
        void onCardClick(long recordId, String filePath, long cardId, CardMsg message);

        void onShareCardClick(long recordId, long cardId, ShareCardMsg message);

        void onAvatarClick(String uid, String name);

        void onAtMember(String uid, String name);

        void onBlacklistPosition(int type, int position);

        void onMessageMenu(int type, AbstractMessge message, String messageId);

        void onTextAction(int type, String url, String messageId);

        void onMessageDelete(int position);
    }

    public ChatListAdapter(Context context, int layout, Cursor cursor, String[] from,
            int[] to, Handler handler, ListView listView, int chatMode) {
        // Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER: the adapter watches the cursor
        // for content changes instead of requerying it automatically.
        super(context, layout, cursor, from, to, 2);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int windowWidth = dm.widthPixels;
        float dpi = dm.density;
        Resources res = context.getResources();
        int extraWidth = res.getDimensionPixelSize(R.dimen.im_window_margin) * 4;
        int avatarWidth = res
                .getDimensionPixelSize(R.dimen.im_default_chat_list_avatar_width_height);
        // Space kept clear of a voice bubble: 30 dp, three avatar widths and four window margins.
        // For example, at 1080 px width, density 3, a 120 px avatar and a 12 px margin: 90 + 360 +
        // 48 = 498, so voiceMaxWidth = 582.
        int spaceWidth = (int) ((30 * dpi) + (avatarWidth * 3) + extraWidth);
        voiceMaxWidth = windowWidth - spaceWidth;

        // Both loaders are shared instances bound to the caller's handler.
        imageLoader = LocalImageLoader.getInstance(handler);
        avatarLoader = AvatarLoader.getInstance(handler);
        voicePlayer = AudioPlayer.getInstance();
        messageService = new TaskQueue();
        this.chatMode = chatMode;
        this.listView = listView;

        spannableFactory = new EmojiSpannableFactory(context);

        // The user's own contact is read once here and again in reloadMyInfo; getMessageItem uses
        // myName for every sent row, and getView uses myAvatarPath for sent avatars.
        ContactInfo contact = ChatHelper.getMyContactInfo();
        myAvatarPath = contact.getAvatarLocalPath();
        myName = contact.getName();
        // Used as the avatar id of every sent row.
        myUid = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
        ChatCallbackHolder.getInstance().getCallbacks().checkLoginState();
    }

    /**
     * 绑定资源和id
     */
    public Cursor bindSession(Cursor cursor, long sid, String defaultName) {
        // The session fields are set before the swap, so rows bound after the new cursor arrives
        // already see the new defaultName. Like swapCursor, this returns the previous cursor
        // without closing it.
        this.sessionId = sid;
        this.defaultName = defaultName;

        return swapCursor(cursor);
    }

    /**
     * 设置群聊成员名字的缓存。
     */
    public void setNameOverrides(HashMap<String, String> nameOverrides) {
        // Kept by reference, so later changes to the caller's map show on the next bind.
        this.nameOverrides = nameOverrides;
    }

    public void setAvatarUid(String key, String uid) {
        this.avatarTag = uid;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the _id column through getItemId, so they stay the same for a message
        // across requeries.
        return true;
    }

    /**
     * Moves the shared cursor and reads the raw type code; returns 0 when no cursor is bound.
     */
    public int getMessageType(int position) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }
        cursor.moveToPosition(position);
        return cursor.getInt(typeColumn);
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return null;
        }
        cursor.moveToPosition(position);
        return cursor.getString(contentColumn);
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position)){
            return cursor.getLong(idColumn);
        } else {
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 15;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps type and direction to the view type of the layout getView inflates: -1 and -2 to 0,
        // text and any unlisted code to 1 received or 2 sent, 1 to 3/4, 3 to 5/6, 2 and 12 to 7/8,
        // -3 and 10 to 9/10, 11 to 11/12, and 43 to 13/14. Codes that share a view type also share
        // a layout.
        MessageItem item = getMessageItem(position);
           int type = item.type;
        switch(type) {
        case -2:
        case -1:
            return 0;
        case 1:
            if (item.isSend) {
                return 3;
            } else {
                return 4;
            }
        case 2:
        case 12:
            if (item.isSend) {
                return 7;
            } else {
                return 8;
            }
        case 3:
            if (item.isSend) {
                return 5;
            } else {
                return 6;
            }
        case -3:
        case 10:
            if (item.isSend) {
                return 9;
            } else {
                return 10;
            }
        case 11:
            if (item.isSend) {
                return 11;
            } else {
                return 12;
            }
        case 43:
            if (item.isSend) {
                return 13;
            } else {
                return 14;
            }
        default: // 和 MESSAGE_TYPE_TXT一样
            if (item.isSend) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    public void stopAllPlayback() {
        // Stops the voice and its animation, keeping playingRowId, then stops the task queue.
        resetVoicePlayback(false, true);
        messageService.stop(false);
    }

    public void reloadMyInfo() {
        // Refreshes the name and avatar path that later binds of sent rows use.
        ContactInfo contact = ChatHelper.getMyContactInfo();
        myAvatarPath = contact.getAvatarLocalPath();
        myName = contact.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is read once into a MessageItem. After that, the steps are: get a view, bind the
        // name, avatar, time header and send state, bind the content for the type, and apply
        // multi-select.
        MessageItem item = getMessageItem(position);

        // if recycle a view other than compatible with current data, a view is newly add
        // else, use the recycle view
        ViewHolder holder = null;
        View rowView = null;
        // No view to reuse: inflate the layout for the type and direction, then look up the holder
        // views for that layout.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (item.type) {
            case -2:
            case -1:
                rowView = layoutInflater.inflate(R.layout.row_system_info, null);
                break;

            case 2:
            case 12:
                if (item.isSend == true) {
                    rowView = layoutInflater.inflate(R.layout.row_sent_card, null);
                } else {
                    rowView = layoutInflater.inflate(R.layout.row_received_card, null);
                }
                break;

            case 1:
                if (item.isSend == true) {
                    rowView = layoutInflater.inflate(R.layout.row_sent_image, null);
                } else {
                    rowView = layoutInflater.inflate(R.layout.row_received_image, null);
                }
                break;
            case 3:
                if (item.isSend == true) {
                    rowView = layoutInflater.inflate(R.layout.row_sent_voice, null);
                } else {
                    rowView = layoutInflater.inflate(R.layout.row_received_voice, null);
                }
                break;

            case -3:
            case 10:
                if (item.isSend == true) {
                    rowView = layoutInflater.inflate(R.layout.row_sent_link, null);
                } else {
                    rowView = layoutInflater.inflate(R.layout.row_received_link, null);
                }
                break;

            case 11:
                if (item.isSend == true) {
                    rowView = layoutInflater.inflate(R.layout.row_sent_info_flow, null);
                } else {
                    rowView = layoutInflater.inflate(R.layout.row_received_info_flow, null);
                }
                break;

                case 43:
                    if (item.isSend) {
                        rowView = layoutInflater.inflate(R.layout.row_sent_text_private_chat, null);
                    } else {
                        rowView = layoutInflater.inflate(R.layout.row_received_text_private_chat, null);
                    }
                    break;

            default: // 默认显示文本，防止空白行的出现
                if (item.isSend == true) {
                    rowView = layoutInflater.inflate(R.layout.row_sent_text, null);
                } else {
                    rowView = layoutInflater.inflate(R.layout.row_received_text, null);
                }
                break;
            }

            holder.sendTime = (TextView) rowView.findViewById(R.id.tv_sendtime);

            // System rows have no avatar, name, progress, failure or checkbox views, so these
            // holder fields stay null for them.
            if (item.type != -1 && item.type != -2) {
                holder.sendTime = (TextView) rowView.findViewById(R.id.tv_sendtime);
                holder.userHead = (RoundRectImageView) rowView.findViewById(R.id.img_userhead);
                // Only received layouts carry a name view; for sent rows userName stays null, and
                // later code checks for that.
                if (item.isSend == false) {
                    holder.userName = (TextView) rowView.findViewById(R.id.tv_user_name);
                }
                holder.progressBar = (ProgressBar) rowView.findViewById(R.id.pb_doing);
                holder.failedIcon = (ImageView) rowView.findViewById(R.id.img_failed);
                holder.multiSelectCheck = (CheckBox) rowView.findViewById(R.id.ck_mul_mark);
            }

            switch (item.type) {
            case -2:
            case -1:
                holder.systemInfo = (TextView) rowView.findViewById(R.id.tv_system_info);
                break;

            case 2:
            case 12:
                holder.cardMsgTitle = (TextView) rowView.findViewById(R.id.card_msg_title);
                holder.cardContainer = rowView.findViewById(R.id.container_card);
                holder.cardName = (TextView) rowView.findViewById(R.id.tv_card_info_name);
                holder.cardTitle = (TextView) rowView.findViewById(R.id.tv_card_info_title);
                holder.cardOrg = (TextView) rowView.findViewById(R.id.tv_card_info_org);
                holder.cardHead = (RoundRectImageView) rowView.findViewById(R.id.img_card_info_head);
                break;

            case 1:
                holder.imageMessage = (ImageMessageView) rowView.findViewById(R.id.image_message);
                // Clears the newly found image view before its first bind.
                holder.imageMessage.clear();
                break;

            case 43:
                holder.chatInfo = (TextView) rowView.findViewById(R.id.tv_chat_info);
                break;
            case 3:
                holder.voiceContainer = rowView.findViewById(R.id.container_audio);
                holder.voiceTime = (TextView) rowView
                        .findViewById(R.id.tv_chats_item_voice_time);
                holder.voiceContent = (TextView) rowView
                        .findViewById(R.id.tv_chats_item_voice_content);
                break;
            case -3:
            case 10:
                holder.linkContainer = rowView.findViewById(R.id.container_link);
                holder.linkTitle = (TextView) rowView.findViewById(R.id.tv_link_msg_title);
                holder.linkSummary = (TextView) rowView.findViewById(R.id.tv_link_summery);
                holder.linkIcon = (RoundRectImageView) rowView.findViewById(R.id.img_link_icon);
                holder.linkExpired = (TextView) rowView.findViewById(R.id.tv_link_msg_expired);
                break;

            case 11:

                holder.infoFlowContainer = rowView.findViewById(R.id.container_info_flow);
                holder.infoFlowContent1 = rowView
                        .findViewById(R.id.container_info_flow_content_1);
                holder.infoFlowContent2 = rowView
                        .findViewById(R.id.container_info_flow_content_2);

                holder.infoFlowTitle = (LableTextView) rowView
                        .findViewById(R.id.tv_info_flow_title);
                holder.infoFlowSummary1 = (TextView) rowView
                        .findViewById(R.id.tv_info_flow_summery_1);
                LableTextView lableTextView = (LableTextView) rowView.findViewById(
                        R.id.tv_info_flow_summery_2);
                holder.infoFlowIcon1 = (RoundRectImageView) rowView
                        .findViewById(R.id.img_info_flow_icon_1);
                holder.infoFlowIcon2 = (RoundRectImageView) rowView
                        .findViewById(R.id.img_info_flow_icon_2);
                break;

            default:
                holder.chatInfo = (TextView) rowView.findViewById(R.id.tv_chat_info);
                break;
            }

            rowView.setTag(holder);
        } else {
            // Recycled view: its holder matches the item's layout because the view types match.
            // Only what an earlier bind or load may have left behind is reset here.
            holder = (ViewHolder) convertView.getTag();
            // Outside chatMode 0, the previous sender's avatar is replaced with the placeholder
            // before the new one is loaded.
            if (holder.userHead != null && chatMode != 0) {
                holder.userHead.setAvatarResource(R.drawable.ic_mycard_avatar_add);
            }
            switch (item.type) {
            case 1:
                if (holder.imageMessage != null) {
                    holder.imageMessage.setTag(holder.imageMessage.getId(), "");
                    holder.imageMessage.clear();
                    // an upload's progress no longer reaches this view, now another row's
                    imageMessageViews.values().remove(holder.imageMessage);
                }
                break;

            case 3:
                // Removes the play animation drawable left by the previous voice row; the bind
                // below sets the right one again.
                holder.voiceContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case -3:
                holder.linkIcon.setImageResource(R.drawable.icon);
                break;

            case 2:
            case 12:
                // Placeholder head until the card bind below sets a bitmap or avatar.
                holder.cardHead.setImageResource(R.drawable.ic_mycard_avatar_add);
                break;
            case 11:
                // Both info-flow icons go back to placeholders before the new content is bound.
                holder.infoFlowIcon1.setImageResource(R.drawable.default_link);
                holder.infoFlowIcon2.setImageResource(R.drawable.ic_mycard_avatar_add);
                break;

            default:
                break;
            }
            rowView = convertView;
        }
        
        // In chatMode 1, received non-system rows show a name line; every other row hides it when
        // its layout has one.
        if (chatMode == 1 && item.type != -1 && item.type != -2) {
            if (item.isSend == false) {
                setViewVisibility(holder.userName, View.VISIBLE);
                String nickName = null;
                if (!TextUtils.isEmpty(item.creatorId)) {
                    // The cached value can be "", meaning the contact lookup found no name.
                    if (nameCache.containsKey(item.creatorId)) {
                        nickName = nameCache.get(item.creatorId);
                    } else {
                        ContactInfo contact = ChatHelper.getContactInfo(context, item.creatorId);
                        if (contact != null) {
                            nickName = contact.getName();
                        }
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = "";
                        }
                        // "" is cached as well, so a creator without a contact name is not looked
                        // up again.
                        nameCache.put(item.creatorId, nickName);
                    }
                }

                // The contact name wins only when it is non-empty and differs from creatorName.
                // For example, a cached "Li" with creatorName "Lee" shows "Li", while a cached ""
                // shows "Lee".
                if (TextUtils.isEmpty(nickName) || nickName.equals(item.creatorName)) {
                    holder.userName.setText(item.creatorName);
                } else {
                    holder.userName.setText(nickName);
                }
            } else {
                if(holder.userName != null) {
                    setViewVisibility(holder.userName, View.GONE);
                }
            }
        } else {
            if(holder.userName != null) {
                setViewVisibility(holder.userName, View.GONE);
            }
        }

        // Set avatar image
        if (item.type != -1 && item.type != -2) {
            // Sent rows use the user's own uid and stored avatar path. Received rows use creatorId
            // and a file named after it in Const.imOriginalDir.
            String avatarId = item.creatorId;
            String path;
            if (item.isSend) {
                avatarId = myUid;
                path = myAvatarPath;
                holder.userHead.setOnClickListener(selfAvatarClickListener);
            } else {
                // The uid goes in the plain tag and the sender name under the action_bar key, on
                // the view the avatar listeners are attached to.
                holder.userHead.setTag(avatarId);
                holder.userHead.setTag(R.id.action_bar, item.creatorName);
                // System senders get no listeners; the explicit nulls clear listeners a recycled
                // row may still carry from another sender.
                if (!ChatHelper.isSystemUser(item.creatorId)) {
                    holder.userHead.setOnClickListener(avatarClickListener);
                    holder.userHead.setOnLongClickListener(avatarLongClickListener);
                } else {
                    holder.userHead.setOnClickListener(null);
                    holder.userHead.setOnLongClickListener(null);
                }
                path = new StringBuilder().append(Const.imOriginalDir).append(avatarId).toString();
            }

            String name = item.creatorName;
            // The sender name goes to the callback along with the path, tag and uid.
            avatarLoader.loadAvatar(path, holder.userHead, avatarTag, "uid", avatarId, new CardNameAvatarCallback(this, name));
        }
        // hasHeader comes from the cursor's hasheader column, so the adapter never compares
        // neighbouring rows' times itself.
        if (item.hasHeader) {
            setViewVisibility(holder.sendTime, View.VISIBLE);
            holder.sendTime.setText(ChatHelper.formatTime(context.getResources(), item.time, true));
        } else {
            setViewVisibility(holder.sendTime, View.GONE);
        }

        JSONObject jsonObj = null;
        // 内容解析失败时跳过内容绑定，但仍处理多选状态
        bindContent:
        {
            // System rows (-1, -2) hold HTML rather than JSON and show no send state, so parsing
            // and the state icons are skipped for them.
            if (!(item.type == -2 //
                    || item.type == -1)) {
                try {
                    jsonObj = new JSONObject(item.content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    break bindContent;
                }

                // State 3 shows the failed icon. Its tap resends a sent message; on a received
                // message it goes to the content click listener.
                if (item.state == 3) {
                    setViewVisibility(holder.progressBar, View.INVISIBLE);
                    setViewVisibility(holder.failedIcon, View.VISIBLE);
                    if (item.isSend) {
                        holder.failedIcon
                                .setOnClickListener(new MessageResendClickListener(this, item));
                    } else {
                        holder.failedIcon
                                .setOnClickListener(new MessageContentClickListener(this, item));
                    }
                } else if (item.state == 1 || item.state == 5) {
                    // States 1 and 5 show the progress bar and hide the failed icon.
                    setViewVisibility(holder.progressBar, View.VISIBLE);
                    setViewVisibility(holder.failedIcon, View.INVISIBLE);
                    // An uploading image (state 1) registers its view so that updateImageProgress
                    // can reach it. The stored percent is shown, or 2 when none has been reported
                    // yet.
                    if (item.state == 1 && item.type == 1) {
                        int progress = (imageProgress.containsKey(item.id)) ? imageProgress.get(item.id) : 2;
                        // The plain tag holds the row _id as a Long; updateImageProgress compares
                        // it with the key to check that the view still shows this row.
                        holder.imageMessage.setTag(item.id);
                        imageMessageViews.put(item.id, holder.imageMessage);
                        updateImageProgress(item.id, progress);
                    }
                } else {
                    // Any other state, such as 2, hides both indicators.
                    setViewVisibility(holder.progressBar, View.INVISIBLE);
                    setViewVisibility(holder.failedIcon, View.INVISIBLE);
                }
            }
            String str_content;
            switch (item.type) {
            case -2:
            case -1: {
                str_content = item.content;
                // HTML links become URLSpans here; the block below swaps each one for a
                // MessageLinkSpan that knows the row position.
                Spanned spnTextCon = Html.fromHtml(str_content);
                holder.systemInfo.setText(spnTextCon);
                holder.systemInfo.setMovementMethod(LinkMovementMethod.getInstance());
                // 使Html中的链接有用。
                CharSequence text = holder.systemInfo.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable spanText = (Spannable) holder.systemInfo.getText();
                    URLSpan[] spans = spanText.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();// should clear old spans
                    // clearSpans above removed every span from the copy, so only the new
                    // MessageLinkSpans exist in the text that is set back, at the old ranges.
                    for (URLSpan url : spans) {
                        MessageLinkSpan myURLSpan = new MessageLinkSpan(url.getURL(),position);
                        style.setSpan(myURLSpan, spanText.getSpanStart(url),
                                spanText.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.systemInfo.setText(style);
                }
                break;
            }

            // Type 0 is a plain text message; unlisted codes reach the default case, which binds
            // them as unknown messages.
            case 0:
            {
                    bindTextMessage(holder, jsonObj, position, false);
                    break;
                }
            case 43:
            {
                // Type 43 is bound like text, with emoji spans and position-aware link spans; the
                // link swap is skipped in multi-select mode.
                PrivateChatMsg privateChatMsg = new PrivateChatMsg(jsonObj);
                holder.chatInfo.setSpannableFactory(spannableFactory);
                holder.chatInfo.setText(privateChatMsg.content.text, TextView.BufferType.SPANNABLE);
                CharSequence text = holder.chatInfo.getText();
                if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE && text instanceof Spannable) {
                    int end = text.length();
                    Spannable spanText = (Spannable) holder.chatInfo.getText();
                    URLSpan[] spans = spanText.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();// should clear old spans
                    for (URLSpan url : spans) {
                        MessageLinkSpan myURLSpan = new MessageLinkSpan(url.getURL(), position);
                        style.setSpan(myURLSpan, spanText.getSpanStart(url), spanText.getSpanEnd(url),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.chatInfo.setText(style, TextView.BufferType.SPANNABLE);
                }
                holder.chatInfo.setOnClickListener(textClickListener);
                // The row position is stored under the container_chatting_item_msg_text key; every
                // content view gets this tag along with itemLongClickListener.
                holder.chatInfo.setTag(R.id.container_chatting_item_msg_text, position);
                holder.chatInfo.setOnLongClickListener(itemLongClickListener);
                break;
            }
            case 2: {
                // Card rows in chatMode 1 and 0 get different titles.
                if (chatMode == 1) {
                    holder.cardMsgTitle.setText(R.string.c_im_extra_group_card_msg_title);
                } else if (chatMode == 0) {
                    holder.cardMsgTitle.setText(R.string.c_im_extra_method_card);
                }

                CardMsg cardMsg = new CardMsg(jsonObj);
                holder.cardName.setText(cardMsg.content.name);
                holder.cardTitle.setText(cardMsg.content.position);
                holder.cardOrg.setText(cardMsg.content.company);
                // a reused type 12 row may have hidden them
                holder.cardTitle.setVisibility(View.VISIBLE);
                holder.cardOrg.setVisibility(View.VISIBLE);
                // The sender's card image is read from Const.imOriginalDir; the placeholder is
                // used when no bitmap loads.
                Bitmap cardBitmap = ChatMediaUtils.loadRotatedBitmap(Const.imOriginalDir + cardMsg.content.url);
                if (cardBitmap != null) {
                    holder.cardHead.setImageBitmap(cardBitmap);
                } else {
                    holder.cardHead.setImageResource(R.drawable.ic_mycard_avatar_add);
                }

                // A card still in state 5 queues a convert task and cannot be opened until it
                // leaves that state.
                if (item.state == 5) {
                    TaskQueue.MediaConvertTask task = new TaskQueue.MediaConvertTask(cardMsg.msg_id, cardMsg.content.url,
                            context);
                    retryIfSending(context, item.id, task);
                    holder.cardContainer.setOnClickListener(null);
                } else {
                    // A new listener per bind holds this row's message and item.
                    holder.cardContainer.setOnClickListener(new CardMessageClickListener(this,
                            cardMsg, item));
                }

                holder.cardContainer.setTag(R.id.container_chatting_item_msg_text, position);
                holder.cardContainer.setOnLongClickListener(itemLongClickListener);

                break;
            }

            case 1: {
                // The image box is sized to the picture's aspect ratio before anything loads, so
                // the row height does not jump once the bitmap arrives.
                FileMsg msg = new FileMsg(jsonObj);

                android.widget.LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) holder.imageMessage.getLayoutParams();
                float maxSize = context.getResources().getDimensionPixelSize(
                        R.dimen.im_max_img_msg_side);
                float minSize = context.getResources().getDimensionPixelSize(
                        R.dimen.im_image_msg_min_height);

                float scale;
                // The longer side is scaled to the maximum side minus padding; a square picture
                // takes the height branch. For example, with max 300, padding 10 per side and an
                // 800×400 picture: scale = 280/800 = 0.35, giving a width of 280+20 = 300 and a
                // height of 140+20 = 160.
                if (msg.content.w > msg.content.h) {
                    scale = (maxSize - holder.imageMessage.getPaddingLeft() - holder.imageMessage
                            .getPaddingRight())
                            / msg.content.w;
                } else {
                    scale = (maxSize - holder.imageMessage.getPaddingTop() - holder.imageMessage
                            .getPaddingBottom())
                            / msg.content.h;
                }

                float width = msg.content.w * scale + holder.imageMessage.getPaddingLeft()
                        + holder.imageMessage.getPaddingRight();
                float height = msg.content.h * scale + holder.imageMessage.getPaddingTop()
                        + holder.imageMessage.getPaddingBottom();

                // Each side is raised to at least minSize on its own, so a very narrow picture
                // becomes a minSize-wide box.
                if (width < minSize) {
                    width = minSize;
                }
                if (height < minSize) {
                    height = minSize;
                }

                layoutParams.width = (int) width;
                layoutParams.height = (int) height;

                holder.imageMessage.setLayoutParams(layoutParams);

                // 收到的图片尚未下载完成时不加载本地文件
                if (!item.isSend && item.state != 2) {
                    // A received image in state 5 shows nothing and queues a thumbnail download. A
                    // received image in any other state other than 2 gets resetImage.
                    if (item.state == 5) {
                        holder.imageMessage.setImageBitmap(null);
                        // 加载缩略图
                        TaskQueue.ThumbnailDownloadTask downloadTask =
                                new TaskQueue.ThumbnailDownloadTask(msg.msg_id, msg.content.url, context);
                        retryIfSending(context, item.id, downloadTask);
                    } else {
                        holder.imageMessage.resetImage();
                    }
                } else {
                    // Sent images and received images in state 2 read the local file from
                    // Const.imOriginalDir.
                    String path = Const.imOriginalDir + msg.content.url;
                    // A GIF whose longer side is under 256 is shown as an animation straight from
                    // the file. If that fails, the IOException is only logged and no image is set.
                    if(ConnectionUtils.isGifFile(path) && Math.max(msg.content.w, msg.content.h) < 256){
                    	GifAnimationDrawable gifAnimationDrawable;
						try {
							gifAnimationDrawable = new GifAnimationDrawable(new File(path));
							holder.imageMessage.setDrawable(gifAnimationDrawable);
						} catch (IOException e) {
							e.printStackTrace();
						}
                    }else{
                        // Every other local image goes through the shared loader.
                        imageLoader.load(path, 1,
                                holder.imageMessage, false, new ImageViewLoadCallback(this));
                    }
                }

                // The tap listener is created per bind with the row _id of this image.
                holder.imageMessage.setOnClickListener(new ShowImageClickListener(this, item.id));
                holder.imageMessage.setTag(R.id.container_chatting_item_msg_text, position);
                holder.imageMessage.setOnLongClickListener(itemLongClickListener);
                break;
            }

            case 3: {
                AudioMsg audioMsg = new AudioMsg(jsonObj);
                // extraState 1 means the voice message has been played; received rows that are not
                // played yet show the unread mark above the duration.
                boolean isHaveReaded = (item.extraState == 1);

                // The duration in seconds is followed by the double-prime sign (U+2033).
                holder.voiceTime.setText(audioMsg.content.timelong + "\u2033");
                if (item.isSend) {
                    holder.voiceContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.anim.sent_play_sound_anim, 0);

                } else {
                    if (isHaveReaded) {
                        holder.voiceTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        holder.voiceTime.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.pop_unread_sign, 0, 0);
                    }
                    holder.voiceContent.setCompoundDrawablesWithIntrinsicBounds(
                            R.anim.receive_play_sound_anim, 0, 0, 0);
                }
                Resources resources = context.getResources();
                float height = resources
                        .getDimensionPixelSize(R.dimen.height_voice_chat_box);

                float minWidth =
                        resources
                                .getDimensionPixelSize(R.dimen.min_width_voice_chat_box);

                float voiceDisplayWidth = minWidth;
                // Width grows linearly from minWidth at 2 seconds to voiceMaxWidth at 60 seconds.
                // For example, with minWidth 150 and voiceMaxWidth 582, a 31-second clip gets 150
                // + 432·29/58 = 366 px.
                if (audioMsg.content.timelong > 2) {
                    voiceDisplayWidth += (voiceMaxWidth - minWidth)
                            * (audioMsg.content.timelong - 2)
                            /
                            58.0f;
                }
                LinearLayout.LayoutParams voiceContentLP = new LinearLayout.LayoutParams(
                        (int) voiceDisplayWidth, (int) height);
                holder.voiceContent.setLayoutParams(voiceContentLP);

                String itemMessageId = item.messageId;
                // 正在播放的
                if (TextUtils.equals(itemMessageId, playingMessageId)
                        && voicePlayer.isPlaying()) {
                    // The row of the message now playing takes over as playingVoiceView, and its
                    // container gets the file path as its tag. toggleVoicePlayback reads a
                    // non-null tag to mean that the row is playing. The animation is started after
                    // layout by the posted AnimationStarter.
                    playingVoiceView = holder.voiceContent;
                    playingVoiceView.post(new AnimationStarter(this));
                    holder.voiceContainer.setTag(Const.imOriginalDir
                            + audioMsg.content.url);
                    playingVoiceContainer = holder.voiceContainer;
                } else {
                    // A null tag marks the container as not playing, so a recycled container does
                    // not keep another row's path.
                    holder.voiceContainer.setTag(null);
                }

                // 这条消息还没有下载好
                if (!item.isSend && item.state != 2) {
                    // a reused row would play the voice it showed before
                    holder.voiceContainer.setOnClickListener(null);
                    // Only state 5 queues the download. Other states of a received voice that is
                    // not downloaded just leave the row without a tap action.
                    if (item.state == 5) {
                        TaskQueue.FileEncryptTask audioDownloadTask = new TaskQueue.FileEncryptTask(
                                audioMsg.msg_id, audioMsg.content.url, context);

                        retryIfSending(context, item.id, audioDownloadTask);
                    }
                } else {
                    // A new listener per bind holds this row's message, id and read flag.
                    holder.voiceContainer.setOnClickListener(new VoicePlayClickListener(this,
                            item, itemMessageId, audioMsg,
                            isHaveReaded));
                }

                holder.voiceContainer.setTag(R.id.container_chatting_item_msg_text, position);
                holder.voiceContainer.setOnLongClickListener(itemLongClickListener);
                break;
            }

            case -3:
            case 10:
            {
                String url;
                String title;
                String summery;
                String icon;
                boolean isShared = false;
                // Type 10 carries its own shared flag (link_type 1) and an expiry time; type -3 is
                // checked as a shared link from its url.
                if (item.type == 10) {
                    SharedLinkMsg sharedMsg = new SharedLinkMsg(jsonObj);
                    title = sharedMsg.content.ccim1_title;
                    summery = sharedMsg.content.ccim3_summery;
                    url = sharedMsg.content.ccim2_url;
                    icon = sharedMsg.content.icon;
                    if (sharedMsg.content.link_type == 1) {
                        isShared = true;
                        if (sharedMsg.content.expired > 0) {
                            setViewVisibility(holder.linkExpired, View.VISIBLE);
                            // An expiry above 0 is shown as a yyyy/MM/dd date inside the localized
                            // expiry text.
                            holder.linkExpired.setText(context.getString(R.string.cc_630_group_share_expire, ChatHelper.formatDate(sharedMsg.content.expired, "yyyy/MM/dd")));
                        } else {
                            setViewVisibility(holder.linkExpired, View.GONE);
                        }
                    } else {
                        setViewVisibility(holder.linkExpired, View.GONE);
                    }
                } else {
                    LinkMsg linkMsg = new LinkMsg(jsonObj);
                    url = linkMsg.content.url;
                    // For type -3 the shared flag depends only on the url, through
                    // ChatHelper.isGroupShareLink.
                    isShared = ChatHelper.isGroupShareLink(url);
                    title = linkMsg.content.title;
                    summery = linkMsg.content.summery;
                    icon = linkMsg.content.image_url;
                    setViewVisibility(holder.linkExpired, View.GONE);
                }

                // An empty summary becomes a fixed hint for shared links, or the url's host for
                // others. For example, "example.com/a" is normalized by ChatHelper first and may
                // give "example.com"; the summary stays "" when no host is found.
                if (isShared) {
                    if (TextUtils.isEmpty(summery)) {
                        summery = context.getString(R.string.cc_630_group_share_link_no_desc);
                    }
                } else {
                    if (TextUtils.isEmpty(summery)) {
                        summery = "";
                        Uri uri = Uri.parse(ChatHelper.normalizeUrl(url));
						if ((uri != null) && (uri.getHost() != null)) {
                            summery = uri.getHost();
                        }
                    }
                }

                if (TextUtils.isEmpty(title)) {
                    holder.linkTitle.setText(R.string.c_linkmsg_title_hint);
                } else {
                    holder.linkTitle.setText(title);
                }

                holder.linkSummary.setText(summery);

                // Link icons are read from Const.FILE_DIR, not from Const.imOriginalDir as the
                // other message media are.
                Bitmap bitmap = ChatMediaUtils.loadRotatedBitmap(Const.FILE_DIR + icon);

                if (bitmap != null) {
                    holder.linkIcon.setImageBitmap(bitmap);
                } else {
                    holder.linkIcon.setImageResource(R.drawable.default_link);
                }

                // The plain tag carries the url; the listener is picked by the shared flag.
                holder.linkContainer.setTag(url);
                if (isShared) {
                    holder.linkContainer.setOnClickListener(sharedLinkClickListener);
                } else {
                    holder.linkContainer.setOnClickListener(linkClickListener);
                }
                holder.linkContainer.setTag(R.id.container_chatting_item_msg_text, position);
                holder.linkContainer.setOnLongClickListener(itemLongClickListener);
                break;
            }

            case 11: {
                // Only the first content block of the info-flow layout is used; the second is
                // hidden on every bind.
                InfoFlowMsg infoFlowMsg = new InfoFlowMsg(jsonObj);

                String summaryText = infoFlowMsg.content.ccim1_title;
                holder.infoFlowContent1.setVisibility(View.VISIBLE);
                holder.infoFlowContent2.setVisibility(View.GONE);

                // With no title and info_type 0 the title view is hidden, and the label text falls
                // back to the summary.
                if (TextUtils.isEmpty(infoFlowMsg.content.ccim1_title) && infoFlowMsg.content.info_type == 0) {
                    holder.infoFlowTitle.setVisibility(View.GONE);
                    summaryText = infoFlowMsg.content.ccim3_summery;
                } else {
                    holder.infoFlowTitle.setVisibility(View.VISIBLE);
                }

                LableTextView infoTitle = holder.infoFlowTitle;
                TextView summary = holder.infoFlowSummary1;

                RoundRectImageView icon = holder.infoFlowIcon1;
                Bitmap bitmap = ChatMediaUtils.loadRotatedBitmap((new StringBuilder()).append(Const.imOriginalDir)
                        .append(infoFlowMsg.content.icon).toString());
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                } else {
                    icon.setImageResource(R.drawable.icon);
                }
                if (summary != null) {
                    summary.setText(infoFlowMsg.content.ccim3_summery);
                }

                // A non-zero info_type is shown as a coloured label from type_desc, or the name
                // InfoFlowUtil gives for the type when type_desc is empty.
                if (infoFlowMsg.content.info_type != 0) {
                    String typeDesc = infoFlowMsg.content.type_desc;

                    if (TextUtils.isEmpty(typeDesc)) {
                        typeDesc = InfoFlowUtil.getInfoTypeName(context, infoFlowMsg.content.info_type);
                    }
                    infoTitle.setLabelColor(typeDesc, summaryText, R.color.color_5F5F5F);

                } else {
                    infoTitle.setLabel(null, summaryText);
                }

                // The plain tag carries the target url, like the link rows.
                holder.infoFlowContainer.setTag(infoFlowMsg.content.ccim2_url);
                holder.infoFlowContainer.setOnClickListener(infoFlowClickListener);

                holder.infoFlowContainer.setTag(R.id.container_chatting_item_msg_text, position);
                holder.infoFlowContainer.setOnLongClickListener(itemLongClickListener);
                break;
            }

            case 12: {
                ShareCardMsg shareCardMsg = new ShareCardMsg(jsonObj);

                // Shared cards hide empty position and company lines. Type 2 rows show them again
                // because they share this layout.
                holder.cardName.setText(shareCardMsg.content.ccim2_name);

                if (TextUtils.isEmpty(shareCardMsg.content.ccim4_positioin)) {
                    holder.cardTitle.setVisibility(View.GONE);
                } else {
                    holder.cardTitle.setVisibility(View.VISIBLE);
                    holder.cardTitle.setText(shareCardMsg.content.ccim4_positioin);
                }

                if (TextUtils.isEmpty(shareCardMsg.content.ccim3_company)) {
                    holder.cardOrg.setVisibility(View.GONE);
                } else {
                    holder.cardOrg.setVisibility(View.VISIBLE);
                    holder.cardOrg.setText(shareCardMsg.content.ccim3_company);
                }

                Bitmap cardBitmapImg = null;
                // An icon is loaded only when a file name is given; otherwise cardBitmapImg stays
                // null.
                if (!TextUtils.isEmpty(shareCardMsg.content.icon)) {
                    cardBitmapImg = ChatMediaUtils
                            .loadRotatedBitmap(Const.imOriginalDir + shareCardMsg.content.icon);
                }
                String sCardCount;
                // A missing count is treated as one card.
                if (TextUtils.isEmpty(shareCardMsg.content.count)) {
                    sCardCount = "1";
                } else {
                    sCardCount = shareCardMsg.content.count;
                }
                if (cardBitmapImg != null) {
                    holder.cardHead.setImageBitmap(cardBitmapImg);
                } else {
                    // Without an icon, a single card gets a name-based avatar and several cards
                    // get the stacked-cards picture. For example, a count of "3" picks
                    // multiplecards and a title formatted with "3".
                    int cardCount = 1;
                    if (!TextUtils.isEmpty(sCardCount)) {
                        cardCount = Integer.parseInt(sCardCount);
                    }
                    if (cardCount == 1) {
                        String nameKey = ChatMediaUtils
                                .getNameIndexKey(shareCardMsg.content.ccim2_name);
                        holder.cardHead.setAvatar(cardBitmapImg, nameKey,
                                shareCardMsg.content.ccim2_name);
                    } else {
                        holder.cardHead.setImageResource(R.drawable.multiplecards);
                    }
                }
                String msgTitle = context.getString(R.string.cc_ecard_send_card_title,
                        sCardCount);
                String profileUrl = shareCardMsg.content.ccim5_url;
                // A ccim5_url with a non-empty profilekey query parameter, for example
                // "...?profilekey=abc", gets the own-card title in place of the count title.
                boolean hasKey = !TextUtils.isEmpty(profileUrl != null
                        ? Uri.parse(profileUrl).getQueryParameter("profilekey") : null);
                if (hasKey) {
                    holder.cardMsgTitle.setText(context
                            .getString(R.string.cc_ecard_send_my_card_title));
                } else {
                    holder.cardMsgTitle.setText(msgTitle);
                }
                holder.cardContainer.setOnClickListener(new ShareCardClickListener(this, item,
                        shareCardMsg));
                holder.cardContainer.setTag(R.id.container_chatting_item_msg_text, position);
                holder.cardContainer.setOnLongClickListener(itemLongClickListener);

                break;
            }

            default:
            {
                // Every unlisted type code is bound as an unknown message in the text layout.
                bindTextMessage(holder, jsonObj, position, true);
                break;
            }
            }
        }

        // Runs even when the JSON parse failed, so checkbox state stays right for every row.
        if (listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
            if (holder.multiSelectCheck != null) {
                setViewVisibility(holder.multiSelectCheck, View.VISIBLE);
                holder.multiSelectCheck.setChecked(listView.isItemChecked(position));
            }
            // Content views and the avatar stop taking clicks, so taps reach the list for checking
            // rows. On the next bind outside multi-select, setOnClickListener and
            // setOnLongClickListener make them clickable again.
            setClickableState(holder.chatInfo, false, false);
            if (holder.chatInfo != null) {
                // the row's autoLink set a link movement method, which would open a tapped address
                holder.chatInfo.setMovementMethod(null);
            }
            setClickableState(holder.voiceContainer, false, false);
            setClickableState(holder.imageMessage, false, false);
            setClickableState(holder.cardContainer, false, false);
            setClickableState(holder.linkContainer, false, false);
            setClickableState(holder.infoFlowContainer, false, false);
            setClickableState(holder.userHead, false, false);
        } else {
            // Outside multi-select only the checkbox is hidden; clickability comes back through
            // the listeners set during the bind.
            if (holder.multiSelectCheck != null) {
                setViewVisibility(holder.multiSelectCheck, View.GONE);
            }
        }

        return rowView;
    }

    /**
     * Calls a setter only when the value changes; a null view is ignored, which suits holder
     * fields that the row's layout lacks.
     */
    private void setClickableState(View view, boolean clickable, boolean longClickable) {
        if(view == null){
            return;
        }
        if (view.isClickable() != clickable) {
            view.setClickable(clickable);
        }
        if (view.isLongClickable() != longClickable) {
            view.setLongClickable(longClickable);
        }
    }

    private MessageItem getMessageItem(int position) {
        // When the position cannot be reached, the item keeps Java defaults: type 0, state 0, id 0
        // and null strings.
        MessageItem item = new MessageItem();
        Cursor cursor = getCursor();
        if (cursor.moveToPosition(position)) {
            item.messageId = cursor.getString(messageIdColumn);
            item.creatorId = cursor.getString(creatorIdColumn);
            item.isSend = cursor.getInt(isSendColumn) == 1;
            // Sent rows always show the user's own name. Received rows take their name from
            // chatMode, in the order nameOverrides, then cursor, for mode 1.
            if (item.isSend) {
                item.creatorName = myName;
            } else {
                if (chatMode == 0) {
                    item.creatorName = defaultName;
                } else if (chatMode == 1) {
                    if (nameOverrides.containsKey(item.creatorId)) {
                        item.creatorName = nameOverrides.get(item.creatorId);
                    } else {
                        item.creatorName = cursor.getString(creatorNameColumn);
                    }
                } else {
                    item.creatorName = cursor.getString(creatorNameColumn);
                }
            }
            item.content = cursor.getString(contentColumn);
            item.hasHeader = (cursor.getInt(hasHeaderColumn) == 1);
            item.state = cursor.getInt(stateColumn);
            item.extraState = cursor.getInt(extraStateColumn);
            item.type = cursor.getInt(typeColumn);
            item.time = cursor.getLong(timeColumn);
            item.id = cursor.getLong(idColumn);
            // cardId and contactId are not read from the cursor here.
            item.data2 = cursor.getString(data2Column);
        }
        return item;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Column indexes are looked up by name on every non-null cursor, so a projection in a
        // different order still binds correctly.
        if (cursor != null) {
            isSendColumn = cursor.getColumnIndex("is_send");
            contentColumn = cursor.getColumnIndex("content");
            timeColumn = cursor.getColumnIndex("time");
            typeColumn = cursor.getColumnIndex("type");
            stateColumn = cursor.getColumnIndex("state");
            creatorIdColumn = cursor.getColumnIndex("creator_id");
            creatorNameColumn = cursor.getColumnIndex("creator_name");
            idColumn = cursor.getColumnIndex("_id");
            extraStateColumn = cursor.getColumnIndex("extra_state");
            messageIdColumn = cursor.getColumnIndex("message_id");
            hasHeaderColumn = cursor.getColumnIndex("hasheader");
            data2Column = cursor.getColumnIndex("data2");

            // Views registered for progress belong to rows of the old cursor. imageProgress is
            // kept, so percentages carry over to the same row ids.
            imageMessageViews.clear();
        }
        return super.swapCursor(cursor);
    }

    private void setViewVisibility(View view, int visibility) {
        // Changes visibility only when it differs; the view must not be null.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 消息的基本信息，用于将显示所需的数据从cursor中读出
     * 
     * @see ChatListAdapter#getMessageItem(int)
     */
    class MessageItem {
        public String messageId;
        public String creatorId;
        public String creatorName;
        public String content;
        public boolean isSend;
        public boolean hasHeader;
        /**
         * State codes as used here: 3 shows the failed icon, 1 and 5 show progress, 5 also queues
         * a pending task, and received media loads its local file only at 2.
         */
        public int state;
        /**
         * 1 once a voice message has been played, 0 before that; findNextUnreadVoice looks for 0.
         */
        public int extraState;
        public int type;
        public long time;
        public long id;
        public String data2;
        /** The local card of a card message's sender, looked up on the first tap. */
        public int cardId;
        /** The local card that a shared card was saved as (data2 holds its sync id), looked up on the first tap. */
        public int contactId;
    }
    
    /**
     * Replaces a plain URLSpan so a tap can go to the host screen with the row position, or be
     * absorbed, before a url is opened.
     */
    public class MessageLinkSpan extends ClickableSpan {
        private String url = null;
        private int position = -1;
        public MessageLinkSpan(String url,int position) {
            this.url = url;
            this.position = position;
        }

        @Override
        public void onClick(View widget) {
            // The literal url "blacklist" is passed to the host with type 0 and the row position
            // rather than being opened.
            if(TextUtils.equals(url, "blacklist")){
                actionListener.onBlacklistPosition(0, position);
            }else if (widget.getTag(widget.getId()) != null) {
                widget.setTag(widget.getId(), null);
            }else{
                // Opens the url through ChatHelper; the adapter's context must be an Activity for
                // this cast.
                ChatHelper.openUrl((Activity)context, url);
            }
        }
    }

    /**
     * Reads the row's current state from the provider instead of the cursor snapshot, which may be
     * stale. A task is queued only while the row is still 5 and the same task is not already in
     * messageService or CCIMPolicy.downloadTasks, so rebinding the same row does not queue
     * duplicates. If the row is not found, state stays 2 and nothing is queued.
     */
    private void retryIfSending(Context context, long id, TaskQueue.Task task)
    {
        Cursor cursor = null;
        int state = 2;

        final String WHERE_TEMPLATE = "_id=";
        // The id is a number, so it is appended without quoting. For example, id 42 gives
        // "_id=42".
        String where = WHERE_TEMPLATE.concat(Long.toString(id));
        String[] colums =
        { "state" };

        cursor = context.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, colums, where,
                null,
                null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                state = cursor.getInt(0);
            }

            cursor.close();
        }

        // A task counts as queued if either this adapter's queue or the shared download queue
        // already holds it.
        boolean isInQueue = messageService.isQueued(task) || CCIMPolicy.downloadTasks.isQueued(task);
        if (state == 5 && !isInQueue)
        {
            messageService.enqueue(task);
        }
    }

    /**
     * Text and unknown messages share this binding; only known text gets the emoji span factory.
     * Links are rewrapped as MessageLinkSpan outside multi-select. The returned view is the
     * holder's chatInfo.
     */
    View bindTextMessage(ViewHolder holder, JSONObject jsonObj, int position, boolean isUnknown) {
        if (isUnknown) {
            UnknowMsg unknown = new UnknowMsg(jsonObj);
            holder.chatInfo.setText(ChatHelper.getUnknownMessageText(context, unknown), TextView.BufferType.SPANNABLE);
        } else {
            TextMsg msg = new TextMsg(jsonObj);
            holder.chatInfo.setSpannableFactory(spannableFactory);
            holder.chatInfo.setText(msg.content.text, TextView.BufferType.SPANNABLE);
        }
        CharSequence text = holder.chatInfo.getText();
        if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE && text instanceof Spannable) {
            int end = text.length();
            Spannable spanText = (Spannable) holder.chatInfo.getText();
            URLSpan[] spans = spanText.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : spans) {
                MessageLinkSpan myURLSpan = new MessageLinkSpan(url.getURL(), position);
                style.setSpan(myURLSpan, spanText.getSpanStart(url), spanText.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            holder.chatInfo.setText(style, TextView.BufferType.SPANNABLE);
        }

        holder.chatInfo.setOnClickListener(textClickListener);
        holder.chatInfo.setTag(R.id.container_chatting_item_msg_text, position);
        holder.chatInfo.setOnLongClickListener(itemLongClickListener);
        return holder.chatInfo;
    }

    public void stopVoicePlayback() {
        // 停止播放的时候，无论是不是在播放中，都重置一下
        resetVoicePlayback(false, true);
    }

    /** 播放器正在播放的View,在播放完成的时候回调 */
    TextView playingVoiceView = null;

    /** 播放器正在播放的View容器 **/
    View playingVoiceContainer = null;

    /** 播放器正在播放的语音消息 */
    String playingMessageId = null;

    /** 正在播放的语音消息的id */
    long playingRowId = -1;

    /**
     * cancelDelay true clears playingRowId and leaves the animation and playingMessageId alone;
     * false stops the animation, clears the container tag and playingMessageId, and keeps
     * playingRowId. destroyDecoder is passed to the player only when it is playing.
     */
    void resetVoicePlayback(boolean cancelDelay, boolean destroyDecoder) {
        if (cancelDelay) {
            playingRowId = -1;
        }
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop(destroyDecoder);
        } else if (playingVoiceContainer != null) {
            playingVoiceContainer.setTag(null);
        }

        if (!cancelDelay) {
            // 停止播放动画
            if (playingVoiceView != null) {
                // 停止动画
                Drawable[] drawables = playingVoiceView.getCompoundDrawables();

                if (drawables != null) {
                    for (Drawable drawable : drawables) {
                        // Each animated drawable is stopped and set back to its first frame, so
                        // the bubble shows its idle icon.
                        if (drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).stop();
                            ((AnimationDrawable) drawable).selectDrawable(0);
                        }
                    }
                }
            }
            if (playingVoiceContainer != null) {
                playingVoiceContainer.setTag(null);
            }
            playingMessageId = null;
        }
    }

    /**
     * 播放容器未在播放时开始播放，否则停止播放
     */
    void toggleVoicePlayback(String path, boolean nextFlag) {
        // playingVoiceContainer must be set before this call. A null tag starts playback and marks
        // the container with the path; a tag stops playback and clears the tag and
        // playingMessageId here.
        if (playingVoiceContainer.getTag() == null) {
            playVoiceFile(path, nextFlag);
            playingVoiceContainer.setTag(path);
        } else {
            resetVoicePlayback(true, false);
            playingVoiceContainer.setTag(null);
            playingMessageId = null;
        }
    }

    /**
     * Looks up a single unread, downloaded, received voice message in the session whose _id is
     * above currentId. It returns null for negative ids and an empty MessageItem (id 0) when none
     * matches.
     */
    MessageItem findNextUnreadVoice(Context context, long currentId, long sessionId) {

        if (currentId < 0 || sessionId < 0) {
            return null;
        }

        MessageItem item = new MessageItem();

        // 返回当前会话中下一条未读音频消息
        final String WHERE_TEMPLATE = "session_id=";
        final String WHERE_TYPE = " AND type";
        final String WHERE_STATE = " AND state";
        final String WHERE_IDCOL = " AND _id";
        final String WHERE_IS_SEND = " AND is_send";
        final String WHERE_EXTRA_STATE = " AND extra_state";

        StringBuilder builder = new StringBuilder();
        // For example, sessionId 7 and currentId 40 give "session_id=7 AND type=3 AND
        // extra_state=0 AND _id>40 AND state=2 AND is_send=0 LIMIT 1".
        builder.append(WHERE_TEMPLATE).append(sessionId).append(WHERE_TYPE).append("=")
                .append(3).append(WHERE_EXTRA_STATE)
                .append("=").append(0)
                .append(WHERE_IDCOL).append(">").append(currentId)
                .append(WHERE_STATE).append("=").append(2)
                .append(WHERE_IS_SEND).append("=0").append(" LIMIT 1");

        Cursor cursor = null;
        String where = builder.toString();
        String[] colums = new String[]
        { "_id", "message_id", "content" };
        // extraState 未读
        // state 下载完成
        // isSend 不是自己发的
        cursor = context.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, colums, where, null,
                null);

        // Only _id, message_id and content are filled; the other item fields keep their defaults.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item.id = cursor.getLong(0);
                item.messageId = cursor.getString(1);
                item.content = cursor.getString(2);
            }
            cursor.close();
        }

        return item;
    }

    /**
     * 播放一条语音消息
     */
    void playVoiceMessage(MessageItem item) {
        // An id of 0 or less, such as the empty item findNextUnreadVoice returns when nothing
        // matches, ends a chain of plays by clearing playingRowId.
        if (item == null || item.id <= 0) {
            // 重置播放锁
            playingRowId = -1;
            return;
        }

        // The view is cleared because the row may not be on screen; getView sets it again when it
        // binds a row whose messageId matches playingMessageId.
        playingVoiceView = null;

        playingRowId = item.id;
        playingMessageId = item.messageId;

        JSONObject json;
        try {
            json = new JSONObject(item.content);
            AudioMsg msg = new AudioMsg(json);

            String filePath = Const.imOriginalDir + msg.content.url;

            // A parse or play failure is only logged. The message is still marked as played below.
            playVoiceFile(filePath, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        

        // 设置为已读
        ContentValues values = new ContentValues();
        // extra_state 1 marks the message as played by message_id, so a later findNextUnreadVoice
        // skips it.
        values.put("extra_state", 1);
        context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, values, "message_id=?", new String[]{playingMessageId});
    }

    /**
     * 播放语音
     */
    private void playVoiceFile(String path, boolean nextFlag) {
        LogAgent2.trace(5829);
        // nextFlag is handed to the completion callback along with the adapter.
        voicePlayer.play(context, path, new VoicePlayCallback(this, nextFlag));
    }

    /**
     * Reads creator_name straight from the cursor, without the sent-row or override rules of
     * getMessageItem; returns "" when the row cannot be reached.
     */
    public String getCreatorName(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getString(creatorNameColumn);
        }
        return "";
    }

    /**
     * Records the percent, then updates the registered view only while its plain tag still equals
     * key. For example, row 42 at 60 shows 60 on a view tagged 42 but not on a view rebound to row
     * 43.
     */
    public synchronized void updateImageProgress(long key, int percent) {
        imageProgress.put(key, percent);
        ImageMessageView imageView = imageMessageViews.get(key);

        if (imageView != null && (Long) imageView.getTag() == key) {
            imageView.setProgress(percent);
        }

        // At 100 or more both entries are dropped, so a later bind of the row in state 1 starts
        // again from 2.
        if (percent >= 100) {
            imageProgress.remove(key);
            imageMessageViews.remove(key);
        }
    }
    
    /**
     * The listener replaces any earlier one; MessageLinkSpan needs it for blacklist links.
     */
    public void setActionListener(ChatActionListener listener){
        this.actionListener = listener;
    }
}
