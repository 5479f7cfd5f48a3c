/*
 * Insets each RecyclerView cell by the same amount on all four sides, read once in pixels from the
 * grid_spacing dimension.
 */
package com.vellavex.tractor;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same small gap around each grid cell.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration
{
    private final int spacing;

    public GridItemDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each cell adds its own inset, so two neighbours are twice the spacing apart.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
