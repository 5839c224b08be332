/*
 * Handles attachment row actions for CardInfoEditFragment, which hands one instance to every
 * AttachmentUploadView it creates. A delete request opens a confirm dialog wired to
 * DeleteConfirmListener, a permission request either asks for storage access or opens the PDF
 * picker, and a link opens in WebViewActivity.
 */
package com.pelrofen.cardedit;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.camcard.R;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.webview.WebViewActivity;

import ecard.AttachmentActionListener;
import pdf.PdfPicker;
import permission.StoragePermission;

final class PdfDeleteCallback implements AttachmentActionListener {
    final CardInfoEditFragment fragment;

    PdfDeleteCallback(CardInfoEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void showDeleteConfirm(final String key, final boolean uploading) {
        LogAgent.action("OS_MyProfile", "click_delete_pdf_file", null);
        LogAgent.trace("OS_MyProfile", "show_delete_pdf_confirm", null);
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.dlg_title)
                .setMessage(R.string.cc_base_6_10_confirm_delete_atttachment)
                .setNegativeButton(R.string.cancle_button, new DeleteCancelListener())
                .setPositiveButton(R.string.ok_button, new DeleteConfirmListener(this, uploading, key))
                .create()
                .show();
    }

    @Override
    public final void requestPermission() {
        // This uses request code 299, the code CardInfoEditFragment.onRequestPermissionsResult
        // handles by opening the picker once storage is granted, so both branches end at the
        // picker.
        if (!PermissionRequester.hasStoragePermission()) {
            PermissionRequester.request(fragment, StoragePermission.getName(),
                    299, true, fragment.getString(R.string.cc659_open_storage_permission_warning));
        } else {
            PdfPicker.openPicker(fragment);
        }
    }

    @Override
    public final void openUrl(String url) {
        WebViewActivity.start(fragment.getActivity(), url);
    }
}
