/*
 * Sets a TextView's text and lets the view measure it, retrying with inserted spaces when spanned
 * text makes that throw IndexOutOfBoundsException. measure is the entry point, and plain text is
 * applied once. Spanned text is copied and padded with spaces around its spans until one apply
 * succeeds. The padding is then removed step by step, and any space whose removal makes the apply
 * throw again is kept. Each apply sets the text and calls the view's onMeasured, so one call can
 * measure the view several times.
 */
package app.section;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

public class MeasureDelegate {

  private TextView textView;
  private OnMeasuredListener listener;

  /**
   * Pads spans one at a time and re-applies after each one. The first apply that does not throw
   * returns at once, so only the spans padded up to that point are listed. With no spans, or when
   * every apply throws, the result is invalid.
   */
  private SpanResult measureSpans(final SpannableStringBuilder text, final int widthMeasureSpec,
                                  final int heightMeasureSpec) {
    Object[] spans = text.getSpans(0, text.length(), Object.class);
    List<Object> leading = new ArrayList<>(spans.length);
    List<Object> trailing = new ArrayList<>(spans.length);
    for (Object span : spans) {
      final int start = text.getSpanStart(span);
      // A span starting at index 0 or ending at the text end has no neighbouring character there,
      // so it is padded on that side as well.
      if (isNotSpace(text, start - 1)) {
        text.insert(start, " ");
        leading.add(span);
      }

      final int end = text.getSpanEnd(span);
      if (isNotSpace(text, end)) {
        text.insert(end, " ");
        trailing.add(span);
      }

      try {
        applyText(text, widthMeasureSpec, heightMeasureSpec);

        return SpanResult.of(leading, trailing);
      } catch (IndexOutOfBoundsException e) {
        Logger.tag("MeasureDelegate").error(e, e.getMessage());
      }
    }
    return SpanResult.invalid();
  }

  private boolean isNotSpace(final CharSequence text, final int start) {
    return start < 0 || start >= text.length() || text.charAt(start) != ' ';
  }

  private void measureWithSpans(final SpannableStringBuilder text, final int widthMeasureSpec,
                                final int heightMeasureSpec) {
    final SpanResult result = measureSpans(text, widthMeasureSpec, heightMeasureSpec);

    if (result.valid) {
      removeSpanSpaces(widthMeasureSpec, heightMeasureSpec, text, result);
    } else {
      // invalid because of IndexOutOfBounds exception
      measurePlain(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * Removes trailing pads before leading ones, re-applying after each removal and putting the
   * space back where the apply throws. Positions are read from the spans again each time, because
   * each insert or delete shifts later indexes.
   */
  private void removeSpanSpaces(final int widthMeasureSpec, final int heightMeasureSpec, final SpannableStringBuilder text, final SpanResult result) {
    for (Object span : result.trailingSpans) {
      final int end = text.getSpanEnd(span);
      text.delete(end, end + 1);

      boolean failed = false;

      try {
        applyText(text, widthMeasureSpec, heightMeasureSpec);
      } catch (IndexOutOfBoundsException e) {
        failed = true;
      }

      if (failed) {
        text.insert(end, " ");
      }
    }

    // Stays true until a leading-pad removal applies without throwing, and a later failure sets it
    // back. If it ends true, for example when there were no leading pads, the current text is
    // applied once more. An exception from that final apply propagates to the caller.
    boolean needsApply = true;

    for (Object span : result.leadingSpans) {
      final int start = text.getSpanStart(span);
      text.delete(start - 1, start);

      boolean failed = false;
      try {
        applyText(text, widthMeasureSpec, heightMeasureSpec);
        needsApply = false;
      } catch (IndexOutOfBoundsException e) {
        failed = true;
      }

      if (failed) {
        text.insert(start - 1, " ");
        needsApply = true;
      }
    }

    if (needsApply) {
      textView.setText(text);
      listener.onMeasured(widthMeasureSpec, heightMeasureSpec);
    }
  }

  private void applyText(final CharSequence text, final int widthMeasureSpec, final int heightMeasureSpec) {
    textView.setText(text);
    listener.onMeasured(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * The TextView must itself implement OnMeasuredListener, or the cast throws. Both are held in
   * fields that the helpers read, so one instance handles one measurement at a time.
   */
  public void measure(final TextView textView, final int widthMeasureSpec, final int heightMeasureSpec) {
    this.textView = textView;
    this.listener = (OnMeasuredListener) textView;

    final CharSequence text = textView.getText();
    if (text instanceof Spanned) {
      measureWithSpans(new SpannableStringBuilder(text), widthMeasureSpec, heightMeasureSpec);
    } else {
      measurePlain(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * Applies only the string form of the text, so any spans are dropped.
   */
  private void measurePlain(final int widthMeasureSpec, final int heightMeasureSpec) {
    applyText(textView.getText().toString(), widthMeasureSpec, heightMeasureSpec);
  }

  private static final class SpanResult {

    final boolean valid;
    final List<Object> leadingSpans;
    final List<Object> trailingSpans;

    private SpanResult(final boolean valid, final List<Object> leadingSpans, final List<Object> trailingSpans) {
      this.valid = valid;
      this.leadingSpans = leadingSpans;
      this.trailingSpans = trailingSpans;
    }

    public static SpanResult of(final List<Object> leadingSpans, final List<Object> trailingSpans) {
      return new SpanResult(true, leadingSpans, trailingSpans);
    }

    static SpanResult invalid() {
      return new SpanResult(false, null, null);
    }
  }

  public interface OnMeasuredListener {
    void onMeasured(int widthMeasureSpec, int heightMeasureSpec);
  }
}
