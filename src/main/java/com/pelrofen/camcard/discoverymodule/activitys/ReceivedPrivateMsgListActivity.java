/*
 * Lists the private messages the current user has received and lets the user open a chat, reply,
 * mark a message as not interested or delete it. LoadMsgListTask fetches pages of ten from
 * CardServiceApi and puts them at the head of the messages list, which PrivateMsgAdapter renders
 * with controls that depend on each message's status. DeletePrivateMsgTask and MarkPrivateMsgTask
 * each change one message's status on the server behind a progress dialog, then edit the same
 * list. openChat launches the chat screen. When it asks for a result, it remembers the row so
 * onActivityResult can apply the status the chat reports.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity.Data;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.util.VolleyImageManager;
import com.pelrofen.view.Action;
import com.pelrofen.view.PullDownView;
import com.pelrofen.view.RoundRectImageView;

import ui.progress.ProgressDialog2;

import java.util.LinkedList;
import java.util.List;

public class ReceivedPrivateMsgListActivity extends ActionBarActivity {
	
	PullDownView pullDownView;
	private ListView listView;
	private View emptyView;
	private View loadingView;
	private PrivateMsgAdapter adapter;
	/**
	 * Backing list shared by the adapter and the tasks. The tasks and onActivityResult edit it on
	 * the main thread, each edit followed by notifyDataSetChanged.
	 */
	private List<Data> messages = new LinkedList<Data>();
	private AbsListView.OnScrollListener scrollListener = new PrivateMsgScrollListener(this);
	private Action pullDownListener = new PrivateMsgLoadMoreListener(this);
	/**
	 * Current page load. loadMessages starts a new one only when this is null or has finished.
	 */
	LoadMsgListTask loadTask;
	String userId;
	/**
	 * Upload time of the first row in the list, refreshed after each successful load that leaves
	 * the list non-empty.
	 */
	long lastUploadTime;
	/**
	 * Row index stored by openChat when it waits for a result; onActivityResult updates or removes
	 * this row.
	 */
	private int clickedPosition;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only request 256, which openChat issues, is handled. The status defaults to 1 when
			// the chat returns none: 1 or 2 mark the row replied, 3 marks it not interested, and 4
			// removes it.
			switch (requestCode) {
			case 256:
				int statusAfterReply = data.getIntExtra("EXTRA_PRIVATE_MSG_STATUS", 1);
				if (statusAfterReply == 1 || statusAfterReply == 2) {
					//更新status,刷新item
					messages.get(clickedPosition).status = statusAfterReply;
					adapter.notifyDataSetChanged();
				} else if (statusAfterReply == 3) {
					//更新评论的状态为无意向，并刷新item
					Toast.makeText(this, R.string.cc_cm_16_the_private_msg_has_been_marked_not_interested, Toast.LENGTH_SHORT).show();
					messages.get(clickedPosition).status = statusAfterReply;
					adapter.notifyDataSetChanged();
				} else if (statusAfterReply == 4) {
					//删除item并刷新
					Toast.makeText(this, R.string.cc_cm_16_the_private_msg_has_been_deleted, Toast.LENGTH_SHORT).show();
					messages.remove(clickedPosition);
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_received_private_msg_list);
		
		pullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		loadingView = findViewById(R.id.pw_first_loading);
		listView = (ListView) findViewById(R.id.lv_received_private_msg);
		emptyView = findViewById(R.id.empty_view);
		listView.setOnScrollListener(scrollListener);
		// The footer stays fixed and the header starts hidden. LoadMsgListTask shows the header
		// only after a full page of ten arrives.
		pullDownView.setFooterFixed(true);
		pullDownView.setHeaderHidden(true);
		pullDownView.setListener(pullDownListener);//pullDown下拉上拉监听
		// The adapter wraps the messages list itself, so edits to that list appear after
		// notifyDataSetChanged.
		adapter = new PrivateMsgAdapter(this, R.layout.item_received_private_msg, messages);
		listView.setAdapter(adapter);
		loadMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogAgent.pageView("CCPMReceiveList", null);
	}

	/**
	 * Always loads from offset zero, which replaces the list. A call while a load is pending or
	 * running is ignored. The user id is looked up once and then kept in userId.
	 */
	public void loadMessages() {
		if (TextUtils.isEmpty(userId)) {
			userId = ChatHelper.getUserId();
		}
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new LoadMsgListTask(0);
			loadTask.execute();
		}
	}
	
	/**
	 * Builds the chat intent for the message's sender. The status and the message entity are
	 * attached only for a positive status, and the content only when it is non-empty. With
	 * forResult the position is stored and request 256 is used, so onActivityResult can update
	 * that row.
	 */
	final void openChat(Data data, int privateMsgStatus, String privateMsgContent, 
			boolean forResult, int position) {
		//打开聊天界面
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setUserId(data.from_uid);
		contactInfo.setName(data.from_name);
		long sessionId = ChatHelper.getSessionId(this, data.from_uid,
				null,null);
		Intent intent = new Intent(this, ChatsDetailFragment.Activity.class);
		intent.putExtra("EXTRA_CARD_INFO", contactInfo);
		intent.putExtra("EXTRA_SESSION_TYPE" , 0);
		intent.putExtra("EXTRA_SESSION_ID", sessionId);
		intent.putExtra("EXTRA_SHOW_KEYBOARD_DEFAULT", true);
		if (privateMsgStatus > 0) {
			intent.putExtra("EXTRA_PRIVATE_MSG_STATUS", privateMsgStatus);
			intent.putExtra("EXTRA_RECEIVER_PRIVATE_MSG_ENTITY_DATA", data);
		}
		if (!TextUtils.isEmpty(privateMsgContent)) {
			intent.putExtra("EXTRA_SESSION_CONTENT", privateMsgContent);
		}
		if (forResult) {
			clickedPosition = position;
			startActivityForResult(intent, 256);
		} else {
			startActivity(intent);
		}
		
	}
	
	/**
	 * Loads one page of up to ten messages starting at offset. Offset zero is the first load: it
	 * shows the loading view and clears the list. Any other offset adds a further page at the
	 * head.
	 */
	class LoadMsgListTask extends AsyncTask<Void, Void, Integer> {
		final ReceivedPrivateMsgListActivity activity = ReceivedPrivateMsgListActivity.this;
		
		private long offset;
		private ReceiverPrivateMsgEntity response;
		
		public LoadMsgListTask(long offset) {
			this.offset = offset;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs off the main thread. The whole response is kept for onPostExecute, and only its
			// ret code is passed on; zero means success.
			response = CardServiceApi.fetchPrivateMessages(getString(R.string.app_version), userId,
					10, offset);
			return response.ret;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (offset == 0) {
				loadingView.setVisibility(View.GONE);
			}
			if (result == 0) {
				// This local array shadows the activity's messages field, which is why the list
				// below is reached through ReceivedPrivateMsgListActivity.this.
				Data[] messages = response.data;
				List<Data> list = new LinkedList<Data>();
				if (messages != null && messages.length > 0) {
					for (Data data : messages) {
						list.add(data);
					}
				}
				if(offset == 0) {
					ReceivedPrivateMsgListActivity.this.messages.clear();
				}
				// New rows go to the head of the list, so each further page lands above the rows
				// already shown.
				ReceivedPrivateMsgListActivity.this.messages.addAll(0,list);
				adapter.notifyDataSetChanged();	

				if(offset == 0) {
					// After the first load the list jumps to its last row.
					listView.setSelection(ReceivedPrivateMsgListActivity.this.messages.size());
				} else {
					int size = list.size();
					if (size > 0) {
						// Adding rows at the head pushes the old rows down by size. Selecting
						// index size at the header height keeps the row the user was viewing in
						// place; for example, 10 new rows put the former first row at index 10.
						listView.setSelectionFromTop(size, pullDownView.getHeaderHeight());
					} else {
						listView.setSelectionFromTop(0, pullDownView.getHeaderHeight());
					}

				}
				if (ReceivedPrivateMsgListActivity.this.messages.size() > 0) {
					lastUploadTime = ReceivedPrivateMsgListActivity.this.messages.get(0).upload_time;
				}
				// A short page means there is nothing more to fetch: 7 rows hide the pull header,
				// while exactly 10 keep it.
				pullDownView.setHeaderHidden(list.size() < 10);
			} else {
				// Any nonzero ret leaves the list unchanged and shows a toast: no network when the
				// device is offline, service unavailable otherwise.
				if (!ChatMediaUtils.isNetworkAvailable(ReceivedPrivateMsgListActivity.this)) {
					Toast.makeText(ReceivedPrivateMsgListActivity.this,
							R.string.cc_632_no_network, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ReceivedPrivateMsgListActivity.this,
							R.string.cc_eme_1_1_service_unavailable,Toast.LENGTH_SHORT).show();
				}
			}
			
			if (offset > 0) {
				// Loads at a nonzero offset schedule PrivateMsgRefreshTask on the pull view after
				// 500 ms, whether they succeeded or failed.
				pullDownView.postDelayed(new PrivateMsgRefreshTask(this), 500);  
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (offset == 0) {
				loadingView.bringToFront();
				loadingView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	class PrivateMsgAdapter extends ArrayAdapter<Data> {
		final ReceivedPrivateMsgListActivity activity = ReceivedPrivateMsgListActivity.this;
		
		public PrivateMsgAdapter(Context context, int resource, List<Data> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public int getCount() {
			// Each count query also shows or hides the empty view, so that view follows the list
			// size with no separate bookkeeping.
			int count = super.getCount();
			if (count > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View ret;
			// Rows are inflated once and their child views cached in a ViewHolder tag, which
			// recycled rows reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				ret = View.inflate(getContext(), R.layout.item_received_private_msg, null);
				holder.root = ret.findViewById(R.id.root);
				holder.uploadTimeView = (TextView) ret.findViewById(R.id.tv_upload_time);
				holder.headerContainer = ret.findViewById(R.id.ll_header_top);
				holder.avatarView = (RoundRectImageView) ret.findViewById(R.id.iv_round_header);
				holder.fromNameView = (TextView) ret.findViewById(R.id.tv_from_name);
				holder.titleView = (TextView) ret.findViewById(R.id.tv_title);
				holder.companyView = (TextView) ret.findViewById(R.id.tv_company);
				holder.contentView = (TextView) ret.findViewById(R.id.tv_snd_content);
				holder.repliedStatusView = (TextView) ret.findViewById(R.id.tv_status_replied);
				holder.notInterestedStatusView = (TextView) ret.findViewById(R.id.tv_status_not_interested);
				holder.replyContainer = ret.findViewById(R.id.ll_reply);
				holder.replyView = (TextView) ret.findViewById(R.id.tv_reply);
				holder.fastReplyView = (TextView) ret.findViewById(R.id.tv_fast_reply);
				ret.setTag(holder);
			} else {
				ret = convertView;
				holder = (ViewHolder) ret.getTag();
			}
			Data data = getItem(position);
			holder.uploadTimeView.setText(InfoFlowUtil.getRelativeTime(getContext(), data.upload_time));
			holder.headerContainer.setOnClickListener(new PrivateMsgUserClickListener(this, data));
			// The placeholder is set first, so a recycled row does not keep the previous sender's
			// avatar when this message has none.
			holder.avatarView.setImageResource(R.drawable.ic_mycard_avatar_add);
			if (!TextUtils.isEmpty(data.from_avatar)) {
				String avatarUrl = InfoFlowUtil.getMultimediaUrl(data.from_avatar);
				VolleyImageManager.getInstance(ReceivedPrivateMsgListActivity.this).loadImage(holder.avatarView,
						avatarUrl, R.drawable.ic_mycard_avatar_add, R.drawable.ic_mycard_avatar_add);
			}
			holder.fromNameView.setText(data.from_name);
			holder.titleView.setText(data.from_position);
			holder.companyView.setText(data.from_company);
			holder.contentView.setText(data.snd_content);
			// Status 1 or 2 shows the replied label with a detail listener, 3 shows the
			// not-interested label, and any other value shows the reply and fast-reply buttons.
			switch (data.status) {
			case 1:
			case 2:
			{
				holder.repliedStatusView.setVisibility(View.VISIBLE);
				holder.notInterestedStatusView.setVisibility(View.GONE);
				holder.replyContainer.setVisibility(View.GONE);
				holder.repliedStatusView.setOnClickListener(new ReplyDetailClickListener(this, data, position));
				break;
			}
			case 3:
			{
				holder.repliedStatusView.setVisibility(View.GONE);
				holder.notInterestedStatusView.setVisibility(View.VISIBLE);
				holder.replyContainer.setVisibility(View.GONE);
				break;
			}
			default:
			{
				holder.repliedStatusView.setVisibility(View.GONE);
				holder.notInterestedStatusView.setVisibility(View.GONE);
				holder.replyContainer.setVisibility(View.VISIBLE);
				holder.replyView.setOnClickListener(new ReplyClickListener(this, data, position));
				holder.fastReplyView.setOnClickListener(new FastReplyClickListener(this, data, position));
				
				break;
			}
			}
			// Listeners are rebuilt on every bind, so they carry this row's data and position
			// rather than those of the message the view showed before.
			holder.root.setOnLongClickListener(new DeleteLongClickListener(this, data, position));
			return ret;
		}
		
		private class ViewHolder {
			View root;
			TextView uploadTimeView;
			View headerContainer;
			RoundRectImageView avatarView;
			TextView fromNameView;
			TextView titleView;
			TextView companyView;
			TextView contentView;
			TextView repliedStatusView;
			TextView notInterestedStatusView;
			View replyContainer;
			TextView replyView;
			TextView fastReplyView;
		}
	}
	
	/**
	 * Deletes one message on the server by setting its status to 4, then removes that entry from
	 * the list on success.
	 */
	class DeletePrivateMsgTask extends AsyncTask<Void, Void, Integer> {
		
		private Data data;
		private int position;
		private ProgressDialog2 progressDialog;
		private Stoken result;
		
		public DeletePrivateMsgTask(Data data, int position) {
			this.data = data;
			this.position = position;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on the worker thread. The host application is told about the message only when
			// the server returns ret 0, before the list is updated on the main thread.
			result = CardServiceApi.updateMessageStatus(getString(R.string.app_version), 
					data.from_uid, data.msg_id, data.msg_group_id, 4);
			if (result.ret == 0) {
				DiscoveryApplication.hostApp.handlePrivateMessage(data);
			}
			return result.ret;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if(result == 0) {
				Toast.makeText(ReceivedPrivateMsgListActivity.this,
						R.string.cc_660_image_delete_toast_msg, Toast.LENGTH_SHORT).show();
				// The entry is removed by reference, so rows inserted since the task was created
				// do not shift it.
				messages.remove(data);
				adapter.notifyDataSetChanged();
			} else {
				
				if (!ChatMediaUtils.isNetworkAvailable(ReceivedPrivateMsgListActivity.this)) {
					Toast.makeText(ReceivedPrivateMsgListActivity.this,
							R.string.cc_632_no_network, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ReceivedPrivateMsgListActivity.this,
							R.string.cc_eme_1_1_service_unavailable,Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits for the server reply;
			// onPostExecute dismisses it.
			progressDialog = new ProgressDialog2(ReceivedPrivateMsgListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Marks one message as not interested (status 3) on the server and updates the row at
	 * position.
	 */
	class MarkPrivateMsgTask extends AsyncTask<Void, Void, Integer> {
		
		private Data data;
		private int position;
		private ProgressDialog2 progressDialog;
		private Stoken result;
		
		public MarkPrivateMsgTask(Data data, int position) {
			this.data = data;
			this.position = position;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			result = CardServiceApi.updateMessageStatus(getString(R.string.app_version), 
					data.from_uid, data.msg_id, data.msg_group_id, 3);
			return result.ret;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if(result == 0) {
				messages.get(position).status = 3;
				adapter.notifyDataSetChanged();
			} else if (result == 4) {
				int err = Integer.parseInt(this.result.err);
				if (err == 1 || err == 2) {
					//已回复
					Toast.makeText(ReceivedPrivateMsgListActivity.this, R.string.cc_cm_16_the_private_msg_has_been_replied, Toast.LENGTH_SHORT).show();
					messages.get(position).status = err;
					adapter.notifyDataSetChanged();
				} else if (err == 3) {
					//已标记无意向
					Toast.makeText(ReceivedPrivateMsgListActivity.this, R.string.cc_cm_16_the_private_msg_has_been_marked_not_interested, Toast.LENGTH_SHORT).show();
					messages.get(position).status = err;
					adapter.notifyDataSetChanged();
				} else if (err == 4) {
					//消息已删除
					Toast.makeText(ReceivedPrivateMsgListActivity.this, R.string.cc_cm_16_the_private_msg_has_been_deleted, Toast.LENGTH_SHORT).show();
					ReceivedPrivateMsgListActivity.this.messages.remove(position);
					adapter.notifyDataSetChanged();
				}
			} else {
				
				if (!ChatMediaUtils.isNetworkAvailable(ReceivedPrivateMsgListActivity.this)) {
					Toast.makeText(ReceivedPrivateMsgListActivity.this,
							R.string.cc_632_no_network, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ReceivedPrivateMsgListActivity.this,
							R.string.cc_eme_1_1_service_unavailable,Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog2(ReceivedPrivateMsgListActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
