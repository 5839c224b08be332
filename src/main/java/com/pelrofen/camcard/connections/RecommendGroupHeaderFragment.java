/*
 * Shows a header with a hot-group entry and two recommended groups, and hides it unless a
 * recommendation can be displayed. onCreateView binds the views and fills them at once from
 * helper-returned data. onResume starts a HeaderLoadTask thread when the device is online and the
 * account has changed. loadRecommendGroups calls ChatApi, saves the results, sets hasRecommend and
 * posts the visibility update back to the UI thread. showGroups keeps the first two groups in
 * topGroup and bottomGroup, which the item clicks later use to open the group chat or its info
 * page.
 */
package com.pelrofen.camcard.connections;

import com.pelrofen.camcard.chat.image.ChatHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.chat.group.ServerGroupInfoFragment;
import com.pelrofen.camcard.chat.service.ChatApi;
import com.pelrofen.camcard.chat.util.ImGroupManager;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.scanner.ScannerUtils;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.group.HotGroupCount;
import com.pelrofen.tianshu.imhttp.group.RecommendedGroup;
import com.pelrofen.util.CommonUtil;
import com.pelrofen.view.RoundRectImageView;

import java.util.List;

import org.json.JSONException;

public class RecommendGroupHeaderFragment extends Fragment implements View.OnClickListener {

    RoundRectImageView avatarTop = null;
    RoundRectImageView avatarBottom = null;
    TextView nameTop = null;
    TextView descTop = null;
    Button joinTopButton = null;
    TextView descBottom = null;
    TextView nameBottom = null;
    Button joinBottomButton = null;
    private View hotGroupLayout = null;
    private View topItemLayout = null;
    private View bottomItemLayout = null;

    /**
     * This is true only when the server allows hot groups and at least two recommended groups are
     * available, and it decides whether the whole header view is shown.
     */
    boolean hasRecommend = false;
    HotGroupCount hotGroupCount = null;
    RecommendedGroup topGroup = null;
    RecommendedGroup bottomGroup = null;


    ImGroupManager imGroupManager = null;

