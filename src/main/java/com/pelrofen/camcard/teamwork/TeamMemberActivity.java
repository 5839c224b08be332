/*
 * Lists the members of the team named by the TEAM_ID extra and lets an admin invite people or act
 * on a member. Team name and owner flag come from TeamUtils' cache. Every onResume, and every
 * successful operation, calls TeamUtils.loadTeamDetail again. That call reports through
 * onCardsLoaded (members and counts) or through onError/onCodeReceived, and both post to
 * MemberHandler. The invite button checks a five-member limit and a VIP rule before opening the
 * invite.
 */
package com.pelrofen.camcard.teamwork;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.teamwork.adapter.TeamMemberAdapter;
import com.pelrofen.camcard.teamwork.callback.TeamDataCallback;
import com.pelrofen.camcard.teamwork.callback.TeamOperCallback;
import com.pelrofen.camcard.teamwork.data.TeamCardBean;
import com.pelrofen.camcard.teamwork.data.TeamCardItem;
import com.pelrofen.camcard.teamwork.data.TeamMemberItem;
import com.pelrofen.camcard.teamwork.data.TeamCardsResult;
import com.pelrofen.camcard.teamwork.data.TeamInfo;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberActivity extends ActionBarActivity implements View.OnClickListener,
		TeamMemberAdapter.MemberClickCallback, TeamDataCallback, TeamOperCallback {

	static final String TAG = "TeamMemberActivity";

	private RecyclerView recyclerView;

	private TextView inviteView;

	private boolean isAdmin = false;

	private int pendingCount = 0;

	private int memberCount = 0;

	TeamMemberAdapter adapter;

	List<TeamMemberItem> memberList = new ArrayList<>();

	String teamId = "";

	private String teamDisplayName;

	/**
	 * Gets message 6 after members load, plus raw error codes from both error callbacks.
	 */
	private Handler handler = new MemberHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogAgent.pageView("CCTeamWorkMemberManage", null);
		setContentView(R.layout.ac_team_member_manage);
		if (getIntent() != null) {
			// getStringExtra returns null when the extra is absent, which replaces the empty
			// default.
			teamId = getIntent().getStringExtra("TEAM_ID");
		}
		inviteView = (TextView) findViewById(R.id.tv_member_invite);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		inviteView.setOnClickListener(this);

		// isAdmin must be read from the cache before the adapter is built; a Java boolean is
		// passed by value, so later changes to isAdmin do not reach the adapter through this
		// argument.
		loadTeamInfo();
		adapter = new TeamMemberAdapter(this, isAdmin, this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
	}

	private void loadTeamInfo() {
		// Without a cache entry, teamDisplayName stays unset and isAdmin keeps its previous value.
		if (TeamUtils.isTeamCached(teamId)) {
			TeamInfo info = TeamUtils.teamCache.get(teamId);
			teamDisplayName = info != null ? info.name : "";
			isAdmin = TeamUtils.isTeamOwner(teamId);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LogAgent.action("CCTeamWorkMemberManage", "click_back", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadTeamInfo();
		// Invite visibility uses the cached owner flag from before the reload; isAdmin changes
		// made in onCardsLoaded are not applied here until the next resume.
		inviteView.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
		//refresh member list
		TeamUtils.loadTeamDetail(teamId, (TeamOperCallback) this);
	}

	@Override
	public void onCardsLoaded(List<TeamMemberItem> cards, int member, int pending) {
		if (memberList == null) {
			memberList = new ArrayList<>();
		} else {
			// Clearing first means each reload replaces the list instead of appending to it.
			memberList.clear();
		}
		memberCount = member;
		pendingCount = pending;
		memberList.addAll(cards);
		// isAdmin is taken from the entry flagged isSelf; with members [A, B(self, admin)] it
		// becomes true, and with no self entry it is left as it was.
		for (TeamMemberItem info : cards) {
			if (info.isSelf) {
				isAdmin = info.isAdmin;
				break;
			}
		}
		handler.sendEmptyMessage(6);
	}

	@Override
	public void onTeamLoaded(TeamCardsResult teamInfo) {
	}

	@Override
	public void onMembersLoaded(List<TeamCardItem> team) {
	}

	@Override
	public void onOperationResult(TeamOperResultInfo result) {
	}

	@Override
	public void onCardsPageLoaded(List<TeamCardBean> cards, boolean isLoading) {

	}

	@Override
	public void onError(int code) {
		handler.sendEmptyMessage(code);
	}

	@Override
	public void onOperationSuccess(TeamOperResultInfo result) {
		//refresh member list
		TeamUtils.loadTeamDetail(teamId, (TeamOperCallback) this);
	}

	@Override
	public void onCodeReceived(int code) {
		ChatMediaUtils.logInfo(TAG, "Operation Error:" + code);
		handler.sendEmptyMessage(code);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_member_invite) {
			LogAgent.action("CCTeamWorkMemberManage", "click_members_invite", null);
			// With 5 or more members, a limit dialog is shown instead of the invite; with 4
			// members the code goes on.
			if (memberCount >= 5) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.cc_base_5_6_team_work_limitation_title);
				builder.setMessage(R.string.cc_base_5_6_team_work_limitation_content);
				builder.setNegativeButton(R.string.ok, new DismissMemberClickListener(this));
				builder.setPositiveButton(R.string.cc_base_11_btn_more_info, new
						OpenWebsiteMemberClickListener(this));
				builder.create().show();
			} else {
				// An admin with no pending invites on a non-VIP account gets the 5012 message and
				// team dialog type 2, and no invite opens.
				if (isAdmin && pendingCount <= 0 && !VipAccountManager.getInstance(this).isVip()) {
					String errMsg = TeamUtils.getErrorMessage(this, 5012);
					Util.showToast(this, errMsg, false);
					TeamUtils.showTeamDialog(this, 2);
					return;
				}
				TeamUtils.openTeamInvite(teamId, teamDisplayName, this);
			}
		}
	}

	@Override
	public void onMemberClick(String userId) {
		LogAgent.action("CCTeamWorkMemberManage", "click_member_card", null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = new String[]{
            getString(R.string.cc_base_5_6_team_work_member_manage_admin),
            getString(R.string.cc_base_5_6_team_work_member_manage_remove)
        };
		// The listener gets the member's userId; option index 0 is the admin action and index 1 is
		// removal, in the order of items.
		builder.setItems(items, new MemberOptionClickListener(this, userId));
		int sdkInt = Build.VERSION.SDK_INT;
		builder.setOnDismissListener(new DialogDismissLogListener(this));
		builder.create().show();
	}
}
