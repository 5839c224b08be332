package com.pelrofen.cardedit;

import android.net.Uri;

import com.pelrofen.camcard.mycard.view.PdfUploadDialog;

/**
 * Starts the upload of the picked PDF once the user agrees to add it.
 */
final class PdfUploadConfirmListener implements PdfUploadDialog.ConfirmListener {
    final CardInfoEditFragment fragment;
    final Uri uri;
    final String token;
    final long fileSize;

    PdfUploadConfirmListener(CardInfoEditFragment fragment, Uri uri, String token, long fileSize) {
        this.fragment = fragment;
        this.uri = uri;
        this.token = token;
        this.fileSize = fileSize;
    }

    @Override
    public void onConfirm(String fileName) {
        CardInfoEditFragment.addUploadingPdf(fileSize, uri, fragment, fileName, token);
    }
}
