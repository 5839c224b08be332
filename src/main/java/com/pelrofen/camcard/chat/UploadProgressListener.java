/*
 * Forwards upload progress to the send task's handler, posting one ChatsDetailProgressRunnable per
 * update so each percentage is applied on that handler's thread.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.tianshu.imhttp.GroupApi;

class UploadProgressListener
    implements GroupApi.ResultCallback
{

    final ChatsDetailFragment.MessageSendTask task;

    UploadProgressListener(ChatsDetailFragment.MessageSendTask messagesendtask)
    {
        task = messagesendtask;
    }

    @Override
    public void onResult(int percent)
    {
        task.handler.post(new ChatsDetailProgressRunnable(task, percent));
    }
}
