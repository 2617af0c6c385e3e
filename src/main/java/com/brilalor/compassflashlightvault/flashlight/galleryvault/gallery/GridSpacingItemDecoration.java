/*
 * Adds spacing to a three-column grid. Outer edges get the full spacing and shared inner edges get
 * half from each side. Only the first row gets a top gap, and every item gets a bottom gap.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
        // The column count is fixed at 3, whatever layout manager is attached.
        spanCount = 3;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        rect.bottom = spacing;
        int position = recyclerView.getChildAdapterPosition(view);
        if (spanCount <= 2) {
            if (position == 0 || position % spanCount == 0) {
                rect.left = spacing;
                rect.right = spacing / 2;
            } else {
                rect.left = spacing / 2;
                rect.right = spacing;
            }
        } else if (position == 0 || position % spanCount == 0) {
            rect.left = spacing;
            rect.right = spacing / 2;
        } else if (position % spanCount == spanCount - 1) {
            rect.left = spacing / 2;
            rect.right = spacing;
        } else {
            rect.left = spacing / 2;
            rect.right = spacing / 2;
        }
        // Only positions below spanCount get a top gap, so the space between rows comes from the
        // bottoms alone.
        if (position < spanCount) {
            rect.top = spacing;
        } else {
            rect.top = 0;
        }
    }
}
