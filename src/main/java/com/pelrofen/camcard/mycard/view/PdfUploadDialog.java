package com.pelrofen.camcard.mycard.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrofen.camcard.R;

/**
 * Asks whether the picked PDF is to be added to the card; the listener is told the file's name
 * when the user agrees.
 */
public class PdfUploadDialog extends AlertDialog {

    public interface ConfirmListener {
        void onConfirm(String fileName);
    }

    public PdfUploadDialog(Context context, final String fileName, final ConfirmListener listener) {
        super(context);
        setTitle(R.string.dlg_title);
        setMessage(context.getString(R.string.cc_base_6_10_upload_pdf_confirm, fileName));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancle_button), (OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok_button), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm(fileName);
            }
        });
    }
}
