package com.dorrefen.bk.model.server

import android.util.SparseIntArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.AbstractModelObject
import java.math.BigDecimal
import galvodex.Extract
import app.errors.PlistConverter
import app.support.StringIds

/**
 * Used to define the alliance buff data.
 */
class AllianceBuff : AbstractModelObject() {
    /** The duration of this buff in seconds. */
    @Extract
    var lifetimeInSeconds = -1
    /** The number used for ordering. */
    @Extract
    var order = -1
    /** The type of the buff. */
    @Extract
    var type = -1
    /** This array contains the combination defining the buff target. */
    @Extract
    var targetArray: Array<String> = arrayOf()
    /** The increased percentage for that specific buff. */
    @JvmField
    @Extract
    var percentage: BigDecimal = BigDecimal.ZERO
    /** Contains the gold amounts of the buff. */
    @Extract
    var goldAmountDictionary: SparseIntArray = SparseIntArray(0)
    /** The cooldown time of the buff in seconds. */
    @Extract(name = "cooldownInSeconds")
    var coolDownInSeconds = -1
    /**
     * The resource id of the buff, -1 until resolved.
     */
    private var cachedBuffId = -1

    override val plistItem: NSObject
        get() {
            val dictionary = super.plistItem as NSDictionary
            dictionary.put("lifetimeInSeconds", NSObject.wrap(lifetimeInSeconds))
            dictionary.put("type", NSObject.wrap(type))
            dictionary.put("targetArray", PlistConverter.toObjectArray(targetArray))
            // Identifier is written here even though the superclass dictionary is reused.
            dictionary.put("identifier", NSObject.wrap(identifier))

            // The decimal is split into unscaled digits and scale so it round-trips exactly; 12.5
            // is written as "125" with scale 1.
            val percentageDecimal = percentage
            val percentageInt = percentageDecimal.unscaledValue().toString()
            val percentageScale = percentageDecimal.scale()
            dictionary.put("percentageInt", NSObject.wrap(percentageInt))
            dictionary.put("percentageScale", NSObject.wrap(percentageScale))

            dictionary.put("goldAmountDictionary", PlistConverter.toDictionary(goldAmountDictionary))
            dictionary.put("cooldownInSeconds", NSObject.wrap(coolDownInSeconds))
            dictionary.put("order", NSObject.wrap(order))

            return dictionary
        }

    /**
     * Resolves the buff id and the name from the resources.
     */
    override fun resolveResources() {
        // A missing identifier is looked up as an empty string.
        val simpleIdentifier = ResourceManager.getInstance().getProcessedString(identifier ?: "")
        val resourceManager = ResourceManager.getInstance()

        // The resource id comes from the "buff_" prefix plus the simple identifier.
        cachedBuffId = resourceManager.getDrawableId("buff_" + simpleIdentifier)
        nameResId = resourceManager.getStringIdOrDefault(simpleIdentifier, StringIds.FALLBACK_NAME)
    }

    /**
     * Stays false while cachedBuffId is -1, so buffId retries resolution each time until a
     * resource id other than -1 is found.
     */
    override val isLoaded: Boolean
        get() = super.isLoaded && cachedBuffId != -1

    /**
     * Returns the buff id, resolving it first if needed.
     *
     * @return The buff id.
     */
    val buffId: Int
        get() {
            if (!isLoaded) {
                resolveResources()
            }
            return cachedBuffId
        }

    /** The name's string id, resolving the resources first if needed (as buffId does). */
    val titleRes: Int
        get() {
            buffId
            return nameResId
        }
}
