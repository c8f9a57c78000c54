package login;

import com.dorrefen.bk.account.AccountController;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.facebook.CallbackManager;

import app.support.GameSession;
import app.ui.base.FragmentUtils;
import host.ActivityHost;

/**
 * Stand-in for the sign-in with Facebook (the Facebook SDK is not rebuilt here): nobody signs in,
 * so every start ends at once in the callback's error path.
 */
public class FacebookSignInHelper {

    public FacebookSignInHelper(ActivityHost activityHost, GameSession session, FragmentUtils fragmentUtils) {
    }

    public void start(AccountController.LoginCallback callback, CallbackManager callbackManager) {
        callback.onError(ClientCommand.Builder.builder().setMessage("Facebook sign-in is not available").build());
    }
}
