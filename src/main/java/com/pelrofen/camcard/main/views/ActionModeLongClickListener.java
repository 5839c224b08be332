/*
 * Starts selection on a long press: the first one switches the owning ActionModeListView to
 * multiple choice and replays the press as a click, so the pressed row gets checked.
 */
package com.pelrofen.camcard.main.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ActionModeLongClickListener implements AdapterView.OnItemLongClickListener {

	final ActionModeListView listView;

	ActionModeLongClickListener(ActionModeListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.performItemClick(view, position, id);
		} else {
			// Already selecting: only the pressed highlight is cleared.
			view.setPressed(false);
		}
		// Returning true consumes the press.
		return true;
	}
}
