package com.pelrofen.camcard;

/** Fills the premium guide's banner with its pictures and one dot each, once it is laid out. */
final class BannerInitRunnable implements Runnable {
    private static final int[] PICTURES = { R.drawable.vip_guide_first_img, R.drawable.vip_guide_second_img,
            R.drawable.vip_guide_third_img, R.drawable.vip_guide_fourth_img, R.drawable.vip_guide_fifth_img };
    private final GuideVipDescriptionActivity activity;

    BannerInitRunnable(GuideVipDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.createIndicators(PICTURES.length);
        activity.bannerView.setPictures(PICTURES);
    }
}
