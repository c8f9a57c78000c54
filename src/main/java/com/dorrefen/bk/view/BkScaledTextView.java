package com.dorrefen.bk.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;

/**
 * A single line {@link android.widget.TextView} that downscales its text size so the text fits
 * into the available width, and sets its height from the line height of the original text size.
 *
 * <p>Note: This implementation has a lower limit of 9 for the text size.
 */
public class BkScaledTextView extends BkTextView {
  /**
   * Start of the search range, in pixels. The fitted size never drops below it; text that still
   * doesn't fit at this size is ellipsized.
   */
  private static final float LOWER_LIMIT_TEXT_SIZE = 9;
  /** Paint for calculating the text size. */
  private final Paint measurePaint = new Paint();
  /** Paint for calculating the width of a text with a default text size. */
  private final Paint widthPaint = new Paint();
  /** The original text size, captured on the first fit. */
  private float originalTextSize = -1;
  /** The single line height from the font metrics of the original text size. */
  private float lineHeight = -1;

  public BkScaledTextView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Sets the text size depending on the content and the width of the view minus its compound
   * paddings. Sets the height depending on the line height.
   */
  private void fitTextToWidth() {
    if (getTextSize() == 0 || getText() == null || measurePaint == null) {
      // return immediately if there is no text size or text, or the paint has not been set
      return;
    }

    float curMax;
    float curMin = LOWER_LIMIT_TEXT_SIZE;
    // Both values are captured only once. Later fits search down from the original size, so text
    // can grow back after being shrunk, and the height stays fixed while the size changes.
    if (originalTextSize == -1) {
      originalTextSize = getTextSize();
      lineHeight = getPaint().getFontMetrics().bottom - getPaint().getFontMetrics().top;
    }
    // Before layout this can be zero or negative. Every width then counts as too wide, and the
    // result is the lower limit.
    int maxWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
    final String text = getText().toString();

    curMax = originalTextSize;
    measurePaint.set(getPaint());

    // binary search for the text size
    final float search_granularity = 0.5f;
    // For an original size of 24 the range halves as 15, 7.5, 3.75, 1.875, 0.94, 0.47, so five
    // measurements are made. curMin only takes sizes whose width fit, apart from its starting
    // value.
    while (curMax - curMin > search_granularity) {
      final float textSize = (curMax + curMin) / 2.0f;
      measurePaint.setTextSize(textSize);
      int textWidth = (int) measurePaint.measureText(text);
      // The width is truncated to int, and an equal width counts as too wide, so the chosen size
      // measures below maxWidth.
      if (textWidth >= maxWidth) {
        curMax = textSize;
      } else {
        curMin = textSize;
      }
    }

    // set text size and update height
    setTextSize(TypedValue.COMPLEX_UNIT_PX, curMin);
    setHeight((int) Math.ceil(lineHeight) + getCompoundPaddingBottom() + getCompoundPaddingTop());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int measuredSpecWidth = MeasureSpec.getSize(widthMeasureSpec);
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

    // fit to content only when the width mode is AT_MOST (wrap_content),
    // otherwise use the size given by the parent
    final int width =
        widthMode == MeasureSpec.AT_MOST
            ? Math.min(
                getPaddingLeft()
                    + (int) widthPaint.measureText(getText().toString())
                    + getPaddingRight(),
                measuredSpecWidth)
            : measuredSpecWidth;
    // The width above comes from widthPaint, which keeps the construction-time text size, so the
    // fitted size doesn't shrink the wrap_content width. super still runs to produce the height.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Keeps super's height and replaces the width with the chosen one, which includes padding.
    setMeasuredDimension(width, getMeasuredHeight());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Refits only on a real size change.
    if (oldw != w || oldh != h) {
      fitTextToWidth();
    }
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // Any text change triggers a refit, since text of the same length can differ in width.
    fitTextToWidth();
  }

  public BkScaledTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Single line with an end ellipsis, because the search stops at the lower limit even if the
    // text is still too wide.
    setSingleLine(true);
    setEllipsize(TextUtils.TruncateAt.END);
    // initialize the width paint
    widthPaint.setTextSize(getTextSize());
  }
}
