/*
 * Builds a general list row out of small child views that each cell pools by kind. createView
 * finds the image, text and right-hand containers. Each setter takes a view of one kind from the
 * pool or inflates one, fills it and adds it to a container. reset empties the containers and
 * returns every view handed out since the previous reset to the pool. Titles are inserted at the
 * top of the text container, and subtitles are appended below them. Edit fields can be validated
 * as the user types, through an RxJava stream whose subscription the cell keeps and disposes.
 */
package com.dorrefen.bk.ui.viewholder.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exception.ValidateDataException;
import com.dorrefen.bk.view.BkEditText;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.bk.view.BkImageView;
import com.dorrefen.bk.view.BkTextButton;
import com.dorrefen.bk.view.BkTextView;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.bk.view.ImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.support.DimenIds;
import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringIds;
import app.support.StyleIds;
import app.ui.base.TextInputBuilder;
import app.ui.util.ViewUtils;

import functions.SequenceMapper;

import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;


import io.reactivex.Observable;
import io.reactivex.Notification;

import io.reactivex.android.schedulers.AndroidSchedulers;

import rxutil.DisposableUtils;

import tutorial.TutorialTag;

import io.reactivex.disposables.Disposable;

import app.log.Logger;

public class MainCell extends BaseCell {
  /**
   * Holds at most one image at a time, because setImage clears it before adding.
   */
  protected ViewGroup imageContainer;
  private ViewGroup rightContainer;
  private ViewGroup textContainer;
  /** Typeface of the titles set by setHeaderStyle; -1 leaves the title's typeface as it is. */
  private int headerTypeface = -1;
  /**
   * Used by applyPadding as the top and bottom padding, which BaseCell then keeps as the base.
   */
  private static final int cellPadding = ResourceManager.getInstance().getDimensionPixelSize2(DimenIds.cellVerticalPadding);
  /**
   * Views returned at reset, keyed by kind, so the pool keeps at most one view of each kind.
   */
  private final Map<CachedView, View> recycledViews = new HashMap<>();
  /**
   * Views handed out since the last reset. If a kind is obtained twice, only the later view is
   * recorded and comes back to the pool.
   */
  private final Map<CachedView, View> usedViews = new HashMap<>();
  /**
   * The latest validation stream; it is disposed before a new one is bound and on reset.
   */
  private Disposable validationSubscription;
  /** Text watcher attached by the latest setEditText, removed again when a field is bound next. */
  private TextWatcher boundTextWatcher;

  @Override
  protected int getLayoutId() {
    return LayoutIds.mainCell;
  }

  @Override
  protected int getContentId() {
    return MenuIds.cellContent;
  }

  private static void onEditorFocusChanged(BkEditText et, TextInputBuilder textFieldConfig, View view,
    boolean hasFocus) {

    // Hides the keyboard only when the editor itself loses focus, while the config hears every
    // focus change.
    if (view == et && !hasFocus) {
      ViewUtils.hideKeyboard(view);
    }
    textFieldConfig.onFocusChanged(hasFocus);
  }

  /**
   * Null or empty text adds nothing, though the view obtained for it still counts as used.
   * Otherwise the text is appended at the end of the container at start gravity, with the subtitle
   * colour when no style is given.
   */
  private void addTextView(TextView textView, CharSequence text, TextType style, boolean enabled) {
    if (!TextUtils.isEmpty(text)) {
      textView.setGravity(Gravity.START);
      textView.setText(text);
      textView.setEnabled(enabled);
      if (null == style) {
        textView.setTextColor(ICell.SUBTITLE_TEXT_COLOR);
      } else {
        textView.setTextColor(style.getColor());
      }
      textContainer.addView(textView);
    }
  }

  private static Observable validateAsync(final SequenceMapper v,
    final CharSequence given) throws IOException {

    // The mapper runs on the debounced text; a non-null result is the error message to show.
    final CharSequence error = v.apply(given);
    // Both outcomes are materialized, so an invalid value arrives as an item instead of ending the
    // outer stream. An error yields one onError notification. A valid text yields onNext and then
    // onComplete, and both of those clear the error.
    return error != null ? Observable.error(new ValidateDataException(error)).materialize()
      : Observable.fromCallable(() -> identity(given)).materialize();
  }

