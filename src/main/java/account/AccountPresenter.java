/*
 * Presenter contract for the account screen: binds an account manager with server defaults,
 * replaces the account and starts verification.
 */
package account;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.model.server.DefaultValues;

public interface AccountPresenter extends ViewLifecycle, ActionCallback {
  void verifyAccount();

  void setAccount(Account account);

  void bindAccount(AccountManager accountManager, DefaultValues defaultValues);
}
