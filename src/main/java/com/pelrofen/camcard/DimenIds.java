/*
 * Gives the older screens their R.dimen ids under fixed field names. Each constant only copies one
 * resource id and holds no size, so a screen still reads the value through Resources, and renaming
 * a dimension means renaming its field here too.
 */
package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/**
 * The dimension resources under the names the older screens use.
 */
public final class DimenIds {
    public static final int action_bar_popup_padding_x = R.dimen.action_bar_popup_padding_x;
    public static final int action_bar_popup_padding_y = R.dimen.action_bar_popup_padding_y;
    public static final int exchangePopupOffset = R.dimen.exchangePopupOffset;
    /**
     * The five group_popup entries size and place the group popup and its arrow; each is read
     * separately, so changing one leaves the others as they are.
     */
    public static final int group_popup_arrow_height = R.dimen.group_popup_arrow_height;
    public static final int group_popup_height = R.dimen.group_popup_height;
    public static final int group_popup_offset = R.dimen.group_popup_offset;
    public static final int group_popup_width = R.dimen.group_popup_width;
    public static final int group_popup_x = R.dimen.group_popup_x;
    public static final int guide_popup_width = R.dimen.guide_popup_width;
    public static final int mainPadding = R.dimen.mainPadding;
    public static final int popup_arrow_margin = R.dimen.popup_arrow_margin;
    public static final int syncGuideIconWidth = R.dimen.syncGuideIconWidth;
    public static final int title_bar_height = R.dimen.title_bar_height;
}
