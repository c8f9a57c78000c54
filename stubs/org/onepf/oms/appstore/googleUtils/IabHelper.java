package org.onepf.oms.appstore.googleUtils;

import android.content.Context;
import android.content.Intent;

import org.onepf.oms.Appstore;

/**
 * Stand-in for OpenIAB's IabHelper (the app-store billing library is not served and app-store
 * billing is not rebuilt here). It binds to no billing service, so nothing can be bought or
 * owned through it: every purchase stays unpaid. The codes are OpenIAB's.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    protected final Context context;
    protected final String base64PublicKey;
    protected final Appstore appstore;

    public IabHelper(Context context, String base64PublicKey, Appstore appstore) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
        this.appstore = appstore;
    }

    /** The intent that binds the store's billing service; this stand-in binds none. */
    protected Intent getServiceIntent() {
        return null;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
