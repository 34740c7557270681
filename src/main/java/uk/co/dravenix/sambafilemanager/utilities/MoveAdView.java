/*
 * CoordinatorLayout behavior for an AdView that shrinks the ad as a Snackbar slides up over it.
 * Any Snackbar layout counts as a dependency, and on each of its moves the ad's X and Y scale are
 * recomputed from how far the overlapping snackbars have risen.
 */
package uk.co.dravenix.sambafilemanager.utilities;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.List;

public class MoveAdView extends CoordinatorLayout.Behavior{

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency){
        // The behavior must be attached to an AdView; the casts throw otherwise.
        return dependsOnSnackbar(parent, (AdView)child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency){
        return translateForSnackbar(parent, (AdView)child, dependency);
    }

    public MoveAdView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public boolean dependsOnSnackbar(CoordinatorLayout parent, AdView child, View dependency){
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    public boolean translateForSnackbar(CoordinatorLayout parent, AdView child, View dependency){
        final float snackbarOffset = getSnackbarOffset(parent, child);
        // The offset is at most 0, so scale = 1 + offset / height. Example: height 100 and
        // translationY 40 give offset -60 and scale 0.4; a fully shown snackbar gives 0 and a
        // hidden one gives 1.
        final float scale = 1.0f - -snackbarOffset / dependency.getHeight();
        child.setScaleX(scale);
        child.setScaleY(scale);
        // Returning false tells the layout that the ad's size and position did not change, since
        // scaling does not alter layout.
        return false;
    }

    private float getSnackbarOffset(CoordinatorLayout parent, AdView child){
        final List<View> dependencies = parent.getDependencies(child);
        final int dependencyCount = dependencies.size();

        float snackbarOffset = 0.0f;
        for(int i = 0; i < dependencyCount; ++i){
            final View dependency = dependencies.get(i);
            if(dependency instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, dependency)){
                snackbarOffset = Math.min(snackbarOffset, ViewCompat.getTranslationY(dependency) - dependency.getHeight());
            }
        }

        return snackbarOffset;
    }

}
