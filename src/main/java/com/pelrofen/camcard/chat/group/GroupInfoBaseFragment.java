/*
 * Shows a group chat's details screen, with name, number, industry, region, tags, introduction,
 * members, and switches for notification, saving, public visibility, join check and member access,
 * while subclasses supply the data, the member list and the tourist status. onCreate reads the
 * arguments and calls loadGroupData unless in view mode, and every onResume runs
 * GroupInfoLoadTask, which asks the subclass for a GroupInfoResult in the background and binds it
 * on the UI thread. A tap on a setting row starts a GroupActionTask that sends one request, and
 * only on success updates the local Groups row, flips the matching switch and patches the
 * in-memory groupInfo, so screen, database and object stay in step. The activity field, set in
 * onAttach and cleared in onDetach, is the guard most tasks check before touching the screen.
 */
package com.pelrofen.camcard.chat.group;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ReportActivity;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.chat.image.LocationCache;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.imhttp.group.GroupSharedLinkInfo;
import com.pelrofen.view.FlowLayout2;
import com.pelrofen.webview.WebViewActivity;

import app.cloud.AppConfig;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 父类，用于区分群聊收各类型的群信息
 */
public abstract class GroupInfoBaseFragment extends Fragment implements
        View.OnClickListener, GroupMemberHeader.MemberClickListener {

    /**
     * Pairs the loaded group data with a status code; GroupInfoLoadTask binds on 1001, closes the
     * screen on 1002, does nothing on 1003 and passes any other code to showLoadError.
     */
    protected class GroupInfoResult {
        public GroupInfo.GroupInfoData groupInfo;
        public int resultCode;
    }

    /**
     * bindGroupInfo puts this span over each link range in the introduction in place of the
     * URLSpan that was there, so a tap opens the address in WebViewActivity.
     */
    public class UrlClickSpan extends ClickableSpan {
        private String url = null;

        public UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            final Context context = widget.getContext();
            WebViewActivity.start(context, url);
        }
    }

    /**
     * Picks the work a GroupActionTask does; a new value needs a case in doInBackground and, if it
     * changes state, a branch in onPostExecute.
     */
    enum ActionType {
        ACTION_REMIND,
        ACTION_FAVORITE,
        ACTION_CLEAR,
        ACTION_QUIT,
        ACTION_IS_PUBLIC,
        ACTION_JOIN_CHECK,
        ACTION_ACCESS_MEMBER
    }

    /**
     * Taken from "EXTRA_FROM_TYPE" in onCreate, defaulting to 3; only 1, 2 and 4 log a trace
     * there.
     */
    protected int fromType = 3;

    /**
     * Read from the "EXTEA_VIEW_MODE" argument; when true onCreate skips loadGroupData,
     * bindGroupInfo hides the setting and action panels, and canAddMember stays false.
     */
    private boolean viewMode = false;

    private View actionPanel = null;
    private RelativeLayout isPublicItem = null;
    private View joinCheckItem = null;
    private View accessMemberItem = null;
    private View settingPanel = null;
    private View baseInfoContainer = null;
    private View memberContainer = null;
    private FlowLayout2 tagLayout = null;
    private FlowLayout2 industryRegionLayout = null;
    private View describePanel = null;

    private SwitchCompat notifySwitch = null;
    private SwitchCompat saveToListSwitch = null;
    private SwitchCompat isPublicSwitch = null;
    private SwitchCompat joinCheckSwitch = null;
    private SwitchCompat accessMemberSwitch = null;
    private TextView describeText = null;
    private TextView sizeText = null;
    private TextView groupNameText = null;
    private TextView groupNumberText = null;
    private TextView industryText = null;
    private TextView regionText = null;
    private TextView accessMemberText = null;
    private ImageView baseInfoNextIcon = null;
    private ImageView describeEditIcon = null;

    private GroupMemberHeader memberHeader = null;

    protected String groupId = null;
    protected String groupLink = null;

    protected GroupInfo.GroupInfoData groupInfo = null;
    /**
     * Left null for tourists, so TextUtils.equals against the master id is false and no tourist is
     * treated as owner.
     */
    private String currentUserId = null;
    /**
     * Mirrors groupInfo.remind == 1; onPrepareOptionsMenu hides the remind flag menu item while it
     * is true.
     */
    private boolean remindChecked;

    /**
     * Worked out in bindGroupInfo; it adds one to the count passed to the member header and is
     * handed to the header again by MemberLoadTask.
     */
    protected boolean canAddMember = false;
    /**
     * Tag margins in pixels, read from dimension resources in onCreate; the -1 only holds before
     * that.
     */
    private int tagMarginHorizontal = -1;
    private int tagMarginVertical = -1;

    /**
     * Created in onActivityCreated; bindGroupInfo inflates tag views with it, and it only runs
     * later, from the load started in onResume.
     */
    private LayoutInflater mLayoutInflater = null;

    /**
     * bindGroupInfo posts message 101 after the member section and 102 after setting
     * remindChecked; GroupActionTask posts 102 after a remind change or a failed remind request.
     */
    private Handler handler = new GroupChatHandler(this);

    /**
     * Set in onAttach and nulled in onDetach; GroupActionTask and GroupInfoLoadTask return early
     * when it is null, so late results do not reach a screen that has gone.
     */
    protected Activity activity = null;

    /**
     * MemberLoadTask replaces the whole list with the one loadMembers returns rather than editing
     * it in place.
     */
    ArrayList<GroupMemberHeader.MemberItem> memberList = new ArrayList<GroupMemberHeader.MemberItem>();

    public GroupInfoBaseFragment() {

    }

    /**
     * Shortcut that applies the remind value to this screen's groupId.
     */
    private int setRemind(int remind) {
        return setRemind(groupId, remind);
    }

    /**
     * Turns public visibility on or off in one request, and join_check gets the same value.
     * Turning it off (0) also sends access_member 0, so a private group never keeps member access
     * on. Returns the server's ret, or -1 if building the JSON or sending throws. The
     * ACTION_IS_PUBLIC success branch writes the same fields locally.
     */
    private int setPublic(int is_byte) {
        try {
            JSONObject content = new JSONObject();
            content.put("gid", groupId);
            content.put("is_public", is_byte);
            content.put("join_check", is_byte);
            if (is_byte == 0) {
                content.put("access_member", is_byte);
            }
            Stoken result = BlockedIMApi.sendSyncRequest(content);
            return result.ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends only join_check for this group; returns ret, or -1 on any exception.
     */
    private int setJoinCheck(int is_byte) {
        try {
            JSONObject content = new JSONObject();
            content.put("gid", groupId);
            content.put("join_check", is_byte);
            Stoken result = BlockedIMApi.sendSyncRequest(content);
            return result.ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends only access_member for this group; returns ret, or -1 on any exception.
     */
    private int setAccessMember(int is_byte) {
        try {
            JSONObject content = new JSONObject();
            content.put("gid", groupId);
            content.put("access_member", is_byte);
            Stoken result = BlockedIMApi.sendSyncRequest(content);
            return result.ret;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the server's ret, or -1 when the call throws BaseException; other exceptions are not
     * caught here.
     */
    private int setRemind(String groupId, int remind) {
        Stoken result;
        int reslut = 0;
        try {
            result = BlockedIMApi.setGroupRemind(groupId, remind);
            reslut = result.ret;
        } catch (BaseException e1) {
            reslut = -1;
            e1.printStackTrace();
        }
        return reslut;
    }

    /**
     * Sets the save flag on the server; returns ret, or -1 on BaseException.
     */
    private int setFavorite(int favorite) {
        int result = 0;
        try {
            Stoken stoken = BlockedIMApi.setGroupSaveFlag(groupId, favorite);
            result = stoken.ret;
        } catch (BaseException e) {
            result = -1;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * On success GroupActionTask deletes the local group row and finishes the activity; this
     * method only returns ret, or -1 on BaseException.
     */
    private int quitGroup() {
        try {
            Stoken stoken = BlockedIMApi.deleteGroup(groupId);
            return stoken.ret;
        } catch (BaseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The inflater comes from the attached activity, which is why tag inflation must wait until
     * after this callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(activity);
    }

    /**
     * onAttach runs before onCreate, so activity is already set when onCreate calls finish on it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Each setting row sends the inverse of its switch's current state and does not move the
     * switch itself; GroupActionTask flips it only after the server accepts, so a failed request
     * leaves the switch as it was.
     */
    @Override
    public void onClick(View v) {
        if (activity == null) {
            return;
        }
        int id = v.getId();
        // The link request runs in SharedLinkTask, which shows a progress dialog until it
        // finishes.
        if (id == R.id.item_groupinfo_share) {
            LogAgent2.trace(100529);
            SharedLinkTask task = new SharedLinkTask(activity);
            task.execute(new String[] {
                groupId
            });

        } else if (id == R.id.item_groupinfo_notify) {
            // For example, a checked notify switch means remind is on, so 0 is sent to turn it
            // off.
            boolean ck = notifySwitch.isChecked();
            if (ck) {
                LogAgent2.trace(5859);
            } else {
                LogAgent2.trace(5858);
            }
            GroupActionTask task = new GroupActionTask(activity, ActionType.ACTION_REMIND, ck? 0 : 1);
            task.execute(new String[] {});

        } else if (id == R.id.item_groupinfo_remind) {
            boolean ck = saveToListSwitch.isChecked();
            if (ck) {
                LogAgent2.trace(5861);
            } else {
                LogAgent2.trace(5860);
            }
            GroupActionTask task = new GroupActionTask(activity,
                    ActionType.ACTION_FAVORITE, ck? 0 : 1);
            task.execute(new String[] {});

        } else if (id == R.id.item_group_is_public) {
            // Network is checked before the confirm dialog, so no dialog is shown offline; a
            // checked switch asks to make the group not public with value 0, otherwise value 1.
            if (ChatMediaUtils.isNetworkAvailable(activity)) {
                boolean ck = isPublicSwitch.isChecked();
                if (ck) {
                    showPublicConfirm(R.string.cc_630_group_not_public_desc, 0);
                } else {
                    showPublicConfirm(R.string.cc_630_group_is_public_desc, 1);
                }
            } else {
                Toast.makeText(activity, R.string.c_tips_title_network_error,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.item_group_join_check) {
            boolean ck = joinCheckSwitch.isChecked();
            GroupActionTask task = new GroupActionTask(activity,
                    ActionType.ACTION_JOIN_CHECK, ck? 0 : 1);
            task.execute(new String[] {});

        } else if (id == R.id.item_group_access_member) {
            boolean ck = accessMemberSwitch.isChecked();

            GroupActionTask task = new GroupActionTask(activity,
                    ActionType.ACTION_ACCESS_MEMBER, ck? 0 : 1);
            task.execute(new String[] {});

        } else if (id == R.id.container_group_base_info) {
            // Only the owner can reach this, because bindGroupInfo sets the base info listener for
            // the owner alone.
            Intent intent = new Intent(activity, EditGroupInfoActivity.class);
            intent.putExtra("EXTRA_GROUP_INFO", groupInfo);
            startActivity(intent, null);

        } else if (id == R.id.container_groupinfo_describe_panel) {
            Intent intent = new Intent(activity, EditGroupIntroduceActivity.class);
            intent.putExtra("EXTRA_GROUP_INTRODUCE", groupInfo.introduce);
            intent.putExtra("EXTRA_GROUP_ID", groupInfo.gid);
            startActivity(intent, null);

        } else if (id == R.id.container_group_member) {
            Intent intent = new Intent(activity, GroupMemberListFragment.Activity.class);
            intent.putExtra("EXTRA_GROUP_ID", groupId);
            intent.putExtra("EXTRA_GROUP_MASTER_ID", groupInfo.master);
            intent.putExtra("EXTRA_GROUP_CAPACITY", groupInfo.capacity);
            // The add menu is hidden in view mode; otherwise it shows when the group is not
            // public, when join check is off, or when the current user is master. For example, a
            // public group with join check on viewed by a non-owner gives false.
            boolean showAddMenu = viewMode ? false : (groupInfo.is_public == 0 || groupInfo.join_check == 0 || TextUtils
                    .equals(currentUserId, groupInfo.master)) ? true : false;
            intent.putExtra("EXTRA_SHOW_ADDMEMBER_MENU", showAddMenu);
            // The key is spelled the same way onCreate reads it, so the member list opens with the
            // same view mode.
            intent.putExtra("EXTEA_VIEW_MODE", viewMode);
            intent.putExtra("EXTRA_IS_TOURISTS", isTourist());
            startActivity(intent, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupId = arguments.getString("EXTRA_GROUP_ID");
            groupLink = arguments.getString("EXTRA_GROUP_LINK");
            // At least one of group id or group link must be present; with neither, the activity
            // is told to finish.
            if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(groupLink)) {
                activity.finish();
            }
            viewMode = arguments.getBoolean("EXTEA_VIEW_MODE", false);
            fromType = arguments.getInt("EXTRA_FROM_TYPE", 3);
            switch (fromType) {
                case 2:
                case 1:
                    LogAgent2.trace(100519);
                    break;
                case 4:
                    LogAgent2.trace(100506);
                    break;
                default:
                    break;
            }
        } else {
            activity.finish();
        }
        // isTourist is asked here, so a subclass must answer it before any view exists.
        if (!isTourist()) {
            currentUserId = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
        }
        if (!viewMode) {
            loadGroupData();
        }

        tagMarginHorizontal = getResources().getDimensionPixelSize(R.dimen.tag_view_margin_horizontal);
        tagMarginVertical = getResources().getDimensionPixelSize(R.dimen.tag_view_margin_vertical);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_groupinfo, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the host attaches the returned view.
        View view = inflater.inflate(R.layout.fg_groupinfo, null);
        tagLayout = view.findViewById(R.id.fl_groupinfo_tag);
        industryRegionLayout = view.findViewById(R.id.fl_industry_region);
        memberContainer = view.findViewById(R.id.container_group_member);
        actionPanel = view.findViewById(R.id.container_groupinfo_action_panel);
        settingPanel = view.findViewById(R.id.container_groupinfo_setting_panel);
        isPublicItem = view.findViewById(R.id.item_group_is_public);
        joinCheckItem = view.findViewById(R.id.item_group_join_check);
        accessMemberItem = view.findViewById(R.id.item_group_access_member);
        // The listeners go on the row views, not on the switches, and onClick reads the switches'
        // states.
        isPublicItem.setOnClickListener(this);
        joinCheckItem.setOnClickListener(this);
        accessMemberItem.setOnClickListener(this);
        view.findViewById(R.id.item_groupinfo_notify).setOnClickListener(this);
        // In the international version the save-to-list row is hidden and gets no listener.
        if (!AppConfig.getInstance().isInternationalVersion()) {
            view.findViewById(R.id.item_groupinfo_remind).setOnClickListener(this);
        } else {
            View viewRemind = view.findViewById(R.id.item_groupinfo_remind);
            viewRemind.setVisibility(View.GONE);
        }
        view.findViewById(R.id.item_groupinfo_share).setOnClickListener(this);
        describePanel = view.findViewById(R.id.container_groupinfo_describe_panel);

        describeText = view.findViewById(R.id.tv_groupinfo_describe);
        groupNameText = view.findViewById(R.id.tv_groupinfo_groupname);
        groupNumberText = view.findViewById(R.id.tv_groupinfo_groupnumber);

        industryText = view.findViewById(R.id.tv_groupinfo_groupindustry);
        regionText = view.findViewById(R.id.tv_groupinfo_grouparegion);

        sizeText = view.findViewById(R.id.tv_group_size);
        accessMemberText = view.findViewById(R.id.tv_access_member);
        baseInfoContainer = view.findViewById(R.id.container_group_base_info);
        baseInfoNextIcon = view.findViewById(R.id.img_group_base_info_next);
        describeEditIcon = view.findViewById(R.id.img_groupinfo_describe_edit);
        notifySwitch = view.findViewById(R.id.ck_groupchat_msg_notify);
        saveToListSwitch = view.findViewById(R.id.ck_groupchat_save_to_list);
        isPublicSwitch = view.findViewById(R.id.ck_is_public);
        joinCheckSwitch = view.findViewById(R.id.ck_join_check);
        accessMemberSwitch = view.findViewById(R.id.ck_access_member);
        memberHeader = view.findViewById(R.id.gv_group_member);
        // setOnClickListener makes a view clickable, so setClickable(false) must follow it;
        // updateMemberVisibility turns clicking back on when the role allows.
        memberContainer.setOnClickListener(this);
        memberContainer.setClickable(false);
        memberHeader.setMemberClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Clearing history asks for confirmation first, with a PermissionHelper as the OK
        // listener.
        if (itemId == R.id.menu_groupinfo_clear_history) {
            LogAgent2.trace(5862);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.c_chat_detail_clear_record);
            builder.setMessage(R.string.c_chat_detail_clear_record_msg);

            AppUtils.showDialogTwoButtons(builder,
                    R.string.ok_button,
                    new PermissionHelper(GroupInfoBaseFragment.this),
                    R.string.cancle_button, null);
            return true;
        } else if (itemId == R.id.menu_groupinfo_quit) {
            LogAgent2.trace(5863);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.c_btn_groupchat_quit);
            builder.setMessage(R.string.c_btn_groupchat_quit_msg);
            AppUtils.showDialogTwoButtons(builder,
                    R.string.ok_button,
                    new QuitGroupListener(GroupInfoBaseFragment.this),
                    R.string.cancle_button, null);

            return true;
        } else if (itemId == R.id.menu_groupinfo_report) {
            // Opens ReportActivity for this group id.
            LogAgent2.trace(100589);
            Intent intent = new Intent();
            intent.putExtra("EXTRA_GROUP_ID", groupId);
            intent.setClass(getActivity(), ReportActivity.class);
            startActivity(intent, null);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // remindChecked decides the remind flag item's visibility; handler message 102 is posted
        // whenever it changes.
        if (menu != null) {
            if (remindChecked) {
                menu.findItem(R.id.menu_remind_flag).setVisible(false);
            } else {
                menu.findItem(R.id.menu_remind_flag).setVisible(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the edit, introduce or member screens fetches
        // and rebinds the group again.
        GroupInfoLoadTask groupInfoloadTask = new GroupInfoLoadTask();
        groupInfoloadTask.execute(new String[] {});
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so one of the two buttons has to be
     * chosen; GroupActionClickListener receives the value to apply.
     */
    private void showPublicConfirm(int messageID, final int isPublic) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(messageID);
        builder.setCancelable(false);
        AppUtils.showDialogTwoButtons(builder,
                R.string.ok_button,
                new GroupActionClickListener(GroupInfoBaseFragment.this, isPublic),
                R.string.cancle_button, null);
    }

    /**
     * Fills every view from the data on the UI thread, and may run on every resume, so each branch
     * sets both the shown and hidden states and tags are cleared before they are added again.
     */
    protected void bindGroupInfo(GroupInfo.GroupInfoData groupInfo) {
        String groupName = groupInfo.gname;
        String gNumber = groupInfo.gnumber;
        String industryCode = groupInfo.industry;
        int regionCode = groupInfo.region;
        String tagNames[] = groupInfo.label;
        groupNameText.setText(groupName);
        // The number text is only replaced when the group has a number.
        if (!TextUtils.isEmpty(gNumber)) {
            groupNumberText.setText(getString(R.string.cc_630_group_number, gNumber));
        }

        boolean hasIndustry = false;
        IndustryCache cache = IndustryCache.getInstance();
        // The industry code is looked up in IndustryCache; an empty name hides the industry text.
        String industryName = cache.getIndustryName(industryCode);
        if (TextUtils.isEmpty(industryName)) {
            hasIndustry = false;
            industryText.setVisibility(View.GONE);
        } else {
            hasIndustry = true;
            industryText.setVisibility(View.VISIBLE);
            industryText.setText(industryName);
        }

        boolean hasLocation = false;
        LocationCache locationCache = LocationCache.getInstance(activity);
        String locationName[] = locationCache.getRegionNames(regionCode);
        // Region names are joined with a space and trimmed; ["", ""] gives an empty string and
        // hides the text, while ["A", "B"] shows "A B".
        if (locationName == null || TextUtils.isEmpty((locationName[0] + " " + locationName[1]).trim())) {
            hasLocation = false;
            regionText.setText(null);
            regionText.setVisibility(View.GONE);
        } else {
            hasLocation = true;
            AppUtils.setTextFromBuilder(new StringBuilder().append(locationName[0]).append(" "),
                    locationName[1], regionText);
            regionText.setVisibility(View.VISIBLE);
        }
        // The shared industry and region row is hidden only when both parts are missing.
        if (hasIndustry || hasLocation) {
            industryRegionLayout.setVisibility(View.VISIBLE);
        } else {
            industryRegionLayout.setVisibility(View.GONE);
        }

        if (tagNames != null && tagNames.length > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            // Old tag views are removed first so repeated binds do not stack duplicates.
            tagLayout.removeAllViews();
            for (String tagName : tagNames) {
                // Inflated without a parent, so the view has no layout params until the margin
                // params below are set.
                TextView tag = (TextView) mLayoutInflater.inflate(
                        R.layout.c_tag_textview, null);
                tag.setTextColor(getResources().getColor(R.color.color_white));
                tag.setText(tagName);
                tag.setBackgroundResource(R.drawable.im_group_tag_selected_bg);
                tag.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal),
                        getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical),
                        getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal),
                        getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical));
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(tagMarginHorizontal, tagMarginVertical,
                        tagMarginHorizontal, tagMarginVertical);
                tag.setLayoutParams(params);
                tagLayout.addView(tag);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
        // 判断群主
        boolean isOwner = false;
        boolean enableModifySetting = false;
        if (!isTourist()) {
            // Ownership means the current user id equals the group's master id.
            isOwner = TextUtils.equals(currentUserId, groupInfo.master);
            // Settings can only be changed by the owner, and never in view mode.
            enableModifySetting = isOwner && !viewMode;
            boolean isPublic = (groupInfo.is_public == 1);
            boolean joinCheck = groupInfo.join_check == 1;
            boolean accessMember = groupInfo.access_member == 1;
            if (enableModifySetting) {
                settingPanel.setVisibility(View.VISIBLE);
                isPublicSwitch.setChecked(isPublic);
                // The join check and member access rows show only while the group is public.
                setPublicViews(isPublic);
                joinCheckSwitch.setChecked(joinCheck);
                accessMemberSwitch.setChecked(accessMember);

            } else {
                settingPanel.setVisibility(View.GONE);
            }
            // The owner gets edit icons and click listeners on base info and introduction; others
            // get null listeners, so listeners from an earlier bind do not remain.
            if (isOwner) {
                describeEditIcon.setVisibility(View.VISIBLE);
                baseInfoNextIcon.setVisibility(View.VISIBLE);
                baseInfoContainer.setOnClickListener(this);
                describePanel.setOnClickListener(this);
            } else {
                describeEditIcon.setVisibility(View.GONE);
                baseInfoNextIcon.setVisibility(View.GONE);
                baseInfoContainer.setOnClickListener(null);
                describePanel.setOnClickListener(null);
            }
        }
        // Notification and save-to-list switches show for non-tourists outside view mode.
        boolean enableModifyScreenUi = !isTourist() && !viewMode;
        if (enableModifyScreenUi) {
            actionPanel.setVisibility(View.VISIBLE);
            boolean remind = groupInfo.remind == 1;
            boolean saveFlag = groupInfo.save_flag == 1;
            notifySwitch.setChecked(remind);
            saveToListSwitch.setChecked(saveFlag);
        } else {
            actionPanel.setVisibility(View.GONE);
        }

        // introduce
        boolean hasIntroduce = isOwner ? true : (!TextUtils
                .isEmpty(groupInfo.introduce));
        String introduce = groupInfo.introduce;
        // The owner always sees the introduction panel, with a placeholder when it is empty, so
        // there is something to tap to edit; others see it only when an introduction exists.
        if (hasIntroduce) {
            describePanel.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(introduce)) {
                describeText.setText(R.string.cc_630_group_intro_infilled);
            } else {
                describeText.setText(introduce);
                final CharSequence charSequence = describeText.getText();
                // Link ranges exist only if the TextView stored the text as a Spannable; otherwise
                // the plain text stays as set.
                if (charSequence instanceof Spannable) {
                    int end = charSequence.length();
                    Spannable sp = (Spannable) describeText.getText();
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    // The copy keeps the text but clearSpans drops every span, then one
                    // UrlClickSpan goes over each old URLSpan's exact start and end.
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            charSequence);
                    style.clearSpans();// should clear old spans
                    for (URLSpan url : urls) {
                        UrlClickSpan myURLSpan = new UrlClickSpan(url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                sp.getSpanEnd(url),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    describeText.setText(style, TextView.BufferType.SPANNABLE);
                }
            }
        } else {
            describePanel.setVisibility(View.GONE);
        }
        // member
        boolean showMemberContainer = true;
        // Tourists see the member list only when access_member is 1; otherwise the access text is
        // shown instead.
        if (isTourist()) {
            if (((this.groupInfo.access_member) != 1)) {
                showMemberContainer = false;
            }
        }
        // In view mode or as a tourist nobody can add; the owner can; others can when the group is
        // not public, or when it is public with join check off (join_check 0).
        if (viewMode) {
            canAddMember = false;
        } else if (!isTourist()) {
            if (TextUtils.equals(currentUserId, this.groupInfo.master)) {
                canAddMember = true;
            } else {
                if ((this.groupInfo.is_public) == 0) {
                    canAddMember = true;
                } else {
                    canAddMember = (this.groupInfo.join_check) == 0;
                }
            }
        } else {
            canAddMember = false;
        }

        // Shown as members over capacity, for example "5/100".
        sizeText.setText(this.groupInfo.size + "/" + this.groupInfo.capacity);
        if (showMemberContainer) {
            // With 5 members and adding allowed, the header is given a count of 6.
            int count = canAddMember ? this.groupInfo.size + 1 : this.groupInfo.size;
            updateMemberVisibility(true, count);
            handler.sendEmptyMessage(101);
        } else {
            updateMemberVisibility(false, 0);
        }
        handler.sendEmptyMessage(101);
        // remindChecked is set before message 102 is posted, so the menu state reads the new
        // value.
        remindChecked = this.groupInfo.remind == 1;
        handler.sendEmptyMessage(102);
    }

    /**
     * Shows the member header with the given count, or hides it and shows the access text; in both
     * cases it sets whether the member container is clickable.
     */
    private void updateMemberVisibility(boolean canLook, int count) {
        if (canLook) {
            // Member list opening is allowed only when the callbacks report role 1.
            if (ChatCallbackHolder.getInstance().getCallbacks().getRole() == 1) {
                memberContainer.setClickable(true);
            } else {
                memberContainer.setClickable(false);
            }
            memberHeader.setVisibility(View.VISIBLE);
            accessMemberText.setVisibility(View.GONE);
            memberHeader.setVisibleCount(count);
        } else {
            memberContainer.setClickable(false);
            accessMemberText.setVisibility(View.VISIBLE);
            memberHeader.setVisibility(View.GONE);
        }
    }

    /**
     * The background is reset on the public row while its padding is kept, since a new background
     * drawable can replace padding.
     */
    private void setPublicViews(boolean value) {
        if (value) {
            joinCheckItem.setVisibility(View.VISIBLE);
            accessMemberItem.setVisibility(View.VISIBLE);
        } else {
            joinCheckItem.setVisibility(View.GONE);
            accessMemberItem.setVisibility(View.GONE);
        }
        ChatMediaUtils.setBackgroundKeepPadding(isPublicItem, R.drawable.white_item_background);
    }

    /**
     * Shows the group's shared link as a QR code, with the group name and the link's expiry.
     */
    private void noop(GroupSharedLinkInfo.Data link) {
        // Opens GLinkShareActivity with the link's url, the group name and the link's expiry.
        Intent intent = new Intent(activity, GLinkShareActivity.class);
        intent.putExtra("GLinkShareActivity.INTENT_GLINK", link.url);
        intent.putExtra("GLinkShareActivity.INTENT_GLINK_GNAME", groupInfo.gname);
        intent.putExtra("GLinkShareActivity.INTENT_GLINK_EXPIRE_TIME", link.expired);
        startActivity(intent);
    }

    /**
     * No action here; a subclass can override it to handle taps on a member.
     */
    @Override
    public void onMemberClick() {
    }

    /**
     * Fetches the group's shared link; the result is the server's ret, -1 when the response is
     * null, or -999 when offline.
     */
    private class SharedLinkTask extends AsyncTask<String, Void, Integer> {

        private Context context = null;
        private ProgressDialog2 progressDialog = null;
        private GroupSharedLinkInfo sharedLinkInfo = null;

        /**
         * Built on the UI thread in onClick, so the dialog is up before execute starts the
         * request.
         */
        public SharedLinkTask(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog2(this.context);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = -1;
            if (ChatMediaUtils.isNetworkAvailable(context)) {
                sharedLinkInfo = BlockedIMApi.getGroupSharedLink(params[0]);
                if (sharedLinkInfo != null) {
                    result = sharedLinkInfo.ret;
                }
            } else {
                result = -999;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // The dialog is dismissed before the fragment check, so it closes even if the fragment
            // is gone; the try covers a window that no longer exists.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isAdded()||isDetached()){
                return;
            }
            // Success shows the link for sharing.
            if (result == 0) {
                // Result 0 only comes from a non-null response, so sharedLinkInfo is set here.
                noop(sharedLinkInfo.data);
            } else if (result == -999) {
                Toast.makeText(context, R.string.c_tips_title_network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.c_msg_groupchat_msg_action_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Runs one ActionType off the UI thread; -999 means no network, -1 a failed call, 0 success.
     */
    class GroupActionTask extends AsyncTask<String, Void, Integer> {
        private Context context = null;
        private ActionType actionType = null;
        private int actionValue;

        public GroupActionTask(Context context, ActionType type, int value) {
            this.actionValue = value;
            this.actionType = type;
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // -1 stays for an ActionType with no case.
            int result = -1;
            if (ChatMediaUtils.isNetworkAvailable(context)) {

                switch (actionType) {
                    case ACTION_REMIND:
                        result = setRemind(actionValue);
                        break;
                    case ACTION_FAVORITE:
                        result = setFavorite(actionValue);
                        break;
                    // Clearing works on local history only, so the result is always 0.
                    case ACTION_CLEAR:
                        final long timestamp = ChatHelper.getSessionId(activity, groupId);
                        ChatHelper.clearChatHistory(activity, timestamp, null);
                        result = 0;
                        break;
                    case ACTION_QUIT:
                        result = quitGroup();
                        break;
                    case ACTION_IS_PUBLIC:
                        // The trace id depends on whether the value turns the setting on (1) or
                        // off.
                        LogAgent2.trace(actionValue == 1 ? 100544 : 100545);
                        result = setPublic(actionValue);
                        break;
                    case ACTION_JOIN_CHECK:
                        LogAgent2.trace(actionValue == 1 ? 100546 : 100547);
                        result = setJoinCheck(actionValue);
                        break;
                    case ACTION_ACCESS_MEMBER:
                        LogAgent2.trace(actionValue == 1 ? 100548 : 100549);
                        result = setAccessMember(actionValue);
                        break;
                    default:
                        break;
                }
            } else {
                result = -999;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (activity == null) {
                return;
            }
            // On failure a dialog shows the network message for -999 or a general failure message
            // otherwise; a remind failure also posts 102 so the menu is refreshed.
            if (result != 0) {
                int messageId = R.string.c_msg_groupchat_msg_action_failed;
                if (result == -999) {
                    messageId = R.string.c_tips_title_network_error;
                }
                if (actionType == ActionType.ACTION_REMIND) {
                    handler.sendEmptyMessage(102);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AppUtils.showDialogThreeButtons(builder,
                        R.string.c_msg_groupchat_title_action_failed,
                        messageId, R.string.ok_button, null);
            } else {
                // After leaving, the local group row with this gid is deleted and the screen
                // closes.
                if (actionType == ActionType.ACTION_QUIT) {
                    // 退群后，本地删除该群记录
                    context.getContentResolver().delete(CardContract.Groups.CONTENT_URI, "gid=?", new String[]{
                            groupId
                    });
                    if (activity != null) {
                        activity.finish();
                    }
                } else if (actionType == ActionType.ACTION_REMIND) {
                    // On success the local remind column, the switch, groupInfo.remind and
                    // remindChecked all change together, then 102 is posted for the menu.
                    ContentValues values = new ContentValues();
                    values.put("remind", actionValue);
                    context.getContentResolver().update(
                            CardContract.Groups.CONTENT_URI, values,
                            "gid=?", new String[]{
                            groupId
                    });

                    notifySwitch.toggle();
                    groupInfo.remind = actionValue;
                    remindChecked = !remindChecked;
                    handler.sendEmptyMessage(102);
                } else if (actionType == ActionType.ACTION_FAVORITE) {
                    // The local column is "favorite", while the server call is the save flag.
                    ContentValues values = new ContentValues();
                    values.put("favorite", actionValue);
                    context.getContentResolver().update(
                            CardContract.Groups.CONTENT_URI, values,
                            "gid=?", new String[]{
                            groupId
                    });
                    saveToListSwitch.toggle();
                    groupInfo.save_flag = actionValue;
                } else if (actionType == ActionType.ACTION_JOIN_CHECK) {
                    ContentValues values = new ContentValues();
                    values.put("join_check", actionValue);
                    context.getContentResolver().update(
                            CardContract.Groups.CONTENT_URI, values,
                            "gid=?", new String[]{
                            groupId
                    });
                    joinCheckSwitch.toggle();
                    groupInfo.join_check = actionValue;

                } else if (actionType == ActionType.ACTION_ACCESS_MEMBER) {
                    ContentValues values = new ContentValues();
                    values.put("access_member", actionValue);
                    context.getContentResolver().update(
                            CardContract.Groups.CONTENT_URI, values,
                            "gid=?", new String[]{
                            groupId
                    });
                    accessMemberSwitch.toggle();
                    groupInfo.access_member = actionValue;

                } else if (actionType == ActionType.ACTION_IS_PUBLIC) {
                    // Mirrors setPublic locally: is_public and join_check take the value, and 0
                    // also clears access_member. For example, value 0 unchecks member access and
                    // join check, flips the public switch and hides both dependent rows.
                    ContentValues values = new ContentValues();
                    values.put("is_public", actionValue);
                    values.put("join_check", actionValue);
                    if (actionValue == 0) {
                        groupInfo.access_member = actionValue;
                        values.put("access_member", actionValue);
                        accessMemberSwitch.setChecked(false);
                    }
                    context.getContentResolver().update(
                            CardContract.Groups.CONTENT_URI, values,
                            "gid=?", new String[]{
                            groupId
                    });
                    isPublicSwitch.toggle();
                    joinCheckSwitch.setChecked(actionValue == 1);
                    setPublicViews(actionValue == 1);
                    groupInfo.is_public = actionValue;
                    groupInfo.join_check = actionValue;
                }
            }

        }

    }

    /**
     * Loads the group through the subclass and routes the status code; it is started on every
     * onResume.
     */
    private class GroupInfoLoadTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            GroupInfoResult groupInfoResult = getGroupInfoResult();
            Integer resultCode;
            if (groupInfoResult != null) {
                // The groupInfo field is written here on the background thread, before the code is
                // looked at, so it is replaced even when the code is not 1001.
                groupInfo = groupInfoResult.groupInfo;
                resultCode = groupInfoResult.resultCode;
            } else {
                // A null result from the subclass is treated as 1003, no data.
                resultCode = 1003;
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Nothing is bound if the fragment was removed or detached while loading.
            if (!isAdded()||isDetached()){
                return;
            } else if (activity == null) {
                return;
            }
            if (result == 1001) {
                bindGroupInfo(groupInfo);
            } else if (result == 1002) {
                activity.finish();
            } else if (result == 1003) {
                // no data, nothing to show
            } else {
                showLoadError(result);
            }
        }
    }

    class MemberLoadTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Members load only while an activity is attached; otherwise memberList keeps its old
            // contents.
            if (activity != null) {
                memberList = loadMembers(activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (!isAdded()||isDetached()){
                return;
            }
            // The header gets canAddMember as bindGroupInfo last computed it, along with the
            // loaded list.
            memberHeader.setMembers(canAddMember, memberList);
        }
    }

    // called in the background on resume; null means no data
    public abstract GroupInfoResult getGroupInfoResult();

    // called from onCreate unless in view mode
    public abstract void loadGroupData();

    // handles load result codes other than 1001, 1002 and 1003
    public abstract void showLoadError(int resultCode);

    // called in the background to load the members shown in the header
    public abstract ArrayList<GroupMemberHeader.MemberItem> loadMembers(Context context);

    // whether the group is viewed by a tourist
    public abstract boolean isTourist();
}
