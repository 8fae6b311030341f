/*
 * Draws thin vertical dividers over a RecyclerView's children, each at a child's right edge and
 * inset top and bottom by margin, skipping the last child of each row of span items.
 */
package com.fenlalin.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalin.R;
import com.fenlalin.utils.Utilities;

public class GridDivider extends RecyclerView.ItemDecoration {
	int	margin			= 50;
	int	divider_thick	= 5;
	int			span				= 0;

	Drawable	mDrawable;

	public GridDivider(Context mContext, int margin, int divider_thick, int span) {
		this.margin = margin;
		this.divider_thick = divider_thick;
		this.span = span;

		// Loaded once and reused; only its bounds change per draw.
		mDrawable = Utilities.getDrawable(mContext, R.drawable.line_divider);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);
		// Reads child i-1, so the final child is never visited and gets no divider.
		for (int i = 1; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i - 1);

			Rect rel_pos = new Rect();
			child.getDrawingRect(rel_pos);
			// Puts the child's rect in parent coordinates so top and bottom match the canvas.
			parent.offsetDescendantRectToMyCoords(child, rel_pos);
			if (span != 0) {
				// Skips i that are multiples of span. With span 3 and 7 children, dividers go on
				// children 0, 1, 3 and 4.
				if (i > span) {
					if (i % span != span) {
						if (i % span != 0) {
							// A strip divider_thick wide ending at the child's right edge.
							mDrawable.setBounds(child.getRight() - divider_thick, rel_pos.top + margin, child.getRight(), rel_pos.bottom - margin);
							mDrawable.draw(c);
						}
					}
				} else if (i != span) {
					mDrawable.setBounds(child.getRight() - divider_thick, rel_pos.top + margin, child.getRight(), rel_pos.bottom - margin);
					mDrawable.draw(c);
				}
			} else {
				// With no span, every visited child gets a divider.
				if (i != parent.getChildCount()) {
					mDrawable.setBounds(child.getRight() - divider_thick, rel_pos.top + margin, child.getRight(), rel_pos.bottom - margin);
					mDrawable.draw(c);

				}
			}
		}
	}

}
