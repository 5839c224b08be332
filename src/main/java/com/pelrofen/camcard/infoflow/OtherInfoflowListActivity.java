/*
 * Shows another user's info-flow list and handles the actions taken on its entries. onCreate reads
 * the user id, source type and display name from the intent and puts an InfoFlowListFragment into
 * the layout, and the fragment reports taps back through the listener methods. Each tap shows the
 * same dialog fragment with an action id (101 for a user, 100 for the like control, 102 for
 * sharing) plus the entry. onBundle branches on those same ids and reads back the same keys.
 * clickedView is the one piece of state shared between a tap and its onBundle branch.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.callback.BundleListener;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList.InfoFlowEntity;

public class OtherInfoflowListActivity extends ActionBarActivity implements
        InfoFlowListFragment.InfoFlowActionListener, BundleListener, ProgressCallback,
        InfoFlowListFragment.HeaderViewHost {

    InfoFlowListFragment infoFlowFragment;

    boolean kickoffShown = false;

    /**
     * onCreate reports an event when EXTRA_FROM_TYPE equals this value. A missing extra defaults
     * to -1, which never matches.
     */
    public static int fromType = 1;
    private String friendshipName;

    /**
     * Set by onEntityViewAction and read by the like branch of onBundle, so that branch expects a
     * view tap to come first. It holds only the most recently tapped view.
     */
    View clickedView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        
        setContentView(R.layout.activity_my_info_flow_list);
        
        String userId = getIntent().getStringExtra("EXTRA_USER_ID");
        int subType = getIntent().getIntExtra("EXTRA_FROM_TYPE", -1);
        friendshipName = getIntent().getStringExtra("EXTRA_FRIEND_SHIP_NAME");
        // An empty or missing name falls back to a string resource, so the tip in onCreateView
        // always has a name to format.
        if(TextUtils.isEmpty(friendshipName))
            friendshipName = getString(R.string.cc_info_1_2_other);
        
        if (subType == fromType) {
            InfoFlowUtil.reportInfoFlowEvent(this, 110103, null);
        }
        
        // Starts the channel service only when CCIMPolicy reports that it is not online.
        if (!CCIMPolicy.isOnline()) {
            GroupHeadUtil.startChannelService(this);
        }
        
        InfoFlowListFragment fragment = new InfoFlowListFragment();
        
        Bundle arguments = new Bundle();
        // These three values are the fragment's only arguments. The sub type is passed on as read,
        // including the -1 default.
        arguments.putInt("INFOFLOW_TYPE", 3);
        arguments.putInt("INFOFLOW_SUB_TYPE", subType);
        arguments.putString("INFOFLOW_USERID", userId);
        fragment.setArguments(arguments);

        // The field lets onBundle and onProgress reach the fragment later. replace swaps out any
        // fragment already in the container.
        infoFlowFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.rl_my_infoflow, infoFlowFragment,
                "OtherInfoflowListActivity_infoflow");
        ft.commit();
    }

    @Override
    public void onCreateView(View layout) {
        // Called with the fragment's layout. It fills the no-content tip with the display name and
        // hides the send-card view inside it.
        View llNoNet = layout.findViewById(R.id.ll_no_net_warm_tip);
        TextView tip = llNoNet.findViewById(R.id.no_public_tv);
        tip.setText(getString(R.string.cc_info_1_2_no_public, friendshipName));
        View sendCard = llNoNet.findViewById(R.id.send_card);
        sendCard.setVisibility(View.GONE);
    }

    @Override
    public void onCreateAction(int imageResId) {
    }

    @Override
    public void onViewAction(int message) {
    }

    @Override
    public void onEntityUserAction(int userIndex, InfoFlowEntity entity,
            ContactInfo userInfo) {
        // Action 101 carries the contact and the entry, and leads to the chat branch of onBundle.
        DialogFragment fragment = (DialogFragment) AppUtils.createFragment(1, 6);
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_CONTACTINFO_BACK_DIALOG", userInfo);
        args.putInt("EXTRA_ACTION_ID", 101);
        args.putSerializable("EXTRA_INFOFOLW_ENTITY", entity);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(),
                "OtherInfoflowListActivity_prepare");
    }

    @Override
    public void onEntityViewAction(int viewActionID, InfoFlowEntity entity,
            View clickView) {
        this.clickedView = clickView;
        DialogFragment fragment = (DialogFragment) AppUtils.createFragment(1, 6);
        Bundle args = new Bundle();
        args.putInt("EXTRA_ACTION_ID", 100);
        args.putSerializable("EXTRA_INFOFOLW_ENTITY", entity);
        // The tapped view's tag must be an Integer position, or this cast fails. The position
        // travels with the dialog so onBundle can compare it with the view afterwards.
        args.putInt("EXTRA_POSITION", (Integer) clickView.getTag());
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(),
                "OtherInfoflowListActivity_prepare");
    }

    @Override
    public void onEntityAction(int actionId, InfoFlowEntity entity) {
        // Action 102 carries only the entry and leads to the share branch of onBundle.
        DialogFragment fragment = (DialogFragment) AppUtils.createFragment(1, 6);
        Bundle args = new Bundle();
        args.putInt("EXTRA_ACTION_ID", 102);
        args.putSerializable("EXTRA_INFOFOLW_ENTITY", entity);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(),
                "OtherInfoflowListActivity_prepare");
    }

    @Override
    public void onLinkAction(int actionId, String cardId, String logoUrl,
                             String imagePath) {
        
    }
    
    @Override
    public void onBundle(int actionId, Bundle args) {
        boolean like;
        if (actionId == 101) {
            ContactInfo userInfo = (ContactInfo) args
                    .getSerializable("EXTRA_CONTACTINFO_BACK_DIALOG");
            InfoFlowEntity entity = (InfoFlowEntity) args
                    .getSerializable("EXTRA_INFOFOLW_ENTITY");
            // Looks up the chat session for the entry's author and opens the chat screen with the
            // contact, session and entry. It then posts a comment call for the entry id.
            long sessionId = ChatHelper.getSessionId(this, entity.uid);
            Intent intent = new Intent(this, ChatsDetailFragment.Activity.class);
            intent.putExtra("EXTRA_CARD_INFO", userInfo);
            intent.putExtra("EXTRA_SESSION_TYPE", 0);
            intent.putExtra("EXTRA_SESSION_ID", sessionId);
            intent.putExtra("EXTRA_INFO_FLOW_ITEM",
                    entity);
            startActivity(intent);
            InfoFlowApi.postComment(entity.info_id);
        } else if (actionId == 100) {
            InfoFlowEntity entity = (InfoFlowEntity) args
                    .getSerializable("EXTRA_INFOFOLW_ENTITY");
            // Toggles the like locally before posting it. With click_reliable 1 and reliable_num
            // 5, the entry becomes 0 and 4 and like is false. With 0 and 5, it becomes 1 and 6 and
            // like is true.
            if (entity.click_reliable == 1) {
                like = false;
                entity.click_reliable = 0;
                entity.reliable_num--;
            } else {
                like = true;
                entity.click_reliable = 1;
                entity.reliable_num++;
            }
            
            int position = args.getInt("EXTRA_POSITION");
            
            InfoFlowApi.postInfoFlowLike(entity.info_id, like);
            // The count is redrawn only if the last tapped view still carries the position saved
            // when the dialog opened. Otherwise the view is left unchanged.
            if ((Integer) clickedView.getTag() == position) {
                infoFlowFragment.bindGoodCount(clickedView, entity);
            } 
        } else if (actionId == 102) {
            InfoFlowEntity entity = (InfoFlowEntity) args
                    .getSerializable("EXTRA_INFOFOLW_ENTITY");
            // Shares the entry in the background and reports the share for its id.
            InfoFlowUtil.shareInBackground(this, entity);
            InfoFlowApi.shareInfoFlow(entity.info_id);
        }
    }

    @Override
    public void onTimeout(int actionId) {
    }

    @Override
    public void onProgress(String key, int value) {
        // Value 1 for key IM shows a non-cancelable dialog. kickoffShown is set before the dialog
        // is built and is never reset here, so the dialog appears at most once per activity
        // instance.
        if (TextUtils.equals(key, "IM")
                && value == 1) {
            if (!kickoffShown) {
                kickoffShown = true;
                AlertDialog.Builder ab = new AlertDialog.Builder(
                        this);
                ab.setTitle(R.string.c_im_kickoff_dialog_title);
                ab.setCancelable(false);
                ab.setMessage(R.string.cc_670_tips_infoflow_kickoff);
                // OK and Cancel each go to a separate listener built on this activity, and a third
                // listener is attached for dismissal.
                ab.setPositiveButton(R.string.ok_button, new OtherInfoflowChatClickListener(this));
                ab.setNegativeButton(R.string.cancle_button, new OtherInfoflowFinishListener(this));
                AppUtils.showDialogOnDismiss(ab, new OtherInfoflowDismissListener(this));
            }
        } else if (TextUtils.equals(key, "IM")
                && value == 0) {
            // Value 0 for IM reloads the list only when the fragment exists and its list is
            // currently empty.
            if (infoFlowFragment != null
                    && infoFlowFragment.isListEmpty()) {
                infoFlowFragment.refreshFromHost();
            }
        }
    }

    @Override
    public void onHostRefresh() {
        
    }
}
