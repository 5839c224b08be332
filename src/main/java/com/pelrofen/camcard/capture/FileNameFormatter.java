package com.pelrofen.camcard.capture;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the pictures of batch capture (CardFragment) after the time they were taken, in the
 * pattern of R.string.image_file_name_format.
 */
class FileNameFormatter {
    private final SimpleDateFormat format;

    FileNameFormatter(CardFragment fragment, String pattern) {
        format = new SimpleDateFormat(pattern, Locale.US);
    }

    private String lastName;
    private int sameSecondCount;

    /** Shots within one second get _1, _2, ... after the time, so each keeps a file of its own. */
    String format(long dateTaken) {
        String name = format.format(new Date(dateTaken));
        if (name.equals(lastName)) {
            return name + "_" + (++sameSecondCount);
        }
        lastName = name;
        sameSecondCount = 0;
        return name;
    }
}
