package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.os.Environment;

import com.pelrofen.camcard.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * The card list's export choices for its selected cards: 0 vCard (the export screen), 1 Excel,
 * 2 text of vCards, 3 (one card) QR code image. The files go to external storage under a
 * date-time name; the work runs on a worker thread under a progress dialog that the list's
 * handler closes.
 */
class ExportMenuListener implements DialogInterface.OnClickListener {
    final CardHolderList list;

    ExportMenuListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ArrayList cardIds = list.selectedIds;
        if (cardIds == null || cardIds.isEmpty()) {
            return;
        }
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + Util.getExportFileName();
        list.maxProgress = 100;
        switch (which) {
            case 0:
                list.exportContacts();
                break;
            case 1:
                list.showDialog(14);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        list.exportExcel(cardIds, path + ".xls");
                    }
                }).start();
                break;
            case 2:
                list.showDialog(14);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        list.exportText(cardIds, path + ".txt");
                    }
                }).start();
                break;
            case 3:
                list.showDialog(10);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        list.createQrCode((Long) cardIds.get(0), path + ".jpg");
                    }
                }).start();
                break;
            default:
                break;
        }
    }
}
