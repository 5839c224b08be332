package com.pelrofen.tmpmsg.request;

import com.pelrofen.tmpmsg.EventSourceListener;

/** A recognition request for a card already counted (no charge): the upload with cost off. */
public class VcfCheckTask extends RequestTask.UploadParams {

    public VcfCheckTask(long serial, String filePath, String task, boolean auto, String user,
            EventSourceListener listener) {
        super(serial, filePath, task, false, auto, user, listener);
    }
}
