/*
 * Records the share target string under event code 201212 only when the share was an invite; for
 * any other share it does nothing.
 */
package com.pelrofen.webview;

import com.pelrofen.log.LogAgent2;

class ShareLogTask implements Runnable {
    final ShareCallback owner;
    final String message;

    ShareLogTask(ShareCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        if (owner.isInvite) {
            LogAgent2.record(201212, message);
        }
    }
}
