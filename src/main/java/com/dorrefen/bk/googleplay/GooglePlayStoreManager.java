/*
 * Supplies the Google Play specifics that the StoreManager base class asks for: fixed identifiers,
 * a price parser and a notification manager, a Play services availability check, purchase
 * parameters, opening the app's store page and reading the advertising ID. Each method works from
 * the inherited context field, except fetchAdvertisingId, which uses the context it is given and
 * reports through the inherited listener.
 */
package com.dorrefen.bk.googleplay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.log.Logger;
import app.push.GooglePlayNotificationManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dorrefen.bk.pay.IPriceParser;
import com.dorrefen.bk.store.notification.BkNotificationManager;

import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.Purchase;

import goldpopup.StoreManager;

public class GooglePlayStoreManager extends StoreManager {
  public GooglePlayStoreManager(Context context) {
    super(context);
  }

  @Override
  public int getStoreId() {
    return 3;
  }

  @Override
  public String getStoreName() {
    return "Google Play";
  }

  @Override
  public boolean supportsRefunds() {
    return false;
  }

  @Override
  public String getStoreKey() {
    return "com.google.play";
  }

  @Override
  public String getActionPrefix() {
    return "GooglePlayAction/";
  }

  @Override
  public IPriceParser createPriceParser() {
    return new GooglePlayPriceParser();
  }

  @Override
  public BkNotificationManager createNotificationManager() {
    return new GooglePlayNotificationManager(context);
  }

  @Override
  public boolean isAvailable() {
    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    // Only SUCCESS counts as available; any other status, such as services that are missing or
    // need an update, makes this store unavailable.
    int result = googleAPI.isGooglePlayServicesAvailable(context);
    return result == ConnectionResult.SUCCESS;
  }

  @Override
  public Map buildPurchaseParams(Purchase purchase) {
    // Carries the signature and the original purchase JSON under the keys signature and
    // signedData.
    Map params = new HashMap(2);
    params.put("signature", purchase.getSignature());
    params.put("signedData", purchase.getOriginalJson());
    return params;
  }

  @Override
  public boolean openStoreListing(String app_package) {
    // Returns false only when there is no context; once a listing intent has been started it
    // returns true.
    if (context != null) {
      try {
        Uri uri = Uri.parse("market://details?id=" + app_package);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // The context need not be an Activity, and Android requires this flag to start an activity
        // from any other kind of context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } catch (ActivityNotFoundException anfe) {
        // no market app installed, fall back to the web store
        Intent intent =
            new Intent("android.intent.action.VIEW", Uri.parse(buildStoreUrl(app_package)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }

      return true;
    }
    return false;
  }

  public String buildStoreUrl(String app_package) {
    return "https://play.google.com/store/apps/details?id=" + app_package;
  }

  @Override
  public void fetchAdvertisingId(final Context context) {
    if (context == null) {
      return;
    }
    // The advertising ID lookup blocks and may not run on the main thread, so each call runs it on
    // a new thread.
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                try {
                  AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                  Map<String, Object> values = new HashMap<>();
                  values.put("AdId", adInfo.getId());
                  values.put("Limited", adInfo.isLimitAdTrackingEnabled());

                  Logger.forTag("GooglePlayStoreManager")
                      .log(
                          "googleplay-advertising-id:"
                              + adInfo.getId()
                              + " limited:"
                              + adInfo.isLimitAdTrackingEnabled());

                  // The listener is called on this worker thread with AdId and Limited entries.
                  // After any failure it is not called at all, and the exception is only logged.
                  if (listener != null) {
                    listener.accept(values);
                  }

                } catch (Exception e) {
                  Logger.forTag("GooglePlayStoreManager").error("Remote exception", e);
                }
              }
            })
        .start();
  }
}
