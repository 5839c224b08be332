package com.pelrofen.cardedit.view;

/**
 * Told by an InfoFieldsInputView, under the field's key, when the field gains or loses focus and
 * when its text changes.
 */
public interface FieldInputListener {
    void onFieldFocusChange(String key, boolean focused);

    void onFieldTextChange(String text, String key);
}
