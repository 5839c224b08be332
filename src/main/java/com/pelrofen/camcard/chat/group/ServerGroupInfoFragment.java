/*
 * Shows a group to a user outside it, fetched from the server by group id or, when no id is given,
 * by a shared link. getGroupInfoResult returns 1001 on success or a failure code, with -999 when
 * offline, and showLoadError turns failures into dialogs or an expiry notice. A 5500 result stores
 * the expiry time, which reaches the hosting Activity through ExpireListener and shows the expired
 * panel. The Activity adds an optional message and an apply button; after the apply dialog it
 * either opens JoinGroupDialogFragment or joins at once.
 */
package com.pelrofen.camcard.chat.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.group.ExtendStoken;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.imhttp.group.MemberHeaderInfo;
import app.callback.BundleListener;
import app.util.AppUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * 非群成员查看的群组信息，可通过共享的链接打开
 */
public class ServerGroupInfoFragment extends GroupInfoBaseFragment {

	/**
	 * Set from expire_time only on a 5500 result, and -1 until then or when that field is missing;
	 * showLoadError reads it, so it is only meaningful after getGroupInfoResult has run.
	 */
	private long expireTime = -1;

	/**
	 * With no listener set, a 5500 result shows nothing; the Activity sets itself here before
	 * adding the fragment.
	 */
	private ExpireListener expireListener = null;

