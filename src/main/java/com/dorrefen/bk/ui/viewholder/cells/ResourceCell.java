/*
 * Keeps one integer amount in step between a seek bar and a numeric text field, bounded by a
 * minimum, a stepped maximum and an upper limit that is latched once. createView finds the child
 * views and calls initializeListeners2, which sets the helper that bindRange, setRange and the
 * thumb and caption setters all require. Drags and committed text both go through
 * setValueAndNotify, which aligns and shows the value, updates the remaining-target hint and calls
 * the value listener. The commit action runs after a drag ends or after typed text changes the
 * value. reset clears all of this, including the helper, so listeners must be set up again before
 * the next bind.
 */
package com.dorrefen.bk.ui.viewholder.cells;

import app.callback2.Action;
import app.callback2.Function;
import app.callback2.ResultCallback;

import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.view.BkSeekBar;

import app.ui.util.MinMaxInputFilter;
import app.ui.util.ViewUtils;


import app.support.DimenIds;
import app.support.LayoutIds;
import app.support.StringIds;
import app.ViewIds;

import game.text.StringUtils;

public class ResourceCell
    extends BaseCell {

  /**
   * Read once when the class loads, so every cell shares the same padding sizes.
   */
  private static final int verticalPadding = ResourceManager.getInstance().getDimensionPixelSize2(DimenIds.cellPaddingVertical);
  private static final int horizontalPadding = ResourceManager.getInstance().getDimensionPixelSize2(DimenIds.cellPaddingHorizontal);
  private TextView     hintView;
  private TextView     captionView;
  private BkSeekBar    seekBar;
  private EditText     amountField;
  private TextView     totalLabel;
  private ResourceManager helper;
  private ResultCallback valueListener;
  private Action       commitAction;
  private TextWatcher  amountWatcher;

  private int minValue = 0;
  private int maxValue;
  private int step = 1;
  private int currentValue = 0;
  /**
   * -1 means no saved value; it is only stored and returned here, and reset restores -1.
   */
  private int savedValue = -1;
  /**
   * -1 means not yet latched; the first bindRange with a non-negative limit stores it, and later
   * binds cap their maximum at it.
   */
  private int upperLimit = -1;

  /**
   * Milliseconds that typed text waits before it is committed; 0 until setValueListenerWithDelay
   * sets it, and reset leaves it as it is.
   */
  private int         listenerDelay = 0;
  private Handler     handler       = new Handler();
  /**
   * Value at seek bar progress 0, which is minValue except when the range has collapsed to a
   * single value, where it is 0.
   */
  private int         offset;
  /**
   * When nonzero, setValue shows remainingTarget minus the current value as the hint.
   */
  private int         remainingTarget;

  @Override
  public View createView(LayoutInflater a_inflater, ViewGroup a_parent) {
    View view = super.createView(a_inflater, a_parent);

    hintView = (TextView) ViewUtils.findChildView(contentView, ViewIds.hint);
    captionView = (TextView) ViewUtils.findChildView(contentView, ViewIds.caption);
    seekBar = (BkSeekBar) ViewUtils.findChildView(contentView, ViewIds.seekBar);
    amountField = (EditText) ViewUtils.findChildView(contentView, ViewIds.amount);
    totalLabel = (TextView) ViewUtils.findChildView(contentView, ViewIds.total);

    fixMeizuLayout();

    // This also assigns helper, without which bindRange and the thumb and caption setters throw.
    initializeListeners2();
    return view;
  }

  /**
   * Formats the total label from the max-value string with maxValue written with digit separators.
   */
  private String formatMax(Integer max) {
    return helper.getStringWithArgs(StringIds.maxValueFormat,helper.formatNumberWithSeparator(maxValue));
  }

  /**
   * Applies only when the device manufacturer matches: the amount field is end-aligned and all
   * four margins are set to zero.
   */
  private void fixMeizuLayout() {
    if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
      amountField.setGravity(Gravity.END);
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) amountField.getLayoutParams();
      layoutParams.rightMargin = 0;
      layoutParams.leftMargin = 0;
      layoutParams.setMarginEnd(0);
      layoutParams.setMarginStart(0);
    }
  }

  /**
   * Can run again after reset, because the previous text watcher is removed before a new one is
   * attached.
   */
  public void initializeListeners2() {
    helper = ResourceManager.getInstance();
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar a_seekBar, int a_progress, boolean a_fromUser) {
        // Maps progress back to a value, e.g. offset 10 and step 5 turn progress 3 into 25.
        int newValue = offset + a_progress * step;

        // The fromUser check stops setValue's own setProgress call from triggering another notify.
        if (currentValue != newValue && a_fromUser) {
          setValueAndNotify(newValue);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar a_seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar a_seekBar) {
        if (commitAction != null) {
          // The commit is posted to run after the touch event, and runCommitAction checks again
          // because reset may clear commitAction before the post runs.
          handler.post(new Runnable() {
            @Override
            public void run() {
              runCommitAction();
            }
          });
        }
      }

      private void runCommitAction() {
        if (commitAction != null) {
          commitAction.call();
        }
      }
    });
    // One-element arrays let the anonymous watcher share its pending commit and its whole-text
    // flag; this handler is local, so the one reset creates does not replace it.
    final Runnable[] runnable = new Runnable[1];
    final Handler handler = new Handler();
    final boolean[] fullText = {false};
    if (amountWatcher != null) {
      // As an edit does, this cancels the old watcher's pending commit, such as that of reset()'s text.
      amountWatcher.onTextChanged("", 0, 0, 0);
      amountField.removeTextChangedListener(amountWatcher);
    }
    amountWatcher = new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit cancels the pending commit, so only the last edit within listenerDelay is
        // committed.
        if (runnable[0] != null) {
          handler.removeCallbacks(runnable[0]);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // True when the change covers the whole text, as when all of it is selected and deleted.
        fullText[0] = start == 0 && count == s.length();
        if (runnable[0] != null) {
          handler.removeCallbacks(runnable[0]);
        }
      }

      @Override
      public void afterTextChanged(final Editable s) {
        // Even with a delay of 0 the commit is posted, so it runs after the current edit has
        // finished.
        runnable[0] = new Runnable() {
          @Override
          public void run() {
            String newText = s.toString();
            if (!TextUtils.isEmpty(newText)) {
              commitText(newText);
            } else {
              // If the whole text was cleared, the value becomes 0 without notifying anyone or
              // moving the seek bar; a partial delete that leaves the field empty keeps the old
              // value.
              if (fullText[0]) {
                currentValue = 0;
              }
            }
          }
        };
        handler.postDelayed(runnable[0], listenerDelay);
      }
    };
    amountField.addTextChangedListener(amountWatcher);
    amountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The watcher is detached while the field is cleared for typing, so clearing it neither
        // schedules a commit nor zeroes the value.
        if (hasFocus) {
          ViewUtils.showKeyboard(amountField);
          amountField.removeTextChangedListener(amountWatcher);
          amountField.setText("");
          amountField.addTextChangedListener(amountWatcher);
        } else {
          ViewUtils.hideKeyboard(amountField);

          String text = amountField.getText().toString();

          // On focus loss, typed text is committed at once; an empty field shows the current value
          // again.
          if (!TextUtils.isEmpty(text)) {
            commitText(text);
          } else {
            amountField.setText(helper.formatNumber(currentValue));
          }
        }
      }
    });

    amountField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Done, or an Enter key press, only clears focus, and losing focus commits the text.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          amountField.clearFocus();
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Commits text.
   *
   * @param text the text.
   */
  private void commitText(String text) {
    // minValue is the fallback passed to parseIntOr. An unchanged value skips both the notify and
    // the commit.
    int unprocessedValue = StringUtils.parseIntOr(text, minValue);

    if (unprocessedValue != currentValue) {
      // Prevent value from dropping below minValue.
      int processedValue = Math.max(unprocessedValue, minValue);
      setValueAndNotify(processedValue);

      if (commitAction != null) {
        commitAction.call();
      }
    }
  }

  public int getUpperLimit() {
    return upperLimit;
  }

  /**
   * Latches the upper limit that bindRange() caps the range at; reset() clears it again.
   */
  public void setMaxAmount(int maxAmount) {
    upperLimit = maxAmount;
  }

  public int getMaxValue() {
    return maxValue;
  }

  public int getMinValue() {
    return minValue;
  }

  public int getValue() {
    return currentValue;
  }

  public int getStepSize() {
    return step;
  }

  public int getSavedValue() {
    return savedValue;
  }

  public void setRemainingTarget(int remainingTarget) {
    this.remainingTarget = remainingTarget;
  }

  public void setRange(int min, int max) {
    setRangeWithStep(min, max, step);
  }

  public void setRangeWithStep(int min, int max, int step) {
    bindRange(min, max, step, integer -> formatMax((Integer) integer));
  }

  /**
   * Example: bindRange(0, 500, 10) latches 500; a later bindRange(0, 800, 10) still gets maxValue
   * 500, and bindRange(0, 237, 10) gets 230. A negative limit or a zero step makes maxValue 0, and
   * a zero step keeps the previous step.
   */
  public void bindRange(int a_min, int a_upperLimit, int a_step, final Function a_formatFunction) {
    if (helper == null) {
      throw new IllegalStateException("You should call initializeListeners() before");
    }
    if (upperLimit == -1 && a_upperLimit > upperLimit) {
      upperLimit = a_upperLimit;
    }

    if (a_step != 0) {
      step = a_step;
    }
    int range;

    minValue = a_min;
    if (a_upperLimit < 0 || a_step == 0) {
      maxValue = 0;
    } else {
      range = Math.min(a_upperLimit, upperLimit);
      maxValue = alignDown(range, step);
    }

    // Do not allow setting a value out of bounds
    currentValue = Math.min(Math.max(minValue, currentValue), maxValue);
    // A collapsed range uses offset 0, so progress and the seek bar maximum both come out as 0
    // there.
    offset = (minValue == maxValue) ? 0 : minValue;

    amountField.setText(helper.formatNumber(currentValue));
    amountField.setFilters(new InputFilter[]{new MinMaxInputFilter(minValue % 2, maxValue)});
    totalLabel.setText((CharSequence) a_formatFunction.apply(maxValue));
    // Progress counts steps above offset, e.g. min 10, max 100 and step 5 give a maximum of 20 - 2
    // = 18.
    seekBar.setMax((maxValue / step) - (offset / step));
    seekBar.setProgress((currentValue / step) - (offset / step));

    // With nothing to choose between, the whole cell is disabled.
    setEnabled(maxValue > minValue);
  }

  public void setCommitAction(Action a_commitAction) {
    commitAction = a_commitAction;
  }

  public void setValue(int a_value) {
    // Values are capped at maxValue and rounded down to a multiple of step counted from zero, not
    // from minValue; no lower bound is applied here.
    currentValue = alignDown(Math.min(a_value, maxValue), step);
    String text = helper.formatNumber(currentValue);
    amountField.setText(text);

    text = amountField.getText().toString();
    // The caret goes after the last character of whatever text the field now shows.
    if (!TextUtils.isEmpty(text)) {
      amountField.setSelection(text.length());
    }

    seekBar.setProgress((currentValue / step) - (offset / step));
    if (remainingTarget != 0) {
      showHint(helper.formatNumberWithSeparator(remainingTarget - currentValue));
    }
  }

  public void setValueListenerWithDelay(ResultCallback a_listener) {
    // Typed text then commits only after 700 ms without further edits; setValueListener alone
    // leaves the delay unchanged.
    listenerDelay = 700;
    valueListener = a_listener;
  }

  public void setSavedValue(int savedValue) {
    this.savedValue = savedValue;
  }

  /**
   * Rounds toward zero to a multiple of step: (237, 10) gives 230 and, because Java's remainder
   * keeps the sign, (-7, 5) gives -5; a step of 0 throws ArithmeticException.
   */
  public static int alignDown(int value, int step) {
    return value - (value % step);
  }

  private void showHint(String a_hint) {
    hintView.setVisibility(View.VISIBLE);
    hintView.setText(a_hint);
  }

  public void showHintResource(int a_hint_res) {
    hintView.setVisibility(View.VISIBLE);
    hintView.setText(a_hint_res);
  }

  private void setValueAndNotify(int a_value) {
    setValue(a_value);
    if (valueListener != null) {
      // The listener receives the aligned value, not the one that was requested.
      valueListener.accept(currentValue);
    }
  }

  public void setThumbDrawable(int a_drawableId) {
    if (helper == null) {
      throw new IllegalStateException("You should call initializeListeners() before");
    }
    if (a_drawableId != 0) {
      seekBar.setThumb(helper.getDrawable(a_drawableId));
      // The content description is set to the drawable's numeric id.
      seekBar.setContentDescription(String.valueOf(a_drawableId));
    }
  }

  public void setThumbOffset(int a_dimensionId) {
    if (helper == null) {
      throw new IllegalStateException("You should call initializeListeners() before");
    }
    seekBar.setThumbOffset(helper.getDimensionPixelSize2(a_dimensionId));
  }

  public void setValueListener(ResultCallback valueListener) {
    this.valueListener = valueListener;
  }

  @Override
  public void reset() {
    // helper is set to null at the end, so initializeListeners2 must run again before binding; the
    // zero is still formatted while helper is there.
    super.reset();
    setEnabled(true);
    hintView.setText(null);
    hintView.setVisibility(View.GONE);
    captionView.setText(null);
    captionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    captionView.setVisibility(View.GONE);

    String zero = "0";
    if (helper != null) {
      zero = helper.formatNumber(0L);
    }
    amountField.setText(zero);
    totalLabel.setText(zero);
    seekBar.reset();

    valueListener = null;
    commitAction = null;
    upperLimit = -1;
    maxValue = 0;
    minValue = 0;
    currentValue = 0;
    step = 1;
    offset = 0;
    remainingTarget = 0;
    savedValue = -1;
    helper = null;
    // A fresh handler for later drag commits; runnables already posted to the old one can still
    // run.
    handler = new Handler();
  }

  public void showCaption(String a_caption) {
    captionView.setVisibility(View.VISIBLE);
    captionView.setText(a_caption);
  }

  public void showCaptionWithIcons(String a_caption, int a_leftIconId, int a_rightIconId) {
    if (helper == null) {
      throw new IllegalStateException("You should call initializeListeners() before");
    }
    boolean isRtl = helper.isRtl();
    //swap icons in rtl
    int left = isRtl ? a_rightIconId : a_leftIconId;
    // Compound drawables take absolute left and right, so in right-to-left layouts the leading
    // icon goes on the right.
    int right = !isRtl ? a_rightIconId : a_leftIconId;

    captionView.setVisibility(View.VISIBLE);
    captionView.setText(a_caption);
    captionView.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    hintView.setEnabled(enabled);
    captionView.setEnabled(enabled);
    seekBar.setEnabled(enabled);
    amountField.setEnabled(enabled);
    totalLabel.setEnabled(enabled);

  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.resourceCell;
  }

  @Override
  protected int getContentId() {
    return ViewIds.content;
  }

  @Override
  protected void applyPadding(View content) {
    // Horizontal padding goes on both sides and vertical padding on top and bottom.
    content.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
  }

  /**
   * Holds an amount with its maximum, step, scale and last-synced value; lastSynced follows value
   * while the two are equal or lastSynced is 0.
   */
  public static class AmountState {

    //current
    private int value;

    private int max;

    private int lastSynced;

    private int stepSize;

    private int scale;

    public AmountState(int value, int max, int lastSynced, int stepSize, int scale) {
      this.value = value;
      this.max = max;
      // A lastSynced of 0 starts out equal to value.
      this.lastSynced = lastSynced != 0 ? lastSynced : value;
      this.stepSize = stepSize;
      this.scale = scale;
    }

    public void setValue(int value) {
      // Example: value 5 and lastSynced 5, then setValue(8), gives lastSynced 8; after
      // setLastSynced(3), setValue(9) leaves it at 3.
      if (lastSynced == 0 || lastSynced == this.value) {
        this.lastSynced = value;
      }
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    public int getLastSynced() {
      return lastSynced;
    }

    public int getMax() {
      return max;
    }

    public int getStepSize() {
      return stepSize;
    }

    public int getScale() {
      return scale;
    }

    public void setLastSynced(int lastSynced) {
      this.lastSynced = lastSynced;
    }

    public void setStepSize(int stepSize) {
      this.stepSize = stepSize;
    }
  }

}
