package app.discussion;

import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.ui.game.inbox.messages.base.MessagesView;

import java.util.List;

import mvp.DialogView;

/**
 * View for the discussion list, with message list callbacks and failure dialogs.
 */
interface DiscussionListView extends MessagesView<List<Discussion>>, DialogView {

}
