package com.pelrofen.camcard.cardholder;

/** The export choices of one card's context menu; they add the QR code image (choice 3). */
class ContextExportListener extends ExportMenuListener {

    ContextExportListener(CardHolderList list) {
        super(list);
    }
}
