package d.a.a.a.animation.adapter;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView Adapter wrapper which adds no custom animators, so items only get the base
 * fade-in animation.
 *
 * @param <T> The type of the ViewHolders which this adapter is using
 */
public class NoAnimationAdapter<T extends RecyclerView.ViewHolder> extends BaseAnimationAdapter<T> {

    /**
     * Creates a new NoAnimationAdapter instance.
     *
     * @param wrapped The already existing base adapter
     * @param recyclerView The RecyclerView on which the wrapped adapter will be attached
     */
    public NoAnimationAdapter(RecyclerView.Adapter<T> wrapped, RecyclerView recyclerView) {
        // The base class wraps the given adapter and builds the animation manager for the
        // RecyclerView.
        super(wrapped, recyclerView);
    }

    @Override
    public Animator[] createAnimators(View itemView) {
        // Empty array: the base adapter still appends its alpha animator, so items only fade in.
        return new Animator[0];
    }
}
