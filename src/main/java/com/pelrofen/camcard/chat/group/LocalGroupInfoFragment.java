/*
 * Shows a group's details from the local database instead of the server. onResume starts or
 * restarts loader 100 with GroupInfoLoaderCallbacks. loadMembers reads the group's member rows
 * with the owner placed first, and showAllMembers collects member ids and opens the full
 * member-list screen. The nested Activity hosts the fragment and can show a go-to-chat button,
 * which opens the chat after a dialog whose result comes back through onBundle.
 */
package com.pelrofen.camcard.chat.group;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;

import app.callback.BundleListener;
import app.util.AppUtils;

import java.util.ArrayList;

public class LocalGroupInfoFragment extends GroupInfoBaseFragment {

	/**
	 * Created on the first resume; once it exists, onResume restarts the loader instead of
	 * creating it.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> callbacks = null;

	/**
	 * Gives other classes in the package access to buildGroupInfo, which is package-private.
	 */
	static GroupInfo.GroupInfoData callBuildGroupInfo(LocalGroupInfoFragment fragment, Cursor cursor) {
		return fragment.buildGroupInfo(cursor);
	}

	@Override
	public void showLoadError(int resultCode) {
	}

	/**
	 * Hosts the fragment in R.id.content with the intent's extras as arguments.
	 * EXTRA_SHOW_GOTO_CHAT decides whether the join-chat button is shown and wired; when it is
	 * absent, the button is hidden.
	 */
	public static class Activity extends ActionBarActivity implements BundleListener,
			View.OnClickListener {

		private LocalGroupInfoFragment fragment = null;
		private Button joinChatButton = null;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ac_local_groupinfo);

