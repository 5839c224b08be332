/*
 * Renders the rows of one chat conversation from a message cursor as list items for system
 * notices, text, private text, images, voice, cards, shared cards, links and info-flow entries.
 * readMessage copies one cursor row into a MessageItem. getItemViewType and getView use its type
 * and send direction to pick a row layout and fill a ViewHolder. getView then applies the header,
 * avatar, sender name and delivery state, and passes the parsed JSON content to a per-type bind
 * method. Column indexes are looked up again on each swapCursor. Voice playback state lives in the
 * playing* fields and chains through completion callbacks. Image progress flows through
 * progressMap and messageViews via updateProgress.
 */
package com.pelrofen.camcard.chat;


import com.pelrofen.camcard.chat.image.ChatHelper;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.media.AudioPlayer;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.data.ChatSpannableFactory;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.ChatDownloadService;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.util.ChatUtils;
import com.pelrofen.camcard.chat.util.ImageDownloader;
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
import com.pelrofen.widget.AnimatedFileDrawable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SimpleCursorAdapter but overrides getView directly, so each row is built and bound here
 * from the cursor row at the given position rather than through from/to column mapping.
 */
public class ChatsDetailAdapter extends SimpleCursorAdapter {

    private LayoutInflater mInflater = null;
	
	/**
	 * Its choice mode decides binding: in CHOICE_MODE_MULTIPLE rows show a checkbox, URL spans are
	 * not rebuilt, and content views are made non-clickable.
	 */
	ListView listView = null;
	
	/**
	 * Shared player instance; its isPlaying state, together with the playing* fields below,
	 * decides whether a tap starts or stops a voice message.
	 */
	private AudioPlayer chatManager = null;
	
	private ImageDownloader mediaLoader = null;
    
    private AvatarLoader avatarLoader = null;
	
	Context mContext = null;
	
	private ChatSpannableFactory spannableFactory = null;
	
	private String myUserId = null;
	
	private String myAvatarPath = null;
	
	private String myName = null;
	
	/**
	 * 0 shows defaultName for received rows and no sender label; 1 shows a sender name above
	 * received rows and applies userNames overrides; any other value takes the creator name
	 * straight from the cursor.
	 */
	private int chatMode = 0;
	
	// 聊天详情显示内容的最大宽度
	private int contentWidth = 256;
	
	/**
	 * Queues downloads for received voice, image and card messages that are still in state 5;
	 * stopAllPlayback switches it inactive.
	 */
	private ChatDownloadService msgService = null;
	
	/**
	 * These fixed positions are only initial values; swapCursor replaces every one of them with
	 * the index found by column name whenever a non-null cursor is swapped in.
	 */
	private int creatorIdColumn = 3;
	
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
	 * Stays -1 until setSession; findMessageItem returns null for a negative session, so no next
	 * voice message is auto-played before a session is set.
	 */
	long sessionId = -1;
	
	/**
	 * Name shown for every received row when chatMode is 0; set by setSession together with the
	 * cursor.
	 */
	private String defaultName = "";
	
	/**
	 * Row id to image view for rows currently showing progress, so updateProgress can reach the
	 * visible view; cleared on each cursor swap and pruned when a row reaches 100.
	 */
	private HashMap<Long, ImageMessageView> messageViews = new HashMap<Long, ImageMessageView>();
	
	/**
	 * Last progress per row id, kept across view recycling and cursor swaps so a rebound row
	 * resumes from the recorded value instead of restarting.
	 */
	private HashMap<Long, Integer> progressMap = new HashMap<Long, Integer>();
	
	/**
	 * Creator id to name overrides used by readMessage in chatMode 1; setUserNames replaces the
	 * whole map with the caller's instance.
	 */
	private HashMap<String, String> userNames = new HashMap<String, String>();

	/**
	 * Caches the contact name looked up per creator id, including an empty string when no contact
	 * name exists, so the lookup runs once per creator while this adapter lives.
	 */
	private HashMap<String, String> displayNames = new HashMap<String, String>();
	
	/**
	 * Passed to avatarLoader with the "uid" key for every avatar load; filled from the second
	 * argument of setSelfUid.
	 */
	private String selfUid = null;
	
	/**
	 * Voice bubble whose compound AnimationDrawable is animated while playing; resetPlayback stops
	 * its frames, and playAudioMessage clears it because the next row's view is not known.
	 */
	TextView playingView = null;
	
	/**
	 * Container of the voice row being played; its tag holds the audio path while playing and null
	 * when stopped, which togglePlayback reads to choose start or stop.
	 */
	View playingContainer = null;
	
	/**
	 * Lets bindAudio recognise the playing message when its row is rebound, so the animation and
	 * tag move to the new view.
	 */
	String playingMessageId = null;
	
	/**
	 * Row id of the last started voice message; the completion callback reads it to search for the
	 * next unplayed message with a larger _id.
	 */
	long playingRowId = -1;
	