  private static void applyValidation(final TextInputLayout tl,
    final Notification m) {

    // Any notification that is not an error clears the message, completion included.
    if (!m.isOnError()) {
      tl.setError(null);
    } else {
      tl.setError(m.getError().getMessage());
    }
  }

  /**
   * A size, typeface or minHeight of -1 leaves that property unchanged. The view is inserted at
   * index 0, so a title goes above everything already in the container, subtitles included.
   */
  private void addStyledText(BkTextView textView, CharSequence text, TextType style, boolean enabled,
    int size, int typeFace, int minHeight) {

    if (TextUtils.isEmpty(text)) {
      return;
    }

    textView.setText(text);
    textView.setEnabled(enabled);
    if (null == style) {
      textView.setTextColor(ICell.TITLE_TEXT_COLOR);
    } else {
      textView.setTextColor(style.getColor());
    }
    if (size != -1) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
    if (typeFace != -1) {
      textView.setTypeface(null, typeFace);
    }
    if (minHeight != -1) {
      textView.setMinHeight(minHeight);
    }
    textContainer.addView(textView, 0);
  }

  /**
   * The parent is passed only so the inflated view gets matching layout params; the view is not
   * attached. Once the pooled view of a kind has been taken, later requests for that kind inflate
   * new views until reset refills the pool.
   */
  protected View obtainView(CachedView key, ViewGroup parent) {
    View res;
    if (recycledViews.containsKey(key)) {
      res = recycledViews.remove(key);
    } else {
      res = LayoutInflater.from(contentView.getContext()).inflate(key.getLayout(), parent, false);
    }
    usedViews.put(key, res);
    return res;
  }

  /**
   * An icon of 0 adds no image, and the subtitle is set only when it is not empty.
   */
  public void bindData(CellData data) {
    this.setImageRes(data.getIconRes());
    this.setTitle(data.getTitle());
    String subtitle = data.getSubtitle();
    if (!TextUtils.isEmpty(subtitle)) {
      this.setSubtitle(subtitle);
    }
  }

  private static CharSequence identity(CharSequence ev) {
    return ev;
  }

  private static void logError(final Throwable e) {
    Logger.tag("MainCell").e(e);
  }

  private static void dispatchCheck(ResultCallback cb, CompoundButton view,
    boolean check) {
    // Only changes made by a user press reach the callback. setChecked during binding can reach a
    // listener left on a pooled checkbox, and that call is ignored here.
    if (view.isPressed()) {
      cb.onResult(check);
    }
  }

  private static void dispatchToggle(final Action action, CompoundButton button, boolean on) {
    // Uses the same press check as dispatchCheck; the action is not told whether the button is on
    // or off.
    if (button.isPressed()) {
      action.call();
    }
  }

  private void addTitleText(BkTextView textView, CharSequence text, TextType style) {
    this.addTitleTextWithVisibility(textView, text, style, true);
  }

  private void addTitleTextWithVisibility(BkTextView textView, CharSequence text, TextType style,
    boolean enabled) {
    // Applies the header typeface and leaves the size and minimum height unchanged.
    this.addStyledText(textView, text, style, enabled, -1, headerTypeface, -1);
  }

  /**
   * Marks the row as a header row (bold titles) or a plain row (normal titles) for the titles set
   * after this call; enabled sets the text's enabled state. reset() drops the choice.
   */
  public void setHeaderStyle(boolean header, boolean enabled) {
    // setTitle with a minimum height passes -1 and so ignores this typeface.
    headerTypeface = header ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL;
    textContainer.setEnabled(enabled);
  }

  // Validates the input after a short pause in typing and shows the result on the layout.
  private void bindValidation(final TextInputLayout tl, EditText et,
    final SequenceMapper v) {

    tl.setErrorEnabled(true);
    // Drops the previous field's stream, so each cell runs only one validation at a time.
    DisposableUtils.dispose(validationSubscription);

    // The stream stops when the field detaches and validates only the text left after 300 ms
    // without typing. switchMap drops a pending result when newer text arrives. debounce emits on
    // a background scheduler, so observeOn brings results back to the main thread before the
    // layout is touched. Stream errors are only logged.
    this.validationSubscription = RxTextView.textChanges(et)
      .takeUntil(RxView.detaches(et))
      .debounce(300L, TimeUnit.MILLISECONDS)
      .subscribeOn(AndroidSchedulers.mainThread())
      .switchMap((given0) -> validateAsync(v, given0))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe((given0) -> applyValidation(tl, (Notification) given0), (given0) -> logError(
        (Throwable) given0));
  }

