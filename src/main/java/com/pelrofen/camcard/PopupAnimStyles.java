package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/** The window animations of the card holder's group popup (res/values/styles_p5.xml). */
public final class PopupAnimStyles {
    /** Shown below its anchor. */
    public static final int popup_down = R.style.PopupAnimDown;
    /** Shown above its anchor. */
    public static final int popup_up = R.style.PopupAnimUp;

    private PopupAnimStyles() {
    }
}
