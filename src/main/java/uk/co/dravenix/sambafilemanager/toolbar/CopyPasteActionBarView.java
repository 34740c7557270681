/*
 * Toolbar layout that loops a fade animation on its upload background view for as long as that
 * view stays visible.
 */
package uk.co.dravenix.sambafilemanager.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import uk.co.dravenix.sambafilemanager.R;

public class CopyPasteActionBarView extends RelativeLayout implements Animation.AnimationListener{

    private final Animation fadeAnimation;

    public CopyPasteActionBarView(final Context context, final AttributeSet attrs){
        super(context, attrs);
        // The listener is set once here, so every run of this animation, wherever it is started,
        // comes back to onAnimationEnd.
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.cycle_fade);
        fadeAnimation.setAnimationListener(this);
    }

    private View getAnimationBackgroundView(){
        return findViewById(R.id.v_action_upload_bg);
    }

    @Override
    public void onAnimationEnd(Animation animation){
        final View bg = getAnimationBackgroundView();
        // Restarting the same animation on each end makes the cycle; once the view is hidden or
        // missing the loop stops until something starts it again.
        if(bg != null && bg.getVisibility() == View.VISIBLE){
            bg.startAnimation(animation);
        }
    }
    @Override public void onAnimationStart(Animation animation){}
    @Override public void onAnimationRepeat(Animation animation){}
}
