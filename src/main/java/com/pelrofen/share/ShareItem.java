package com.pelrofen.share;

/** One row of the share panel: its title, its channel and its icon. */
public class ShareItem {

    private final Integer titleRes;
    private final Consts.Way way;
    private final int iconRes;

    public ShareItem(int titleRes, Consts.Way way, int iconRes) {
        this.titleRes = titleRes;
        this.way = way;
        this.iconRes = iconRes;
    }

    public Integer getTitleRes() {
        return titleRes;
    }

    public Consts.Way getWay() {
        return way;
    }

    public int getIconRes() {
        return iconRes;
    }
}
