/*
 * Switches a name editor between one display-name field (box checked) and separate name fields
 * (unchecked), copying the name between the two forms through NameEntity's model fields.
 */
package com.pelrofen.camcard.entity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import app.cloud.AppConfig;
import app.cloud.RegionHelper;

import com.pelrofen.BCRLite.R;

class ExpanderCheckListener implements CompoundButton.OnCheckedChangeListener {

    final NameEntity nameEntity;

    ExpanderCheckListener(NameEntity nameEntity) {
        this.nameEntity = nameEntity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        nameEntity.displayNameEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // Slots 5 and 6 hold phonetic fields only in Japanese international mode and are null
        // otherwise, hence the null check.
        View view[] = nameEntity.nameViews;
        int i = view.length;
        for (int j = 0; j < i; j++) {
            View view1 = view[j];
            if (view1 != null)
                view1.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }

        if (isChecked) {
            nameEntity.readNameFields();
            String displayName = nameEntity.getData();
            // Stored only when a prefix or suffix exists: splitDisplayName skips reparsing text
            // that still equals it, and reparsing would blank the prefix and suffix.
            if (!TextUtils.isEmpty(nameEntity.namePrefix) || !TextUtils.isEmpty(nameEntity.nameSuffix))
                nameEntity.originalDisplayName = displayName;
            nameEntity.setFieldText(R.id.et_display_name, displayName);
        } else {
            // Parses the display text back into parts, then setFieldText writes each part without
            // firing this entity's text watcher.
            nameEntity.splitDisplayName();
            nameEntity.setFieldText(R.id.box_first_name, nameEntity.firstName);
            nameEntity.setFieldText(R.id.box_middle_name, nameEntity.middleName);
            nameEntity.setFieldText(R.id.box_last_name, nameEntity.lastName);
            nameEntity.setFieldText(R.id.box_name_prefix, nameEntity.namePrefix);
            nameEntity.setFieldText(R.id.box_name_suffix, nameEntity.nameSuffix);
            if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion()) {
                nameEntity.setFieldText(R.id.box_family_name_phonetic, nameEntity.familyNamePhonetic);
                nameEntity.setFieldText(R.id.box_given_name_phonetic, nameEntity.givenNamePhonetic);
            }
        }
    }
}
