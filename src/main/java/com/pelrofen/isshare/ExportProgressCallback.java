package com.pelrofen.isshare;

import android.content.Intent;
import android.view.View;

/**
 * A tap on a share app: a customised action is first handed to the caller's onCustomShare (its app
 * id and title), which fills the shared data; then the action shares, and its intent, if any, is
 * started for request 1001 (onActivityResult reports the result).
 */
class ExportProgressCallback implements View.OnClickListener {
    final ShareDialogFragment fragment;

    ExportProgressCallback(ShareDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof Integer) || (Integer) tag >= fragment.shareActions.size()) {
            return;
        }
        ShareAction action = fragment.shareActions.get((Integer) tag);
        fragment.selectedAction = action;
        if (action.isCustomized() && fragment.listener != null) {
            fragment.listener.onCustomShare(action.getAppId(), fragment.sharedData, action.title);
        }
        Intent intent = action.share(fragment.getActivity(), fragment.sharedData);
        if (intent != null) {
            fragment.startActivityForResult(intent, 1001);
        } else if (action.isCustomized()) {
            fragment.dismiss();
        }
    }
}
