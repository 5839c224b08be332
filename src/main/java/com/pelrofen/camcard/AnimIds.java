/*
 * Maps the card show and hide, fade and slide animation resources to constants. The values are
 * generated R.anim ids, which can differ between builds, so they serve only for loading animations
 * at run time.
 */
package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/**
 * The animation resources under the names the older screens use.
 */
public final class AnimIds {
    public static final int cardHideFirst = R.anim.card_hide_first;
    public static final int cardHideSecond = R.anim.card_hide_second;
    public static final int cardShowFirst = R.anim.card_show_first;
    public static final int cardShowSecond = R.anim.card_show_second;
    public static final int double_card_fade_in = R.anim.double_card_fade_in;
    public static final int double_card_fade_out = R.anim.double_card_fade_out;
    public static final int fade_in = R.anim.fade_in;
    public static final int fade_in_card_show = R.anim.fade_in_card_show;
    public static final int fade_out = R.anim.fade_out;
    public static final int fade_out_card_disappear = R.anim.fade_out_card_disappear;
    public static final int slide_in = R.anim.slide_in;
    public static final int slide_out = R.anim.slide_out;
}
