/*
 * Handles a pick from a list of label choices: a zero entry opens the custom-label dialog, and any
 * other value adds a field in group 27 with that label type, then focuses the group.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
	
	final EditCardContactActivity activity;
	final int[] choices;
	
	ChoiceClickListener(EditCardContactActivity activity, int[] choiceTypes) {
		this.activity = activity;
		choices = choiceTypes;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		if (choices[i] == 0) {
			activity.showCustomLabelDialog();
		} else {
			activity.addField(27, choices[i], null, null);
			activity.focusFieldGroup(27);
		}
	}
}
