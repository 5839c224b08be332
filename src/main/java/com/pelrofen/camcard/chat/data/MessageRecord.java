/*
 * Plain mutable holder for a message's type, timestamp, sequence number and untyped payload, with
 * no checks.
 */
package com.pelrofen.camcard.chat.data;

public class MessageRecord {
    public int type;
    public long timestamp;
    public long sequence;
    public Object payload;
}
