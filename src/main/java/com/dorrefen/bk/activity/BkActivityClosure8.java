/*
 * A controller parent tied to the activity. Popping it finishes the activity, and trying to open
 * controllers through it or to create its view throws. It observes no update types, and its change
 * handler does nothing.
 */
package com.dorrefen.bk.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.ControllerParent;

class BkActivityClosure8 extends ControllerParent {
   final BkActivity activity;

   BkActivityClosure8(BkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void popController() {
      this.activity.finish();
   }

   @Override
   public void openController(Class<? extends Controller> controllerClass, Bundle arguments) {
      throw new RuntimeException("This controller does not support Controller#openController");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container) {
      throw new RuntimeException("This controller does not support Controller#onCreateView");
   }

   @Override
   public String getName() {
      return "BkActivity";
   }

   @Override
   public void onObservedChange() {
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Replaces the types added by the parent onCreate with none, so update broadcasts never
      // match it.
      this.setNotifyType("ObType_NONE");
   }
}
