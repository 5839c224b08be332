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

    String format(long dateTaken) {
        return format.format(new Date(dateTaken));
    }
}
