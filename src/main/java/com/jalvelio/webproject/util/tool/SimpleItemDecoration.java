/*
 * Adds a 2-pixel gap below every RecyclerView item and above the item at adapter position 0. The
 * list therefore has equal spacing at the top, between items and at the bottom.
 */
package com.jalvelio.webproject.util.tool;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
    int spacing = 2;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
        if(parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing;
        }
    }
}
