package com.pelrofen.tianshu.message;

import java.io.BufferedReader;

/**
 * A message of the cloud message service: its type, time, id, sender and receiver, and the
 * channel it travels on. format gives its body as sent ("Key:value" lines).
 */
public abstract class Message {

    public int type;
    public long ts;
    public String msgId;
    public long from;
    public long to;
    public String channel;

    public Message(int type, long ts, String msgId) {
        this.type = type;
        this.ts = ts;
        this.msgId = msgId;
    }

    public Message(int type, long ts, String msgId, long from, long to) {
        this(type, ts, msgId);
        this.from = from;
        this.to = to;
    }

    /** A received message: the subclass reads its lines from reader. */
    public Message(BufferedReader reader, String msgId, int type, long ts) {
        this(type, ts, msgId);
    }

    public abstract String format();

    public int getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getChannel() {
        return channel;
    }
}
