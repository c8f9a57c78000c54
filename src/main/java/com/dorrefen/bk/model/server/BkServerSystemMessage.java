/*
 * Server system message filled by its generated extractor, which can absorb another copy of the
 * same message through mergeFrom.
 */
package com.dorrefen.bk.model.server;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerSystemMessage {
  @Extract @NonNull public String id;
  @Extract public String title;
  @Extract public BkDeviceDate lastEntryDate;
  @Extract public BkDeviceDate lastReadDate;
  @Extract public String content;

  /**
   * Text is taken from newValue only where this copy's is null or empty, while non-null dates from
   * newValue always win; newValue must be non-null. Example: newValue with lastReadDate D and no
   * lastEntryDate sets both local dates to D.
   */
  public void mergeFrom(BkServerSystemMessage newValue) {
    if (TextUtils.isEmpty(id)) {
      id = newValue.id;
    }
    if (TextUtils.isEmpty(title)) {
      title = newValue.title;
    }
    if (TextUtils.isEmpty(content)) {
      content = newValue.content;
    }
    if (newValue.lastEntryDate != null) {
      lastEntryDate = newValue.lastEntryDate;
    } else if (newValue.lastReadDate != null) {
      lastEntryDate = newValue.lastReadDate;
    }
    if (newValue.lastReadDate != null) {
      lastReadDate = newValue.lastReadDate;
    }
  }
}
