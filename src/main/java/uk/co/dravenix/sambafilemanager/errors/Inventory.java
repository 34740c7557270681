package uk.co.dravenix.sambafilemanager.errors;

import java.util.HashMap;
import java.util.Map;

/**
 * The products owned, by sku; filled by the billing helper.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * One entry per sku: a later purchase of the same sku replaces the earlier one.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
