package callback;

import com.pelrofen.camcard.data.cardstyle.ThemeColorData;

/**
 * Told the theme colour that the user picked from the card style's colour list.
 */
public interface ThemeColorListener {
    void onThemeColorSelected(ThemeColorData themeColorData);
}
