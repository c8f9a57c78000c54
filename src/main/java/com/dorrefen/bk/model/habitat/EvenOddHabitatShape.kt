/*
 * Describes the habitat kind for screens and the map. It supplies the string and drawable ids for
 * its titles, texts and icons, and returns 0 instead of an id for the actions it gives no text or
 * icon. It also draws its map marker as two crossed bars. Whether the architect is allowed is read
 * from the current session's default values on every call rather than fixed here.
 */
package com.dorrefen.bk.model.habitat

import android.graphics.Path
import com.dorrefen.bk.model.GameSession2
import app.support.DrawableIds
import app.support.StringIds

class EvenOddHabitatShape : HabitatResources() {

    override fun requirementTitleRes(): Int = StringIds.habitatRequirementTitle

    override fun smallIconRes(): Int = DrawableIds.habitatIconSmall

    override fun unitsTitleRes(): Int = StringIds.habitatUnitsTitle

    /**
     * The return type is Nothing?, so this method and getExpansionName can only ever return null.
     */
    override fun getConstructionName(): Nothing? = null

    override fun tutorialTitleRes(): Int = StringIds.habitatTutorialTitle

    override fun iconRes(): Int = DrawableIds.habitatIcon

    override fun unitsTextRes(): Int = StringIds.habitatUnitsText

    override fun buildingsTitleRes(): Int = StringIds.habitatBuildingsTitle

    override fun shortDescriptionRes(): Int = StringIds.habitatShortDescription

    override fun descriptionRes(): Int = StringIds.habitatDescription

    override fun limitReachedTitleRes(): Int = StringIds.habitatLimitReachedTitle

    /**
     * This override, like the others that return 0, supplies no resource id for its slot.
     */
    override fun conquestDescriptionRes(): Int = 0

    override fun tutorialTextRes(): Int = StringIds.habitatTutorialText

    override fun getExpansionName(): Nothing? = null

    override fun notificationTitleRes(): Int = StringIds.habitatNotificationTitle

    override fun unitIconRes(): Int = DrawableIds.habitatUnitIcon

    override fun conquestIconRes(): Int = 0

    override fun renameDescriptionRes(): Int = 0

    override fun nameRes(): Int = StringIds.habitatName

    override fun helpTextRes(): Int = StringIds.habitatHelpText

    override fun upgradeDescriptionRes(): Int = StringIds.habitatUpgradeDescription

    override fun overlayRes(): Int = DrawableIds.habitatOverlay

    override fun relocateTitleRes(): Int = 0

    override fun transitDescriptionRes(): Int = 0

    override fun conquestTitleRes(): Int = 0

    override fun headerImageRes(): Int = DrawableIds.habitatHeader

    override fun pointsDescriptionRes(): Int = StringIds.habitatPointsDescription

    override fun upgradeConfirmRes(): Int = StringIds.habitatUpgradeConfirm

    override fun foundSuccessRes(): Int = 0

    override fun buildingsTextRes(): Int = StringIds.habitatBuildingsText

    override fun upgradeHintRes(): Int = 0

    override fun infoTitleRes(): Int = StringIds.habitatInfoTitle

    override fun limitReachedTextRes(): Int = StringIds.habitatLimitReachedText

    override fun upgradeFailedRes(): Int = StringIds.habitatUpgradeFailed

    override fun foundIconRes(): Int = 0

    override fun transitTitleRes(): Int = 0

    /**
     * Reads the session singleton each time, so a change in its default values shows up on the
     * next call.
     */
    override fun allowsArchitect(): Boolean = GameSession2.getInstance().defaultValues.featureArchitectMetropolis

    override fun relocateIconRes(): Int = 0

    override fun foundTitleRes(): Int = 0

    override fun abandonTitleRes(): Int = 0

    override fun upgradeTitleRes(): Int = StringIds.habitatUpgradeTitle

    override fun pluralNameRes(): Int = StringIds.habitatPluralName

    override fun notificationTextRes(): Int = StringIds.habitatNotificationText

    override fun mapIconSelectedRes(): Int = DrawableIds.habitatMapIconSelected

    override fun abandonIconRes(): Int = 0

    override fun abandonDescriptionRes(): Int = 0

    override fun helpTitleRes(): Int = StringIds.habitatHelpTitle

    override fun upgradeHintTitleRes(): Int = 0

    /**
     * Same angle as the city and metropolis styles.
     */
    override fun getAngle(): Int = 45

    override fun renameTitleRes(): Int = 0

    override fun requirementTextRes(): Int = StringIds.habitatRequirementText

    override fun backgroundRes(): Int = DrawableIds.habitatBackground

    override fun foundDescriptionRes(): Int = 0

    override fun upgradeImageRes(): Int = DrawableIds.habitatUpgradeImage

    override fun mapIconRes(): Int = DrawableIds.habitatMapIcon

    override fun conquestSuccessRes(): Int = 0

    override fun infoTextRes(): Int = StringIds.habitatInfoText

    override fun pointsLabelRes(): Int = StringIds.habitatPointsLabel

    override fun relocateDescriptionRes(): Int = 0

    override fun buildingIconRes(): Int = DrawableIds.habitatBuildingIcon

    override fun upgradeSuccessRes(): Int = StringIds.habitatUpgradeSuccess

    override fun badgeRes(): Int = DrawableIds.habitatBadge

    override fun listIconRes(): Int = DrawableIds.habitatListIcon

    // Two crossed slanted bars; the even-odd fill leaves their overlap hollow.
    override fun addToPath(habitatPath: Path, centerX: Float, centerY: Float) {
        // The fill type belongs to the whole Path, so it also governs any shapes the caller has
        // already added, or adds later, to the same path.
        habitatPath.fillType = Path.FillType.EVEN_ODD
        // First bar, traced with the center at (0,0): its top edge runs from x -0.7 to -0.3 at y
        // -0.5, and its bottom edge from 0.3 to 0.7 at y 0.5. It therefore slants down to the
        // right inside a box 1.4 wide and 1 tall.
        habitatPath.moveTo(centerX - .5f - .2f, centerY - .5f)
        habitatPath.lineTo(centerX - .5f + .2f, centerY - .5f)
        habitatPath.lineTo(centerX + .5f + .2f, centerY + .5f)
        habitatPath.lineTo(centerX + .5f - .2f, centerY + .5f)
        // This line returns to the start point to close the first contour, because the moveTo that
        // follows begins a new contour and the close() at the end applies only to the second bar.
        habitatPath.lineTo(centerX - .5f - .2f, centerY - .5f)
        // The second bar mirrors the first: its top edge runs from 0.3 to 0.7, and its bottom edge
        // from -0.7 to -0.3.
        habitatPath.moveTo(centerX + .5f - .2f, centerY - .5f)
        habitatPath.lineTo(centerX + .5f + .2f, centerY - .5f)
        habitatPath.lineTo(centerX - .5f + .2f, centerY + .5f)
        habitatPath.lineTo(centerX - .5f - .2f, centerY + .5f)
        habitatPath.lineTo(centerX + .5f - .2f, centerY - .5f)
        // At y 0 both bars span x -0.2 to 0.2, so the hollow overlap is a diamond centered on the
        // habitat.
        habitatPath.close()
    }

    /**
     * The metropolis type's reservation image, as the map draws it.
     */
    override fun reservedIconResId(): Int = DrawableIds.metropolisReservation

    companion object EvenOddHabitatShapeFactory {
    }

}