  private static void invokeAction(Action action, View view) {
    // The clicked view is ignored.
    action.call();
  }

  private static void invokeAction2(Action action, View bkButton) {
    action.call();
  }

  public void setSubtitleRes(Context context, int titleResId, TextType style) {
    String s = ResourceManager.getInstance().getStringFromContext(context, titleResId);
    this.setSubtitle(s, style);
  }

  public void setImageRes(int imageRes) {
    this.setImage(imageRes, null, true);
  }

  public void setImageWithDesc(int imageRes, CharSequence contentDescription) {
    this.setImage(imageRes, contentDescription, true);
  }

  public void setImage(int imageRes, boolean imageEnabled) {
    this.setImage(imageRes, null, imageEnabled);
  }

  public void setImage(int imageRes, CharSequence contentDescription, boolean imageEnabled) {
    // A resource id of 0 adds nothing and leaves the image container as it is.
    if (imageRes == 0) {
      return;
    }
    BkImageView imageView = (BkImageView) obtainView(CachedView.IMAGE_VIEW, imageContainer);
    imageView.setEnabled(imageEnabled);
    ImageLoader.loadImageSafely(imageView.getContext(), imageView, imageRes);
    imageView.setContentDescription(contentDescription);
    // Clearing first makes a second call replace the image rather than add a second one.
    imageContainer.removeAllViews();
    imageContainer.setVisibility(View.VISIBLE);
    imageContainer.addView(imageView);
  }

  @Override
  protected void applyPadding(View contentView) {
    // Only vertical padding is set; the sides stay 0, so selection padding starts from 0.
    contentView.setPadding(0, cellPadding, 0, cellPadding);
  }

  public void setSubtitleMulti(CharSequence rawText) {
    // Empty text adds nothing. Unlike setSubtitleMultiText, the text is centred and no colour is
    // set.
    if (TextUtils.isEmpty(rawText)) {
      return;
    }
    TextView subtitleView = (TextView) obtainView(CachedView.SUBTITLE_MULTI, textContainer);
    subtitleView.setText(rawText);
    subtitleView.setEnabled(true);
    subtitleView.setGravity(Gravity.CENTER);
    textContainer.addView(subtitleView);
  }

  public void setSubtitleMultiRes(Context context, int titleResId) {
    this.setSubtitleMulti(ResourceManager.getInstance().getStringFromContext(context, titleResId));
  }

  public void setSubtitleMultiText(CharSequence rawText) {
    // Uses the same pooled view kind as setSubtitleMulti, but the text is start-aligned and
    // coloured through addTextView.
    addTextView((TextView) obtainView(CachedView.SUBTITLE_MULTI, textContainer), rawText, null,
      true);
  }

  public void setSubtitle(CharSequence subtitle) {
    this.setSubtitle(subtitle, null);
  }

  public void setSubtitle(CharSequence subtitle, TextType style) {
    addTextView((TextView) obtainView(CachedView.SUBTITLE, textContainer), subtitle, style, true);
  }

  public void setSubtitle(CharSequence subtitle, TextType style, boolean enabled) {
    addTextView((TextView) obtainView(CachedView.SUBTITLE, textContainer), subtitle, style,
      enabled);
  }

  public void setSubtitle(CharSequence subtitle, boolean enabled) {
    this.setSubtitle(subtitle, null, enabled);
  }

  public void setSubtitleRes(Context context, int titleResId) {
    String title = ResourceManager.getInstance().getStringFromContext(context, titleResId);
    // Goes through the multi-line subtitle path, unlike setSubtitleRes2, which uses the
    // single-line view.
    this.setSubtitleMultiText(title);
  }

  public void setSubtitleRes2(Context context, int titleResId) {
    // A resource id of 0 adds nothing.
    if (titleResId == 0) {
      return;
    }
    String title = ResourceManager.getInstance().getStringFromContext(context, titleResId);
    this.setSubtitle(title);
  }

