// Stand-in for the about-view builder of the MaterialAbout library (not served by the registry).
// Each call keeps its value; build() builds a plain vertical view that shows them.
package com.vansuita.materialabout.builder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vansuita.materialabout.util.ViewUtils;

public class AboutBuilder {

    private final Activity activity;
    private final LinearLayout view;
    private String name, subTitle, brief, email, website, playDeveloperId, handle, pageName, privacyPolicy;
    private int photo, cover, appIcon, appName, actionTitle;
    private View.OnClickListener actionListener;

    private AboutBuilder(Activity activity) {
        this.activity = activity;
        this.view = new LinearLayout(activity);
        this.view.setOrientation(LinearLayout.VERTICAL);
    }

    public static AboutBuilder with(Activity activity) {
        return new AboutBuilder(activity);
    }

    public AboutBuilder setName(String name) { this.name = name; return this; }
    public AboutBuilder setSubTitle(String subTitle) { this.subTitle = subTitle; return this; }
    public AboutBuilder setBrief(String brief) { this.brief = brief; return this; }
    /** Page name. */
    public AboutBuilder f(String pageName) { this.pageName = pageName; return this; }
    /** The @name handle. */
    public AboutBuilder g(String handle) { this.handle = handle; return this; }
    public AboutBuilder addGooglePlayStoreLink(String playDeveloperId) { this.playDeveloperId = playDeveloperId; return this; }
    public AboutBuilder addWebsiteLink(String website) { this.website = website; return this; }
    public AboutBuilder addEmailLink(String email) { this.email = email; return this; }
    public AboutBuilder addPrivacyPolicyLink(String privacyPolicy) { this.privacyPolicy = privacyPolicy; return this; }
    public AboutBuilder setAppName(int appName) { this.appName = appName; return this; }
    public AboutBuilder setPhoto(int photo) { this.photo = photo; return this; }
    public AboutBuilder setCover(int cover) { this.cover = cover; return this; }
    public AboutBuilder setAppIcon(int appIcon) { this.appIcon = appIcon; return this; }
    /** Title of the entry that calls the listener. */
    public AboutBuilder f(int actionTitle) { this.actionTitle = actionTitle; return this; }
    /** Listener of the action entry. */
    public AboutBuilder a(View.OnClickListener actionListener) { this.actionListener = actionListener; return this; }
    // Flags and calls whose effect this stand-in does not show.
    public AboutBuilder a(boolean flag) { return this; }
    public AboutBuilder b(boolean flag) { return this; }
    public AboutBuilder c(boolean flag) { return this; }
    public AboutBuilder a() { return this; }
    public AboutBuilder b() { return this; }

    /**
     * Lays the kept values out as plain images and texts in one vertical column, where the
     * MaterialAbout library builds a card-styled about view.
     */
    public View build() {
        addImage(cover);
        addImage(photo);
        addText(name);
        addText(subTitle);
        addText(brief);
        addImage(appIcon);
        addText(activity.getString(appName));
        addLink(email, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        addLink(website, new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
        addText(playDeveloperId);
        addText(handle);
        addText(pageName);
        addLink(privacyPolicy, new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicy)));
        addText(activity.getString(actionTitle)).setOnClickListener(actionListener);
        return view;
    }

    private void addImage(int resource) {
        ImageView image = new ImageView(activity);
        image.setImageResource(resource);
        view.addView(image);
    }

    private TextView addText(String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        ViewUtils.setVisibleIfNotEmpty(textView, text);
        view.addView(textView);
        return textView;
    }

    private void addLink(String text, final Intent intent) {
        addText(text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(intent);
            }
        });
    }
}
