package com.pelrofen.tianshu;

import java.util.UUID;

/**
 * Unique ids for cards, groups, files, messages and jobs: 32 lower-case hex digits of a random
 * UUID, so an id can also serve as a file name.
 */
public class IdGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateId() {
        return generate();
    }

    public static String newId() {
        return generate();
    }

    public static String nextId() {
        return generate();
    }

    /** The UUID in its usual dashed form. */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