  public void setSubtitleRes(Context context, int titleResId, boolean enabled) {
    if (titleResId == 0) {
      return;
    }
    String title = ResourceManager.getInstance().getStringFromContext(context, titleResId);
    this.setSubtitle(title, enabled);
  }

  public void setSubtitleFormatted(Context context, int titleResId, Object... args) {
    // An id of 0 adds nothing; otherwise args fill the string's format placeholders.
    if (titleResId == 0) {
      return;
    }
    String title = ResourceManager.getInstance()
      .getFormattedStringFromContext(context, titleResId, args);
    this.setSubtitle(title);
  }

  public void setTitleMultiRes(Context context, int titleResId) {
    BkTextView titleTextView = (BkTextView) obtainView(CachedView.TITLE_MULTI, textContainer);
    String title = ResourceManager.getInstance().getStringFromContext(context, titleResId);
    this.addTitleText(titleTextView, title, null);
  }

  public void setTitleMulti(CharSequence titleText, TextType style) {
    BkTextView titleTextView = (BkTextView) obtainView(CachedView.TITLE_MULTI, textContainer);
    this.addTitleText(titleTextView, titleText, style);
  }

  public void setTitleScalable(CharSequence titleText) {
    BkTextView titleTextView = (BkTextView) obtainView(CachedView.TITLE_SCALABLE, textContainer);
    this.addTitleText(titleTextView, titleText, null);
  }

  public void setTitleRes(Context context, int titleResId) {
    String title = ResourceManager.getInstance().getStringFromContext(context, titleResId);
    this.setTitle(title);
  }

  public void setTitleRes(Context context, int titleResId, boolean enabled) {
    String title = ResourceManager.getInstance().getStringFromContext(context, titleResId);
    this.setTitle(title, enabled);
  }

  public void setTitle(CharSequence title) {
    this.setTitle(title, null);
  }

  public void setTitle(CharSequence title, TextType style) {
    this.addTitleText((BkTextView) obtainView(CachedView.TITLE, textContainer), title, style);
  }

  public void setTitle(CharSequence title, boolean enabled) {
    this.setTitle(title, null, enabled);
  }

  public void setTitle(CharSequence title, TextType style, boolean enabled) {
    this.addTitleTextWithVisibility((BkTextView) obtainView(CachedView.TITLE, textContainer), title,
      style, enabled);
  }

  public void setTitle(CharSequence title, TextType style, int minHeight) {
    // Bypasses the header typeface: -1 keeps the text view's own typeface, and a minHeight of -1
    // leaves the height alone.
    addStyledText((BkTextView) obtainView(CachedView.TITLE, textContainer), title, style, true, -1,
      -1, minHeight);
  }

  public void setEditText(TextInputBuilder textFieldConfig) {
    this.setEditText(textFieldConfig, false);
  }

