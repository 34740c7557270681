package uk.co.dravenix.sambafilemanager.errors;

/**
 * The purchase of one product, as the billing helper reports it.
 */
public class Purchase {

    /**
     * Only the sku is kept; Inventory uses it as the key.
     */
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
