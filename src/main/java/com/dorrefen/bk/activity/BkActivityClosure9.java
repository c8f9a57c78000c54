/*
 * A layout listener that refreshes the activity's current controller whenever the watched view is
 * more than 100 pixels shorter than its root view, and resets it otherwise. For example, a root of
 * 1920 and a view of 1200 differ by 720, which means refresh.
 */
package com.dorrefen.bk.activity;

import android.view.View;
import android.view.ViewTreeObserver;

class BkActivityClosure9 implements ViewTreeObserver.OnGlobalLayoutListener {
   final BkActivity activity;
   final View view;

   BkActivityClosure9(BkActivity activity, View view) {
      this.activity = activity;
      this.view = view;
   }

   @Override
   public void onGlobalLayout() {
      if(this.view.getRootView().getHeight() - this.view.getHeight() > 100) {
         this.activity.refreshCurrentController();
      } else {
         this.activity.resetCurrentController();
      }

   }
}
