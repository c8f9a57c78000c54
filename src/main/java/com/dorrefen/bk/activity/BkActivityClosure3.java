/*
 * A Runnable that, when run, has the active world model restore its state into the activity's
 * controller manager from the given bundle.
 */
package com.dorrefen.bk.activity;

import android.os.Bundle;

import com.dorrefen.bk.model.ActiveWorld;

class BkActivityClosure3 implements Runnable {
   final BkActivity activity;
   final ActiveWorld model;
   final Bundle bundle;

   BkActivityClosure3(BkActivity activity, ActiveWorld model, Bundle bundle) {
      this.activity = activity;
      this.model = model;
      this.bundle = bundle;
   }

   @Override
   public void run() {
      this.model.restore(this.activity.controllerManager, this.bundle);
   }
}
