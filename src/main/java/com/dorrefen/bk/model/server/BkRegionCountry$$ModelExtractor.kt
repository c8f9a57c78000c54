/*
 * Reads a BkRegionCountry from a dictionary plist using three kinds of getter: int getters for id,
 * owningAlliance and capital, int-array getters for the region, benefit and adjacency lists, and
 * string-array getters for the two upgrade orders. Each call receives the field's current value,
 * and a plist that is not a dictionary leaves the object untouched.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkRegionCountry$$ModelExtractor`<T : BkRegionCountry> : IModelExtractor<T> {

    override fun extract(country: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            country.id = extractor.getInt(plist, "id", country.id)
            country.name = extractor.getString(plist, "name", country.name)
            country.owningAlliance = extractor.getInt(plist, "owningAlliance", country.owningAlliance)
            country.regionInfoArray = extractor.getIntArray(plist, "regionInfoArray", country.regionInfoArray)
            // Both upgrade-order fields are nullable, so the current value handed to
            // getStringArray may be null.
            country.countryBenefitUpgradeOrderArray = extractor.getStringArray(plist, "countryBenefitUpgradeOrderArray", country.countryBenefitUpgradeOrderArray)
            country.activeBenefitArray = extractor.getIntArray(plist, "activeBenefitArray", country.activeBenefitArray)
            country.adjacentCountries = extractor.getIntArray(plist, "adjacentCountries", country.adjacentCountries)
            country.capital = extractor.getInt(plist, "capital", country.capital)
            country.countryUpgradeOrderArray = extractor.getStringArray(plist, "countryUpgradeOrderArray", country.countryUpgradeOrderArray)
        }
    }
}
