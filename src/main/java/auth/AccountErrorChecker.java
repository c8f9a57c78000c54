package auth;

import com.dorrefen.bk.engine.net.ClientCommand;

/**
 * Tells whether a failed request was the server refusing the Facebook login, so the user is asked
 * to log in with Facebook again.
 */
public abstract class AccountErrorChecker {

    /** The account type of a Facebook login. */
    private static final int TYPE_FACEBOOK = 3;

    /**
     * True for a Facebook account (type 3) when the server answered with a client command, in the
     * throwable itself or as its direct cause.
     */
    public static boolean isAccountError(int accountType, Throwable throwable) {
        return accountType == TYPE_FACEBOOK
                && (throwable instanceof ClientCommand || throwable.getCause() instanceof ClientCommand);
    }
}
