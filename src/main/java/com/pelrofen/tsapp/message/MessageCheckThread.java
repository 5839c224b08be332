/*
 * Background thread that brings the local message store up to date with the server for one
 * CamCardPolicy. It works out a start index from the locally saved count and the server's counts.
 * It then fetches windows from that index, lets the policy handle each batch and saves the index
 * the policy returns as the new local count. The policy's isChecking flag is set at the start of
 * run and cleared at the end.
 */
package com.pelrofen.tsapp.message;

import app.util.AppUtils;

import com.pelrofen.camcard.Util;

/**
 * Pulls messages in pages of 64 until the server returns an error, an empty page or a page
 * without a positive message index.
 */
class MessageCheckThread extends Thread {

    final CamCardPolicy policy;

    MessageCheckThread(CamCardPolicy policy){
        this.policy = policy;
    }

    @Override
    public void run() {
        this.policy.isChecking = true;

        int localMsgCount = this.policy.getLocalMsgNumber();
        Util.d("CamCardPolicy", "local msg number " + localMsgCount);
        // Look-back window, in seconds, for the getMsgNumber query. With no local messages, a
        // shorter window of 60*60*25 seconds is used.
        int timeInterval = 15768000;
        if(localMsgCount<=0) {
            timeInterval = 60*60*25;
        }
        long currentTime = System.currentTimeMillis()/1000;
        CamCardPolicy.MsgNumber msgNumber = this.policy.getMsgNumber(currentTime - timeInterval);

        // Clamps the start index to at least msg_num_by_time and at most msg_num. For example,
        // local 10, by-time 30 and total 25 give 30, then 25.
        if(localMsgCount < msgNumber.msg_num_by_time) {
            localMsgCount = msgNumber.msg_num_by_time;
        }

        if(localMsgCount > msgNumber.msg_num) {
            localMsgCount = msgNumber.msg_num;
        }


        int msg_num = 64;
        boolean isQueryFinish = false;

        do {
            // Requests indexes from localMsgCount to localMsgCount + 64.
            CamCardPolicy.TSMsgJson messages = this.policy.getMessages(localMsgCount, msg_num + localMsgCount);
            Util.d("CamCardPolicy", "checkMessage " + messages.ret + " " + messages.msg + " " + messages.data);
            if (messages.ret == 0 && messages.data != null && messages.data.length > 0) {
                AppUtils.logBuilderInt(AppUtils.newBuilderOf("checkMessage count:"), messages.data.length, "CamCardPolicy");
                int localMsgIndex = this.policy.handleMessages(messages.data);
                // Only a positive index is saved and becomes the next start; zero or less ends the
                // loop after this batch.
                if (localMsgIndex > 0) {
                    this.policy.saveLocalMsgNumber(localMsgIndex);
                    localMsgCount = localMsgIndex;
                }
                isQueryFinish = localMsgIndex > 0;
            } else {
                isQueryFinish = false;
            }
        } while (isQueryFinish);

        this.policy.isChecking = false;
    }
}
