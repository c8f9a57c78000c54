/*
 * Shows the account settings screen as a list of sections that the presenter rebuilds on demand.
 * onLoadData hands the session's AccountManager and the server defaults to the presenter, which
 * calls clear, then the add* methods that each append a Section to the shared items list, then
 * applySections to push that list to contentHelper. Row taps open modal screens through
 * modalLauncher, and a RESULT_OK from them reaches reloadContent, as do AccountChangedEvent and a
 * successful deletion. onCreateView builds the callback manager, Google helper, controller and
 * launchers; onViewCreated registers on EventBus; onDestroyView unregisters the bus and launchers;
 * onDestroy disposes the helper and drops the rest.
 */
package account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import account.register.RegisterFragment;

import app.ui.base.BaseFragment;
import app.ui.base.MenuConfig;
import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.email.ChangeEmailFragment;
import events.AccountChangedEvent;
import events.LoginStateEvent;
import events.ReloadEvent;
import app.helpshift.HelpshiftSupport;
import host.ActivityHost;
import app.login.EmailLoginFragment;
import app.account.password.ChangePasswordFragment;
import app.presenter.base.RegistrationInstructionsFragment;
import app.sections3.SupportIdSection;
import app.section.Section;
import sections.ContactSection;
import sections.DeleteAccountSection;
import sections.EmailAccountSection;
import sections.LanguageSection;
import app.sections2.PrimaryAccountSection;
import app.sections2.SignInSection;
import app.sections2.SocialTipSection;
import sections.SupportSection;

import com.facebook.CallbackManager;
import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountController;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.account.google.GoogleErrorChecker;
import com.dorrefen.bk.account.google.GoogleTokenHelper;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.gameoptions.language.LanguageOptionFragment;
import com.dorrefen.bk.ui.main.support.SupportIdFragment;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own AccountView, since createView returns this, so every presenter call lands on
 * this fragment.
 */
