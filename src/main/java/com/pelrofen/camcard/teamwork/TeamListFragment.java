/*
 * Shows the signed-in user's team list, or embeds a DiscoveryFragment in its place when nobody is
 * logged in. While the page is resumed and visible, updateViewState either shows the empty view or
 * asks TeamUtils.fetchTeamList for the list, throttled by a timestamp kept in
 * TeamUtils.currentTeamId. Results come back through the TeamDataCallback methods, which store
 * them in teamList and post message 6 to TeamListHandler; failures post their error code to the
 * same handler. The create, share and retry buttons each open a PreOperationDialogFragment, but
 * only when the network is available.
 */
package com.pelrofen.camcard.teamwork;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.discoverymodule.fragments.DiscoveryFragment;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.teamwork.adapter.TeamListAdapter;
import com.pelrofen.camcard.teamwork.callback.TeamDataCallback;
import com.pelrofen.camcard.teamwork.data.TeamCardBean;
import com.pelrofen.camcard.teamwork.data.TeamCardItem;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;
import com.pelrofen.util.StatusBarUtil;
import account.login.core.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class TeamListFragment extends Fragment implements TeamDataCallback, View.OnClickListener {

	private static final String TAG = "TeamListFragment";

	RecyclerView recyclerView;

	LinearLayout emptyTeamView;

	LinearLayout failView;

	private TextView startShareView;

	private TextView retryView;

	private TextView createView;

	private DiscoveryFragment discoveryFragment = null;

	TeamListAdapter adapter;

	List<TeamCardItem> teamList = new ArrayList<>();

	/**
	 * Stays -1 until the first list arrives; onMembersLoaded then recounts it from zero on every
	 * load, as it does joinNum.
	 */
	private int ownerNum = -1;

	private int joinNum = -1;

	/**
	 * Starts at -1, so the first onResume with a real account id counts as an account change and
	 * clears the fetch throttle.
	 */
	private long lastAccountId = -1;

	/**
	 * Gets the list update (message 6) and every raw error code, so error codes and 6 share one
	 * message space.
	 */
	private Handler handler = new TeamListHandler(this);

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.fragment_team_list, container, false);
		final FragmentActivity activity = getActivity();
		StatusBarUtil.setStatusTextColor(activity, true);
		boolean isLogin = LoginManager.getInstance().isLoggedIn();
		if (isLogin) {
			recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
			emptyTeamView = (LinearLayout) contentView.findViewById(R.id.ll_empty_team_view);
			failView = (LinearLayout) contentView.findViewById(R.id.ll_fail_view);
			startShareView = (TextView) contentView.findViewById(R.id.tv_start_share);
			retryView = (TextView) contentView.findViewById(R.id.tv_team_list_retry);
			createView = (TextView) contentView.findViewById(R.id.tv_team_work_create);
			createView.setOnClickListener(this);
			startShareView.setOnClickListener(this);
			retryView.setOnClickListener(this);

			adapter = new TeamListAdapter(activity);
			recyclerView.setLayoutManager(new LinearLayoutManager(activity));
			recyclerView.setAdapter(adapter);
		} else {
			// Logged out, the list fields stay null; that is why onResume and setUserVisibleHint
			// check login before calling updateViewState.
			discoveryFragment = new DiscoveryFragment();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.frameLayout_discovery_view, discoveryFragment,
							TAG + "_DiscoveryFragment")
					.commit();
			contentView.findViewById(R.id.frameLayout_discovery_view).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.ll_team).setVisibility(View.GONE);
		}
		LogAgent.pageView("CCTeamWorkPage", null);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		long accountId = ((BcrApplication) getActivity().getApplicationContext()).getCurrentAccountId();
		// When the account changes, the timestamp is reset to 0, so the next throttle check passes
		// at once and the new account's list is fetched.
		if (accountId != lastAccountId) {
			lastAccountId = accountId;
			TeamUtils.currentTeamId = 0;
		}
		// The visible hint keeps a resumed but hidden page from starting a fetch.
		if (LoginManager.getInstance().isLoggedIn() && getUserVisibleHint()) {
			updateViewState();
		}
	}

	private void updateViewState() {
		int status = ((BcrApplication) getActivity().getApplication()).getCurrentAccount().getState();
		// Account states -1, 0 and 2 skip the fetch and show only the empty view; any other state
		// may fetch.
		if (status != -1 && status != 2 && status != 0) {
			// query the team list at most once a minute
			if (System.currentTimeMillis() - TeamUtils.currentTeamId > 60000) {
				// The timestamp is stamped before the request, so a resume 30000 ms after a fetch
				// at time t skips, even if that fetch failed.
				TeamUtils.currentTeamId = System.currentTimeMillis();
				TeamUtils.fetchTeamList(this);
			}
		} else {
			emptyTeamView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			failView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the page resumes, onResume makes this refresh; logged out, the list views are null.
		if (isVisibleToUser && isResumed() && LoginManager.getInstance().isLoggedIn()) {
			updateViewState();
		}
	}

	@Override
	public void onMembersLoaded(List<TeamCardItem> teams) {
		// Each team counts as either owned or joined. For example, 3 teams with 2 owned give
		// owner_num 2 and join_num 1.
		ownerNum = 0;
		joinNum = 0;
		for (TeamCardItem info : teams) {
			if (info.isOwner()) {
				ownerNum++;
			} else {
				joinNum++;
			}
		}
		LogAgent.trace("CCTeamWorkPage", "show_team_group_list", LogAgent.json()
				.add("owner_num", ownerNum)
				.add("join_num", joinNum)
				.get());
		// The list is cleared before the copy, so each load replaces the old list instead of
		// appending to it.
		teamList.clear();
		teamList.addAll(teams);
		handler.sendEmptyMessage(6);
	}

	@Override
	public void onCardsPageLoaded(List<TeamCardBean> cards, boolean isLoading) {

	}

	@Override
	public void onError(int code) {
		ChatMediaUtils.logInfo(TAG, "queryTeamList Error:" + code);
		handler.sendEmptyMessage(code);
	}

	@Override
	public void onOperationSuccess(TeamOperResultInfo result) {
	}

	@Override
	public void onClick(View v) {
		// Share and create follow the same path, and the clicked view is handed to
		// CreateTeamDialogListener.
		if (v.getId() == R.id.tv_start_share || v.getId() == R.id.tv_team_work_create) {
			if (Util.isNetworkAvailable(getActivity())) {
				PreOperationDialogFragment dialog = PreOperationDialogFragment.newInstance
						(new CreateTeamDialogListener(this, v));
				dialog.setFromType(7);
				// This passes false, so the dialog is not limited to the login step.
				dialog.setOnlyNeedLogin(!(true));
				dialog.show(getFragmentManager(), TAG + "PreOperationDialogFragment");
			} else {
				Toast.makeText(getActivity(), getString(R.string.c_global_toast_network_error),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.tv_team_list_retry) {
			if (Util.isNetworkAvailable(getActivity())) {
				PreOperationDialogFragment dialog = PreOperationDialogFragment
						.newInstance(new TeamListDialogListener(this));
				dialog.setFromType(7);
				dialog.setOnlyNeedLogin(!(false));
				// The second call decides the value, so the retry dialog is limited to login.
				dialog.setOnlyNeedLogin(true);
				dialog.show(getFragmentManager(), TAG + "PreOperationDialogFragment");
			} else {
				Toast.makeText(getActivity(), getString(R.string.c_global_toast_network_error),
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
