/*
 * Handles a tap on the detail screen's action view. It does nothing when the current user's id
 * equals the entity's uid, and shows a toast and stops when offline. Otherwise it disables the
 * action view, reports event 120011 and shows a "prepare" dialog fragment with the tapped view's
 * id as its argument.
 */
package com.pelrofen.camcard.infoflow;



import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.ChatHelper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;

class ActionClickListener implements View.OnClickListener{

    final InfoFlowDetailInfoActivity activity;

    ActionClickListener(InfoFlowDetailInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.equals treats two nulls as equal, so the tap is also ignored when both ids are
        // null.
        if(TextUtils.equals(ChatHelper.getUserId(), activity.entity.uid)){
            return;
        }

        if (!ChatMediaUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.c_global_toast_network_error,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // From here on, further taps on the action view are blocked, and nothing in this listener
        // makes it clickable again.
        activity.actionView.setClickable(false);

        InfoFlowUtil.reportInfoFlowEvent(activity, 120011, activity.entity);
        // Unlike the other prepare listeners, the dialog comes from the chat provider rather than
        // AppUtils.
        DialogFragment newFragment = (DialogFragment) ChatCallbackHolder.getInstance().getCallbacks().createFragment(1, 1 + 5);
        Bundle param = new Bundle();
        param.putInt("EXTRA_ACTION_ID", v.getId());
        newFragment.setArguments(param);
        newFragment.show(activity.getSupportFragmentManager(),
                "InfoFlowDetailInfoActivity_prepare");
    }
}
