/*
 * Builds and refreshes the side navigation drawer of GameActivity on a MaterialDrawer slider.
 * createNavigationDrawer assembles the whole item list once, choosing entries from DefaultValues
 * feature flags and the account, and installs a click listener that closes the drawer and runs the
 * Action found in the clicked item's tag. updateNavigationDrawer later replaces existing items in
 * place, finding each one with getPositionByIdentifier and the same number its builder passes to
 * setBadge. Entries whose text needs database work are filled by Maybe chains that run on io
 * threads and apply their result on the main thread. Those subscriptions and the drawer listener
 * stay registered until attachDisposables releases them, and both build methods return early
 * unless the session reports a connection.
 */
package com.dorrefen.bk.ui.main

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.support.DrawableIds
import app.support.GameSession
import app.support.LayoutIds
import app.support.StringIds
import app.ViewIds
import habitat.state.HighlightedHabitats
import app.callback2.Action
import com.mikepenz.materialdrawer.util.getPositionByIdentifier
import com.mikepenz.materialdrawer.util.updateItemAtPosition
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorrefen.bk.account.google.GoogleErrorChecker
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.PlayerBuildingUpgrade
import com.dorrefen.bk.model.RankTable
import com.dorrefen.bk.model.server.BkActiveTournament
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.pay.BillingManager
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment
import com.dorrefen.bk.ui.main.gameoptions.GameOptionsFragment
import com.dorrefen.bk.ui.main.gameoptions.worldselection.WorldSelectionFragment
import com.dorrefen.bk.ui.main.goldshop.GoldShopHelper
import com.dorrefen.bk.ui.main.guestaccount.GuestAccountFragment
import com.dorrefen.bk.ui.main.heroes.overview.LordOverviewFragment
import com.dorrefen.bk.ui.main.heroes.upgradepieces.UpgradePiecesCalculator
import com.dorrefen.bk.ui.main.heroes.upgradepieces.UpgradePiecesFragment
import com.dorrefen.bk.ui.main.notepad.noteslist.NotesListFragment
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils
import com.dorrefen.bk.ui.main.support.SupportIdFragment
import com.dorrefen.bk.util.game.FlagResolver
import com.dorrefen.bk.view.CellTypeFirst
import com.dorrefen.bk.view.CellTypeSecond
import com.dorrefen.common.model.BkDeviceDate
import ui.drawer.BaseCell
import ui.drawer.HeaderDrawerItem
import drawer.DrawerItem
import drawerext.setDescription
import drawerext.setIcon
import drawerext.setTitle
import drawerext.setTitleText
import app.errors.DateFormatter
import settings.AppSettingsOpener
import app.notes.NoteStore
import rxutil.DisposableUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import app.massaction.MassActionListFragment
import app.massaction.SectionFactory
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction
import rankings.PlayerRankingsFragment
import io.reactivex.Maybe
import app.status.StatusFragment
import app.status.VacationPresenter
import io.reactivex.disposables.CompositeDisposable
import game.text.TextFormats
import app.tournament.TournamentDetailsFragment
import app.ui.util.ViewUtils
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Items are not kept here: every item is rebuilt from session state on each call, so the only
 * mutable state is achievementCounts, the Rx subscriptions, the note store and the billing manager
 * reference. The activity's layout must already contain the drawer views, because both lookups
 * below use !! and throw during construction if either id is missing.
 */
class DrawerDelegate(gameActivity: GameActivity) {
    val activity: GameActivity = gameActivity

    /**
     * May be null. Most builders use safe calls on it, while those that go through requireSession
     * or requirePlayer throw when it or its inner session is absent.
     */
    private val session: GameSession? = gameActivity.gameApplication

    // Data
    val defaultValues: DefaultValues = GameSession2.getInstance().defaultValues
    /**
     * Read once at construction and reused by updateNavigationDrawer for the globalBuildings
     * lookup and the hero piece calculation.
     */
    private val gameModel = GameSession2.getInstance().gameState

    // Drawer
    private val drawerLayout: DrawerLayout = gameActivity.findViewById<DrawerLayout>(ViewIds.drawerLayout)!!
    private val drawerSlider: MaterialDrawerSliderView = gameActivity.findViewById<MaterialDrawerSliderView>(ViewIds.drawerSlider)!!

    // Rx
    private val disposables = CompositeDisposable()

    // Resources
    val stringResolver: ResourceManager = ResourceManager.getInstance()

    /**
     * Unlocked and total achievement counts as last delivered by attachAchievementsListener. It
     * starts at (0, 0), so createAchievementsItem shows the no-achievements text until the first
     * report arrives.
     */
    private var achievementCounts: Pair<Int, Int> = Pair(0, 0)

    /**
     * Added in createNavigationDrawer and removed in attachDisposables; only the state change
     * callback does any work.
     */
    private val drawerListener: DrawerLayout.DrawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {
            // Refresh the entries while a closed drawer starts settling
            if (newState == DrawerLayout.STATE_SETTLING && !isDrawerOpen()) {
                // STATE_SETTLING while isDrawerOpen() is false covers a drawer beginning to
                // animate from closed, so the entries are refreshed just before they become
                // visible, not on every slide offset.
                updateNavigationDrawer()
            }
        }