public class AccountFragment extends BaseFragment<AccountPresenter, AccountView>
    implements AccountView, AccountScreenMarker {

  /**
   * Fragment parameter flag for APPLE SIGN IN support.
   */
  private static final String APPLE_LOGIN_SUPPORT = "AppleLoginSupport";

  /**
   * Sections collected between clear and applySections; display order is the order in which the
   * presenter called the add* methods.
   */
  private final List<Section> items = new ArrayList<>();

  /**
   * Created in onCreateView only when getGoogleLogin yields a helper, and released in onDestroy.
   */
  private AccountController accountActions;

  /**
   * Passed to the controller's login on a link tap; a new one is created each time the view is
   * created.
   */
  private CallbackManager facebookSession;

  /**
   * Built lazily by getGoogleLogin and reused until onDestroy disposes it.
   */
  private GoogleTokenHelper googleAccount;

  /**
   * Launches modal screens; a successful result reloads the content.
   */
  private ActivityResultLauncher<Intent> modalLauncher = null;

  /**
   * Launches the language selection; its result is ignored.
   */
  private ActivityResultLauncher<Intent> languageLauncher = null;

  /**
   * Dispatches taps from SignInSection rows by view id; an id that no branch handles throws
   * DumbDeveloperException, so a new button in that section needs a branch here.
   */
  private void onItemClick(View v) {
    int id = v.getId();

    // Without account actions the sign-in and sign-up taps do nothing.
    if (id == MenuIds.signInButton) {
      if (accountActions != null) {
        accountActions.fetchAccountInfo();
      }
      return;
    }
    if (id == MenuIds.signUpButton) {
      if (accountActions != null) {
        accountActions.start();
      }
      return;
    }
    if (id == MenuIds.linkButton) {
      final ActivityHost host = getFragmentSession();
      // Linking needs the host, the controller and the callback manager; if any is missing the tap
      // is dropped without feedback.
      if (host != null && accountActions != null && facebookSession != null) {
        accountActions.login(host, this, facebookSession, false);
      }
    } else if (id == MenuIds.emailLoginButton) {
      // The launcher is null until onCreateView has run; a RESULT_OK from the login screen reloads
      // the content through onActivityResultOk.
      if (modalLauncher != null) {
        Intent startIntent = ModalActivity.IntentBuilder.from(this).build(EmailLoginFragment.class);
        modalLauncher.launch(startIntent);
      }
    } else if (id == MenuIds.registerButton) {
      if (modalLauncher != null) {
        Intent startIntent = ModalActivity.IntentBuilder.from(this).build(RegisterFragment.class);
        modalLauncher.launch(startIntent);
      }
    } else {
      throw new DumbDeveloperException("No item view type for " + id);
    }
  }

  /**
   * Handles the menu from createMenuAction; only the reload item is consumed, and every other id
   * returns false so it can be handled elsewhere.
   */
  public boolean onMenuItemSelected(final MenuItem menuItem) {
    if (menuItem.getItemId() == MenuIds.menuReload) {
      onLoadData();
      return true;
    }
    return false;
  }

  /**
   * Adapts an Action to a click listener; the view is ignored, which matters because
   * ActionItem.performAction passes null.
   */
  private static void runCallback(Action action, View v) {
    action.call();
  }

  /**
   * OK handler of showConfirmDialog; opens the registration screen modally, and the dialog and
   * button arguments are unused.
   */
  private void onLogoutConfirmed(DialogInterface dialog, int which) {
    if (modalLauncher != null) {
      Intent startIntent = ModalActivity.IntentBuilder.from(this).build(RegisterFragment.class);
      modalLauncher.launch(startIntent);
    }
  }

  /**
   * Logs out through the session's AccountManager with the Google helper, then rebinds the
   * presenter to the account the manager reports afterwards, which makes the presenter rebuild all
   * sections.
   */
  private void unlinkAccount() {
    GoogleTokenHelper googleLogin = getGoogleLogin();
    if (presenter != null && session != null) {
      AccountManager accountManager = session.accountManager;
      if (accountManager != null && googleLogin != null) {
        accountManager.logout(googleLogin);
        presenter.setAccount(session.accountManager.getAccount());
      }
    }
    // Posted even when the logout above was skipped because the presenter, session, manager or
    // helper was missing.
    EventBus.getDefault().post(new LoginStateEvent(false));
  }

  /**
   * Used by the action row of linked-service accounts, with the hint text the presenter supplies;
   * cancel is the neutral button and only OK reaches onLogoutConfirmed.
   */
  private void showConfirmDialog(@StringRes int message) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      new AlertDialogFactory.Builder()
          .setTitleResId(StringIds.confirmTitle)
          .setMessageResId(message)
          .setNeutralButtonResId(StringIds.cancel)
          .setPositiveButton(StringIds.ok, this::onLogoutConfirmed)
          .create(activity).show();
    }
  }

  /**
   * Two-button notice for the deletion steps; the listener runs only on OK, and nothing is shown
   * while the fragment is detached.
   */
  private void showPositiveDialog(@StringRes int resId, DialogInterface.OnClickListener listener) {
    FragmentActivity activity = this.getActivity();
    if (activity != null) {
      new AlertDialogFactory.Builder()
          .setTitleResId(StringIds.noticeTitle)
          .setMessageResId(resId)
          .setNeutralButtonResId(StringIds.cancel)
          .setPositiveButton(StringIds.ok, listener)
          .create(activity).show();
    }
  }

  /**
   * Like showPositiveDialog but without a cancel button, so the user can only acknowledge; used
   * for deletion results.
   */
  private void showDialog(@StringRes int resId, DialogInterface.OnClickListener listener) {
    FragmentActivity activity = this.getActivity();
    if (activity != null) {
      new AlertDialogFactory.Builder()
          .setTitleResId(StringIds.noticeTitle)
          .setMessageResId(resId)
          .setPositiveButton(StringIds.ok, listener)
          .create(activity).show();
    }
  }

  /**
   * The icon id is stored through setOrder, so getOrder on the item returns the drawable id; with
   * a null action no listener is set and hasAction is false.
   */
  private ActionItem createItem(String title, String subtitle, int icon, Action action) {
    ActionItem actionItem = new ActionItem();
    actionItem.setTitle(title);
    actionItem.setSubtitle(subtitle);
    actionItem.setOrder(icon);
    if (action != null) {
      actionItem.setAction(v -> AccountFragment.runCallback(action, v));
    }
    return actionItem;
  }

  private void openEmailScreen() {
    if (modalLauncher != null) {
      Intent startIntent = ModalActivity.IntentBuilder.from(this).build(ChangeEmailFragment.class);
      modalLauncher.launch(startIntent);
    }
  }

  /**
   * The password screen opens only for accounts of type 1; for any other type the tap does
   * nothing.
   */
  private void openSecurityScreen() {
    if (session != null && modalLauncher != null) {
      final AccountManager accountManager = session.accountManager;
      if (accountManager != null) {
        Account account = accountManager.getAccount();
        if (account.getType() == 1) {
          Intent startIntent = ModalActivity.IntentBuilder.from(this).build(ChangePasswordFragment.class);
          modalLauncher.launch(startIntent);
        }
      }
    }
  }

  /**
   * Create bundle for Account Fragment view.
   *
   * @param supportedApple flag the Apple login support.
   * @return the arguments bundle.
   */
  public static Bundle createArguments(boolean supportedApple) {
    // Capacity 1 matches the single flag stored.
    Bundle arguments = new Bundle(1);
    arguments.putBoolean(APPLE_LOGIN_SUPPORT, supportedApple);
    return arguments;
  }

  /**
   * Returns null while no BkBaseActivity is available; the first successful call caches the
   * helper, so later calls reuse it.
   */
  @Nullable
  private GoogleTokenHelper getGoogleLogin() {
    BkBaseActivity mainActivity = getMainController();

    if (googleAccount == null && mainActivity != null) {
      googleAccount = GoogleErrorChecker.createTokenHelper(mainActivity, this);
    }
    return googleAccount;
  }

  @NonNull
  private SignInSection createSwitchItem(int captionId, int hintId, boolean divider) {
    // The row's visibility comes from the APPLE_LOGIN_SUPPORT argument and is false when the
    // fragment has no arguments, for example when createArguments was not used.
    boolean visible = getArguments() != null && getArguments().getBoolean(APPLE_LOGIN_SUPPORT, false);
    // The section's callback goes to onItemClick, so its buttons must carry one of the ids handled
    // there.
    return new SignInSection(captionId, hintId, v -> onItemClick((View) v), visible, divider);
  }

  @Override
  public void addDefaultSection() {
    // Three actions in fixed order: change e-mail, change password, unlink.
    ActionItem[] items = {
        createActionItem(StringIds.changeEmail, DrawableIds.iconAction, this::openEmailScreen),
        createActionItem(StringIds.changePassword, DrawableIds.iconPassword, this::openSecurityScreen),
        createActionItem(StringIds.unlinkAccountLabel, DrawableIds.iconUnlink, this::unlinkAccount)
    };
    this.items.add(new PrimaryAccountSection(items, StringIds.accountActionsTitle));
  }

  @Override
  public void addHeaderRow(String email, int iconId) {
    ActionItem[] dataItems;
    // With HelpshiftSupport enabled the header gets a second row that opens its support UI;
    // otherwise it has only the account-name row, which has no action.
    if (HelpshiftSupport.isEnabled()) {
      dataItems = new ActionItem[2];

      dataItems[0] = createItem(ResourceManager.getInstance().getStringFromContext(getContext(),
          StringIds.accountNameLabel), email, iconId, null);

      dataItems[1] = createActionItem(StringIds.contactSupport, DrawableIds.iconSupport,
          this::showAppleSupport);
    } else {
      dataItems = new ActionItem[1];

      dataItems[0] = createItem(
          ResourceManager.getInstance()
              .getStringFromContext(getContext(), StringIds.accountNameLabel),
          email, iconId, null);
    }
    this.items.add(new PrimaryAccountSection(dataItems, StringIds.currentAccountTitle));
  }

  private void showAppleSupport() {
    HelpshiftSupport.startSupportUi(getMainController());
  }

  private ActionItem createActionItem(@StringRes int labelId, @DrawableRes int iconId, Action action) {
    // Resolves the label for the current context and builds an item with no subtitle.
    String name = ResourceManager.getInstance().getStringFromContext(getContext(), labelId);
    return createItem(name, null, iconId, action);
  }

  /**
   * Result callback for languageLauncher that discards the result.
   */
  private static void onResultIgnored(ActivityResult ignored) {
  }

  /**
   * Results of this launcher go to onActivityResultOk.
   */
  private ActivityResultLauncher<Intent> registerResultLauncher() {
    return registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), this::onActivityResultOk);
  }

  /**
   * Uses plain startActivity, so the support-id screen's result is not observed and nothing
   * reloads afterwards.
   */
  private void openSupport() {
    FragmentActivity activity = getModalActivity();

    Intent startIntent = ModalActivity.IntentBuilder.from(activity).build(SupportIdFragment.class);
    startActivity(startIntent);
  }

  /**
   * Any other result code, including a cancelled screen, leaves the content unchanged.
   */
  private void onActivityResultOk(@NonNull ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) {
      reloadContent();
    }
  }

  @Override
  public void addActionRow(@StringRes int nameId, @StringRes int subtitle) {
    // The first row asks for confirmation with the hint text the presenter passes as subtitle; the
    // second unlinks at once without a dialog.
    ActionItem[] dataItems = {
        createActionItem(nameId, DrawableIds.iconAction, () -> confirmAction(subtitle)),
        createActionItem(StringIds.unlinkAccountLabel, DrawableIds.iconUnlink, this::unlinkAccount)
    };
    items.add(new PrimaryAccountSection(dataItems, StringIds.accountActionsTitle));
  }

  @Override
  public void showDeleteConfirmation(boolean accountRemoval) {
    // On success the account is unlinked before the notice appears, and its OK reloads; on failure
    // OK has no listener.
    if (accountRemoval) {
      unlinkAccount();
      showDialog(StringIds.deleteAccountSucceeded, this::onAccountRemoved);
    } else {
      showDialog(StringIds.deleteAccountFailed, null);
    }
  }

  @Override
  public void addDeleteAccountSection() {
    // Deletion takes two confirmations: the section tap shows deleteAccountConfirmation, its OK
    // shows deleteAccountFinalConfirmation, and that OK calls onLogoutClicked, which asks the
    // presenter to verifyAccount; the outcome comes back through showDeleteConfirmation.
    final DialogInterface.OnClickListener logoutClick = this::onLogoutClicked;
    DialogInterface.OnClickListener listener =
        (dialog, which) -> onDeleteAccountClick(logoutClick, dialog, which);

    DeleteAccountSection section = new DeleteAccountSection(() -> showDeleteAlert(listener));
    items.add(section);
  }

  @Override
  public void addDeleteSection() {
    ActionItem[] dataItems = {
        createActionItem(StringIds.unlinkAccountLabel, DrawableIds.iconUnlink, this::unlinkAccount)
    };
    items.add(new PrimaryAccountSection(dataItems, StringIds.accountActionsTitle));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    facebookSession = CallbackManager.Factory.create();
    // Account actions need the Google helper; without an activity they stay null and the sign-in
    // clicks are ignored.
    GoogleTokenHelper googleLogin = getGoogleLogin();
    if (googleLogin != null) {
      accountActions = new AccountController(googleLogin, this, createErrorHandler());
    }
    // Both launchers are registered again each time the view is created and unregistered in
    // onDestroyView.
    modalLauncher = registerResultLauncher();
    languageLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), AccountFragment::onResultIgnored);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (googleAccount != null) {
      // dispose is called once before the reference is dropped; the controller is likewise told
      // onDestroy before being nulled.
      googleAccount.dispose();
      googleAccount = null;
    }
    this.items.clear();
    if (accountActions != null) {
      accountActions.onDestroy();
    }
    accountActions = null;
    facebookSession = null;
    googleAccount = null;
  }

  @Override
  public void onDestroyView() {
    final EventBus bus = EventBus.getDefault();
    // The check keeps unregistering tied to a matching registration in onViewCreated.
    if (bus.isRegistered(this)) {
      bus.unregister(this);
    }
    if (modalLauncher != null) {
      modalLauncher.unregister();
    }
    if (languageLauncher != null) {
      languageLauncher.unregister();
    }
    super.onDestroyView();
  }

  @Subscribe
  public void onEvent(AccountChangedEvent event) {
    // Notifies other subscribers with a ReloadEvent, then reloads this screen.
    EventBus.getDefault().post(new ReloadEvent());
    reloadContent();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Register to the bus
    final EventBus bus = EventBus.getDefault();
    // EventBus throws when the same subscriber registers twice, so the guard matters when the view
    // is recreated on the same fragment.
    if (!bus.isRegistered(this)) {
      bus.register(this);
    }

    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Binds the account manager and the server defaults to the presenter.
   */
  @Override
  protected void onLoadData() {
    // Nothing is bound when the session, presenter or account manager is missing, so the sections
    // stay as they were; the defaults decide whether deletion is offered.
    if (session != null && presenter != null) {
      AccountManager accountSource = session.accountManager;
      if (accountSource != null) {
        presenter.bindAccount(accountSource, GameSession2.getInstance().getDefaultValues());
      }
    }
  }

  /**
   * Serves as the SupportSection callback; a null id fails on unboxing, and nothing shows while
   * detached.
   */
  private void showToast(Integer resId) {
    Context context = this.getActivity();
    if (context != null) {
      ResourceManager.getInstance().showToast(context.getString(resId));
    }
  }

  private void onAccountRemoved(final DialogInterface dialog, final int which) {
    reloadContent();
  }

  private void onDeleteAccountClick(DialogInterface.OnClickListener logoutClick, DialogInterface second,
                                    int ignoredButton) {
    // The first dialog's button arguments are ignored; only the final confirmation's OK reaches
    // onLogoutClicked.
    showPositiveDialog(StringIds.deleteAccountFinalConfirmation, logoutClick);
  }

  private void onLogoutClicked(DialogInterface dialog, int which) {
    if (presenter != null) {
      // Without a presenter the failure notice is shown at once instead of a request.
      presenter.verifyAccount();
    } else {
      showDialog(StringIds.deleteAccountFailed, null);
    }
  }

  private void showDeleteAlert(DialogInterface.OnClickListener listener) {
    showPositiveDialog(StringIds.deleteAccountConfirmation, listener);
  }

  private void onEmailLinked() {
    // Shows the base class's error message for code 1223 when the e-mail section reports a link.
    showErrorMessage(1223);
  }

  private void confirmAction(@StringRes int message) {
    showConfirmDialog(message);
  }

  @Override
  public void addAccountIdentifier(int identifierId, String id) {
    ResourceManager current = ResourceManager.getInstance();
    // Formats the identifier string with the account name as its argument.
    items.add(new SocialTipSection(current.getFormattedStringFromContext(getContext(), identifierId, id)));
  }

  @Override
  public void addEmailAccountSection(EmailAccount account) {
    // The section gets onEmailLinked and showAppleSupport as its two callbacks.
    items.add(EmailAccountSection.Companion.create(account, this::onEmailLinked, this::showAppleSupport));
  }

  @Override
  public void addEmailSection() {
    // Both sign-in rows are SignInSection variants; the one from addAppleSupportRow is drawn with
    // a divider and this one without.
    items.add(createSwitchItem(StringIds.signInCaption, StringIds.signInHint, false));
  }

  public void openContactForm() {
    FragmentActivity activity = getModalActivity();
    Intent intent = ModalActivity.IntentBuilder.from(activity)
        .build(RegistrationInstructionsFragment.class);
    startActivity(intent);
  }

  @Override
  public void addAppleSupportRow() {
    items.add(createSwitchItem(StringIds.linkCaption, StringIds.linkHint, true));
  }

  @Override
  public void addSupportRow() {
    items.add(new SupportSection(this::showToast));
  }

  /**
   * Reloading means finishing the activity through the base class, not rebuilding the sections
   * here.
   */
  public void reloadContent() {
    finishActivity();
  }

  @Override
  public void addContactRow() {
    items.add(new ContactSection(this::openContactForm));
  }

  @Override
  public void clear() {
    items.clear();
  }

  @Override
  public void applySections() {
    // Copies the collected sections into an array; items keeps them until the next clear or
    // onDestroy.
    contentHelper.setSections(items.toArray(new Section[0]));
  }

  @Override
  public String getLogTag() {
    return "AccountFragment";
  }

  @Override
  protected AccountPresenter createPresenter() {
    return new AccountPresenterImpl();
  }

  @Override
  public void addSupportIdRow(String accountName) {
    items.add(new SupportIdSection(accountName, this::openSupport));
  }

  @Override
  protected AccountView createView() {
    return this;
  }

  @Override
  public void addLanguageRow() {
    items.add(new LanguageSection(this::openLanguageSelection));
  }

  public void openLanguageSelection() {
    if (languageLauncher != null) {
      FragmentActivity activity = getModalActivity();
      Intent startIntent =
          ModalActivity.IntentBuilder.from(activity).build(LanguageOptionFragment.class);
      // The result goes to onResultIgnored, so a language change does not reload this screen.
      languageLauncher.launch(startIntent);
    }
  }

  @Override
  protected int getTitleResId() {
    return StringIds.accountScreenTitle;
  }

  @Override
  protected MenuConfig createMenuAction() {
    return new MenuConfig(MenuResources.accountMenu, this::onMenuItemSelected);
  }

  @Override
  protected boolean hasMenu() {
    return true;
  }

  /**
   * The start screen opens this screen before any world session exists.
   */
  @Override
  protected boolean isSessionRequired() {
    return true;
  }
}
