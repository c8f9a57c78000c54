/*
 * Presenter-facing view for the discussion list: list updates plus failure dialogs.
 */
package app.discussion;

import com.dorrefen.bk.ui.game.inbox.messages.base.MessagesView;

import mvp.DialogView;

interface DiscussionListView<L> extends MessagesView<L>, DialogView {

}
