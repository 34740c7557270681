/*
 * Drives HomeActivity under Robolectric through launch, the ad banner, the remove-ads purchase and
 * the about screen. It checks how the installer package picks the store and how a premium flag in
 * the default shared preferences hides the banner. Purchases go through BillingHelper, whose set
 * of bought products is static, so refund() clears the product after each test to keep one test's
 * purchase out of the next. Tests that finish a purchase re-read activity from controller, because
 * they expect the controller then to hold a different activity instance.
 */
package uk.co.dravenix.sambafilemanager;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.dravenix.sambafilemanager.about.AboutActivity;
import uk.co.dravenix.sambafilemanager.errors.BillingHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, remove ads, about and ads, with the store and premium branches. */
public class HomeActivityTest extends AppTestBase {

    @After
    public void refund() {
        BillingHelper.setBought(Config.SKU_MYPRODUCT, false);
    }

    private AdView adView() {
        return activity.findViewById(R.id.adView);
    }

    /**
     * Reads the persisted flag rather than activity.premium; it gives false when the key was never
     * written.
     */
    private boolean storedPremium() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(Config.PREF_PREMIUM, false);
    }

    /**
     * Sets the installer recorded for the app's own package in Robolectric's package manager, so
     * the activity can detect a store from it. Each test calls this before start(); for example,
     * the Play Store package gives Store.GOOGLE and the Amazon one gives Store.AMAZON.
     */
    private static void installFrom(String installer) {
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), installer);
    }

    /**
     * Looks up the support library's snackbar text view under the root container; if no snackbar
     * is showing, that lookup gives null and getText() throws a NullPointerException.
     */
    private String snackbarText() {
        View root = activity.findViewById(R.id.root_container);
        return ((TextView) root.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void startAsksForStorageShowsAdsAndAddsTheBrowser() {
        start();

        assertTrue(activity.getApplication() instanceof SambaFileManagerApplication);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // No installer is set in this test, so no store is detected.
        assertEquals(Store.DISABLED, activity.store);
        // The text is the placeholder that the AdView stub shows on loadAd.
        assertEquals("Ad", adView().getText().toString());
        assertEquals(View.VISIBLE, adView().getVisibility());
        assertEquals(root.getPath(), pathLine());
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());

        // In the results array, 0 is PERMISSION_GRANTED for read and -1 is PERMISSION_DENIED for
        // write, so one of the two requested permissions is refused.
        activity.onRequestPermissionsResult(1337, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, -1});
        settle();
        // A partly refused request is expected to leave the controller holding a new activity
        // instance.
        assertNotSame(activity, controller.get());
    }

    @Test
    public void storedPremiumHidesAdsWithoutBilling() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Config.PREF_PREMIUM, true).commit();
        // The Play Store installer is set, yet the store stays null, so the stored flag alone
        // decides premium and billing is never set up.
        installFrom("com.android.vending");
        start();

        assertTrue(activity.premium);
        assertEquals(null, activity.store);
        assertEquals(View.GONE, adView().getVisibility());
    }

    @Test
    public void googlePlayPurchaseFailsUnpaidThenSucceedsWhenBought() {
        installFrom("com.android.vending");
        start();
        assertEquals(Store.GOOGLE, activity.store);
        assertTrue(!activity.premium && !storedPremium());

        pick(R.id.remove_ads);
        // The BillingHelper stub ends the flow for a product not marked bought with error code 6
        // and a null purchase, and the activity answers with this toast.
        assertEquals(activity.getString(R.string.google_iap_purchase_error_toast), ShadowToast.getTextOfLatestToast());

        // Marking the product bought makes the next launchPurchaseFlow report success with a
        // purchase.
        BillingHelper.setBought(Config.SKU_MYPRODUCT, true);
        HomeActivity unpaid = activity;
        pick(R.id.remove_ads);
        assertTrue(storedPremium());
        activity = controller.get();
        assertNotSame(unpaid, activity);
        assertEquals(View.GONE, adView().getVisibility());
    }

    @Test
    public void boughtProductInInventoryStoresPremium() {
        // The stub's inventory query now returns a purchase for this product, so premium is stored
        // during start() without any purchase flow.
        BillingHelper.setBought(Config.SKU_MYPRODUCT, true);
        installFrom("com.android.vending");
        start();

        assertTrue(storedPremium());
        activity = controller.get();
        assertTrue(activity.premium);
        assertEquals(View.GONE, adView().getVisibility());
    }

    @Test
    public void otherStoresHaveNoPurchase() {
        installFrom("com.amazon.venezia");
        start();
        assertEquals(Store.AMAZON, activity.store);

        // With a store other than Google, remove ads shows a snackbar instead of starting billing.
        pick(R.id.remove_ads);
        assertEquals(activity.getString(R.string.in_app_purchasing_unavailable), snackbarText());
    }

    @Test
    public void adShrinksOutOfTheSnackbarsWay() {
        start();
        assertEquals(1f, adView().getScaleX(), 0f);

        Snackbar.make(activity.findViewById(R.id.root_container), "message", Snackbar.LENGTH_LONG).show();
        // Runs the queued main-looper work so the snackbar is shown before the banner's scale is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(adView().getScaleX() < 1f);
        // The banner shrinks evenly, with equal X and Y scale.
        assertEquals(adView().getScaleX(), adView().getScaleY(), 0f);
    }

    @Test
    public void aboutShowsTheAboutView() {
        start();
        pick(R.id.menu_about);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the about screen from the exact intent that was started, so any extras it carries
        // reach AboutActivity.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        List<String> shown = new ArrayList<>();
        collectTexts(about.findViewById(R.id.about), shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("ExampleDev", "Android Developer",
                "support@exampledev.example", "https://www.exampledev.example", "@ExampleDevApps",
                "https://www.exampledev.example/privacy-policy", activity.getString(R.string.app_name))));
    }

    /**
     * Walks the view tree depth first and collects only the visible TextViews, so entries hidden
     * for empty text are skipped. Visibility is checked only on TextViews, so the children of a
     * hidden ViewGroup are still visited.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