	/**
	 * Not cancelable, so the dialog only closes through its OK button, whose listener is given
	 * this fragment.
	 */
	private void showErrorDialog(int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dlg_title);
		builder.setMessage(msgId);
		builder.setCancelable(false);
		AppUtils.showDialogPositive(builder, R.string.ok_button, new FinishOnClickListener(this));
	}

	@Override
	public ArrayList<GroupMemberHeader.MemberItem> loadMembers(Context ctx) {
		// Returns an empty list, never null, when the fetch throws BaseException.
		ArrayList<GroupMemberHeader.MemberItem> members = new ArrayList<GroupMemberHeader.MemberItem>();
		try {
			for(MemberHeaderInfo memberInfo : BlockedIMApi.getImApi().getMemberHeaderInfos(groupId, 5)) {
				// Only name and picture are filled; the other four fields stay null.
				members.add(new GroupMemberHeader.MemberItem(memberInfo.name, memberInfo.picture, null, null, null, null));
			}
		} catch (BaseException e) {
			e.printStackTrace();
		}
		return members;
	}

	@Override
	public void showLoadError(int resultCode) {
		if (resultCode == 5500/*链接失效*/) {
			if (expireListener != null) {
				expireListener.onExpired(fromType, expireTime);
			}
		} else if (resultCode == 112 || resultCode == 101) {
			// Codes 112 and 101 both show the no-such-group message, as JoinGroupTask does.
			showErrorDialog(R.string.cc_630_group_no_exist);
		} else {
			// -999 is the code getGroupInfoResult sets itself when there is no network; any other
			// code shows the generic server error.
			if (resultCode == -999) {
				showErrorDialog(R.string.c_tips_title_network_error);
			} else {
				showErrorDialog(R.string.server_error);
			}
		}
	
	}

	@Override
	public GroupInfoResult getGroupInfoResult() {
		GroupInfoResult groupInfoResult = new GroupInfoResult();
		// Checked first, so an offline device gets -999 without any request.
		boolean isConn = ChatMediaUtils.isNetworkAvailable(activity);
		if (!isConn) {
			groupInfoResult.resultCode = -999;
			return groupInfoResult;
		}
		try {
			if (TextUtils.isEmpty(groupId)) {//通过共享的链接获取群组
				ExtendStoken topitem = BlockedIMApi.getImApi().getGroupByGlink(groupLink);
				// On success the id learned from the link is stored in groupId, so member loading,
				// joining and any later fetch go by id.
				if (topitem.ret == 0) {
					groupInfoResult.groupInfo = new GroupInfo.GroupInfoData(topitem.data.getObj());
					groupId = groupInfoResult.groupInfo.gid;
					// 1001 marks success in the result; the server's own ret 0 is not passed on.
					groupInfoResult.resultCode = 1001;
				} else {
					int ret = topitem.ret;
					// Both branches return ret unchanged; 5500 also reads expire_time from the
					// response data.
					if(ret == 5500) {
						groupInfoResult.resultCode = ret;
						expireTime = topitem.data.getObj().optLong("expire_time", -1);
					} else {
						groupInfoResult.resultCode = ret;
					}
				}
			} else {
				// Same handling as the link path, but the group id is already known.
				ExtendStoken topitem = BlockedIMApi.getImApi().getGroupByGid(groupId);
				if(topitem.ret == 0) {
					groupInfoResult.groupInfo = new GroupInfo.GroupInfoData(topitem.data.getObj());
					groupInfoResult.resultCode = 1001;
				} else {
					int ret = topitem.ret;
					if(ret == 5500) {
						groupInfoResult.resultCode = ret;
						expireTime = topitem.data.getObj().optLong("expire_time", -1);
					} else {
						groupInfoResult.resultCode = ret;
					}
				}
			}
		} catch (BaseException e) {
			e.printStackTrace();
			// The exception's code becomes the result, so showLoadError handles it like a server
			// code.
			groupInfoResult.resultCode = e.code;
		}
		return groupInfoResult;
	}

	@Override
	public void loadGroupData() {
		// 陌生人群不需要菜单选项
		setHasOptionsMenu(false);
	}
	
	@Override
	public boolean isTourist() {
		return true;
	}

	@Override
	public void showAllMembers() {
		// A tourist never gets the header's add slot (canAddMember stays false), so nothing calls
		// this here.
	}
	
	/**
	 * Must be called before loading finishes for a 5500 result to be reported, as the Activity
	 * does right after construction.
	 */
	public void setExpireListener(ExpireListener expireListener) {
		this.expireListener = expireListener;
	}
	
	/**
	 * Hosts the fragment and the apply button, acts as the fragment's ExpireListener, and in
	 * onBundle handles only actionId R.id.btn_apply_join_group, the id the apply tap puts into the
	 * dialog's arguments.
	 */
	public static class Activity extends ActionBarActivity
			implements View.OnClickListener, BundleListener, ExpireListener {

		private int fromType = 3;

		private ServerGroupInfoFragment fragment = null;

		private TextView checkJoinMsgView = null;
		private Button applyButton = null;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.ac_server_groupinfo);

			Intent intent = getIntent();

			checkJoinMsgView = (TextView) findViewById(R.id.tv_check_join_msg);
			applyButton = (Button) findViewById(R.id.btn_apply_join_group);

			// Source type: 1 and 2 select the QR-code and link texts when expired, 1, 2 and 4
			// select log ids, and 3 is the default.
			fromType = intent.getIntExtra("EXTRA_FROM_TYPE", 3);

			fragment = new ServerGroupInfoFragment();
			fragment.setExpireListener(this);

			fragment.setArguments(intent.getExtras());

			// Runs on every onCreate, including after recreation, so any fragment restored into
			// R.id.content is replaced by a new one with the listener set.
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content, fragment, null);
			fragmentTransaction.commit();

			// 有消息显示消息
			String checkMsg = intent.getStringExtra("EXTRA_APPLY_CHECK_MSG");
			if (!TextUtils.isEmpty(checkMsg)) {
				// The check message is shown inside the refusal tips string.
				String msgContent = getString(R.string.cc_630_group_notifi_refuse_tips, checkMsg);
				checkJoinMsgView.setText(msgContent);
				checkJoinMsgView.setVisibility(View.VISIBLE);
			}
			// 显示申请按钮
			if (intent.getBooleanExtra("EXTRA_SHOW_APPLY_BTN", false)) {
				applyButton.setOnClickListener(this);
				applyButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTimeout(int actionId) {
		}

		@Override
		public void onBundle(int actionId, Bundle bundle) {
			// Nothing happens if the fragment or its group info has not been loaded yet.
			if (actionId == R.id.btn_apply_join_group && fragment != null) {
				// An existing member only gets a toast; no request is sent.
				if (ChatHelper.isGroupMember(fragment.activity, fragment.groupId)) {
					Toast.makeText(fragment.activity, R.string.cc_630_already_group_member,
							Toast.LENGTH_SHORT).show();
				} else if (fragment.groupInfo != null) {
					// join_check 1 asks for a note first through JoinGroupDialogFragment; any
					// other value joins at once with no note, and the task's progress dialog shows
					// immediately.
					if (fragment.groupInfo.join_check == 1) {
						JoinGroupDialogFragment joinGroupDialog 
								= JoinGroupDialogFragment.newInstance(fragment.groupId, fragment.fromType);
						joinGroupDialog.show(fragment.getFragmentManager(), "ServerGroupInfoFragment_APPLY");
					} else {
						new JoinGroupDialogFragment.JoinGroupTask(fragment.activity, fragment.groupId, fragment.fromType).execute();
					}
 				}
			}
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.btn_apply_join_group) {
				// Same source-type split as in JoinGroupTask, with separate action ids for the tap
				// itself.
				if (fromType == 2 || fromType == 1) {
					LogAgent2.logAction(100520);
				} else if (fromType == 4) {
					LogAgent2.logAction(100507);
				}
				// The view id goes into the dialog's arguments as EXTRA_ACTION_ID; onBundle above
				// acts only on this same id.
				DialogFragment addFragment = (DialogFragment) AppUtils.createFragment(1, 4);
				Bundle args = new Bundle();
				args.putInt("EXTRA_ACTION_ID", viewId);
				addFragment.setArguments(args);
				addFragment.show(getSupportFragmentManager(), "ServerGroupInfoFragment_APPLYFORGROUP");
			}
		}

		@Override
		public void onExpired(int fromType, long expireTime) {
			// The expired panel shows for every source type, but only 1 and 2 set its title and
			// message; a missing expire_time means -1 is what gets formatted as yyyy/MM/dd.
			findViewById(R.id.container_expired).setVisibility(View.VISIBLE);
			TextView expiredTitleView =(TextView) findViewById(R.id.tv_expired_title);
			TextView expiredContentView =(TextView) findViewById(R.id.tv_expired_message);
			if(fromType == 1) {
				LogAgent2.logAction(100516);
				expiredTitleView.setText(R.string.cc_630_group_qrcode_invalid_title);
				expiredContentView.setText(getString(R.string.cc_630_group_qrcode_invalid_content,
						ChatHelper.formatDate(expireTime, "yyyy/MM/dd")));
			} else if(fromType == 2) {
				LogAgent2.logAction(100518);
				expiredTitleView.setText(R.string.cc_630_group_link_invalid_title);
				expiredContentView.setText(getString(R.string.cc_630_group_link_invalid_content,
						ChatHelper.formatDate(expireTime, "yyyy/MM/dd")));
			}
		}

	}
	
	/**
	 * Implemented by the hosting Activity to learn that the link or code has expired, with the
	 * source type and the expiry time taken from the server.
	 */
	public interface ExpireListener {
		void onExpired(int fromType, long expireTime);
	}

}
