package com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing for three columns, since the constructor always sets spanCount to 3.
 */
public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int i) {
        spacing = i;
        spanCount = 3;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Every cell gets the full gap below it.
        rect.bottom = spacing;
        int e = recyclerView.getChildAdapterPosition(view);
        if (spanCount <= 2) {
            if (e == 0 || e % spanCount == 0) {
                rect.left = spacing;
                rect.right = spacing / 2;
            } else {
                rect.left = spacing / 2;
                rect.right = spacing;
            }
        } else if (e == 0 || e % spanCount == 0) {
            rect.left = spacing;
            rect.right = spacing / 2;
        } else if (e % spanCount == spanCount - 1) {
            rect.left = spacing / 2;
            rect.right = spacing;
        } else {
            rect.left = spacing / 2;
            rect.right = spacing / 2;
        }
        // Only e values below spanCount get a top gap, so the space between rows comes from the
        // bottoms alone.
        if (e < spanCount) {
            rect.top = spacing;
        } else {
            rect.top = 0;
        }
    }
}
