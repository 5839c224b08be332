/*
 * Shows a subscription guide screen with a free-trial switch, picks between a trial and a no-trial
 * subscription product, and fills the description texts with prices. The base class's initViews
 * calls initData, which fills guideData either from local product ids and default strings or from
 * the operation config. On each resume with remote config, the product ids are re-read and a
 * BillingClient is built and connected. queryProductDetails asks the store about both
 * subscriptions. handleProductDetails turns returned offers into description texts and then queues
 * a UI refresh, and updatePriceTexts picks which texts show based on the switch.
 */
package com.pelrofen.camcard;

import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.global.view.RingCircleView;
import com.pelrofen.camcard.main.data.CCOperationPlatformConfigData;
import com.pelrofen.logagent.LogAgent;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import guide.GreyGuideSwitch;

public class GuideVipDescriptionActivity extends VipGuideBaseActivity {

    /**
     * Stays null until onResume builds it on the remote-config path. queryProductDetails reads it
     * directly, so it must only run after that.
     */
    private BillingClient billingClient = null;
    /**
     * Passed to the BillingClient builder. PurchaseResultLogger only logs the response code, so
     * purchase results are not acted on here.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchaseResultLogger();

    RingCircleView bannerView;
    int position = 0;
    private TextView freeTrialText;
    private TextView productDescText;
    SwitchCompat switchFreeTrial;
    /**
     * Taken in initViews and read in onStop to get the time on the page.
     */
    private long startTime;

