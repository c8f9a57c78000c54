/*
 * Wraps another network task with an optional loading dialog and checks on the activity's state.
 * Before execution it schedules the dialog to appear after 250 ms. It then runs the wrapped task
 * in the background and afterwards either cancels the pending dialog or dismisses a shown one. The
 * wrapped task's completion step runs only while the activity is not finishing.
 */
package com.dorrefen.bk.activity;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.dialog.BkDialog;
import com.dorrefen.bk.dialog.ProgressDialogBuilder;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

class BkActivityClosure4 extends NetworkTask {
   final BkActivity activity;
   final boolean showProgress;
   final NetworkTask delegate;
   private Runnable hideRunnable = null;
   BkDialog progressDialog = null;

   BkActivityClosure4(BkActivity activity, boolean showProgress, NetworkTask delegate) {
      this.activity = activity;
      this.showProgress = showProgress;
      this.delegate = delegate;
   }

   @Override
   public void doInBackground() throws NetworkException {
      try {
         this.delegate.doInBackground();
      } finally {
         // Runs in finally, so the dialog is cleared even when the wrapped task throws. A task
         // that ends within 250 ms removes the pending runnable, so no dialog ever appears. A 2 s
         // task shows the dialog at 250 ms and dismisses it here.
         if(this.showProgress && this.hideRunnable != null) {
            this.activity.handler.removeCallbacks(this.hideRunnable);
            this.activity.handler.post(new Runnable() {
               @Override
               public void run() {
                  if(BkActivityClosure4.this.progressDialog != null) {
                     BkActivityClosure4.this.progressDialog.dismiss();
                  }

               }
            });
         }

      }

   }

   @Override
   public void onPostExecute() {
      if(!this.activity.isFinishing()) {
         this.delegate.onPostExecute();
      }

   }

   @Override
   public void onPreExecute() {
      if(this.showProgress) {
         this.hideRunnable = new Runnable() {
            @Override
            public void run() {
               if(!BkActivityClosure4.this.activity.isFinishing() && BkActivityClosure4.this.activity.isInForeground()) {
                  BkActivityClosure4.this.progressDialog = (new ProgressDialogBuilder(BkActivityClosure4.this.activity)).setMessage(BkActivityClosure4.this.activity.getString(R.string.loading)).build();
                  BkActivityClosure4.this.progressDialog.show();
               }
            }
         };
         this.activity.handler.postDelayed(this.hideRunnable, 250L);
         this.activity.scheduleTimeout(300);
      }

      this.delegate.onPreExecute();
   }
}
