package com.pelrofen.cardedit;

/**
 * One field of the own card read from its data rows (CardFieldsEditFragment): its mime type, row
 * id, type code, label, value and, for a custom field, its title; an address also has its parts.
 */
final class FieldData {
    final int mimeType;
    final long dataId;
    final String label;
    final String content;
    final int type;
    final String extra;
    ExtraAddress extraAddress;

    FieldData(int mimeType, long dataId, String label, String content, int type) {
        this(mimeType, label, type, content, dataId, "");
    }

    /** A custom field: extra is its own title. */
    FieldData(int mimeType, String label, int type, String content, long dataId, String extra) {
        this.mimeType = mimeType;
        this.dataId = dataId;
        this.label = label;
        this.content = content;
        this.type = type;
        this.extra = extra;
    }
}
