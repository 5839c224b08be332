package com.pelrofen.isshare;

import android.content.Intent;
import android.view.View;

/**
 * A tap on a share app: a customised action is handed to the caller's onCustomShare; any other
 * builds its share intent, started for request 1001 (onActivityResult reports the result).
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
        if (action.isCustomized()) {
            if (fragment.listener != null) {
                fragment.listener.onCustomShare(action.title, fragment.sharedData, action.getAppId());
            }
            fragment.dismiss();
            return;
        }
        Intent intent = action.share(fragment.getActivity(), fragment.sharedData);
        if (intent != null) {
            fragment.startActivityForResult(intent, 1001);
        }
    }
}
