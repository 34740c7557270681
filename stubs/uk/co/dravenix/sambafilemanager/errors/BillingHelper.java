// Stand-in for the Google Play in-app billing helper (no store here). It answers unpaid: setup
// succeeds, the inventory holds no purchase and a purchase ends in failure, unless a caller's own
// setBought() call has marked the product bought. It makes, checks and decodes no key.
package uk.co.dravenix.sambafilemanager.errors;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {

    public interface SetupListener {
        void onSetupFinished(ErrorInfo errorInfo);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(ErrorInfo errorInfo, Inventory inventory);
    }

    public interface PurchaseListener {
        void onIabPurchaseFinished(ErrorInfo errorInfo, Purchase purchase);
    }

    private static final Set<String> bought = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** Marks a product bought, or not. */
    public static void setBought(String sku, boolean isBought) {
        if (isBought) {
            bought.add(sku);
        } else {
            bought.remove(sku);
        }
    }

    public void startSetup(final SetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new ErrorInfo(0, "Setup successful."));
            }
        });
    }

    public void queryInventory(final InventoryListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : bought) {
            inventory.addPurchase(new Purchase(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new ErrorInfo(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final PurchaseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.contains(sku)) {
                    listener.onIabPurchaseFinished(new ErrorInfo(0, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new ErrorInfo(6, "Purchase failed: no store"), null);
                }
            }
        });
    }

    public void endAsyncOperations() {
        handler.removeCallbacksAndMessages(null);
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
