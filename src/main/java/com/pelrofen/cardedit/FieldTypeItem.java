package com.pelrofen.cardedit;

/**
 * One kind of field that can be added to the card, as the field picker (FieldsCategoryLayout)
 * lists it.
 */
public class FieldTypeItem {
    public final PersonalInfoManager.ContactType type;

    public FieldTypeItem(PersonalInfoManager.ContactType type) {
        this.type = type;
    }
}
