/*
 * Runs fullyCreateGroup for the activity's group and room ids off the handler's thread and
 * discards its boolean result; message 23 starts it.
 */
package com.pelrofen.camcard.cardexchange.activitys;

class RoomJoinThread extends Thread {
    final RoomHandler handler;

    RoomJoinThread(RoomHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.fullyCreateGroup(handler.activity.groupId, handler.activity.roomId);
    }
}
