/*
 * Unchecks the entity's expander box when the display-name editor gains focus, which switches to
 * the separate name fields through ExpanderCheckListener.
 */
package com.pelrofen.camcard.entity;

import android.view.View;

class DisplayNameFocusListener implements View.OnFocusChangeListener {

	final NameEntity nameEntity;

	DisplayNameFocusListener(NameEntity nameentity) {
		nameEntity = nameentity;
	}

	public void onFocusChange(View view, boolean flag) {
		if (flag)
			nameEntity.expanderBox.setChecked(false);
	}
}
