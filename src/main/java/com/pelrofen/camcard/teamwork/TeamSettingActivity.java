/*
 * Shows and edits one team's settings: its name, three sharing switches, a row of member avatars,
 * an invite action and a disband-or-leave action. The owner gets enabled controls and the other
 * actions. TeamOperCallback results are posted to uiHandler as messages, so TeamSettingHandler can
 * apply them through updateMembers and showTeamSettings on its looper. Each change, whether a
 * switch toggle or a name returned from TeamNameEditActivity, saves the whole settings set through
 * saveTeamSettings. onResume reloads the detail and the settings each time the screen returns.
 */
package com.pelrofen.camcard.teamwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.webview.WebViewActivity;
import com.pelrofen.camcard.chat.ChatLogger;
import com.pelrofen.camcard.teamwork.callback.TeamOperCallback;
import com.pelrofen.camcard.teamwork.data.TeamMemberItem;
import com.pelrofen.camcard.teamwork.data.TeamCardsResult;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.view.RoundRectImageView;

import java.util.List;


public class TeamSettingActivity extends ActionBarActivity implements View.OnClickListener, TeamOperCallback {
    static final String TAG = TeamSettingActivity.class.getSimpleName();

    /**
     * Starts false. onResume refreshes it only when the team is in TeamUtils' cache; otherwise the
     * last value is kept.
     */
    boolean isOwner = false;
    /**
     * Set in updateMembers from the last member load and checked by onClick before the invite flow
     * opens.
     */
    private int availableInviteNum = 0;
    private int memberTotal = 0;

    private LinearLayout lookAllLayout;
    private LinearLayout addShareLayout;
    private LinearLayout deleteShareLayout;
    private LinearLayout nameLayout;

    private Switch lookAllSwitch;
    private Switch addShareSwitch;
    private Switch deleteShareSwitch;

    private RelativeLayout premiumLayout;
    TextView nameText;
    TextView operationText;
    private TextView inviteText;
    private TextView seeAllText;
    private TextView upgradeText;

    private LinearLayout memberContainer;
    private TextView availableMemberText;

    /**
     * Required: onCreate finishes the activity when the TEAM_ID extra is missing or empty.
     */
    String teamId;
    /**
     * The confirmed name. It is set from loaded settings or after a successful save, and is passed
     * to the name editor and the member screen.
     */
    String teamName;
    /**
     * The name sent with each save. It equals teamName except between a name edit and the server's
     * reply.
     */
    String pendingName;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    Handler uiHandler = new TeamSettingHandler(this);

