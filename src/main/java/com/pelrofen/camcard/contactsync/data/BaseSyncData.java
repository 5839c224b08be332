package com.pelrofen.camcard.contactsync.data;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Base of the labelled entries of a synced contact (phone, mail, address, date).
 */
public class BaseSyncData implements Serializable {

    /**
     * The name after "SUBTYPE_" of the first public SUBTYPE_ constant of the entry's class whose
     * value is type, e.g. 1 gives "HOME" for a mail entry; null when none matches.
     */
    protected String typeToLabel(int type) {
        for (Field field : getClass().getFields()) {
            String name = field.getName();
            if (!name.startsWith("SUBTYPE_")) {
                continue;
            }
            try {
                if (field.getInt(null) == type) {
                    return name.substring("SUBTYPE_".length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
