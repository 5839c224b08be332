/*
 * When the result succeeds, posts a DismissRunnable at the front of the fragment's handler queue,
 * reaching the fragment through the owning CheckPermissionRunnable; a failed result does nothing.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import com.pelrofen.camcard.discoverymodule.utils.FindActivityUtil;

class DismissOnSuccessCallback implements FindActivityUtil.ResultListener {
    final CheckPermissionRunnable owner;

    DismissOnSuccessCallback(CheckPermissionRunnable c) {
        owner = c;
    }

    @Override
    public void onResult(boolean succeed) {
        if (succeed) {
            owner.fragment.handler.postAtFrontOfQueue(new DismissRunnable(this));
        }
    }
}
