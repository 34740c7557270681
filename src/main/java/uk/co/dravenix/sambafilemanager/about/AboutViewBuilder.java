/*
 * Fills an Activity's about screen. The create factory wraps the Activity, and populate finds the
 * frame with id about in that Activity's layout. It then builds a view through the material about
 * library's builder chain and adds it to that frame. populate must run after the Activity has set
 * a content view that contains this frame, because findViewById returns null otherwise and addView
 * would then throw.
 */
package uk.co.dravenix.sambafilemanager.about;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.dravenix.sambafilemanager.R;

public class AboutViewBuilder implements View.OnClickListener{

    private Activity activity;

    /**
     * Private, so instances can only be made through create.
     */
    private AboutViewBuilder(Activity activity){
        this.activity = activity;
    }

    public static AboutViewBuilder create(Activity activity) {
        return new AboutViewBuilder(activity);
    }

    /**
     * Each call adds one more about view to the frame, because nothing is removed first, so
     * calling it twice shows two copies.
     */
    public void populate(){

        FrameLayout aboutFrame = activity.findViewById(R.id.about);
        // Builder chain of the material about library; the final build call produces the view that
        // is added to the frame.
        aboutFrame.addView(com.vansuita.materialabout.builder.AboutBuilder.with(activity)
                .setName("ExampleDev")
                .setPhoto(R.drawable.dravenix_512)
                .setSubTitle("Android Developer")
                .setBrief("")
                .setAppIcon(R.drawable.app_icon_512)
                .setAppName(R.string.app_name)
                .setCover(R.drawable.dravenix_small_bg)
                .addEmailLink("support@exampledev.example")
                .addWebsiteLink("https://www.exampledev.example")
                .addGooglePlayStoreLink("PLAY_DEVELOPER_ID")
                .g("@ExampleDevApps")
                .f("ExampleDev")
                .b(true)
                .a(true)
                .a()
                .c(true)
                .b()
                .f(R.string.app_name)
                .addPrivacyPolicyLink("https://www.exampledev.example/privacy-policy")
                .a(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {

                    }
                }).build());
    }

    @Override
    public void onClick(View view) {

    }
}
