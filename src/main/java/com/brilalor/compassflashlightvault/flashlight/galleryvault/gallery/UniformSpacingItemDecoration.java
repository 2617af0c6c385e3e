package com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the same size on every edge of a single row or column of items.
 */
public final class UniformSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public UniformSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Each item supplies only its left gap, so the space between neighbours equals spacing.
        rect.left = spacing;
        rect.bottom = spacing;
        rect.top = spacing;
        // Only the last item adds a right gap, closing the far end. The
        // RecyclerView must have an adapter set.
        rect.right = recyclerView.getChildAdapterPosition(view) == recyclerView.getAdapter().getItemCount() + -1 ? spacing : 0;
    }
}
