/*
 * Runnable that, when run, asks the ChannelService to start its stored channel, passing null as
 * the second argument.
 */
package com.pelrofen.tsapp.service;

class ChannelStartTask implements Runnable {

    final ChannelService service;
    final String channel;

    ChannelStartTask(ChannelService service,String channel) {
        this.service = service;
        this.channel = channel;
    }

    @Override
    public void run() {
        service.startChannel(channel,null);
    }
}
