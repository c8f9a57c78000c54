package ui.goldpopup;

import com.dorrefen.bk.pay.IPriceParser;

import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.Map;

/**
 * The billing part of one app store: BillingManager keys its delegates by the store name.
 */
public interface StoreDelegate {

    /** The store's name in the billing library, e.g. "com.google.play". */
    String getStoreName();

    /** Whether the billing library needs the store's public key. */
    boolean requiresPublicKey();

    /** The purchase parameters that the server verifies. */
    Map getStoreParams(Purchase purchase);

    int getApiLevel();

    /** The store type that is sent with the purchase parameters: the action prefix of its verification. */
    String getStoreType();

    IPriceParser getPriceParser();
}
