package com.dorrefen.bk.view;

import android.text.Editable;
import android.text.TextWatcher;

/** Convenience base class for a TextWatcher with empty beforeTextChanged and afterTextChanged. */
public abstract class TextWatcherAdapter implements TextWatcher {

  /**
   * Both callbacks are empty, so subclasses implement only onTextChanged.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void afterTextChanged(Editable s) {}
}
