/*
 * Confirm handler for the delete dialog built by PdfDeleteCallback. For an attachment still
 * uploading, it only clears and hides the fragment's uploading panel, with no server call. For a
 * stored attachment, it logs the action, shows the progress dialog and runs
 * DeleteAttachmentRunnable through MessageCenter.
 */
package com.pelrofen.cardedit;

import android.content.DialogInterface;
import android.view.View;

import com.pelrofen.logagent.LogAgent;

import executor.MessageCenter;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final boolean uploading;
    final String key;
    final PdfDeleteCallback owner;

    DeleteConfirmListener(PdfDeleteCallback owner, boolean uploading, String key) {
        this.owner = owner;
        this.uploading = uploading;
        this.key = key;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (uploading) {
            owner.fragment.uploadingPanel.removeAllViews();
            owner.fragment.uploadingPanel.setVisibility(View.GONE);
        } else {
            LogAgent.action("OS_MyProfile", "click_delete_pdf_file_confirm", null);
            owner.fragment.pdfDialogHelper.show();
            MessageCenter.getInstance().execute(new DeleteAttachmentRunnable(this));
        }
    }
}
