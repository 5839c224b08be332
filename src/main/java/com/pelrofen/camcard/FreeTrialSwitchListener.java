package com.pelrofen.camcard;

import android.widget.CompoundButton;

/** The free-trial switch picks the product to buy and the texts that describe it. */
final class FreeTrialSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final GuideVipDescriptionActivity activity;

    FreeTrialSwitchListener(GuideVipDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.productId = checked ? activity.guideData.productIdTrial : activity.guideData.productIdNoTrial;
        activity.updatePriceTexts();
    }
}
