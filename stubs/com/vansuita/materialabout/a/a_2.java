// Stand-in for the about-view builder of the MaterialAbout library (not served by the registry).
// Each call keeps its value; B() builds a plain vertical view that shows them.
package com.vansuita.materialabout.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vansuita.materialabout.util.ViewUtils;

public class a_2 {

    private final Activity activity;
    private final LinearLayout view;
    private String name, subTitle, brief, email, website, playDeveloperId, handle, pageName, privacyPolicy;
    private int photo, cover, appIcon, appName, actionTitle;
    private View.OnClickListener actionListener;

    private a_2(Activity activity) {
        this.activity = activity;
        this.view = new LinearLayout(activity);
        this.view.setOrientation(LinearLayout.VERTICAL);
    }

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    /** Name. */
    public a_2 a(String name) { this.name = name; return this; }
    /** Subtitle. */
    public a_2 b(String subTitle) { this.subTitle = subTitle; return this; }
    /** Brief. */
    public a_2 c(String brief) { this.brief = brief; return this; }
    /** Page name. */
    public a_2 f(String pageName) { this.pageName = pageName; return this; }
    /** The @name handle. */
    public a_2 g(String handle) { this.handle = handle; return this; }
    /** Play developer id. */
    public a_2 h(String playDeveloperId) { this.playDeveloperId = playDeveloperId; return this; }
    /** Web address. */
    public a_2 i(String website) { this.website = website; return this; }
    /** E-mail address. */
    public a_2 j(String email) { this.email = email; return this; }
    /** Privacy policy address. */
    public a_2 m(String privacyPolicy) { this.privacyPolicy = privacyPolicy; return this; }
    /** App name. */
    public a_2 a(int appName) { this.appName = appName; return this; }
    /** Photo. */
    public a_2 c(int photo) { this.photo = photo; return this; }
    /** Cover. */
    public a_2 d(int cover) { this.cover = cover; return this; }
    /** App icon. */
    public a_2 e(int appIcon) { this.appIcon = appIcon; return this; }
    /** Title of the entry that calls the listener. */
    public a_2 f(int actionTitle) { this.actionTitle = actionTitle; return this; }
    /** Listener of the action entry. */
    public a_2 a(View.OnClickListener actionListener) { this.actionListener = actionListener; return this; }
    // Flags and calls whose effect this stand-in does not show.
    public a_2 a(boolean flag) { return this; }
    public a_2 b(boolean flag) { return this; }
    public a_2 c(boolean flag) { return this; }
    public a_2 a() { return this; }
    public a_2 b() { return this; }

    public View B() {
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