  public void setEditText(TextInputBuilder textFieldConfig, boolean activate) {
    // The layout may come from the pool with settings from an earlier binding still on it.
    TextInputLayout textInputLayout = (TextInputLayout) obtainView(CachedView.EDIT_TEXT,
      textContainer);
    textInputLayout.setCounterEnabled(textFieldConfig.counterEnabled);
    textInputLayout.setCounterMaxLength(textFieldConfig.counterMaxLength);

    textInputLayout.setErrorTextAppearance(StyleIds.errorTextAppearance);

    View bkView = textInputLayout.getEditText();
    // Only a BkEditText inside the layout is configured; otherwise the layout still gets the
    // counter settings and is added.
    if (bkView instanceof BkEditText) {
      BkEditText et = (BkEditText) bkView;
      et.setInputType(textFieldConfig.inputType);
      // -1 keeps the current IME options.
      if (textFieldConfig.imeOptions != -1) {
        et.setImeOptions(textFieldConfig.imeOptions);
      }
      // Detaches the watcher of the previous binding before the new text is set.
      et.removeTextChangedListener(boundTextWatcher);
      // The text is set after the old watcher is removed and before the new one is added, so
      // neither watcher sees the bound text as an edit.
      et.setText(textFieldConfig.text);
      final TextView.OnEditorActionListener editorActionListener = textFieldConfig.editorActionListener;
      if (editorActionListener != null) {
        et.setOnEditorActionListener(editorActionListener);
      }
      TextWatcher watcher = textFieldConfig.textWatcher;
      // Recorded even when null, so the next binding detaches exactly what this one attached.
      boundTextWatcher = watcher;
      if (watcher != null) {
        // The watcher is removed again when a pooled field is bound next.
        et.addTextChangedListener(watcher);
      }

      // The hint shows either inside the field or as the layout's label; the other place is
      // cleared so no stale hint remains.
      if (textFieldConfig.hintInInput) {
        et.setHint(textFieldConfig.hint);
        textInputLayout.setHint("");
      } else {
        textInputLayout.setHint(textFieldConfig.hint);
        et.setHint("");
      }

      if (textFieldConfig.filters != null) {
        et.setFilters(textFieldConfig.filters);
      }

      // The error area is enabled only for validated fields; bindValidation enables it as well.
      textInputLayout.setErrorEnabled(textFieldConfig.validation != null);
      SequenceMapper validation = textFieldConfig.validation;
      if (validation != null) {
        this.bindValidation(textInputLayout, et, validation);
      }

      if (textFieldConfig.resetOnBind) {
        et.reset();
      }
      // activate focuses the field and opens the keyboard.
      if (activate) {
        et.setFocusable(true);
        et.requestFocus();
        ViewUtils.showKeyboard(bkView);
      }
      // Replaces any focus listener from an earlier binding.
      et.setOnFocusChangeListener((view, hasFocus) -> onEditorFocusChanged(et, textFieldConfig,
        view, hasFocus));
    }
    // Appended after any texts already in the container; titles added later still go above it.
    textContainer.setVisibility(View.VISIBLE);
    textContainer.addView(textInputLayout);
  }

  public void setImageButton(int imgRes, CharSequence contentDesc, final Action onClickListener) {
    this.setImageButton2(imgRes, contentDesc, onClickListener, null);
  }

  public void setImageButton2(int imgRes, CharSequence contentDesc, Action onClickListener,
    TutorialTag tag) {
    // Replaces whatever the right container holds, including check boxes or radios added before. A
    // null action disables the button and clears its listener, and a null tag clears the tag.
    BkImageButton imageView = (BkImageButton) obtainView(CachedView.IMAGE_BUTTON, rightContainer);
    ImageLoader.loadImageSafely(imageView.getContext(), imageView, imgRes);
    imageView.setEnabled(onClickListener != null);
    imageView.setOnClickListener(
      onClickListener != null ? (v) -> MainCell.invokeAction2(onClickListener, v) : null);
    imageView.setTag(tag != null ? tag.tagName() : null);
    imageView.setContentDescription(contentDesc);
    rightContainer.removeAllViews();
    rightContainer.setVisibility(View.VISIBLE);
    rightContainer.addView(imageView);
  }

  /**
   * Adds an image button to the right container in front of (left of) the views it already
   * holds, unlike setImageButton, which replaces them. Without an action the button is disabled.
   */
  public void addImageButtonLeft(int imgRes, CharSequence contentDesc, Action onClickListener) {
    BkImageButton imageView = (BkImageButton) obtainView(CachedView.IMAGE_BUTTON, rightContainer);
    ImageLoader.loadImageSafely(imageView.getContext(), imageView, imgRes);
    imageView.setEnabled(onClickListener != null);
    imageView.setOnClickListener(
      onClickListener != null ? (v) -> MainCell.invokeAction2(onClickListener, v) : null);
    imageView.setTag(null);
    imageView.setContentDescription(contentDesc);
    // A view can't be added while it has a parent, so it is detached first.
    if (imageView.getParent() instanceof ViewGroup) {
      ((ViewGroup) imageView.getParent()).removeView(imageView);
    }
    rightContainer.setVisibility(View.VISIBLE);
    rightContainer.addView(imageView, 0);
  }

  public void setDefaultButton(Action onClickListener) {
    // Same as setImageButton, with the default icon and description.
    this.setImageButton(DrawableIds.defaultButtonIcon,
      ResourceManager.getInstance().getString(StringIds.defaultButtonDescription),
      onClickListener);
  }

