package com.pelrofen.camcard.infoflow;

import android.content.Intent;
import android.view.View;

/** A tap on the user's latest post opens the list of that user's posts. */
class NotificationBinder implements View.OnClickListener {
    final InfoFlowFragment fragment;

    NotificationBinder(InfoFlowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), OtherInfoflowListActivity.class);
        intent.putExtra("EXTRA_USER_ID", fragment.userId);
        intent.putExtra("EXTRA_FROM_TYPE", OtherInfoflowListActivity.fromType);
        fragment.startActivity(intent);
    }
}
