/*
 * Offers five ways to add a card: camera, gallery, email-signature recognition, manual entry and
 * phone-contact import. ImportChoiceListener receives the tapped position and dispatches to the
 * static helpers, each of which takes the dialog instance. Every screen launched from here
 * receives groupId so the new card can go to that group. Gallery picking is started from the
 * target fragment, so the result arrives there.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.EmailSignatureRecognizeActivity;
import com.pelrofen.camcard.cardholder.ImportPhoneContactsActivity;

public class CreateCardDialogFragment extends DialogFragment {

	/**
	 * Read from the "gid" argument, falling back to -1 when the key is absent; it stays 0 if there
	 * are no arguments at all.
	 */
	long groupId;

	static PeopleFragment peopleFragmentOf(CreateCardDialogFragment fragment) {
		// The caller must set a PeopleFragment as the target fragment before any helper that uses
		// this runs.
		return (PeopleFragment) fragment.getTargetFragment();
	}

	static void pickFromGallery(CreateCardDialogFragment fragment) {
		try {
			Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			intent.setType("image/*");
			// The chooser and its request code 10 are started from the target fragment, so the
			// picked image comes back to PeopleFragment's onActivityResult.
			peopleFragmentOf(fragment)
					.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.whichApplication)),
					10);
		} catch (ActivityNotFoundException e) {
			// If no activity can handle the intent, the error is only logged and nothing else
			// happens.
			e.printStackTrace();
		}
	}

	static void recognizeEmailSignature(CreateCardDialogFragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), EmailSignatureRecognizeActivity.class);
		intent.putExtra("group_id", fragment.groupId);
		fragment.startActivity(intent);
	}

	static void addContactByHand(CreateCardDialogFragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), EditContactActivity2.class);
		intent.putExtra("edit_contact_from", 5);
		intent.putExtra("group_id", fragment.groupId);
		fragment.startActivity(intent);
	}

	static void importPhoneContacts(CreateCardDialogFragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), ImportPhoneContactsActivity.class);
		// The import screen expects the same group id under its own extra key.
		intent.putExtra("ImportPhoneContactsActivity.intent_default_category_id", fragment.groupId);
		fragment.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			groupId = getArguments().getLong("gid", -1);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Array order defines the positions the click listener receives: 0 is camera, 1 gallery, 2
		// email signature, 3 manual entry, 4 phone-contact import.
		String[] items = new String[]{getString(R.string.btn_start_camera),
				getString(R.string.btn_start_gallery),
				getString(R.string.recognize_email_signature),
				getString(R.string.add_contact_by_hand),
				getString(R.string.import_contacts)};

		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.add_cards)
		.setItems(items, new ImportChoiceListener(this))
		.create();
	}
}
