/*
 * Models a server-defined hero as an upgradable building that also carries travel time, client
 * info, piece costs, talents, quality and skill settings. Its extracted fields are filled by the
 * matching extractor and written back by toPlist under the same keys. Name and icon ids are
 * resolved lazily through ResourceManager, keyed by the identifier and by primaryKeyGroup. The
 * upgrade helpers follow upgradeToArray to a linked hero in the game state and check the player's
 * pieces against that hero's build cost.
 */
package com.dorrefen.bk.model.server

import android.util.SparseIntArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HeroUpgrade
import com.dorrefen.bk.model.HeroUpgradeList
import com.dorrefen.bk.model.PlistConvertible
import galvodex.Extract
import plist.toPlistArray
import plist.toPlistDictionary
import app.support.DrawableIds
import app.support.StringIds

class Hero : AbstractUpgradableBuildingModelObject() {

	companion object {

	}

	@Extract
	var travelDuration: Int = -1

	@Extract
	@JvmField
	var clientInfo: ClientInfo = ClientInfo()

	@Extract
	var buildPieceDictionary: SparseIntArray = SparseIntArray(0)

	@Extract
	var talents: IntArray = IntArray(0)

	@Extract
	var quality: String = ""

	@Extract
	@JvmField
	var skillConfigurations: Array<SkillConfigurations> = arrayOf()

	private var iconId: Int = -1

	private var m_pieceIconId: Int = -1

	// the part of the identifier after "Hero"
	private val heroNameSuffix: String
		get() {
			// Only the text between the first and second "Hero" is kept: for example "HeroKnight"
			// gives "Knight", and an identifier without "Hero" gives "".
			val strings = (identifier ?: "").split("Hero")
			return if (strings.size > 1) strings[1] else ""
		}

	// primary key rounded down to its hundred, 1 for keys below 100
	val primaryKeyGroup: Int
		get() = if (primaryKey >= 100) (primaryKey / 100) * 100 else 1

	/**
	 * Both icon ids start at -1, so the hero counts as ready only after loadResources has run.
	 */
	override fun isReady(): Boolean {
		return super.isReady()
				&& iconId != -1
				&& m_pieceIconId != -1
	}

	/** The buildings' initialize (super) leaves out loadResources, which looks up the hero's name and pictures. */
	override fun initialize() {
		super.initialize()
		loadResources()
	}

	override fun loadResources() {
		super.loadResources()
		val resourceManager = ResourceManager.getInstance()
		val resourceName = resourceManager.getProcessedString(heroNameSuffix)
		// The name is looked up by group rather than by identifier, so keys 300 through 399 all
		// share the string "bk_server_hero_300".
		nameResId = resourceManager.getStringIdOrDefault("bk_server_hero_" + primaryKeyGroup, StringIds.heroNamePlaceholder)
		setResolvedValue(resourceManager.getDrawableIdOrDefault(identifier, DrawableIds.heroPlaceholder))
		iconId = resourceManager.getDrawableIdOrDefault("map_" + identifier + "_icon", DrawableIds.heroMapIconPlaceholder)
		// The piece icon uses the processed name suffix, while the main picture and map icon use
		// the full identifier.
		m_pieceIconId = resourceManager.getDrawableIdOrDefault("hero_piece_" + resourceName, DrawableIds.heroPiecePlaceholder)
	}

	/**
	 * String id of the hero's description, looked up by group like the name
	 * ("bk_server_hero_<group>_description"); the fallback text when there is none.
	 */
	fun description(): Int = ResourceManager.getInstance()
			.getStringIdOrDefault("bk_server_hero_" + primaryKeyGroup + "_description", StringIds.FALLBACK_TEXT)

	fun getIconId(): Int {
		if (!isReady()) {
			// Loads resources lazily on first access, so callers do not need to call initialize
			// beforehand.
			loadResources()
		}
		return iconId
	}

	fun getLinkedHero(): Hero? {
		// Only the first upgrade target is followed; null when there are no upgrades, the array is
		// null or empty, or the id is not among the game state's heroes.
		val heroIds = upgradeToArray
		val heroId = heroIds?.firstOrNull()
		return if (hasNoUpgrades() || heroId == null) {
			null
		} else {
			GameSession2.getInstance().getGameState().heroes.findById(heroId) as Hero?
		}
	}

	fun getHeroForUpgrade(pHeroUpgrade: HeroUpgradeList?): Hero? {
		// With no queued upgrade this hero's own link is used; otherwise the link of the queued
		// upgrade's hero, which is null when that hero is null.
		val upgrade = pHeroUpgrade?.firstOrNull() as HeroUpgrade?
		return if (upgrade == null) {
			getLinkedHero()
		} else {
			upgrade.hero?.getLinkedHero()
		}
	}

