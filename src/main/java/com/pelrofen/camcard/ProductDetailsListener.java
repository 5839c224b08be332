/*
 * Hands a billing product-details reply to the premium guide: each returned product's subscription
 * offers go to GuideVipDescriptionActivity.handleProductDetails, flagged as trial only when the
 * product ID equals the guide's trial product ID.
 */
package com.pelrofen.camcard;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/** The store's offers of each guide product go to the price texts, the trial product's as trial. */
final class ProductDetailsListener implements ProductDetailsResponseListener {
    private final GuideVipDescriptionActivity activity;

    ProductDetailsListener(GuideVipDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
        // A null list ends the reply with no call, and an empty list makes none either.
        if (list == null) {
            return;
        }
        for (ProductDetails details : list) {
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            boolean trial = details.getProductId().equals(activity.guideData.productIdTrial);
            // The offers are copied into a new list, or passed as null when the product has none.
            GuideVipDescriptionActivity.handleProductDetails(activity,
                    offers == null ? null : new ArrayList<>(offers), trial);
        }
    }
}
