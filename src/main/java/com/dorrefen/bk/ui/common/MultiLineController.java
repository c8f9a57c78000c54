/*
 * Drives one multi-line text entry screen with six modes: editing the player description, writing
 * a mass mail, replying in a discussion, replying in a forum thread, starting a new thread, and
 * editing a notepad. The static open methods put an "action" code and any target object into a
 * Bundle and open this class as a child controller. onViewCreated reads that code, shows the
 * matching fields and attaches one of four click listeners to the right-hand button. Watchers
 * installed by setupEditField keep titleText and contentText in step with the fields, and the send
 * and save methods read those two fields. Network actions run through runNetworkCall and end in
 * dismissKeyboard, while the notepad is stored in preferences instead.
 */
package com.dorrefen.bk.ui.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.DialogBuilder;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.view.TextWatcherAdapter;
import com.dorrefen.bk.ui.view.basic.BkEditText;
import com.dorrefen.bk.ui.view.basic.BkListView;
import com.dorrefen.bk.ui.view.basic.BkTextView;
import com.dorrefen.bk.util.CopyHistory;
import com.dorrefen.bk.engine.net.NetworkException;
import app.log.Logger;
import com.dorrefen.engine.net.NetworkTask;

public class MultiLineController extends Controller {

    /**
     * Chooses which shared text field a watcher writes to; the value also sets the field's line
     * range when above 1.
     */
    enum UpdatingValues {
        TITLE(1),
        CONTENT(6);

        public final int value;

        UpdatingValues(int value) {
            this.value = value;
        }
    }

    /**
     * Action codes read from the "action" Bundle entry by onViewCreated; the new-thread mode uses
     * the literal 3 in both openNewThread and the switch.
     */
    private static final int KEY_NOTEPAD = 5;
    private static final int KEY_EDIT_FORUM_THREAD = 4;
    private static final int KEY_EDIT_DISCUSSION = 2;
    private static final int KEY_MASSMAIL = 1;
    private static final int KEY_DESCRIPTION = 0;
    /**
     * Text of the subject and message fields, written by the watchers in setupEditField; they stay
     * null until a watched field first changes, which the send methods check for.
     */
    CharSequence titleText;
    CharSequence contentText;
    /**
     * Each is set from the Bundle only in its own mode, so a null discussion or forumThread is
     * what routes the shared listeners to mass mail or thread creation.
     */
    Players massMailReceivers;
    Discussion discussion;
    ForumThread forumThread;

