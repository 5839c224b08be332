package com.pelrofen.camcard.cardholder;

/** The import dialog's (2) choices: the same as the add-card menu's. */
class ImportDialogListener extends ExportImportMenuListener {

    ImportDialogListener(CardHolderList list) {
        super(list);
    }
}
