/*
 * Main screen of the app. It asks for external storage permissions and reads a stored premium
 * flag. If the flag is false, it sets up Google billing and loads ads; if true, it hides the ad
 * view. It then hosts a FileBrowserFragment through the FileBrowserHost interface. Billing results
 * flow through inventoryListener and purchaseListener into setPremium, which saves the flag and
 * recreates the activity so onCreate runs again on the premium path. The cast context is created
 * on resume, and the file server is created on demand by startServer and stopped in onDestroy.
 */
package uk.co.dravenix.sambafilemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

import es.dmoral.toasty.Toasty;
import pl.droidsonroids.casty.Casty;
import uk.co.dravenix.sambafilemanager.about.AboutActivity;
import uk.co.dravenix.sambafilemanager.errors.BillingHelper;
import uk.co.dravenix.sambafilemanager.errors.ErrorInfo;
import uk.co.dravenix.sambafilemanager.errors.Inventory;
import uk.co.dravenix.sambafilemanager.errors.Purchase;
import uk.co.dravenix.sambafilemanager.server.FileServer;
import uk.co.dravenix.sambafilemanager.utilities.Logger;

public class HomeActivity extends BaseActivity implements FileBrowserHost {

	private BillingHelper billingHelper;
	/**
	 * Stays null until connectCast succeeds, so getCastContext callers and onCreateOptionsMenu
	 * must handle null.
	 */
	private Casty castContext;
	/**
	 * Created lazily by startServer on its first call, and stopped in onDestroy when non-null.
	 */
	private FileServer server;
	private int retries = 0;

