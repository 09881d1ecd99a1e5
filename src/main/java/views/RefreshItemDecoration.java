/*
 * getItemOffsets reserves a one-pixel gap after each item and onDraw fills exactly that gap, so
 * both must use the same orientation test and DIVIDER_SIZE.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线: a 1px grey line under each row of a vertical list (orientation 0); for any
 * other orientation the line stands at the right of each item of a horizontal list.
 */
public class RefreshItemDecoration extends RecyclerView.ItemDecoration {

	public static final int VERTICAL_LIST = 0;

	/**
	 * In pixels, not dp, so the line stays one pixel thick on every screen density.
	 */
	private static final int DIVIDER_SIZE = 1;

	private final int orientation;
	private final Paint paint;

	public RefreshItemDecoration(Context context, int orientation) {
		this.orientation = orientation;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#E5E5E5"));
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == VERTICAL_LIST) {
			// Bottom inset only: every row, the last one included, gets a line under it.
			outRect.set(0, 0, 0, DIVIDER_SIZE);
		} else {
			outRect.set(0, 0, DIVIDER_SIZE, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		if (orientation == VERTICAL_LIST) {
			int left = parent.getPaddingLeft();
			// The line spans the list's inner width, leaving out its left and right padding.
			int right = parent.getWidth() - parent.getPaddingRight();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				// Adding the translation keeps the line with a row while it animates; e.g. a row
				// with bottom 200, margin 4 and translationY 10.4 gets its line at 214.
				int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
				c.drawRect(left, top, right, top + DIVIDER_SIZE, paint);
			}
		} else {
			int top = parent.getPaddingTop();
			int bottom = parent.getHeight() - parent.getPaddingBottom();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
				c.drawRect(left, top, left + DIVIDER_SIZE, bottom, paint);
			}
		}
	}
}
