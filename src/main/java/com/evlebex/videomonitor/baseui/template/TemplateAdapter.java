/*
 * A RecyclerView adapter that shows a list of TemplateItem objects and reports taps on each row to
 * an optional ItemClickListener. onCreateViewHolder hands off to the public createItemViewHolder
 * method, which a subclass can override. onBindViewHolder casts the holder and hands off to
 * bindItem. bindItem attaches click and long-click handlers to the holder's container, and each
 * handler holds the item for that position.
 */
package com.evlebex.videomonitor.baseui.template;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter {

    public static interface ItemClickListener {
        public void onItemClick(TemplateItem item);
        public void onItemLongClick(TemplateItem item);
    }

    private Context context;
    private ItemClickListener listener;
    private List<TemplateItem> items;

    public TemplateAdapter(Context context, ItemClickListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference itself rather than a copy, then redraws every row.
     */
    public void setItems(@NonNull List<TemplateItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public TemplateItem getItem(int position) { return items.get(position); }

    /**
     * The container field must be set on the holder before binding, or setting the listeners
     * throws. The final local lets the anonymous listeners capture this position's item.
     */
    public void bindItem (ItemViewHolder holder, int position) {
        final TemplateItem item = items.get(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(item);
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onItemLongClick(item);
                // Returning false leaves the long click unconsumed, so the view can also deliver a
                // normal click when released.
                return false;
            }
        });
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds as long as createItemViewHolder only ever creates ItemViewHolder
        // instances.
        bindItem((ItemViewHolder)holder, position);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
