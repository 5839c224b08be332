package com.pelrofen.camcard.findcompany;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.inappbilling.v3.Purchase;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The company search's purchase screen (South Korea): the products that the account server sells
 * for the company search's key, bought through Google Play and reported to the server, which
 * extends the search's expiry.
 */
public class SCPPurchaseActivity extends PurchaseActivity {

    /** Each product of the server's list ([{"pid","productId","name","price"}]), or null. */
    @Override
    List<PurchaseItem> getItems() {
        try {
            String response = TianShuAPI.queryProducts(DiscoveryApplication.hostApp.getAppKey(),
                    Util.getLanguageCode(this), "KRW", "1");
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            JSONArray array = new JSONArray(response);
            List<PurchaseItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(new PurchaseItem(array.getJSONObject(i)));
            }
            return items;
        } catch (TianShuException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Sends the store's signed receipt for checking; a reply other than ret 0 fails. */
    @Override
    void reportPurchase(Purchase purchase) throws TianShuException {
        BcrApplication app = (BcrApplication) getApplication();
        JSONObject post = new JSONObject();
        try {
            post.put("user_id", app.getCurrentAccount().getUid());
            post.put("client_app", app.getClientAppId());
            post.put("property", purchase.getDeveloperPayload());
            post.put("sign", purchase.getSignature());
            post.put("receipt", purchase.getReceipt());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = post.toString();
        String result = TianShuAPI.payByGooglePlay(TianShuAPI.md5Hex(UUID.randomUUID().toString()),
                TianShuAPI.signBody(body), body);
        String ret = null;
        try {
            ret = TextUtils.isEmpty(result) ? null : new JSONObject(result).optString("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.equals("0", ret)) {
            throw new TianShuException(-1, "purchase not accepted: " + result);
        }
    }

    @Override
    String getCurrencySymbol() {
        return "\u20a9";
    }

    @Override
    String getRegionText() {
        return "KRW";
    }

    /** The server's product ids are the store's. */
    @Override
    String mapProductId(String productId) {
        return productId;
    }
}
