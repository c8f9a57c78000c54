/*
 * Shows the "content" string extra of each broadcast it receives as a toast.
 */
package com.dorrefen.bk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class BkActivityClosure10 extends BroadcastReceiver {
   final BkActivity activity;

   BkActivityClosure10(BkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Duration 0 is Toast.LENGTH_SHORT, and the toast uses the receiver's context rather than
      // the held activity.
      Toast.makeText(context, intent.getStringExtra("content"), 0).show();
   }
}
