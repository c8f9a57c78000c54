/*
 * Email login screen acting as the view half of an MVP pair with EmailLoginPresenterImpl.
 * onLoadData gives the presenter the session's AccountManager. The submit button clears old field
 * errors and passes the typed email and password to the presenter, which calls back
 * showEmailRequired, showPasswordRequired, showInvalidEmail or onLoggedIn. onLoggedIn posts an
 * EmailLoginEvent on the default EventBus and closes the modal with RESULT_OK. The underlined help
 * link opens the lost-password screen, and in debug builds with the support app installed a list
 * of HelpLinks entries is added whose clicks submit that entry.
 */
package app.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.base.MenuConfig;
import app.ui.base.ModalFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.view.BkEditText;

import account.AccountScreenMarker;

import app.password.recovery.LostPasswordFragment;

import java.util.Map;

import app.support.DebugFlags;
import app.support.GameSession;
import app.support.HelpLinks;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.support.StyleIds;

import app.ui.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import app.messages.EmailLoginEvent;

public class EmailLoginFragment extends ModalFragment<EmailLoginPresenter, EmailLoginView> implements EmailLoginView, AccountScreenMarker {
    //region Views
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private ScrollView scrollView;
    private LinearLayout helpLinksContainer;

    /**
     * Created at construction and again in onCreateView, because onDestroyView nulls it;
     * addHelpLink attaches whatever this holds, so it must be set before populateHelpLinks runs.
     */
    private View.OnClickListener itemClickListener = createItemClickListener();
    //endregion

    @Override
    protected EmailLoginPresenter createPresenter() {
        // A new presenter for each fragment instance; createView hands the fragment itself to it
        // as the view.
        return new EmailLoginPresenterImpl();
    }

    @Override
    protected EmailLoginView createView() {
        return this;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.login_email_title;
    }

    @Override
    public String getLogTag() {
        return "LoginEmailFragment";
    }

    protected boolean hasToolbarMenu() {
        return true;
    }

    /**
     * The account screen opens this screen from the start screen too, before any world session exists.
     */
    @Override
    protected boolean isSessionRequired() {
        return true;
    }

    @Override
    protected MenuConfig createMenuAction() {
        // Menu item clicks are routed to onMenuItemSelected.
        return new MenuConfig(MenuResources.menu_login_email, this::onMenuItemSelected);
    }

