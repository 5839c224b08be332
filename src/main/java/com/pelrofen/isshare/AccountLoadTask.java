package com.pelrofen.isshare;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

/** On the main thread: the share apps' names and icons are loaded, so the list is shown again. */
class AccountLoadTask extends Handler {
    final ShareDialogFragment fragment;

    AccountLoadTask(ShareDialogFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        RecyclerView list = fragment.recyclerView;
        if (list != null && list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
