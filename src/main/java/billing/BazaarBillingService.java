/*
 * In-app billing helper that keeps the inherited IabHelper flow but binds to a different store's
 * billing service by overriding the service intent.
 */
package billing;

import android.content.Context;
import android.content.Intent;

import org.onepf.oms.appstore.googleUtils.IabHelper;

import org.onepf.oms.Appstore;

public class BazaarBillingService extends IabHelper {

    @Override
    protected Intent getServiceIntent() {
        // The action and the explicit package limit binding to that one store app.
        Intent bindIntent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
        bindIntent.setPackage("com.farsitel.bazaar");
        return bindIntent;
    }

    public BazaarBillingService(Context context, String base64PublicKey, Appstore billingHelper) {
        super(context, base64PublicKey, billingHelper);
    }
}