    @Override
    protected void onLoadData() {
        // When there is no session or account manager, the presenter keeps a null account and then
        // ignores every submit.
        GameSession gameSession = this.session;

        if (gameSession != null && presenter != null) {
            AccountManager accountManager = gameSession.accountManager;

            if (accountManager != null) {
                presenter.setAccount(accountManager);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View parentView = inflater.inflate(LayoutIds.fragment_login_email, container, false);

        // Recreated here because onDestroyView nulled it when a previous view was torn down.
        itemClickListener = createItemClickListener();
        bindViews(parentView);

        GameSession gameSession = this.session;

        // All three conditions must hold, so release builds never show the preset help links.
        if (gameSession != null && gameSession.isSupportAppInstalled() && DebugFlags.DEBUG && parentView != null) {
            populateHelpLinks(parentView, inflater);
        }

        return parentView;
    }

    /**
     * Creates the click listener for the help link items.
     *
     * @return help link click listener.
     */
    private View.OnClickListener createItemClickListener() {
        return this::onHelpLinkClicked;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        emailLayout = null;
        passwordLayout = null;
        scrollView = null;
        helpLinksContainer = null;
        itemClickListener = null;
    }

    private void bindViews(View view) {
        // The lookups are cast and used directly, so the layout must contain every one of these
        // ids.
        emailLayout = (TextInputLayout) ViewUtils.findChildView(view, MenuIds.email_input_layout);
        emailLayout.setErrorTextAppearance(StyleIds.error_text_appearance);
        passwordLayout = (TextInputLayout) ViewUtils.findChildView(view, MenuIds.password_input_layout);
        passwordLayout.setErrorTextAppearance(StyleIds.error_text_appearance);
        scrollView = (ScrollView) ViewUtils.findChildView(view, MenuIds.scroll_view);
        Button submit = (Button) ViewUtils.findChildView(view, MenuIds.submit_button);
        BkEditText email = (BkEditText) ViewUtils.findChildView(view, MenuIds.email_input);
        BkEditText password = (BkEditText) ViewUtils.findChildView(view, MenuIds.password_input);
        password.setSubmitButton(submit);
        TextView helpLink = (TextView) ViewUtils.findChildView(view, MenuIds.help_link);
        // Underlines the help link's whole existing text.
        underlineText(helpLink);

        // The lambda captures both edit texts, so reading them needs no fields.
        submit.setOnClickListener(v -> onSubmitClicked(email, password, v));
        helpLink.setOnClickListener(v -> openHelpActivity(v));
    }

    private void onHelpLinkClicked(final View view) {
        // The tag is the entry key set by addHelpLink; the key is submitted as the email and its
        // mapped value as the password, and nothing is sent when the key is missing from
        // HelpLinks.links.
        final String message = (String) view.getTag();
        final String email = HelpLinks.links.get(message);

        if (presenter != null && message != null && email != null) {
            presenter.onSubmit(message, email);
        }
    }

    private void onSubmitClicked(final BkEditText emailEditText, final BkEditText passwordEditText, final View view) {
        // Clears errors from the previous attempt first, so only the errors the presenter reports
        // for this submit remain.
        clearErrors();
        Editable email = emailEditText.getText();
        Editable password = passwordEditText.getText();

        if (presenter != null && email != null && password != null) {
            presenter.onSubmit(email.toString(), password.toString());
        }
    }

    private void openHelpActivity(final View view) {
        // Opens LostPasswordFragment inside a ModalActivity started from this fragment.
        startActivity(ModalActivity.IntentBuilder.from(this).build(LostPasswordFragment.class));
    }

    public boolean onMenuItemSelected(final MenuItem item) {
        // Consumes only the scroll-to-top item while a scroll view is bound; every other case
        // returns false.
        if (item.getItemId() == MenuIds.action_scroll_top && scrollView != null) {
            scrollView.fullScroll(View.FOCUS_UP);

            return true;
        }

        return false;
    }

    private void populateHelpLinks(final View rootView, final LayoutInflater inflater) {
        // When the container is not found, no links are added and its visibility stays unchanged.
        helpLinksContainer = (LinearLayout) ViewUtils.findChildView(rootView, MenuIds.help_links_container);

        if (helpLinksContainer != null) {
            for (final Map.Entry<String, String> item : HelpLinks.links.entrySet()) {
                this.addHelpLink(inflater, helpLinksContainer, item);
            }

            helpLinksContainer.setVisibility(View.VISIBLE);
        }
    }

    private void addHelpLink(final LayoutInflater inflater, final LinearLayout container, final Map.Entry<String, String> item) {
        // Inflated with helpLinksContainer as layout parent but not attached, then added to
        // container explicitly; the one caller passes helpLinksContainer as container.
        final View convertView = ViewUtils.inflateView(LayoutIds.item_help_link, inflater, helpLinksContainer, false);
        final TextView helpLink = (TextView) ViewUtils.findChildView(convertView, MenuIds.help_link_text);

        helpLink.setText(item.getKey());
        // The key is both the visible text and the tag, which onHelpLinkClicked uses to look up
        // the value.
        helpLink.setTag(item.getKey());
        helpLink.setOnClickListener(itemClickListener);

        container.addView(convertView);
    }

    private void underlineText(final TextView textView) {
        CharSequence message = textView.getText();
        SpannableStringBuilder spannedMessage = new SpannableStringBuilder();
        spannedMessage.append(message);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from being underlined.
        spannedMessage.setSpan(underlineSpan, 0, spannedMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // SPANNABLE buffer type keeps the span when the text is set.
        textView.setText(spannedMessage, TextView.BufferType.SPANNABLE);
    }

    private void clearErrors() {
        // Uses the fields set by bindViews, so it only works while the view exists.
        emailLayout.setError(null);
        passwordLayout.setError(null);
    }

    @Override
    public void showEmailRequired() {
        emailLayout.setError(getString(StringIds.field_required));
    }

    @Override
    public void showPasswordRequired() {
        passwordLayout.setError(getString(StringIds.field_required));
    }

    @Override
    public void showInvalidEmail() {
        emailLayout.setError(getString(StringIds.invalid_email));
    }

    @Override
    public void onLoggedIn() {
        // The event is posted before the screen finishes, so listeners learn of the login even as
        // the modal closes.
        EventBus.getDefault().post(new EmailLoginEvent());
        finishWithResultCode(Activity.RESULT_OK);
    }
}
