/*
 * Hosts the user's own info-flow list fragment and passes events to it. onCreate builds the
 * fragment, and the other callbacks reach it through the infoFlowFragment field. Share actions go
 * out both locally and to the server. IM progress reports drive two paths: a kicked-off value of 1
 * shows a one-at-a-time dialog, and a value of 0 reloads the list only if it is empty.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.view.InfoTypeDialogFragment;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList.InfoFlowEntity;

/**
 * The signed-in user's own info flow: an InfoFlowListFragment of type 2 (the "me" cache and
 * timeline). The create action picks a post type and opens CreatedInfoFlowActivity; its result
 * (request code 256) goes on to the list, which reloads.
 */
public class MyInfoFlowList extends ActionBarActivity implements
        InfoFlowListFragment.InfoFlowActionListener, ProgressCallback {

    /**
     * Set in onCreate before the transaction is committed; the null checks in the callbacks guard
     * against calls that arrive while it is still unset.
     */
    InfoFlowListFragment infoFlowFragment;

    /** True while the kicked-off dialog is shown, so it is shown once at a time. */
    boolean isDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_flow_list);

        // The channel service is started only while IM is offline.
        if (!CCIMPolicy.isOnline()) {
            GroupHeadUtil.startChannelService(this);
        }

        // The INFOFLOW_TYPE argument of 2 must be in the bundle before the transaction, so the
        // fragment has it when it is created.
        InfoFlowListFragment fragment = new InfoFlowListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("INFOFLOW_TYPE", 2);
        fragment.setArguments(arguments);
        infoFlowFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment already sits in the container, so running onCreate
        // again leaves a single list.
        ft.replace(R.id.rl_my_infoflow, infoFlowFragment, "MyInfoFlowList_infoflow");
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (infoFlowFragment != null) {
            // Every result is passed on unfiltered, and the fragment decides which request codes
            // it acts on.
            infoFlowFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateAction(int id) {
        // The id is ignored, so every create action opens the same type picker.
        InfoTypeDialogFragment.newInstance(new MyInfoFlowTypeSelectListener(this))
                .show(getSupportFragmentManager(), "MyInfoFlowList_type");
    }

    @Override
    public void onViewAction(int id) {
    }

    @Override
    public void onEntityAction(int action, InfoFlowEntity entity) {
        // The entity is shared locally in the background and its info_id is reported to the
        // server; entity must not be null, because info_id is read from it.
        InfoFlowUtil.shareInBackground(this, entity);
        InfoFlowApi.shareInfoFlow(entity.info_id);
    }

    @Override
    public void onEntityViewAction(int action, InfoFlowEntity entity, View view) {
    }

    @Override
    public void onEntityUserAction(int action, InfoFlowEntity entity, ContactInfo contactInfo) {
    }

    @Override
    public void onLinkAction(int action, String text1, String text2, String text3) {
    }

    @Override
    public void onHostRefresh() {
        if (infoFlowFragment != null) {
            infoFlowFragment.refreshFromHost();
        }
    }

    @Override
    public void onProgress(String key, int value) {
        // Only the "IM" key is handled, and progress for any other key is ignored.
        if (!TextUtils.equals(key, "IM")) {
            return;
        }
        // IM kicked off: ask to sign in again (a sync) or leave the list.
        if (value == 1 && !isDialogShowing) {
            // The flag is set before the dialog is shown, so a second value of 1 that arrives
            // while it is still true shows nothing more.
            isDialogShowing = true;
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.c_im_kickoff_dialog_title);
            // Not cancelable, so the user must choose between signing in again and leaving.
            ab.setCancelable(false);
            ab.setMessage(R.string.cc_670_tips_infoflow_kickoff);
            ab.setPositiveButton(R.string.ok_button, new ClearHistoryClickListener(this));
            ab.setNegativeButton(R.string.cancle_button, new MyInfoFlowListFinishListener(this));
            AppUtils.showDialogOnDismiss(ab, new DismissResetListener(this));
        } else if (value == 0 && infoFlowFragment != null && infoFlowFragment.isListEmpty()) {
            // Only an empty list is refreshed when IM reports 0, so a list that already has
            // entries is not reloaded.
            infoFlowFragment.refreshFromHost();
        }
    }
}
