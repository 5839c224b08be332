/*
 * Queries the balance on the calling thread and reports through delegate.mHandler: message 7
 * first, then message 3 with the balance in arg1, then message 8 after 500 ms, even when the query
 * throws.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.mycard.CloudUtil;

class BalanceFetchTask implements Runnable {
    final CloudSettingDelegate delegate;

    BalanceFetchTask(CloudSettingDelegate cloudSettingDelegate) {
        delegate = cloudSettingDelegate;
    }

    @Override
    public void run() {
        // Removing before sending keeps at most one message 7 queued.
        delegate.mHandler.removeMessages(7);
        delegate.mHandler.sendEmptyMessage(7);
        try {
			int result = CloudUtil.queryDpsBalance(delegate.activity);
			delegate.mHandler.sendMessage(delegate.mHandler.obtainMessage(3, result, 0)); 
		} catch (Exception e) {
			e.printStackTrace();
		}
        delegate.mHandler.removeMessages(8);
        delegate.mHandler.sendEmptyMessageDelayed(8, 500L);
    }
}
