/*
 * Character style that paints its text in a settable color; FadeTextView holds one per character
 * to vary each alpha.
 */
package uk.co.dravenix.sambafilemanager.textview;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class CharColorSpan extends CharacterStyle implements UpdateAppearance{
    private int color;

    @Override
    public void updateDrawState(TextPaint tp){
        tp.setColor(color);
    }

    public void setColor(int color){
        this.color = color;
    }
}
