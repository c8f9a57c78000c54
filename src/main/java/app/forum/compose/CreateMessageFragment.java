/*
 * Compose screen for a message to one or more players, built on BaseFragment with a presenter.
 * onLoadData hands the target ids from the arguments to loadTargets. The presenter answers with
 * showTextInput, which builds the input section, and calls closeWithResult after a send. A menu
 * item opens a symbol picker whose picks are appended to the section, and the send FAB checks both
 * fields before it calls submit.
 */
package app.forum.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.ui.util.ViewUtils;
import utils.AttachmentNames;
import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.ui.util.MessageNotifier;

import org.greenrobot.eventbus.EventBus;
import events.FormSubmittedEvent;

public class CreateMessageFragment
    extends BaseFragment<CreateMessageContract, CreateMessageView>
    implements CreateMessageView {
  protected CreateForumThreadSection textSection;
  private MessageNotifier symbolPicker;

  public static Bundle createArguments(int targetId) {
    // Wraps a single id as a one-element array, in the same key and form that
    // createArgumentsForIds uses.
    return createArgumentsForIds(new int[] { targetId });
  }

  public static Bundle createArgumentsForIds(int[] targetIds) {
    Bundle arguments = new Bundle(1);
    arguments.putIntArray("KEY_TARGET_ID", targetIds);
    return arguments;
  }

  @Override
  protected CreateMessageContract createPresenter() {
    return new CreateMessagePresenter();
  }

  @Override
  protected CreateMessageView createView() {
    return this;
  }

  @Override
  public String getLogTag() {
    return "CreateMessageFragment";
  }

  @Override
  protected int getTitleResId() {
    return StringIds.create_message;
  }

  @Override
  public int getLayoutId() {
    return LayoutIds.fragment_create_message;
  }

  @Override
  protected void onSetupModalRecyclerView(ViewGroup ViewGroup, LayoutInflater inflater) {
    // The FAB is registered under 2, the same number that showResult passes to setTinted to mark
    // it as valid or not.
    contentHelper.addFab(new FabContent(2, this::submit, DrawableIds.send, inflater, ViewGroup));
  }

  @Override
  protected MenuConfig createMenuAction() {
    return new MenuConfig(MenuResources.create_message, this::onAttachSelected);
  }

  private void openPicker(String[] iconResources) {
    if (symbolPicker != null) {
      symbolPicker.send(iconResources);
    }
  }

  private boolean onAttachSelected(MenuItem item) {
    if (item.getItemId() == MenuIds.insert_symbol) {
      final String[] iconResources = AttachmentNames.getAll();
      if (iconResources.length == 0) {
        showSnackbarText(getString(StringIds.no_symbols_available));
      } else if (getActivity() != null && session != null) {
        // Hides the keyboard, then delays opening the picker by config_shortAnimTime milliseconds,
        // read from the session resources.
        ViewUtils.hideKeyboard(getActivity().findViewById(android.R.id.content));
        new Handler(Looper.getMainLooper()).postDelayed(() -> openPicker(iconResources),
            session.getResources().getInteger(android.R.integer.config_shortAnimTime));
      }
      // Returns true for the symbol item even when no picker opens, so the menu click counts as
      // handled.
      return true;
    }
    return false;
  }

  private void insertSymbol(String symbol) {
    if (textSection != null) {
      textSection.appendText(symbol);
    }
  }

  private void showResult(Boolean inputValid) {
    contentHelper.setTinted(2, inputValid);
  }

  private void submit() {
    if (textSection != null) {
      final String topic = textSection.getTopic();
      final String message = textSection.getBody();
      // Both parts are trimmed by the section, so a topic of "  " becomes an empty string and
      // shows the snackbar.
      if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(message)) {
        showSnackbarText(getString(StringIds.topic_and_message_required));
      } else {
        if (presenter != null) {
          presenter.submit(topic, message);
        }
      }
    }
  }

  @Override
  protected void onLoadData() {
    // Needs a connected session, a presenter and arguments; getIntArray still gives null if
    // KEY_TARGET_ID was never put.
    if (FragmentUtils.isSessionConnected(session) && presenter != null && getArguments() != null) {
      presenter.loadTargets(session.session.getDatabase(),
          getArguments().getIntArray("KEY_TARGET_ID"));
    }
  }

  @Override
  public void showTextInput(String targetName) {
    // A null name builds no section here; CreateForumThreadFragment overrides this method to build
    // one anyway.
    if (targetName != null) {
      textSection = new CreateMessageSection(targetName, o -> showResult(o));
      contentHelper.setSections(textSection);
    }
  }

  @Override
  public void closeWithResult() {
    final Intent intent = new Intent();
    if (textSection != null) {
      // The trimmed topic is returned under KEY_INPUT_TEXT; without a section the intent carries
      // no extra.
      intent.putExtra("KEY_INPUT_TEXT", textSection.getTopic());
    }
    // requireActivity throws if the fragment is no longer attached to an activity.
    requireActivity().setResult(Activity.RESULT_OK, intent);
    // Sticky: the inbox, stopped under the compose screen, hears it as it shows again.
    EventBus.getDefault().postSticky(new FormSubmittedEvent());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the section and dismisses the picker so that neither outlives the view; the next view
    // builds new ones.
    textSection = null;
    if (symbolPicker != null) {
      symbolPicker.dismiss();
    }
    symbolPicker = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (session != null) {
      // Created only when a session exists; without one, picks from the symbol menu find no picker
      // and openPicker does nothing.
      symbolPicker =
          new MessageNotifier(requireActivity(), resId -> insertSymbol(resId));
    }
  }
}
