/*
 * Presenter contract for the email registration screen: it receives the four raw form fields and,
 * through attach, the account manager and error handler it works with. View lifecycle and action
 * callbacks come from its parent interfaces.
 */
package account.register;

import app.errors.ThrowableConsumer;
import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;
import com.dorrefen.bk.account.AccountManager;

interface RegisterPresenter extends ViewLifecycle, ActionCallback {

    void registerWithEmail(String email,
                           String repeatEmail,
                           String password,
                           String repeatPassword);

    void attach(AccountManager account, ThrowableConsumer errorHandler);
}