  public void setTextButton(String text, final Action onClickListener) {
    BkTextButton bkViewHolderButton = (BkTextButton) obtainView(CachedView.TEXT_BUTTON,
      rightContainer);
    bkViewHolderButton.setText(text);
    bkViewHolderButton.setEnabled(onClickListener != null);
    bkViewHolderButton.setOnClickListener(
      onClickListener != null ? (bkButton) -> invokeAction(onClickListener, bkButton) : null);
    // Like setImageButton, this clears the right container before adding.
    rightContainer.removeAllViews();
    rightContainer.setVisibility(View.VISIBLE);
    rightContainer.addView(bkViewHolderButton);
  }

  @Override
  public void reset() {
    // super.reset hides the frame; the next line shows it again with the full margins.
    super.reset();
    this.setContentVisible(true, true);
    // The containers are emptied before the views go back to the pool, so pooled views have no
    // parent when they are added again.
    imageContainer.removeAllViews();
    imageContainer.setVisibility(View.GONE);
    rightContainer.removeAllViews();
    rightContainer.setVisibility(View.GONE);
    textContainer.removeAllViews();
    // An entry of the same kind already in the pool is overwritten.
    recycledViews.putAll(usedViews);
    usedViews.clear();
    DisposableUtils.dispose(validationSubscription);
    // -1 lets titles keep their own typeface until setHeaderStyle is called again.
    headerTypeface = -1;
  }

  public void setCheckBox(boolean checked, ResultCallback cb) {
    this.setCheckBox(checked, cb != null, cb);
  }

  public void setCheckBox(boolean checked, boolean enabled, ResultCallback cb) {
    CheckBox checkBox = (CheckBox) obtainView(CachedView.CHECKBOX, rightContainer);
    checkBox.setChecked(checked);
    // The box is enabled only when the flag is true and a callback is given.
    checkBox.setEnabled(enabled && cb != null);
    if (cb != null) {
      checkBox.setOnCheckedChangeListener((view, check) -> dispatchCheck(cb, view, check));
    }
    rightContainer.setVisibility(View.VISIBLE);
    // Appended without clearing, so it can sit next to other right-side views.
    rightContainer.addView(checkBox);
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    // Must run first, because the containers are looked up under the root view it inflates.
    final View view = super.createView(inflater, container);
    this.imageContainer = (ViewGroup) ViewUtils.findChildView(view, MenuIds.cellImageContainer);
    this.rightContainer = (ViewGroup) ViewUtils.findChildView(view, MenuIds.cellRightContainer);
    this.textContainer = (ViewGroup) ViewUtils.findChildView(view, MenuIds.cellTextContainer);
    return view;
  }

  /**
   * Marks the row as a tappable one of a choice and whether it is the chosen one. The tap itself
   * reaches the section's selection listener through the cell holder; a row that cannot be
   * tapped is never shown selected.
   */
  public void setSelectable(boolean selectable, boolean selected) {
    setSelected(selectable && selected);
  }

  public void setRightImage(int imageRes) {
    this.setRightImage(imageRes, true);
  }

  public void setRightImage(int imageRes, boolean enabled) {
    // Ids of 0 or below add nothing, while setImage skips only 0.
    if (imageRes <= 0) {
      return;
    }
    BkImageView image = (BkImageView) obtainView(CachedView.RIGHT_IMAGE_VIEW, rightContainer);
    ImageLoader.loadImageSafely(image.getContext(), image, imageRes);
    image.setEnabled(enabled);
    rightContainer.setVisibility(View.VISIBLE);
    rightContainer.addView(image);
  }

  public void setRightImageDrawable(Drawable drawable) {
    this.setRightImageDrawable(drawable, true);
  }

  public void setRightImageDrawable(Drawable drawable, boolean enabled) {
    BkImageView image = (BkImageView) obtainView(CachedView.RIGHT_IMAGE_VIEW, rightContainer);
    image.setImageDrawable(drawable);
    image.setEnabled(enabled);
    rightContainer.setVisibility(View.VISIBLE);
    rightContainer.addView(image);
  }

  public void setRightText(CharSequence text) {
    // There is no empty check; the text view is added even for empty text.
    BkTextView textView = (BkTextView) obtainView(CachedView.RIGHT_TEXT, rightContainer);
    textView.setText(text);
    rightContainer.setVisibility(View.VISIBLE);
    rightContainer.addView(textView);
  }

