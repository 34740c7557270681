package uk.co.dravenix.sambafilemanager;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

/**
 * Holds the premium flag and the store the app came from, and shows the activity's own menu
 * (remove ads, about).
 */
public class BaseActivity extends AppCompatActivity {

	boolean premium;
	Store store;

	/**
	 * Returning true is what lets the options menu show at all.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}
}
