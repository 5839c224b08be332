package com.pelrofen.cardedit;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.CaptureImageActivity;

/**
 * "Add" in the dialog that asks for a card photo first: opens the capture screen for the front of
 * the card, whose trimmed image comes back to the style editor (request 201,
 * REQ_USE_MY_CARD_PHOTO) as when a card image is captured from the editor itself.
 */
final class AddCardClickListener implements DialogInterface.OnClickListener {
    final CardStyleHorizontalEditFragment fragment;

    AddCardClickListener(CardStyleHorizontalEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.getActivity(), CaptureImageActivity.class);
        intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
        intent.putExtra("is_return_image", true);
        fragment.startActivityForResult(intent, 201);
    }
}
