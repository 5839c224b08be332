/*
 * Hands the index chosen in the card list's add-card dialog to the matching CardHolderList method,
 * so the dialog's item order must match these cases.
 */
package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/**
 * The card list's add-card choices: 0 capture, 1 gallery image, 2 e-mail signature, 3 typed by
 * hand, 4 phone contacts.
 */
class ExportImportMenuListener implements DialogInterface.OnClickListener {
    final CardHolderList list;

    ExportImportMenuListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An index outside 0 to 4 falls to default and does nothing.
        switch (which) {
            case 0:
                list.captureCard();
                break;
            case 1:
                list.pickImage();
                break;
            case 2:
                list.importEmailSignature();
                break;
            case 3:
                list.addCardManually();
                break;
            case 4:
                list.importPhoneContacts();
                break;
            default:
                break;
        }
    }
}
