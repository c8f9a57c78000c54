/*
 * A generic base list screen for discussions. It fills content sections from all and chosen items,
 * connects a search action view to the presenter, and builds the menu configs for list toggling,
 * search and delete. Clearing on visibility and deleting both go through one confirmation-dialog
 * helper, which runs the given Action only on the positive button. Subclasses decide whether
 * delete is shown and supply the two dialog messages.
 */
package com.dorrefen.bk.ui.game.inbox.messages.base

import app.callback2.Action
import android.content.DialogInterface
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.SearchView
import com.dorrefen.bk.model.BaseDiscussion
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import app.ui.base.BaseListFragment
import app.ui.base.MenuConfig
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import com.jakewharton.rxbinding3.widget.queryTextChanges

/**
 * The presenter is reached through safe casts or null checks, so a missing presenter, or one of a
 * different type, makes those calls do nothing.
 */
abstract class BaseMessageListFragment<L : List<O>, O : BaseDiscussion, T, P : MessagesPresenter, V : MessagesView<L>> :
    BaseListFragment<L, O, P, V>(),
    MessagesView<L> {

    override fun showMessages(allObjects: List<*>, chosenObjects: Set<*>) {
        // The spread operator passes each section built by createSelectionActions as a separate
        // vararg argument, and the selection callback casts each item back to O.
        contentHelper.setSections(
            *createSelectionActions(allObjects, chosenObjects) { handleObject(it as O) }
        )
    }

    // Items need no extra handling when the sections are built.
    private fun handleObject(item: O) {

    }

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateMenu(menu, inflater)
        // Search is connected only when the search item exists with an action view and a presenter
        // is attached. The action view is cast to the platform SearchView, so any other view type
        // would throw.
        menu.findItem(MenuIds.search)?.actionView?.let { actionView ->
            presenter?.let { messagesPresenter ->
                val searchView = actionView as SearchView
                messagesPresenter.showMessageDetail(searchView.queryTextChanges(), this)
                // onSearchClosed returns true, which tells SearchView the listener overrides the
                // default close behaviour, after asking the presenter to dismiss.
                searchView.setOnCloseListener { onSearchClosed() }
            }
        }
    }

    /**
     * Each time the screen becomes visible it asks for confirmation with the clear message, and
     * only a positive answer calls the presenter's onShow.
     */
    override fun onVisible() {
        showConfirmationDialog(
            clearConfirmationResId,
            Action { onRefreshRequested() }
        )
    }

    override fun getTitleResId() = MenuResources.title
    protected open fun getEmptyTextResId() = MenuIds.emptyText
    override fun getContentType() = 2

    /**
     * Does nothing when there is no session; otherwise it hands the session's inner session to the
     * presenter.
     */
    override fun onLoadData() {
        session?.let { session ->
            (presenter as? MessagesPresenter)?.setMessage(session.session)
        }
    }

    /**
     * The configs are ordered list toggle, search, then delete, whose second lambda sets the
     * delete item's visibility, and the inherited menu comes last.
     */
    override fun createActions(): Array<MenuConfig> {
        val initialMenu = super.createMenuAction()
        return arrayOf(
            MenuConfig(MenuResources.listActionMenu, { onOptionItemClicked(it) }),
            MenuConfig(MenuResources.searchMenu) { isSearchItem(it) },
            MenuConfig(MenuResources.deleteMenu,
                { onMenuItemClicked(it) },
                { updateMenuVisibility(it as Menu) }),
            initialMenu
        )
    }

    /**
     * Returns null without building a dialog when the fragment has no activity; the neutral button
     * only closes the dialog.
     */
    private fun showConfirmationDialog(resId: Int, action: Action) = activity?.let {
        AlertDialogFactory.Builder()
            .setMessageResId(resId)
            .setPositiveButton(StringIds.confirm, { _, _ -> runConfirmationAction(action) })
            .setNeutralButtonResId(StringIds.cancel)
            .create(it)
            .show()
    }

    /**
     * The dialog and which defaults let this be called with the action alone; only the action is
     * used.
     */
    private fun runConfirmationAction(
        action: Action, dialog: DialogInterface? = null, which: Int? = null
    ) = action.call()


    private fun isSearchItem(item: MenuItem) = item.itemId == MenuIds.search

    private fun onRefreshRequested() = (presenter as? MessagesPresenter)?.onShow()

    private fun onSearchClosed() = true.also { presenter?.dismiss() }

    /**
     * Returns true only for the list action, after toggling sections, and reports every other item
     * as unhandled.
     */
    private fun onOptionItemClicked(item: MenuItem?) = if (item?.itemId == MenuIds.listAction) {
        contentHelper.toggleSections()
        true
    } else {
        false
    }

    private fun updateMenuVisibility(menu: Menu) {
        menu.findItem(MenuIds.delete).isVisible = shouldShowDeleteItem()
    }

    /**
     * Returns true for the delete item as soon as the dialog is shown; the presenter's onRefresh
     * runs only if the user confirms.
     */
    private fun onMenuItemClicked(item: MenuItem): Boolean {
        val clear = item.itemId == MenuIds.delete
        if (clear) {
            showConfirmationDialog(
                deleteConfirmationResId,
                Action { onDeleteConfirmed() }
            )
        }
        return clear
    }

    private fun onDeleteConfirmed() = (presenter as? MessagesPresenter)?.onRefresh()

    protected abstract fun shouldShowDeleteItem(): Boolean

    protected abstract val clearConfirmationResId: Int
    protected abstract val deleteConfirmationResId: Int

}
