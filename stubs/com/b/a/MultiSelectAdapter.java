// Stand-in for the multi-select RecyclerView adapter base that FileListAdapter extends (not served
// by the registry). It keeps the selected positions and wires taps and long-presses on each item.
package com.b.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public abstract class MultiSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final TreeSet<Integer> selected = new TreeSet<>();

    /** The listener that a tap runs while nothing is selected. */
    protected abstract View.OnClickListener getClickListener(RecyclerView.ViewHolder holder, int position);

    /** Draws an item view as selected or not. */
    public abstract void markSelected(View view, boolean selected);

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final View.OnClickListener listener = getClickListener(holder, position);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toggle(view, position);
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected.isEmpty()) {
                    listener.onClick(view);
                } else {
                    toggle(view, position);
                }
            }
        });
        markSelected(holder.itemView, selected.contains(position));
    }

    private void toggle(View view, int position) {
        if (!selected.remove(position)) {
            selected.add(position);
        }
        markSelected(view, selected.contains(position));
    }

    /** Selects none. */
    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    /** Selects all. */
    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            selected.add(i);
        }
        notifyDataSetChanged();
    }

    /** How many are selected. */
    public int getSelectedItemCount() {
        return selected.size();
    }

    /** The selected positions, ascending. */
    public List<Integer> getSelectedItems() {
        return new ArrayList<>(selected);
    }
}
