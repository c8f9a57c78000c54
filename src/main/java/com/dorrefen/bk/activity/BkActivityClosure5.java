/*
 * A Runnable that plays the outgoing animation on a controller's view, then pauses and stops it,
 * in the order Controller's state checks expect when going from running to stopped.
 */
package com.dorrefen.bk.activity;

import android.view.animation.Animation;

import com.dorrefen.bk.controller.Controller;

class BkActivityClosure5 implements Runnable {
   final BkActivity activity;
   final Controller controller;
   final Animation out;

   BkActivityClosure5(BkActivity activity, Controller controller, Animation out) {
      this.activity = activity;
      this.controller = controller;
      this.out = out;
   }

   @Override
   public void run() {
      this.controller.getView().startAnimation(this.out);
      this.controller.onPause();
      this.controller.onStop();
   }
}
