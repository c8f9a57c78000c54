/*
 * Joins the message-list and dialog view contracts for the thread list.
 */
package forum;

import mvp.DialogView;

import com.dorrefen.bk.ui.game.inbox.messages.base.MessagesView;

interface ForumThreadListView<L> extends MessagesView<L>, DialogView {

}
