/*
 * Receives Firebase push messages and token changes on behalf of subclasses. Data messages whose
 * origin is helpshift go to Helpshift and trigger a local broadcast with the subclass's action,
 * and any other non-empty data goes to handleDataMessage. A new token is passed to the superclass
 * and then reported through onPushTokenChanged.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.log.Logger;

import com.helpshift.Helpshift;

public abstract class BkFirebaseMessagingService extends FirebaseMessagingService {
   public abstract void handleDataMessage(Context context, Map data);

   protected abstract String getBroadcastAction();

   protected abstract void onPushTokenChanged();

   public static boolean isHelpshiftMessage(Map data) {
      boolean isHS = false;
      // A null map or one without an origin key counts as not Helpshift, and the value must equal
      // the string helpshift exactly.
      boolean hasOrigin = data != null && data.containsKey("origin");
      if (hasOrigin) {
         Object origin = data.get("origin");
         isHS = "helpshift".equals(origin);
      }

      return isHS;
   }

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
      Logger.tag("BkFirebaseMessagingService").log("onMessageReceived ");
      Map data = remoteMessage.getData();
      // Messages with no data payload are ignored entirely.
      if (data != null && !data.isEmpty()) {
         if (!isHelpshiftMessage(data)) {
            this.handleDataMessage(this, data);
         } else {
            Helpshift.handlePush(data);
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent(this.getBroadcastAction()));
         }
      }

   }

   @Override
   public void onNewToken(String s) {
      super.onNewToken(s);
      this.onPushTokenChanged();
   }
}
