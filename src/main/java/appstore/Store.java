/*
 * Store contract: name, per-package install check, and billing helper access.
 */
package appstore;

public interface Store {
    String getName();
    
    boolean isInstalled(String packageName);
    
    BillingHelper getBillingHelper();
}
