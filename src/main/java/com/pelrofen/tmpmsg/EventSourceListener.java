/*
 * Callback that receives what EventSource.dispatchEvent forwards: the task, the source, an event
 * code and data.
 */
package com.pelrofen.tmpmsg;

public interface EventSourceListener {
    void onEvent(NetworkTask source, EventSource eventSource, int event, Object data);
}
