/*
 * Handles a tap by reporting event 120013 and resolving contact info for the entity's user. It
 * then shows the "prepare" dialog fragment, passing that contact info, a check-all flag and the
 * tapped view's id as arguments.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import app.util.AppUtils;

class PrepareContactDialogListener implements View.OnClickListener {

    final InfoFlowDetailInfoActivity activity;

    PrepareContactDialogListener(InfoFlowDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InfoFlowUtil.reportInfoFlowEvent(activity, 120013, activity.entity);

        // Lookup order: first the entity's own user info, then a local lookup by user id, and
        // finally a new ContactInfo holding only the user id. The dialog therefore always receives
        // a non-null contact.
        ContactInfo contactInfo = activity.entity.getUserInfo();
        if (contactInfo == null) {
            contactInfo = InfoFlowUtil.getLocalContactInfo(v.getContext(), activity.entity.getUserId());
        }
        if (contactInfo == null) {
            contactInfo = new ContactInfo(null);
            contactInfo.setUserId(activity.entity.getUserId());
        }

        // true no action check to contact info
        boolean noAction = false;
        DialogFragment newFragment = (DialogFragment) AppUtils.createFragment(
                1, 1 + 5);
        Bundle param = new Bundle();
        // Bundle keys must match exactly, so whatever reads this argument must use this same
        // spelling.
        param.putBoolean("EXTRA_ACTION_CHECk_ALL", noAction);
        param.putSerializable("InfoFlowDetailInfoActivity.EXTRA_CONTACTINFO_BACK_DIALOG", contactInfo);
        param.putInt("EXTRA_ACTION_ID", v.getId());
        newFragment.setArguments(param);
        newFragment.show(activity.getSupportFragmentManager(),
                "InfoFlowDetailInfoActivity_prepare");
    }
}
