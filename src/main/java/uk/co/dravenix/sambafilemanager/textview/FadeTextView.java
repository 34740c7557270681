/*
 * Shows its text fading in or out one character at a time. Each time text is set, it is split into
 * one color span per character and every character gets a random offset. A ValueAnimator running
 * from 0 to 2 then drives applyAlpha, which recolors each span from the current text color with an
 * alpha taken from offset plus progress, and sets the spannable back. The updating flag stops that
 * setText from rebuilding the spans.
 */
package uk.co.dravenix.sambafilemanager.textview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadeTextView extends AppCompatTextView{

    /**
     * True only while applyAlpha pushes the spannable back, so splitSpans ignores that nested
     * setText and keeps the existing spans and offsets.
     */
    private boolean updating = false;
    private SpannableString spannable;
    private String text;
    private CharColorSpan[] spans;
    private double[] offsets;
    private boolean visible;
    private int duration = 300;

    ValueAnimator animator;

    public FadeTextView(final Context context){
        super(context);
        init();
    }

    public FadeTextView(final Context context, final AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init(){
        visible = false;
        // Progress runs to 2 so that every offset in [-1, 0) ends at full alpha and starts at
        // none.
        animator = ValueAnimator.ofFloat(0, 2);
        animator.addUpdateListener(updateListener);
        animator.setDuration(duration);
    }

    public void fadeIn(){
        visible = true;
        animator.start();
    }

    public void setIsVisible(final boolean visible){
        this.visible = visible;
        applyAlpha(visible ? 2.0 : 0.0);
    }

    public boolean getIsVisible(){
        return visible;
    }

    /**
     * Example: a character with offset -0.4 at progress 0.7 gets 0.3, so alpha 76; at progress 0
     * every character is transparent, and at 2 every one is opaque.
     */
    private void applyAlpha(final double v){
        updating = true;
        final int textColor = getCurrentTextColor();
        for(int i = 0; i < text.length(); ++i){
            spans[i].setColor(Color.argb(toAlpha(offsets[i] + v), Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        }
        setText(spannable);
        updating = false;
    }

    // Random per-character offsets in [-1, 0) so characters fade at different times.
    private void allocateOffsets(final int length){
        offsets = new double[length];
        for(int i = 0; i < offsets.length; ++i){
            offsets[i] = Math.random() - 1.0;
        }
    }

    private void splitSpans(){
        if(!updating){
            text = getText().toString();
            spannable = new SpannableString(text);
            spans = new CharColorSpan[text.length()];
            for(int i = 0; i < text.length(); ++i){
                final CharColorSpan span = new CharColorSpan();
                spannable.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spans[i] = span;
            }
            allocateOffsets(text.length());
            // Newly set text appears fully shown or fully hidden according to visible, without
            // animating.
            applyAlpha(visible ? 2.0 : 0.0);
        }
    }

    public void setText(final String text){
        super.setText(text);
        splitSpans();
    }

    @Override
    public void setText(final CharSequence text, final TextView.BufferType type){
        super.setText(text, type);
        splitSpans();
    }

    private int toAlpha(double v){
        return (int)(255.0 * Math.min( Math.max(v, 0.0), 1.0));
    }

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener(){
        @Override
        public void onAnimationUpdate(ValueAnimator animation){
            final Float val = (Float)animation.getAnimatedValue();
            // When not visible the run is mirrored as 2 - val, so the characters that appear first
            // on a fade-in disappear last.
            applyAlpha( visible ? val : (2.0f-val));
        }
    };

    public void setDuration(int duration){
        this.duration = duration;
        // The animator is updated too, since it read the duration only once in init.
        animator.setDuration(duration);
    }
}
