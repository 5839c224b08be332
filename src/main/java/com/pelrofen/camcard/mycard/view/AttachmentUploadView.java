package com.pelrofen.camcard.mycard.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.camcard.R;

import ecard.AttachmentActionListener;

/**
 * One attachment (a PDF) of the e-card editor: its name, "uploading" while it is sent, a delete
 * button that asks the listener to confirm, and a tap that opens the attachment's link.
 */
public class AttachmentUploadView extends LinearLayout {

    /** The state of a file being uploaded. */
    public static class PdfData {
        public boolean uploading = true;
    }

    private final TextView stateView;

    public AttachmentUploadView(Context context, String originName, final String fileName, final String url,
                                String type, final AttachmentActionListener listener, final boolean isUploading) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_attachment_upload, this, true);
        ((TextView) findViewById(R.id.tv_attachment_name)).setText(TextUtils.isEmpty(originName) ? fileName : originName);
        stateView = findViewById(R.id.tv_attachment_state);
        stateView.setVisibility(isUploading ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_attachment_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDeleteConfirm(fileName, isUploading);
            }
        });
        if (!isUploading && !TextUtils.isEmpty(url)) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openUrl(url);
                }
            });
        }
    }

    /** Shows whether the file is still being sent. */
    public void setPdfData(PdfData data) {
        stateView.setVisibility(data != null && data.uploading ? View.VISIBLE : View.GONE);
    }
}
