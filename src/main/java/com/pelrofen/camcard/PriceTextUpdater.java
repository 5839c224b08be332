package com.pelrofen.camcard;

/** Shows the store's prices in the premium guide, on the UI thread. */
final class PriceTextUpdater implements Runnable {
    private final GuideVipDescriptionActivity activity;

    PriceTextUpdater(GuideVipDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updatePriceTexts();
    }
}
