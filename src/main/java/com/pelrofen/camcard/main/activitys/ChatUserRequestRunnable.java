/*
 * Runnable that sends one chat message to the activity's current uid through the messaging API.
 * Only when sendMessage returns normally does it append the same text to the activity's messages
 * list.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.message.MessageModule;
import com.pelrofen.tianshu.message.MsgClientSendMsgReq;
import com.pelrofen.tianshu.message.data.CmdMessage;

class ChatUserRequestRunnable implements Runnable {
    final ChatActivity activity;
    final String message;

    ChatUserRequestRunnable(ChatActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Any exception, from the token lookup through the send, is printed and dropped, so
        // messages gets nothing for a failed send.
        try {
            MessageModule mod = MessageModule.getInstance("CamCard");
            String token = ((BcrApplication) activity.getApplication())
                    .getAccountToken();
            CmdMessage msg = new CmdMessage(null, message);

            MsgClientSendMsgReq req = new MsgClientSendMsgReq("CamCard",
                    token,
                    "Type:1\nFrom:10000000\nTo:" + activity.uid + "\nTitle:hi\nBody:how are you\n",
                    activity.uid);

            ChatActivity.FixedMessage cmsg = new ChatActivity.FixedMessage(message);

            // uid is read when run executes, so if uid changes after the runnable is created, the
            // message goes to the new value.
            TianShuAPI.sendMessage(activity.uid, cmsg);
            activity.messages.add(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
