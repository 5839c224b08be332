/*
 * Handles label picks for contact entries. It builds the choice list from the activity's label
 * info for the entry's type, may drop label 3 for date entries, and may append a change-item-type
 * choice. It then maps the picked position to a label value: 0 opens the custom label dialog and
 * other values go to setLabel. For type 11 entries it keeps the activity's dirtyFlag in step with
 * whether label 3 is in use.
 */
package com.pelrofen.camcard;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.DateContactEntry;

class EditContactLabelListener implements ContactEntry.EntrySelectListener {
    final EditContactActivity2 activity;

    EditContactLabelListener(EditContactActivity2 editContactActivity2) {
        this.activity = editContactActivity2;
    }

    @Override
    public void onEntryTypeChanged(ContactEntry contactEntry, int position, boolean withHeader) {
        Util.LabelInfo labelInfo = this.activity.getResourceInfo(contactEntry.type);
        String[] names = labelInfo.names;
        int[] values = labelInfo.values;
        // The filtered arrays are one slot shorter, so the copy below relies on values holding
        // exactly one 3.
        String[] filteredNames = new String[names.length - 1];
        int[] filteredValues = new int[values.length - 1];
        int filtered;
        if (contactEntry instanceof DateContactEntry) {
            int labelType = ((DateContactEntry) contactEntry).labelType;
            // While dirtyFlag is set, date entries not already on label 3 lose that choice, and an
            // entry already on 3 keeps the full list; for example, values {1,2,3,0} becomes
            // {1,2,0}.
            if (this.activity.dirtyFlag && labelType != 3) {
                int count = 0;
                for (int index = 0; index < values.length; index++) {
                    if (values[index] != 3) {
                        filteredNames[count] = names[index];
                        filteredValues[count] = values[index];
                        count++;
                    }
                }
                filtered = 1;
            } else {
                filtered = 0;
            }
        } else {
            filtered = 0;
        }
        if (filtered != 0) {
            names = filteredNames;
            values = filteredValues;
        }
        // Entries with content get a last choice valued -1; since it is not 0, it is passed to
        // setLabel like a regular label.
        if (contactEntry.hasContent()) {
            // append the "change item type" entry
            String[] extendedNames = new String[names.length + 1];
            System.arraycopy(names, 0, extendedNames, 0, names.length);
            extendedNames[names.length] = this.activity.getString(R.string.a_label_change_item_type);
            int[] extendedValues = new int[values.length + 1];
            System.arraycopy(values, 0, extendedValues, 0, values.length);
            extendedValues[values.length] = -1;
            values = extendedValues;
            names = extendedNames;
        }
        // Without a header, position indexes the list directly, and a position past its end gives
        // 0, the custom-label case; for example, {1,2,0,-1} with position 2 yields 0.
        if (!withHeader) {
            // These are read before setLabel runs, so they hold the label the entry had when it
            // was tapped.
            int entityType = contactEntry.type;
            int subType = contactEntry.labelType;
            int newType;
            if (values.length - 1 >= position) {
                newType = values[position];
            } else {
                newType = 0;
            }
            this.activity.forceReload = true;
            this.activity.logger.info(AppUtils.newBuilderWithInt("change Label position", position, "\t")
                    .append(names.length).append("\ttype").append(newType).toString());
            if (newType == 0) {
                this.activity.showCustomLabelDialog(contactEntry);
            } else {
                contactEntry.setLabel(newType, names[position]);
            }
            AppUtils.logBuilderInt(AppUtils.buildMixedString("entityType=", entityType, "  subType=", subType, "  type="), newType, "EditContactActivity2");
            // Leaving label 3 clears dirtyFlag and entering it sets the flag; any other change
            // leaves the flag as it is.
            if (entityType == 11 && subType == 3 && newType != 3) {
                this.activity.dirtyFlag = false;
                this.activity.updateEntityFlags();
            } else if (entityType == 11 && subType != 3 && newType == 3) {
                this.activity.dirtyFlag = true;
                this.activity.updateEntityFlags();
            }
        } else if (position > 0) {
            int entityType = contactEntry.type;
            int subType = contactEntry.labelType;
            int selected = position - 1;
            int newType = values[selected];
            this.activity.forceReload = true;
            this.activity.logger.info(AppUtils.newBuilderWithInt("change Label position", position, "\t")
                    .append(names.length).append("\ttype").append(newType).toString());
            if (newType == 0) {
                this.activity.showCustomLabelDialog(contactEntry);
            } else {
                contactEntry.setLabel(newType, names[selected]);
            }
            AppUtils.logBuilderInt(AppUtils.buildMixedString("entityType=", entityType, "  subType=", subType, "  type="), newType, "EditContactActivity2");
            if (entityType == 11 && subType == 3 && newType != 3) {
                this.activity.dirtyFlag = false;
                this.activity.updateEntityFlags();
            } else if (entityType == 11 && subType != 3 && newType == 3) {
                this.activity.dirtyFlag = true;
                this.activity.updateEntityFlags();
            }
        }
    }

    @Override
    public void onEntryChanged(ContactEntry contactEntry) {
        this.activity.showChangeTypeDialog(contactEntry);
        contactEntry.setLabel(contactEntry.labelType, contactEntry.labelText);
    }
}
