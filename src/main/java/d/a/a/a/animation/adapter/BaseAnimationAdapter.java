package d.a.a.a.animation.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import d.a.a.a.animation.util.AnimatorArrays;
import d.a.a.a.animation.util.ItemAnimationManager;

/**
 * Base adapter to be implemented by any RecyclerView adapter wrapper which adds alpha animations to item views.
 *
 * @param <T> The type of the ViewHolders which this adapter is using
 */
public abstract class BaseAnimationAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * Creation, binding, ids and lifecycle callbacks all go to this adapter; only the item
     * animation is added here.
     */
    private RecyclerView.Adapter<T> wrappedAdapter;
    private ItemAnimationManager animationManager;
    protected RecyclerView recyclerView;

    public BaseAnimationAdapter(RecyclerView.Adapter<T> wrapped, RecyclerView recyclerView) {
        wrappedAdapter = wrapped;
        // The manager reads this RecyclerView's layout manager to compute delays, so it must be
        // the RecyclerView this adapter is attached to.
        animationManager = new ItemAnimationManager(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Creates custom animators from subclasses. This method shall be overridden to provide
     * specific animations to this adapter.
     *
     * @param itemView A view of an item which is to be animated
     * @return Array containing any custom animators which shall be played for the current item
     */
    public abstract Animator[] createAnimators(View itemView);

    private void animateItem(View view, int position) {
        assert this.animationManager != null;
        assert this.recyclerView != null;

        Animator[] customAnimators = createAnimators(view);
        // Alpha 0 to 1 is always added last and plays together with the custom animators, so every
        // item fades in even if a subclass returns none.
        Animator[] animatorArray =
                AnimatorArrays.append(customAnimators, ObjectAnimator.ofFloat(view, "alpha", 0, 1));
        animationManager.animateItemAt(position, view, animatorArray);
    }

    /**
     * Returns the item animation manager instance used by this adapter.
     *
     * @return The item animation manager
     */
    public ItemAnimationManager getItemAnimationManager() {
        return animationManager;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
        // Ends any animation still running on this reused view before the one for its new position
        // starts.
        animationManager.cancelAnimation(holder.itemView);
        animateItem(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Also registered on the wrapped adapter, so its notify calls reach the RecyclerView
        // directly.
        super.registerAdapterDataObserver(observer);
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        wrappedAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the wrapped adapter, matching where the stable-ids flag is set.
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(T holder) {
        wrappedAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(T holder) {
        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(T holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(T holder) {
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
