package com.pelrofen.tsapp.message;

import com.pelrofen.camcard.Util;

class MessageSyncThread extends Thread {
    final CamCardPolicy policy;

    MessageSyncThread(CamCardPolicy policy) {
        this.policy = policy;
    }

    public void run() {
        policy.isCheckingMessage = true;
        int i = policy.getLocalMsgNumber();
        Util.d("CamCardPolicy", "local msg number " + i);

        // look back 25 hours without local messages, otherwise half a year
        long t = System.currentTimeMillis() / 1000L;
        t -= i > 0 ? 15768000 : 90000;
        // Start at the later of the server's time-based count and the locally saved number, capped
        // at msg_num; e.g. local 10, by-time 5, total 100 gives start 10.
        CamCardPolicy.MsgNumber mn = policy.getMsgNumber(t);
        int start = mn.msg_num_by_time;
        if(i >= start){
            start = i;
        }
        start = Math.min(start, mn.msg_num);
        int end, count;
        // Requests 64 at a time and repeats while the server returns a non-empty batch and
        // handleMessages returns a positive number, which start advances to.
        do {
            end = start + 64;
            CamCardPolicy.TSMsgJson tsmj = policy.getMessages(start, end);
            Util.d("CamCardPolicy", "checkMessage " + tsmj.ret + " " + tsmj.msg + " " + tsmj.data);
            count = 0;
            if(tsmj.ret == 0 && tsmj.data != null && tsmj.data.length > 0) {
                Util.d("CamCardPolicy", (new StringBuilder()).append("checkMessage count:").append(tsmj.data.length).toString());
                int endl = policy.handleMessages(tsmj.data);
                if(endl > 0) {
                    start = endl;
                    policy.saveLocalMsgNumber(endl);
                    count = 1;
                }
            }
        } while(count != 0);
        policy.isCheckingMessage = false;
    }
}
