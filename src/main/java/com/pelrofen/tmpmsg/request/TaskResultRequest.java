package com.pelrofen.tmpmsg.request;

import com.pelrofen.tmpmsg.EventSource;
import com.pelrofen.tmpmsg.EventSourceListener;
import com.pelrofen.tmpmsg.NetworkTask;

/** Asks the recognition service for the result (the vCard) of a task. */
public class TaskResultRequest extends NetworkTask {

    public TaskResultRequest(String host) {
        super(host);
    }

    /** The task asked about; asking again for a waiting task is merged into it. */
    public static class TaskResultParams extends EventSource {
        String taskId;

        public TaskResultParams(String taskId, EventSourceListener listener) {
            super(listener);
            this.taskId = taskId;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof TaskResultParams && taskId != null
                    && taskId.equals(((TaskResultParams) object).taskId);
        }

        @Override
        public int hashCode() {
            return taskId == null ? 0 : taskId.hashCode();
        }

        @Override
        public void process(EventSource source) {
        }
    }

    @Override
    public TaskResult execute(EventSource it) {
        return get(baseUrl + "&task_id=" + ((TaskResultParams) it).taskId);
    }
}
