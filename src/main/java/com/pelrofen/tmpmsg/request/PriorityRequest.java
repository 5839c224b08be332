/*
 * Sends a GET that sets a recognition task to high or low priority. Callers submit PriorityParams
 * to this NetworkTask. Params with the same taskId that are still waiting in the queue are merged
 * by process, so the latest values win. execute appends buildQuery to baseUrl, and the reply's
 * code goes to the params' listener.
 */
package com.pelrofen.tmpmsg.request;

import com.pelrofen.tmpmsg.EventSource;
import com.pelrofen.tmpmsg.EventSourceListener;
import com.pelrofen.tmpmsg.NetworkTask;

/** Raises or lowers the priority of a recognition task (a card, or both sides of it). */
public class PriorityRequest extends NetworkTask {

    public PriorityRequest(String host) {
        super(host);
    }

    public static class PriorityParams extends EventSource {
        long id;
        String taskId;
        boolean isDouble;
        boolean high;
        String account;

        public PriorityParams(long id, String taskId, boolean isDouble, boolean high, String account,
                EventSourceListener listener) {
            super(listener);
            this.id = id;
            this.taskId = taskId;
            this.isDouble = isDouble;
            this.high = high;
            this.account = account;
        }

        @Override
        public boolean equals(Object object) {
            // Params are equal only when both carry the same non-null taskId. A null taskId never
            // equals anything, not even itself, so such params are queued separately.
            return object instanceof PriorityParams && taskId != null
                    && taskId.equals(((PriorityParams) object).taskId);
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals: equal params share a taskId and so share a hash.
            return taskId == null ? 0 : taskId.hashCode();
        }

        /** A later request for the same task wins. */
        @Override
        public void process(EventSource source) {
            PriorityParams p = (PriorityParams) source;
            id = p.id;
            isDouble = p.isDouble;
            high = p.high;
            account = p.account;
        }

        String buildQuery() {
            // For taskId "t1", high true, isDouble false and account null, this gives
            // "&task_id=t1&priority=1". The result starts with "&", so it extends the query that
            // baseUrl already holds.
            return "&task_id=" + taskId + "&priority=" + (high ? 1 : 0) + (isDouble ? "&double=1" : "")
                    + (account != null ? "&user_id=" + account : "");
        }
    }

    @Override
    public TaskResult execute(EventSource it) {
        // The cast expects only PriorityParams to be submitted to this task.
        return get(baseUrl + ((PriorityParams) it).buildQuery());
    }
}
