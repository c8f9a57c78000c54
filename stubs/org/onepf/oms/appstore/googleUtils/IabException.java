package org.onepf.oms.appstore.googleUtils;

/**
 * Stand-in for OpenIAB's IabException (the app-store billing library is not served here): a
 * failed store operation and the result it ended with.
 */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabResult getResult() {
        return result;
    }
}