            fragment = new LocalGroupInfoFragment();
            Bundle args = getIntent().getExtras();
            fragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment, null);
            transaction.commit();

			boolean showBtn = getIntent().getBooleanExtra("EXTRA_SHOW_GOTO_CHAT", false);
			joinChatButton = (Button) findViewById(R.id.btn_join_group_chat);
			if (showBtn) {
				joinChatButton.setOnClickListener(this);
				joinChatButton.setVisibility(View.VISIBLE);
			} else {
				joinChatButton.setVisibility(View.GONE);
			}
        }

		@Override
		public void onBundle(int completed, Bundle bundle) {
			// Only a result for the join-chat button opens the chat, and every other action id is
			// ignored.
			if (completed == R.id.btn_join_group_chat) {
				if (fragment != null) {
					fragment.openGroupChat();
				}
			}
		}

		@Override
		public void onTimeout(int onAction) {
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_join_group_chat) {
        		// The dialog receives the button id as EXTRA_ACTION_ID, the same id onBundle
        		// checks for.
        		DialogFragment dialog = (DialogFragment) AppUtils.createFragment(1, 1);
                Bundle args = new Bundle();
                args.putInt("EXTRA_ACTION_ID", id);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "LocalGroupInfoFragment_GOTOCHAT");
			}
		}

	}

	@Override
	public boolean isTourist() {
		return false;
	}

	/**
	 * No remote result exists for a group read from local storage.
	 */
	@Override
	public GroupInfoResult getGroupInfoResult() {
		return null;
	}

	/**
	 * The data comes from the loader started in onResume, so this only turns on the options menu.
	 */
	@Override
	public void loadGroupData() {
		setHasOptionsMenu(true);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases loader 100, which onResume starts.
        LoaderManager.getInstance(this).destroyLoader(100);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume creates loader 100, and later resumes restart it so the group is read
        // again from the database.
        if (callbacks == null) {
            callbacks = new GroupInfoLoaderCallbacks(this);
            LoaderManager.getInstance(this).initLoader(100,
                    null, callbacks);
        } else {
            LoaderManager.getInstance(this).restartLoader(100,
                    null, callbacks);
        }
    }

    /**
     * Reads one group row at the cursor's current position, so the caller must have moved the
     * cursor onto a row. gid comes from the fragment's groupId, not from the cursor. A column
     * missing from the cursor makes getColumnIndex return -1, and the getters then fail.
     */
    GroupInfo.GroupInfoData buildGroupInfo(Cursor cursor) {
		GroupInfo.GroupInfoData info = new GroupInfo.GroupInfoData();
		info.gid = groupId;
		info.gname = cursor.getString(cursor.getColumnIndex("gname"));
		info.size = cursor.getInt(cursor.getColumnIndex("size"));
		info.type = cursor.getInt(cursor.getColumnIndex("type"));
		info.remind = cursor.getInt(cursor.getColumnIndex("remind"));
		info.master = cursor.getString(cursor.getColumnIndex("master_uid"));
		info.capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
		info.save_flag = cursor.getInt(cursor.getColumnIndex("favorite"));
		info.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		info.gnumber = cursor.getString(cursor.getColumnIndex("gnumber"));
		info.is_public = cursor.getInt(cursor.getColumnIndex("is_public"));
		info.join_check = cursor.getInt(cursor.getColumnIndex("join_check"));
		info.access_member = cursor.getInt(cursor.getColumnIndex("access_member"));
		info.industry = cursor.getString(cursor.getColumnIndex("industry"));
		info.region = cursor.getInt(cursor.getColumnIndex("region"));
		info.introduce = cursor.getString(cursor.getColumnIndex("introduce"));
		info.setLabel(cursor.getString(cursor.getColumnIndex("label")));
		return info;
	}

	@Override
	public ArrayList<GroupMemberHeader.MemberItem> loadMembers(Context context) {
		ArrayList<GroupMemberHeader.MemberItem> members = new ArrayList<>();

		final String[] PROJECTION = {"name",// 0
				"uid",// 1
				"vcf_id",// 2
				"mobile",// 3
				"email", // 4
				"type", // 5
		};

		final String SELECTION = "gid=?";
		final String[] SELECTIONARGS = { groupId };

		Cursor cu = context.getContentResolver().query(
				CardContract.GroupMembers.CONTENT_URI, PROJECTION, SELECTION, SELECTIONARGS,
                null);

		if (cu != null) {
            int name_index = cu.getColumnIndex("name");
            int vcfId_index = cu.getColumnIndex("vcf_id");
            int uid_index = cu.getColumnIndex("uid");
            int mobile_index = cu.getColumnIndex("mobile");
            int email_index = cu.getColumnIndex("email");
            int type_index = cu.getColumnIndex("type");

			while (cu.moveToNext()) {
                String name = cu.getString(name_index);
                String imBusCard = cu.getString(vcfId_index);
                String uid = cu.getString(uid_index);
                String mobile = cu.getString(mobile_index);
                String email = cu.getString(email_index);
                int type = cu.getInt(type_index);

				String keyType = null;
				String value = null;
				if (type == 0) {
					keyType = "uid";
					value = uid;
				} else if (type == 1) {
					keyType = "email";
					value = email;
				} else if (type == 2) {
					keyType = "mobile";
					value = mobile;
				}

				// The icon id is ICON_DIR plus the uid, or ICON_DIR plus the vcf_id when the uid
				// is null or empty.
				String imId = Const.ICON_DIR + uid;
				if (TextUtils.isEmpty(uid)) {
					imId = Const.ICON_DIR + imBusCard;
				}

				GroupMemberHeader.MemberItem info = new GroupMemberHeader.MemberItem(name,
						null, imId, groupId, value,
						keyType);
				// 群主置为第一个
				if (uid != null && groupInfo.master != null && groupInfo.master.equals(uid)) {
					// If more than one row matches the owner's uid, the last one read ends up
					// first.
					members.add(0, info);
				} else {
					members.add(info);
				}
			}
			cu.close();
		}
		return members;
	}

    @Override
    public void showAllMembers() {
        ArrayList<String> uids = new ArrayList<>();
        ArrayList<String> vcfIds = new ArrayList<>();

        String membersSelection = "gid=?";
        String[] membersSelectionArgs = { groupId };
        final String[] PROJECTION = { "uid", "vcf_id" };
        Cursor cursor = activity.getContentResolver().query(CardContract.GroupMembers.CONTENT_URI,
                PROJECTION, membersSelection, membersSelectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A fresh list for each row keeps one member's ids out of the next; for a member
                // with a uid, getSyncCids replaces this list.
                ArrayList<String> ids = new ArrayList<>();
                String uid = cursor.getString(0);
                String vcfId = cursor.getString(1);
                if (!TextUtils.isEmpty(uid)) {
                    ids = ChatHelper.getSyncCids(activity, uid);
                    uids.add(uid);
                }
                if (ids.size() == 0) {
                    ids.add(ChatHelper.parseSyncCid(vcfId));
                }
                vcfIds.addAll(ids);
            }
            cursor.close();
        }

        // The member list opens in selection mode with these members preselected, and the owner
        // id, capacity and canAddMember are passed along.
        Intent intent = new Intent(activity, GroupMemberListFragment.Activity.class);
        intent.putExtra("EXTRA_GROUP_ID", groupId);
        intent.putExtra("EXTRA_GROUP_MASTER_ID", groupInfo.master);
        intent.putExtra("EXTRA_GROUP_CAPACITY", groupInfo.capacity);
        intent.putExtra("EXTRA_SHOW_ADDMEMBER_MENU", canAddMember);
        intent.putExtra("EXTRA_SELECT_MEMBER", true);
        intent.putExtra("EXTRA_SELECT_UID", uids);
        intent.putExtra("EXTRA_SELECT_VCFID", vcfIds);
        startActivity(intent, null);
    }

	/**
	 * Looks up the group's session id and opens its chat screen with session type 1.
	 */
	private void openGroupChat() {
		Intent intent = new Intent(activity, ChatsDetailFragment.Activity.class);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		long sessionId = ChatHelper.getSessionId(activity, groupId);
		intent.putExtra("EXTRA_SESSION_TYPE",
				1);
		intent.putExtra("EXTRA_SESSION_ID", sessionId);
		startActivity(intent, null);
	}

}
