/*
 * Shows one special-offer package as a single gold shop cell. Instances come only from create,
 * which returns null unless the offer exists, its event has client info and the offer is valid;
 * that guard is what bindCell relies on when it reads clientInfo with !!. bindCell colors the
 * cell, formats the title and description from localization keys and arguments, then picks the
 * price text from the product state, the free flag and the event outcome. Clicking the cell passes
 * the offer's event to the dialog callback.
 */
package com.dorrefen.bk.ui.main.goldshop

import android.content.Context
import org.greenrobot.eventbus.EventBus
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.Product
import com.dorrefen.bk.ui.viewholder.cells.GoldShopSubscriptionCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import events.OfferExpiredEvent
import app.translation.ResourceProvider
import app.offers.TrackableOffer
import app.section.SimpleSection
import app.support.StringIds

class SpecialPackageSection private constructor(
    private val offer: TrackableOffer,
    private val localizationManager: ResourceProvider,
    private val sectionIndex: Int,
    private val showSpecialPackageDialog: ResultCallback<Any?>
) : SimpleSection() {

    private val resourceManager = ResourceManager.getInstance()

    private fun onPackageClicked(position: Int) {
        // The position is ignored, because the section holds a single offer.
        showSpecialPackageDialog.onResult(offer.event)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // Throws if the cell is not the class that cellClassOf reports.
        val cell = cell as GoldShopSubscriptionCell

        (offer.matchedProduct as Product).let { product ->
            val clientInfo = offer.event.clientInfo!!

            cell.applyClientInfoColors(clientInfo, resourceManager)

            // If formatting yields null, the title is not set.
            localizationManager
                .formatWithArgs(
                    context,
                    offer.event.clientInfo?.titleLocKey,
                    (offer.event.clientInfo?.localizedTitleArgs?.asList())
                )
                ?.let {
                    cell.setTitle(it)
                }
            localizationManager
                .formatWithArgs(
                    context,
                    offer.event.clientInfo?.descriptionLocKey,
                    (offer.event.clientInfo?.localizedDescriptionArgs?.asList())
                )
                ?.let {
                    cell.setDescription(it)
                }

            // Price choice: a state other than "ACTIVE" shows free, then in progress, then the
            // real price; "ACTIVE" shows the active text. Example: state "PENDING", not free,
            // completed but not successful, ends in the price-and-timer branch.
            if (product.state != "ACTIVE") {
                // True only when the event is both completed and successful.
                val offerActiveAndInProgress = offer.event.isCompleted && offer.event.isSuccess

                if (product.isFree) {
                    cell.setPrice(resourceManager.getStringFromContext(context, StringIds.priceFree))
                } else if (offerActiveAndInProgress) {
                    cell.setPrice(resourceManager.getStringFromContext(context, StringIds.priceOfferInProgress))
                } else {
                    // Without a context the price reads "N/A".
                    cell.setPrice(context?.let { product.priceText(it) } ?: "N/A")
                    // With a deadline, the cell shows the remaining time and the item is marked
                    // selected.
                    offer.event.playerDeadline?.let {
                        cell.setTimerText(it.formatRemaining())
                        selectItem(position)
                    } ?: run {
                        // Without an expiration date the offer is reported as expired
                        EventBus.getDefault().post(OfferExpiredEvent())
                        return
                    }
                }
            } else {
                cell.setPrice(resourceManager.getStringFromContext(context, StringIds.priceActive))
            }
        }
    }

    override fun cellClassOf(): Class<*> = GoldShopSubscriptionCell::class.java

    override fun item(): TrackableOffer = offer

    override fun headerResId(): Int {
        // Other indexes return 0, so only the first special package section gets this header id.
        return if (sectionIndex == 0) {
            StringIds.specialPackagesHeader
        } else {
            0
        }
    }

    override fun sectionName(): String {
        return "SpecialPackageSection"
    }

    init {
        // Registered at construction, so every instance from create reacts to clicks.
        setSelectionListener { i -> onPackageClicked(i) }
    }

    companion object {
        fun create(
            offer: TrackableOffer?,
            localizationManager: ResourceProvider,
            sectionIndex: Int,
            showSpecialPackageDialog: ResultCallback<Any?>
        ): SpecialPackageSection? {
            // Null is returned for a missing offer, missing client info or an invalid offer, so
            // callers must handle a null section.
            return if (offer != null && offer.event.clientInfo != null && offer.event.clientInfo != null && offer.isValid) {
                SpecialPackageSection(offer, localizationManager, sectionIndex, showSpecialPackageDialog)
            } else {
                null
            }
        }
    }
}