    /**
     * Sends one request that names both the trial and no-trial ids, each as a "subs" product.
     * guideData must already be filled by initData. The answer comes back asynchronously to a
     * ProductDetailsListener built with this activity.
     */
    static void queryProductDetails(GuideVipDescriptionActivity guideVipDescActivity) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        QueryProductDetailsParams.Product trialProduct = QueryProductDetailsParams.Product
                .newBuilder().setProductId(guideVipDescActivity.guideData.productIdTrial).setProductType("subs").build();
        productList.add(trialProduct);
        QueryProductDetailsParams.Product noTrialProduct = QueryProductDetailsParams.Product
                .newBuilder().setProductId(guideVipDescActivity.guideData.productIdNoTrial).setProductType("subs").build();
        productList.add(noTrialProduct);
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        guideVipDescActivity.billingClient
                .queryProductDetailsAsync(params, new ProductDetailsListener(guideVipDescActivity));
    }

    /**
     * Reads guideData at call time, so it must run again after handleProductDetails rewrites the
     * descriptions for new prices to show. It needs the views bound in initViews.
     */
    protected final void updatePriceTexts() {
        if (switchFreeTrial.isChecked()) {
            freeTrialText.setText(guideData.trialEnabledText);
            productDescText.setText(guideData.trialDesc);
        } else {
            freeTrialText.setText(guideData.trialDisabledText);
            productDescText.setText(guideData.subscribedDesc);
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_guide_vip_description;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // identifyTime is attached to every log event of this visit. startTime is the base for the
        // time-on-page figure.
        identifyTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();

        // onResume reads this to choose between fetching store prices and only logging the
        // fallback event.
        useLocalProduct = !GreyGuideSwitch.getInstance().hasRemoteConfig();
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.base_rl_view);
        indicatorLayout = findViewById(R.id.indicator);
        bottomPanel = findViewById(R.id.vip_purchase_bottom_panel_dynamic);
        skipView = findViewById(R.id.iv_skip);
        switchFreeTrial = findViewById(R.id.sv_free);
        productDescText = findViewById(R.id.tv_guide_product_desc);
        bannerView = findViewById(R.id.rcv_banner);
        freeTrialText = findViewById(R.id.tv_free_trail_enbale);
        bannerView.setIndexChangeCallback(new BannerIndexCallback(this));

        switchFreeTrial.setOnCheckedChangeListener(new FreeTrialSwitchListener(this));
        // View.post queues the runnable on the UI thread, so it runs after the current setup pass
        // rather than inside initViews.
        bannerView.post(new BannerInitRunnable(this));
    }

    @Override
    protected final void initData() {
        // A fresh holder each call. The base class calls initData once, from initViews.
        guideData = new PurchaseTextConfig();

        if (useLocalProduct) {
            // The boolean picks the product: false gives the no-trial id and true gives the trial
            // id, matching the two fields.
            guideData.productIdNoTrial = ((BcrApplication) getApplication()).getLocalProductId(false);
            guideData.productIdTrial = ((BcrApplication) getApplication()).getLocalProductId(true);
            guideData.trialEnabledText = getString(R.string.cc_base_6_20_guide_free_trial_button_enable);
            guideData.trialDisabledText = getString(R.string.cc_base_6_20_guide_free_trial_button_disable);
            // Each default description is a format string filled with "$" plus a default price
            // string. handleProductDetails may later replace it with the store price.
            guideData.trialDesc = getString(
                    R.string.cc_base_6_20_guide_default_hint_free,
                    "$" + getString(R.string.cc_base_6_20_guide_default_price_dollar_free)
            );
            guideData.subscribedDesc = getString(
                    R.string.cc_base_6_20_guide_default_hint_subscribed,
                    "$" + getString(R.string.cc_base_6_20_guide_default_price_dollar_2)
            );
        } else {

            // Takes the first pay entry of each config section. A null section or empty pay array
            // throws here, and the base's initViews catch absorbs it, leaving the rest of
            // guideData unset.
            guideData.productIdNoTrial = operationConfig.open_screen_config_without_free_trial.pay[0].product_id;
            guideData.productIdTrial = operationConfig.open_screen_config.pay[0].product_id;
            guideData.trialEnabledText = getString(R.string.cc_base_6_20_guide_free_trial_button_enable);
            guideData.trialDisabledText = getString(R.string.cc_base_6_20_guide_free_trial_button_disable);
            guideData.trialDesc = getString(
                    R.string.cc_base_6_20_guide_default_hint_free,
                    "$" + getString(R.string.cc_base_6_20_guide_default_price_dollar_free)
            );
            guideData.subscribedDesc = getString(
                    R.string.cc_base_6_20_guide_default_hint_subscribed,
                    "$" + getString(R.string.cc_base_6_20_guide_default_price_dollar_2)
            );
        }

        // The purchase button in the base class buys whatever productId holds, so it starts as the
        // trial product.
        productId = guideData.productIdTrial;
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Stores the current day as an eight-digit yyyyMMdd string on every resume, so the key
        // always holds the day of the latest showing.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        MMKV.defaultMMKV().encode("KEY_VIP_GUIDE_NEW_USER_OLD_STYLE_SHOW_TIMESTAMP", format.format(new Date()));
        // Runs before billing so the default or previous texts show while prices load.
        updatePriceTexts();
        if (!useLocalProduct) {
            try {
                // Each id is only replaced when the array is non-empty and its first id is not
                // blank; otherwise the id from initData stays. Any null config section throws into
                // the catch below, and only the remaining lookups are skipped.
                CCOperationPlatformConfigData.Pay[] pays = operationConfig.open_screen_config.pay;
                if (pays != null && pays.length > 0) {
                    if (!TextUtils.isEmpty(pays[0].product_id)) {
                        guideData.productIdTrial = operationConfig.open_screen_config.pay[0].product_id;
                    }
                }
                CCOperationPlatformConfigData.Pay[] pays2 = operationConfig.open_screen_config_without_free_trial.pay;
                if (pays2 != null && pays2.length > 0) {
                    if (!TextUtils.isEmpty(pays2[0].product_id)) {
                        guideData.productIdNoTrial = operationConfig.open_screen_config_without_free_trial.pay[0].product_id;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A new client is built and connected on every resume. Pending purchases are
                // enabled and purchaseListener receives purchase updates.
                billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(purchaseListener).build();
                billingClient.startConnection(new BillingConnectionListener(this));
            } catch (Exception e) {
                // Records the failure with a "GUIDE" log line instead of crashing the screen.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("GUIDE"); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            LogAgent.trace(getPageId(), "fallback_data_usage", null);
        }
    }

    // Fills the product description texts with the prices returned by the store.
    static void handleProductDetails(GuideVipDescriptionActivity guideVipDescActivity, ArrayList<ProductDetails.SubscriptionOfferDetails> productDetailsList, boolean isFreeTrial) {
        // Empty strings mean "no price found", which is what the TextUtils.isEmpty checks below
        // test.
        String offerPrice = "";
        String offerPriceFollow = "";
        String offerPriceNoFreeTrial = "";
        try {
            // Only pricing phases with a price above zero count. For no-trial, the first such phase fills
            // offerPriceNoFreeTrial and each later one overwrites offerPriceFollow. For trial, the
            // last one wins. Example for no-trial: "$0.99" then "$4.99" gives first "$0.99" and
            // follow "$4.99".
            if (productDetailsList != null && productDetailsList.size() > 0) {
                for (ProductDetails.SubscriptionOfferDetails productDetail : productDetailsList) {
                    List<ProductDetails.PricingPhase> pricingPhaseList = productDetail.getPricingPhases().getPricingPhaseList();
                    if (pricingPhaseList != null) {
                        for (ProductDetails.PricingPhase phaseDetail : pricingPhaseList) {
                            if (phaseDetail.getPriceAmountMicros() > 0) {
                                if (!isFreeTrial) {
                                    if (TextUtils.isEmpty(offerPriceNoFreeTrial)) {
                                        offerPriceNoFreeTrial = phaseDetail.getFormattedPrice();
                                    } else {
                                        offerPriceFollow = phaseDetail.getFormattedPrice();
                                    }
                                } else {
                                    offerPrice = phaseDetail.getFormattedPrice();
                                }
                            }
                        }
                    }
                }
            }
            // For trial, the config's description has "<$price>" replaced. For example, "Then
            // <$price>/year" with "$9.99" becomes "Then $9.99/year". With no paid phase the text
            // stays as it was.
            if (isFreeTrial) {
                if (!TextUtils.isEmpty(offerPrice)) {
                    guideVipDescActivity.guideData.trialDesc = guideVipDescActivity.operationConfig.open_screen_config.product_desc.replace(
                            "<$price>", offerPrice
                    );
                }
            } else if (!TextUtils.isEmpty(offerPriceNoFreeTrial)) {
                // With two paid phases, both placeholders in the no-trial config text are filled.
                // With only one, the default string is formatted with that price instead, e.g.
                // "$4.99".
                if (!TextUtils.isEmpty(offerPriceFollow)) {
                    guideVipDescActivity.guideData.subscribedDesc = guideVipDescActivity.operationConfig
                            .open_screen_config_without_free_trial.product_desc.replace(
                                    "<$price>", offerPriceNoFreeTrial
                            ).replace("<$price_follow>", offerPriceFollow);
                } else {
                    guideVipDescActivity.guideData.subscribedDesc = guideVipDescActivity.getString(
                            R.string.cc_base_6_20_guide_default_hint_subscribed, offerPriceNoFreeTrial
                    );
                }
            }
            // runOnUiThread lets this be called from whichever thread delivers the store reply. A
            // finished activity gets no update.
            if (!Util.isActivityFinished(guideVipDescActivity)) {
                guideVipDescActivity.runOnUiThread(new PriceTextUpdater(guideVipDescActivity));
            }
        } catch (Exception e) {
            // Any failure, such as a missing config section, leaves the texts unchanged.
            e.printStackTrace();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Integer division gives whole seconds; for example, 65,400 ms becomes 65.
        LogAgent.trace(getPageId(), "time_on_page", LogAgent.json()
                .add("time", (System.currentTimeMillis() - startTime) / 1000)
                .add("identify", identifyTime).get());
    }
}
