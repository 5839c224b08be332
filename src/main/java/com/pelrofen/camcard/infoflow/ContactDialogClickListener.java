/*
 * Opens the shared prepare dialog on the detail screen with the entity's user contact attached. It
 * reports an event for the activity's entity, resolves a ContactInfo, then shows a DialogFragment
 * from AppUtils.createFragment. The dialog's arguments carry that contact and the clicked view's
 * id.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import app.util.AppUtils;

class ContactDialogClickListener implements android.view.View.OnClickListener {
    final InfoFlowDetailInfoActivity activity;

    ContactDialogClickListener(InfoFlowDetailInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        InfoFlowUtil.reportInfoFlowEvent(activity, 120013, activity.entity);
        // The contact is resolved in three tiers: the entity's own user info, else the locally
        // stored contact for the entity's user id, else a new ContactInfo holding only that user
        // id, so the dialog never gets a null contact.
        com.pelrofen.tianshu.infoflow.ContactInfo contactinfo = activity.entity.getUserInfo();
        if(contactinfo == null)
            contactinfo = InfoFlowUtil.getLocalContactInfo(view.getContext(), activity.entity.getUserId());
        if(contactinfo == null) {
            contactinfo = new com.pelrofen.tianshu.infoflow.ContactInfo(null);
            contactinfo.setUserId(activity.entity.getUserId());
        }
        DialogFragment dialogfragment = (DialogFragment)AppUtils.createFragment(1, 6);
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_ACTION_CHECk_ALL", false);
        bundle.putSerializable("InfoFlowDetailInfoActivity.EXTRA_CONTACTINFO_BACK_DIALOG", contactinfo);
        bundle.putInt("EXTRA_ACTION_ID", view.getId());
        dialogfragment.setArguments(bundle);
        // Shown under the same tag that PrepareDialogClickListener and NetworkCheckedClickListener
        // use.
        dialogfragment.show(activity.getSupportFragmentManager(), "InfoFlowDetailInfoActivity_prepare");
    }
}
