package com.pelrofen.pay.google

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Reconnection of the store's billing service: a failed setup is described in the log, a lost
 * connection is reported to the pay listener.
 */
class MyBillingClientStateListener(private val googlePay: GooglePay) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        googlePay.log("onBillingSetupFinished ${billingResult.responseCode}")
        if (billingResult.responseCode != 0) {
            GooglePay.dispatchErrorCode(googlePay, billingResult.responseCode)
        }
    }

    override fun onBillingServiceDisconnected() {
        GooglePay.notifyServiceDisconnected(googlePay)
    }
}
