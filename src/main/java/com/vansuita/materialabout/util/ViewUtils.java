/*
 * Shows the view only when the text is non-null and non-empty; otherwise it sets it to GONE.
 */
package com.vansuita.materialabout.util;

import android.view.View;

public final class ViewUtils {
    public static void setVisibleIfNotEmpty(View view, String text){
        view.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
