/*
 * Refreshes the gray-test settings through TempPolicy.throttledRefresh and tells PeopleFragment
 * whether to show the toolbox. It does this with message 18 on the fragment's handler, carrying a
 * Boolean in obj, and then marks grayTestLoaded.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Context;
import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.GrayTestInfo;
import com.pelrofen.tmpmsg.TempPolicy;

class GrayTestRunnable implements Runnable {
    private final PeopleFragment fragment;

    public GrayTestRunnable(PeopleFragment cardListFragment) {
        this.fragment = cardListFragment;
    }

    @Override
    public void run() {
        Context context = fragment.getContext();
        // A detached fragment has no context; the method returns then and grayTestLoaded stays as
        // it was.
        if (context == null) {
            return;
        }

        GrayTestInfo info = TempPolicy.throttledRefresh();
        Message message = Message.obtain();
        message.what = 18;
        // The toolbox is turned off when the flag is null or "1", or when the user is logged out,
        // and then toolboxUrl is cleared.
        if (info.getForbidToolBox() == null || "1".equals(info.getForbidToolBox())
                || Util.isNotLoggedIn(context)) {
            message.obj = false;
            fragment.toolboxUrl = null;
        } else {
            message.obj = true;
            fragment.toolboxUrl = info.getCardExportLink();
            PeopleFragment.applyGrayTest(fragment, info.getCardExportText());
        }
        // toolboxUrl is set before the message is sent, so the handler sees the value for this
        // result.
        fragment.handler.sendMessage(message);
        fragment.grayTestLoaded = true;
    }
}
