/*
 * Shows one chat session, either with a single peer (friend, type 0) or with a group (type 1), and
 * sends text, voice, image, card and info-flow messages into it. onCreate reads the launch
 * arguments into sessionId, sessionType, peerInfo and groupId. onActivityCreated then finds or
 * creates the session row and starts the cursor loaders that read it. onResume registers for
 * EventBus notifications and publishes the open chat's id in CCIMPolicy.selfId, and onPause clears
 * it again. Every outgoing message is first saved as a local row; MessageSendTask then uploads any
 * local file, sends the message on a background thread and posts the result back to update that
 * row's status, while the nested Activity hosts the fragment and routes back presses, dialog
 * results and connection progress into it.
 */
package com.pelrofen.camcard.chat;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import app.callback.BundleListener;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.data.EmojiEditableFactory;
import com.pelrofen.camcard.chat.group.LocalGroupInfoFragment;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.chat.image.MaxLengthInputFilter;
import com.pelrofen.camcard.chat.image.TextMsgContentCache;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.chat.views.ChatsListView;
import com.pelrofen.camcard.chat.views.EmojiEditText;
import com.pelrofen.camcard.chat.views.WrapRelativeLayout;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.camcard.infoflow.view.LableTextView;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.imhttp.AudioMsg;
import com.pelrofen.tianshu.imhttp.CardMsg;
import com.pelrofen.tianshu.imhttp.FileMsg;
import com.pelrofen.tianshu.imhttp.InfoFlowMsg;
import com.pelrofen.tianshu.imhttp.LinkMsg;
import com.pelrofen.tianshu.imhttp.PrivateChatMsg;
import com.pelrofen.tianshu.imhttp.PrivateMsgExtraInfo;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.tianshu.imhttp.SharedLinkMsg;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.TextMsg;
import com.pelrofen.tianshu.imhttp.UnknowMsg;
import com.pelrofen.tianshu.imhttp.UploadResult;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.group.SyncedGMember;
import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;
import com.pelrofen.tianshu.imhttp.notification.LeveGroupMsg;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.view.GuideLayerManager;
import com.pelrofen.view.Action;
import com.pelrofen.view.PullDownView;
import com.pelrofen.view.RoundRectImageView;
import com.pelrofen.view.Validatable;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatsDetailFragment extends Fragment 
implements View.OnClickListener, ExtraPanelFragment.ExtraPanelListener, ChatsListView.ItemCheckListener, 
 ChatListAdapter.ChatActionListener, WrapRelativeLayout.OnSizeChangedListener{
	
	/**
	 * Panel under the input box that holds the emoji grid (emojiInput) and the extra-actions grid
	 * (gridView). onCreateView adds it to R.id.extra_input_panel and makes this fragment its
	 * listener, and isPanelShowing reads the visibility of the two grids.
	 */
	private ExtraPanelFragment extraInputFragment;
	/**
	 * Private message handed in through the arguments. onActivityCreated stores it once as a local
	 * row of type 43, and PrivateReplyTask and sendTextMessage(true) copy its ids into the reply.
	 */
	private ReceiverPrivateMsgEntity.Data receivedMsgData ;
	/**
	 * Guide overlay. Any click dismisses it, and back press and onDestroy also drop the reference.
	 */
	GuideLayerManager guideLayer;
	/**
	 * Touch listener on the voice button that records into tempVideoPath and reports through
	 * ChatFileDownloadCallback; onDestroy releases it.
	 */
	private AudioRecordController audioTouchListener;
	
	PullDownView pullDownView = null;
	private View sendButton = null;
	Button deleteButton = null;
	private ImageView addExtraButton = null;
	ImageView emotionButton = null;
	EmojiEditText inputEditText = null;
	ChatsListView chats_list = null;
	View input_container = null;
	View inputText_container = null;
	private Button btn_input_voice = null;
	View multiChoiceContainer = null;
	private CheckBox inputTypeCheckBox = null;
	private View btn_panel = null;
	ChatListAdapter messageAdapter = null;
	private LinearLayout info_ll = null;
	private RoundRectImageView head_iv  = null;
	TextView exchangeButton = null;
	private TextView acceptExchangeButton = null;
	private TextView acceptTipsText = null;
	View info_flow_layout = null;
	private InfoFlowViewHolderLoader infoflow_imgloader = null;
	private ImageLoader2 card_imgloader = null;
	private AvatarLoader avatarLoader = null; 
	private ActionBar actionBar;
	private TextView titleView;
	private String title;
	private View sendContentView;
	private View receiveContentView;
	View rootView;
	/**
	 * Request code passed to PermissionRequester for the microphone and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int VOICE_REQUEST_CODE = 123;
	
	/**
	 * Loader ids and their callbacks. Each callbacks field is created the first time and its
	 * loader is started with initLoader. When the field already exists, the same id is restarted,
	 * so a repeated onActivityCreated reloads instead of adding a second loader.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> memberNameCallback = null;
	private static final int MEMBER_NAME_LOADER = 106;
	private static final int SESSION_LOADER = 101;
	private static final int BLACKLIST_LOADER = 102;
	private static final int FRIEND_LOADER = 103;
	private static final int SESSION_LOADER_SPECIAL = 104;
	private LoaderManager.LoaderCallbacks<Cursor> cursorCallback = null;
	private LoaderManager.LoaderCallbacks<Cursor> blacklistCallback = null;
	private LoaderManager.LoaderCallbacks<Cursor> friendCallback = null;
	private LoaderManager.LoaderCallbacks<Cursor> sessionCursorCallback = null;
	
	/**
	 * Values of sessionType. The EXTRA_SESSION_TYPE argument defaults to 0, so a launch without it
	 * opens a friend chat.
	 */
	static final int SESSION_TYPE_FRIEND = 0;
	static final int SESSION_TYPE_GROUP = 1;
	
	int sessionType = 0;
	/**
	 * Row id of the session. It is -1 until onActivityCreated finds or creates the row, and only
	 * positive values count as valid: checkSessionExists closes the screen for anything not above
	 * zero.
	 */
	long sessionId = -1L;
	/**
	 * Own contact, loaded from ChatHelper.getMyContactInfo in onActivityCreated; its user id and
	 * name become the sender of every header built here.
	 */
	ContactInfo myInfo = null;
	ContactInfo peerInfo = null;
	private GroupInfo.GroupInfoData groupInfo = null;
	/**
	 * Info-flow card queued through the EXTRA_INFO_FLOW_ITEM argument. sendMessage sends it ahead
	 * of the next outgoing message and clears it. Its close icon in onClick discards it together
	 * with its cached icon file.
	 */
	InfoFlowMsg pendingInfoFlow = null;
	/**
	 * Contact data for a peer without a user id: the first email, and the first phone whose type
	 * is 2 or 17. The exchange dialog and direct (vcf) sending use them.
	 */
	private String peerEmail = null;
	private String peerPhone = null;
	String groupId = null;
	boolean isBlacklisted = false;
	/** Whether the peer has a friend row that marks it reachable (any nonzero type). */
	boolean isPeerOnline = false;
	/** False once the peer has blocked exchanges (exchange status 3). */
	boolean canExchange = true;
	/**
	 * Set when the peer has no user id. Every message then goes out in sendModeDirect, and no
	 * blacklist loader is started.
	 */
	boolean isEmailOnly = false;
	/**
	 * Set by checkPeerStatus when the peer has no user id. updateExchangePanel then shows the top
	 * exchange panel, and onPrepareOptionsMenu hides the phone item.
	 */
	boolean noUserId = false;
	
	/**
	 * Request codes that onActivityResult tells apart. RESULT_ACTIVITY_SAVE_CARD is also used by
	 * onCardClick and SharedCardTask; RESULT_AT_INPUT returns a picked group member.
	 */
	private static final int RESULT_ACTIVITY_SAVE_CARD = 204;
	private static final int RESULT_AT_INPUT = 205;
	private static final String TAG = "ChatsDetailFragment";
	
	private EmojiEditableFactory editableFactory = null;
	/**
	 * Unsent input per session id. onPause stores it with its @ list, or removes it when the box
	 * is empty, and onCreateView restores it.
	 */
	private TextMsgContentCache draftStore = null;
	/**
	 * Exchange state with the peer: -1 until known, 2 once a request notification from the peer
	 * arrives, 3 once an exchange-complete one does. onActivityCreated passes it as arg1 of
	 * NOTIFY_UI_REFRESH.
	 */
	int exchangeStatus = -1;
	/**
	 * Recording target for the voice button. sendAudio moves each finished file to a
	 * LOCAL_-prefixed name, so the next recording can reuse this path.
	 */
	private String tempVideoPath = Const.LOCAL_DIR + "tmp.mp4";
	/**
	 * Nonzero while the received private message still needs a reply status. The send button then
	 * runs PrivateReplyTask with it instead of a plain send, and onPause keeps no draft meanwhile.
	 */
	private int privateMsgStatus = 0;
	/**
	 * Set once the private message got its reply. Back and Up then finish with RESULT_OK and
	 * EXTRA_PRIVATE_MSG_STATUS set to replyResult, and onDestroy keeps the inserted private
	 * message row.
	 */
	private boolean privateMsgHandled = false;
	private int replyResult = 0 ;
	/**
	 * Text from EXTRA_SESSION_CONTENT, appended to a restored draft or used alone as the initial
	 * input.
	 */
	private String sessionContent = null;
	/**
	 * One-shot request to open the keyboard; onResume reads it once and clears it.
	 */
	private boolean showKeyboardDefault = false;
	private static final int SETTING_REMIND_STATE_ON = 1;
	
	/**
	 * Main-thread handler shared with the three image loaders and the notification and send
	 * callbacks. It receives the NOTIFY_* codes and the delayed 300 and 301 messages from
	 * onResume.
	 */
	Handler uiHandler = new ChatHandler(this);
	
	/**
	 * True while no session row exists yet; onActivityCreated clears it as soon as a positive id
	 * comes back.
	 */
	private boolean needSessionCreate = false;
	/**
	 * Message id of the private message inserted by onActivityCreated, and the session's time from
	 * before that insert. onDestroy uses both to undo the insert when no reply was handled.
	 */
	private String lastMessageId = null;
	private long lastMessageTime = -1L;
	/**
	 * Keeps onResume from showing the kick-off dialog a second time.
	 */
	boolean kickOffShown = false;
	
	Menu menu = null;
	
	/**
	 * Parallel arrays filled by loadPhoneNumbers, so index i of the picker labels maps to
	 * phoneNumbers[i]. Both are null when the card has no matching number.
	 */
	String[] phoneNumbers = null;
	String[] phoneLabels = null;
	boolean sendPending = true;
	
	/**
	 * Callback of the ExchangeRequestDialog that showExchangeDialog opens.
	 */
	private ExchangeRequestDialog.ExchangeRequestCallback exchangeListener = new ChatExchangeCallback(this);
    
	/**
	 * arg1 values of NOTIFY_UI_REFRESH: 2 after the peer requested an exchange, 3 after it
	 * completed. NOTIFY_LEVE_GROUP is sent when a leave-group notification names the open chat.
	 */
	private static final int NOTIFY_REQ_CONFIRM_MODE = 2;
	private static final int NOTIFY_REQ_EXCHANGE_DONE = 3;
	static final int NOTIFY_LEVE_GROUP = 305;
	static final int NOTIFY_UI_REFRESH = 304;
	
	private static final int REQUEST_CODE_CAMERA = 100;
	
	/**
	 * Static, so one send mode holds for every instance. MessageSendTask compares the mode against
	 * sendModeDirect, and email-only peers always get sendModeDirect.
	 */
	static int msgSendMode = 0;
	static int sendModeDirect = 1;

	/**
	 * Ids of the checked rows in multi-choice mode, kept in step by enterMultiChoiceMode,
	 * onItemChecked and exitMultiChoiceMode.
	 */
	ArrayList<Long> selectedIds = new ArrayList<Long>();
	boolean pendingLoadMore = false;
	
	private AbsListView.OnScrollListener scrollListener = new ChatsDetailScrollListener(this);
	private Action pullDownListener = new ChatsDetailPullDownListener(this);
	private Validatable pullDownRefreshListener = new ChatsListTopChecker(this);
	
	boolean scrollPending = false;
	/**
	 * Number of rows already loaded; queryMessageIdAtOffset looks 20 rows beyond it.
	 */
	int messageOffset = 0;
	long latestMsgId = -1;

	/**
	 * Leaves multi-choice mode. It shows the session type's menu group again, brings back the
	 * input bar with the extra panel closed and clears the selection. notifyDataSetInvalidated
	 * then rebinds every row, so the check boxes disappear.
	 */
	private void exitMultiChoiceMode() {
		if (this.menu != null) {
			if (sessionType == SESSION_TYPE_FRIEND) {
				menu.setGroupVisible(R.id.menu_group_private_chat, true);
			} else if (sessionType == SESSION_TYPE_GROUP) {
				menu.setGroupVisible(R.id.menu_group_groupchat, true);
			}
		}
		selectedIds.clear();
		input_container.setVisibility(View.VISIBLE);
		hideExtraPanel();
		emotionButton.setSelected(false);
		multiChoiceContainer.setVisibility(View.GONE);
		chats_list.setChoiceMode(ListView.CHOICE_MODE_NONE);
		messageAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Enters multi-choice mode from a long-pressed row. It hides the session's menu group and the
	 * input bar, switches the list to multiple choice and checks that row. selectedIds therefore
	 * starts with that row's id, and the delete button reads a count of 1.
	 */
	void enterMultiChoiceMode(int position) {
		if (this.menu != null) {
			if (sessionType == SESSION_TYPE_FRIEND) {
				menu.setGroupVisible(R.id.menu_group_private_chat, false);
			} else if (sessionType == SESSION_TYPE_GROUP) {
				menu.setGroupVisible(R.id.menu_group_groupchat, false);
			}
		}
		input_container.setVisibility(View.GONE);
		hideExtraPanel();
		emotionButton.setSelected(false);
		multiChoiceContainer.setVisibility(View.VISIBLE);
		chats_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		chats_list.setItemChecked(position, true);
		// The rows are bound again with their check boxes.
		messageAdapter.notifyDataSetInvalidated();
		selectedIds.clear();
		selectedIds.add(Long.valueOf(messageAdapter.getItemId(position)));
		deleteButton.setText(getString(R.string.c_im_chat_btn_deletes, Integer.valueOf(1)));
	}
	
	/**
	 * Shows the peer's name as the title and fills the header avatar. If the peer has neither an
	 * avatar url nor a local path, AvatarLoader fetches the avatar through the url ChatHelper
	 * builds from the user id. Otherwise the card image loader loads the photo, using the local
	 * path as cache, and loads nothing when the url comes back empty.
	 */
	final void loadPeerHeader() {
		if (peerInfo != null) {
			final String peerName = peerInfo.getName();
			setTitleText(peerName);
			if (peerInfo.getAvatar() == null && peerInfo.getAvatarLocalPath() == null) {
				String peerUid = peerInfo.getUserId();
				peerUid = ChatHelper.getAvatarUrl(this.getActivity(), peerUid);
				this.avatarLoader.displayAvatar(peerUid, this.head_iv, 
						new AvatarTargetCallback(peerName));
			} else {
				final String fontImgUrl = InfoFlowUtil.getMultimediaUrl(peerInfo.photo);
				final String fontImgLocalPath = peerInfo.getAvatarLocalPath();
				
				// Resets the view's tag stored under its own id before the card loader starts on
				// it.
				this.head_iv.setTag(this.head_iv.getId(), "");
				if (!TextUtils.isEmpty(fontImgUrl)) {
					this.card_imgloader.load(fontImgUrl, fontImgLocalPath, 
							peerInfo.getUserId(), this.head_iv, false, new ChatsDetailImageCallback(this), 0);
				}
			}
		}
	}
	
	/**
	 * EventBus subscriber, registered in onResume and unregistered in onPause. It only posts to
	 * uiHandler and writes exchangeStatus. Type 2 (leave group) counts only when its gid equals
	 * CCIMPolicy.selfId, the open chat. Types 10 (exchange request) and 9 (exchange complete)
	 * count only when they come from the open peer, and the mode travels in arg1 of the posted
	 * message. Any other notification is dropped.
	 */
	@Subscribe
	public void handleNotification(NotificationList.NotifiMsg msg) {
		int type = msg.type;
		JSONObject content = msg.getContent();
		if (type == 2) {
			LeveGroupMsg notif = new LeveGroupMsg(content);
			if (TextUtils.equals(notif.gid, CCIMPolicy.selfId)) {
				uiHandler.sendEmptyMessage(NOTIFY_LEVE_GROUP);
			}
		} else if (type == 10) {
			RequestExchangeCardMsg notif  = new RequestExchangeCardMsg(content);
			if (peerInfo != null) {
				if(TextUtils.equals(notif.uid, peerInfo.getUserId())) {
					uiHandler.sendMessage(uiHandler.obtainMessage(NOTIFY_UI_REFRESH,
                        NOTIFY_REQ_CONFIRM_MODE,0));
                    exchangeStatus = 2;
				}
			}
		} else if (type == 9) {
			ExchangeCompleteMsg notif = new ExchangeCompleteMsg(content);
			if (peerInfo != null) {
				if (TextUtils.equals(notif.uid, peerInfo.getUserId())) {
					uiHandler.sendMessage(uiHandler.obtainMessage(NOTIFY_UI_REFRESH,
                        NOTIFY_REQ_EXCHANGE_DONE,0));
                    exchangeStatus = 3;
				}
			}
		}
	}
	
	/**
	 * Sets up the session once the host activity exists. The order matters: the peer or group is
	 * checked first, then the session row is resolved or created, a received private message is
	 * stored into it, and only then are the loaders that read the row started.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Context context = this.getActivity();
			
		String title = null;
		String icon = null;
		int subType = 0;
		String from_desc = null;
		String solt = null;
		myInfo = ChatHelper.getMyContactInfo();
		// A friend chat needs some way to reach the peer: a user id, a positive card id or a
		// source id, and with none of them the screen closes. A group chat needs its group id.
		if (sessionType == SESSION_TYPE_FRIEND) {
			if (peerInfo == null || (TextUtils.isEmpty(peerInfo.getUserId())
					&& peerInfo.getCardId() <= 0 && TextUtils.isEmpty(peerInfo.getSourceId()))) {
				getActivity().finish();
				return;
			}
			title = peerInfo.getName();
			subType = peerInfo.getSourceType();
			from_desc = peerInfo.getSourceData();
			solt = peerInfo.getSourceId();
		} else if (sessionType == SESSION_TYPE_GROUP) {
			if (TextUtils.isEmpty(groupId)) {
				getActivity().finish();
				return;
			}
			// gid is overwritten with the requested id, so later queries by groupInfo.gid use the
			// same key.
			groupInfo = ChatHelper.getGroupById(getActivity(), groupId);
			groupInfo.gid = groupId;
			title = groupInfo.gname;
		} 
		
		// A supplied session id means the chat already exists, so its unread count is cleared
		// right away.
		if (sessionId < 0L) {
			needSessionCreate = true;
		} else {
			needSessionCreate = false;
			ChatHelper.clearUnread(getActivity(), sessionId);
		}
		
		if (sessionType == SESSION_TYPE_FRIEND) {
			ChatMediaUtils.logInfo(TAG, "onActivityCreated target uid "+peerInfo.getUserId());
			// A peer with a user id is checked against the blacklist. A peer without one is
			// email-only: its first email and its first phone of type 2 or 17 become the
			// direct-send address. For example, phones of types 1, 17 and 2 give the type-17
			// number.
			if (!TextUtils.isEmpty(peerInfo.getUserId())) {
				isBlacklisted = ChatHelper.isInBlacklist(context, peerInfo.getUserId());
			} else {
				isEmailOnly = true;
				ArrayList<String> emails = peerInfo.getEmails();
				if (emails != null && emails.size() > 0) {
					peerEmail = emails.get(0);
				}
				ArrayList<ContactInfo.PhoneData> phones = peerInfo.getPhones();
				if (phones != null) {
					for (ContactInfo.PhoneData phone : phones) {
						if (phone.type == 2 || phone.type == 17) {
							peerPhone = phone.data;
							break;
						}
					}
				}
			}
		}
		
		loadPeerHeader();
		// An existing row for the peer's uid or the group's gid is reused before a new one is
		// created. Email-only peers have no uid, so they skip the lookup and always reach
		// createSession. Their sync card id comes from peerInfo or, when that parses empty, from
		// the card callbacks.
		if (needSessionCreate) {
			String syncCid = null;
			String uid = null;
			if (sessionType == SESSION_TYPE_FRIEND) {
				icon = peerInfo.getAvatarLocalPath();
				if (isEmailOnly) {
					syncCid = peerInfo.getSyncCID();
					syncCid = ChatHelper.parseSyncCid(syncCid);
					if (TextUtils.isEmpty(syncCid)) {
						syncCid = ChatCallbackHolder.getInstance().getCallbacks().getSyncCid(peerInfo.getCardId());
					}
				}
				uid = peerInfo.getUserId();
			} else if (sessionType == SESSION_TYPE_GROUP) {
				icon = groupInfo.getIcon();
				uid = groupInfo.gid;
			}
			
			if (!TextUtils.isEmpty(uid)) {
				sessionId = ChatHelper.getSessionId(getActivity(), uid);
			} 
			if (sessionId < 0L) {
				sessionId = ChatHelper.createSession(getActivity(), title, 
						icon, sessionType, uid, 
						syncCid, 
						-1L, solt, subType, from_desc);
			}
			if (sessionId > 0L) {
				needSessionCreate = false;
			}
		}
		if (sessionId > 0L) {
			// The received private message is written into the session only once: lastMessageId is
			// empty on first entry and holds the new id afterwards. The header names the sender
			// from the received data and this user as the receiver. The generated id serves as
			// both file name and message id.
			if (receivedMsgData != null) {
				if (TextUtils.isEmpty(lastMessageId)) {
					PrivateChatMsg msg = new PrivateChatMsg(receivedMsgData.snd_content);
					String fileName = IdGenerator.generate();
					int sendId = ChatHelper.getNumericId(receivedMsgData.from_uid);
					String send_name = receivedMsgData.from_name;
					int recvId = ChatHelper.getNumericId(myInfo.getUserId());
					String recv_name = myInfo.getName();
					msg.setHeader(sendId, send_name, 
								  recvId, recv_name, 
								  receivedMsgData.upload_time,fileName,
								  receivedMsgData.from_company,
								  receivedMsgData.from_position);
					String msgstring = null;
					try {
						msgstring = msg.toJSONObject().toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The session's time is read before the insert, so onDestroy can restore it if
					// the message is removed again.
					ContentResolver cr = getActivity().getContentResolver();
					Uri session_uri = CardContract.Session.CONTENT_URI;
					String selection= "_id=" + sessionId;
					String[] projection = new String[]{"time"};
					Cursor cursor = cr.query(session_uri, projection, selection, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							lastMessageTime = cursor.getLong(0);
						}
						cursor.close();
					}
					// Stored as incoming (outgoing false) with status 2 and type 43, and only when
					// the JSON could be built.
					if (!TextUtils.isEmpty(msgstring)) {
						ChatHelper.addChatMessage(getActivity(), 
							receivedMsgData.from_uid,
							receivedMsgData.from_name,
							sessionId,
							msgstring, fileName,
							2,receivedMsgData.upload_time, 
							43, false, 1, -1);
					}
					lastMessageId = fileName;
				}
			}
			initSessionLoader();
		}
		// The title loader is started only for an existing session. Once its callbacks exist, it
		// is restarted on each call.
		if (sessionCursorCallback == null) {
			if (sessionId > 0L) {
				sessionCursorCallback = new ChatTitleLoaderCallbacks(this);
				getLoaderManager().initLoader(SESSION_LOADER_SPECIAL, null, sessionCursorCallback);
			}
		} else {
			getLoaderManager().restartLoader(SESSION_LOADER_SPECIAL, null, sessionCursorCallback);
		}
		if (sessionType == SESSION_TYPE_GROUP) {
			if (memberNameCallback == null) {
				memberNameCallback = new MemberNameLoaderCallbacks(this);
				getLoaderManager().initLoader(MEMBER_NAME_LOADER, null, memberNameCallback);
			} else {
				getLoaderManager().restartLoader(MEMBER_NAME_LOADER, null, memberNameCallback);
			}
		}
		// Friend chats watch the friend row, and the blacklist too unless the peer is email-only
		// and has no uid.
		if (sessionType == SESSION_TYPE_FRIEND) {
			if (!isEmailOnly) {
				if (blacklistCallback == null) {
					blacklistCallback = new ExistenceLoaderCallbacks(this);
					getLoaderManager().initLoader(BLACKLIST_LOADER, null, blacklistCallback);
				} else {
					getLoaderManager().restartLoader(BLACKLIST_LOADER, null, blacklistCallback);
				}
			}
			if (friendCallback == null) {
				friendCallback = new MessageQueryLoaderCallbacks(this);
				getLoaderManager().initLoader(FRIEND_LOADER, null, friendCallback);
			} else {
				getLoaderManager().restartLoader(FRIEND_LOADER, null, friendCallback);
			}
		}
		setTitleText(title);
		// For a peer with a user id, an upload_time of 0 means its contact data has not been
		// fetched yet, so the info-flow loader fetches it under the key uid + "load_chatdetail".
		// Otherwise the local card for the uid is looked up. When one is found, it is stored into
		// peerInfo before a UI refresh carrying the current exchangeStatus.
		if (peerInfo != null && !TextUtils.isEmpty(peerInfo.getUserId())) {
			if (peerInfo.upload_time == 0L) {
				InfoFlowViewHolderLoader.ViewHolder vh = new DetailLoadCallback(getView());
        		vh.view = getView();
        		String key = peerInfo.getUserId() + "load_chatdetail";
				infoflow_imgloader.loadWithFlag(peerInfo.getUserId(), 
					true, vh, peerInfo.getUserId(), key, true,
					new ChatsDetailContactCallback(this));
			} else {
				long cardId = ChatHelper.getContactIdByUserId(getActivity(), peerInfo.getUserId());
				if (cardId > 0L) {
					peerInfo.setCardId(cardId);
	                uiHandler.sendMessage(uiHandler.obtainMessage(NOTIFY_UI_REFRESH,
	                    exchangeStatus,0));
				}
			}
		}
	}
    
	/**
	 * Concrete ViewHolder used to hand the root view to the info-flow loader.
	 */
	class DetailLoadCallback extends InfoFlowViewHolderLoader.ViewHolder {
    	public DetailLoadCallback(View view) {
    		super(view);
    	}
    }

	/**
	 * Activity here resolves to the nested host class, which inherits RESULT_OK from the platform
	 * Activity. Only successful results are handled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A card saved from a chat message: the saved card's sync card id is written into the
			// message row's data2 column. This happens only when both ids are positive and the
			// sync id is not empty.
			if (requestCode == RESULT_ACTIVITY_SAVE_CARD) {
				if (data == null) {
					return;
				}
				long cardId = data.getLongExtra("EXTRA_ONSAVEBACK_CARD_ID", -1);
				if (cardId > 0) {
					String cid = ChatCallbackHolder.getInstance().getCallbacks().getSyncCid(cardId);
					long messageId = data.getLongExtra("EXTRA_ONSAVEBACK_MESSAGE_ID", -1);
					if (messageId > 0 && !TextUtils.isEmpty(cid)) {
						ContentValues values = new ContentValues();
						values.put("data2", cid);
						String selection = "_id=" + messageId;
						getActivity().getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, values, selection, null);
					}
				}
			} else if (requestCode == RESULT_AT_INPUT) {
				// A member picked for an @ mention is inserted at the position the picker was
				// opened from.
				if (data != null) {
					String name = data.getStringExtra("EXTRA_AT_MEMBER_NAME");
					String uid = data.getStringExtra("EXTRA_AT_MEMBER_UID");
					int pos = data.getIntExtra("EXTRA_AT_MEMBER_START", -1);
					inputEditText.insertAt(uid, name, pos, false);
				}
			} else if (requestCode == REQUEST_CODE_CAMERA) {
				loadPeerCardInfo();
			}
		}
	}
	
	/**
	 * Stores and shows the title, and adds a notifications-off icon at its right when the chat's
	 * reminders are off. Friend chats ask ChatHelper by the peer's user id. Group chats read the
	 * remind column of the group row, where only the value 1 counts as on; an empty gid or a
	 * missing row leaves reminders on.
	 */
	void setTitleText(String title) {
		this.title = title;
		titleView.setText(title);
		boolean remind_on = true;
		if (sessionType == SESSION_TYPE_FRIEND) {
			remind_on = ChatHelper.isSessionRemind(getActivity(), peerInfo.getUserId());
		} else {
			Context context = this.getActivity();
			String where = "gid=?";   
			String[] selectionArgs = new String[1];
			selectionArgs[0] = groupInfo.gid;
			boolean disableCard = TextUtils.isEmpty(selectionArgs[0]);
			if (!disableCard) {
				Cursor curcur = context.getContentResolver().
						query(CardContract.Groups.CONTENT_URI, null, where, selectionArgs, null);
				if (curcur != null) {
					if (curcur.moveToFirst()) {
						int notif = curcur.getInt(curcur.getColumnIndex("remind"));
						remind_on = (notif == SETTING_REMIND_STATE_ON) ? true : false; 
					}
					curcur.close();
				}
			}
		}
		if (!remind_on) {
			Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_notifications_off);
			titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableLeft, null);
		} else {
			titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Dispatches clicks by view id; any click first dismisses the guide overlay.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (guideLayer != null) {
			guideLayer.dismiss();
		}
		if (id == R.id.btn_send) {
			// A pending private reply sends its status first, and PrivateReplyTask sends the text
			// only after the server accepts it.
			if (privateMsgStatus > 0) {
				PrivateReplyTask replytask = new PrivateReplyTask(receivedMsgData);
				replytask.execute(privateMsgStatus);
			} else {
				sendTextMessage(false);
			}
		} else if (id == R.id.img_input_emotion) {
			// The emoji button toggles between the emoji panel and the soft keyboard, and its
			// selected state tracks the panel.
			if (isPanelShowing(1)) {
				emotionButton.setSelected(false);
				inputEditText.requestFocus();
				PermissionRequester.showSoftInput(getActivity(), inputEditText);
			} else {
				getActivity();
				LogAgent2.logEvent(5834);
				extraInputFragment.showPanel(1);
				emotionButton.setSelected(true);
				inputEditText.clearFocus();
				PermissionRequester.hideSoftInput(getActivity(), inputEditText);
			}
		} else if (id ==  R.id.img_add_extra) {
			// Opening the extra grid also switches back to text input: the input-type box is
			// checked and the voice button hidden.
			if (isPanelShowing(2)) {
				inputEditText.requestFocus();
				PermissionRequester.showSoftInput(getActivity(), inputEditText);
			} else {
				getActivity();
				LogAgent2.logEvent(5835);
				inputText_container.setVisibility(View.VISIBLE);
				btn_input_voice.setVisibility(View.GONE);
				emotionButton.setSelected(false);
				extraInputFragment.showPanel(2);
				inputTypeCheckBox.setChecked(true);
				
				inputEditText.clearFocus();
				PermissionRequester.hideSoftInput(getActivity(), inputEditText);
			}
		} else if (id == R.id.img_input_type) {
		
			// Checked means text mode: the keyboard appears after 300 ms, and the send button only
			// when there is text. Unchecked asks for the microphone, and
			// onRequestPermissionsResult switches voice mode on once access is granted.
			if (inputTypeCheckBox.isChecked()) {
				btn_input_voice.setVisibility(View.GONE);
				inputText_container.setVisibility(View.VISIBLE);
				inputEditText.requestFocus();
				inputEditText.postDelayed(new ChatRefreshRunnable(this), 300);
				if (!TextUtils.isEmpty(inputEditText.getText())) {
					showSendButton(true);
				} else {
					showSendButton(false);
				}
			} else {
				PermissionRequester.requestPermission(
						ChatsDetailFragment.this,  Manifest.permission.RECORD_AUDIO,
						VOICE_REQUEST_CODE,false,
						getString(R.string.cc659_open_microphone_permission_warning));
			}
		} else if (id == R.id.btn_chats_detal_delete) {
			// Deletion uses the list's own checked ids rather than selectedIds. Multi-choice mode
			// ends only when at least one row was deleted.
			long[] ids = chats_list.getCheckedItemIds();
			if (ids == null || ids.length < 1) {
				Toast.makeText(getActivity(), R.string.c_msg_chat_delete_no_item_selected, Toast.LENGTH_SHORT).show();
			} else {
				final int count = ChatHelper.deleteMessages(getActivity(), sessionId, ids);
				if (count > 0) {
					exitMultiChoiceMode();
				}
			}
		} else if (id == R.id.btn_chats_detal_cancel) {
			exitMultiChoiceMode();
		} else if (id == R.id.edt_input_text) {
			hideExtraPanel();
			emotionButton.setSelected(false);
		} else if (id == R.id.btn_exchange) {
			if (ChatMediaUtils.isNetworkAvailable(getActivity())) {
				getActivity();
				LogAgent2.logEvent(5822);
				LogAgent2.logEvent(100591);
				DialogFragment dialog = (DialogFragment)  
                        ChatCallbackHolder.getInstance().getCallbacks().createFragment(1, 3);
                Bundle args = new Bundle();
                args.putInt("EXTRA_ACTION_ID", id);
                dialog.setArguments(args);
				dialog.show(getFragmentManager(), "ChatsDetailFragment_EXCHANGE");
			} else {
				Toast.makeText(getActivity(), R.string.c_tips_title_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (id == R.id.btn_accept_exchange) {
			LogAgent2.logEvent(100592);
			showContactCard(peerInfo);
		} else if (id == R.id.ll_info) {
	         Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(getActivity(), Const.Enum_Jump_Intent.SHORT_CARD);
	         intent.putExtra("EXTRA_USER_ID", peerInfo.getUserId());
	         intent.putExtra("EXTRA_COMPANY_NAME", peerInfo.getCompany());
	         intent.putExtra("EXTRA_TITLE", peerInfo.getTitle());
	         intent.putExtra("EXTRA_DEPARTMENT", peerInfo.getDepartment());
	         intent.putExtra("EXTRA_PERSONAL_NAME", peerInfo.name);
	         startActivity(intent);
		} else if (id == R.id.img_info_flow_delete) {
			// Discarding the queued info-flow card also deletes its cached icon, and the early
			// return skips the scroll.
			if (!TextUtils.isEmpty(pendingInfoFlow.content.icon)) {
				new File(Const.CACHE_DIR + pendingInfoFlow.content.icon).delete();
			}
			pendingInfoFlow = null;
			info_flow_layout.setVisibility(View.GONE);
			return ;
		}
		// Other clicks scroll the list to its last row after 300 ms. Delete and cancel change the
		// list themselves and are left out.
		if (id != R.id.btn_chats_detal_delete && id != R.id.btn_chats_detal_cancel) {
			postDelayedAction(300L);
		}
	}
	
	void hideExtraPanel() {
		extraInputFragment.dismiss();
    }
	
	/**
	 * Closes the panel and the keyboard together, the same way back press does.
	 */
	final void closeInputMode() {
		hideExtraPanel();
		emotionButton.setSelected(false);
		inputEditText.clearFocus();
		PermissionRequester.hideSoftInput(getActivity(), inputEditText);
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in. A missing dialer or a bad
	 * number ends in a printed stack trace.
	 */
	final void dial(String number) {
		String uri = "tel:" + number;
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
		try {
			startActivity(dialIntent);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the launch arguments before any view exists. An attached info-flow entity is handed to
	 * InfoFlowEntityRunnable on a new thread instead of being handled here. The draft cache and
	 * the three image loaders are shared instances bound to uiHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			sessionId = args.getLong("EXTRA_SESSION_ID", -1L);
			sessionType = args.getInt("EXTRA_SESSION_TYPE", 0);
			peerInfo = (ContactInfo) args.getSerializable("EXTRA_CARD_INFO");
			groupId = args.getString("EXTRA_GROUP_ID");
			args.getInt("EXTRA_FROM_SOURCE");
			InfoFlowList.InfoFlowEntity entity = 
					(InfoFlowList.InfoFlowEntity) args.getSerializable("EXTRA_INFO_FLOW_ITEM");
			if (entity != null) {
				new Thread(new InfoFlowEntityRunnable(this, entity)).start();
			}
			privateMsgStatus = args.getInt("EXTRA_PRIVATE_MSG_STATUS");
			receivedMsgData = (ReceiverPrivateMsgEntity.Data) args.getSerializable("EXTRA_RECEIVER_PRIVATE_MSG_ENTITY_DATA");
			sessionContent = args.getString("EXTRA_SESSION_CONTENT");
			showKeyboardDefault = args.getBoolean("EXTRA_SHOW_KEYBOARD_DEFAULT", false);
		}
		if (sessionType == SESSION_TYPE_FRIEND) {
			getActivity();
			LogAgent2.logEvent(5818);
		} else if (sessionType == SESSION_TYPE_GROUP) {
			getActivity();
			LogAgent2.logEvent(5819);
		}
		setHasOptionsMenu(true);
		draftStore = TextMsgContentCache.getInstance();
		infoflow_imgloader = InfoFlowViewHolderLoader.getInstance(uiHandler);
		card_imgloader = ImageLoader2.getInstance(uiHandler);
		avatarLoader = AvatarLoader.getInstance(uiHandler);
	}

	/**
	 * Builds the chat screen and wires its listeners. The extra panel is added with a transaction
	 * through this fragment's FragmentManager, so it attaches when the commit runs, not at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.chats_detail, null);
		((WrapRelativeLayout)rootView).setSizeChangedListener(this);
		extraInputFragment = new ExtraPanelFragment();
		extraInputFragment.setPanelMode(sessionType);
		FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.add(R.id.extra_input_panel, extraInputFragment);
        tx.commit();
        extraInputFragment.listener = this;
		multiChoiceContainer = rootView.findViewById(R.id.container_mul_choice);
		input_container = rootView.findViewById(R.id.container_input);
		inputEditText = (EmojiEditText) rootView.findViewById(R.id.edt_input_text);
		inputEditText.setAtEnabled(sessionType == SESSION_TYPE_GROUP);
		inputEditText.setOnClickListener(this);
		editableFactory = new EmojiEditableFactory(getActivity());
		inputEditText.setEditableFactory(editableFactory);
		btn_panel = rootView.findViewById(R.id.top_btn_panel);
		
		chats_list = (ChatsListView) rootView.findViewById(R.id.listview_chats_detail);
		// TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the list already shows its last
		// row.
		chats_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		chats_list.setOnScrollListener(scrollListener);
		
		View footer = View.inflate(getActivity(), R.layout.list_footer, null);
		chats_list.addFooterView(footer);
		chats_list.setOnItemClickListener(new EmptyItemClickListener(this));
		chats_list.setOnTouchListener(new ChatsDetailTouchListener(this));
		chats_list.setItemCheckListener(this);
		// The adapter starts with no cursor and a layout for system rows; the message rows come
		// from the session loader.
		messageAdapter = new ChatListAdapter(getActivity(), R.layout.row_system_info, null, 
				new String[]{},new int[]{}, new Handler(), chats_list, sessionType);
		chats_list.setAdapter(messageAdapter);
		messageAdapter.setActionListener(this);
		pullDownView = (PullDownView) rootView.findViewById(R.id.pull_down_view);
		pullDownView.setHeaderHidden(true);
		pullDownView.setHeaderFixed(false);
		pullDownView.setFooterFixed(false);
		pullDownView.setListener(pullDownListener);
		pullDownView.setStateChecker(pullDownRefreshListener);
		pullDownView.setOnTouchListener(new ChatsDetailTouchHandler(this));
		info_flow_layout = rootView.findViewById(R.id.layout_info_flow);
		refreshInfoFlowCard();
		sendButton = rootView.findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		
		deleteButton = (Button) rootView.findViewById(R.id.btn_chats_detal_delete);
		deleteButton.setOnClickListener(this);
		rootView.findViewById(R.id.btn_chats_detal_cancel).setOnClickListener(this);
		exchangeButton = (TextView) rootView.findViewById(R.id.btn_exchange);
		exchangeButton.setOnClickListener(this);
		acceptExchangeButton = (TextView) rootView.findViewById(R.id.btn_accept_exchange);
		acceptExchangeButton.setOnClickListener(this);
		info_ll = (LinearLayout)rootView.findViewById(R.id.ll_info);
		head_iv = (RoundRectImageView)rootView.findViewById(R.id.icon_head);
		acceptTipsText = (TextView)rootView.findViewById(R.id.tv_accpect_tips);
		info_ll.setOnClickListener(this);
		
		sendContentView = rootView.findViewById(R.id.ll_send_content);
		receiveContentView = rootView.findViewById(R.id.ll_receive_content);
		
		getActivity();
		ChatMediaUtils.ensureDirectory(Const.LOCAL_DIR);
		
		inputText_container = rootView.findViewById(R.id.container_input_text);
		inputTypeCheckBox = (CheckBox) rootView.findViewById(R.id.img_input_type);
		inputTypeCheckBox.setOnClickListener(this);
		emotionButton = (ImageView) rootView.findViewById(R.id.img_input_emotion);
		emotionButton.setOnClickListener(this);
		
		btn_input_voice = (Button) rootView.findViewById(R.id.btn_input_voice);
		audioTouchListener = new AudioRecordController(getActivity(), 
				btn_input_voice, true, tempVideoPath, 
				new ChatFileDownloadCallback(ChatsDetailFragment.this));
		btn_input_voice.setOnTouchListener(audioTouchListener);
		
		
		addExtraButton = (ImageView) rootView.findViewById(R.id.img_add_extra);
		addExtraButton.setOnClickListener(this);
		// Input is capped at 4000 by MaxLengthInputFilter.
		InputFilter[] maxLengthFilters = new InputFilter[1];
		maxLengthFilters[0] = new MaxLengthInputFilter(4000);
		inputEditText.setFilters(maxLengthFilters);
		inputEditText.addTextChangedListener(new ChatsInputWatcher(this));
		inputEditText.setOnFocusChangeListener(new ChatsDetailFocusListener(this));
		// A saved draft keeps its @ list, and sessionContent is appended to its text. For example,
		// draft "Hi " and sessionContent "there" give "Hi there". Without a draft, sessionContent
		// alone fills the box.
		TextMsg.Content draft = draftStore.get(sessionId);
		if (draft != null && !TextUtils.isEmpty(draft.text)) {
			String text = draft.text;
			if (!TextUtils.isEmpty(sessionContent)) {
				text = text + sessionContent;
			}
			inputEditText.setTextWithAts(text, draft.at_list);
		} else if (!TextUtils.isEmpty(sessionContent)) {
			inputEditText.setTextWithAts(sessionContent, null);
		}
		inputEditText.setAtRemovedListener(new AtGroupMemberCallback(this));
		
		// The title is a custom action bar view. setTitleText writes into titleView, so it works
		// only after this method has run.
		actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();

		
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView = getActivity().getLayoutInflater()
				.inflate(R.layout.custom_tool_bar, null, false);
		actionBar.setCustomView(customView);
		titleView = (TextView) customView.findViewById(R.id.toolbar_tv);
		return rootView;
	}

	/**
	 * The menu has a group-chat group and a private-chat group. Only the one matching sessionType
	 * is shown, and multi-choice mode hides it again.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.chats_detail, menu);
		this.menu = menu;
		if (sessionType == SESSION_TYPE_FRIEND) {
			this.menu.setGroupVisible(R.id.menu_group_groupchat, false);
			this.menu.setGroupVisible(R.id.menu_group_private_chat, true);
		} else {
			this.menu.setGroupVisible(R.id.menu_group_groupchat, true);
			this.menu.setGroupVisible(R.id.menu_group_private_chat, false);
		}
	}

	/**
	 * Host activity. It puts a new ChatsDetailFragment into R.id.content, with the intent's extras
	 * as its arguments, and forwards callbacks into it.
	 */
	public static class Activity extends ActionBarActivity
	implements BundleListener, ProgressCallback {

        ChatsDetailFragment contentFragment = null;
        
        
        /**
         * Back press undoes one layer at a time: multi-choice mode first, then an open panel.
         * Otherwise an existing but empty session row is deleted and the screen is left. If the
         * private message was handled, it finishes with RESULT_OK and the reply result.
         */
        @Override
        public void onBackPressed() {
        	if (contentFragment.guideLayer != null) {
        		contentFragment.guideLayer.dismiss();
        		contentFragment.guideLayer = null;
        	}
        	boolean processed = false;
        	if (contentFragment.chats_list.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
        		contentFragment.exitMultiChoiceMode();
        		processed = true;
        	} else if (contentFragment.isPanelShowing(0)) {
        		contentFragment.closeInputMode();
        		processed = true;
        	} else if (contentFragment.messageAdapter != null 
        			&& contentFragment.messageAdapter.isEmpty() && contentFragment.sessionId > 0L) { 
        		ChatHelper.removeSession(contentFragment.getActivity(), contentFragment.sessionId);
        	}
        	if (!processed) {
        		if (contentFragment.privateMsgHandled) {
    				Intent i = new Intent();
    				i.putExtra("EXTRA_PRIVATE_MSG_STATUS", 
    						contentFragment.replyResult);
    				setResult(Activity.RESULT_OK, i);
    				finish();
    			} else
        		super.onBackPressed();
        	}
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            contentFragment = new ChatsDetailFragment();
            Intent intent = getIntent();
			contentFragment.setArguments(intent.getExtras());
			getIntent().getIntExtra("EXTRA_FROM_SOURCE", 3);
			final FragmentManager fragmentManager = getSupportFragmentManager();
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content, contentFragment, null);
			transaction.commit();
        }
        
        /**
         * Up behaves like back for a handled private message; otherwise the default handling
         * applies.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                	if (contentFragment.privateMsgHandled) {
        				Intent i = new Intent();
        				i.putExtra("EXTRA_PRIVATE_MSG_STATUS", 
        						contentFragment.replyResult);
        				setResult(Activity.RESULT_OK, i);
        				finish();
        			} else {
        				return super.onOptionsItemSelected(item);
        			}
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

		/**
		 * Result of the exchange confirmation dialog, tagged with the id it got in onClick. The
		 * button is disabled and relabeled before the request dialog opens.
		 */
		@Override
		public void onBundle(int id, Bundle bundle) {
			if (id == R.id.btn_exchange) {
                contentFragment.exchangeButton.setEnabled(false);
                contentFragment.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
                contentFragment.showExchangeDialog();
            }
		}

		/**
		 * Only the "IM" category reaches the fragment, where status 1 shows the kick-off dialog.
		 */
		@Override
		public void onProgress(String category, int progress) {
			if (TextUtils.equals(category, "IM")) {
				ChatsDetailFragment contentFragment = this.contentFragment;
				if (contentFragment != null) {
					contentFragment.onConnectionStatus(progress);
				}
			}
		}

		@Override
		public void onTimeout(int reqId) {
		}

		public void onImagesPicked(ArrayList<Image> images, boolean fromCamera,
				boolean origin) {
			ChatsDetailFragment contentFragment = this.contentFragment;
			if (contentFragment != null) {
				contentFragment.onImagesSelected(images, fromCamera, origin);
			}
		}
    }
    
    
    /**
     * Runs CardExchangeTask for the peer's user id; the result goes to ChatsDetailResultListener.
     */
    final void loadPeerCardInfo() {
    	CardExchangeTask loader = new CardExchangeTask(getActivity(), peerInfo.getUserId(), 
    			new ChatsDetailResultListener(this));
    	loader.execute(new String[0]);
    }
    
    /**
     * Opens a non-cancelable request dialog filled from peerInfo and the email-only contact data.
     * The peer's user id is passed as both the first and the fourth argument.
     */
    public void showExchangeDialog() {
  		ExchangeRequestDialog dialog = ExchangeRequestDialog.newInstance(peerInfo.getUserId(), 
  				this.peerPhone, 
  				this.peerEmail, 
  				peerInfo.getUserId(),
  				ChatHelper.parseSyncCid(peerInfo.getSyncCID()),
  				peerInfo.getName(), peerInfo.getAvatarLocalPath(), peerInfo.getCardId(), 
  				peerInfo.getSourceData(), 0);
  		dialog.setCallback(exchangeListener);
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "RequestExchange");
  	}
    
    /**
     * Saves the draft unless a private reply is pending. It clears CCIMPolicy.selfId, so
     * leave-group notifications no longer match this chat. Unread is cleared again, the session
     * flag is reset and the loader cache for the session is invalidated. Finally the EventBus
     * registration from onResume is removed.
     */
    @Override
    public void onPause() {
    	super.onPause();
    	if (privateMsgStatus == 0) {
	    	String text = inputEditText.getText().toString();
	    	if (!TextUtils.isEmpty(text)) {
	    		draftStore.put(sessionId, text, inputEditText.getAtList());
	    	} else {
	    		draftStore.remove(sessionId);
	    	}
    	}
    	CCIMPolicy.selfId = null;
    	messageAdapter.stopAllPlayback();
    	ChatHelper.clearUnread(getActivity(), sessionId);
    	ChatHelper.setSessionFlag(getActivity(), sessionId, false);
    	ChatMessageLoader.getInstance(getActivity(), new Handler()).invalidate(this.sessionId);
    	EventBus.getDefault().unregister(this);
    }
    
    /**
     * Status 1 shows the kick-off dialog; other values are ignored.
     */
    public void onConnectionStatus(int status) {
		if (status == 1) {
			showKickOffDialog();
		}
	}
    
    /**
     * Rebuilds the menu. For groups it also sets the title to the name and member count, so "Team"
     * with size 5 gives "Team(5)".
     */
    public void refreshTitle() {
		getActivity().supportInvalidateOptionsMenu();
		if (sessionType == SESSION_TYPE_GROUP) {
			if (this.groupId != null) {
				GroupInfo.GroupInfoData info = ChatHelper.getGroupById(getActivity(), groupId);
				String title = info.gname;
				title = new StringBuilder().append(title).append("(").append(info.size).append(")").toString();
				setTitleText(title);
			}
		}
	}
   
    /**
     * Shows the queued info-flow card above the input, or hides it. The null check covers calls
     * made before onCreateView. The text is ccim1_title or, when that is empty, ccim3_summery.
     * info_type 0 shows no label; other types show type_desc or the InfoFlowUtil name for the
     * type. The icon is read from CACHE_DIR, with the app icon as fallback when it cannot be
     * decoded.
     */
    final void refreshInfoFlowCard() {
    	if (this.info_flow_layout == null) {
    		return;
    	}
    	if (pendingInfoFlow != null) {
    		this.info_flow_layout.setVisibility(View.VISIBLE);
			this.info_flow_layout.findViewById(R.id.img_info_flow_delete)
				.setOnClickListener(this);
			LableTextView labelView = (LableTextView)
					this.info_flow_layout.findViewById(R.id.tv_info_flow_detail);
			String summary = pendingInfoFlow.content.ccim1_title;
			if (TextUtils.isEmpty(summary)) {
				summary = pendingInfoFlow.content.ccim3_summery;
			}
			if (pendingInfoFlow.content.info_type == 0) {
				labelView.setLabel(null, summary);
			} else {
				String label = pendingInfoFlow.content.type_desc;
				if (TextUtils.isEmpty(label)) {
					label = InfoFlowUtil.getInfoTypeName(getContext(), 
							pendingInfoFlow.content.info_type); 
				}
				labelView.setLabel(label, summary);
			}
			
			ImageView contentImg = (ImageView) this.info_flow_layout
				.findViewById(R.id.img_info_flow_head);
			Bitmap bitmap = ChatMediaUtils.loadRotatedBitmap(Const.CACHE_DIR + pendingInfoFlow.content.icon);
				if (bitmap != null) {
				contentImg.setImageBitmap(bitmap);
				} else {
				contentImg.setImageResource(R.drawable.icon);
				}
    	} else {
    		this.info_flow_layout.setVisibility(View.GONE);
    	}
	}
    
    final void showExchangeFailed() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(R.string.dlg_title);
    	builder.setMessage(R.string.c_exchange_failed);
    	builder.setPositiveButton(R.string.ok_button, null);
    	builder.create().show();
    }
    
    /**
     * The flag is set before showing, so onResume does not open a second dialog.
     */
    private void showKickOffDialog() {
		kickOffShown = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.c_im_kickoff_dialog_title);
		builder.setMessage(R.string.cc_630_kicked_off);
		builder.setPositiveButton(R.string.ok_button,
				new ChatsDetailClearListener(this));
		builder.setNegativeButton(R.string.cancle_button,
				new ChatsDetailExitListener(this));
		builder.setOnDismissListener(new ChatsDetailDismissListener(this));
		builder.create().show();
	}
    
    /**
     * With a user id, the exchange status is queried asynchronously. Without one, the peer is
     * marked noUserId and the UI refresh is posted directly with mode 0.
     */
    final void checkPeerStatus() {
    	if (!TextUtils.isEmpty(peerInfo.getUserId())) {
			ChatHelper.queryExchangeStatus(getActivity(), peerInfo.getUserId(), 
				new ExchangeStatusCallback(this));
		} else {
			noUserId = true;
			uiHandler.sendMessage(Message.obtain(uiHandler, NOTIFY_UI_REFRESH, 0, 0));
		}
    }

	/**
	 * Microphone result. On grant, the input switches to voice, hides the send button, panels and
	 * keyboard, and returns. Any other outcome re-checks the input-type box, so text mode stays.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == VOICE_REQUEST_CODE) {
			if (grantResults.length > 0) {
				for (int i = 0; i < permissions.length; i++) {
					if (TextUtils.equals(permissions[i], Manifest.permission.RECORD_AUDIO)) {
						if (ActivityCompat.checkSelfPermission(getActivity(),
								permissions[i]) == PackageManager.PERMISSION_GRANTED) {
							getActivity();
							LogAgent2.logEvent(5833);
							btn_input_voice.setVisibility(View.VISIBLE);
							inputText_container.setVisibility(View.GONE);
							emotionButton.setSelected(false);
							showSendButton(false);
							hideExtraPanel();
							PermissionRequester.hideSoftInput(getActivity(), inputEditText);
							return;
						}
					}
				}
			}
			inputTypeCheckBox.setChecked(true);
		}
	}

	/**
	 * Refreshes peer state and the adapter, then marks this chat as open in CCIMPolicy.selfId: the
	 * group id for groups, otherwise the peer's user id. A session row that no longer exists
	 * closes the screen before the EventBus registration. Text in the box, a queued info-flow card
	 * or the keyboard request posts message 300 after 250 ms; anything else posts message 301. The
	 * system notification whose id is the session id cast to int is cancelled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (sessionType == SESSION_TYPE_FRIEND) {
			checkPeerStatus();
		}
		messageAdapter.reloadMyInfo();
		messageAdapter.notifyDataSetInvalidated();
		if (CCIMPolicy.isKickedOut()) {
			if (!kickOffShown) {
				showKickOffDialog();
			}
		}
		if (groupInfo != null) {
			CCIMPolicy.selfId = groupInfo.gid;
		} else {
			CCIMPolicy.selfId = peerInfo.getUserId();
		}
		
		if (!checkSessionExists()) {
			getActivity().finish();
			return;
		}
		if (!TextUtils.isEmpty(inputEditText.getText()) || pendingInfoFlow != null || showKeyboardDefault) {
			uiHandler.sendEmptyMessageDelayed(300, 250);
			showKeyboardDefault = false;
		} else {
			uiHandler.sendEmptyMessageDelayed(301, 250);
		}
		((NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int)sessionId);
		refreshTitle();
		setTitleText(title);
		EventBus.getDefault().register(this);
	}

	/**
	 * True only when the session row exists. Along the way, the row's icon is handed to the
	 * adapter's setAvatarUid together with groupId.
	 */
	boolean checkSessionExists() {
		if (sessionId <= 0) return false;
		ContentResolver cr = getActivity().getContentResolver();
		Uri szURI = ContentUris.withAppendedId(CardContract.Session.CONTENT_URI, sessionId);
		Cursor cursor = cr.query(szURI, new String[] { "_id", "icon"},
				null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			if (cursor.moveToFirst()) {
				String icon = cursor.getString(1);
				messageAdapter.setAvatarUid(icon, this.groupId);
			}
			cursor.close();
		}
		return count > 0;
	}
	
	/**
	 * Exceptions from the loader manager are printed and swallowed.
	 */
	final void initSessionLoader() {
		try {
			if (this.cursorCallback == null) {
				this.cursorCallback = new ChatMessageLoaderCallbacks(this);
				getLoaderManager().initLoader(SESSION_LOADER, null, this.cursorCallback);
			} else {
				getLoaderManager().restartLoader(SESSION_LOADER, null, this.cursorCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Long-press menu for one row; rows of type -1 or -2 get no menu. The entries are indices into
	 * message_more_operation_menu: 0 and 3 only for text (type 0) or special types, 1 always, and
	 * 2 unless the type is 2, 12 or 3. A text row therefore gives [0, 1, 2, 3]. The index list is
	 * passed on, so the click listener can map a position back to its action.
	 */
	@Override
	public void onMessageDelete(int position) {
		int type = messageAdapter.getMessageType(position);
		if (type == -1 || type == -2) {
			return;
		}
		String content = messageAdapter.getItem(position).toString();
		ArrayList<Integer> menuItems = new ArrayList<Integer>();
		if (type == 0 || ChatHelper.isSpecialType(type)) {
			menuItems.add(0);
		}
		menuItems.add(1);
		if (type != 2 && type != 12 && type != 3) {
			menuItems.add(2);
		}
		if (type == 0 || ChatHelper.isSpecialType(type)) {
			menuItems.add(3);
		}
		String[] context_menu_items = new String[menuItems.size()];
		String[] message_more_operation_menu = 
				getResources().getStringArray(R.array.message_more_operation_menu);
		int index = 0;
		for (Integer mitem : menuItems) {
			context_menu_items[index] = message_more_operation_menu[mitem];
			index++;
		}
		String title = null;
		if (sessionType == SESSION_TYPE_FRIEND) {
			title = peerInfo.getName();
		} else {
			title = messageAdapter.getCreatorName(position);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setItems(context_menu_items, new ChatMenuClickListener(this, menuItems, 
				content, type, position));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Builds a message from the input text and its @ mentions. Friend headers carry the peer's
	 * numeric id and name; group headers carry the group id. With withPrivateInfo, the received
	 * private message's ids, content and time are attached, so receivedMsgData must not be null
	 * then.
	 */
	private void sendTextMessage(boolean withPrivateInfo) {
		AbstractMessge msg = inputEditText.toTextMsg();
		if (sessionType == SESSION_TYPE_FRIEND) {
			msg.setHeader(ChatHelper.getNumericId(myInfo.getUserId()), myInfo.getName(),
					ChatHelper.getNumericId(peerInfo.getUserId()), peerInfo.getName(), System.currentTimeMillis(),
					IdGenerator.generate(), myInfo.getCompany(), myInfo.getTitle());
		} else if (sessionType == SESSION_TYPE_GROUP) {
			msg.setHeader(ChatHelper.getNumericId(myInfo.getUserId()), myInfo.getName(), groupId, System.currentTimeMillis(),
					IdGenerator.generate(), myInfo.getCompany(), myInfo.getTitle());
		}
		if (withPrivateInfo) {
			PrivateMsgExtraInfo info = new PrivateMsgExtraInfo(null);
			info.msg_id = receivedMsgData.msg_id;
			info.msg_group_id = receivedMsgData.msg_group_id;
			info.snd_content = receivedMsgData.snd_content;
			info.upload_time = receivedMsgData.upload_time;
			msg.private_msg = info;
		}
		sendMessage(getActivity(), msg, 0);
		inputEditText.clearAt();
	}
	
    /**
     * With an info-flow card queued, the card goes out first as type 11 with its own time and is
     * saved as a local row. The actual message is wrapped in ChatMessageSendRunnable, which
     * MessageSendTask runs as its finishCallback in onSendResult, so the card is sent before it.
     * The queue is cleared before sending.
     */
    final void sendMessage(Context context, AbstractMessge sendMessage, int msgType, long record_id) {
    	if (pendingInfoFlow != null) {
    		long time = pendingInfoFlow.time;
    		ChatMessageSendRunnable afterInfoFlow = new ChatMessageSendRunnable(this, context, sendMessage, msgType, record_id);
    		InfoFlowMsg imsg = new InfoFlowMsg(pendingInfoFlow.content.ccim1_title ,
					pendingInfoFlow.content.icon
	    			, pendingInfoFlow.content.ccim3_summery,
					pendingInfoFlow.content.ccim2_url,
					pendingInfoFlow.content.info_type,
					pendingInfoFlow.content.type, pendingInfoFlow.content.type_desc);
	        if (sessionType == SESSION_TYPE_FRIEND) {
				int from = ChatHelper.getNumericId(myInfo.getUserId());
				String myName = myInfo.getName();
				int to = ChatHelper.getNumericId(peerInfo.getUserId());
				String peerName = peerInfo.getName();
				imsg.setHeader(from, myName, to, peerName, 
						time, IdGenerator.generate(),
						myInfo.getCompany(),
						myInfo.getTitle());
			} else if (sessionType == SESSION_TYPE_GROUP) {
				int from = ChatHelper.getNumericId(myInfo.getUserId());
				String myName = myInfo.getName();
				imsg.setHeader(from, myName, groupId, time, 
						IdGenerator.generate(),
						myInfo.getCompany(),
						myInfo.getTitle());
			}
			pendingInfoFlow = null;
			info_flow_layout.setVisibility(View.GONE);
			String string = null;
			try {
				string = imsg.toJSONObject().toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			String msgId = imsg.msg_id;
			saveLocalMessage(context, string, msgId, 11, true, record_id);
			
	       	// The card uses the same send mode rule as other messages: sendModeDirect for
	       	// email-only peers.
	       	new MessageSendTask(context, 11, imsg, imsg.msg_id, isEmailOnly ? sendModeDirect : msgSendMode, afterInfoFlow).start();
    	} else {
    		doSendMessage(context, sendMessage, msgType, record_id);
    	}
    }

    /**
     * The recording is moved into LOCAL_DIR as LOCAL_<millis>.mp4. The LOCAL_ prefix makes
     * MessageSendTask upload it before sending. An empty path sends nothing.
     */
    void sendAudio(String path, long time) {
    	if (TextUtils.isEmpty(path)) {
			return;
		}
		String fileName = "LOCAL_" + System.currentTimeMillis();
		fileName += ".mp4";
		File src = new File(path);
		File dest = new File(Const.LOCAL_DIR + fileName);
		src.renameTo(dest);
		AbstractMessge msg = new AudioMsg(fileName, time);
		if (sessionType == SESSION_TYPE_FRIEND) {
			int from = ChatHelper.getNumericId(myInfo.getUserId());
			String myName = myInfo.getName();
			int to = ChatHelper.getNumericId(peerInfo.getUserId());
			String peerName = peerInfo.getName();
			msg.setHeader(from, myName, to, peerName, 
					System.currentTimeMillis(), IdGenerator.generate(),
					myInfo.getCompany(),
					myInfo.getTitle());
		} else if (sessionType == SESSION_TYPE_GROUP) {
			int from = ChatHelper.getNumericId(myInfo.getUserId());
			String myName = myInfo.getName();
			msg.setHeader(from, myName, groupId, System.currentTimeMillis(), 
					IdGenerator.generate(), myInfo.getCompany(),
					myInfo.getTitle());
		}
		sendMessage(getActivity(), msg, 3);
    }
    
	/**
	 * Only friend chats with noUserId show the top panel. There, subType 2 shows the received-card
	 * view with a tip naming the peer, 1 hides the panel, and anything else offers a send-card
	 * button. With a user id, the grid is set with setGridItems(false), the input-type box is
	 * shown and the panel is hidden. System users never see the panel.
	 */
	void updateExchangePanel(int subType) {
		if (sessionType == SESSION_TYPE_FRIEND) {
			if (noUserId) {
				extraInputFragment.setGridItems(true);
				inputTypeCheckBox.setVisibility(View.GONE);
				btn_input_voice.setVisibility(View.GONE);
				inputText_container.setVisibility(View.VISIBLE);
				
				btn_panel.setVisibility(View.VISIBLE);
				if (subType == 2) {
					receiveContentView.setVisibility(View.VISIBLE);
					sendContentView.setVisibility(View.GONE);
					info_ll.setVisibility(View.VISIBLE);
                    acceptTipsText.setText(getString(R.string.cc_info_1_0_receive_tips, peerInfo.getName()));
				} else if (subType == 1) {
					btn_panel.setVisibility(View.GONE);
				} else {
					exchangeButton.setText(R.string.c_im_btn_send_card);
                    exchangeButton.setEnabled(true);
					receiveContentView.setVisibility(View.GONE);
					sendContentView.setVisibility(View.VISIBLE);
					info_ll.setVisibility(View.GONE);
				}
			} else {
				extraInputFragment.setGridItems(false);
				inputTypeCheckBox.setVisibility(View.VISIBLE);
				btn_panel.setVisibility(View.GONE);
			}
		} else {
			btn_panel.setVisibility(View.GONE);
		}
		if (ChatHelper.isSystemUser(peerInfo.getUserId())) {
			btn_panel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Send and add-extra share one slot; the two swap only when the visibility actually changes.
	 */
	void showSendButton(boolean show) {
		if (show) {
			if (sendButton.getVisibility() == View.GONE) {
				sendButton.setVisibility(View.VISIBLE);
				addExtraButton.setVisibility(View.GONE);
			}
		} else if (sendButton.getVisibility() == View.VISIBLE) {
			sendButton.setVisibility(View.GONE);
			addExtraButton.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * The Handler binds to the calling thread's looper, so this must be called on a looper thread
     * such as the main thread.
     */
    void postDelayedAction(long delay) {
		Handler handler = new Handler();
		handler.postDelayed(new ScrollToLastTask(this), delay); 
	}

    /**
     * A null or empty name counts as not local.
     */
    public static boolean isLocalFile(String fileFath) {
    	if(TextUtils.isEmpty(fileFath)){
    		return false;
    	}
    	return fileFath.startsWith("LOCAL_");
    }
    
    // id of the message 20 rows past the loaded ones, newest first
    long queryMessageIdAtOffset() {
    	// The selection appends ORDER BY, LIMIT and OFFSET after the WHERE text, so it relies on
    	// the provider passing it straight into SQL. For example, messageOffset 40 gives OFFSET
    	// 60, which is the 61st newest row of the session. With fewer rows the method returns -1.
    	int offset = messageOffset + 20;
    	Uri uri = CardContract.ChatMessage.CONTENT_URI;
    	String selection = "session_id=" + sessionId + " ORDER BY " + "_id" + " DESC LIMIT 1 OFFSET " + offset;
    	Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{"_id"}, selection, null, null);
    	long id = -1L;
    	if (cursor != null) {
    		if (cursor.moveToFirst()) {
    			id = cursor.getLong(0);
    		}
    		cursor.close();
    	}
    	return id;
    }
    
    /**
     * SMS goes only to mobile numbers (types 2 and 17). One number opens the SMS intent directly;
     * two or more open a picker first.
     */
    void sendSmsToPeer(String uid, long cardId, String text) {
    	loadPhoneNumbers(uid, cardId, true);
    	if (phoneNumbers != null) {
    		if (phoneNumbers.length >= 2) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    			builder.setTitle(R.string.select_a_phone_number);
    			builder.setItems(phoneLabels, new SmsNumberPickListener(this, text));
    			builder.create();
    			builder.show();
    		} else {
    			ChatMediaUtils.sendSmsIntent(getActivity(), phoneNumbers[0], text);
    		}
    	} else {
    		Toast.makeText(getActivity(), R.string.card_category_no_phonenumber, Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * The group menu is hidden when this user is not a group member. In friend chats, the info
     * item needs a user id, the phone item is hidden for noUserId peers, and system users lose
     * both.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	if (!ChatHelper.isGroupMember(getActivity(), groupId)) {
    		this.menu.setGroupVisible(R.id.menu_group_groupchat, false);
    	}
    	if (sessionType == SESSION_TYPE_FRIEND) {
    		if (peerInfo == null || TextUtils.isEmpty(peerInfo.getUserId())) {
    			this.menu.findItem(R.id.menu_chat_detail_info).setVisible(false);
    		}
            if (noUserId) {
            	this.menu.findItem(R.id.menu_chat_detail_phone).setVisible(false);
            } else {
            	this.menu.findItem(R.id.menu_chat_detail_phone).setVisible(true);
            }
            if (peerInfo != null) {
            	if (ChatHelper.isSystemUser(peerInfo.getUserId())) {
            		this.menu.findItem(R.id.menu_chat_detail_info).setVisible(false);
            		this.menu.findItem(R.id.menu_chat_detail_phone).setVisible(false);
            	}
            }
    	}
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Phone lists every number on the peer's card, with no type filter, and dials directly
		// when there is only one.
		if (id == R.id.menu_chat_detail_phone) {
			getActivity();
			LogAgent2.logEvent(5820);
			loadPhoneNumbers(peerInfo.getUserId(), peerInfo.getCardId(), false);
			if (phoneNumbers != null) {
				if (phoneNumbers.length >= 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.select_a_phone_number);
					builder.setItems(phoneLabels, new ChatsDetailDialogListener(this));
					builder.create();
					builder.show();
				} else {
					dial(phoneNumbers[0]);
				}
			} else {
				Toast.makeText(getActivity(), R.string.card_category_no_phonenumber, Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.menu_chat_detail_info) {
			Intent detailIntent = new Intent(getActivity(), FriendInfoFragment.Activity.class);
			detailIntent.putExtra("EXTRA_CARD_INFO", peerInfo);
			detailIntent.putExtra("EXTRA_SESSION_ID", sessionId);
			startActivity(detailIntent);
		} else if (id == R.id.menu_group_info) {
			// Group info opens only for members.
			if (ChatHelper.isGroupMember(getActivity(), groupId)) {
				Intent detailIntent = new Intent(getActivity(), LocalGroupInfoFragment.Activity.class);
				detailIntent.putExtra("EXTRA_GROUP_ID", groupId);
				startActivity(detailIntent);
			}
		} else if (id == android.R.id.home) {
			if (messageAdapter != null && messageAdapter.isEmpty() && sessionId > 0L) { 
    			ChatHelper.removeSession(getActivity(), sessionId);
    		}
		}
		PermissionRequester.hideSoftInput(getActivity(), inputEditText);
		return false;
	}
	
	/**
	 * Fills phoneNumbers and phoneLabels from the peer's card. A non-empty uid replaces the passed
	 * card id with the one found for it, and a card id of 0 or less returns without touching the
	 * arrays. With ignorecache, only types 2 and 17 are kept. Labels read "label: number", or just
	 * the number when the label is empty; for example, label "Work" and number "12345" give "Work:
	 * 12345".
	 */
	private void loadPhoneNumbers(String number, long id, boolean ignorecache) {
		if (!TextUtils.isEmpty(number)) {
			id = ChatCallbackHolder.getInstance().getCallbacks().findCardIdByUid(number);
		}
		if (id <= 0) {
			return;
		}
		phoneNumbers = null;
		phoneLabels = null;
		ContactInfo info = ChatCallbackHolder.getInstance().getCallbacks().getContactInfo(id);
		ArrayList<ContactInfo.PhoneData> phoneList = info.getPhones();
		ArrayList<String> phonenumberlist = new ArrayList<String>();
		ArrayList<String> phonelabellist = new ArrayList<String>();
		String data;
		String label;
		for (ContactInfo.PhoneData phone : phoneList) {
			if (ignorecache && (phone.type != 2) && (phone.type != 17)) {
				continue;
			}
			label = phone.label;
			data = phone.data;
			if (!TextUtils.isEmpty(label)) {
				label = label + ": " + data;
			} else {
				label = data;
			}
			phonenumberlist.add(data);
			phonelabellist.add(label);
		}
		int count = phonenumberlist.size();
		if (count > 0) {
			phoneNumbers = new String[count];
			phoneLabels = new String[count];
			phonenumberlist.toArray(phoneNumbers);
			phonelabellist.toArray(phoneLabels);
		}
	}
	
	/**
	 * Destroys the loaders, except the title loader, and clears the info-flow loader. If a
	 * received private message was inserted but never answered, its row is deleted. The session is
	 * then removed when empty, or otherwise gets back its earlier time.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(SESSION_LOADER);
		getLoaderManager().destroyLoader(BLACKLIST_LOADER);
		getLoaderManager().destroyLoader(FRIEND_LOADER);
		getLoaderManager().destroyLoader(MEMBER_NAME_LOADER);
		if (infoflow_imgloader != null) {
			infoflow_imgloader.clear();
		}
		if (guideLayer != null) {
			guideLayer.dismiss();
			guideLayer = null;
		}
		if (!TextUtils.isEmpty(lastMessageId)) {
			if (!privateMsgHandled) {
				ContentResolver cr = getActivity().getContentResolver();
				cr.delete(
					CardContract.ChatMessage.CONTENT_URI, 
					"message_id=? AND session_id=" + sessionId, 
						new String[]{ lastMessageId });
				Cursor msgCur = getActivity().getContentResolver()
							.query(CardContract.ChatMessage.CONTENT_URI, 
							null, "session_id=" + sessionId
							, null, null);
				boolean isEmpty = false;
				if (msgCur != null) {
					isEmpty = (msgCur.getCount() == 0);
					msgCur.close();
				}
				if (isEmpty) {
					ChatHelper.removeSession(getActivity(), sessionId);
				} else if (lastMessageTime >= 0L) {
					ContentValues values = new ContentValues();
					values.put("time", Long.valueOf(lastMessageTime));
					getActivity().getContentResolver().update(CardContract.Session.CONTENT_URI, 
							values, "_id=" + sessionId, null);
				}
			}
		}
		if(audioTouchListener != null){
			audioTouchListener.release();
		}
	}

	/**
	 * Keeps selectedIds free of duplicates. The delete label counts the list's checked ids and
	 * shows plain text when none are checked.
	 */
	@Override
	public void onItemChecked(int position, long id,
			boolean isChecked) {
		if (isChecked) {
			if (!selectedIds.contains(id)) {
				selectedIds.add(Long.valueOf(id));
			}
		} else {
			selectedIds.remove(Long.valueOf(id));
		}
		long[] ids = chats_list.getCheckedItemIds();
		String btn_text = getString(R.string.c_im_chat_btn_delete);
		if (ids != null && ids.length > 0) {
			btn_text = getString(R.string.c_im_chat_btn_deletes, ids.length);
		}
		deleteButton.setText(btn_text);
	}

	/**
	 * Inserts the chosen emoji at the cursor, or appends it when the cursor is at the end or
	 * unset, then moves the cursor past it. For example, cursor 3 and an emoji of length 2 give
	 * cursor 5.
	 */
	@Override
	public void onEmojiChosen(String content) {
		EditText editText = inputEditText;
		if (TextUtils.isEmpty(content) || editText == null) {
			return;
		}	
		int index = editText.getSelectionStart();
		Editable editable = editText.getEditableText();
		Editable charText = editableFactory.newEditable(content);
		if (index >= 0 && index < editText.length()) {
			editable.insert(index, charText);
		} else {
			editable.append(charText);
		}
		try {
			editText.setSelection(index + charText.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The panel's delete key is replayed as a soft-keyboard DEL key-down, so the text box deletes
	 * as it would from the keyboard.
	 */
	@Override
	public void onKeyCode(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			KeyEvent keyEvent = new KeyEvent(0, 0, 0,
					KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			inputEditText.dispatchKeyEvent(keyEvent);
		}
	}
	
	/**
	 * The fromCamera flag becomes the task's save-to-gallery switch.
	 */
	@Override
	public void onImagesSelected(ArrayList<Image> images, boolean fromCamera, boolean origin) {
		ImageSendTask imagetask = new ImageSendTask(images, fromCamera,
				getActivity(), origin);
		imagetask.execute();
	}
	
	@Override
	public void onCardsSelected(long cardId) {
		new ShareUrlTask(getActivity(), cardId).execute();
	}
	
	/**
	 * 0 asks for either panel, 1 for the emoji grid and 2 for the extra grid. A hidden panel
	 * answers false for all of them.
	 */
	boolean isPanelShowing(int type) {
		View view = extraInputFragment.getView();
		if (view.getVisibility() == View.GONE) {
			return false;
		}
		if (type == 1) {
			return extraInputFragment.emojiInput.getVisibility() == View.VISIBLE;
		} else if (type == 2) {
			return extraInputFragment.gridView.getVisibility() == View.VISIBLE;
		} else if (type == 0) {
			return extraInputFragment.emojiInput.getVisibility() == View.VISIBLE
					|| extraInputFragment.gridView.getVisibility() == View.VISIBLE;
		}
		return false;
	}
	
	/**
	 * Short text for a stored message: type 0 reads the text message, type 43 the private message,
	 * and other types go through ChatHelper.getUnknownText. Unparseable JSON gives null.
	 */
	String getShortContent(String content, int type) {
		String shortContent = null;
		try {
			JSONObject obj = new JSONObject(content);
			switch (type) {
			case 0:
				TextMsg entity = new TextMsg(obj);
				shortContent = entity.content.text;
				break;
			case 43:
				PrivateChatMsg pentity = new PrivateChatMsg(obj);
				shortContent = pentity.content.text;
				break;
			default:
				UnknowMsg unKnownEntity = new UnknowMsg(obj);
				shortContent = ChatHelper.getUnknownText(unKnownEntity.content.getObj());
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shortContent;
	}
	
	private void sendMessage(Context context, AbstractMessge msg, int type) {
		sendMessage(context, msg, type, -1L);
	}
	
	/**
	 * The row is saved with status 1 before the network call, so it shows at once. For a
	 * blacklisted peer, a local notice of type -1 follows it. Email-only peers always use
	 * sendModeDirect.
	 */
	void doSendMessage(Context context, AbstractMessge msg, int type, long recordId) {
		msg.type = type;
		String msgId = msg.msg_id;
		sendPending = true;
		String content;
		try {
			content = msg.toJSONObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		saveLocalMessage(context, content, msgId, type, true, recordId);
		int mode = msgSendMode;
		if (isBlacklisted) {
			saveLocalMessage(context, context.getResources().getString(R.string.c_chatlist_info_blacklist),
					IdGenerator.generate(), -1, true, -1L);
		}
		int sendMode = isEmailOnly ? sendModeDirect : mode;
		new MessageSendTask(context, type, msg, msgId, sendMode, null).start();
	}
	
	/**
	 * Saves a row as sent by this user with the current time. recordId is narrowed to int and is
	 * -1 when there is none.
	 */
	private void saveLocalMessage(Context context, String content, String msgId, int type, boolean outgoing, long recordId) {
		// type -1 marks a local system notice
		int status = type == -1 ? 2 : 1;
		ChatHelper.addChatMessage(context, myInfo.getUserId(), myInfo.getName(), sessionId, content, msgId, status,
				System.currentTimeMillis(), type, outgoing, 1, (int) recordId);
	}

	/**
	 * Resend prompt. The sender name and the recipient are filled in again before the message goes
	 * to ResendClickListener.
	 */
	@Override
	public void onMessageMenu(int type, AbstractMessge msg,
			String messageId) {
		msg.from_name = myInfo.getName();
		if (sessionType == SESSION_TYPE_FRIEND) {
			msg.to_uid = ChatHelper.getNumericId(peerInfo.getUserId());
			msg.to_name = peerInfo.getName();
		} else if (sessionType == SESSION_TYPE_GROUP) {
			msg.to_gid = this.groupId;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.c_resend_msg);
		builder.setNegativeButton(R.string.cancle_button, null);
		builder.setPositiveButton(R.string.ok_button, new ResendClickListener(this, messageId, type, msg));
		builder.create().show();
	}

	/**
	 * Marks the message as status 5 before downloading its file; ChatShareCallback gets the
	 * message id.
	 */
	@Override
	public void onTextAction(int type, String filePath,
			String id) {
		if (!TextUtils.isEmpty(filePath)) {
			ChatHelper.updateMessageStatus(getActivity(), id, 5);
			BlockedIMApi.downloadMessage(getActivity().getApplicationContext(), 
					filePath, type, 1, new ChatShareCallback(ChatsDetailFragment.this, id));
		}
	}

	/**
	 * Card message tap. A card already stored locally opens in the card view, with the own-card
	 * flag set for this user's card. An existing file opens for saving or showing. A missing file
	 * shows a downloading toast, marks the row as status 5 and downloads it as type 2.
	 */
	@Override
	public void onCardClick(final long recordId, String filePath, long cardId, CardMsg msg) {
		if (TextUtils.isEmpty(filePath) || recordId < 0) {
			return;
		}
		if (cardId > 0 && ChatCallbackHolder.getInstance().getCallbacks().hasCard(cardId)) {
			if (cardId == myInfo.getCardId()) {
				ImIntents.openCardView(getActivity(), myInfo.getCardId(), true);
			} else {
				ImIntents.openCardView(getActivity(), cardId, false);
			}
			return;
		}
		File destFile = new File(filePath);
		if (destFile.exists()) {
			// In friend chats the card archive opens for saving, with the row id so
			// onActivityResult can link the saved card. In group chats the card is shown in
			// the card view's short card mode.
			if (sessionType == SESSION_TYPE_FRIEND) {
				try {
					Uri fileUri = Uri.fromFile(new File(filePath));
					Intent intent = new Intent("com.intsit.im.action_unzipcard", fileUri);
					intent.setDataAndType(fileUri, "application/x-tar");
					intent.putExtra("EXTRA_ONSAVEBACK_MESSAGE_ID", recordId);
					if ((Object)this instanceof android.app.Activity) {
						intent.setPackage(((android.app.Activity)(Object)this).getPackageName());
						((android.app.Activity)(Object)this)
							.startActivityForResult(intent, RESULT_ACTIVITY_SAVE_CARD);
					} else {
						intent.setPackage(getActivity().getPackageName());
						startActivityForResult(
								intent, RESULT_ACTIVITY_SAVE_CARD);
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					if ((Object)this instanceof android.app.Activity) {
						ImIntents.showBugToast((android.app.Activity)(Object)this);
					} else {
						ImIntents.showBugToast(getActivity());
					}
				}
			} else {
				try {
					Intent intent = new Intent(getActivity(), CardViewFragment.Activity.class);
					intent.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);
					intent.putExtra("EXTRA_FROM_SOURCE", 6);
					intent.putExtra("EXTRA_MESSAGE_ID", recordId);
					intent.putExtra("EXTRA_CARD_MSG", msg.toJSONObject().toString());
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(getActivity(), R.string.c_im_downloading_title, Toast.LENGTH_SHORT).show();
			ChatHelper.setMessageState(getActivity(), recordId, 5);
			BlockedIMApi.downloadMessage(
					getActivity().getApplicationContext(), destFile.getName(), 2,
					2, new LongIdShareCallback(ChatsDetailFragment.this, recordId));
		}
	}

	/**
	 * An empty count is read as "1", and a non-numeric count makes Integer.valueOf throw. A single
	 * card already stored locally opens directly. Otherwise, and for several cards, SharedCardTask
	 * downloads by tarkey. Counts below 1 do nothing.
	 */
	@Override
	public void onShareCardClick(final long recordId, long cardId, ShareCardMsg shareCardMsg) {
		if(recordId < 0) {
			return;
		}
		if(TextUtils.isEmpty(shareCardMsg.content.count)) {
			shareCardMsg.content.count = "1";
		}

		int count = Integer.valueOf(shareCardMsg.content.count);
		if (count == 1) {
			// card exists? jump to detail
			if (cardId > 0 && ChatCallbackHolder.getInstance().getCallbacks().hasCard(cardId)) {
				if (cardId == myInfo.getCardId()) {
					ImIntents.openCardView(getActivity(), myInfo.getCardId(), true);
				} else {
					ImIntents.openCardView(getActivity(), cardId, false);
				}
				return;
			}
			String tarkey = getShareTarKey(shareCardMsg);
			SharedCardTask task = new SharedCardTask(getActivity(), tarkey, 
					shareCardMsg, recordId);
			task.execute();
		} else if (count > 1) {
			String tarkeys = getShareTarKey(shareCardMsg);
			SharedCardTask task = new SharedCardTask(getActivity(), tarkeys, 
					shareCardMsg, recordId);
			task.execute();
		}
	}
	
	/**
	 * Reads the tarkey query parameter of ccim5_url, so "...?tarkey=abc" gives "abc". It returns
	 * null when the url or the parameter is missing.
	 */
	private String getShareTarKey(ShareCardMsg msg) {
		String tarkey = null;
		if (msg != null && !TextUtils.isEmpty(msg.content.ccim5_url)) {
			Uri uri = Uri.parse(msg.content.ccim5_url);
			tarkey = uri.getQueryParameter("tarkey");
		}
		ChatMediaUtils.logInfo("XXXXXX", "tarkey is: " + tarkey);
		return tarkey;
	}

	/**
	 * Friend chat: this user's avatar opens the own card. A peer with a local card opens that
	 * card, unless the peer has no user id. Otherwise the short card opens with the peer's fields,
	 * and a missing peer user id is filled in from uid.
	 */
	@Override
	public void onAvatarClick(String uid, String name) {
		if (sessionType == SESSION_TYPE_FRIEND) {
			if (TextUtils.equals(uid, myInfo.getUserId())) {
				ImIntents.openCardView(getActivity(), myInfo.getCardId(), true);
			} else {
				if (!noUserId) {
					long cardId = ChatHelper.getContactIdByUserId(getActivity(), uid);
					if (cardId > 0) {
						ChatCallbackHolder.getInstance().getCallbacks().viewCard(cardId);
						return;
					}
				}
				Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(getActivity(), Const.Enum_Jump_Intent.SHORT_CARD);
				intent.putExtra("EXTRA_USER_ID", uid);
				if (TextUtils.isEmpty(peerInfo.getUserId())) {
					peerInfo.setUserId(uid);
				}
				intent.putExtra("EXTRA_COMPANY_NAME", peerInfo.getCompany());
				intent.putExtra("EXTRA_TITLE", peerInfo.getTitle());
				intent.putExtra("EXTRA_DEPARTMENT", peerInfo.getDepartment());
				intent.putExtra("EXTRA_PERSONAL_NAME", peerInfo.name);
				startActivity(intent);
			}
		} else if (sessionType == SESSION_TYPE_GROUP) {
			// Group chat: a member of type 0 with a local card opens that card. Otherwise the
			// member row of this group supplies email, mobile, vcf id, company and position.
			// peerType is 1 with a row and 2 without, and SyncedGMember carries these values to
			// the short card.
			int memberType = ChatHelper.getMemberType(
					getActivity(), uid);
			if (TextUtils.equals(uid, myInfo.getUserId())) {
				ImIntents.openCardView(getActivity(), myInfo.getCardId(), true);
			} else {
				if (memberType == 0) {
					long cardId = ChatHelper.getContactIdByUserId(getActivity(), uid);
					if (cardId > 0) {
						ChatCallbackHolder.getInstance().getCallbacks().viewCard(cardId);
						return;
					}
				}
				Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(getActivity(), Const.Enum_Jump_Intent.SHORT_CARD);
				Cursor cursor = getActivity().getContentResolver().query(
	                    CardContract.GroupMembers.CONTENT_URI, null,
	                    "uid=? AND gid=?",
	                    new String[]{uid,groupInfo.gid},
	                    null);

				GMember member = null;
				if(cursor!=null){
					if (cursor.moveToFirst()) {
	                	int type = cursor.getInt(cursor.getColumnIndex("type"));
	                	String email = cursor.getString(cursor.getColumnIndex("email"));
	                	String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
	                	String vcfId = cursor.getString(cursor.getColumnIndex("vcf_id"));
	                	String peerName = cursor.getString(cursor.getColumnIndex("name"));
	                	String position = cursor.getString(cursor.getColumnIndex("position"));
	                	String company = cursor.getString(cursor.getColumnIndex("company"));
	                	member = new GMember(type, uid, email, mobile, vcfId, peerName, company, position);
					}
					cursor.close();
				}
				
				String email;
				String moible;
				String vcfId;
				String company;
				String position;
				int peerType;
				if (member == null) {
					email = null;
					moible = null;
					vcfId = null;
					company= null;
					position = null;
					peerType = 2;
				} else {
					email = member.email;
					moible = member.mobile;
                	vcfId = member.vcf_id;
                	company = member.company;
                	position = member.position;
					peerType = 1;
				}
				intent.putExtra("EXTRA_USER_ID", uid);
				intent.putExtra("EXTRA_COMPANY_NAME", company);
				intent.putExtra("EXTRA_TITLE", position);
				intent.putExtra("EXTRA_PERSONAL_NAME", name);
				intent.putExtra("EXTRA_FROM_SOURCE", 1);
				intent.putExtra("EXTRA_DATA", new SyncedGMember(0,uid,
	        			email,moible,vcfId,name,
	        			company,position,peerType));
				startActivity(intent);
			}
		}
	}

	/**
	 * Creates a share url for one card and asks before sending it. Another user's card gets its
	 * url from the card callbacks; this user's own card uses CardServiceApi with the profile key
	 * appended. A result with ret 0 also downloads its icon into CACHE_DIR under the same name. An
	 * empty url ends in a failure toast.
	 */
	private class ShareUrlTask extends AsyncTask<Integer, Void, String> {
		private ProgressDialog2 progressDialog = null;
		private long cardId = -1L;
		private Context context = null;
		private String shareIcon = null;
		
		public ShareUrlTask(Context context, long cardId) {
			this.cardId = cardId;
			this.context = context;
		}
		
		@Override
		protected String doInBackground(Integer... param) {
			SharedCardUrl sharedUrl = null;
			if (cardId != myInfo.getCardId()) {
				ArrayList<Long> cidList = new ArrayList<Long>();
    			cidList.add(cardId);
    			sharedUrl = ChatCallbackHolder.getInstance().getCallbacks().createSharedCardUrl(context, cidList);
			} else {
				sharedUrl = CardServiceApi.createSharedCardUrl(null, null, myInfo.getUserId());
    			String profileKey = myInfo.getProfileKey();
				if (sharedUrl != null && !TextUtils.isEmpty(sharedUrl.share_url)) {
					// Appended as a further query parameter, so "...?x=1" becomes
					// "...?x=1&profilekey=K".
					sharedUrl.share_url = sharedUrl.share_url + "&profilekey=" + profileKey;
					ChatMediaUtils.logInfo("XXXXXX", "XXXXXX my shared_url: " + sharedUrl.share_url);
				}
			}
			String url = null;
			if (sharedUrl != null && sharedUrl.ret == 0) {
				ChatMediaUtils.logInfo("XXXXXX", "shared card url = " + sharedUrl.share_url);
				shareIcon = sharedUrl.icon;
				if (!TextUtils.isEmpty(shareIcon)) {
					String originUrl = InfoFlowUtil.getMultimediaUrl(shareIcon);
					DownloadUtil.saveUrlToFile(originUrl, Const.CACHE_DIR + shareIcon);
				}
				url = sharedUrl.share_url;
			}
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			String url = result;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (TextUtils.isEmpty(url)) {
    			Toast.makeText(context, context.getString(R.string.c_msg_groupchat_msg_action_failed), Toast.LENGTH_SHORT).show();
    		} else {
    			ContactInfo info = ChatHelper.getContactInfo(cardId);
    			// A kept card that no exchanged friend links to is offered with its own fields, as the own card is.
    			if(info == null) {
    				info = ChatCallbackHolder.getInstance().getCallbacks().newContactInfo(cardId);
    			}
    			if (info.getName() == null) {
					info.setName("");
				}
    	    	String username = info.getName();
    	    	String title = info.getTitle();
    	    	String company = info.getCompany();
    	    	String msgContent = null; 
    	    	if (peerInfo != null) {
    	    		msgContent = getString(R.string.cc_ecard_share_card_message, username, peerInfo.getName());
    	    	} else {
    	    		msgContent = getString(R.string.cc_ecard_share_card_message_group, username);
    	    	}
    	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		builder.setTitle(R.string.cc_ecard_share_card);
	    		builder.setMessage(msgContent);
	    		builder.setPositiveButton(R.string.ok_button, 
	    				new ShareCardClickListener2(ChatsDetailFragment.this, username, company, title, url, shareIcon, cardId));
	    		builder.setNegativeButton(R.string.cancle_button, null);
	    		builder.create().show();
    		}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog2(context);
			progressDialog.setMessage(getString(R.string.cc_ecard_generate_share_url));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Adds width, height and byte size read from the file. Images with no path, or whose file is
	 * missing, come back unchanged.
	 */
	private Image fillImageInfo(Image image) {
		if (image == null || TextUtils.isEmpty(image.getPath())) {
			return image;
		}
		File localFile = new File(image.getPath());
		if (localFile.exists()) {
			int[] size = ChatMediaUtils.getImageSize(image.getPath());
			if (size != null) {
				image.setWidth(size[0]);
				image.setHeight(size[1]);
			}
			image.setSize(localFile.length());
		}
		return image;
	}
	
	/**
	 * Only group chats take @ mentions. The input switches to text mode and shows the keyboard
	 * after 300 ms.
	 */
	@Override
	public void onAtMember(String value, String ref) {
		if (sessionType == SESSION_TYPE_GROUP) {
			int index = inputEditText.getSelectionStart();
			inputEditText.insertAt(value, ref, index, true);
			btn_input_voice.setVisibility(View.GONE);
			inputText_container.setVisibility(View.VISIBLE);
			inputEditText.requestFocus();
			inputEditText.postDelayed(new ChatRefreshRunnable(this), 300);
		}
	}

	@Override
	public void onBlacklistPosition(int type, int position) {
		// The notice's "blacklist" link takes the peer off the blacklist; the answer comes back as
		// message 307.
		new Thread(new ChatSyncRunnable(this)).start();
	}

	/**
	 * Reaching row 0 loads older messages on a new thread.
	 */
	public void onItemEvent(int index, int total) {
		if (index == 0) {
			new Thread(new MessageLoadRunnable(this)).start();
		}
	}
	
	/**
	 * When the layout shrinks, for example as the soft keyboard opens, the lost height becomes the
	 * panel height: going from 1800 to 1100 px gives 700.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (h < oldh) {
			int height = oldh - h;
			if (extraInputFragment != null) {
				extraInputFragment.applyPanelHeight(height);
			}
		}
	}
	
	/**
	 * Opens the peer's local card when one exists, otherwise the short card filled from info.
	 */
	void showContactCard(ContactInfo info) {
		if (ChatHelper.hasLocalCard(info.getUserId(),
				getActivity())) {
			long cardId = ChatHelper.getContactIdByUserId(getActivity(), info.getUserId());
			if (cardId > 0) {
				ChatCallbackHolder.getInstance().getCallbacks().viewCard(cardId);
				return;
			}
		}
		Intent intent = ChatCallbackHolder.getInstance().getCallbacks().getJumpIntent(
				getActivity(), Const.Enum_Jump_Intent.SHORT_CARD);
		intent.putExtra("EXTRA_USER_ID",
				info.getUserId());
		intent.putExtra("EXTRA_COMPANY_NAME",
				info.getCompany());
		intent.putExtra("EXTRA_TITLE",
				info.getTitle());
		intent.putExtra("EXTRA_DEPARTMENT",
				info.getDepartment());
		intent.putExtra("EXTRA_PERSONAL_NAME",
				info.name);
		startActivity(intent);
	}
	
	/**
	 * Uploads the message's file when needed, sends the message on its own thread and reports back
	 * through handler. The constructor creates that Handler, so it must be built on a thread with
	 * a looper.
	 */
	class MessageSendTask implements Runnable {
		private Context context = null;
		int type = 0;
		private AbstractMessge message = null;
		private String msgId = null;
		private int sendMode = msgSendMode;
		long recordId;
		Handler handler;
		Runnable finishCallback;
		final ChatsDetailFragment fragment = ChatsDetailFragment.this;

		public MessageSendTask(Context context, int type, AbstractMessge message, String msgId, int sendMode,
				Runnable finishCallback) {
			long id = -1L;
			recordId = -1L;
			this.context = context;
			this.type = type;
			this.message = message;
			this.msgId = msgId;
			// The local row id is looked up by message id. It stays -1 when the message id is
			// empty or no row matches.
			if (!TextUtils.isEmpty(this.msgId)) {
				Cursor cursor = this.context.getContentResolver()
						.query(CardContract.ChatMessage.CONTENT_URI, new String[]{"_id"}, "message_id=?",
								new String[]{this.msgId}, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getLong(0);
					}
					cursor.close();
				}
			}
			recordId = id;
			this.sendMode = sendMode;
			handler = new Handler();
			this.finishCallback = finishCallback;
		}

		@Override
		public void run() {
			// Result of the send. UploadResult is also a Stoken, so a failed upload is reported as
			// it came back. Every exit of the sending block assigns it.
			Stoken stoken = null;
			String localPath;
			String thumbPath;
			String url;
			// File location per type: 1 is an image, with a CACHE_DIR thumbnail of the same name.
			// 3 (audio) and 2 (card) are in LOCAL_DIR, and 12 (share card) is found by its
			// ccim5_url. 10 is a link icon in FILE_DIR and 11 an info-flow icon in CACHE_DIR.
			// Other types carry no file.
			if (type == 1) {
				FileMsg fileMsg = (FileMsg) this.message;
				localPath = Const.LOCAL_DIR + fileMsg.content.url;
				thumbPath = Const.CACHE_DIR + fileMsg.content.url;
				url = fileMsg.content.url;
			} else {
				if (type == 3) {
					AudioMsg audioMsg = (AudioMsg) this.message;
					localPath = Const.LOCAL_DIR + audioMsg.content.url;
					url = audioMsg.content.url;
				} else if (type == 2) {
					CardMsg cardMsg = (CardMsg) this.message;
					localPath = Const.LOCAL_DIR + cardMsg.content.url;
					url = cardMsg.content.url;
				} else if (type == 12) {
					ShareCardMsg shareCardMsg = (ShareCardMsg) this.message;
					localPath = Const.LOCAL_DIR + shareCardMsg.content.ccim5_url;
					url = shareCardMsg.content.ccim5_url;
				} else if (type == 10) {
					SharedLinkMsg linkMsg = (SharedLinkMsg) this.message;
					localPath = Const.FILE_DIR + linkMsg.content.icon;
					url = linkMsg.content.icon;
				} else if (type == 11) {
					InfoFlowMsg infoFlowMsg = (InfoFlowMsg) this.message;
					localPath = Const.CACHE_DIR + infoFlowMsg.content.icon;
					url = infoFlowMsg.content.icon;
				} else {
					url = null;
					localPath = null;
				}
				thumbPath = null;
			}
			String vcfPath;
			AbstractMessge sendMsg;
			// Each break sending skips to the post at the end, with stoken already set.
			sending: {
				try {
					// files not uploaded yet still carry a LOCAL_ name
					if (isLocalFile(url) && !TextUtils.isEmpty(localPath)) {
						// A missing local file fails with -1 before any upload.
						if (!new File(localPath).exists()) {
							stoken = Stoken.newStoken(-1, -1L);
							break sending;
						}
						UploadResult result = BlockedIMApi.uploadMessageFile(localPath, new UploadProgressListener(this));
						if (result.ret != 0) {
							stoken = result;
							break sending;
						}
						File file = new File(localPath);
						File localFile = new File((type == 10 ? Const.FILE_DIR : Const.LOCAL_DIR) + result.data.file_name);
						// The file takes the server's file name under LOCAL_DIR (a link icon under FILE_DIR),
						// where the chat list reads it; an info-flow icon (type 11) comes there from CACHE_DIR.
						file.renameTo(localFile);
						// The message's file field then names the server file, and an image's
						// thumbnail or a card's cached copy is renamed to match.
						if (type == 1) {
							((FileMsg) this.message).content.url = result.data.file_name;
							new File(thumbPath).renameTo(new File(Const.CACHE_DIR + result.data.file_name));
						} else if (type == 3) {
							((AudioMsg) this.message).content.url = result.data.file_name;
						} else if (type != 12 && type != 2) {
							if (this.message.type == 10) {
								((SharedLinkMsg) this.message).content.icon = result.data.file_name;
							} else if (this.message.type == 11) {
								((InfoFlowMsg) this.message).content.icon = result.data.file_name;
							}
						} else {
							if (type == 12) {
								((ShareCardMsg) this.message).content.ccim5_url = result.data.file_name;
							} else {
								((CardMsg) this.message).content.url = result.data.file_name;
							}
							File cacheFile = new File(Const.CACHE_DIR + url);
							if (cacheFile.exists()) {
								cacheFile.renameTo(new File(Const.CACHE_DIR + result.data.file_name));
							}
						}
						// The stored row gets the rewritten JSON, which names the uploaded file.
						// The type<>-1 clause leaves local notices alone.
						ContentValues values = new ContentValues();
						try {
							values.put("content", this.message.toJSONObject().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String where = "message_id='" + msgId + "' AND type<>-1";
						context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, values, where, null);
					}
					sendMsg = this.message;
					// link messages go out as text
					if (this.message.type == -3) {
						try {
							// The JSON is copied and its content replaced by a text content
							// holding the link url. On a JSON error the link message is sent
							// unchanged.
							JSONObject object = this.message.toJSONObject();
							object.put("content",
									new TextMsg.Content(((LinkMsg) this.message).content.url, "1").toJSONObject());
							sendMsg = new TextMsg(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Normal mode hands the message to the friend or the group API. The direct
					// mode below serves peers reached without a registered chat.
					if (sendMode != sendModeDirect) {
						if (sessionType == SESSION_TYPE_FRIEND) {
							stoken = BlockedIMApi.sendMessage(sendMsg);
						} else {
							stoken = BlockedIMApi.sendGroupMessage(sendMsg);
						}
						break sending;
					}
					// A peer without a local card: with a user id this fails with -1. Source type
					// 2 or 3 sends with the item type parsed from the source data, source type 1
					// sends with the parsed source key and type 3, and anything else fails.
					if (peerInfo.getCardId() <= 0L) {
						if (!TextUtils.isEmpty(peerInfo.getUserId())) {
							stoken = Stoken.newStoken(-1, -1L);
						} else if ((peerInfo.getSourceType() == 2 || peerInfo.getSourceType() == 3)
								&& !TextUtils.isEmpty(peerInfo.getSourceData())) {
							try {
								BaseContactItem item = new BaseContactItem(new JSONObject(peerInfo.getSourceData()));
								stoken = BlockedIMApi.sendUnregMessage(this.message,
										peerInfo.getEmail(),
										peerInfo.getPhone(),
										peerInfo.getSyncCID(),
										myInfo.getCompany(),
										myInfo.getTitle(),
										peerInfo.getSourceId(), item.type);
							} catch (JSONException e) {
								e.printStackTrace();
								stoken = Stoken.newStoken(-1, -1L);
							}
						} else if (peerInfo.getSourceType() == 1
								&& !TextUtils.isEmpty(peerInfo.getSourceData())) {
							String sourceKey = ChatHelper.parseSourceId(peerInfo.getSourceId());
							stoken = BlockedIMApi.sendUnregMessage(this.message,
									peerInfo.getEmail(),
									peerInfo.getPhone(),
									peerInfo.getSyncCID(),
									myInfo.getCompany(),
									myInfo.getTitle(), sourceKey, 3);
						} else {
							stoken = Stoken.newStoken(-1, -1L);
						}
						break sending;
					}
					// A card whose status is 0 is sent with its vcf id, and ret 1 counts as
					// success.
					if (ChatCallbackHolder.getInstance().getCallbacks().getCardStatus(peerInfo.getCardId()) == 0) {
						stoken = BlockedIMApi.sendUnregMessageWithVcf(sendMsg, peerEmail,
								peerPhone, peerInfo.getSyncCID(), null,
								myInfo.getCompany(), myInfo.getTitle());
						if (stoken.ret == 1) {
							stoken.ret = 0;
						}
						break sending;
					}
					vcfPath = ChatCallbackHolder.getInstance().getCallbacks().getCardVcf(peerInfo.getCardId());
				} catch (BaseException e) {
					e.printStackTrace();
					stoken = Stoken.newStoken(e.code, -1L);
					break sending;
				}
				// Otherwise the card's vcf file is uploaded together with a JSON holding email,
				// mobile, the message and vcf_id. Success is assumed unless the upload throws.
				try {
					JSONObject object = new JSONObject();
					object.put("email", peerEmail);
					object.put("mobile", peerPhone);
					object.put("msg", sendMsg.toJSONObject());
					object.put("vcf_id", peerInfo.getSyncCID());
					TianShuAPI.uploadCardForMessage(object.toString(), vcfPath, peerInfo.getFrontImage());
					stoken = Stoken.newStoken(0, -1L);
				} catch (Exception e) {
					e.printStackTrace();
					stoken = Stoken.newStoken(-1, -1L);
				}
			}
			// The result goes back to the handler's thread through ChatsDetailStokenRunnable.
			handler.post(new ChatsDetailStokenRunnable(this, stoken));
		}

		/**
		 * Priority 4 is one below Thread.NORM_PRIORITY.
		 */
		public void start() {
			Thread thread = new Thread(this);
			thread.setPriority(4);
			thread.start();
		}

		protected void postProgress(int progress) {
			handler.post(new ChatsDetailProgressRunnable(this, progress));
		}

		/**
		 * On success: progress 99 and status 2, plus a toast for shared cards. On failure:
		 * progress 0 and status 3, with a limit dialog when ret is 2. The finishCallback runs once
		 * either way, so a message held behind an info-flow card still goes out when the card
		 * failed.
		 */
		protected void onSendResult(Stoken stoken) {
			if (stoken.isSuccess()) {
				postProgress(99);
				ChatHelper.updateMessageStatus(context, msgId, 2);
				if (type == 12) {
					Toast.makeText(context, context.getString(R.string.cc_ecard_card_has_shared), Toast.LENGTH_SHORT).show();
				}
			} else {
				ChatsDetailFragment.this.getActivity();
				LogAgent2.logEvent(5839);
				postProgress(0);
				ChatHelper.updateMessageStatus(context, msgId, 3);
				if (stoken.ret == 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.dlg_title);
					builder.setMessage(R.string.c_temp_chat_num_limit);
					builder.create().show();
				}
			}
			Runnable callback = finishCallback;
			if (callback != null) {
				callback.run();
				finishCallback = null;
			}
		}
	}
	
	/**
	 * Prepares the picked images off the main thread behind a non-cancelable progress dialog, then
	 * sends them as type 1 on the main thread.
	 */
	private class ImageSendTask extends AsyncTask<Integer, Void, Integer> {
		private ProgressDialog2 progressDialog = null;
		ArrayList<FileMsg> messages = new ArrayList<FileMsg>();
		private ArrayList<Image> images = null;
		private Context context = null;
		private boolean saveToGallery = false;
		private boolean origin = false;

		public ImageSendTask(ArrayList<Image> images, boolean saveToGallery, Context context, boolean origin) {
			this.images = images;
			this.context = context;
			this.saveToGallery = saveToGallery;
			this.origin = origin;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			ChatMediaUtils.ensureDirectory(Const.LOCAL_DIR);
			ChatMediaUtils.ensureDirectory(Const.CACHE_DIR);
			if (images != null && images.size() > 0) {
				for (Image image : images) {
					// Images with no size, no path or an unsupported file type are skipped.
					if (image.getSize() <= 0L || TextUtils.isEmpty(image.getPath())
							|| !ConnectionUtils.isSupportedImageFile(image.getPath())) {
						continue;
					}
					LogAgent2.logEvent(100092);
					fillImageInfo(image);
					if (origin) {
						LogAgent2.logEvent(100093);
					}
					String fileName = "LOCAL_" + System.currentTimeMillis() + ".jpg";
					boolean compress = !origin;
					int maxSize = 1280;
					// Without origin, only images longer than 1280 px on the long side are shrunk,
					// at quality 50: 4000x3000 is compressed, 1024x768 is copied. With origin,
					// files over 5242880 bytes (5 MiB) are shrunk to 4800 px at quality 85, and
					// smaller ones are copied as they are.
					if (!origin && Math.max(image.getWidth(), image.getHeight()) <= 1280) {
						compress = false;
					}
					if (origin && image.getSize() > 5242880L) {
						maxSize = 4800;
						compress = true;
					}
					String localPath = Const.LOCAL_DIR + fileName;
					String thumbPath = Const.CACHE_DIR + fileName;
					if (compress) {
						int quality = origin ? 85 : 50;
						ChatMediaUtils.compressImageCached(maxSize, image.getPath(), localPath, quality);
					} else {
						ChatMediaUtils.copyFileSafely(image.getPath(), localPath);
					}
					// Every image also gets a 320 px thumbnail in CACHE_DIR under the same LOCAL_
					// name.
					ChatMediaUtils.compressImageCached(320.0F, image.getPath(), thumbPath, 50);
					// Camera shots are also copied to the gallery and announced to the media
					// scanner as JPEG.
					if (saveToGallery) {
						ChatMediaUtils.ensureDirectory(Const.GALLERY_DIR);
						String galleryPath = Const.GALLERY_DIR + ChatMediaUtils.getTimestampName(".jpg");
						ChatMediaUtils.copyFileSafely(localPath, galleryPath);
						MediaScannerConnection.scanFile(ChatsDetailFragment.this.getActivity(), new String[]{galleryPath},
								new String[]{"image/jpeg"}, null);
					}
					int width = image.getWidth();
					int height = image.getHeight();
					long size = image.getSize();
					// After compression, the size and dimensions sent are those of the written
					// file, not of the source.
					if (compress) {
						int[] dimensions = ChatMediaUtils.getImageSize(localPath);
						width = dimensions[0];
						height = dimensions[1];
						size = new File(Const.LOCAL_DIR + fileName).length();
					}
					FileMsg msg = new FileMsg(fileName, size, width, height);
					if (sessionType == SESSION_TYPE_FRIEND) {
						msg.setHeader(ChatHelper.getNumericId(myInfo.getUserId()),
								myInfo.getName(),
								ChatHelper.getNumericId(peerInfo.getUserId()),
								peerInfo.getName(), System.currentTimeMillis(),
								IdGenerator.generate(), myInfo.getCompany(),
								myInfo.getTitle());
					} else if (sessionType == SESSION_TYPE_GROUP) {
						msg.setHeader(ChatHelper.getNumericId(myInfo.getUserId()),
								myInfo.getName(), groupId,
								System.currentTimeMillis(), IdGenerator.generate(),
								myInfo.getCompany(), myInfo.getTitle());
					}
					messages.add(msg);
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (FileMsg msg : messages) {
				sendMessage(context, msg, 1, -1L);
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog2(context);
			progressDialog.setMessage(ChatsDetailFragment.this.getString(R.string.c_im_msg_sending));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Sends the chosen status for the received private message to the server, then acts on the
	 * result.
	 */
	private class PrivateReplyTask extends AsyncTask<Integer, Void, Integer> {

		private Stoken response;
		private ProgressDialog2 progressDialog;
		private ReceiverPrivateMsgEntity.Data data;
		
		public PrivateReplyTask(ReceiverPrivateMsgEntity.Data data) {
			this.data = data;
		}

		@Override
		protected Integer doInBackground(Integer... status) {
			String rev = getString(R.string.app_version);
			response = CardServiceApi.updateMessageStatus(rev,
					data.from_uid, 
					data.msg_id,
					data.msg_group_id,
					status[0]);
			return response.ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// Accepted: the status is kept as the result and cleared, so the next tap sends
			// normally, and the text goes out with the private message attached.
			if (result == 0) {
				privateMsgHandled = true;
				replyResult = privateMsgStatus;
				privateMsgStatus = 0;
				sendTextMessage(true);
			} else if (result == 4) {
				int errCode = Integer.parseInt(response.err);
				replyResult = errCode;
				if (errCode == 1 
						|| errCode == 2) {
					privateMsgHandled = true;
					privateMsgStatus = 0;
					sendTextMessage(true);
				} else if (errCode == 3) {
					privateMsgHandled = true;
					getActivity().onBackPressed();
				} else if (errCode == 4) {
					privateMsgHandled = true;
					getActivity().onBackPressed();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog2(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Resolves a profile key to a user id, then opens that user's local card or short card. It
	 * reuses the progress dialog handed over by SharedCardTask, so one dialog stays up across both
	 * tasks.
	 */
	private class ProfileKeyTask extends AsyncTask<String, Void, String> {

		String profileKey;
		ProgressDialog2 progressDialog;
		Context context;

		public ProfileKeyTask(Context context, ProgressDialog2 progressDialog) {
			this.context = context;
			this.progressDialog = progressDialog;
		}

		@Override
		protected String doInBackground(String... params) {
			profileKey = params[0];
			ChatMediaUtils.logInfo(TAG, "profileKey = " + profileKey);
			String cardUid = null;
			ContactInfo info = CardServiceApi.fetchContactByProfileKey(profileKey);
			if (info != null) {
				cardUid = info.user_id;
			}
			return cardUid;
		}

		@Override
		protected void onPostExecute(String uid) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}			
			if (!TextUtils.isEmpty(uid)) {
				if (ChatHelper.hasLocalCard(uid, context)) {
					long cardId = ChatHelper.getContactIdByUserId(context, uid);
					if (cardId > 0) {
						ChatCallbackHolder.getInstance().getCallbacks().viewCard(cardId);
						return;
					}
				}
				Intent intent = ChatCallbackHolder.getInstance().getCallbacks()
						.getJumpIntent(ChatsDetailFragment.this.getActivity(), Const.Enum_Jump_Intent.SHORT_CARD);
				intent.putExtra("EXTRA_USER_ID",
						uid);
				ChatsDetailFragment.this.startActivity(intent);
			} else {
				ChatMediaUtils.logInfo(TAG, "XXXXXX get info failed");
			}
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog2(context);
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}
	}
	
	/**
	 * Downloads the shared card info by tarkey; an empty key skips the download and gives null.
	 * ret 105 opens SaveCardExpireActivity. Any other result, including null, goes to
	 * openShareCard with the dialog still open.
	 */
	class SharedCardTask extends AsyncTask<Void, Void, Object> {

		private Context context;
		private String tarKey;
		private ShareCardMsg shareMsg;
		private ProgressDialog2 progressDialog;
		private long msgId;

		public SharedCardTask(Context context, String tarkey,
				ShareCardMsg shareMsg, long msgId) {
			this.context = context;
			this.tarKey = tarkey;
			this.shareMsg = shareMsg;
			this.msgId = msgId;
		}

		@Override
		protected Object doInBackground(Void... params) {
			SharedCardInfo info = null;
			try {
				if (!TextUtils.isEmpty(tarKey)) {
					info = TianShuAPI.downloadSharedCard(tarKey, null);
				}
			} catch (TianShuException e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog2(context);
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			SharedCardInfo reInfo = (SharedCardInfo) result;

			if (reInfo != null) {
				int status = reInfo.ret;
				if (status == 105) {
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(context,
							SaveCardExpireActivity.class);
					context.startActivity(intent);
				} else {
					openShareCard(progressDialog);
				}
			} else {
				openShareCard(progressDialog);
			}

		}

		/**
		 * One card with a profilekey parameter goes on to ProfileKeyTask, which keeps the dialog.
		 * One card without it starts the save-card action with RESULT_ACTIVITY_SAVE_CARD, and
		 * several cards start the save-cards action with request code 206. A single card with a
		 * null url only dismisses the dialog. Every other path dismisses the dialog before moving
		 * on.
		 */
		private void openShareCard(ProgressDialog2 progressDialog) {
			int count = Integer.valueOf(shareMsg.content.count);
			if (count == 1 && shareMsg.content.ccim5_url != null) {
				Uri uri = Uri.parse(shareMsg.content.ccim5_url);
				String profileKey = uri.getQueryParameter("profilekey");
				if (!TextUtils.isEmpty(profileKey)) {
					new ProfileKeyTask(context, progressDialog).execute(profileKey);
					return;
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Fragment fragment = ChatsDetailFragment.this;
					Intent intent = new Intent("com.pelrofen.im.action_savecard");
					intent.putExtra("EXTRA_ONSAVEBACK_MESSAGE_ID", msgId);
					intent.putExtra("shareCardMsg", shareMsg);
					if (fragment instanceof Fragment) {
						intent.setPackage(fragment.getActivity().getPackageName());
						fragment.startActivityForResult(intent,
								RESULT_ACTIVITY_SAVE_CARD);
					} else if ((Object) fragment instanceof android.app.Activity) {
						android.app.Activity activity = (android.app.Activity) (Object) fragment;
						intent.setPackage(activity.getPackageName());
						activity.startActivityForResult(intent,
								RESULT_ACTIVITY_SAVE_CARD);
					}
				}
			} else if (count > 1) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Fragment fragment = ChatsDetailFragment.this;
				Intent intent = new Intent("com.pelrofen.im.action_savecards");
				intent.putExtra("EXTRA_ONSAVEBACK_MESSAGE_ID", msgId);
				intent.putExtra("shareCardMsg", shareMsg);
				if (fragment instanceof Fragment) {
					intent.setPackage(fragment.getActivity().getPackageName());
					fragment.startActivityForResult(intent,
							206);
				} else if ((Object) fragment instanceof android.app.Activity) {
					android.app.Activity activity = (android.app.Activity) (Object) fragment;
					intent.setPackage(activity.getPackageName());
					activity.startActivityForResult(intent,
							206);
				}
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}
	

}
