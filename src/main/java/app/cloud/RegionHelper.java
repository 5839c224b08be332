/*
 * Classifies the device into one region, which the is* methods compare against. The region comes
 * from the default Locale only when the country_decide_by_system_lang property is "true".
 * Otherwise every check sees SIMPLE_CHINESE. isJapanOrSouthKorea additionally requires AppConfig's
 * international-version flag.
 */
package app.cloud;

import android.text.TextUtils;

import app.util.AppUtils;
import com.pelrofen.tianshu.TianShuAPI;

import java.util.Locale;

public class RegionHelper {
    private enum Region {
        SIMPLE_CHINESE,
        SOUTH_KOREA,
        JAPANESE,
        ENGLISH,
        OTHERS
    }

    /**
     * When non-empty, this replaces the locale's country, but only for English-language locales.
     */
    public static String countryOverride = "";

    public static boolean isSimplifiedChinese() {
        return detectRegion() == Region.SIMPLE_CHINESE;
    }

    public static boolean isEnglishArea() {
        // Logs the result and then computes the region a second time for the return value.
        TianShuAPI.logError(
                AppUtils.newBuilderOf("isDPSEnglishArea-->").append(
                        detectRegion() == Region.ENGLISH).toString(), null);
        return detectRegion() == Region.ENGLISH;
    }

    public static boolean isJapanOrSouthKorea() {
        if (!AppConfig.getInstance().isInternationalVersion()) {
            return false;
        }
        return isJapanese() || isSouthKorea();
    }

    public static boolean isJapanese() {
        return detectRegion() == Region.JAPANESE;
    }

    public static boolean isOthers() {
        return detectRegion() == Region.OTHERS;
    }

    public static boolean isSouthKorea() {
        return detectRegion() == Region.SOUTH_KOREA;
    }

    private static Region detectRegion() {

        Region type = Region.SIMPLE_CHINESE;

        String str = AppConfig.getInstance().properties.getProperty(
                "country_decide_by_system_lang");

        // A missing key counts as false here, since it is checked for null before trimming.
        boolean is_country_decide_by_system_lang = str != null && "true".equals(str.trim()) ? true : false;

        if (is_country_decide_by_system_lang) {

            Locale locale = Locale.getDefault();

            // Locale.SIMPLIFIED_CHINESE is zh_CN, so locales such as zh_TW or plain zh fall
            // through to OTHERS.
            if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {

                type = Region.SIMPLE_CHINESE;

            } else if (Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale)) {

                type = Region.SOUTH_KOREA;

            } else if (Locale.JAPAN.equals(locale) || Locale.JAPANESE.equals(locale)) {

                type = Region.JAPANESE;

            } else if (locale.getLanguage().equalsIgnoreCase("en")) {
                String country = locale.getCountry();
                if (!TextUtils.isEmpty(countryOverride)) {
                    country = countryOverride;
                }
                boolean isEnglishArea = false;
                // With an empty country and no override, an English locale is classed as OTHERS.
                if (!TextUtils.isEmpty(country)) {
                    String[] regions = {
                            "TW", "HK", "MO", "US", "AU", "SG"
                    };
                    for (String region : regions) {
                        // en_US gives ENGLISH, while en_GB gives OTHERS.
                        if (region.equalsIgnoreCase(country)) {
                            isEnglishArea = true;
                            break;
                        }
                    }
                }
                if (isEnglishArea) {
                    type = Region.ENGLISH;
                } else {
                    type = Region.OTHERS;
                }
            } else {

                type = Region.OTHERS;
            }

        }

        return type;
    }
}