    /**
     * Fetches the hot group info and the recommended groups, caches both, then
     * updates the section visibility on the UI thread.
     */
    static void loadRecommendGroups(RecommendGroupHeaderFragment fragment) {
        // The flag starts true and any failing step clears it: null hot-group info,
        // hot_group_visible other than 1, fewer than two groups, or a BaseException. For example,
        // a reply with one group gives false and hides the header, while three groups give true
        // and only the first two are shown.
        boolean hasRecommend = true;
        Application application = fragment.getActivity().getApplication();
        try {
            HotGroupCount count = ChatApi.getInstance().getHotGroupCount();
            if (count == null) {
                hasRecommend = false;
            } else {
                try {
                    // commit writes synchronously; a JSON failure only skips this saved copy, and
                    // the fetched count is still kept on the fragment.
                    PreferenceManager.getDefaultSharedPreferences(application).edit()
                            .putString("CONNECTION_RECOMMEND_GROUP_SHOW", count.toJSONObject().toString())
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fragment.hotGroupCount = count;
                if (count.hot_group_visible != 1) {
                    hasRecommend = false;
                } else {
                    RecommendedGroup.RecommendedGroupData data = ChatApi.getInstance().getRecommendedGroups();
                    RecommendedGroup[] groups = data.data;
                    if (groups == null || groups.length < 2) {
                        hasRecommend = false;
                    } else {
                        try {
                            // Passes the name recommend_groups.json and the serialized group list
                            // to the helper; as above, a JSON failure does not stop the groups
                            // from being shown.
                            com.baidu.location.f.a.b.a(application, "recommend_groups.json",
                                    data.toJSONObject().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        fragment.showGroups(application, groups);
                    }
                }
            }
        } catch (BaseException e) {
            hasRecommend = false;
            e.printStackTrace();
        }
        fragment.hasRecommend = hasRecommend;
        // The activity can be gone by the time the calls finish, so the update is posted only
        // while one is attached.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new UpdateSectionRunnable(fragment));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View headerView = inflater.inflate(R.layout.recommendgroup_layout, null);
        headerView.findViewById(R.id.btn_join_top).setOnClickListener(this);
        headerView.findViewById(R.id.btn_join_bottom).setOnClickListener(this);
        hotGroupLayout = headerView.findViewById(R.id.rl_hot_group);
        hotGroupLayout.setOnClickListener(this);
        topItemLayout = headerView.findViewById(R.id.item_click_layout_top);
        topItemLayout.setOnClickListener(this);
        bottomItemLayout = headerView.findViewById(R.id.item_click_layout_bottom);
        bottomItemLayout.setOnClickListener(this);
        avatarTop = (RoundRectImageView) headerView.findViewById(R.id.iv_avatar_top);
        avatarBottom = (RoundRectImageView) headerView.findViewById(R.id.iv_avatar_bottom);
        nameTop = (TextView) headerView.findViewById(R.id.tv_name_top);
        descTop = (TextView) headerView.findViewById(R.id.tv_decription_top);
        joinTopButton = (Button) headerView.findViewById(R.id.btn_join_top);
        nameBottom = (TextView) headerView.findViewById(R.id.tv_name_bottom);
        descBottom = (TextView) headerView.findViewById(R.id.tv_decription_bottom);
        joinBottomButton = (Button) headerView.findViewById(R.id.btn_join_bottom);
        imGroupManager = ImGroupManager.getInstance(new Handler());
        headerView.findViewById(R.id.tv_size_top);
        headerView.findViewById(R.id.tv_size_bottom);


        // Before any reload, fills the header from the data these helpers return, using the same
        // rules as loadRecommendGroups: visible flag 1 and at least two groups.
        hotGroupCount = com.baidu.location.f.a.b.k(getActivity());
        if (hotGroupCount != null && hotGroupCount.hot_group_visible == 1) {
            RecommendedGroup.RecommendedGroupData data = com.baidu.location.f.a.b.j(getActivity());
            if (data != null && data.data.length >= 2) {
                showGroups(getActivity(), data.data);
                hasRecommend = true;
            }
        }
        return headerView;
    }

    private String lastAccount = null;
    @Override
    public void onResume() {
        // lastAccount changes only when a load is started, so a resume while offline tries again
        // next time, and an online resume with the same account does not refetch.
        String account = ((BcrApplication) getActivity().getApplication()).getCurrentAccount().getUid();
        if (ScannerUtils.isNetworkConnected(getActivity())
                && !TextUtils.equals(account, lastAccount)) {
            new Thread(new HeaderLoadTask(RecommendGroupHeaderFragment.this)).start();
            lastAccount = account;

        }
        // Applies the current flag right away; the flag may still come from onCreateView or an
        // earlier load.
        setSectionVisible(hasRecommend);

        super.onResume();
    }

    View.OnClickListener clickListener = new HeaderClickListener(RecommendGroupHeaderFragment.this);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_hot_group) {
            LogAgent2.logAction(100502);
            Intent intent = new Intent(getActivity(), HotGroupsRecommendActivity.class);
            // Without hot-group info the extra is left out; an industry_dis of 1 maps to true.
            if (hotGroupCount != null)
                intent.putExtra("HotGroupsRecommendActivity.INTENT_SHOW_INDUSTRY", hotGroupCount.industry_dis == 1);
            startActivity(intent);
        } else if (id == R.id.item_click_layout_top) {
            LogAgent2.logAction(100501);
            joinGroup(topGroup.gid);
        } else if (id == R.id.item_click_layout_bottom) {
            LogAgent2.logAction(100501);
            joinGroup(bottomGroup.gid);
        }
    }

    private void joinGroup(String groupId) {
        // Members go straight to the group chat; everyone else gets the group info page with type
        // 4 and an apply button.
        if (ChatHelper.isGroupMember(getActivity(), groupId)) {
            // 已经是群成员
            ChatHelper.openChatPageWithFlags(getActivity(), groupId, 4, true, true);
        } else {
            Intent intent = new Intent(getActivity(), ServerGroupInfoFragment.Activity.class);
            intent.putExtra("EXTRA_FROM_TYPE", 4);
            intent.putExtra("EXTRA_GROUP_ID", groupId);
            intent.putExtra("EXTRA_SHOW_APPLY_BTN", true);
            startActivity(intent);
        }
    }

    /**
     * 显示群组信息
     */
    final void showGroups(Context context, RecommendedGroup[] groups) {
        // Both callers check that at least two groups exist, so indexes 0 and 1 are present; any
        // further groups are ignored.
        topGroup = groups[0];
        bottomGroup = groups[1];
        List<String> intentFilterList = CommonUtil.getIntentFilterList(context);
        // This may run on a background thread from loadRecommendGroups, so the view update is
        // posted to the UI thread together with the intent filter list read here; nothing is
        // posted once the activity is gone.
        if (getActivity() != null)
        getActivity().runOnUiThread(new HeaderGroupsUpdateRunnable(RecommendGroupHeaderFragment.this, intentFilterList));
    }

    private void setSectionVisible(boolean visible) {
        // getView() is null before onCreateView or after the view is destroyed; the exception that
        // follows is caught and printed, so the call then has no effect.
        try {
            if (visible) {
                getView().setVisibility(View.VISIBLE);
            } else {
                getView().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showPreOperationDialog(final Activity activity, final FragmentManager fragmentManager,
                                              RecommendedGroup group) {
        // The listener keeps the group, fragment manager and activity so it can act after the user
        // chooses; action id 2 and from type 10 are set on the dialog, and it is shown under a
        // fixed tag.
        PreOperationDialogFragment dialogFragment = PreOperationDialogFragment.newInstance(new PreOperationClickListener(group,fragmentManager,activity));
        dialogFragment.setImActionId(2);
        dialogFragment.setFromType(10);
        dialogFragment.show(fragmentManager, "RecommendGroupHeaderFragment_preoperation");
    }
}