        override fun onDrawerClosed(drawerView: View) {}
        override fun onDrawerOpened(drawerView: View) {}
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
    }

    /**
     * Built in init only when a session exists; while it is null, the notes count read by
     * achievementCount falls back to 0.
     */
    private var fileCache: NoteStore? = null

    /**
     * Source of cachedInappProducts for the points entry. attachDisposables sets it to null, after
     * which createRankItem receives null and the offer hint depends on what
     * GoldShopHelper.getEventPriority returns for null.
     */
    private var paymentManager: BillingManager? = null

    /**
     * Both fields come from the application object. With no session they stay null, and in that
     * case both build methods return at their isConnected guard before using them.
     */
    init {
        session?.let {
            fileCache = NoteStore(it.filesDir, it.storageKey)
        }
        paymentManager = session?.billingManager
    }

    /**
     * Throws IllegalStateException with the given message when either the application object or
     * its session is null. Callers depend on the isConnected guard in the two build methods to
     * avoid this.
     */
    private fun requireSession(): Session =
        checkNotNull(session?.session) {
            "Context is not created"
        }

    /**
     * Same contract as requireSession, and additionally fails when the session has no player.
     */
    private fun requirePlayer(): Player2 =
        checkNotNull(requireSession().player) {
            "Context is not created"
        }

    /**
     * The empty default is what the initial list uses; updateNavigationDrawer later rebuilds the
     * entry with the text from getGlobalStoreSubstring(9).
     */
    private fun createEventBuildingItem(eventName: String = ""): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.eventBuilding)
            setBadge(4)
            setIcon(DrawableIds.eventBuilding)
            setDescription(eventName)
            setOnClick(Action { activity.openEventBuilding() })
        }

    /**
     * Shows the rank only when it is positive, so a player with rank 0 gets a title without
     * description. The click pushes a rankings page for this player onto the stack returned for
     * index 3, then selects the tab FragmentStackAdapter maps to type 3. It has no setBadge
     * number, so updateNavigationDrawer does not refresh it.
     */
    private fun createPlayerItem(): BaseCell {
        val player = requirePlayer()
        return BaseCell().apply {
            setTitle(StringIds.rankings)
            if (player.rank > 0) {
                setDescription(
                    stringResolver.getFormattedStringFromContext(session, StringIds.rankingPosition, stringResolver.formatNumberWithSeparator(player.rank.toLong()))
                )
            }
            setIcon(DrawableIds.rankings)
            isSelected = false
            setOnClick(Action {
                activity.getFragmentAt(3)?.findFragment(true)?.addFragment(PlayerRankingsFragment.newInstance(player.id))
                activity.selectTab(FragmentStackAdapter.getPositionForType(3))
            })
        }
    }

    /**
     * A null description leaves the cell's description untouched, while the empty string passed by
     * the initial list is set as is. The event shop, sapphire, emerald and gemstone hall builders
     * follow the same pattern with their own number and click target.
     */
    private fun createRubyItem(data: String?): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.ruby)
            setBadge(3)
            setIcon(DrawableIds.ruby)

            if (data != null) {
                setDescription(data)
            }

            setOnClick(Action { activity.openRubyStore() })
        }

    private fun createEventShopItem(data: String?): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.eventShop)
            setBadge(19)
            setIcon(DrawableIds.eventShop)

            if (data != null) {
                setDescription(data)
            }

            setOnClick(Action { activity.openEventShop() })
        }

    private fun createSapphireItem(data: String?): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.sapphire)
            setBadge(14)
            setIcon(DrawableIds.sapphire)

            if (data != null) {
                setDescription(data)
            }

            setOnClick(Action { activity.openSapphireStore() })
        }

    private fun createEmeraldItem(data: String?): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.emerald)
            setBadge(16)
            setIcon(DrawableIds.emerald)

            if (data != null) {
                setDescription(data)
            }

            setOnClick(Action { activity.openEmeraldStore() })
        }

    private fun createGemstoneHallItem(data: String?): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.gemstoneHall)
            setBadge(2)
            setIcon(DrawableIds.gemstoneHall)

            if (data != null) {
                setDescription(data)
            }

            setOnClick(Action { activity.openGemstoneHall() })
        }

    /**
     * Reads gold at build time, so the text only changes when this entry is rebuilt; the click
     * opens the gold shop with "drawer" as its argument.
     */
    private fun createGoldItem(): BaseCell {
        val gold = requirePlayer().gold.toLong()
        return BaseCell().apply {
            setTitle(StringIds.gold)
            setBadge(11)
            setIcon(DrawableIds.gold)
            setDescription(stringResolver.formatNumber(gold))
            setOnClick(Action { activity.openGoldShop("drawer") })
        }
    }

    /**
     * Picks one of four presentations by precedence: a vacation start date wins, then an attack
     * protection end reported by getProtectionState, then a first-habitat protection end that is
     * still ahead. With none of these, the generic protection title, description and icon remain.
     * The vacation branch reads the player's vacationStartDate directly, while getProtectionState
     * separately keeps only future dates.
     */
    private fun createProtectionItem(): BaseCell {
        val player = requirePlayer()
        val protectionState = getProtectionState()
        val vacationDate: BkDeviceDate? = player.vacationStartDate
        val habitatProtectionDate: BkDeviceDate? = player.firstHabitatEndDate
        var icon = DrawableIds.protection
        var title = stringResolver.getFormattedStringFromContext(activity, StringIds.protection)
        var description = stringResolver.getFormattedStringFromContext(activity, StringIds.protectionDescription)
        if (vacationDate != null) {
            title = stringResolver.getFormattedStringFromContext(activity, StringIds.protectionPrefix) + " - " + stringResolver.getFormattedStringFromContext(activity, StringIds.vacation)
            description = DateFormatter.format(activity, vacationDate)
            icon = DrawableIds.vacation
        } else if (protectionState.activeUntil != null) {
            title = stringResolver.getFormattedStringFromContext(activity, StringIds.protectionPrefix) + " - " + stringResolver.getFormattedStringFromContext(activity, StringIds.attackProtection)
            description = DateFormatter.format(activity, protectionState.activeUntil)
            icon = DrawableIds.attackProtection
        } else if (habitatProtectionDate != null && habitatProtectionDate.isInFuture) {
            title = stringResolver.getFormattedStringFromContext(activity, StringIds.protectionPrefix) + " - " + stringResolver.getFormattedStringFromContext(activity, StringIds.beginnerProtection)
            description = DateFormatter.format(activity, habitatProtectionDate)
            icon = DrawableIds.attackProtection
        }
        return BaseCell().apply {
            setBadge(8)
            setTitleText(title)
            setIcon(icon)
            setDescription(description)
            setOnClick(Action {
                activity.startActivity(
                    ModalActivity.IntentBuilder.from(activity).build(StatusFragment::class.java)
                )
            })
        }
    }

    private fun createFriendTasksItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.friendInviteTasks)
            setIcon(DrawableIds.friendInviteTasks)
            val count = session?.session?.database?.invitedFriends?.size ?: 0
            // Three text choices: 0 and 1 have their own strings, and any larger count is passed
            // into a formatted string. A missing session, database or list counts as 0.
            val description = when (count) {
                0 -> stringResolver.getFormattedStringFromContext(activity, StringIds.noFriendInvites)
                1 -> stringResolver.getFormattedStringFromContext(activity, StringIds.oneFriendInvite)
                else -> stringResolver.getFormattedStringFromContext(activity, StringIds.friendInvites, count)
            }
            setDescription(description)
            isSelected = false
            setOnClick(Action { activity.openFriendInviteTasks() })
        }

    /**
     * The description is the account manager's device id, or empty text when there is none.
     */
    private fun createSupportIdItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.supportId)
            setDescription(session?.accountManager?.deviceId ?: "")
            setIcon(DrawableIds.supportId)
            isSelected = false
            setOnClick(Action { openSupportIdScreen() })
        }

    private fun createGameOptionsItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.gameOptions)
            setIcon(DrawableIds.gameOptions)
            isSelected = false
            setOnClick(Action {
                activity.startActivity(
                    ModalActivity.IntentBuilder.from(activity).build(GameOptionsFragment::class.java)
                )
            })
        }

    private fun createOptionsHeader(): HeaderDrawerItem =
        HeaderDrawerItem().apply {
            setTitle(StringIds.optionsHeader)
        }

    /**
     * Counts ready gifts and ready events, each 0 without an event manager, and passes the gifts
     * and the remainder to formatRangePlain. Example: 2 gifts and 5 events give the pair (2, 3).
     * If fewer events than gifts were returned, the second value is negative.
     */
    private fun createMilitaryItem(): BaseCell {
        val player = requirePlayer()
        val gifts = session?.eventManager?.getReadyGifts(player)?.size ?: 0
        val battles = session?.eventManager?.getReadyEvents(player)?.size ?: 0
        val text = TextFormats.formatRangePlain(gifts, battles - gifts)
        return BaseCell().apply {
            setTitle(StringIds.military)
            setBadge(10)
            setIcon(DrawableIds.military)
            setDescription(text)
            setOnClick(Action { activity.openTasks() })
        }
    }

    /**
     * data is a gemstone count paired with the matching rank. Without a rank, a generic title and
     * an empty description are used. With one, the title is formatted from the rank's own
     * resource, and a progress line is added unless pointsNextLevel is -1. Example: count 1200
     * with pointsNextLevel 2000 fills rankProgress with "1200" and the separator-formatted 2000.
     * The click passes the same count, 0 when data was null.
     */
    private fun createGemstoneRankItem(data: Pair<Int, RankTable.Rank?>?): BaseCell {
        val gemstoneCount = data?.first ?: 0
        val currentRank = data?.second

        return BaseCell().apply {
            if (currentRank != null) {
                setTitleText(
                    stringResolver.getFormattedString(
                        activity,
                        currentRank.resourceName,
                        currentRank.name,
                        currentRank.points
                    )
                )
                setIcon(currentRank.iconRes)

                if (currentRank.pointsNextLevel != -1) {
                    setDescription(
                        stringResolver.getFormattedStringFromContext(session, StringIds.rankProgress, gemstoneCount.toString(), stringResolver.formatNumberWithSeparator(currentRank.pointsNextLevel.toLong()))
                    )
                }
            } else {
                setTitle(StringIds.gemstoneRanks)
                setIcon(DrawableIds.gemstoneRanks)
                setDescription("")
            }

            setBadge(21)
            setOnClick(Action { activity.openGemstoneRanking(gemstoneCount) })
        }
    }

    private fun createLegalNoticeItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.legalNotice)
            setIcon(DrawableIds.legalNotice)
            isSelected = false
            setOnClick(Action { activity.openLegalNotice() })
        }

    private fun createGemstoneHeader(): HeaderDrawerItem =
        HeaderDrawerItem().apply {
            setTitle(StringIds.gemstoneHeader)
        }

    /**
     * The default 0 leaves the description unset; updateNavigationDrawer supplies the wanted piece
     * count. A count of exactly 0 never sets a description, so a refresh to 0 replaces an earlier
     * number with an entry that has none.
     */
    private fun createHeroUpgradeItem(pieceCount: Int = 0): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.upgradePieces)
            setBadge(17)
            setIcon(DrawableIds.upgradePieces)
            if (pieceCount != 0) {
                setDescription(pieceCount.toString())
            }
            isSelected = false
            setOnClick(Action {
                activity.startActivity(
                    ModalActivity.IntentBuilder.from(activity).build(UpgradePiecesFragment::class.java)
                )
            })
        }

    private fun createGlobalForumItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.globalForum)
            setIcon(DrawableIds.globalForum)
            isSelected = false
            setOnClick(Action {
                AppSettingsOpener.open(
                    activity, GameSession2.getInstance().defaultValues.globalForumURL
                )
            })
        }

    /**
     * Points text, optionally extended with an offer hint. GoldShopHelper.getEventPriority turns
     * the cached products into a priority: 1 through 4 each pick a dedicated hint, 5, 6 and 7
     * share one, and any other value adds nothing. Example: priority 3 turns the
     * separator-formatted points into textWithDetail filled with the points and the offerHintThird
     * text.
     */
    private fun createRankItem(priceMap: Map<*, *>?): BaseCell {
        val player = requirePlayer()
        var points = stringResolver.formatNumberWithSeparator(player.points.toLong())
        val priceResource: Int? = when (GoldShopHelper.getEventPriority(priceMap)) {
            1 -> StringIds.offerHintFirst
            2 -> StringIds.offerHintSecond
            3 -> StringIds.offerHintThird
            4 -> StringIds.offerHintFourth
            5, 6, 7 -> StringIds.offerHint
            else -> null
        }

        if (priceResource != null) {
            val description = stringResolver.getFormattedStringFromContext(activity, priceResource)
            points = stringResolver.getFormattedStringFromContext(activity, StringIds.textWithDetail, points, description)
        }

        val item = CellTypeSecond().apply {
            setTitle(StringIds.points)
            setBadge(1)
            setIcon(DrawableIds.points)
            setDescription(points)
            setOnClick(Action { activity.openRankings("profile") })
        }
        return item
    }

    /**
     * The language name comes from Locale(world.language).displayName in the device's default
     * locale and is shown only when FlagResolver resolves an id other than its default, so a world
     * with the default flag shows just its name. The click goes through the activity's
     * worldSelectionLauncher, so the activity receives the modal's result.
     */
    private fun createWorldItem(world: BkServerWorld): BaseCell =
        BaseCell().apply {
            val flag = FlagResolver.resolveLanguageId(world.country, world.requiredCapabilities)
            if (flag != FlagResolver.defaultLanguageId) {
                setDescription(Locale(world.language).displayName)
            }
            setTitleText(world.name)
            setIcon(flag)
            this.isSelected = false
            setOnClick(Action {
                activity.worldSelectionLauncher.launch(
                    ModalActivity.IntentBuilder.from(activity).build(WorldSelectionFragment::class.java)
                )
            })
            setBadge(20)
        }

    /**
     * Description comes from achievementCounts: both zero gives the no-achievements text;
     * otherwise both numbers go into achievementsProgress, for example 4 and 10. The click shows
     * the achievements through refreshAchievements instead of starting an activity.
     */
    private fun createAchievementsItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.achievements)
            setBadge(15)
            setIcon(DrawableIds.achievements)
            setDescription(
                when {
                    achievementCounts.first == 0 && achievementCounts.second == 0 -> stringResolver.getFormattedStringFromContext(activity, StringIds.noAchievements)
                    else -> stringResolver.getFormattedStringFromContext(activity, StringIds.achievementsProgress, achievementCounts.first, achievementCounts.second)
                }
            )

            setOnClick(Action { refreshAchievements() })
        }

    /**
     * Adds an expiry line only when the session's nextUpdateDate is in the future; a past or null
     * date leaves just the title. Both build methods add or refresh this entry only for a non-null
     * account that is not expiring.
     */
    private fun createGuestAccountItem(): BaseCell {
        val date: BkDeviceDate? = requireSession().nextUpdateDate
        return BaseCell().apply {
            setTitle(StringIds.guestAccount)
            setBadge(13)
            setIcon(DrawableIds.guestAccount)
            setOnClick(Action {
                activity.startActivity(
                    ModalActivity.IntentBuilder.from(activity).build(GuestAccountFragment::class.java)
                )
            })

            if (date != null && date.isInFuture) {
                setDescription(stringResolver.getFormattedStringFromContext(activity, StringIds.guestAccountExpires, DateFormatter.format(activity, date)))
            }
        }
    }

    /**
     * subscribeOn(Schedulers.io()) puts the whole chain, including the database loads, on an io
     * thread. Text precedence: a gemstone hall upgrade whose completion is still ahead shows the
     * level of its building and the formatted completion; otherwise an existing hall shows its
     * level; otherwise the Maybe succeeds with an empty string. Without a session it completes
     * empty, and the subscriber in updateNavigationDrawer then never replaces the entry.
     */
    private fun getGemstoneHallSubstring(): Maybe<String> {
        val context = session?.session
        return if (context != null) {
            // Starts from the player's building id array and loads the matching buildings from the
            // database before picking the hall.
            Maybe.just(context.player.playerBuildingArray)
                .subscribeOn(Schedulers.io())
                .flatMap { habitatIds -> context.database.loadPlayerBuildings(*habitatIds) }
                .flatMap { playerBuildings ->
                    val hall = gameModel.globalBuildings.filterByIdentifierContains("GlobalGemstoneHall")
                    // Both the existing building and the upgrade are narrowed to the global
                    // buildings whose identifier contains "GlobalGemstoneHall"; only the first
                    // match of each is used.
                    val building = PlayerBuildingUtils.findFirstGlobalBuilding(playerBuildings, hall)
                    val upgrade = context.database
                        .getPlayerBuildingUpgrades(*context.player.playerBuildingUpgradeArray)
                        .attachBuildings(hall)
                        .firstOrNull() as PlayerBuildingUpgrade?
                    val upgradeBuilding = upgrade?.building
                    val completionDate = upgrade?.completeDate
                    var text: String? = null
                    if (upgradeBuilding != null && completionDate != null && completionDate.isInFuture) {
                        val remaining = DateFormatter.format(activity, completionDate)
                        text = stringResolver.getFormattedStringFromContext(activity, StringIds.gemstoneHallUpgrading, upgradeBuilding.level, remaining)
                    } else if (building != null) {
                        text = stringResolver.getFormattedStringFromContext(activity, StringIds.gemstoneHallLevel, building.level)
                    }
                    // Null text becomes an empty string, so a player without the hall still gets a
                    // success that clears the description.
                    Maybe.create<String> { emitter -> emitter.onSuccess(text ?: "") }
                }
        } else {
            Maybe.empty()
        }
    }

    /**
     * The description text is produced by the Player object itself from its castle, fortress and
     * city counts.
     */
    private fun createCastleOverviewItem(): BaseCell {
        val player = requirePlayer()
        val item = CellTypeSecond()
        return item.apply {
            setBadge(0)
            setTitle(StringIds.castles)
            setIcon(DrawableIds.castles)
            setDescription(player.getAmountOfCastlesAndFortressesAndCitiesString(activity))
            setOnClick(Action { activity.openCastleOverview() })
        }
    }

    private fun createHeroesHeader(): HeaderDrawerItem =
        HeaderDrawerItem().apply {
            setTitle(StringIds.heroesHeader)
        }

    /**
     * Uses the number of hero ids as the points value for the hero rank table, 0 when the list is
     * null. Title, icon and progress follow the same rules as createGemstoneRankItem, including no
     * progress line when pointsNextLevel is -1. There is no setBadge call here, so
     * updateNavigationDrawer never refreshes this entry.
     */
    private fun createHeroRanksItem(): BaseCell {
        val context = requireSession()
        val player = requirePlayer()
        val heroCount = player.heroIds?.size ?: 0
        val currentRank = context.database.heroRankTable.findRankForPoints(heroCount)
        return BaseCell().apply {
            if (currentRank != null) {
                setTitleText(
                    stringResolver.getFormattedString(
                        activity,
                        currentRank.resourceName,
                        currentRank.name,
                        currentRank.points
                    )
                )
                setIcon(currentRank.iconRes)

                if (currentRank.pointsNextLevel != -1) {
                    setDescription(
                        stringResolver.getFormattedStringFromContext(session, StringIds.rankProgress, heroCount.toString(), stringResolver.formatNumberWithSeparator(currentRank.pointsNextLevel.toLong()))
                    )
                }
            } else {
                setTitle(StringIds.heroRanks)
                setIcon(DrawableIds.heroes)
                setDescription("")
            }
            isSelected = false
            setOnClick(Action { activity.openHeroRanking(heroCount) })
        }
    }

    /**
     * observeOn(Schedulers.io()) moves the flatMap work, including the building load, onto an io
     * thread. Turning the loaded buildings into a count and rank is handed to
     * DrawerDelegateGemstoneRanksSubstring2, whose result is cast to the expected MaybeSource.
     * Without a session the Maybe completes empty and the entry is left as it is.
     */
    private fun getGemstoneRanksSubstring(): Maybe<Pair<Int, RankTable.Rank?>> {
        val context = session?.session
        return if (context != null) {
            Maybe.just(context.player.playerBuildingArray)
                .observeOn(Schedulers.io())
                .flatMap { habitatIds -> context.database.loadPlayerBuildings(*habitatIds) }
                .flatMap { buildings -> DrawerDelegateGemstoneRanksSubstring2(context, this).invoke(buildings) as io.reactivex.MaybeSource<Pair<Int, RankTable.Rank?>> }
        } else {
            Maybe.empty()
        }
    }

    /**
     * Shows how many habitat ids HighlightedHabitats holds for this session; the click uses the
     * activity's shared highlightedHabitatsAction instead of a new Action.
     */
    private fun createCastleBookmarksItem(): BaseCell {
        val context = requireSession()
        val count = HighlightedHabitats(context).highlightedHabitatIds.size
        return BaseCell().apply {
            setTitle(StringIds.bookmarks)
            setBadge(12)
            setIcon(DrawableIds.bookmarks)
            setDescription(count.toString())
            setOnClick(activity.highlightedHabitatsAction)
        }
    }

    private fun createHelpItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.help)
            setIcon(DrawableIds.help)
            this.isSelected = false
            setOnClick(Action { activity.showHelpDialog() })
        }

    /**
     * storeType selects which global store PlayerBuildingUtils.getLevelAndStorage examines; only
     * the second value of its pair, formatted with formatNumber, is emitted, and the level is
     * dropped. Work after observeOn runs on an io thread. An absent session yields an empty Maybe,
     * which leaves the existing entry unchanged.
     */
    private fun getGlobalStoreSubstring(storeType: Int): Maybe<String> {
        val context = session?.session
        return if (context != null) {
            Maybe.just(context.player.playerBuildingArray)
                .observeOn(Schedulers.io())
                .flatMap { habitatIds -> context.database.loadPlayerBuildings(*habitatIds) }
                .flatMap { playerBuildings ->
                    Maybe.just(stringResolver.formatNumber(PlayerBuildingUtils.getLevelAndStorage(playerBuildings, storeType).second.toLong()))
                }
        } else {
            Maybe.empty()
        }
    }

    private fun createFriendInviteItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.friendInvite)
            setIcon(DrawableIds.friendInvite)
            this.isSelected = false
            setOnClick(Action { activity.openFriendInvite() })
        }

    /**
     * A new Maybe is created on every read, and the count is read on the io scheduler. With no
     * file cache the count is 0. The result is shown on the notes entry built by
     * createResourceItem.
     */
    private val achievementCount: Maybe<Int>
        get() = Maybe.fromCallable { fileCache?.readNotes()?.size ?: 0 }
            .subscribeOn(Schedulers.io())

    /**
     * Appends, in order, the header, legal notice, social and help entries; callers decide whether
     * the section appears at all.
     */
    private fun addLegalItems(legalItems: MutableList<DrawerItem<*>>) {
        legalItems.add(createLegalHeader())
        legalItems.add(createLegalNoticeItem())
        legalItems.add(createSocialItem())
        legalItems.add(createHelpItem())
    }

    private fun createLegalHeader(): HeaderDrawerItem =
        HeaderDrawerItem().apply {
            setTitle(StringIds.legalHeader)
        }

    private fun createLogoutItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.logout)
            setIcon(DrawableIds.logout)
            setOnClick(Action { activity.logout() })
        }

    /**
     * Counts database heroes whose getStamina() value equals the player's id, then formats that
     * against the size of the game state's hero list. Example: 3 matching heroes and 12 in the
     * game state give formatRangePlain(3, 12).
     */
    private fun createHeroesItem(): BaseCell {
        val context = requireSession()
        val heroList = context.database.heroes.filter { it.getStamina() == context.player.id }
        val heroStateString = TextFormats.formatRangePlain(heroList.size, GameSession2.getInstance().gameState.heroes.size())
        return BaseCell().apply {
            setTitle(StringIds.heroes)
            setBadge(5)
            setIcon(DrawableIds.heroes)
            setDescription(heroStateString.toString())
            setOnClick(Action { openHeroes() })
        }
    }

    /**
     * Builds the mass action sections for the current player, keeps only MassAction entries and
     * drops those with sortKey 11. The description is doable over total, for example 4 doable out
     * of 9 remaining actions.
     */
    private fun createMassActionItem(): BaseCell {
        val actions = SectionFactory.buildSections(
            defaultValues,
            session?.session?.player
        ).filterIsInstance<MassAction>().filter { it.sortKey != 11 }

        val possibleActionsCount = actions.count { it.canBeDone() }

        return BaseCell().apply {
            setBadge(6)
            setTitle(StringIds.massActions)
            setIcon(DrawableIds.massActions)
            isSelected = false

            setDescription(
                stringResolver.getFormattedStringFromContext(
                    activity,
                    StringIds.massActionsProgress,
                    possibleActionsCount,
                    actions.size
                )
            )

            setOnClick(Action {
                activity.startActivity(
                    ModalActivity.IntentBuilder.from(activity).build(MassActionListFragment::class.java)
                )
            })
        }
    }

    /**
     * Inflates a fresh header layout on every read and fills in the world name through
     * getHeaderLayout; createNavigationDrawer assigns the result to the slider.
     */
    private val headerView: View?
        get() {
            val headerViewBinding = ViewUtils.inflateView(
                LayoutIds.drawerHeader,
                activity.layoutInflater,
                null,
                false
            ) as RelativeLayout
            return getHeaderLayout(headerViewBinding)
        }

    /**
     * successCount is formatted with formatNumber; the initial list passes 0 until
     * updateNavigationDrawer supplies the stored notes count. The click pushes a NotesListFragment
     * onto the stack at index 2 and selects the tab mapped to type 2.
     */
    private fun createResourceItem(successCount: Int): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.notes)
            setBadge(9)
            setDescription(stringResolver.formatNumber(successCount.toLong()))
            setIcon(DrawableIds.notes)
            setOnClick(Action {
                activity.getFragmentAt(2)?.findFragment(true)?.addFragment(NotesListFragment())
                activity.selectTab(FragmentStackAdapter.getPositionForType(2))
            })
        }

    private fun createFooterHeader(): HeaderDrawerItem =
        HeaderDrawerItem().apply {
            setTitle(StringIds.footerHeader)
        }

    private fun createAccountHeader(): HeaderDrawerItem =
        HeaderDrawerItem().apply {
            setTitle(StringIds.accountHeader)
        }

    private fun createActionsHeader(): HeaderDrawerItem =
        HeaderDrawerItem().apply {
            setTitle(StringIds.actionsHeader)
        }

    /**
     * Player name as title and separator-formatted points as description; the click opens this
     * player's profile on the index 3 stack, as the rankings entry does. updatePlayerProfile
     * refreshes this entry on its own.
     */
    private fun createPlayerProfileItem(): BaseCell {
        val player = requirePlayer()
        val nick = player.name
        val item = CellTypeFirst()
        return item.apply {
            setBadge(7)
            setTitleText(nick)
            setIcon(DrawableIds.profile)
            setDescription(stringResolver.getFormattedStringFromContext(activity, StringIds.playerScore, stringResolver.formatNumberWithSeparator(player.points.toLong())))
            setOnClick(Action {
                activity.getFragmentAt(3)?.findFragment(true)?.addFragment(PlayerProfileFragment.newInstance(player.id))
                activity.selectTab(FragmentStackAdapter.getPositionForType(3))
            })
        }
    }

    /**
     * Collects the player's protection dates into the presenter's status object. With no player,
     * isActivated is false, every date is null and the free-protection count is -1.
     */
    private fun getProtectionState(): VacationPresenter.ProtectionStatus {
        val player = session?.session?.player
        val isActivated = player != null && player.isOnVacation

        val protectionEndDate = player?.attackProtectionEnd
        val vacationStartDate = player?.vacationStartDate
        val actualHabitatProtectionDate = player?.firstHabitatEndDate
        val now = BkDeviceDate.now()

        // Only dates that still lie ahead are reported
        val actualProtectionDate = if (protectionEndDate == null || !protectionEndDate.after(now)) null else protectionEndDate
        // after() is strict, so a date equal to now is dropped as well; firstHabitatEndDate is
        // passed on without this filter.
        val actualVacationStartDate = if (vacationStartDate != null && vacationStartDate.after(now)) vacationStartDate else null

        return VacationPresenter.ProtectionStatus(
            actualProtectionDate,
            actualVacationStartDate,
            actualHabitatProtectionDate,
            isActivated,
            player?.numberOfFreeAttackProtectionsUsed ?: -1
        )
    }

    /**
     * The initial list passes only the localized tournaments title with an empty description;
     * updateNavigationDrawer rebuilds the entry with lock or running-tournament details. The click
     * pushes the tournament details page onto the index 3 stack.
     */
    private fun createTournamentItem(title: String, description: String = ""): BaseCell =
        BaseCell().apply {
            setBadge(18)
            setTitleText(title)
            setIcon(DrawableIds.tournaments)
            this.isSelected = false
            setDescription(description)
            setOnClick(Action {
                activity.getFragmentAt(3)?.findFragment(true)?.addFragment(TournamentDetailsFragment())
                activity.selectTab(FragmentStackAdapter.getPositionForType(3))
            })
        }

    private fun createSupportItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.support)
            setIcon(DrawableIds.support)
            setOnClick(Action { activity.openSupport() })
            this.isSelected = false
        }

    private fun createSocialItem(): BaseCell =
        BaseCell().apply {
            setTitle(StringIds.social)
            setIcon(DrawableIds.social)
            this.isSelected = false
            setOnClick(Action { activity.openMessages() })
        }

    /**
     * Writes the world name and a leading flag drawable into an inflated header. With no view, no
     * matching TextView or no selected world, nothing changes; the view is returned as given
     * either way, so callers can use the result directly.
     */
    private fun getHeaderLayout(view: View?): View? {
        val worldName: TextView? = view?.findViewById(ViewIds.worldName)
        val world: BkServerWorld? = activity.gameApplication?.worlds?.selectedWorld
        if (worldName != null && world != null) {
            worldName.text = world.name
            val flag = FlagResolver.resolveLanguageId(world.country, world.requiredCapabilities)
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(worldName, ContextCompat.getDrawable(activity, flag), null, null, null)
        }
        return view
    }

    /**
     * Replaces only the profile entry, identifier 7, for callers that know only player data
     * changed.
     */
    fun updatePlayerProfile() {
        if (session != null) {
            drawerSlider.updateItemAtPosition(createPlayerProfileItem(), drawerSlider.getPositionByIdentifier(7L))
        }
    }

    /**
     * Releases what this object registered: pending Rx subscriptions, the drawer listener and the
     * billing manager reference. If createNavigationDrawer runs again afterwards, it adds the
     * listener again.
     */
    fun attachDisposables() {
        DisposableUtils.dispose(disposables)
        drawerLayout.removeDrawerListener(drawerListener)
        paymentManager = null
    }

    /**
     * Rebuilds entries in place: each new item replaces the slot found by getPositionByIdentifier
     * with its builder's setBadge number. Synchronous entries are replaced at once; the gemstone
     * hall, store, gemstone rank, event building, event shop and notes entries are replaced later
     * on the main thread when their Maybe succeeds, and a failure only prints its stack trace.
     * Entries without a badge number, such as rankings and hero ranks, are not refreshed here.
     */
    fun updateNavigationDrawer() {
        if (session?.session?.isConnected() != true) return

        // Reads the current defaults from GameSession2 on every refresh, instead of using the values
        // captured when this object was built.
        val defaultValues = GameSession2.getInstance().defaultValues

        // Updates the world name and flag on the existing header view instead of inflating a new
        // one.
        getHeaderLayout(drawerSlider.headerView)

        drawerSlider.updateItemAtPosition(createPlayerProfileItem(), drawerSlider.getPositionByIdentifier(7L))
        drawerSlider.updateItemAtPosition(createCastleOverviewItem(), drawerSlider.getPositionByIdentifier(0L))
        drawerSlider.updateItemAtPosition(createRankItem(paymentManager?.cachedInappProducts), drawerSlider.getPositionByIdentifier(1L))
        // Each feature-gated async block adds its subscription to disposables so attachDisposables
        // can cancel it. A refresh started while an earlier one is still loading adds another
        // subscription beside the earlier one.
        if (defaultValues.featureGemstoneHall) {
            DisposableUtils.requireNotNull(disposables)
            disposables.add(getGemstoneHallSubstring().observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    drawerSlider.updateItemAtPosition(createGemstoneHallItem(data), drawerSlider.getPositionByIdentifier(2L))
                }, { e: Throwable -> e.printStackTrace() }))
        }
        if (defaultValues.featureRuby) {
            DisposableUtils.requireNotNull(disposables)
            disposables.add(getGlobalStoreSubstring(8).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    drawerSlider.updateItemAtPosition(createRubyItem(data), drawerSlider.getPositionByIdentifier(3L))
                }, { e: Throwable -> e.printStackTrace() }))
        }
        if (defaultValues.featureSapphire) {
            DisposableUtils.requireNotNull(disposables)
            disposables.add(getGlobalStoreSubstring(10).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    drawerSlider.updateItemAtPosition(createSapphireItem(data), drawerSlider.getPositionByIdentifier(14L))
                }, { e: Throwable -> e.printStackTrace() }))
        }
        if (defaultValues.featureEmerald) {
            DisposableUtils.requireNotNull(disposables)
            disposables.add(getGlobalStoreSubstring(11).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    drawerSlider.updateItemAtPosition(createEmeraldItem(data), drawerSlider.getPositionByIdentifier(16L))
                }, { e: Throwable -> e.printStackTrace() }))
        }
        if (defaultValues.featureGemstoneRanks) {
            DisposableUtils.requireNotNull(disposables)
            disposables.add(getGemstoneRanksSubstring().observeOn(AndroidSchedulers.mainThread())
                .subscribe({ gemstoneRanks ->
                    drawerSlider.updateItemAtPosition(createGemstoneRankItem(gemstoneRanks), drawerSlider.getPositionByIdentifier(21L))
                }, { e: Throwable -> e.printStackTrace() }))
        }
        // Needs both flags, while createNavigationDrawer adds the entry with featureEventBuilding
        // alone; with only that flag the entry keeps its empty initial description.
        if (defaultValues.featureEventBuilding && defaultValues.featureEventBuildingTreasuryLevel) {
            DisposableUtils.requireNotNull(disposables)
            disposables.add(getGlobalStoreSubstring(9).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if (data != null) {
                        drawerSlider.updateItemAtPosition(createEventBuildingItem(data), drawerSlider.getPositionByIdentifier(4L))
                    }
                }, { e: Throwable -> e.printStackTrace() }))
        }
        if (defaultValues.featureEventShop) {
            DisposableUtils.requireNotNull(disposables)
            disposables.add(getGlobalStoreSubstring(12).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    drawerSlider.updateItemAtPosition(createEventShopItem(data), drawerSlider.getPositionByIdentifier(19L))
                }, { e: Throwable -> e.printStackTrace() }))
        }
        // The heroes entry is refreshed synchronously; the upgrade piece count is the size of
        // UpgradePiecesCalculator's wantedPieces, computed with the modifier operator from the
        // current battle system values.
        if (defaultValues.featureHeroes) {
            drawerSlider.updateItemAtPosition(createHeroesItem(), drawerSlider.getPositionByIdentifier(5L))
            if (defaultValues.featureHeroUpgradePieces) {
                val context = session.session
                val pieces = UpgradePiecesCalculator(
                    context, gameModel, context.database.heroPieces, defaultValues.battleSystemValues.modifierOperator
                ).wantedPieces.size()
                drawerSlider.updateItemAtPosition(createHeroUpgradeItem(pieces), drawerSlider.getPositionByIdentifier(17L))
            }
        }
        // Only the first active tournament is considered. Without one, or when its end date has no
        // time remaining, the entry shows the plain title and the no-active-tournament text.
        if (defaultValues.featurePlayerTournaments) {
            val tournaments = session.session.database.activePlayerTournaments.filterIsInstance<BkActiveTournament>()
            val tournament = tournaments.firstOrNull()
            var title = stringResolver.getFormattedStringFromContext(session, StringIds.tournaments)
            var description = stringResolver.getFormattedStringFromContext(session, StringIds.noActiveTournament)
            val hasRemaining = tournament?.endDate?.hasRemaining() ?: false
            if (tournament != null && hasRemaining) {
                val gameStart = session.session.player.creationDate
                // Participation opens a fixed number of seconds after the player's creation date.
                // Example: creation at T ms and playerTournamentParticipationSeconds 86400 give T
                // + 86,400,000 ms; while that lies ahead, the title gains the warning icon and the
                // description names the opening date. A null creation date means no lock.
                val openDate = if (gameStart != null) BkDeviceDate.fromMillis(
                    gameStart.time + TimeUnit.SECONDS.toMillis(
                        defaultValues.playerTournamentParticipationSeconds.toLong()
                    )
                ) else null
                val lockedUntil = openDate != null && openDate.isInFuture
                if (lockedUntil) {
                    title = stringResolver.getFormattedStringFromContext(session, StringIds.titleWithIcon, stringResolver.getFormattedStringFromContext(session, StringIds.tournaments), "⚠")
                }
                if (lockedUntil && openDate != null) {
                    description = stringResolver.getFormattedStringFromContext(session, StringIds.tournamentOpensAt, DateFormatter.format(activity, openDate))
                } else {
                    // When not locked: the translated tournament name with its formatted end date
                    // if the end is still ahead, the name alone otherwise, and the default text if
                    // no translation is found.
                    val name = session.session.textProvider.getTranslation(session, tournament.titleLocKey)
                    val end = tournament.endDate
                    if (name != null && end != null && end.isInFuture) {
                        description = stringResolver.getFormattedStringFromContext(session, StringIds.textWithDetail, name, DateFormatter.format(activity, end))
                    } else if (name != null) {
                        description = name.toString()
                    }
                }
            }
            drawerSlider.updateItemAtPosition(createTournamentItem(title, description), drawerSlider.getPositionByIdentifier(18L))
        }

        // Registers the achievement callback on every refresh, whether or not the achievements
        // entry was added to the list.
        attachAchievementsListener { updateAchievementsItem() }

        val account = session.accountManager?.account
        // Same condition as when the list was built, so the guest entry is replaced only while the
        // account still qualifies.
        if (defaultValues.featureGuestAccount && account != null && !account.isExpiring) {
            drawerSlider.updateItemAtPosition(createGuestAccountItem(), drawerSlider.getPositionByIdentifier(13L))
        }
        drawerSlider.updateItemAtPosition(createProtectionItem(), drawerSlider.getPositionByIdentifier(8L))
        drawerSlider.updateItemAtPosition(createMilitaryItem(), drawerSlider.getPositionByIdentifier(10L))
        if (defaultValues.featureCastleBookmarks) {
            drawerSlider.updateItemAtPosition(createCastleBookmarksItem(), drawerSlider.getPositionByIdentifier(12L))
        }

        // The notes count arrives through achievementCount, read on an io thread and applied here
        // on the main thread.
        DisposableUtils.requireNotNull(disposables)
        disposables.add(achievementCount
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ successCount: Int ->
                drawerSlider.updateItemAtPosition(createResourceItem(successCount), drawerSlider.getPositionByIdentifier(9L))
            }, { e: Throwable -> e.printStackTrace() }))

        // Replaced whenever a world is selected, without the feature and account checks that
        // decide whether createNavigationDrawer adds it.
        val world = activity.gameApplication?.worlds?.selectedWorld
        world?.let { drawerSlider.updateItemAtPosition(createWorldItem(it), drawerSlider.getPositionByIdentifier(20L)) }

        drawerSlider.updateItemAtPosition(createGoldItem(), drawerSlider.getPositionByIdentifier(11L))
    }

    /**
     * Assembles the whole drawer in display order. Entries whose text needs async loading start
     * with empty or zero placeholders and get real values from updateNavigationDrawer, which the
     * drawer listener triggers when the closed drawer starts opening. Section headers are added
     * only when their section can contain entries.
     */
    fun createNavigationDrawer() {
        if (session?.session?.isConnected() != true) return

        val items = LinkedList<DrawerItem<*>>()
        drawerSlider.headerView = headerView
        items.add(createPlayerProfileItem())
        items.add(createCastleOverviewItem())
        items.add(createPlayerItem())
        items.add(createRankItem(paymentManager?.cachedInappProducts))
        // The gemstone header appears when any of these six features is on.
        if (defaultValues.featureGemstoneHall || defaultValues.featureRuby || defaultValues.featureSapphire || defaultValues.featureEmerald
            || defaultValues.featureEventBuilding || defaultValues.featureEventShop
        ) {
            items.add(createGemstoneHeader())
        }
        if (defaultValues.featureGemstoneHall) {
            items.add(createGemstoneHallItem(""))
        }
        if (defaultValues.featureRuby) {
            items.add(createRubyItem(""))
        }
        if (defaultValues.featureSapphire) {
            items.add(createSapphireItem(""))
        }
        if (defaultValues.featureEmerald) {
            items.add(createEmeraldItem(""))
        }
        if (defaultValues.featureGemstoneRanks) {
            // Built from the activity's gemstoneRank() value here, not from the async loader used
            // on refresh.
            items.add(createGemstoneRankItem(activity.gemstoneRank()))
        }
        if (defaultValues.featureEventBuilding) {
            items.add(createEventBuildingItem())
        }
        if (defaultValues.featureEventShop) {
            items.add(createEventShopItem(""))
        }
        if (defaultValues.featureHeroes) {
            items.add(createHeroesHeader())
            items.add(createHeroesItem())
            if (defaultValues.featureHeroRanks) items.add(createHeroRanksItem())
            if (defaultValues.featureHeroUpgradePieces) items.add(createHeroUpgradeItem())
        }
        items.add(createActionsHeader())
        if (defaultValues.featurePlayerTournaments) {
            items.add(createTournamentItem(stringResolver.getFormattedStringFromContext(activity, StringIds.tournaments)))
        }
        items.add(createMassActionItem())
        items.add(createMilitaryItem())
        items.add(createResourceItem(0))
        if (defaultValues.featureCastleBookmarks) {
            items.add(createCastleBookmarksItem())
        }
        // Achievements need Google Play services; without them neither the entry nor the unlock
        // callback is set up here.
        if (GoogleErrorChecker.isPlayServicesAvailable(activity)) {
            items.add(createAchievementsItem())
            attachAchievementsListener { updateAchievementsItem() }
        }
        items.add(createAccountHeader())
        items.add(createProtectionItem())
        val account = session.accountManager?.account
        if (defaultValues.featureGuestAccount && account != null && !account.isExpiring) {
            items.add(createGuestAccountItem())
        }
        val world = activity.gameApplication?.worlds?.selectedWorld
        // The world changer needs the feature flag, a non-expiring account and a selected world.
        if (defaultValues.featureWorldChangerMobile && account != null && !account.isExpiring && world != null) {
            items.add(createWorldItem(world))
        }
        items.add(createGameOptionsItem())
        items.add(createOptionsHeader())
        items.add(createGoldItem())
        items.add(createSupportItem())
        // The support id entry needs account type 0; the global forum entry below accepts any type
        // except 4 and also needs a non-expiring account.
        if (defaultValues.featureSupportIDView && account != null && account.type == 0) {
            items.add(createSupportIdItem())
        }
        if (account != null && !account.isExpiring && defaultValues.featureGlobalForum && account.type != 4) {
            items.add(createGlobalForumItem())
        }
        // Friend invite tasks take precedence; the plain invite entry is used only when tasks are
        // off.
        if (defaultValues.featureFriendInviteTasks) {
            items.add(createFriendTasksItem())
        } else if (defaultValues.featureFriendInvite) {
            items.add(createFriendInviteItem())
        }
        if (defaultValues.featureShowLegalInformation) {
            addLegalItems(items)
        }
        items.add(createFooterHeader())
        items.add(createLogoutItem())
        // Registered here and removed in attachDisposables, so the two must run in that order to
        // leave no listener behind.
        drawerLayout.addDrawerListener(drawerListener)
        // -1 leaves no entry highlighted.
        drawerSlider.selectedItemPosition = -1
        // Closes the drawer before running the Action found in the item's tag, and reports the
        // click as handled only when the tag is an Action; any other tag makes the listener return
        // false.
        drawerSlider.onDrawerItemClickListener = { _, item, _ ->
            val tag = item.tag
            closeDrawer()
            if (tag is Action) {
                tag.call()
                true
            } else {
                false
            }
        }
        // Replaces the adapter's contents with the new list, then lets the activity set up its
        // navigation icon.
        drawerSlider.itemAdapter.setNewList(items)
        activity.setupNavigationIcon()
    }

    /**
     * Asks the session's achievements object to report unlock counts through the activity's
     * handler. The callback stores the counts, cast to a pair of ints, before running the given
     * action, so the action reads the new values. Nothing happens without a session.
     */
    private fun attachAchievementsListener(achievementsReceivedAction: () -> Unit) {
        session?.session?.achievements?.reportUnlock(activity.achievementHandler) { counts ->
            achievementCounts = counts as Pair<Int, Int>
            achievementsReceivedAction()
        }
    }

    private fun openSupportIdScreen() {
        activity.startActivity(
            ModalActivity.IntentBuilder.from(activity).build(SupportIdFragment::class.java)
        )
    }

    /**
     * Opened through lordDetailLauncher rather than startActivity, so the activity receives the
     * modal's result.
     */
    private fun openHeroes() {
        activity.lordDetailLauncher.launch(
            ModalActivity.IntentBuilder.from(activity).build(LordOverviewFragment::class.java)
        )
    }

    /**
     * Shows the achievements through the session's achievements object; does nothing without a
     * session.
     */
    private fun refreshAchievements() {
        session?.session?.achievements?.showAchievements(activity, activity.achievementHandler)
    }

    /**
     * Rebuilds the achievements entry, identifier 15, from the current achievementCounts.
     */
    internal fun updateAchievementsItem() {
        drawerSlider.updateItemAtPosition(createAchievementsItem(), drawerSlider.getPositionByIdentifier(15L))
    }

    fun isDrawerOpen(): Boolean = drawerLayout.isOpen

    /**
     * Opening a closed drawer passes through the settling state, so the listener refreshes the
     * entries as it opens.
     */
    fun resumeDrawer() {
        drawerLayout.open()
    }

    /**
     * The item click listener also calls this before each action runs.
     */
    fun closeDrawer() {
        drawerLayout.close()
    }

    /** The toolbar's navigation button: closes an open drawer, else opens it. */
    fun toggle() {
        if (drawerLayout.isOpen) drawerLayout.close() else drawerLayout.open()
    }

    companion object
}
