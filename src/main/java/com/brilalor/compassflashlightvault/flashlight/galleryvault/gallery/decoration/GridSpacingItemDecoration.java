/*
 * Adds even spacing around items in a three-column RecyclerView grid, with a fixed span count,
 * spacing and edge setting.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 3;
    private int spacing = 30;
    private boolean includeEdge = true;

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % this.spanCount;
        if (this.includeEdge) {
            // With spacing 30 and 3 columns, column 0 gets left 30 and right 10, column 1 gets 20
            // and 20, and column 2 gets 10 and 30. Each gap between neighbouring items therefore
            // adds up to 30.
            outRect.left = this.spacing - this.spacing * column / this.spanCount;
            ++column;
            outRect.right = column * this.spacing / this.spanCount;
            // Only the first row gets a top inset; every row gets a bottom inset.
            if (position < this.spanCount) {
                outRect.top = this.spacing;
            }

            outRect.bottom = this.spacing;
        } else {
            outRect.left = this.spacing * column / this.spanCount;
            ++column;
            outRect.right = this.spacing - column * this.spacing / this.spanCount;
            if (position >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }

    }
}