	/**
	 * All-or-nothing check: every required piece must appear in the player's list with at least
	 * the needed amount. For example, needing 10 of piece 7 while holding 8 returns false. An
	 * empty cost returns true, and a null list with any cost returns false.
	 */
	fun hasEnoughPieces(pHeroPieces: List<BkServerPlayerHeroPieces>?): Boolean {
		var stillEnough = true
		val len = buildPieceDictionary.size()

		// go through all pieces needed to build the hero
		for (i in 0 until len) {
			val heroPiece = buildPieceDictionary.keyAt(i)
			var pieceAmountPlayer: Int? = null
			if (pHeroPieces != null) {
				// Only the first entry for a piece id is counted; duplicates are ignored.
				val bkServerPlayerHeroPieces = pHeroPieces.firstOrNull { it.heroPiece == heroPiece }
				if (bkServerPlayerHeroPieces != null) {
					pieceAmountPlayer = bkServerPlayerHeroPieces.amount
				}
			}
			val pieceAmountNeeded = buildPieceDictionary.valueAt(i)

			if (pieceAmountPlayer == null || pieceAmountNeeded > pieceAmountPlayer) {
				stillEnough = false
				break
			}
		}
		return stillEnough
	}

	/** True when an upgrade in the queue is for this hero's line (its hero has the same primary key group). */
	fun isQueued(queue: HeroUpgradeList?): Boolean =
		queue?.any { (it as HeroUpgrade).hero.primaryKeyGroup == primaryKeyGroup } ?: false

	fun hasBuiltUpgrade(pHeroUpgrade: HeroUpgradeList?): Boolean {
		// False for a null or empty list; otherwise true only when the first upgrade's hero has no
		// further upgrades.
		val upgrade = pHeroUpgrade?.firstOrNull() as HeroUpgrade?
		return upgrade?.hero?.hasNoUpgrades() == true
	}

	override fun toPlist(): NSObject {
		// Keys match those read by the extractor, so the output can be extracted again.
		val rootNSDictionary = super.toPlist() as NSDictionary
		rootNSDictionary.put("travelDuration", NSObject.wrap(travelDuration))
		rootNSDictionary.put("clientInfo", clientInfo.toPlist())
		rootNSDictionary.put("buildPieceDictionary", buildPieceDictionary.toPlistDictionary())
		rootNSDictionary.put("talents", NSObject.wrap(talents))
		rootNSDictionary.put("quality", NSObject.wrap(quality))
		rootNSDictionary.put("skillConfigurations", skillConfigurations.toPlistArray())
		return rootNSDictionary
	}

	fun canUpgradeWithPieces(pUpgrade: HeroUpgradeList?, pCharacterPieces: List<BkServerPlayerHeroPieces>?): Boolean {
		val hero = getHeroForUpgrade(pUpgrade)
		// Because && binds tighter than ||, this reads ((not built and hero found) or no upgrades)
		// and hero found and that hero has enough pieces. The pieces are checked against the
		// target hero's cost, not this hero's.
		return (!hasBuiltUpgrade(pUpgrade) && hero != null || hasNoUpgrades())
			&& hero != null && hero.hasEnoughPieces(pCharacterPieces)
	}

	class ClientInfo : PlistConvertible {

		@Extract
		var originCountry: String = ""

		@Extract
		var type: String = ""

		fun getHeroType(): Int {
			val resourceManager = ResourceManager.getInstance()
			// "landlord" in any letter case maps to its own key; every other type is used as its
			// own key.
			val typeKey = if (type.equals("landlord", true)) "hero_type_landlord" else type
			return resourceManager.getStringId(
					resourceManager.getProcessedString(typeKey))
		}

		override fun toPlist(): NSObject {
			val rootNSDictionary = NSDictionary()
			rootNSDictionary.put("originCountry", originCountry)
			rootNSDictionary.put("type", type)
			return rootNSDictionary
		}
	}

	class SkillConfigurations : PlistConvertible {

		@Extract
		var skill: Int = -1

		@Extract
		var duration: Int = -1

		@Extract
		var cooldown: Int = -1

		override fun toPlist(): NSObject {
			val rootNSDictionary = NSDictionary()
			rootNSDictionary.put("skill", skill)
			rootNSDictionary.put("duration", duration)
			rootNSDictionary.put("cooldown", cooldown)
			return rootNSDictionary
		}
	}
}
