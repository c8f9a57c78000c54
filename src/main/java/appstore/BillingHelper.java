/*
 * Contract for the billing helper that a Store returns from getBillingHelper. Its inventory,
 * purchase and consume calls work with the org.onepf.oms googleUtils types.
 */
package appstore;

import android.app.Activity;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public interface BillingHelper {
    /**
     * The query and startSetup are the only members declared to throw IabException, so callers
     * must handle a failed query or setup.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus, String extra) throws IabException;
    
    void startSetup(Purchase purchase) throws IabException;
    
    void dispose();
    
    void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            org.onepf.oms.appstore.googleUtils.IabHelper.OnIabPurchaseFinishedListener listener, String extraData,
            org.onepf.oms.appstore.googleUtils.SkuDetails extraInfo);
    
    void consumeAsync(org.onepf.oms.appstore.googleUtils.IabHelper.OnConsumeFinishedListener listener);
}
