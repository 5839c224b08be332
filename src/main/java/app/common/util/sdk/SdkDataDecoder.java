package app.common.util.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reads the texts that another app's company-search call carries (the company name and the
 * contact): each comes as Base64 of its UTF-8 bytes. A malformed text throws, so the caller drops
 * the preset search.
 */
public class SdkDataDecoder {

    /** The text an app (pkg) sent; null stays null. */
    public static String decode(String pkg, String data) {
        if (data == null) {
            return null;
        }
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
