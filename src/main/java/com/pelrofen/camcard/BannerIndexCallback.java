package com.pelrofen.camcard;

import com.global.view.RingCircleView;

/** The premium guide's banner turned: the dot of the new picture is marked, the old one cleared. */
final class BannerIndexCallback implements RingCircleView.IndexChangeCallback {
    private final GuideVipDescriptionActivity activity;

    BannerIndexCallback(GuideVipDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        activity.updateIndicator(activity.position, false);
        activity.position = index;
        activity.updateIndicator(index, true);
    }
}
