/*
 * Shows the about screen: after the standard creation steps it sets the about layout and has
 * AboutViewBuilder fill it in.
 */
package uk.co.dravenix.sambafilemanager.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import uk.co.dravenix.sambafilemanager.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AboutViewBuilder.create(this).populate();
    }
}
