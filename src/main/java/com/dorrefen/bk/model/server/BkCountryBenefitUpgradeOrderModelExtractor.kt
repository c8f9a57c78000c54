/*
 * Fills a benefit upgrade order by running the building upgrade extractor first and then reading
 * the country and benefitTargetId integers.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

/**
 * Class responsible for parsing a [BkCountryBenefitUpgradeOrder] out of a [NSObject].
 * @see BkCountryBenefitUpgradeOrder
 */
open class `BkCountryBenefitUpgradeOrder$$ModelExtractor`<T : BkCountryBenefitUpgradeOrder> : `BkServerBuildingUpgrade$$ModelExtractor`<T>() {
    override fun extract(obj: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(obj, plist, extractor, context)
        // A non-dictionary plist leaves country and benefitTargetId unchanged after the base
        // fields are handled.
        if (plist is NSDictionary) {
            obj.country = extractor.getInt(plist, "country", obj.country)
            obj.benefitTargetId = extractor.getInt(plist, "benefitTargetId", obj.benefitTargetId)
        }
    }
}
