package com.pelrofen.cardedit;

/**
 * The help that a new field's screen (CreateFieldActivity) shows about where to find a value, as
 * a title and a message string.
 */
final class FieldInstruction {
    final int titleRes;
    final int messageRes;

    FieldInstruction(int titleRes, int messageRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }
}
