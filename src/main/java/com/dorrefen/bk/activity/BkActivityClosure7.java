/*
 * A Runnable that, when run, passes a network client command and the activity to the activity's
 * state holder for handling.
 */
package com.dorrefen.bk.activity;

import com.dorrefen.bk.engine.net.NetworkClientCommand;

class BkActivityClosure7 implements Runnable {
   final BkActivity activity;
   final NetworkClientCommand command;

   BkActivityClosure7(BkActivity activity, NetworkClientCommand command) {
      this.activity = activity;
      this.command = command;
   }

   @Override
   public void run() {
      this.activity.stateHolder.handleCommand(this.command, this.activity);
   }
}
