/*
 * Builds the guest account screen from a list of sections plus a floating button, and turns user
 * actions into presenter calls. The presenter drives the rebuild after each account result. It
 * calls clear, then onStart2, then either the world, lifetime and create sections or the details
 * section, and last onStop3. Only onStop3 hands the collected mSections to contentHelper, so the
 * other add methods just append and nothing changes on screen until it runs. Between onStart and
 * onStop the fragment listens on the default EventBus for RefreshEvent and asks the presenter to
 * reload the account.
 */
package com.dorrefen.bk.ui.main.guestaccount

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.base.BaseFragment
import app.ui.base.FabContent
import org.greenrobot.eventbus.EventBus
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.BkServerGuestAccount
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import events.RefreshEvent
import app.errors.DateFormatter
import app.guestaccount.GuestAccountCreateSection
import app.guestaccount.GuestAccountDetailsSection
import app.guestaccount.GuestAccountLifetimeSection
import app.guestaccount.GuestAccountSelectWorldSection
import app.support.DrawableIds
import app.support.Separator
import app.support.StringIds
import app.section.DescriptionSection
import app.section.Section
import settings.AppSettingsOpener

class GuestAccountFragment : BaseFragment<GuestAccountView, GuestAccountPresenter2>(),
        GuestAccountPresenter2 {

    /**
     * Sections gathered between clear and onStop3; they are passed to contentHelper in the order
     * they were added, so the description always comes first.
     */
    private val mSections = ArrayList<Section>()

    override fun onSetupModalRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        // The button at position 2 opens the logout confirmation. It starts hidden, and only
        // setBusy(true) makes it visible, which happens when an unexpired account is shown.
        val fabContent = FabContent(2, {
                showLogoutDialog() }, DrawableIds.guest_account_fab_icon,
                inflater, fabContainer)
        contentHelper.addFab(fabContent)

        contentHelper.setVisibleAt(2, false)
    }

    override fun clear() {
        mSections.clear()
    }

    override fun onStart2() {
        val description = ResourceManager.getInstance().getStringFromContext(context, StringIds.guest_account_description)
        mSections.add(DescriptionSection.createWithTitle(StringIds.guest_account_title, description))
    }

    /**
     * Each lifetime picked in this section is stored in the presenter through showError, so a
     * later creation request uses it; the section also gets the default guestAccountLifetimeMax
     * from the game config.
     */
    override fun selectTab(lifetime: Int) {
        val gameConfig = GameSession2.getInstance().getDefaultValues()
        mSections.add(
                GuestAccountLifetimeSection(
                        lifetime, {lt -> presenter?.showError(lt)},
                        gameConfig.guestAccountLifetimeMax))
    }

    override fun loadWorld(world: BkServerWorld) {
        mSections.add(GuestAccountSelectWorldSection(world))
    }

    override fun showAccount(account: BkServerGuestAccount) {
        // The first callback builds the details text and copies it; the second shows error message
        // 1223.
        mSections.add(GuestAccountDetailsSection(
                account,
                { showDetailsDialog(account) },
                { showErrorMessage(1223) }))
    }

    override fun onRefresh() {
        // The first callback asks the presenter for the confirmation dialog, which arrives back
        // through onAccountChosen.
        mSections.add(GuestAccountCreateSection(
                { presenter?.showContent() },
                { showErrorMessage(1223) }))
    }

    /**
     * Confirms creation before any request is sent. A lifetime of 1 uses the singular text with
     * the world name; any other value, such as 3, uses the plural text with 3 and the world name.
     * Only the positive button calls presenter.showLoading, which sends the create request, and no
     * dialog appears while there is no activity.
     */
    override fun onAccountChosen(worldName: String, lifetime: Int) {
        val message: String
        if (lifetime == 1)
            message = getString(StringIds.guest_account_create_message_single, worldName)
        else
            message = getString(StringIds.guest_account_create_message_plural, lifetime, worldName)

        activity?.let {
                AlertDialogFactory.Builder()
                        .setTitleResId(StringIds.guest_account_create_title)
                        .setMessageText(message)
                        .setPositiveButton(StringIds.button_confirm, DialogInterface.OnClickListener { dialog, which ->
                            presenter?.showLoading()
                        })
                        .setNeutralButtonResId(StringIds.button_cancel)
                        .create(it).show()
        }
    }

    override fun onStart() {
        super.onStart()
        val bus = EventBus.getDefault()
        // Checked first because EventBus throws when an object registers twice; onStop unregisters
        // before calling super, so a stopped fragment never receives a RefreshEvent.
        if (!bus.isRegistered(this)) {
            bus.register(this)
        }
    }

    override fun onStop() {
        val bus = EventBus.getDefault()
        if (bus.isRegistered(this)) {
            bus.unregister(this)
        }
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the sections so a recreated view starts from an empty list.
        clear()
    }

    override fun setBusy(busy: Boolean) {
        // True shows the logout button and false hides it.
        contentHelper.setVisibleAt(2, busy)
    }

    override fun onStop3() {
        contentHelper.setSections(*mSections.toTypedArray())
    }

    @org.greenrobot.eventbus.Subscribe
    fun onEventMainThread(event: RefreshEvent) {
        presenter?.hideLoading()
    }

    override fun getLogTag(): String {
        return "GuestAccountFragment"
    }

    override fun getTitleResId(): Int {
        return StringIds.guest_account_title
    }

    /**
     * The returned presenter implements GuestAccountView, while createView returns this fragment
     * as the GuestAccountPresenter2 it talks to.
     */
    override fun createPresenter(): GuestAccountView {
        return GuestAccountPresenter()
    }

    override fun createView(): GuestAccountPresenter2 {
        return this
    }

    /**
     * Starts the first load. Without a session or account manager nothing is requested and the
     * screen stays empty.
     */
    override fun onLoadData() {
        val activity = session ?: return

        val accountManager = activity.accountManager ?: return
        presenter?.showWorldAccount(
                activity.session, activity.worlds.getSelectedWorld(), accountManager)
    }

    private fun showAccountError() {
        showToast(getString(StringIds.guest_account_details_done))
    }

    private fun showLogoutDialog() {
        activity?.let {
            // A confirmed logout calls presenter.showAccountError, which sends the remove request
            // and rebuilds the screen from the reply.
            AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.guest_account_logout_title)
                    .setMessageResId(StringIds.guest_account_logout_message)
                    .setPositiveButton(StringIds.button_confirm, DialogInterface.OnClickListener { dialog, which ->
                        presenter?.showAccountError()
                    })
                    .setNeutralButtonResId(StringIds.button_cancel)
                    .create(it).show()
        }
    }

    /**
     * Joins the login, the password and, when set, the formatted expiration date into one text. It
     * then passes that text to AppSettingsOpener.copy with a callback that shows the
     * guest_account_details_done toast.
     */
    private fun showDetailsDialog(account: BkServerGuestAccount) {
        // Login and password each after the label that the details' rows show beside them.
        val message = StringBuilder()
        message.append(
                getString(StringIds.guest_account_login) + Separator.separator + account.login
        ).append(
                Separator.separator
        ).append(
                getString(StringIds.guest_account_password) + Separator.separator + account.password
        ).append(Separator.separator)

        val lastDate = account.expirationDate
        if (null != lastDate) {
            message.append(getString(StringIds.guest_account_expiration,
                    DateFormatter.format(context, lastDate)))
        }

        AppSettingsOpener.copy(context, message.toString()) { showAccountError() }
    }

    companion object
}