    private final View.OnClickListener descriptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveDescription();
        }
    };

    private final View.OnClickListener notepadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveNotepad();
        }
    };

    /**
     * Shared by the mass-mail and discussion modes; discussion is null in mass-mail mode because
     * only the discussion case assigns it.
     */
    private final View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (discussion == null) {
                sendMassMail();
            } else {
                replyToDiscussion();
            }
        }
    };
    /**
     * Shared by the new-thread and thread-reply modes; with no forumThread set,
     * getInputMethodManager creates a new thread from titleText and contentText.
     */
    private final View.OnClickListener postListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (forumThread == null) {
                getInputMethodManager();
            } else {
                replyToThread();
            }
        }
    };

    /**
     * Each opener sizes the Bundle to the entries it adds and hands it to openChildController;
     * onViewCreated reads it back through getArguments.
     */
    public static void openDescription(Controller controller) {
        Bundle b = new Bundle(1);
        b.putInt("action", KEY_DESCRIPTION);
        controller.openChildController(MultiLineController.class, b);
    }

    public static void openMassMail(Controller controller, Players mailReceivers) {
        Bundle b = new Bundle(2);
        b.putInt("action", KEY_MASSMAIL);
        b.putSerializable("massMailReceivers", mailReceivers);
        controller.openChildController(MultiLineController.class, b);
    }

    public static void openDiscussion(Controller controller, Discussion discussion) {
        Bundle b = new Bundle(2);
        b.putInt("action", KEY_EDIT_DISCUSSION);
        b.putSerializable("discussion", discussion);
        controller.openChildController(MultiLineController.class, b);
    }

    public static void openNewThread(Controller controller) {
        Bundle b = new Bundle(1);
        b.putInt("action", 3);
        controller.openChildController(MultiLineController.class, b);
    }

    public static void openForumThread(Controller controller, ForumThread thread) {
        Bundle b = new Bundle(2);
        b.putInt("action", KEY_EDIT_FORUM_THREAD);
        b.putSerializable("forumThread", thread);
        controller.openChildController(MultiLineController.class, b);
    }

    /**
     * The given text becomes the initial content of the message field.
     */
    public static void openNotepad(Controller controller, String notepadTest) {
        Bundle b = new Bundle(2);
        b.putInt("action", KEY_NOTEPAD);
        b.putString("notepadText", notepadTest);
        controller.openChildController(MultiLineController.class, b);
    }

    @Override
    public void onObservedChange() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.multi_line_view, viewGroup);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        Bundle b = this.getArguments();
        GameSession context = getContext();

        final BkEditText titleEditText = (BkEditText) this.findViewById(R.id.multi_line_view_recipient_edit_text);
        final BkTextView titleTextView = (BkTextView) this.findViewById(R.id.multi_line_view_recipient_text_view);

        final BkEditText subjectEditText = (BkEditText) this.findViewById(R.id.multi_line_view_subject_edit_text);
        final BkTextView subjectTextView = (BkTextView) this.findViewById(R.id.multi_line_view_subject_text_view);

        final BkEditText messageEditText = (BkEditText) this.findViewById(R.id.multi_line_view_message_edit_text);
        final BkTextView messageTextView = (BkTextView) this.findViewById(R.id.multi_line_view_message_text_view);

        // The copy-history list is filled only when the layout holds both it and the message
        // field; each entry becomes a row, and a tap inserts it into the message.
        final ListView historyList = (BkListView) this.findViewById(R.id.copy_history_list_view);
        if (historyList != null && messageEditText !=  null) {
        	
        	String [] history = CopyHistory.getEntries(context);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.copy_history_text_view, history);
            historyList.setAdapter(adapter);
            historyList.setVisibility(View.VISIBLE);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Inserts the chosen history entry at the cursor of the message field.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The chosen entry gets a trailing space; for "hi" with the cursor at the
                        // end and entry "abc", the text becomes "hiabc " and the selection 2 + 4 -
                        // 1 = 5 lands just before that space.
                        String item = String.valueOf(historyList.getItemAtPosition(position))
                            .concat(" ");
                        int position2 = messageEditText.getSelectionEnd();
                        String str = messageEditText.getText().toString();
                        // A cursor at 0 or below appends instead of inserting at the start, so
                        // "hello" with the cursor at 0 becomes "hello" followed by the entry.
                        if (position2 <= 0 || position2 == str.length()) {
                            messageEditText.setText(str + item);
                            messageEditText.setSelection(str.length() + item.length() - 1);
                        } else {
                            String one = str.substring(0, position2);
                            // This keeps everything from the cursor on: with "hello" and the
                            // cursor at 2, "he" + item + "llo" is written.
                            String two = str.substring(position2);
                            messageEditText.setText(one + item + two);
                            messageEditText.setSelection(one.length() + item.length() - 1);
                        }
                    } catch (Exception e) {
                        // Any failure while inserting is logged and the tap is otherwise ignored.
                        Logger.d(MultiLineController.class.getName(), e.getMessage(), e);
                    }
                }
            });
        }

        // Without an "action" entry, no title, field or button listener is configured here.
        if (b.containsKey("action")) {
            int action = b.getInt("action");
            ImageButton button = (ImageButton) this.findViewById(R.id.button_right);
            ScaledTextView title = (ScaledTextView) this.findViewById(R.id.title_scaled_text_view);

            switch (action) {
                case KEY_DESCRIPTION: {
                    title.setText(R.string.description);
                    button.setOnClickListener(this.descriptionListener);

                    // enable/disable the correct edit text views
                    int maxDescriptionLength = context.session.settings.maxDescriptionLength;
                    // The watcher is attached before the setText below, so setting the text also
                    // updates the counter label and replaces contentText with the field's
                    // Editable.
                    this.setupEditField(messageEditText, messageTextView,
                        R.string.description_xd_xd, maxDescriptionLength, UpdatingValues.CONTENT,
                        true);

                    // populate text views
                    String text = context.session.model.getPlayer().getDescription();
                    if (text == null) {
                        text = "";
                    }
                    // A contentText already held takes precedence over the stored description, and
                    // a null description shows as an empty field.
                    if (this.contentText == null) {
                        this.contentText = text;
                    }
                    messageEditText.setText(this.contentText);
                    break;
                }
                case KEY_MASSMAIL: {
                    // If the receivers entry is missing or null, no field, title or listener is
                    // set in this mode.
                    if (b.containsKey("massMailReceivers")) {
                        this.massMailReceivers = (Players) b.getSerializable("massMailReceivers");
                        if (this.massMailReceivers != null) {
                            title.setText(R.string.new_message);

                            // enable/disable the correct edit text views
                            button.setOnClickListener(this.sendListener);
                            int maxChars = context.session.settings.maxMessageSubjectLength;
                            // The keyboard is requested only for the subject field; the message
                            // field passes false.
                            this.setupEditField(subjectEditText, subjectTextView,
                                R.string.subject_xd_xd, maxChars, UpdatingValues.TITLE, true);
                            maxChars = context.session.settings.maxMessageLength;
                            this.setupEditField(messageEditText, messageTextView,
                                R.string.message_xd_xd, maxChars, UpdatingValues.CONTENT, false);

                            // receiver
                            titleTextView.setText(R.string.receiver);
                            titleTextView.setVisibility(View.VISIBLE);
                            titleEditText.setVisibility(View.VISIBLE);
                            // The receiver field shows the names but is disabled and has no
                            // watcher, so it never feeds titleText; the mass-mail subject comes
                            // from the subject field.
                            titleEditText.setText(this.massMailReceivers.getNames(context));
                            titleEditText.setEnabled(false);
                        }
                    }
                    break;
                }
                case KEY_EDIT_DISCUSSION: {
                    if (b.containsKey("discussion")) {
                        this.discussion = (Discussion) b.getSerializable("discussion");
                        if (this.discussion != null) {
                            // A reply needs no subject, so only the message field is shown, under
                            // the discussion's title.
                            title.setText(this.discussion.getTitle());
                            button.setOnClickListener(this.sendListener);
                            this.setupEditField(messageEditText, messageTextView,
                                R.string.message_xd_xd, context.session.settings.maxMessageLength, UpdatingValues.CONTENT, true);
                        }
                    }
                    break;
                }
                case KEY_EDIT_FORUM_THREAD: {
                    if (b.containsKey("forumThread")) {
                        this.forumThread = (ForumThread) b.getSerializable("forumThread");
                        if (this.forumThread != null) {
                            title.setText(this.forumThread.getTopic());
                            button.setOnClickListener(this.postListener);
                            this.setupEditField(messageEditText, messageTextView,
                                R.string.message_xd_xd, context.session.settings.maxThreadMessageLength, UpdatingValues.CONTENT, true);
                        }
                    }
                    break;
                }
                // As with mass mail there is no target object, so forumThread stays null and
                // postListener takes the thread-creation path.
                case 3: {
                    button.setOnClickListener(this.postListener);

                    title.setText(R.string.new_thread);
                    this.setupEditField(subjectEditText, subjectTextView, R.string.subject_xd_xd,
                        context.session.settings.maxThreadTopicLength, UpdatingValues.TITLE, true);
                    this.setupEditField(messageEditText, messageTextView, R.string.message_xd_xd,
                        context.session.settings.maxThreadMessageLength, UpdatingValues.CONTENT, false);
                    break;
                }
                case KEY_NOTEPAD:
                    // The notepad limit is a fixed 1024 characters rather than a session setting;
                    // as in the description case, the setText after the watcher refreshes the
                    // counter and contentText.
                    if (b.containsKey("notepadText")) {
                        this.contentText = b.getString("notepadText");
                        button.setOnClickListener(this.notepadListener);
                        title.setText(R.string.notepad);
                        this.setupEditField(messageEditText, messageTextView,
                            R.string.notepad_xd_xd, 1024, UpdatingValues.CONTENT, true);
                        messageEditText.setText(this.contentText);
                    }
                    break;
            }
        }
    }

    /**
     * Shows a field and its label, caps input at maxChars with a LengthFilter, and installs a
     * watcher that rewrites the label and one shared text field on each change. The label comes
     * from getString2 with the resource, the current length and the limit: it starts at 0, and
     * typing "abc" into the notepad passes 3 and 1024.
     */
    private void setupEditField(
        final BkEditText editText,
        final BkTextView view,
        final int labelResourceId,
        final int maxChars,
        final UpdatingValues valueToUpdate,
        boolean showKeyboard
    ) {
        view.setVisibility(View.VISIBLE);
        view.setText(this.getString2(labelResourceId, 0, maxChars));
        editText.setVisibility(View.VISIBLE);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
        // TITLE, with 1, leaves the line range alone; CONTENT passes 6 as both bounds.
        if (valueToUpdate.value > 1) {
            editText.setLineRange(valueToUpdate.value, valueToUpdate.value);
        }
        editText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                view.setText(getString2(labelResourceId, editable.length(), maxChars));
                // Only the two enum values exist, so every watcher writes exactly one of titleText
                // or contentText.
                if (valueToUpdate == UpdatingValues.TITLE) {
                    titleText = editable;
                } else if (valueToUpdate == UpdatingValues.CONTENT) {
                    contentText = editable;
                }
            }
        });
        if (showKeyboard) {
            this.showKeyboardDelayed(editText);
        }
    }

    /**
     * Creates a new forum thread; topic and content must both be non-empty, otherwise an error
     * dialog is shown and no call is made.
     */
    private void getInputMethodManager() {
        if (titleText == null || titleText.length() == 0 || contentText == null || contentText.length() == 0) {
            this.showErrorDialog(
                this.getString3(R.string.topic_and_content),
                this.getString3(R.string.please_enter_topic_and_content)
            );
        } else {
            this.runNetworkCall(new NetworkTask() {

                @Override
                public void onCallServer() throws NetworkException {
                    // Runs inside runNetworkCall and may throw NetworkException; onModelChanged is
                    // the step that closes the screen.
                    getModel().createForumThread(titleText.toString(), contentText.toString());
                }

                @Override
                public void onModelChanged() {
                    dismissKeyboard();
                }
            });
        }
    }

    /**
     * Only content is checked, since an existing thread needs no topic; postListener calls this
     * only when forumThread is set, so getId has a target.
     */
    final void replyToThread() {
        if (contentText == null || contentText.length() == 0) {
            this.showErrorDialog(
                this.getString3(R.string.invalid_input),
                this.getString3(R.string.please_enter_content)
            );
        } else {
            this.runNetworkCall(new NetworkTask() {

                @Override
                public void onCallServer() throws NetworkException {
                    getModel().postToForumThread(forumThread.getId(), contentText.toString());
                }

                @Override
                public void onModelChanged() {
                    dismissKeyboard();
                }
            });
        }
    }

    /**
     * sendListener calls this only when discussion is set, so discussion.getId() has a target.
     */
    final void replyToDiscussion() {
        if (contentText == null || contentText.length() == 0) {
            this.showErrorDialog(
                this.getString3(R.string.invalid_input),
                this.getString3(R.string.please_enter_content)
            );
        } else {
            this.runNetworkCall(new NetworkTask() {

                @Override
                public void onCallServer() throws NetworkException {
                    getModel().postToDiscussion(discussion.getId(), contentText.toString());
                }

                @Override
                public void onModelChanged() {
                    dismissKeyboard();
                }
            });
        }
    }

    /**
     * A plain dialog with one OK button that only dismisses it; the screen and its text stay as
     * they were.
     */
    private void showErrorDialog(final String title, final String message) {
        new DialogBuilder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create(this.getActivity())
            .show();
    }

    /**
     * Needs both subject and message, like thread creation, and sends them together with the
     * receivers taken from the Bundle.
     */
    final void sendMassMail() {
        if (titleText == null || titleText.length() == 0 || contentText == null || contentText.length() == 0) {
            this.showErrorDialog(
                this.getString3(R.string.topic_and_content),
                this.getString3(R.string.please_enter_topic_and_content)
            );
        } else {
            this.runNetworkCall(new NetworkTask() {

                @Override
                public void onCallServer() throws NetworkException {
                    getModel().sendMassMail(titleText.toString(), contentText.toString(), massMailReceivers);
                }

                @Override
                public void onModelChanged() {
                    dismissKeyboard();
                }
            });
        }
    }

    /**
     * Unlike the other senders there is no emptiness check, so an empty field is sent as an empty
     * description; contentText is non-null in this mode because the description case always sets
     * it.
     */
    final void saveDescription() {
        this.runNetworkCall(new NetworkTask() {

            @Override
            public void onCallServer() throws NetworkException {
                getModel().updateDescription(null, contentText.toString());
            }

            @Override
            public void onModelChanged() {
                dismissKeyboard();
            }
        });
    }

    /**
     * Stored through getPreferences, not over the network, under a key per user: for user id 42
     * the key is "pref_notepad42". Afterwards the screen closes and an update tagged
     * "ObType_NOTEPAD" goes out through Controller.sendUpdateTo.
     */
    final void saveNotepad() {
        this
            .getPreferences()
            .edit()
            .putString("pref_notepad".concat(String.valueOf(this.getContext().user.getId())), contentText.toString())
            .apply();
        this.dismissKeyboard();
        Controller.sendUpdateTo(getContext(), new String[]{"ObType_NOTEPAD"});
    }

    /**
     * Besides hiding the keyboard of whichever view has focus, this always leaves the screen via
     * goBack, so every successful send or save ends on the previous screen.
     */
    final void dismissKeyboard() {
        View v = this.getActivity().getCurrentFocus();
        if (v != null) {
            this.hideKeyboard(v.getWindowToken());
        }
        this.getActivity().goBack();
    }

    /**
     * Returns a fixed name rather than one taken from the class.
     */
    @Override
    public String getName2() {
        return "MultiLineController";
    }
}
