/*
 * Receives the reply picked in FastReplyDialogFragment and logs its type. It then acts on the
 * message and row of the FastReplyClickListener reached through authCallback.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import com.pelrofen.camcard.discoverymodule.fragments.FastReplyDialogFragment;
import com.pelrofen.logagent.LogAgent;

class FastReplyTypeListener implements FastReplyDialogFragment.FastReplyListener {

    private final FastReplyAuthCallback authCallback;

    FastReplyTypeListener(FastReplyAuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onReply(int type, String content) {
        LogAgent.action("CCPMReceiveList", "CCPMReceiveList_fastreplytype",
                LogAgent.json().add("type", type).get());
        // Types 1 and 2 open the chat with the chosen content. Type 3 runs MarkPrivateMsgTask without
        // opening a chat. Any other type is only logged.
        if (type == 1) {
            // Both chat branches pass true as the fourth argument, whereas ReplyDetailAuthCallback
            // passes false.
            authCallback.listener.holder.activity.openChat(authCallback.listener.data,
                    1, content, true, authCallback.listener.position);
        } else if (type == 2) {
            authCallback.listener.holder.activity.openChat(authCallback.listener.data,
                    2, content, true, authCallback.listener.position);
        } else if (type == 3) {
            // MarkPrivateMsgTask is an inner class of the activity, so it is built with the
            // activity.new form.
            authCallback.listener.holder.activity.new MarkPrivateMsgTask(
                    authCallback.listener.data, authCallback.listener.position).execute();
        }
    }
}
