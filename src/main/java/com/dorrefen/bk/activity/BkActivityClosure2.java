/*
 * After a successful callback, compares the installed version code with the version checker and,
 * if it is not current, shows an upgrade dialog on the UI thread. A forced upgrade gets a
 * non-cancelable dialog whose OK registers the package name and finishes the activity. Otherwise a
 * yes/no dialog lets the user register the package name or carry on. Failure does nothing.
 */
package com.dorrefen.bk.activity;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.DialogBuilder;
import com.dorrefen.bk.util.AppUtils;

class BkActivityClosure2 implements ActivityCallback {
   final BkActivity activity;

   BkActivityClosure2(BkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onSuccess() {
      final int versionCode = AppUtils.getVersionCode(this.activity.getBkContext());
      if(!this.activity.getBkContext().getVersionChecker().isCurrent(versionCode)) {
         final BkActivity currentActivity = this.activity;
         // Posting to the UI thread lets onSuccess be called from any thread, because the dialog
         // must be built and shown there.
         currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               DialogBuilder builder = new DialogBuilder();
               boolean forceUpgrade = BkActivityClosure2.this.activity.getBkContext().getVersionChecker().isForcedUpgrade(versionCode);
               // A forced upgrade can't be dismissed by back or by an outside touch, so OK, which
               // ends the activity, is the only way out.
               builder.setCancelable(!forceUpgrade);
               String message;
               if(forceUpgrade) {
                  message = BkActivityClosure2.this.activity.getBkContext().getString(R.string.force_upgrade_version);
                  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        BkActivityClosure2.this.activity.registerPackageName(currentActivity);
                        dialog.dismiss();
                        currentActivity.finish();
                     }
                  });
               } else {
                  message = BkActivityClosure2.this.activity.getBkContext().getString(R.string.new_version_available);
                  builder.setNegativeButton(R.string.no);
                  builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        BkActivityClosure2.this.activity.registerPackageName(currentActivity);
                        dialog.dismiss();
                     }
                  });
               }

               builder.setMessage(message).build(currentActivity).show();
            }
         });
      }

   }

   @Override
   public void onFailure() {
   }
}
