/*
 * RecyclerView that swaps its own visibility with an optional empty view according to the
 * adapter's item count. setAdapter registers an observer on each new adapter and runs it once at
 * once, so the initial state shows without waiting for a change. Only onChanged is overridden, so
 * the swap follows notifyDataSetChanged, not item-range notifications, whose default handlers do
 * nothing.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;



    public EmptyRecyclerView(Context context) {
        this(context, null);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(dataObserver);
        dataObserver.onChanged();
    }

    /**
     * Does not rerun the check; setting the empty view after setAdapter leaves both views
     * unchanged until the adapter reports a change.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;

    }

    // Shows the empty view instead of the list while the adapter has no items.
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public final void onChanged() {
            RecyclerView.Adapter adapter = getAdapter();

            // With no adapter or no empty view, both visibilities are left as they are.
            if(adapter !=null && emptyView != null) {
                if(adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                }
                else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