  public void setRadio(boolean on, Action action) {
    this.setRadio(on, true, action);
  }

  public void setRadio(boolean on, boolean enabled, Action action) {
    RadioButton radioButton = (RadioButton) obtainView(CachedView.RADIO, rightContainer);
    radioButton.setChecked(on);
    // Enabled only with both the flag and an action; the action runs on user presses only, through
    // dispatchToggle.
    radioButton.setEnabled(enabled && action != null);
    if (action != null) {
      radioButton.setOnCheckedChangeListener((button, check) -> {
        dispatchToggle(action, button, check);
      });
    }
    rightContainer.setVisibility(View.VISIBLE);
    rightContainer.addView(radioButton);
  }

  public void setValues(BkValuesView.ValueItem[] valueItems) {
    // Needs at least two items, and only the first two are shown. They go in a new LinearLayout
    // that is not pooled and that reset removes like the other right-side views.
    Context context = contentView.getContext();
    ViewGroup group = new LinearLayout(context);
    // left
    View leftView = valueItems[0].createView(context);
    group.addView(leftView);
    // right, with spacing
    View rightView = valueItems[1].createView(context);
    int rightSpacing = ResourceManager.getInstance().getDimensionInt(DimenIds.cellSpacing);
    // Spacing goes on the side that faces the first item: left padding in left-to-right layouts,
    // right padding otherwise. It replaces any padding the item view had.
    rightView.setPadding(isRightToLeft ? 0 : rightSpacing, 0, !isRightToLeft ? 0 : rightSpacing, 0);

    group.addView(rightView);
    rightContainer.setVisibility(View.VISIBLE);
    rightContainer.addView(group);
  }

  /**
   * Each kind names the layout inflated for it and serves as the pool key, so a cell pools one
   * view per kind.
   */
  protected enum CachedView {
    EDIT_TEXT(LayoutIds.cellEditText),
    TITLE(LayoutIds.cellTitle),
    TITLE_MULTI(LayoutIds.cellTitleMulti),
    TITLE_SCALABLE(LayoutIds.cellTitleScalable),
    SUBTITLE(LayoutIds.cellSubtitle),
    SUBTITLE_MULTI(LayoutIds.cellSubtitleMulti),
    VALUES(LayoutIds.cellValues),
    CHECKBOX(LayoutIds.cellCheckbox),
    RADIO(LayoutIds.cellRadio),
    IMAGE_BUTTON(LayoutIds.cellImageButton),
    IMAGE_VIEW(LayoutIds.cellImageView),
    RIGHT_IMAGE_VIEW(LayoutIds.cellRightImageView),
    RIGHT_TEXT(LayoutIds.cellRightText),
    TEXT_BUTTON(LayoutIds.cellTextButton),
    ;

    private final int mLayout;

    CachedView(int layout) {
      mLayout = layout;
    }

    int getLayout() {
      return mLayout;
    }
  }

  /**
   * Row values for bindData, which reads only the icon, title and subtitle. The constructors fill
   * a missing extra or index with 0 and a missing subtitle with null. Flags are the only mutable
   * field, and they start at 0.
   */
  public static class CellData {

    private final int index;
    private final int extra;
    private final int iconRes;

    private final String title;
    private final String subtitle;
    private int flags;

    public CellData(int index, int extra, int iconRes, String title, String subtitle) {
      this.index = index;
      this.extra = extra;
      this.iconRes = iconRes;
      this.title = title;
      this.subtitle = subtitle;
    }

    public CellData(int index, int iconRes, String title, String subtitle) {
      this(index, 0, iconRes, title, subtitle);
    }

    public CellData(int index, int iconRes, String title) {
      this(index, iconRes, title, null);
    }

    public CellData(int iconRes, String title) {
      this(0, iconRes, title);
    }

    public int getIndex() {
      return index;
    }

    public int getIconRes() {
      return iconRes;
    }

    public int getExtra() {
      return extra;
    }

    public String getSubtitle() {
      return subtitle;
    }

    public int getFlags() {
      return flags;
    }

    public String getTitle() {
      return title;
    }

    public void setFlags(int flags) {
      this.flags = flags;
    }
  }
}
