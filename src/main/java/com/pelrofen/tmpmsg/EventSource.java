/*
 * Abstract event source holding one listener: dispatchEvent forwards the task, this source, an
 * event code and data to it, and does nothing while the listener is null.
 */
package com.pelrofen.tmpmsg;

abstract public class EventSource {
    public EventSource(EventSourceListener listener) {
        this.listener = listener;
    }

    EventSourceListener listener;

    public void dispatchEvent(NetworkTask whom, int event, Object data) {
        if (this.listener != null) {
            listener.onEvent(whom, this, event, data);
        }
    }


    /**
     * Left to subclasses; the argument is another EventSource, not necessarily this one.
     */
    public abstract void process(EventSource evtsrc);
}
