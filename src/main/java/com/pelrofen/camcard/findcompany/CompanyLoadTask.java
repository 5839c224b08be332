package com.pelrofen.camcard.findcompany;

import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.tianshu.enterpriseinfo.CHCompanyList;

/**
 * Loads the company list on a background thread and reports to the screen's handler: 101 when
 * the request starts, 102 when the answer is in, then 100 with the list, or 103 without a network
 * or answer.
 */
class CompanyLoadTask implements Runnable {
    final CHCompanyListActivity activity;

    CompanyLoadTask(CHCompanyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!Util.isNetworkAvailable(activity)) {
            activity.handler.sendEmptyMessage(103);
            return;
        }
        activity.handler.sendEmptyMessage(101);
        CHCompanyList list = CardServiceApi.fetchCompanyList(0);
        activity.handler.sendEmptyMessage(102);
        if (list.ret == 0) {
            activity.handler.sendMessage(Message.obtain(activity.handler, 100, list));
        } else {
            activity.handler.sendEmptyMessage(103);
        }
    }
}
