package login;

import com.dorrefen.bk.account.AccountController;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.facebook.FacebookAccount;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.RxNetworkHandler;
import com.facebook.CallbackManager;

import app.support.GameSession;
import app.ui.base.FragmentUtils;
import host.ActivityHost;

/**
 * Stand-in for the sign-in with Facebook (the Facebook SDK and Facebook's own sign-in are not rebuilt
 * here): no one signs in with Facebook. In place of a Facebook access token the stand-in hands on a
 * stand-in token for this device ("standin-facebook-" and the hashed device id), and the program's server
 * calls run with it: LoginAction/checkValidLogin; a token the server does not know ("Login does not
 * exist.") is linked to the device's login with LoginAction/changeAccount2FacebookPortable. The account
 * received is then a FacebookAccount with that token.
 */
public class FacebookSignInHelper {

    private final ActivityHost activityHost;
    private final GameSession session;

    public FacebookSignInHelper(ActivityHost activityHost, GameSession session, FragmentUtils fragmentUtils) {
        this.activityHost = activityHost;
        this.session = session;
    }

    public void start(AccountController.LoginCallback callback, CallbackManager callbackManager) {
        AccountManager accounts = session.accountManager;
        if (accounts == null || activityHost == null) {
            callback.onError(ClientCommand.Builder.builder().setMessage("Facebook sign-in is not available").build());
            return;
        }
        FacebookAccount account = new FacebookAccount("Facebook", accounts.getHashedDeviceId());
        account.setToken("standin-facebook-" + accounts.getHashedDeviceId());
        send(NetworkApi.checkFacebookLogin(accounts, account.getToken()), account, callback, true);
    }

    private void send(NetworkAction action, FacebookAccount account, AccountController.LoginCallback callback,
                      boolean linkUnknown) {
        RxNetworkHandler.RxNetworkHandlerBuilder.create(session).forActivity(activityHost).build().requestWithCallbacks(
                action,
                response -> callback.onAccountReceived(account),
                error -> {
                    Throwable cause = ((Throwable) error).getCause();
                    ClientCommand command = cause instanceof ClientCommand ? (ClientCommand) cause : null;
                    if (linkUnknown && command != null && "Login does not exist.".equals(command.serverMessage)) {
                        send(NetworkApi.changeAccountToFacebook(account.getToken(), true, session.accountManager),
                                account, callback, false);
                    } else {
                        callback.onError(command != null ? command : ClientCommand.Builder.builder().build());
                    }
                });
    }
}
