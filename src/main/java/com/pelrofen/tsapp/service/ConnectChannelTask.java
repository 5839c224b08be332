/*
 * Runnable that connects one channel through the shared message center, first installing the
 * service's session as the policy object when the task is marked temporary.
 */
package com.pelrofen.tsapp.service;

import com.pelrofen.camcard.Util;
import com.pelrofen.issocket.ISSocketMessageCenter;

class ConnectChannelTask implements Runnable {

    final ChannelService service;
    final boolean isTemp;
    final String channel;

    ConnectChannelTask(ChannelService service,boolean isTemp,String channel) {
        this.service = service;
        this.isTemp = isTemp;
        this.channel = channel;
    }

    @Override
    public void run() {
        try {
            if (isTemp) {
                ISSocketMessageCenter.messageCenter().setPolicyObject(service.session);
                Util.d("ChannelService", "start Channel Temp");
            }
            // Any exception from the message center is printed and swallowed, so a failed connect
            // does not end the thread running the task.
            ISSocketMessageCenter.messageCenter().connectChannel(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
