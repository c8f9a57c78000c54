/*
 * Shows one habitat as a checkable row in the recall mass action: its icon, its name and its
 * points. bind stores the habitat and the change callback and then hands off to the inherited
 * six-argument bind. bindHabitat reads the stored habitat to fill the views. A checkbox click
 * flips the shared checked flag and reports the habitat with its new state.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall

import android.content.Context
import android.view.View
import app.callback2.FormattedText
import com.dorrefen.bk.model.habitat.PublicHabitat
import massaction2.ValueCellBase
import app.support.StringIds

/**
 * A checkable cell that displays a [PublicHabitat] with its points.
 */
class RecallHabitatCell : ValueCellBase() {

    /**
     * Set only by bind; bindHabitat dereferences it with !!, so it throws if bindHabitat runs
     * before bind has stored a habitat.
     */
    private var habitat: PublicHabitat? = null
    private var checkChangeAction: FormattedText<Any?, Any?>? = null

    override fun bindHabitat(context: Context?) {
        val habitat = this.habitat!!

        icon.setImageResource(habitat.publicType.res.iconRes())
        title.text = habitat.displayName

        // Points are widened to Long and formatted with separators before being placed into the
        // habitatPoints string.
        val pointValue = resourceManager.formatNumberWithSeparator(habitat.points.toLong())
        subtitle.text = resourceManager.getFormattedStringFromContext(context, StringIds.habitatPoints, pointValue)

        checkBox?.apply {
            isChecked = checked.get()
            setOnClickListener(::onCheckClicked)
        }
    }

    fun bind(
        context: Context,
        publicHabitat: PublicHabitat,
        alliances: List<*>?,
        isChecked: Boolean,
        checkChangeAction: FormattedText<Any?, Any?>
    ) {
        secondaryFlow.visibility = View.GONE

        this.habitat = publicHabitat
        this.checkChangeAction = checkChangeAction

        // Both fields are assigned before this call, so anything that reads habitat or
        // checkChangeAction during it sees the new values.
        bind(context, null, isChecked, null, alliances, null)
    }

    private fun onCheckClicked(view: View) {
        // The flag is toggled first, so the callback gets the new state; with checked false, a
        // click stores true and calls accept(habitat, true).
        checked.set(!checked.get())
        checkChangeAction?.accept(habitat, checked.get())
    }
}
