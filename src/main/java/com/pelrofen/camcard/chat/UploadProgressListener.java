package com.pelrofen.camcard.chat;

import com.pelrofen.tianshu.imhttp.GroupApi;

class UploadProgressListener
    implements GroupApi.ResultCallback
{

    final ChatsDetailFragment.MessageSendTask fragment;

    UploadProgressListener(ChatsDetailFragment.MessageSendTask messagesendtask)
    {
        fragment = messagesendtask;
    }

    @Override
    public void onResult(int i)
    {
        // Each progress value is posted to the task's handler, so the update runs on that
        // handler's thread.
        fragment.handler.post(new ChatsDetailProgressRunnable(fragment, i));
    }
}
