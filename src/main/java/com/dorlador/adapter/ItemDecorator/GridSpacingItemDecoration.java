/*
 * Computes pixel offsets for each item so a RecyclerView grid gets even gaps between columns and
 * rows. The constructor fixes the column count, the gap size and whether the outer edges also get
 * a gap. getItemOffsets works out an item's column from its adapter position and then sets the
 * left, right, top and bottom offsets from that column.
 */
package com.dorlador.adapter.ItemDecorator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // spanCount must be nonzero, or this modulo throws ArithmeticException.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // The multiplication happens before the integer division, so truncation only affects
            // the final value. With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right
            // offsets of 30/10, 20/20 and 10/30, so every gap, outer edges included, totals 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets a top offset, and every row gets a bottom offset, so gaps
            // between rows are counted once.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, the same numbers give columns 0, 1 and 2 left/right offsets of 0/20,
            // 10/10 and 20/0, so the outer sides touch the RecyclerView while each inner gap still
            // sums to 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // The first row gets no top offset, so spacing appears only between rows.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
