// Stand-in for Google Mobile Ads' banner view (not served; no ad network here): loading an ad
// shows a plain placeholder banner with the word Ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This stub is a TextView, unlike the real banner, which is a ViewGroup. The tests read its text.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd " + request);
        setBackgroundColor(Color.rgb(255, 213, 79));
        setTextColor(Color.BLACK);
        setText("Ad");
    }

    public void destroy() {
        setText("");
    }
}
