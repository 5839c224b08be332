package com.pelrofen.camcard.entity;

/**
 * One number of a card being exported: the value, its type (the phone type: 2 mobile, 1 and 3
 * home and work, 4, 5 and 13 fax) and the kind of data row it came from. Two items are equal when
 * value and type are, so a set keeps each number of a type once.
 */
public class EntityItem {

    private final String value;
    private final int type;
    private final int kind;

    public EntityItem(String value, int type, int kind) {
        this.value = value;
        this.type = type;
        this.kind = kind;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EntityItem)) {
            return false;
        }
        EntityItem other = (EntityItem) o;
        return type == other.type && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        return (value == null ? 0 : value.hashCode()) * 31 + type;
    }
}
