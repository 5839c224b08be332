/*
 * Defers saving an apply-for-group notification: when run, it passes the message, the fixed value
 * 12 and the stored row id to the policy's saveApplyForGroupEvent.
 */
package com.pelrofen.camcard.chat.service;

import com.pelrofen.tianshu.imhttp.notification.ApplyForGroupMsg;

class ApplyForGroupTask implements Runnable {
    final ApplyForGroupMsg msg;
    final long rowId;
    final CCIMPolicy policy;

    ApplyForGroupTask(CCIMPolicy policy, ApplyForGroupMsg msg, long rowId) {
        this.policy = policy;
        this.msg = msg;
        this.rowId = rowId;
    }

    @Override
    public void run() {
        policy.saveApplyForGroupEvent(msg, 12, rowId);
    }
}