	/**
	 * Consumes the long press on another user's avatar and does nothing else, so the press is not
	 * handled further.
	 */
	private View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	};
	
	/**
	 * Uid comes from the view's plain tag and the display name from the action_bar keyed tag, both
	 * set in getView for received rows only.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (chatListener == null) {
				return;
			}
			Object tag = v.getTag(R.id.action_bar);
			String name = null;
			if (tag != null) {
				name = (String) tag;
			}
			
			chatListener.onAvatarClick((String) v.getTag(), name);
		}
	};
	
	/**
	 * The current user's avatar reports a click with null uid and name, which the listener can use
	 * to tell it apart from other users.
	 */
	private View.OnClickListener selfAvatarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (chatListener != null) {
				chatListener.onAvatarClick(null, null);
			}
		}
	};
	
	/**
	 * Reads the adapter position stored by the bind methods and reports span action 1; rows
	 * without that tag are ignored.
	 */
	private View.OnClickListener textClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getTag(R.id.container_chatting_item_msg_text) != null) {
				int pos = (Integer) v.getTag(R.id.container_chatting_item_msg_text);
				if (chatListener != null) {
					chatListener.onSpanAction(1, pos);
				}
			}
		}
	};
	
	/**
	 * Tag holds the link URL set by bindLink or the info-flow binding; external links go to
	 * onLinkClick with no title.
	 */
	private View.OnClickListener linkClickListener = new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
            if (chatListener != null && v.getTag() != null) {
                chatListener.onLinkClick((String) v.getTag(), null);
            }
        }
	};
	
	/**
	 * Used for links bindLink treats as internal; reports them as URL action 1 instead of a plain
	 * link click.
	 */
	private View.OnClickListener sharedLinkClickListener = new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
            if (chatListener != null && v.getTag() != null) {
                chatListener.onUrlAction(1, (String) v.getTag(), null);
            }
        }
	};
	
	private View.OnClickListener infoFlowClickListener = new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
            if (chatListener != null && v.getTag() != null) {
                chatListener.onLinkClick((String) v.getTag(), null);
            }
        }
	};
	
	/**
	 * Returns true when no listener is set so the press is consumed; returns false for views
	 * without a position tag so default long-press handling continues; otherwise reports span
	 * action 2 with the row position.
	 */
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			if (chatListener == null) {
				return true;
			}

			if (v.getTag(R.id.container_chatting_item_msg_text) != null) {
				int pos = (Integer) v.getTag(R.id.container_chatting_item_msg_text);
				chatListener.onSpanAction(2, pos);
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Receives every user action raised from the rows; set through setListener.
	 */
	MessageActionListener chatListener = null;
    
    /**
     * Computes contentWidth from the screen. Example: 1080 px wide, density 3, avatar 120 px and
     * window margin 10 px give margins 40, then 1080 - (90 + 360 + 40) = 590 px. It also caches
     * the current user's name, avatar path and id, and calls refresh on the shared callbacks.
     */
    public ChatsDetailAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to, Handler handler, ListView listView, int chatMode) {
        super(context, layout, c, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int windowWidth = metrics.widthPixels;
        float density = metrics.density;
        Resources res = mContext.getResources();
        // Four window margins are subtracted along with 30 dp of fixed space and three avatar
        // widths.
        int margins = 4 * res.getDimensionPixelSize(R.dimen.im_window_margin);
        contentWidth = windowWidth - (int) (30 * density
        		+ (3 * res.getDimensionPixelSize(R.dimen.im_default_chat_list_avatar_width_height) + margins));
        
        // Both loaders are shared instances that take the handler passed in here.
        mediaLoader = ImageDownloader.getInstance(handler);
        
        avatarLoader = AvatarLoader.getInstance(handler);
        chatManager = AudioPlayer.getInstance();
        msgService = new ChatDownloadService();
        this.chatMode = chatMode;
        
        this.listView = listView;
        
        spannableFactory = new ChatSpannableFactory(context);
        
        // The cached name and avatar path are only re-read by refreshSelfInfo; sent rows use these
        // values for their label and avatar.
        ContactInfo info = ChatHelper.getMyContactInfo();
        myAvatarPath = info.getAvatarLocalPath();
        myName = info.getName();
        
        myUserId = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
        
        ChatCallbackHolder.getInstance().getCallbacks().refresh();
    }
    
    /**
     * Returns the raw JSON or HTML content string of the row, not a MessageItem; the result of
     * moveToPosition is not checked.
     */
    @Override
    public Object getItem(int position) {
		Cursor c = getCursor();
		if (c == null) {
			return null;
		}
		c.moveToPosition(position);
		String content = c.getString(contentColumn);
		return content;
    }
    
    /**
     * Returns the row's _id, or -1 when there is no cursor or the position is out of range;
     * hasStableIds relies on these ids.
     */
    @Override
    public long getItemId(int position) {
		Cursor c = getCursor();
		if (c != null && c.moveToPosition(position)) {
			return c.getLong(idColumn);
		}
        return -1;
    }
    
    /**
     * Must cover every value getItemViewType can return, 0 through 14, or the ListView can hand
     * back a recycled view built for another layout.
     */
    @Override
    public int getViewTypeCount() {
    	return 15;
    }
    
    @Override
    public boolean hasStableIds() {
    	return true;
    }
    
    /**
     * Must stay in step with the layout switch in getView, because a recycled view is reused only
     * for the same view type and its ViewHolder holds just that layout's views. Example: a
     * received voice row (type 3, not sent) maps to 6, a sent card (type 2 or 12) to 7. Types with
     * no branch, including 0, fall to 2 when sent and 1 when received.
     */
    @Override
    public int getItemViewType(int position) {
    	MessageItem item = null;
        item = readMessage(position);
    	int type = item.type;
    	int viewType = 0;
    	if (type == -1 || type == -2) {
    		viewType = 0;
        } else if (type == 1) {
        	viewType = item.isSend ? 3 : 4;
        } else if (type == 2 || type == 12) {
        	viewType = item.isSend ? 7 : 8;
        } else if (type == 3) {
        	viewType = item.isSend ? 5 : 6;
        } else if (type == 43) {
            viewType = item.isSend ? 13 : 14;
        } else if (type == -3 || type == 10) {
        	viewType = item.isSend ? 9 : 10;
        } else if (type == 11) {
        	viewType = item.isSend ? 11 : 12;
        } else {
            viewType = item.isSend ? 2 : 1;
        }
    	
    	return viewType;
    }
    
    /**
     * Always returns an item; when the position cannot be reached all fields keep their defaults
     * (type 0, not sent, null strings).
     */
    private MessageItem readMessage(int position) {
    	MessageItem item = new MessageItem();
    	Cursor cursor = getCursor();
    	if (cursor.moveToPosition(position)) {
    		item.messageId = cursor.getString(messageIdColumn);
    		item.creatorId = cursor.getString(creatorIdColumn);
    		item.isSend = cursor.getInt(isSendColumn) == 1;
    		// Sent rows always show the current user's name; received rows follow chatMode as
    		// described on that field.
    		if (item.isSend) {
    			item.creatorName = myName;
    		} else if (chatMode == 0) {
    			item.creatorName = defaultName;
    		} else if (chatMode == 1) {
    			if (userNames.containsKey(item.creatorId)) {
    				item.creatorName = userNames.get(item.creatorId);
    			} else {
    				item.creatorName = cursor.getString(creatorNameColumn);
    			}
    		} else {
    			item.creatorName = cursor.getString(creatorNameColumn);
    		}
    		item.content = cursor.getString(contentColumn);
    		item.hasHeader = cursor.getInt(hasHeaderColumn) == 1;
    		item.state = cursor.getInt(stateColumn);
    		item.extraState = cursor.getInt(extraStateColumn);
    		item.type = cursor.getInt(typeColumn);
    		item.time = cursor.getLong(timeColumn);
    		item.rowId = cursor.getLong(idColumn);
    		item.data2 = cursor.getString(data2Column);
    	}
    	return item;
    }
    
    /**
     * Only the fields belonging to the inflated layout are filled; the rest stay null, which is
     * why later code null-checks shared fields such as userNameView and checkBox.
     */
    static class ViewHolder {
    	TextView sendTimeView = null;
    	
    	RoundRectImageView avatarView = null;
    	
    	CheckBox checkBox = null;
    	
    	ProgressBar progressBar = null;
    	
    	ImageView failedImage = null;
    	
    	TextView userNameView = null;
    	
    	TextView systemInfoView = null;
    	
    	TextView contentView = null;
    	
    	ImageMessageView imageMessageView = null;
    	
    	View audioContainer = null;
    	
    	TextView voiceTimeView = null;
    	
    	TextView voiceContentView = null;
    	
    	View cardContainer = null;
    	
    	TextView cardNameView = null;
    	
    	TextView cardTitleView = null;
    	
    	TextView cardOrgView = null;
    	
    	RoundRectImageView cardHeadView = null;
    	
    	TextView cardMsgTitleView = null;
    	
    	View linkContainer = null;
    	
    	TextView linkTitleView = null;
    	
    	TextView linkSummaryView = null;
    	
    	TextView linkExpiredView = null;
    	
    	RoundRectImageView linkIconView = null;
    	
    	View infoFlowContainer = null;
    	
    	View infoFlowContent1 = null;
    	
    	View infoFlowContent2 = null;
    	
    	LableTextView infoFlowTitleView = null;
    	
    	TextView infoFlowSummaryView = null;
    	
    	RoundRectImageView infoFlowIconView1 = null;
    	
    	RoundRectImageView infoFlowIconView2 = null;
    }
    
    /**
     * Snapshot of one cursor row, read fresh for each getView call and each resend click.
     */
    class MessageItem {
    	public String messageId;
    	
    	public String creatorId;
    	
    	public String creatorName;
    	
    	public String content;
    	
    	public boolean isSend;
    	
    	public boolean hasHeader;
    	
    	public int state;

        public int extraState;
    	
    	public int type;
    	
    	public long time;
    	
    	public long rowId;
        
        public String data2;
    }

    /**
     * A recycled view always comes from the same view type, so its stored holder matches this
     * row's layout; the else branch resets what the previous message left behind before the shared
     * and per-type binding runs.
     */
    @Override
	public View getView(final int position, View view, ViewGroup parent) {
		View v = view;
		ViewHolder holder = null;
		MessageItem item = null;
        item = readMessage(position);
		// Layouts are inflated without a parent; the switch here must map types to the same
		// layouts that getItemViewType groups together.
		if (v == null) {
			holder = new ViewHolder();
			switch (item.type) {
			case -2:
            case -1:
                v = mInflater.inflate(R.layout.row_system_info, null);
                break;

            case 43:
            	v = item.isSend ? mInflater.inflate(R.layout.row_sent_text_private_chat, null)
                        : mInflater.inflate(R.layout.row_received_text_private_chat, null);
                break;

            case 1:
            	v = item.isSend ? mInflater.inflate(R.layout.row_sent_image, null)
                        : mInflater.inflate(R.layout.row_received_image, null);
                break;

            case 3:
            	v = item.isSend ? mInflater.inflate(R.layout.row_sent_voice, null)
                        : mInflater.inflate(R.layout.row_received_voice, null);
                break;
            case 2:
            case 12:
            	v = item.isSend ? mInflater.inflate(R.layout.row_sent_card, null)
                        : mInflater.inflate(R.layout.row_received_card, null);
            	break;
            case -3:
            case 10:
            	v = item.isSend ? mInflater.inflate(R.layout.row_sent_link, null)
                        : mInflater.inflate(R.layout.row_received_link, null);
            	break;
            case 11:
                v = item.isSend ? mInflater.inflate(R.layout.row_sent_info_flow, null)
                        : mInflater.inflate(R.layout.row_received_info_flow, null);
            	break;
            default:
            	v = item.isSend ? mInflater.inflate(R.layout.row_sent_text, null)
                        : mInflater.inflate(R.layout.row_received_text, null);
                break;
            }
			
			// The send-time view is looked up for every layout, including system rows, since the
			// header step below runs for all types.
			holder.sendTimeView = (TextView) v.findViewById(R.id.tv_sendtime);
            if (item.type != -1 && item.type != -2) {
            	holder.sendTimeView = (TextView) v.findViewById(R.id.tv_sendtime);
        		
        		holder.avatarView = (RoundRectImageView) v.findViewById(R.id.img_userhead);
        		// Only received layouts carry a name view; sent rows leave userNameView null and
        		// the name logic below handles that.
        		if (!item.isSend) {
        			holder.userNameView = (TextView) v.findViewById(R.id.tv_user_name);
        		}
        		holder.progressBar = (ProgressBar) v.findViewById(R.id.pb_doing);
        		holder.failedImage = (ImageView) v.findViewById(R.id.img_failed);
    			holder.checkBox = (CheckBox) v.findViewById(R.id.ck_mul_mark);
            }
            
            
            if (item.type == -1 || item.type == -2) {
            	holder.systemInfoView = (TextView) v.findViewById(R.id.tv_system_info);
            } else if (item.type == 1) {
            	holder.imageMessageView = (ImageMessageView) v.findViewById(R.id.image_message);
            	// A fresh image view is reset before its first bind, like a recycled one in the
            	// else branch.
            	holder.imageMessageView.reset();
            } else if (item.type == 2 || item.type == 12) {
            	holder.cardMsgTitleView = (TextView) v.findViewById(R.id.card_msg_title);
            	holder.cardContainer = v.findViewById(R.id.container_card);
            	holder.cardNameView = (TextView) v.findViewById(R.id.tv_card_info_name);
            	holder.cardTitleView = (TextView) v.findViewById(R.id.tv_card_info_title);
            	holder.cardOrgView = (TextView) v.findViewById(R.id.tv_card_info_org);
            	holder.cardHeadView = (RoundRectImageView) v.findViewById(R.id.img_card_info_head);
            } else if (item.type == 3) {
            	holder.audioContainer = v.findViewById(R.id.container_audio);
            	holder.voiceTimeView = (TextView) v.findViewById(R.id.tv_chats_item_voice_time);
            	holder.voiceContentView = (TextView) v.findViewById(R.id.tv_chats_item_voice_content);
            } else if (item.type == -3 || item.type == 10) {
            	holder.linkContainer = v.findViewById(R.id.container_link);
            	holder.linkTitleView = (TextView) v.findViewById(R.id.tv_link_msg_title);
            	holder.linkSummaryView = (TextView) v.findViewById(R.id.tv_link_summery);
            	holder.linkIconView = (RoundRectImageView) v.findViewById(R.id.img_link_icon);
            	holder.linkExpiredView = (TextView) v.findViewById(R.id.tv_link_msg_expired);
            } else if (item.type == 11) {
                holder.infoFlowContainer = v.findViewById(R.id.container_info_flow);
                holder.infoFlowContent1 = v.findViewById(R.id.container_info_flow_content_1);
                holder.infoFlowContent2 = v.findViewById(R.id.container_info_flow_content_2);
                holder.infoFlowTitleView = (LableTextView) v.findViewById(R.id.tv_info_flow_title);
                holder.infoFlowSummaryView = (TextView) v.findViewById(R.id.tv_info_flow_summery_1);
                LableTextView tvSummery2 = (LableTextView) v.findViewById(R.id.tv_info_flow_summery_2);
                holder.infoFlowIconView1 = (RoundRectImageView) v.findViewById(R.id.img_info_flow_icon_1);
                holder.infoFlowIconView2 = (RoundRectImageView) v.findViewById(R.id.img_info_flow_icon_2);
            } else {
            	holder.contentView = (TextView) v.findViewById(R.id.tv_chat_info);
            }

			v.setTag(holder);
		} else {
			// Recycled views keep the old message's images and drawables, so each type's defaults
			// are restored before new content is bound.
			holder = (ViewHolder) v.getTag();
			
			// Outside chatMode 0, a reused avatar gets the default placeholder back before the new
			// avatar loads.
			if (holder.avatarView != null && chatMode != 0) {
				holder.avatarView.setDefaultResource(R.drawable.ic_mycard_avatar_add);
			}
			
			if (item.type == 1) {
				if (holder.imageMessageView != null) {
					// A tag of -1L stops updateProgress from drawing another row's progress on
					// this view, since it compares the tag with the row id it is updating.
					holder.imageMessageView.setTag(-1L);
					holder.imageMessageView.setTag(holder.imageMessageView.getId(), "");
					holder.imageMessageView.reset();
				}
			} else if (item.type == 2 || item.type == 12) {
				// Card heads return to the placeholder so a reused row never shows the previous
				// card's picture.
				holder.cardHeadView.setImageResource(R.drawable.ic_mycard_avatar_add);
			} else if (item.type == -3) {
				holder.linkIconView.setImageResource(R.drawable.icon);
			} else if (item.type == 3) {
				holder.voiceContentView.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if (item.type == 11) {
			    holder.infoFlowIconView1.setImageResource(R.drawable.default_link);
			    holder.infoFlowIconView2.setImageResource(R.drawable.ic_mycard_avatar_add);
			}
		}
		// Sender names appear only on received, non-system rows in chatMode 1. Example:
		// creatorName "Ann" with contact name "Ann Lee" shows "Ann Lee"; an empty or identical
		// contact name shows "Ann".
		if (chatMode == 1 && item.type != -1 && item.type != -2) {
			if (!item.isSend) {
				setViewVisibility(holder.userNameView, View.VISIBLE);
				String name = "";
				// A null or empty creator id skips the lookup and leaves name empty, so
				// creatorName is shown.
				if (!TextUtils.isEmpty(item.creatorId)) {
				    if (displayNames.containsKey(item.creatorId)) {
				        name = displayNames.get(item.creatorId);
				    } else {
				        ContactInfo info = ChatHelper.getContactInfo(mContext, item.creatorId);
				        String displayName = info != null ? info.getName() : null;
				        name = TextUtils.isEmpty(displayName) ? "" : displayName;
				        displayNames.put(item.creatorId, name);
				    }
				}
				if (TextUtils.isEmpty(name) || name.equals(item.creatorName)) {
					holder.userNameView.setText(item.creatorName);
				} else {
					holder.userNameView.setText(name);
				}
			} else {
				if (holder.userNameView != null) {
					setViewVisibility(holder.userNameView, View.GONE);
				}
			}
		} else {
			if (holder.userNameView != null) {
				setViewVisibility(holder.userNameView, View.GONE);
			}
		}
		
		// System rows have no avatar view, so avatar binding is limited to the other types.
		if (item.type != -1 && item.type != -2) {
			
			String creatorId = item.creatorId;
			
			String avatarPath = null;
			// The received branch always rewrites the tags and listeners because a recycled view
			// may still hold another sender's.
			if (item.isSend) {
				// Sent rows use this user's id and avatar path. Received rows load the avatar from
				// Const.imOriginalDir plus the creator id.
				creatorId = myUserId;
				avatarPath = myAvatarPath;
				holder.avatarView.setOnClickListener(selfAvatarClickListener);
			} else {
				holder.avatarView.setTag(creatorId);
				holder.avatarView.setTag(R.id.action_bar, item.creatorName);
				
				// System users' avatars get no click handlers; both are set to null explicitly so
				// a recycled view loses the previous sender's handlers.
				boolean locked = ChatHelper.isSystemUser(item.creatorId);
				if (!locked) {
					holder.avatarView.setOnClickListener(avatarClickListener);
					holder.avatarView.setOnLongClickListener(avatarLongClickListener);
				} else {
					holder.avatarView.setOnClickListener(null);
					holder.avatarView.setOnLongClickListener(null);
				}
				
	            avatarPath = Const.imOriginalDir + creatorId;
			}
			
			final String creatorName = item.creatorName;
            // The loader gets the file path, the target view, selfUid with the "uid" key and the
            // creator id; the callback supplies the creator name captured for this row.
            avatarLoader.loadAvatar(avatarPath, holder.avatarView, 
            		selfUid, "uid",
            		creatorId, new AvatarLoader.AvatarLoadListener() {

						@Override
						public String getName() {
							return creatorName;
						}
			});
		}
		
		// Only rows whose hasheader column is 1 show the formatted send time.
		if (item.hasHeader) {
			setViewVisibility(holder.sendTimeView, View.VISIBLE);
			holder.sendTimeView.setText(ChatHelper.formatTime(mContext.getResources(), item.time, true));
		} else {
			setViewVisibility(holder.sendTimeView, View.GONE);
		}

        JSONObject contentObj = null;
        // a message whose content is not valid JSON is left unbound
        boolean parsed = true;
        // System rows carry HTML, not JSON, so they skip parsing and the delivery-state icons.
        if (item.type != -1 && item.type != -2) {
        	try {
                contentObj = new JSONObject(item.content);
            } catch (JSONException e) {
                e.printStackTrace();
                parsed = false;
            }
        	
        	if (parsed) {
        		// State 3 shows the retry icon, states 1 and 5 show the spinner, and any other
        		// state hides both; for example state 2 hides both.
        		if (item.state == 3) {
        			setViewVisibility(holder.progressBar, View.INVISIBLE);
        			setViewVisibility(holder.failedImage, View.VISIBLE);
        			
        			// 重发消息响应
        			if (item.isSend) {
        				// The sent-message handler re-reads the row when clicked and resends only
        				// if it is still a non-system row in state 3, because the row may have
        				// changed since it was bound.
        				holder.failedImage.setOnClickListener(new View.OnClickListener() {
        					
        					@Override
        					public void onClick(View v) {
        						// position is the one captured at bind time, so the re-read checks
        						// whatever row now sits there.
        						MessageItem item = readMessage(position);
        						if (item.type == -1 || item.type == -2) {
        							return;
        						}
        						
        						if (item.state != 3) {
        							return;
        						}
        						
        						if (chatListener != null) {
        							chatListener.onResendRequest(position);
        						}
        					}
        				});
        			} else {
        				// 重新发送图片／语音消息
        				holder.failedImage.setOnClickListener(new View.OnClickListener() {
        					
        					@Override
        					public void onClick(View v) {
        						if (chatListener != null) {
        							chatListener.onResendRequest(position);
        						}
        					}
        				});
        			}
        		} else if (item.state != 1 && item.state != 5) {
        			// Neither sending nor failed: both indicators are hidden.
        			setViewVisibility(holder.progressBar, View.INVISIBLE);
        			setViewVisibility(holder.failedImage, View.INVISIBLE);
        		} else {
        			setViewVisibility(holder.progressBar, View.VISIBLE);
        			setViewVisibility(holder.failedImage, View.INVISIBLE);
        			//更新图片加载时发送者的进度
        			if (item.state == 1 && item.type == 1) {
        				// A row with no recorded progress starts at 2; registering the view lets
        				// later updateProgress calls reach it while it stays bound to this row.
        				int loadProgess = progressMap.containsKey(item.rowId) ? progressMap.get(item.rowId) : 2;
        				holder.imageMessageView.setTag(item.rowId);
        				messageViews.put(item.rowId, holder.imageMessageView);
        				updateProgress(item.rowId, loadProgess);
        			}
        		}
        	}
        }
		
        // When parsing failed nothing below is bound, so a recycled view keeps whatever content it
        // showed before.
        if (parsed) {
        	if (item.type == -1 || item.type == -2) {
        		// 系统消息
        		bindSystemInfo(item, holder, position);
        	} else if (item.type == 0) {
        		// text消息
        		bindText(holder, contentObj, position, false);
        	} else if (item.type == 3) {
        		// 语音消息
        		bindAudio(item, holder, contentObj, position);
        	} else if (item.type == 1) {
        		// 图片消息
        		bindImage(item, holder, contentObj, position);
        	} else if (item.type == 2) {
        		bindCard(item, holder, contentObj, position);
        	} else if (item.type == -3 || item.type == 10) {
        		bindLink(item, holder, contentObj, position);
        	} else if (item.type == 11) {
        		
        		// Type 11 is bound inline. When the title is empty and info_type is 0, the summary
        		// is used as the label text and the title row is hidden. A non-zero info_type adds
        		// a label taken from type_desc, or from InfoFlowUtil when that is empty.
        		final InfoFlowMsg infoFlowMsg = new InfoFlowMsg(contentObj);
        		
        		// The title is shown by default; an empty title with info_type 0 switches to the
        		// summary text.
        		String summery = infoFlowMsg.content.ccim1_title;
        		holder.infoFlowContent1.setVisibility(View.VISIBLE);
        		holder.infoFlowContent2.setVisibility(View.GONE);
        		
        		if (TextUtils.isEmpty(infoFlowMsg.content.ccim1_title) && infoFlowMsg.content.info_type == 0) {
        			summery = infoFlowMsg.content.ccim3_summery;
        			
        			holder.infoFlowTitleView.setVisibility(View.GONE);
        		} else {
        			holder.infoFlowTitleView.setVisibility(View.VISIBLE);
        		}
        		
        		LableTextView tv1 = holder.infoFlowTitleView;
        		TextView tvSummery1 = holder.infoFlowSummaryView;
        		RoundRectImageView img1 = holder.infoFlowIconView1;
        		
        		
        		// The icon bitmap is read from the local image directory during getView; the app
        		// icon is shown when nothing loads.
        		Bitmap bm = ChatViewUtil.loadBitmap
        				(Const.imOriginalDir + infoFlowMsg.content.icon);
        		if (bm != null) {
        			img1.setImageBitmap(bm);
        		} else {
        			img1.setImageResource(R.drawable.icon);
        		}
        		
        		if (tvSummery1 != null) {
        			tvSummery1.setText(infoFlowMsg.content.ccim3_summery);
        		}
        		
        		
        		// Example: info_type 3 with an empty type_desc labels the summary with
        		// InfoFlowUtil's name for type 3; info_type 0 shows no label.
        		if (infoFlowMsg.content.info_type != 0) {
        			String name = infoFlowMsg.content.type_desc;
        			if (TextUtils.isEmpty(name)) {
        				name = InfoFlowUtil.getInfoTypeName(mContext, infoFlowMsg.content.info_type);
        			}
        			tv1.setLabelText(name, summery, R.color.color_5F5F5F);
        		} else {
        			tv1.setLabelText(null, summery);
        		}
        		
        		// The tag carries the entry's URL, which infoFlowClickListener passes to
        		// onLinkClick.
        		holder.infoFlowContainer.setTag(infoFlowMsg.content.ccim2_url);
        		
        		
        		holder.infoFlowContainer.setOnClickListener(infoFlowClickListener);
        		holder.infoFlowContainer.setTag(R.id.container_chatting_item_msg_text,position);
        		holder.infoFlowContainer.setOnLongClickListener(itemLongClickListener);
        		
        	} else if (item.type == 12) {
        		bindShareCard(item, holder, contentObj, position);
        	} else if (item.type == 43) {
        		bindPrivateChat(item, holder, contentObj, position);
        	} else {
        		// 未知类型
        		bindText(holder, contentObj, position, true);
        	}
        }
		 // In multiple-choice mode taps must reach the list to toggle selection, so every content
		 // view and the avatar lose click and long-click handling.
		 if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {//多选状态
			 if (holder.checkBox != null) {
				 setViewVisibility(holder.checkBox, View.VISIBLE);
			 }
			 
			 // setClickableState ignores null holder fields, since each layout fills only some of
			 // them.
			 setClickableState(holder.contentView, false, false);
			 setClickableState(holder.audioContainer, false, false);
			 setClickableState(holder.imageMessageView, false, false);
			 setClickableState(holder.cardContainer, false, false);
			 setClickableState(holder.linkContainer, false, false);
			 setClickableState(holder.infoFlowContainer, false, false);
			 
			 setClickableState(holder.avatarView, false, false);
		 } else {
			 if (holder.checkBox != null) {
				 setViewVisibility(holder.checkBox, View.GONE);
			 }
		 }
		 
		return v;
	}
	
	/**
	 * Session id and default name are stored before the swap so rows bound from the new cursor
	 * already use them; the old cursor is returned by swapCursor and is not closed here.
	 */
	public Cursor setSession(Cursor newCursor, long sessionId, String name) {
		this.sessionId = sessionId;
		this.defaultName = name;
		return swapCursor(newCursor);
	}
	
	/**
	 * Column positions can differ between cursors, so they are looked up by name; a missing column
	 * gives index -1.
	 */
	@Override
	public Cursor swapCursor(Cursor c) {
		
		if (c != null) {
			isSendColumn = c.getColumnIndex("is_send");
			
			contentColumn = c.getColumnIndex("content");
			timeColumn = c.getColumnIndex("time");
			typeColumn = c.getColumnIndex("type");
			stateColumn = c.getColumnIndex("state");
			creatorIdColumn = c.getColumnIndex("creator_id");
			creatorNameColumn = c.getColumnIndex("creator_name");
			idColumn = c.getColumnIndex("_id");
			extraStateColumn = c.getColumnIndex("extra_state");
			messageIdColumn = c.getColumnIndex("message_id");
			hasHeaderColumn = c.getColumnIndex("hasheader");
			data2Column = c.getColumnIndex("data2");
			
			// Views registered for progress belong to the old rows and are dropped; progressMap is
			// kept so progress resumes after rebinding.
			messageViews.clear();
		}
		return super.swapCursor(c);
	}

	/**
	 * Bubble width grows linearly with duration. Example: minWidth 80, contentWidth 590, 31 units:
	 * 80 + 510 * 29 / 58 = 335 px. Durations of 2 or less use minWidth and 60 reaches
	 * contentWidth. Tapping toggles playback and marks an unplayed received message as played.
	 */
	View bindAudio(final MessageItem item, ViewHolder holder, JSONObject contentObj, final int position) {
		final AudioMsg audioMsg = new AudioMsg(contentObj);
		
		// extra_state 1 marks a voice message that has been played; the click handler and
		// playAudioMessage set it in the provider.
		final boolean hasPlayed = item.extraState == 1;
		
		// The duration is shown with a double-prime mark after the number.
		holder.voiceTimeView.setText(audioMsg.content.timelong + "\u2033");
		
		// Sent bubbles animate on the right; received ones animate on the left and show an unread
		// dot above the time until played.
		if (item.isSend) {
            holder.voiceContentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.anim.sent_play_sound_anim, 0);
		} else {
            if (hasPlayed){
                holder.voiceTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.voiceTimeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pop_unread_sign, 0, 0);
            }
            holder.voiceContentView.setCompoundDrawablesWithIntrinsicBounds(R.anim.receive_play_sound_anim, 0, 0, 0);
		}
		
		
		// The bubble height comes from a dimension while the width follows the duration formula
		// below.
		Resources res = mContext.getResources();
		float height = res.getDimensionPixelSize(R.dimen.height_voice_chat_box);
		float minWidth = res.getDimensionPixelSize(R.dimen.min_width_voice_chat_box);

		long timeLong = audioMsg.content.timelong;
		
		float width = minWidth;
		if (timeLong > 2) {
			width = minWidth + (contentWidth - minWidth)*(timeLong-2)/58f;
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)width, (int)height);
        holder.voiceContentView.setLayoutParams(layoutParams);
        
        final String msgId = item.messageId;
        // When this row is the message now playing, the rebound view becomes playingView and its
        // animation is restarted after layout through post, since the compound drawables were just
        // replaced.
        if (TextUtils.equals(msgId, playingMessageId) && chatManager.isPlaying()) {
        	playingView = holder.voiceContentView;
        	playingView.post(new Runnable() {
				
				@Override
				public void run() {
					if (playingView == null) {
						return;
					}
					for (Drawable drawable : playingView.getCompoundDrawables()) {
						if (drawable instanceof AnimationDrawable) {
							AnimationDrawable anim = (AnimationDrawable) drawable;
							anim.stop();
							anim.start();
						}
					}
				}
			});
        	// The tag is set to the audio path so the next tap on this container is read by
        	// togglePlayback as a stop.
        	holder.audioContainer.setTag(Const.FILE_DIR + audioMsg.content.url);
        	playingContainer = holder.audioContainer;
        } else {
        	holder.audioContainer.setTag(null);
        }
        
        // A received voice message not yet in state 2 cannot be played; in state 5 its download is
        // queued if not already queued.
        if (!item.isSend && item.state != 2) {
        	if (item.state == 5) {
        		ChatDownloadService.AudioDownloadTask task = new ChatDownloadService.AudioDownloadTask(audioMsg.msg_id, audioMsg.content.url, mContext);
        		updateVoiceState(mContext, item.rowId, task);
        	}
        	holder.audioContainer.setOnClickListener(null);
        } else {
        	// The click stores this row as the playing one before toggling, because togglePlayback
        	// reads playingContainer and the completion chain reads playingRowId.
        	holder.audioContainer.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				playingContainer = v;
    				playingRowId = item.rowId;
    				playingMessageId = msgId;
    				// Only the first play of a received message writes extra_state 1, matched by
    				// message_id.
    				if (!item.isSend && !hasPlayed) {
    					ContentValues values = new ContentValues();
    					values.put("extra_state", 1);
    					mContext.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, values,
    							"message_id=?", new String[]{msgId});
    				}
    				// hasPlayed is passed through to playAudio, where it decides whether the reset
    				// after completion releases audio focus.
    				togglePlayback(Const.FILE_DIR + audioMsg.content.url, hasPlayed);
    			}
    		});
        }
        
        
        // Position tag and long-click handler let the row report span action 2 like the other
        // types.
        holder.audioContainer.setTag(R.id.container_chatting_item_msg_text,position);
        holder.audioContainer.setOnLongClickListener(itemLongClickListener);
		return holder.audioContainer;
	}
	
	/**
	 * Re-reads the row's state from the provider, as the cursor may be stale, and queues the task
	 * only when the row is still in state 5 and not already queued. A missing row counts as state
	 * 2, so nothing is queued. Image and card rows use it too.
	 */
	private void updateVoiceState(Context context, long rowId, ChatDownloadService.DownloadTask task) {
		Cursor statusCursor = context.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, 
				new String[]{"state"}, "_id=" + rowId, null, null);
		int state = 2;
		if (statusCursor != null) {
			if (statusCursor.moveToFirst()) {
				state = statusCursor.getInt(0);
			}
			statusCursor.close();
		}
		
		// The queue check stops repeated rebinds of the same row from adding the same download
		// again.
		boolean exist = CCIMPolicy.downloadTasks.isQueued(task);
		if (state == 5 && !exist) {
			msgService.addTask(task);
		}
	}
	
	/**
	 * Scales the image so its longer side fills the maximum size minus padding. Example: maxSize
	 * 300, padding 10 per side, 800x600 gives 280 / 800 = 0.35, so 300x230 px; either side below
	 * minHeight is raised to it.
	 */
	View bindImage(final MessageItem item, ViewHolder holder, JSONObject contentObj, int position) {
		final FileMsg mgingMsg = new FileMsg(contentObj);
		 
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageMessageView.getLayoutParams();
		float maxSize = mContext.getResources().getDimensionPixelSize(R.dimen.im_max_img_msg_side);
		float minHeight = mContext.getResources().getDimensionPixelSize(R.dimen.im_image_msg_min_height);
		
		float maxContentSize = 0;
		float contentWidth = 0;
		float contentHeight = 0;
		
		float radio = 1;
		int size = 0;
		// The longer side picks which padding pair is subtracted; a square image uses top and
		// bottom.
		if (mgingMsg.content.w > mgingMsg.content.h) {
			maxContentSize = maxSize - holder.imageMessageView.getPaddingLeft() - holder.imageMessageView.getPaddingRight();
			size = mgingMsg.content.w;
		} else {
			maxContentSize = maxSize - holder.imageMessageView.getPaddingTop() - holder.imageMessageView.getPaddingBottom();
			size = mgingMsg.content.h;
		}
		radio = maxContentSize/size;
		
		contentWidth = mgingMsg.content.w * radio + holder.imageMessageView.getPaddingLeft() + holder.imageMessageView.getPaddingRight();
		contentHeight = mgingMsg.content.h * radio
		         + holder.imageMessageView.getPaddingTop() + holder.imageMessageView.getPaddingBottom();
		
		if (contentWidth < minHeight) {
			contentWidth = minHeight;
		}
		
		if (contentHeight < minHeight) {
			contentHeight = minHeight;
		}
		
		layoutParams.height = (int) contentHeight;
		layoutParams.width = (int) contentWidth;
		holder.imageMessageView.setLayoutParams(layoutParams);
		
		// Received images not yet in state 2 show an empty view while a state 5 download is
		// queued, and a load-failed view in any other state.
		if (!item.isSend && item.state != 2) {
			if (item.state == 5) {
				holder.imageMessageView.setImage((Bitmap) null);
				// load img
				ChatDownloadService.ImageDownloadTask task = new ChatDownloadService.ImageDownloadTask(mgingMsg.msg_id, mgingMsg.content.url, mContext);
				updateVoiceState(mContext, item.rowId, task);
			} else {
				holder.imageMessageView.showLoadFailed();
			}
		} else {
			String url = Const.imOriginalDir + mgingMsg.content.url;
			// Small animated files, with the longer side under 256, play through
			// AnimatedFileDrawable; all other images go through the downloader. Example: an
			// animated 200x120 file animates, a 300x120 one loads as a still bitmap.
			if (!ChatHelper.isAnimatedImage(url) || Math.max(mgingMsg.content.w, mgingMsg.content.h) >= 256) {
				mediaLoader.loadImage(url, 1, holder.imageMessageView, false, new ImageDownloader.AsyncBitmapLoaderListener() {
					
					@Override
					public void onFinishLoad(int requestId, Object imageBitmap) {
					}
				});
			} else {
				// If the animated file cannot be opened, the error is printed and the view keeps
				// what reset left.
				try {
					AnimatedFileDrawable drawable = new AnimatedFileDrawable(new File(url));
					holder.imageMessageView.setImage(drawable);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        // A tap reports URL action 0 with the image's url and message id, whatever the download
        // state.
        holder.imageMessageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (chatListener != null) {
					chatListener.onUrlAction(0, mgingMsg.content.url, mgingMsg.msg_id);
				}
			}
		});

        holder.imageMessageView.setTag(R.id.container_chatting_item_msg_text, position);
        holder.imageMessageView.setOnLongClickListener(itemLongClickListener);
		return holder.imageMessageView;
	}
	
	/**
	 * Text goes through the shared spannable factory; unknown types show a text built by
	 * ChatHelper instead. Outside multiple-choice mode each URLSpan is replaced by a UrlClickSpan
	 * over the same range that also carries the row position.
	 */
	View bindText(ViewHolder holder, JSONObject contentObj, int position, boolean unknown) {
		if (unknown) {
			UnknowMsg msg = new UnknowMsg(contentObj);
			holder.contentView.setText(ChatHelper.getUnknownMessageText(mContext, msg), TextView.BufferType.SPANNABLE);
		} else {
			TextMsg textMsg = new TextMsg(contentObj);
			holder.contentView.setSpannableFactory(spannableFactory);
			holder.contentView.setText(textMsg.content.text, TextView.BufferType.SPANNABLE);
		}
		
		// The text is read back after setText because the factory and buffer type decide whether
		// it is a Spannable.
		CharSequence text = holder.contentView.getText();
		
		if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) holder.contentView.getText();
				URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
				// The copy is stripped of every span and only the rebuilt URL spans are added
				// back.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans(); // should clear old spans
				for (URLSpan urlSpan : urlSpans) {
					style.setSpan(new UrlClickSpan(urlSpan.getURL(), position), sp.getSpanStart(urlSpan),
							sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				holder.contentView.setText(style, TextView.BufferType.SPANNABLE);
			}
		}

        // The tap handler reports span action 1 using the position tag set on the next lines.
        holder.contentView.setOnClickListener(textClickListener);
        
        holder.contentView.setTag(R.id.container_chatting_item_msg_text,position);
        holder.contentView.setOnLongClickListener(itemLongClickListener);
		return holder.contentView;
	}
	/**
	 * Same binding as the known-text path of bindText, but the content is read as PrivateChatMsg.
	 */
	View bindPrivateChat(final MessageItem item, ViewHolder holder, JSONObject contentObj, int position) {
        PrivateChatMsg textMsg = new PrivateChatMsg(contentObj);
        holder.contentView.setSpannableFactory(spannableFactory);
        holder.contentView.setText(textMsg.content.text, TextView.BufferType.SPANNABLE);

        CharSequence text = holder.contentView.getText();

        if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) holder.contentView.getText();
                URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans(); // should clear old spans
                for (URLSpan urlSpan : urlSpans) {
                    style.setSpan(new UrlClickSpan(urlSpan.getURL(), position), sp.getSpanStart(urlSpan),
                            sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.contentView.setText(style, TextView.BufferType.SPANNABLE);
            }
        }

        holder.contentView.setOnClickListener(textClickListener);

        holder.contentView.setTag(R.id.container_chatting_item_msg_text,position);
        holder.contentView.setOnLongClickListener(itemLongClickListener);
        return holder.contentView;
    }

	/**
	 * System content is HTML; LinkMovementMethod makes its links clickable, and its URLSpans
	 * become UrlClickSpans in every choice mode.
	 */
	View bindSystemInfo(MessageItem item, ViewHolder holder, int position) {
		String content = item.content;
		holder.systemInfoView.setText(Html.fromHtml(content));
		// The movement method is what routes taps to the rebuilt spans, including the "blacklist"
		// span handled by UrlClickSpan.
		holder.systemInfoView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = holder.systemInfoView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) holder.systemInfoView.getText();
			URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans(); // should clear old spans
			for (URLSpan urlSpan : urlSpans) {
				style.setSpan(new UrlClickSpan(urlSpan.getURL(), position), sp.getSpanStart(urlSpan),
						sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			holder.systemInfoView.setText(style);
		}
		return holder.systemInfoView;
	}
	
	/**
	 * The title follows chatMode; for other modes the title view keeps its previous text.
	 */
	View bindCard(final MessageItem item, ViewHolder holder, JSONObject contentObj, int position) {
		if (chatMode == 1) {
			holder.cardMsgTitleView.setText(R.string.c_im_extra_group_card_msg_title);
		} else if (chatMode == 0) {
			holder.cardMsgTitleView.setText(R.string.c_im_extra_method_card);
		}

		final CardMsg cardMsg = new CardMsg(contentObj);
		holder.cardNameView.setText(cardMsg.content.name);
		setViewVisibility(holder.cardTitleView, View.VISIBLE);
		holder.cardTitleView.setText(cardMsg.content.position);
		setViewVisibility(holder.cardOrgView, View.VISIBLE);
		holder.cardOrgView.setText(cardMsg.content.company);
		
		// The card head is read from the local image directory and falls back to the placeholder.
		Bitmap bitmap = ChatViewUtil.loadBitmap
				(Const.imOriginalDir + cardMsg.content.url);
		if (bitmap != null) {
			holder.cardHeadView.setImageBitmap(bitmap);
		} else {
			holder.cardHeadView.setImageResource(R.drawable.ic_mycard_avatar_add);
		}
		
		// While the card's file is still pending (state 5) its download is queued and taps are
		// disabled; otherwise a tap reports the card with its row, creator and session.
		if (item.state == 5) {
			// 加载图片
			ChatDownloadService.CardDownloadTask task = new ChatDownloadService.CardDownloadTask(cardMsg.msg_id, cardMsg.content.url, mContext);
			updateVoiceState(mContext, item.rowId, task);
			holder.cardContainer.setOnClickListener(null);
		} else {
			holder.cardContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (chatListener != null) {
						chatListener.onCardClick(item.rowId, item.creatorId, sessionId, cardMsg);
					}
				}
			});
		}
		
		holder.cardContainer.setTag(R.id.container_chatting_item_msg_text,position);
		holder.cardContainer.setOnLongClickListener(itemLongClickListener);
		return holder.cardContainer;
	}
	
	/**
	 * Title and company rows hide when empty. The head shows the icon file if it loads, otherwise
	 * a name-based head for a single card or a stack image for several.
	 */
	View bindShareCard(final MessageItem item, ViewHolder holder, JSONObject contentObj, int position) {

        final ShareCardMsg cardMsg = new ShareCardMsg(contentObj);

        holder.cardNameView.setText(cardMsg.content.ccim2_name);
        if(TextUtils.isEmpty(cardMsg.content.ccim4_positioin)){
            holder.cardTitleView.setVisibility(View.GONE);
        }else{
            holder.cardTitleView.setVisibility(View.VISIBLE);
            holder.cardTitleView.setText(cardMsg.content.ccim4_positioin);
        }
        if(TextUtils.isEmpty(cardMsg.content.ccim3_company)){
            holder.cardOrgView.setVisibility(View.GONE);
        }else{
            holder.cardOrgView.setVisibility(View.VISIBLE);
            holder.cardOrgView.setText(cardMsg.content.ccim3_company);
        }
        Bitmap bitmap = TextUtils.isEmpty(cardMsg.content.icon) ? null : ChatViewUtil.loadBitmap(Const.imOriginalDir + cardMsg.content.icon);

        // A missing count counts as one card. Example: count "3" with no icon shows the stack
        // image and a title built from "3".
        String count = "1";
        if (!TextUtils.isEmpty(cardMsg.content.count)) {
            count = cardMsg.content.count;
        }
        // setHeadImage receives a null bitmap here, so the head is built from the name
        // abbreviation.
        if (bitmap != null) {
            holder.cardHeadView.setImageBitmap(bitmap);
        } else if (!TextUtils.isEmpty(count) && Integer.parseInt(count) == 1) {
            holder.cardHeadView.setHeadImage(bitmap, ChatViewUtil.getNameAbbreviation(cardMsg.content.ccim2_name), cardMsg.content.ccim2_name);
        } else {
            holder.cardHeadView.setImageResource(R.drawable.multiplecards);
        }

        // A share URL with a non-empty profilekey query parameter switches the title to the
        // own-card string.
        String extract = mContext.getString(R.string.cc_ecard_send_card_title, count);
        String key = null;
        String shareUrl = cardMsg.content.ccim5_url;
        if (shareUrl != null) {
            key = Uri.parse(shareUrl).getQueryParameter("profilekey");
        }
        if (!TextUtils.isEmpty(key)) {
            extract = mContext.getString(R.string.cc_ecard_send_my_card_title);
        }

        holder.cardMsgTitleView.setText(extract);
        // Share-card taps pass -1 as the message id argument.
        holder.cardContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (chatListener != null) {
                    chatListener.onShareCardClick(item.rowId, -1, cardMsg);
                }

            }
        });
        holder.cardContainer.setTag(R.id.container_chatting_item_msg_text, position);
        holder.cardContainer.setOnLongClickListener(itemLongClickListener);
        return holder.cardContainer;
    }
	
	/**
	 * Type 10 reads SharedLinkMsg, where link_type 1 marks an internal link that may show an
	 * expiry date. Type -3 reads LinkMsg and asks ChatUtils whether the URL is internal. Internal
	 * links open through sharedLinkClickListener, others through linkClickListener.
	 */
	View bindLink(final MessageItem item, ViewHolder holder, JSONObject contentObj, int position) {
		String url = null;
		String title = null;
		String summery = null;
		String iconUrl = null;
		boolean internalLink = false;
		if (item.type == 10) {
			SharedLinkMsg linkMsg = new SharedLinkMsg(contentObj);
			title = linkMsg.content.ccim1_title;
			summery = linkMsg.content.ccim3_summery;
			url = linkMsg.content.ccim2_url;
			iconUrl =  linkMsg.content.icon;
			// An expired value above 0 is shown as a yyyy/MM/dd date; any other value hides the
			// expiry line.
			if (linkMsg.content.link_type == 1) {
				internalLink = true;
				if (linkMsg.content.expired > 0) {
					setViewVisibility(holder.linkExpiredView, View.VISIBLE);
					holder.linkExpiredView.setText(mContext.getString(R.string.cc_630_group_share_expire, 
							ChatHelper.formatDate(linkMsg.content.expired, "yyyy/MM/dd")));
				} else {
					setViewVisibility(holder.linkExpiredView, View.GONE);
				}
			} else {
				setViewVisibility(holder.linkExpiredView, View.GONE);
			}
		} else {
			LinkMsg linkMsg = new LinkMsg(contentObj);
			url = linkMsg.content.url;
			internalLink = ChatUtils.isInternalUrl(url);
			title = linkMsg.content.title;
			summery = linkMsg.content.summery;
			iconUrl = linkMsg.content.image_url;
			setViewVisibility(holder.linkExpiredView, View.GONE);
		}
		
		// An empty summary becomes a fixed no-description text for internal links and the URL's
		// host name for external ones, or an empty string when no host can be parsed.
		if (internalLink) {
			if (TextUtils.isEmpty(summery)) {
				summery = mContext.getString(R.string.cc_630_group_share_link_no_desc);
			}
		} else {
			if (TextUtils.isEmpty(summery)) {
				// 从URL取摘要
				String fixUrl = ChatHelper.normalizeUrl(url);
				// The URL is normalized first so a bare address still yields a host.
				Uri uri = Uri.parse(fixUrl);
				if (uri == null || uri.getHost() == null) {
					summery = "";
				} else {
					summery = uri.getHost();
				}
			}
		}
		
		// An empty title falls back to a hint string.
		if (TextUtils.isEmpty(title)) {
			holder.linkTitleView.setText(R.string.c_linkmsg_title_hint);
		} else {
			holder.linkTitleView.setText(title);
		}
		
		holder.linkSummaryView.setText(summery);
		
		// Link icons are read from FILE_DIR, while card and info-flow icons use imOriginalDir.
		Bitmap bitmap = ChatViewUtil.loadBitmap
				(Const.FILE_DIR + iconUrl);
		if (bitmap != null) {
			holder.linkIconView.setImageBitmap(bitmap);
		} else {
			holder.linkIconView.setImageResource(R.drawable.default_link);
		}
		
		// The URL tag is what the chosen click listener passes on.
		holder.linkContainer.setTag(url);
		if (internalLink) {
			holder.linkContainer.setOnClickListener(sharedLinkClickListener);
		} else {
			holder.linkContainer.setOnClickListener(linkClickListener);
		}
		
		holder.linkContainer.setTag(R.id.container_chatting_item_msg_text,position);
		holder.linkContainer.setOnLongClickListener(itemLongClickListener);
		return holder.linkContainer;
	}
	
	/**
	 * Returns the raw type column, or 0 when no cursor is set; the result of moveToPosition is not
	 * checked.
	 */
	public int getItemType(int position) {
		Cursor cursor = getCursor();
		if (cursor == null) {
			return 0;
		}
		cursor.moveToPosition(position);
		int type = cursor.getInt(typeColumn);
		return type;
	}

	/**
	 * A null listener is allowed; handlers that check it then do nothing.
	 */
	public void setListener(MessageActionListener listener) {
		chatListener = listener;
	}
	
	/**
	 * Action ids used by this adapter: onSpanAction 0 for the "blacklist" span, 1 for a tap, 2 for
	 * a long press; onUrlAction 0 for an image tap and 1 for an internal link.
	 */
	public static interface MessageActionListener {
		public void onMessageAction(int actionId, AbstractMessge msg, String args);
		
		public void onUrlAction(int action, String url, String msgId);
		
		public void onShareCardClick(long id, long msgId, ShareCardMsg msg);
		
		public void onCardClick(long id, String creatorId, long sessionId, CardMsg msg);

        public void onAvatarClick(String uid, String name);

        public void onLinkClick(String url, String title);
        
        public void onSpanAction(int actionId, int position);

        public void onResendRequest(int position);
	}
	
	/**
	 * Skips setVisibility when the value already matches; the view must not be null.
	 */
	private void setViewVisibility(View v, int vis) {
		if (v.getVisibility() != vis) {
			v.setVisibility(vis);
		}
	}
	
	/**
	 * Stores the second argument as selfUid, which every avatar load in getView then receives.
	 */
	public void setSelfUid(String uid, String fileBucn) {
		selfUid = fileBucn;
	}
	
	/**
	 * Null views are skipped because each layout fills only some holder fields.
	 */
	private void setClickableState(View v, boolean c, boolean longClickable) {
		if (v == null) {
			return;
		}
		v.setClickable(c);
		v.setLongClickable(longClickable);
	}
	
	/**
	 * With clearRowId true it forgets the row and stops the player, or clears the container tag if
	 * nothing is playing; togglePlayback then clears the tag and message id itself. With false it
	 * keeps playingRowId, so the completion chain can search from it, and also rewinds the
	 * animation and clears the tag and message id.
	 */
	private void resetPlayback(boolean clearRowId, boolean releaseAudioFocus) {
		if (clearRowId) {
			playingRowId = -1;
		}
		
		// When the player is active it is stopped, and releaseAudioFocus is passed on to decide
		// whether focus is given up.
		if (chatManager.isPlaying()) {
			chatManager.stopPlayback(releaseAudioFocus);
		} else {
			if (playingContainer != null) {
				playingContainer.setTag(null);
			}
		}
		
		// The animation is rewound to frame 0 so the bubble shows its idle image.
		if (!clearRowId) {
			if (playingView != null) {
		    	Drawable[] drawables = playingView.getCompoundDrawables();
		    	if (drawables != null) {
		    		for (Drawable drawable : drawables) {
						if (drawable instanceof AnimationDrawable) {
							AnimationDrawable anim = (AnimationDrawable)drawable;
							anim.stop();
							anim.selectDrawable(0);
						}
					}
		    	}
		    }
			if (playingContainer != null) {
				playingContainer.setTag(null);
			}
			playingMessageId = null;
		}
	}
	
	/**
	 * Stops the current message and releases audio focus; the row id is kept.
	 */
	public void stopPlayback() {
		resetPlayback(false, true);
	}
	
	/**
	 * Same as stopPlayback, then also sets the download service inactive.
	 */
	public void stopAllPlayback() {
		resetPlayback(false, true);
		
		msgService.setActive(false);
	}
	
	// the tag of the playing container holds the path of the audio being played
	private void togglePlayback(String path, boolean detected) {
		// playingContainer must already be set; the click handler in bindAudio sets it before
		// calling here.
		if (playingContainer.getTag() == null) {
			playAudio(path, detected);
			playingContainer.setTag(path);
		} else {
			resetPlayback(true, false);
			playingContainer.setTag(null);
			playingMessageId = null;
		}
	}
	
	/**
	 * On completion, the row just played is read before the reset, then the next unplayed received
	 * voice message after it in this session is started, which chains playback until none is left.
	 */
	private void playAudio(String path, final boolean detected) {
		LogAgent2.trace(5829);
		chatManager.play(mContext, path, new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Read before resetPlayback because the next message is searched relative to this
				// row.
				long lastRowId = playingRowId;
				resetPlayback(false, detected);
				// findMessageItem returns null or an item with rowId 0 when nothing follows, which
				// ends the chain in playAudioMessage.
				playAudioMessage(findMessageItem(mContext, lastRowId, sessionId));
			}
		});
	}
	
	/**
	 * Starts the found message and marks it played by its message id. A null item or rowId 0
	 * resets playingRowId to -1 and stops the chain.
	 */
	private void playAudioMessage(MessageItem item) {
    	if (item != null && item.rowId > 0) {
    		// The new row's view is not known here; when that row is rebound, bindAudio finds it
    		// by playingMessageId and re-attaches the animation.
    		playingView = null;
    		playingRowId = item.rowId;
    		playingMessageId = item.messageId;
    		try {
	        	JSONObject contentObj = new JSONObject(item.content);
	        	AudioMsg audioMsg = new AudioMsg(contentObj);
	        	
	        	String path = Const.FILE_DIR + audioMsg.content.url;
	        	playAudio(path, false);
	        } catch (Exception e) {
				e.printStackTrace();
			}
			// update extra_state
			
    		ContentValues values = new ContentValues();
			// The played flag is written even when the content could not be parsed, so that
			// message is not picked again by the next search.
			values.put("extra_state", 1);
			mContext.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, values, 
					"message_id=?", new String[]{playingMessageId});
    	} else {
    		playingRowId = -1;
    	}
	}

	/**
	 * Searches for a received voice message (type 3, is_send 0) that is unplayed (extra_state 0),
	 * downloaded (state 2), in the given session and with an _id above index. A negative index or
	 * session returns null; no match returns an item with rowId 0.
	 */
	private MessageItem findMessageItem(Context context, long index, long session) {
		if (index < 0|| session < 0) {
			return null;
		}
		MessageItem item = new MessageItem();
		String[] projection = new String[]{"_id", "message_id", "content"};
		// Example: session 7, index 120 selects one row of session 7 with _id above 120 meeting
		// the filters above; LIMIT 1 is appended to the selection text.
		String selection = "session_id=" + session + " AND "
				+ "type" + "=" + 3 + " AND "
				+ "extra_state" + "=" + 0
				+ " AND " + "_id" + ">" + index + " AND "
				+ "state" + "=" + 2 + " AND "
				+ "is_send" + "=0 LIMIT 1";
		Cursor c = context.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, 
				projection, selection, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				item.rowId = c.getLong(0);
				item.messageId = c.getString(1);
				item.content = c.getString(2);
			}
			c.close();
		}
		return item;
	}

	/**
	 * Replaces URLSpans in text and system rows so clicks can report the row position or open the
	 * URL.
	 */
	public class UrlClickSpan extends ClickableSpan {
		
		private String url = null;
		
		private int position = -1;

		public UrlClickSpan(String url, int pos) {
			this.url = url;
			this.position = pos;
		}

		@Override
		public void onClick(View view) {	
			// The "blacklist" value is not opened; it reports span action 0 with the row position.
			if (TextUtils.equals(url, "blacklist")) {
				chatListener.onSpanAction(0, position);
			} else if (view.getTag(view.getId()) != null) {
				view.setTag(view.getId(), null);
			} else {
				// The adapter's context must be an Activity here, since it is cast before opening
				// the URL.
				ChatHelper.openUrl((Activity)mContext, url);
			}
		}
		
	}
	
	/**
	 * Records the value even when no view is registered, so a row bound later starts from it. The
	 * view is drawn only if its tag still equals rowid, since recycled views carry -1L or another
	 * row id. At 100 or more both entries are removed, so updateProgress(42, 100) clears row 42.
	 */
	public synchronized void updateProgress(long rowid, int progress) {
		progressMap.put(rowid, progress);
		
		ImageMessageView imageView = messageViews.get(rowid);
		// The tag is expected to be a Long; getView always stores one before registering the view.
		if(imageView != null && ((Long)imageView.getTag()).longValue() == rowid){
	        imageView.setProgress(progress);
		}
		
		if(progress >= 100){
			// 加载完毕则删除数据
			progressMap.remove(rowid);
			messageViews.remove(rowid);
		}
	}
	
	/**
	 * Returns the raw creator_name column, without the userNames or contact-name overrides used in
	 * getView, or "" when the position is out of range.
	 */
	public String getCreatorName(int position) {
		Cursor c = getCursor();
		if (c != null && c.moveToPosition(position)) {
			return c.getString(creatorNameColumn);
		}
		return "";
	}
	
	/**
	 * The map is stored by reference, so changes the caller makes to it later are seen by
	 * readMessage.
	 */
	public void setUserNames(HashMap<String, String> names) {
		userNames = names;
	}
	
	/**
	 * Re-reads the current user's name and avatar path; sent rows use them from their next bind.
	 */
	public void refreshSelfInfo() {
		ContactInfo info = ChatHelper.getMyContactInfo();
		myAvatarPath = info.getAvatarLocalPath();
		myName = info.getName();
	}
}
