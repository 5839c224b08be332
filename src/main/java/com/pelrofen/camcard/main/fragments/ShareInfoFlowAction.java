/*
 * Once the pre-operation check is confirmed for the share view, shares the info-flow item in the
 * background and reports the share to InfoFlowApi.
 */
package com.pelrofen.camcard.main.fragments;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class ShareInfoFlowAction implements PreOperationDialogFragment.ResultListener {
    final MessageCenterCallback owner;
    final int viewId;
    final InfoFlowList.InfoFlowEntity entity;

    ShareInfoFlowAction(MessageCenterCallback owner, int viewId,
                        InfoFlowList.InfoFlowEntity entity) {
        this.owner = owner;
        this.viewId = viewId;
        this.entity = entity;
    }

    @Override
    public void onConfirm() {
        // Both the share and the API report are skipped when the fragment is detached (null
        // activity) or its activity is finishing, so nothing starts from a closing screen.
        if (viewId == R.id.fl_share && owner.fragment.getActivity() != null
                && !owner.fragment.getActivity().isFinishing()) {
            InfoFlowUtil.shareInBackground(owner.fragment.getActivity(), entity);
            InfoFlowApi.shareInfoFlow(entity.info_id);
        }
    }

    @Override
    public void onCancel() {

    }
}
