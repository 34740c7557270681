package d.a.a.a.animation.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

/**
 * A class to handle starting animations for items at the correct time. It is expected that this
 * class will be notified whenever the views of new items become visible. New animations will not
 * start for items that were scrolled off screen and back on.
 */
public class ItemAnimationManager {

    /**
     * Keyed by the item view's hashCode, so a recycled view finds the animator started for its
     * previous item.
     */
    private final SparseArray<Animator> runningAnimators = new SparseArray<Animator>();
    private final RecyclerView recyclerView;

    private int initialDelay = 150;
    private int delayPerItem = 100;
    private int duration = 300;
    private int firstAnimatedPosition;
    private int lastAnimatedPosition;
    private long startTime;
    private boolean enabled = true;

    public ItemAnimationManager(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // -1 means nothing has been animated yet; startTime is set by the first animation.
        startTime = -1;
        firstAnimatedPosition = -1;
        lastAnimatedPosition = -1;
    }

    /**
     * Sets the time to wait until the first animation starts.
     *
     * @param initialDelay The delay before the first animation starts in milliseconds (default = 150ms)
     */
    public void setInitialDelay(int initialDelay) {
        this.initialDelay = initialDelay;
    }

    /**
     * Sets the delay per item.
     *
     * @param delayPerItem The delay in milliseconds after which the next item animation starts (default = 100ms)
     */
    public void setDelayPerItem(int delayPerItem) {
        this.delayPerItem = delayPerItem;
    }

    /**
     * Sets the duration of each item's animation.
     *
     * @param duration The animation duration in milliseconds (default = 300ms)
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Ends an item's animation if it is still running. It is expected to call this when the
     * item's ViewHolder is re-used.
     *
     * @param itemView The item's view which has just been used for displaying another item
     */
    public void cancelAnimation(View itemView) {
        // end() jumps the animation to its final values, so the view is not left half-faded when
        // rebound.
        int viewHash = itemView.hashCode();
        Animator runningAnimator = runningAnimators.get(viewHash);
        if (runningAnimator != null) {
            runningAnimator.end();
            runningAnimators.remove(viewHash);
        }
    }

    /**
     * Starts an animation for the provided item.
     *
     * @param position      The adapter position of the item which will be animated
     * @param view          The view of the item which will be animated
     * @param animatorArray The animators to apply for the animation
     */
    public void animateItemAt(int position, View view, Animator[] animatorArray) {
        if (!enabled) {
            return;
        }
        // Only positions past the last animated one animate, so scrolling back or rebinding an
        // animated item starts nothing new.
        if (position > lastAnimatedPosition) {
            if (firstAnimatedPosition == -1) {
                firstAnimatedPosition = position;
            }
            startAnimation(position, view, animatorArray);

            lastAnimatedPosition = position;
        }
    }


    private void startAnimation(int position, View view, Animator[] animatorArray) {
        if (startTime == -1) {
            startTime = SystemClock.uptimeMillis();
        }
        // Hidden first so the item does not show at full opacity during its start delay.
        ViewCompat.setAlpha(view, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorArray);
        animatorSet.setStartDelay(computeDelay(position));
        animatorSet.setDuration(duration);
        animatorSet.start();
        runningAnimators.put(view.hashCode(), animatorSet);
    }


    @SuppressLint("NewApi")
    private int computeDelay(int position) {
        int calculatedDelay;
        // Assumes a LinearLayoutManager (GridLayoutManager is one); other layout managers fail
        // this cast.
        int alreadyAnimated = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        int alreadyVisibleStart =  ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        // use the further of the last animated and the last completely visible position
        int postiion2UseForCalculations = lastAnimatedPosition>alreadyAnimated?lastAnimatedPosition:alreadyAnimated;
        int diff = postiion2UseForCalculations-alreadyVisibleStart;
        // Example: positions 0-5 fully visible and the first animated at 0; item 8 gives 6 < 7, so
        // it takes the fixed delay.
        if (diff+1 < position-1-firstAnimatedPosition) {
            // item is beyond the first screen: fixed delay, staggered by column in grids
                calculatedDelay = delayPerItem;

                if (this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount();
                    // Example: delay 100, 3 spans, position 7 is in column 1, so 100 + 100 = 200
                    // ms.
                    calculatedDelay += (delayPerItem * (position % spanCount));
                    Log.d("GAB", "Delay["+position+"]=*" + postiion2UseForCalculations + "|" + alreadyVisibleStart + "|" );
                }
        } else {
            // item is on the first screen: delay relative to when the first animation started
            int delayForFullScreen = (position - firstAnimatedPosition) * delayPerItem;
            // Time left until startTime + initialDelay + this item's offset, clamped to 0 once
            // passed. Example: first at 0, position 3, 200 ms elapsed gives 150 + 300 - 200 = 250
            // ms.
            calculatedDelay = Math.max(0,(int)(-(SystemClock.uptimeMillis()-(startTime+initialDelay+delayForFullScreen))));
        }
        Log.d("GAB", "Delay["+position+"]=" + calculatedDelay + "|" + postiion2UseForCalculations + "|" + alreadyVisibleStart + "|" );
        return calculatedDelay;
    }
}
