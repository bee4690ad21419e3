/*
 * getItemOffsets reserves a gap under each row except the adapter's last one. onDraw paints the
 * divider into that gap under every attached child except the last. Both methods check that
 * divider is not null; when it is null, no space is reserved and nothing is drawn.
 */
package com.obrazo.reception.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a divider below every row but the last, across the list's width
 * less its padding.
 */
public class RecyclerViewDividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable divider;

	public RecyclerViewDividerItemDecoration(Context context, @DrawableRes int dividerRes) {
		divider = ContextCompat.getDrawable(context, dividerRes);
	}

	private int dividerHeight() {
		int height = divider.getIntrinsicHeight();
		// Drawables with no intrinsic height report -1, for example a plain colour drawable. They
		// get a 1-pixel divider instead of none.
		return height > 0 ? height : 1;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
			@NonNull RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// NO_POSITION shows up for views being removed. With 5 items, positions 0 to 3 get the gap
		// and position 4 gets none.
		if (divider != null && position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
			outRect.set(0, 0, 0, dividerHeight());
		} else {
			outRect.setEmpty();
		}
	}

	@Override
	public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		if (divider == null) {
			return;
		}
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();
		// Stopping at childCount - 1 skips the last attached child.
		for (int i = 0; i < childCount - 1; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts below the child's bottom margin, inside the gap that
			// getItemOffsets added.
			int top = child.getBottom() + params.bottomMargin;
			divider.setBounds(left, top, right, top + dividerHeight());
			divider.draw(canvas);
		}
	}
}
