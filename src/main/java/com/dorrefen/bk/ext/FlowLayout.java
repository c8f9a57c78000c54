package com.dorrefen.bk.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowLayout is similar to a LinearLayout (horizontal), with the difference that the Views will break to the next line
 * if the screen is full. It will also expand the items of the same row.
 */
public class FlowLayout extends ViewGroup {

	private static final int COLUMN_WIDTH_PADDING_PX = 10;
	private static final int ROW_PADDING_PX = 5;

	private int rowHeight;
	private int gravity = Gravity.NO_GRAVITY;

	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Common constructor.
	 * 
	 * @param context
	 *            Context
	 */
	public FlowLayout(Context context) {
		super(context);
	}

	/**
	 * Rows wrap when the running x plus child width and column padding exceeds the available
	 * width; all rows use the tallest child height seen so far.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom();

		int rowStartX = this.getPaddingLeft();
		int rowStartY = this.getPaddingTop();

		// A spec of 0 is UNSPECIFIED with size 0, so children measure freely unless the parent
		// gave AT_MOST.
		int heightSpec = 0;
		// If we measure only with UNSPECIFIED (we don't have a height restriction) or we get a fixed size (EXACTLY)
		// allow
		// a detailed height measurement.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}

		// Reset per pass because onLayout reuses the value computed here.
		this.rowHeight = 0;

		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			// If we have been measured with exactly we are only allowed the width we got.
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			child.measure(widthSpec, heightSpec);

			// Calculate the total width of the child.
			int childWidth = child.getMeasuredWidth() + FlowLayout.COLUMN_WIDTH_PADDING_PX;
			// Calculate the height of the child.
			this.rowHeight = Math.max(this.rowHeight, child.getMeasuredHeight() + 0);

			// If we exceed the width of the flow layout.
			if (rowStartX + childWidth > width) {
				rowStartX = this.getPaddingLeft();
				rowStartY += this.rowHeight;
				//We had to break to a new row, so there's this.rowHeight to count.
			}
			rowStartX += childWidth;
		}

		// rowHeight + rowStartY is the measured height NOT including padding.
		// If we are allowed to grow as much as we want we will also.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = this.rowHeight + rowStartY;
		}
		// If we get a AT_MOST the size of the widget is dynamic as well.
		// But it is only allowed to use the given space.
		else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && this.rowHeight + rowStartY < height) {
			height = this.rowHeight + rowStartY;
		}
		// The last measurement with EXACTLY will automatically be handled by the default code.

		// Add extra spacing below the last row.
		height += FlowLayout.ROW_PADDING_PX;
		// Width is reported without horizontal padding.
		this.setMeasuredDimension(width, height);
	}

	/**
	 * Must mirror the wrapping rule in onMeasure so the same children land in the same rows.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		List<View> row = new ArrayList<View>(this.getChildCount());
		int layoutWidth = r - l;
		int rowStartX = this.getPaddingLeft();
		int rowStartY = this.getPaddingTop();

		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			int childWidth = child.getMeasuredWidth() + FlowLayout.COLUMN_WIDTH_PADDING_PX;
			int rowWidth = rowStartX + childWidth;
			if (rowWidth > layoutWidth) { // Begin a new row
				// Flushes the children collected so far; the current child starts the next row.
				layoutRow(row, this.getPaddingLeft(), rowStartY, layoutWidth, rowStartX - this.getPaddingLeft());
				rowStartX = this.getPaddingLeft();
				rowStartY += this.rowHeight;
			}
			row.add(child);
			rowStartX += childWidth;
		}
		// Perform the last row layout
		layoutRow(row, this.getPaddingLeft(), rowStartY, layoutWidth, rowStartX - this.getPaddingLeft());
	}

	/**
	 * Layout a complete row and expands to the layout border.
	 * 
	 * @param row
	 *            List<View>
	 * @param startX
	 *            X-position to start the row
	 * @param startY
	 *            Y-position to start the row
	 * @param layoutWidth
	 *            layout width
	 * @param rowWidth
	 *            row width
	 */
	private void layoutRow(List<View> row, int startX, int startY, int layoutWidth, int rowWidth) {
		if (!row.isEmpty() && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
			// Centred rows keep the column padding between the views and split the leftover
			// width evenly before and after the row.
			int x = startX + (layoutWidth - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + COLUMN_WIDTH_PADDING_PX / 2;
			for (View view : row) {
				view.layout(x, startY, x + view.getMeasuredWidth(), startY + view.getMeasuredHeight());
				x += view.getMeasuredWidth() + COLUMN_WIDTH_PADDING_PX;
			}
			row.clear();
			return;
		}
		if (!row.isEmpty()) {
			// Leftover width is split evenly: e.g. layoutWidth 300, rowWidth 240, 3 views gives
			// spacing 10 + 20 = 30 and offset 15 before each view.
			int spacing = COLUMN_WIDTH_PADDING_PX + ((layoutWidth - rowWidth) / row.size());
			int spacingOffset = spacing / 2;
			for (View view : row) {
				int childWidth = view.getMeasuredWidth();
				view.layout(startX + spacingOffset, startY, startX + spacingOffset + childWidth, startY + view.getMeasuredHeight());
				startX += childWidth + spacing;
			}
			// Cleared so the caller can reuse the same list for the next row.
			row.clear();
		}
	}

	/**
	 * With Gravity.CENTER_HORIZONTAL each row is centred; otherwise its views spread over the width.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		requestLayout();
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		// New children inherit the layout's current enabled state.
		child.setEnabled(this.isEnabled());
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);

		for (int i = 0; i < this.getChildCount(); i++) {
			View v = this.getChildAt(i);
			v.setEnabled(isEnabled);
		}
	}
}
