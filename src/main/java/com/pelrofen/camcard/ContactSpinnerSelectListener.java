/*
 * Tracks which template the editor's spinner selects, storing its id on the activity and raising
 * forceReload when the choice moves to a different template.
 */
package com.pelrofen.camcard;

import android.view.View;
import android.widget.AdapterView;

import app.template.Template;

class ContactSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final EditContactActivity2 activity;

    ContactSpinnerSelectListener(EditContactActivity2 editContactActivity2) {
        this.activity = editContactActivity2;
    }

    @Override 
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        Template template = (Template) adapterView.getAdapter().getItem(i);
        if (template != null) {
            // There is no reload on the first selection, while currentTemplateId is still null, or
            // when the same template is picked again.
            if (this.activity.currentTemplateId != null && !this.activity.currentTemplateId.equals(template.getId())) {
                this.activity.forceReload = true;
            }
            this.activity.currentTemplateId = template.getId();
        }
    }

    @Override 
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
