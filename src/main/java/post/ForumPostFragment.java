/*
 * The fragment reuses the message composer but swaps in a presenter that knows only the thread.
 * The thread id and title come from the arguments that createArguments builds. onLoadData makes
 * the presenter call showTextInput at once, which shows the fixed-topic text section. Submitting
 * sends only the message text to the thread, and the server's success closes the screen through
 * the attached view.
 */
package post;

import android.os.Bundle;

import app.forum.ForumThreadRequests;
import app.forum.compose.CreateMessageContract;
import app.forum.compose.CreateMessageFragment;
import app.forum.compose.CreateMessageView;
import app.forum.compose.FixedTopicTextSection;
import app.net.parse.RxNetHandlerFactory;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.Database;

import mvp.MvpView;

/**
 * Writes a post in a forum thread (ForumAction/createForumMessage): the thread's topic stands
 * fixed above the text, and the screen closes with RESULT_OK once the server has the post.
 */
public class ForumPostFragment extends CreateMessageFragment {
    private static final String KEY_THREAD_ID = "threadId";
    private static final String KEY_THREAD_TITLE = "threadTitle";
    /**
     * The position is stored with the arguments, but nothing in this file reads it.
     */
    private static final String KEY_POSITION = "position";

    public static Bundle createArguments(String threadId, String threadTitle, int position) {
        Bundle arguments = new Bundle(3);
        arguments.putString(KEY_THREAD_ID, threadId);
        arguments.putString(KEY_THREAD_TITLE, threadTitle);
        arguments.putInt(KEY_POSITION, position);
        return arguments;
    }

    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session) && presenter != null) {
            presenter.loadTargets(session.session.getDatabase(), null);
        }
    }

    @Override
    public void showTextInput(String targetName) {
        // The section reports whether the text is valid, and that tints the fab with id 2.
        textSection = new FixedTopicTextSection(getTitleFallback(), valid -> contentHelper.setTinted(2, valid));
        contentHelper.setSections(textSection);
    }

    @Override
    protected CreateMessageContract createPresenter() {
        // With no arguments the thread id is null, and submit then sends nothing.
        return new PostPresenter(getArguments() != null ? getArguments().getString(KEY_THREAD_ID) : null);
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected String getTitleFallback() {
        String title = getArguments() != null ? getArguments().getString(KEY_THREAD_TITLE) : null;
        // A missing title falls back to an empty string, never null.
        return title != null ? title : "";
    }

    @Override
    public String getLogTag() {
        return "ForumPostFragment";
    }

    /** Sends the post to the thread; the topic is the thread's own. */
    private static final class PostPresenter implements CreateMessageContract {
        private final String threadId;
        private RxNetHandlerFactory net;
        private CreateMessageView view;

        PostPresenter(String threadId) {
            this.threadId = threadId;
        }

        @Override
        public void submit(String topic, String message) {
            // The topic argument is ignored, and without a network holder or thread id the post is
            // dropped without a message.
            if (net != null && threadId != null) {
                new ForumThreadRequests().requestThreadUpdate(net, threadId, message, this::close);
            }
        }

        private void close() {
            if (view != null) {
                view.closeWithResult();
            }
        }

        @Override
        public void loadTargets(Database database, int[] targetIds) {
            // The database and target ids are not used, because a thread post has no recipients to
            // pick.
            if (view != null) {
                view.showTextInput(null);
            }
        }

        @Override
        public void onResult(RxNetHandlerFactory net) {
            this.net = net;
        }

        @Override
        public void attachObserver(MvpView mvpView) {
            view = (CreateMessageView) mvpView;
        }

        @Override
        public void onDestroyView() {
            // Clearing the view makes a late server success close nothing.
            view = null;
        }
    }
}
