/*
 * Dialog button listener that does nothing, so pressing the button only closes its dialog.
 */
package com.pelrofen.cardedit;

import android.content.DialogInterface;

/**
 * define from: CardEditActivity#onBackPressed()
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
