/*
 * Click handler on the detail screen, for an entity not owned by the current chat user. It checks
 * the network and either shows an error toast, or disables the like button, reports an event and
 * shows the shared prepare dialog with the clicked view's id. Clicks on the user's own entity do
 * nothing.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;

class NetworkCheckedClickListener implements android.view.View.OnClickListener {
    final InfoFlowDetailInfoActivity activity;

    NetworkCheckedClickListener(InfoFlowDetailInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // TextUtils.equals is null-aware, so a null user id and a null uid count as equal and also
        // skip the dialog.
        if(!TextUtils.equals(ChatHelper.getUserId(), activity.entity.uid)) {
            if(!ChatMediaUtils.isNetworkAvailable(activity))
                Toast.makeText(activity, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            else {
                // The like button is made unclickable before the dialog opens; nothing in this
                // listener turns it back on.
                activity.likeButton.setClickable(false);
                InfoFlowUtil.reportInfoFlowEvent(activity, 120011, activity.entity);
                // The fragment comes from the ChatCallbackHolder callbacks here, not from AppUtils
                // as in the other two dialog listeners.
                DialogFragment dialogfragment = (DialogFragment)ChatCallbackHolder.getInstance().getCallbacks().createFragment(1, 6);
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_ACTION_ID", view.getId());
                dialogfragment.setArguments(bundle);
                dialogfragment.show(activity.getSupportFragmentManager(), "InfoFlowDetailInfoActivity_prepare");
            }
        }
    }
}
