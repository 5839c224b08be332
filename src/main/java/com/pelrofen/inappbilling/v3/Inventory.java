/*
 * Holds purchases keyed by sku. Package code fills it through add and erase, and callers look
 * purchases up by sku.
 */
package com.pelrofen.inappbilling.v3;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reports as owned, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchase(Purchase p) {
        // A purchase whose sku is already present replaces the earlier one.
        purchases.put(p.getSku(), p);
    }

    void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
