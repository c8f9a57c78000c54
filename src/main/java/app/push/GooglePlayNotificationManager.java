package app.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.dorrefen.bk.store.notification.BkNotificationManager;

import app.data.mapping.MapProvider;

import support.HelpshiftHelper;

public class GooglePlayNotificationManager extends BkNotificationManager {
   private final Context context;

   public GooglePlayNotificationManager(Context context) {
      super(Type.GOOGLE_PLAY);
      this.context = context;
   }

   @Override
   public void deliverNotification(MapProvider provider, BkNotificationManager.TokenListener listener, String token) {
      // A null or empty token is never registered or handed to Helpshift; it takes the unavailable
      // path instead.
      if (!TextUtils.isEmpty(token)) {
         this.registerToken(token, provider, listener);
         HelpshiftHelper.setPushToken(token);
      } else {
         this.onTokenUnavailable();
      }

   }

   @Override
   public boolean isAvailable() {
      // Zero is the success result code from GoogleApiAvailability. Any other status counts as
      // unavailable.
      return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == 0;
   }
}
