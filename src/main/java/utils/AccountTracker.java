package utils;

import com.dorrefen.bk.account.Account;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.Map;

/**
 * Attaches the signed-in account to crash reports: its login id as the user id and the given
 * attributes (player, world, account type) as the user's data.
 */
public final class AccountTracker {

    private AccountTracker() {
    }

    public static void track(Account account, Map<String, String> attributes) {
        User user = new User();
        user.setId(account.getLoginId());
        user.setData(attributes);
        Sentry.setUser(user);
    }
}
