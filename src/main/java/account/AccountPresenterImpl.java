/*
 * Turns the bound account into the account screen's sections. bindAccount stores the manager and
 * defaults and passes the account to setAccount, which stores the type and calls refreshView;
 * refreshView rebuilds the view from scratch, clear first and applySections last. Verification
 * runs through an AccountDeleter once onResult has supplied a request handler, and its outcome
 * returns to the view through showDeleteConfirmation. attachObserver sets the view and
 * onDestroyView clears it, so callbacks that arrive later are dropped.
 */
package account;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import mvp.MvpView;

import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.server.DefaultValues;

import java.util.Locale;

import app.net.parse.RxNetHandlerFactory;
import app.support.DrawableIds;
import app.support.StringIds;

/**
 * Chooses the sections by account type: 0 shows support rows, 2 to 4 show linked-service actions,
 * and 1 depends on whether the e-mail account is a guest login that expires.
 */
public class AccountPresenterImpl implements AccountPresenter {

  /**
   * Performs the request behind verifyAccount.
   */
  private final AccountLinkExecutor linker = new AccountDeleter();

  private int accountType;

  /**
   * Null until onResult supplies it; verifyAccount does nothing before then.
   */
  private RxNetHandlerFactory requestHandler;

  private AccountManager accountSource;

  private AccountView view;

  private Account account;

  /**
   * Server defaults; their featureAccountDeletion flag decides whether the deletion section
   * appears.
   */
  private DefaultValues defaults;

  private void setAccountType(int accountType) {
    this.accountType = accountType;
    refreshView();
  }

  /**
   * Skips everything without a view or account, so a call before attachObserver draws nothing
   * until the next setAccount.
   */
  private void refreshView() {
    if (view != null && account != null) {
      view.clear();
      switch (accountType) {
        case 0:
          view.addHeaderRow(getAccountName(), getTitleRes());
          view.addAppleSupportRow();
          view.addContactRow();
          view.addSupportIdRow(getAccountName());
          break;
        case 2:
        case 3:
        case 4:
          // The identifier row comes first, above the header; for example type 3 uses
          // accountIdType3 formatted with the account name.
          view.addAccountIdentifier(getSubtitleRes(), account == null ? "" : account.getName());
          view.addHeaderRow(getAccountName(), getTitleRes());
          view.addActionRow(getButtonRes(), getHintRes());
          break;
        case 1:
          if (!account.isExpiring()) {
            view.addHeaderRow(getAccountName(), getTitleRes());
            view.addDefaultSection();
            view.addEmailSection();
          } else {
            // The cast requires expiring type-1 accounts to be EmailAccount instances; any other
            // Account subtype throws ClassCastException here.
            EmailAccount emailAccount = (EmailAccount) this.account;
            view.addEmailAccountSection(emailAccount);
            view.addDeleteSection();
          }
          break;
        default:
          // Thrown after clear but before applySections, so the sections already on screen are not
          // replaced.
          throw new DumbDeveloperException(
              String.format(Locale.getDefault(), "Account type %1$d is not supported",
                  this.accountType));
      }

      // These rows are shared by every type and follow in this order: language, deletion when
      // enabled, support.
      view.addLanguageRow();

      // Deletion is offered only when the server enables it, and never for guest logins.
      if (defaults != null && defaults.featureAccountDeletion && !account.isExpiring()) {
        view.addDeleteAccountSection();
      }

      view.addSupportRow();
      view.applySections();
    }
  }

  /**
   * Types 0 and 1 share the default icon; types 2 to 4 each have their own.
   */
  @DrawableRes
  private int getTitleRes() {
    int iconId;
    switch (accountType) {
      case 0:
      case 1:
        iconId = DrawableIds.iconAccountDefault;
        break;
      case 3:
        iconId = DrawableIds.iconAccountType3;
        break;
      case 2:
        iconId = DrawableIds.iconAccountType2;
        break;
      case 4:
        iconId = DrawableIds.iconAccountType4;
        break;
      default:
        throw new DumbDeveloperException(
            String.format(Locale.getDefault(), "Account type %1$d is not supported",
                this.accountType));
    }
    return iconId;
  }

  /**
   * Valid only for types 2 to 4; refreshView calls this and the next two methods only in that
   * branch, so their throw is not reached from there.
   */
  @StringRes
  private int getSubtitleRes() {
    int labelId;
    switch (accountType) {
      case 3:
        labelId = StringIds.accountIdType3;
        break;
      case 2:
        labelId = StringIds.accountIdType2;
        break;
      case 4:
        labelId = StringIds.accountIdType4;
        break;
      default:
        throw new DumbDeveloperException(
            String.format(Locale.getDefault(), "Account type %1$d is not supported",
                this.accountType));
    }
    return labelId;
  }

  @StringRes
  private int getHintRes() {
    int nameId;
    switch (accountType) {
      case 3:
        nameId = StringIds.actionConfirmationType3;
        break;
      case 2:
        nameId = StringIds.actionConfirmationType2;
        break;
      case 4:
        nameId = StringIds.actionConfirmationType4;
        break;
      default:
        throw new DumbDeveloperException(
            String.format(Locale.getDefault(), "Account type %1$d is not supported",
                this.accountType));
    }
    return nameId;
  }

  @StringRes
  private int getButtonRes() {
    int labelId;
    switch (accountType) {
      case 3:
        labelId = StringIds.actionLabelType3;
        break;
      case 2:
        labelId = StringIds.actionLabelType2;
        break;
      case 4:
        labelId = StringIds.actionLabelType4;
        break;
      default:
        throw new DumbDeveloperException(
            String.format(Locale.getDefault(), "Account type %1$d is not supported",
                this.accountType));
    }
    return labelId;
  }

  @Override
  public void verifyAccount() {
    // Without handler, manager or view the call is ignored, so no result notice follows the final
    // delete confirmation.
    if (requestHandler != null && accountSource != null && view != null) {
      // The success value is cast to RequestResponse and the error to Throwable.
      linker.executeLinkRequest(requestHandler, accountSource,
          response -> onLinkSuccess((RequestResponse) response),
          error -> onLinkError((Throwable) error));
    }
  }

  private void onLinkError(Throwable it) {
    // The view may be gone after onDestroyView, so it is checked before use.
    if (view != null) {
      view.showDeleteConfirmation(false);
    }
  }

  @Override
  public void setAccount(Account account) {
    this.account = account;
    // account must be non-null, since its type is read directly.
    setAccountType(account.getType());
  }

  @Override
  public void bindAccount(AccountManager accountSource, DefaultValues defaultValues) {
    this.accountSource = accountSource;
    this.defaults = defaultValues;
    // The account is read from the manager at bind time; a later change needs another bind or
    // setAccount.
    setAccount(accountSource.getAccount());
  }

  private void onLinkSuccess(RequestResponse response) {
    if (view != null) {
      view.showDeleteConfirmation(true);
    }
  }

  private String getAccountName() {
    return account == null ? "" : account.getName();
  }

  public AccountPresenterImpl() {
  }

  @Override
  public void onResult(@Nullable RxNetHandlerFactory requestHandler) {
    // May be null, which disables verifyAccount until a non-null handler arrives.
    this.requestHandler = requestHandler;
  }

  @Override
  public void attachObserver(MvpView view) {
    // The MvpView is cast to AccountView, so attaching any other view type throws.
    bindView((AccountView) view);
  }

  @Override
  public void onDestroyView() {
    // Dropping the view makes refreshView and the link callbacks no-ops.
    view = null;
  }

  public void bindView(AccountView view) {
    this.view = view;
  }
}