    /**
     * Adds the given avatar slot. Every slot after the first gets a -6dp left margin, so the avatars
     * overlap into a stack.
     */
    private void addMemberAvatar(int slot) {
        // The view is inflated against memberContainer without attaching, so it gets LinearLayout
        // params that can be cast below; it is then added by hand.
        RoundRectImageView imageView = (RoundRectImageView) LayoutInflater.from(this)
                .inflate(R.layout.item_team_setting_member_avatar, memberContainer, false);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        if (slot == 0) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(-Util.dpToPx(this, 6), 0, 0, 0);
        }
        imageView.setLayoutParams(params);
        memberContainer.addView(imageView);
    }

    /**
     * Sends the name and the current state of all three switches together, so any single change
     * resends the other values as they are. The result returns through SaveOperationCallback.
     */
    private void saveTeamSettings() {
        LogAgent.action("CCTeamWorkSetting", "click_team_edit", null);
        TeamUtils.submitTeamSettings(teamId, pendingName, lookAllSwitch.isChecked(),
                addShareSwitch.isChecked(), deleteShareSwitch.isChecked(), new SaveOperationCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 2 matches the one used when TeamNameEditActivity is opened from the name
        // row. A canceled or empty result changes nothing.
        if (requestCode == 2 && resultCode == RESULT_OK && intent != null && !TextUtils.isEmpty(intent.getStringExtra("TEAM_NAME"))) {
            pendingName = intent.getStringExtra("TEAM_NAME");
            saveTeamSettings();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_create_look_all) {
            // A click on a row does not toggle its switch, so the switch is flipped by hand before
            // saving. A click on a switch itself has already toggled it, so those branches only
            // save.
            lookAllSwitch.setChecked(!lookAllSwitch.isChecked());
            saveTeamSettings();
        } else if (id == R.id.ll_create_add_share) {
            addShareSwitch.setChecked(!addShareSwitch.isChecked());
            saveTeamSettings();
        } else if (id == R.id.ll_create_delete_share) {
            deleteShareSwitch.setChecked(!deleteShareSwitch.isChecked());
            saveTeamSettings();
        } else if (id == R.id.sv_look_all) {
            saveTeamSettings();
        } else if (id == R.id.sv_add_share) {
            saveTeamSettings();
        } else if (id == R.id.sv_delete_share) {
            saveTeamSettings();
        } else if (id == R.id.tv_setting_operation) {
            // The owner sees the disband wording and a non-owner sees the leave wording.
            // Confirming hands off to DismissTeamClickListener.
            LogAgent.action("CCTeamWorkSetting", isOwner ? "click_disband_team" : "click_leave_team", null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(isOwner ? R.string.cc_base_5_6_team_work_disband_confirm
                    : R.string.cc_base_5_6_team_work_leave_confirm);
            builder.setPositiveButton(R.string.ok, new DismissTeamClickListener(this));
            builder.setNegativeButton(R.string.cancel, new CancelSettingClickListener(this));
            builder.create().show();
        } else if (id == R.id.tv_premium_upgrade) {
            LogAgent.action("CCTeamWorkSetting", "click_upgrade_premium", LogAgent.json().add("from", "Tworksetting").get());
            WebViewActivity.start((Context) this, AppUrls.getUpgradeVipUrl(this, "Tworksetting"));
        } else if (id == R.id.ll_name) {
            Intent i = new Intent(this, TeamNameEditActivity.class);
            i.putExtra("TEAM_NAME", teamName);
            startActivityForResult(i, 2);
        } else if (id == R.id.tv_see_all) {
            LogAgent.action("CCTeamWorkSetting", "click_members_manage", null);
            Intent i = new Intent(this, TeamMemberActivity.class);
            i.putExtra("TEAM_ID", teamId);
            i.putExtra("TEAM_NAME", teamName);
            i.putExtra("TEAM_OWNED", isOwner);
            startActivity(i);
        } else if (id == R.id.tv_team_setting_invite) {
            LogAgent.action("CCTeamWorkSetting", "click_members_invite", null);

            // The member limit is checked first. With 5 or more members (for example, memberTotal
            // 5), the limit dialog appears even for a VIP owner.
            if (memberTotal >= 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.cc_base_5_6_team_work_limitation_title);
                builder.setMessage(R.string.cc_base_5_6_team_work_limitation_content);
                builder.setNegativeButton(R.string.ok, new DismissSettingClickListener(this));
                builder.setPositiveButton(R.string.cc_base_11_btn_more_info, new OpenWebsiteSettingClickListener(this));
                builder.create().show();
                return;
            }

            // An owner with no invites left and no VIP gets the 5012 message and team dialog type
            // 1. A non-owner skips this check.
            if (isOwner && availableInviteNum <= 0 && !VipAccountManager.getInstance(this).isVip()) {
                Util.showToast(this, TeamUtils.getErrorMessage(this, 5012), false);
                TeamUtils.showTeamDialog(this, 1);
                return;
            }
            TeamUtils.openTeamInvite(teamId, teamName, this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac_team_setting);
        LogAgent.pageView("CCTeamWorkSetting", null);

        if (getIntent() != null) {
            teamId = getIntent().getStringExtra("TEAM_ID");
        }
        // Without a team id none of the loads can run, so the screen closes before any view
        // lookup.
        if (TextUtils.isEmpty(teamId)) {
            finish();
            return;
        }

        upgradeText = (TextView) findViewById(R.id.tv_premium_upgrade);
        operationText = (TextView) findViewById(R.id.tv_setting_operation);
        nameLayout = (LinearLayout) findViewById(R.id.ll_name);
        lookAllLayout = (LinearLayout) findViewById(R.id.ll_create_look_all);
        addShareLayout = (LinearLayout) findViewById(R.id.ll_create_add_share);
        deleteShareLayout = (LinearLayout) findViewById(R.id.ll_create_delete_share);

        lookAllSwitch = (Switch) findViewById(R.id.sv_look_all);
        addShareSwitch = (Switch) findViewById(R.id.sv_add_share);
        deleteShareSwitch = (Switch) findViewById(R.id.sv_delete_share);

        premiumLayout = (RelativeLayout) findViewById(R.id.rl_premium);
        nameText = (TextView) findViewById(R.id.tv_team_setting_name);
        inviteText = (TextView) findViewById(R.id.tv_team_setting_invite);
        seeAllText = (TextView) findViewById(R.id.tv_see_all);

        memberContainer = (LinearLayout) findViewById(R.id.ll_member_view);
        availableMemberText = (TextView) findViewById(R.id.tv_available_member);

        seeAllText.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        upgradeText.setOnClickListener(this);

        for (View view : new View[]{upgradeText, operationText,
                nameLayout,
                lookAllLayout, addShareLayout, deleteShareLayout,
                lookAllSwitch, addShareSwitch, deleteShareSwitch}) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views below are refreshed on every resume, so returning from the name or member
        // screen shows the current role and state.
        if (TeamUtils.isTeamCached(teamId)) {
            isOwner = TeamUtils.isTeamOwner(teamId);
        }

        LogAgent.trace("CCTeamWorkSetting", "show_members_role", LogAgent.json().add("type", isOwner ? "1" : "0").get());

        // teamName is null until loaded settings arrive, so the name shows empty on the first
        // resume.
        nameText.setText(teamName);
        inviteText.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        operationText.setText(getString(isOwner ? R.string.cc_base_5_6_team_work_setting_disband_team
                : R.string.cc_base_5_6_team_work_setting_leave_team));
        // The upgrade banner shows only for an owner without VIP.
        premiumLayout.setVisibility(isOwner && !VipAccountManager.getInstance(this)
                .isVip() ? View.VISIBLE : View.GONE);
        lookAllSwitch.setEnabled(isOwner);
        addShareSwitch.setEnabled(isOwner);
        deleteShareSwitch.setEnabled(isOwner);
        lookAllLayout.setEnabled(isOwner);
        addShareLayout.setEnabled(isOwner);
        deleteShareLayout.setEnabled(isOwner);
        nameLayout.setEnabled(isOwner);

        // Both loads use this activity as their callback and run again on every resume.
        TeamUtils.loadTeamDetail(teamId, this);
        TeamUtils.loadTeamSetting(teamId, this);
    }

    /**
     * Fills the avatar row from list, reusing existing child views and adding only the ones still
     * needed. It then stores total and availableInvites for the invite checks in onClick. A null
     * or empty list hides the whole row, but the counts are still stored.
     */
    final void updateMembers(List<TeamMemberItem> list, int availableInvites, int total) {
        if (list != null && list.size() > 0) {
            memberContainer.setVisibility(View.VISIBLE);
            int existChildCount = memberContainer.getChildCount();
            // number of avatars that fit in the row
            int displayMax = (Util.getScreenWidth(this) - Util.dpToPx(this, 30) -
                    inviteText.getWidth() - Util.dpToPx(this, 15)) / Util.dpToPx(this, 34);
            // Children are only ever added, never removed. With 3 existing children, 5 members and
            // a maximum of 7, slots 3 and 4 are added. If the list later shrinks, the surplus
            // children are hidden in the loop below.
            if (existChildCount < displayMax && existChildCount < list.size()) {
                if (list.size() <= displayMax) {
                    for (int index = 0; index < list.size() - existChildCount; index++) {
                        addMemberAvatar(existChildCount + index);
                    }
                } else {
                    for (int index = 0; index < displayMax - existChildCount; index++) {
                        addMemberAvatar(existChildCount + index);
                    }
                }
            }

            for (int j = 0; j < memberContainer.getChildCount(); j++) {
                if (j < list.size()) {
                    RoundRectImageView avatar = (RoundRectImageView) memberContainer.getChildAt(j);
                    avatar.setVisibility(View.VISIBLE);
                    // When members outnumber the slots, the last slot shows icon_member_other
                    // instead of a face; with 10 members and 7 slots, slot 6 gets it.
                    if (j == memberContainer.getChildCount() - 1
                            && j < list.size() - 1) {
                        avatar.setImageResource(R.drawable.icon_member_other);
                    } else if (TextUtils.isEmpty(list.get(j).avatarPath)) {
                        avatar.setImageResource(R.drawable.user);
                    } else {
                        // The avatar path is turned into a full URL by Util.getCdnUrl, and the
                        // default user image shows while Glide loads.
                        String cdnPath = Util.getCdnUrl(this, list.get(j).avatarPath);
                        Glide.with(this).load(cdnPath).placeholder(R.drawable.user).into(avatar);
                    }
                } else {
                    memberContainer.getChildAt(j).setVisibility(View.GONE);
                }
            }
        } else {
            memberContainer.setVisibility(View.GONE);
        }
        memberTotal = total;
        availableInviteNum = availableInvites;

        // Only a positive count shows the line, so -1 from a missing server value hides it just
        // like 0.
        if (availableInviteNum > 0) {
            availableMemberText.setVisibility(View.VISIBLE);
            availableMemberText.setText(getString(R.string.cc_base_5_6_team_work_member_available_count, availableInviteNum));
        } else {
            availableMemberText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCardsLoaded(List<TeamMemberItem> list, int total, int availableInvites) {
        // All three values travel in one message, with what 8: list in obj, availableInvites in
        // arg1 and total in arg2.
        Message msg = uiHandler.obtainMessage();
        msg.what = 8;
        msg.obj = list;
        msg.arg1 = availableInvites;
        msg.arg2 = total;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onCodeReceived(int code) {
        ChatLogger.error(TAG, "Operation Error:" + code);
        // The error code itself becomes the message's what, for the handler to interpret.
        uiHandler.sendEmptyMessage(code);
    }

    @Override
    public void onTeamLoaded(TeamCardsResult teamCardsResult) {
        Message msg = uiHandler.obtainMessage();
        // Message 7 carries the loaded settings in obj.
        msg.what = 7;
        msg.obj = teamCardsResult;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onOperationResult(TeamOperResultInfo teamOperResultInfo) {
        // A successful team operation is sent as what 9 with no payload.
        uiHandler.sendEmptyMessage(9);
    }

    /**
     * setChecked fires no click listener, so loading settings never triggers a save. Both names
     * take the server value, so a later switch save resends that name unchanged. An exception,
     * such as one from a null result, stops the update part way and is only logged.
     */
    final void showTeamSettings(TeamCardsResult teamCardsResult) {
        try {
            deleteShareSwitch.setChecked(teamCardsResult.deleteShare);
            addShareSwitch.setChecked(teamCardsResult.addShare);
            lookAllSwitch.setChecked(teamCardsResult.lookAll);
            nameText.setText(teamCardsResult.name);

            pendingName = teamName = teamCardsResult.name;
        } catch (Exception e) {
            Util.logError(TAG, e.toString());
        }
    }
}
