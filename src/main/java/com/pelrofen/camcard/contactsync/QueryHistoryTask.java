/*
 * Fetches the backup history list on a worker thread and hands it to ContactSyncHistoryActivity.
 * On success it posts a Runnable so histories, which the adapter holds, is changed only on the
 * handler's thread, and then it sends message 1. Every other outcome sends 6.
 */
package com.pelrofen.camcard.contactsync;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.contactsync.ContactHistoryBean;

import java.util.Arrays;

class QueryHistoryTask implements Runnable {
    final ContactSyncHistoryActivity activity;

    QueryHistoryTask(ContactSyncHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //查询备份历史
        try {
            final ContactHistoryBean bean = JSON.parseObject( TianShuAPI.queryContactHistory( "" ), ContactHistoryBean.class );
            // All four checks must pass, so a total of 0 sends 6 even if the array has items. A
            // null data field throws into the catch, which also sends 6.
            if (bean != null && bean.ret == 0 && bean.data.history_list != null && bean.data.total > 0) {
                Log.e( activity.TAG, "history size:" + bean.data.history_list.length );
                // The list is the adapter's own, so it is changed on the handler's thread rather
                // than this worker thread, where it could race with row binding.
                activity.handler.post( new Runnable() {
                    @Override
                    public void run() {
                        activity.histories.clear();
                        activity.histories.addAll( Arrays.asList( bean.data.history_list ) );
                        activity.handler.sendEmptyMessage( 1 );
                    }
                } );
            } else {
                activity.handler.sendEmptyMessage( 6 );
            }
        } catch (Exception e) {
            activity.handler.sendEmptyMessage( 6 );
            Util.error( activity.TAG, e.toString() );
            e.printStackTrace();
        }
    }
}
