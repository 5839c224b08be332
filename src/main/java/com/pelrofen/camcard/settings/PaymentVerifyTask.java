/*
 * Sends a purchase's receipt and signature to the server through TianShuAPI.payByGooglePlay and
 * acts on the reply. The JSON body holds the account uid, the client app id, property, sign and
 * receipt; it is signed and sent with the MD5 of a fresh UUID as the sequence id. The outcome goes
 * to PurchaseResultTask through runOnUiThread, and that task reads this one's fields.
 */
package com.pelrofen.camcard.settings;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.IabException;
import com.pelrofen.inappbilling.v3.Purchase;
import com.pelrofen.log.Logger;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentVerifyTask implements Runnable {
    @Override
    public void run() {
        // ShowProgressTask sends handler message 1 through the UI thread before the network call
        // starts.
        delegate.runOnUiThread(new ShowProgressTask(this));
        JSONObject post = new JSONObject();
        try {
            post.put("user_id", ((BcrApplication) delegate.getApplication()).getCurrentAccount().getUid());
            post.put("client_app", ((BcrApplication) delegate.getApplication()).getClientAppId());
            post.put("property", property);
            post.put("sign", sign);
            post.put("receipt", receipt);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // A new UUID is made on every run, so a retry through RetryPurchaseDialogListener sends a
        // different sequence id.
        String seqId = UUID.randomUUID().toString();
        boolean resultFinal = false;
        // The signature is computed over post.toString(), and the same string is sent as the body,
        // so post must not change between these two calls.
        String mysign = TianShuAPI.signBody(post.toString());
        String md5seqid = TianShuAPI.md5Hex(seqId);
        String result = null;
        try {
            result = TianShuAPI.payByGooglePlay(TianShuAPI.md5Hex(seqId), mysign, post.toString());
            Util.d("CloudSettingDelegate", "pay/googleplay?sign= " + mysign + "  seqid(MD5）=" + md5seqid + "  result:" + result + " body = " + post.toString());
        } catch (TianShuException e) {
            // When the server call throws, the purchase for sku is still consumed if the inventory
            // holds it, and result stays null, so resultFinal stays false.
            Exception e3 = e;
            if (delegate.mHelper != null) {
                try {
                    Purchase purchase = delegate.mHelper.queryInventory(true, null).getPurchase(sku);
                    if (purchase != null) {
                        delegate.mHelper.consume(purchase);
                    }
                    Logger.info("CloudSettingDelegate", "checkConsume Finished");
                } catch (IabException et) {
                    Logger.debug("CloudSettingDelegate", "consume sku", et);
                }
            }
            e3.printStackTrace();
            Util.error("CloudSettingDelegate", "error:pay/googleplay?sign= " + mysign + "  seqid(MD5）=" + md5seqid + "  result:" + result + " body = " + post.toString());
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                // Example: {"ret":"0"} and {"ret":0} both give true, because optString turns the
                // number into "0"; a missing ret gives "" and therefore false.
                resultFinal = TextUtils.equals("0", new JSONObject(result).optString("ret"));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // Only a confirmed reply consumes the purchase here and then reloads the balance.
        if (resultFinal && delegate.mHelper != null) {
            try {
                Purchase purchase = delegate.mHelper.queryInventory(true, null).getPurchase(sku);
                if (purchase != null) {
                    delegate.mHelper.consume(purchase);
                }
                Logger.info("CloudSettingDelegate", "resultFinal checkConsume Finished");
            } catch (IabException e) {
                Logger.debug("CloudSettingDelegate", "resultFinal consume sku", e);
            }
        }
        if (resultFinal) {
            delegate.loadBalanceAsync();
        }
        delegate.runOnUiThread(new PurchaseResultTask(this, resultFinal));
    }

    final CloudSettingDelegate delegate;
    final String property;
    final String sign;
    final String receipt;
    final String sku;

    PaymentVerifyTask(CloudSettingDelegate delegate, String property, String sign, String receipt, String sku) {
        this.delegate = delegate;
        this.property = property;
        this.sign = sign;
        this.receipt = receipt;
        this.sku = sku;
    }
}
