package com.pelrofen.tmpmsg.request;

/** How a cloud request ended: code 0 for success or the error, and the reply body when there is one. */
public class TaskResult {
    public final int code;
    public final String data;

    public TaskResult(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