	/**
	 * On a failed query, the premium state read from preferences is left unchanged. Finding the
	 * product sets premium and, through setPremium, recreates the activity; otherwise false is
	 * saved without recreating.
	 */
	final BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
		@Override
		public void onQueryInventoryFinished(ErrorInfo errorInfo, Inventory inventory) {
			if (errorInfo.isFailure()) {
				Logger.log("IAB Query Error: " + errorInfo);
			} else {
				if (inventory.hasPurchase(Config.SKU_MYPRODUCT)) {
					HomeActivity.this.premium = true;
					setPremium(true);
				} else {
					HomeActivity.this.premium = false;
					setPremium(false);
				}
			}
		}
	};

	/**
	 * A successful purchase is logged as an Answers event and then handled like a found purchase,
	 * which recreates the activity without ads; a failure only shows a toast.
	 */
	final BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
		@Override
		public void onIabPurchaseFinished(ErrorInfo errorInfo, Purchase purchase) {
			if (errorInfo.isFailure()) {
				Toast.makeText(getApplicationContext(), R.string.google_iap_purchase_error_toast, Toast.LENGTH_SHORT).show();
			} else {
				Answers.getInstance().logPurchase(new PurchaseEvent());

				HomeActivity.this.premium = true;
				setPremium(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		//Check for permission
		Logger.log("Permission - \"Read External Storage\": " + hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE));
		Logger.log("Permission - \"Write External Storage\": " + hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
		// Requested when either permission is missing; the result arrives in
		// onRequestPermissionsResult.
		if (!hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
				|| !hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			requestStoragePermissions();
		}

		// premium and store are inherited fields. After setPremium(true) recreates the activity,
		// this reads true, so billing is not set up again and the recreate does not repeat.
		premium = readPremiumFlag();

		if (!premium) {
			store = detectStore();
			switch (store) {
				case GOOGLE:
					initGoogleBilling();
					break;
				default:
					break;
			}
			loadAds();
		}
		else {
			hideAds();
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After a recreate, the fragment manager restores the existing fragment, so adding one
		// only on a fresh start avoids a second copy.
		if (savedInstanceState == null && fragmentManager.findFragmentById(R.id.fragment_holder) == null) {
			FileBrowserFragment fragment = new FileBrowserFragment();

			fragmentManager.beginTransaction()
					.add(R.id.fragment_holder, fragment, FileBrowserFragment.class.getName())
					.commit();
		}
	}

	private void connectCast() {
		// Called from every onResume. The null check means the context is created once, and if
		// Casty.create throws, the field stays null and the next resume tries again.
		if (this.castContext == null) {
			try {
				this.castContext = Casty.create(this).withMiniController();
				this.castContext.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
					@Override
					public void onConnected() {
						Toasty.info(HomeActivity.this, "Connected to Chromecast device.", Toast.LENGTH_SHORT, true)
								.show();
					}

					@Override
					public void onDisconnected() {
						Toasty.info(HomeActivity.this, "Disconnected from Chromecast device.", Toast.LENGTH_SHORT, true)
								.show();
					}
				});
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	@Override
	public boolean hasPermission(String permission) {
		int checkPermission = ContextCompat.checkSelfPermission(this, permission);
		return checkPermission == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void requestStoragePermissions() {
		ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1337);
	}

	@Override
	public Casty getCastContext() {
		return this.castContext;
	}

	@Override
	public void startServer() {
		// If an earlier start threw IOException, the server object still exists, so a later call
		// reaches this branch and retries start while it is not running.
		if (server != null) {
			if (!server.isRunning()) {
				try {
					Logger.log("Starting up server on port 8080");
					server.start();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		} else {
			try {
				server = new FileServer();

				Logger.log("Starting up server on port 8080");
				server.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setActivityTitle(String title) {
		setTitle(title);
	}

	private Store detectStore() {
		String installer = getPackageManager().getInstallerPackageName(getPackageName());
		// equals is called on the literal, so a null installer name falls through to DISABLED
		// instead of throwing.
		if ("com.android.vending".equals(installer)) {
			return Store.GOOGLE;
		} else if ("com.amazon.venezia".equals(installer)) {
			return Store.AMAZON;
		}
		return Store.DISABLED;
	}

	private boolean readPremiumFlag() {
		return getSharedPrefs().getBoolean(Config.PREF_PREMIUM, false);
	}

	private SharedPreferences getSharedPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	/**
	 * The flag is saved with apply before any recreate. Only true recreates, so onCreate reads the
	 * new value and takes the no-ads path.
	 */
	public void setPremium(boolean premium) {
		getSharedPrefs().edit().putBoolean(Config.PREF_PREMIUM, premium).apply();
		this.premium = premium;
		if (premium) {
			recreate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		connectCast();
	}

	private void initGoogleBilling() {
		String mystring = "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaGSbrfhv6cgi37Dr1A9+DkO2NBiHmayB41DgacIJRUyza7+ulYzpENMlWZ/QuOh3XkOtfyND6goSXcllNPiSQBM5e016xMYEFlamiWB3syyb/tFzVyDMaUUVG3Bs1FmPz03lWgqfRDeX4MADTmOYD4eXjR9c1ei0Pg8S80U+8N1sD6brlqdFJrltQ3ZDzVstl3/Jl/frmeHwKVo9HlogkRDdel1ce9IkIbyjY1X/pJUIk6VLMMFdx0GAUz3OyHw3Inr42XsXhbDm1CgAlbs0iGucs+9q5BApL1gNYH8f0hH5rr+Pt6ePeGab38PWci1kPcnYGXQyXuQJYh3UlqqRx/qidaqab";
		// The stored string goes through rotateLetters before being handed to BillingHelper.
		String base64EncodedPublicKey = rotateLetters(mystring);
		Logger.log("coded string: " + base64EncodedPublicKey);

		billingHelper = new BillingHelper(this, base64EncodedPublicKey);
		billingHelper.startSetup(new BillingHelper.SetupListener() {
			@Override
			public void onSetupFinished(ErrorInfo errorInfo) {
				// A setup failure, or an exception from the inventory query, sets store to
				// DISABLED. The remove-ads item then shows the unavailable message, and onDestroy
				// skips billing cleanup.
				if (!errorInfo.isSuccess()) {
					HomeActivity.this.store = Store.DISABLED;
				} else {
					try {
						HomeActivity.this.billingHelper.queryInventory(HomeActivity.this.inventoryListener);
					} catch (Exception e) {
						e.printStackTrace();
						Crashlytics.logException(e);
						HomeActivity.this.store = Store.DISABLED;
					}
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result means the request was interrupted, so nothing is done. Recreating when
		// at least one permission was granted reloads the screen with the new access.
		if (grantResults.length > 0) {
			boolean readStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			boolean writeStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

			Logger.log("onRequestPermission - \"Read External Storage\": " + readStorage);
			Logger.log("onRequestPermission - \"Write External Storage\": " + writeStorage);

			if (readStorage || writeStorage) {
				recreate();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (this.castContext != null) {
			this.castContext.addMediaRouteMenuItem(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Only the GOOGLE store launches a purchase. An exception there is logged and shown with a
		// try-again message, and any other store value gets the unavailable message. Returning
		// true consumes this item, while the about item falls through to the superclass result.
		if (id == R.id.remove_ads) {
			if (store == Store.GOOGLE) {
				try {
					billingHelper.endAsyncOperations();
					billingHelper.launchPurchaseFlow(this, Config.SKU_MYPRODUCT, 2, purchaseListener);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
					Snackbar.make(findViewById(R.id.root_container), R.string.in_app_purchasing_unavailable_try_again, Snackbar.LENGTH_SHORT).show();
				}
			} else {
				Snackbar.make(findViewById(R.id.root_container), R.string.in_app_purchasing_unavailable, Snackbar.LENGTH_SHORT).show();
			}

			return true;
		} else if (id == R.id.menu_about) {
			Intent newActivity = new Intent(this, AboutActivity.class);
			startActivity(newActivity);
		}

		return super.onOptionsItemSelected(item);
	}

	private void loadAds() {
		// The request is built with the listed test devices, and the null check lets layouts
		// without an ad view skip loading.
		AdView mAdView = findViewById(R.id.adView);
		// test devices
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("2DAFC7F3481BF1C06252A5D8678462BA")
				.addTestDevice("1F36600FBAF9C1A5807E15771E218D39")
				.addTestDevice("625CB84A34B31A82793D978D26F167A3")
				.addTestDevice("BA27CD97F3A081361F230FE325C5D10E")
				.build();
		if (mAdView != null) {
			mAdView.loadAd(adRequest);
		}
	}

	private void hideAds() {
		AdView mAdView = findViewById(R.id.adView);
		if (mAdView != null) {
			// The ad view is destroyed first, then set to GONE so it takes no layout space.
			mAdView.destroy();
			mAdView.setVisibility(View.GONE);
		}
	}

	// Swaps the case of ASCII letters to recover the key
	private String rotateLetters(String base64EncodedPublicKey) {
		byte[] buffer = base64EncodedPublicKey.getBytes();
		for (int i = 0; i < buffer.length; i++) {
			// Bytes 65 to 90 are ASCII A to Z, and 97 to 122 are a to z. For example, Q (81)
			// becomes 81 - 65 + 97 = 113, which is q, and q maps back to Q. Digits, plus, slash
			// and all other bytes pass through unchanged.
			if (buffer[i] >= 65 && buffer[i] <= 90) {
				buffer[i] = (byte) (buffer[i] - 65  + 97);
			} else if (buffer[i] >= 97 && buffer[i] <= 122) {
				buffer[i] = (byte) (buffer[i] - 97  + 65);
			}
		}
		return new String(buffer);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleanup exceptions are caught and logged so that the server below is still stopped.
		if (store == Store.GOOGLE) {
			try {
				billingHelper.endAsyncOperations();
				billingHelper.dispose();
			}
			catch (Exception e){
				Crashlytics.logException(e);
				Logger.log("Error disposing Google IAP Helper" + e);
			}
		}
		if(server!=null) {
			Logger.log("Stopping server");
			server.stop();
		}
	}
}
