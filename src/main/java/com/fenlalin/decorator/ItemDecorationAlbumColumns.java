/*
 * Grid spacing decoration that finds each item's column from its adapter position. It splits the
 * horizontal spacing between neighbours so every column keeps the same width, and can optionally
 * add spacing at the outer edges.
 */
package com.fenlalin.decorator;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {
	private int		mSizeHorizontalSpacingPx;
	private int		mSizeVerticalSpacingPx;
	private int		mSpanCount;
	private boolean	includeEdge	= true;

	public ItemDecorationAlbumColumns(boolean includeEdge, int mSizeHorizontalSpacingPx, int mSizeVerticalSpacingPx, int mSpanCount) {
		this.includeEdge = includeEdge;
		this.mSizeHorizontalSpacingPx = mSizeHorizontalSpacingPx;
		this.mSizeVerticalSpacingPx = mSizeVerticalSpacingPx;
		this.mSpanCount = mSpanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int itemPosition = parent.getChildAdapterPosition(view);
		// mSpanCount must be positive, and items are assumed to fill rows left to right.
		int column = itemPosition % mSpanCount;

		if (includeEdge) {
			// Spacing 30 with span 3 gives column offsets of left/right 30/10, 20/20 and 10/30, so
			// each inner gap is 30.
			outRect.left = mSizeHorizontalSpacingPx - column * mSizeHorizontalSpacingPx / mSpanCount; // mSpacing - column  * ((1f / spanCount) * mSpacing)
			outRect.right = (column + 1) * mSizeHorizontalSpacingPx / mSpanCount; // (column + 1) * ((1f / spanCount) * mSpacing)

			if (itemPosition < mSpanCount) { // top edge
				// Only the first row gets top spacing, and every item gets bottom spacing.
				outRect.top = mSizeVerticalSpacingPx;
			}
			outRect.bottom = mSizeVerticalSpacingPx; // item bottom
		} else {
			// Same spacing gives 0/20, 10/10 and 20/0, so the outer edges get none.
			outRect.left = column * mSizeHorizontalSpacingPx / mSpanCount; // column * ((1f / spanCount) * spacing)
			outRect.right = mSizeHorizontalSpacingPx - (column + 1) * mSizeHorizontalSpacingPx / mSpanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)

			// Every row except the first gets top spacing.
			if (itemPosition >= mSpanCount) {
				outRect.top = mSizeVerticalSpacingPx; // item top
			}
		}
	}
}
