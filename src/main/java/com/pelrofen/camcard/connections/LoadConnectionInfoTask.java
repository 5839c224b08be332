/*
 * Background job that syncs connection info from the server for ConnectionEntryFragment. When the
 * fragment's needsRefresh flag is false, it posts the result to the fragment's handler.
 * updateConnectionInfo then runs on that handler's thread instead of this one.
 */
package com.pelrofen.camcard.connections;

import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.tianshu.connection.ConnectionEntryInfo;

class LoadConnectionInfoTask implements Runnable {

    final ConnectionEntryFragment fragment;

    LoadConnectionInfoTask(ConnectionEntryFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        ConnectionEntryInfo entryInfo;
        entryInfo = ConnectionUtils.syncConnectionInfo(fragment.getActivity(), true);

        if (!fragment.needsRefresh) {
            fragment.handler.post(new PostEntryUpdateTask(this, entryInfo));
        }
    }
}
