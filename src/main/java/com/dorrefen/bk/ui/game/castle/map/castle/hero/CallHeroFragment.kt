/*
 * Hosts the hero-calling screen: onLoadData reads the target habitat id from the arguments and
 * asks the presenter for hero details, and the presenter answers through the HeroView callbacks.
 * Those callbacks append hero, progress and habitat sections to a list. The list reaches the
 * screen only when clearSelection or showLoading passes it to the content helper, and dismiss,
 * hideLoading and onDestroyView empty it. Lord screens opened from here report back through an
 * activity-result launcher, and an OK result from them finishes this fragment with the same data.
 * Confirming a hero or picking a habitat also ends the fragment with an OK result Intent.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.hero

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.FragmentActivity
import app.ui.base.BaseFragment
import app.ui.base.FabContent
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment
import com.dorrefen.bk.ui.main.heroes.overview.LordOverviewFragment
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModelList
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import app.support.DrawableIds
import app.support.StringIds
import app.log.Logger
import app.section.Section

class CallHeroFragment : BaseFragment<HeroPresenter, HeroView?>(), HeroView {
    /**
     * Sections accumulate in callback order, so the screen shows them in the order the presenter
     * called showStatus, setProgress and setHabitat.
     */
    private val sections = ArrayList<Section>()
    /**
     * Registered anew in each onCreateView and unregistered in onDestroyView; launching before the
     * first onCreateView throws because the lateinit property is still unset.
     */
    private lateinit var deeplinkContract: ActivityResultLauncher<Intent>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only RESULT_OK results are forwarded, with the child's data Intent passed on unchanged;
        // any other result leaves this screen open.
        deeplinkContract = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                finishWithResult(Activity.RESULT_OK, result.data)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the sections here means a recreated view starts from an empty list.
        dismiss()
        deeplinkContract.unregister()
    }

    override fun createPresenter(): HeroPresenter {
        return CallHeroPresenter()
    }

    override fun createView(): HeroView? =
        this@CallHeroFragment

    override fun onLoadData() {
        val sessionParent = session
        val gameSession = sessionParent?.session
        val arguments = arguments
        // -1 marks a missing HabitatId argument and goes to the presenter like any other id.
        var habitatId = -1
        if (arguments != null) {
            habitatId = arguments.getInt("HabitatId", -1)
        }
        // Without a connected session and a game session nothing is requested, so no callbacks
        // fill the sections.
        if (isSessionConnected(sessionParent) && gameSession != null) {
            presenter?.setupHeroDetails(
                GameSession2.getInstance().gameState,
                GameSession2.getInstance().defaultValues,
                gameSession,
                habitatId,
            )
        }
    }

    override fun setLoading(isLoading: Boolean) {
        contentHelper.setVisibleAt(2, isLoading)
    }

    override fun getLogTag(): String {
        return "CallHeroFragment"
    }

    private fun openPlayerOverview() {
        val player = session?.session?.player
        // The overview opens only for a player with at least one hero id; otherwise the action
        // does nothing.
        if (player != null && player.heroIds != null && player.heroIds!!.isNotEmpty()) {
            deeplinkContract.launch(
                ModalActivity.IntentBuilder.from(requireContext())
                    .withArguments(LordOverviewFragment.buildArguments(player.id))
                    .build(LordOverviewFragment::class.java),
            )
        }
    }

    override fun showStatus(missionId: Int, heroes: LordStatusModelList, selectedHeroId: Hero?) {
        // Picking a hero in this section goes to the presenter, while the detail action opens a
        // modal lord detail screen.
        sections.add(
            HeroSelectionSection(
                missionId,
                heroes,
                selectedHeroId,
                this::openLordDetailView,
                { hero: Hero -> presenter?.showHero(hero) },
            ),
        )
    }

    private fun openLordDetailView(hero: Hero) {
        deeplinkContract.launch(
            ModalActivity.IntentBuilder.from(requireContext())
                .withArguments(LordDetailFragment.createBundleForHero(hero))
                .build(LordDetailFragment::class.java),
        )
    }

    override fun setProgress(missionId: Int, heroId: Int) {
        sections.add(
            HallOfFameSection(missionId, heroId) { openPlayerOverview() },
        )
    }

    override fun setHabitat(habitat: OwnedHabitat) {
        sections.add(
            HabitatInfoShortSection(habitat) { publicHabitat: PublicHabitat ->
                val intent = Intent()
                // -1 is used as the world id when no world is selected.
                val worldId: Int = session?.worlds?.selectedWorld?.worldId ?: -1
                // The result carries the habitat's map coordinates as the Intent's data URI rather
                // than as extras.
                intent.data = Uri.parse(ResourceManager.getInstance().getCoordinatesUrl(publicHabitat.mapX, publicHabitat.mapY, worldId))
                finishWithResult(Activity.RESULT_OK, intent)
            },
        )
    }

    override fun showHabitatHero(habitat: OwnedHabitat, hero: Hero, missionId: Int?) {
        val activity: FragmentActivity? = activity
        if (activity != null) {
            // Confirming returns the habitat's id2 together with the mission id; the neutral
            // cancel button gets no action here.
            val dialog = AlertDialogFactory.Builder()
                .setCancelable(true)
                .setTitleResId(StringIds.callHero)
                .setMessageText(
                    ResourceManager.getInstance().getFormattedStringFromContext(
                        context,
                        StringIds.callHeroConfirmation,
                        context?.let { hero.getName(it) },
                        habitat.displayName,
                    ),
                )
                .setPositiveButton(StringIds.confirm) { _: DialogInterface?, _: Int -> returnHeroSelection(habitat.id2, missionId) }
                .setNeutralButtonResId(StringIds.cancel)
                .create(activity)

            dialog.show()
        }
    }

    /**
     * The second argument is stored under PlayerHeroId; showHabitatHero passes its missionId here.
     */
    fun returnHeroSelection(habitatId: Int, playerHeroId: Int?) {
        val intent = Intent()
        intent.putExtra("HabitatId", habitatId)
        intent.putExtra("PlayerHeroId", playerHeroId)
        finishWithResult(Activity.RESULT_OK, intent)
    }

    override fun clearSelection() {
        // Hands a copy of the accumulated sections to the content helper, in the order they were
        // added.
        contentHelper.setSections(*sections.toTypedArray<Section>())
    }

    override fun dismiss() {
        // toTypedArray made a copy, so clearing the list does not change the array already passed
        // to the content helper.
        sections.clear()
    }

    /**
     * Entering the loading state displays the current sections, and leaving it empties the list
     * for the next round of callbacks.
     */
    override fun showLoading() = clearSelection()

    override fun hideLoading() = dismiss()

    override fun onSetupModalRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        try {
            // Any exception while adding the refresh button is logged and swallowed, so the screen
            // still opens without it.
            contentHelper.addFab(
                FabContent(
                    2,
                    { presenter?.refresh() },
                    DrawableIds.iconRefresh,
                    inflater,
                    fabContainer,
                ),
            )
        } catch (e: Exception) {
            Logger.tag("CallHeroFragment").error(e)
        }
    }

    companion object {
        @JvmStatic
        fun createArguments(habitatId: Int): Bundle {
            val arguments = Bundle(1)
            arguments.putInt("HabitatId", habitatId)
            return arguments
        }
    }
}
