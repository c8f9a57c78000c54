/*
 * Handles push registration through Google Play services and Firebase: requestToken fetches the
 * Firebase token, and performRegistration passes a non-empty token to sendRegistration and to
 * Helpshift.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorrefen.bk.store.notification.BkNotificationManager;

import app.callback2.ResultCallback;
import app.data.mapping.MapProvider;

import com.helpshift.Helpshift;

public class GooglePlayNotificationManager extends BkNotificationManager {
   private final Context context;

   public GooglePlayNotificationManager(Context context) {
      super(Type.GOOGLE_PLAY);
      this.context = context;
   }

   @Override
   public void performRegistration(MapProvider provider, BkNotificationManager.RegistrationCallback listener, String token) {
      if (!TextUtils.isEmpty(token)) {
         this.sendRegistration(token, provider, listener);
         Helpshift.registerPushToken(token);
      } else {
         // A null or empty token skips both registrations.
         this.onTokenUnavailable();
      }

   }

   @Override
   protected void requestToken(ResultCallback<String> tokenCallback) {
      // Only success is handled, so on failure the callback is never called.
      FirebaseMessaging.getInstance().getToken().addOnSuccessListener(tokenCallback::accept);
   }

   @Override
   public boolean isAvailable() {
      // 0 is the Google Play services success result, so any other code marks push as unavailable.
      return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == 0;
   }
}
