/*
 * A Runnable that, when run, passes a network error and the activity to the activity's state
 * holder for handling.
 */
package com.dorrefen.bk.activity;

import com.dorrefen.bk.engine.net.NetworkException;

class BkActivityClosure6 implements Runnable {
   final BkActivity activity;
   final NetworkException error;

   BkActivityClosure6(BkActivity activity, NetworkException error) {
      this.activity = activity;
      this.error = error;
   }

   @Override
   public void run() {
      this.activity.stateHolder.handleError(this.error, this.activity);
   }
}
