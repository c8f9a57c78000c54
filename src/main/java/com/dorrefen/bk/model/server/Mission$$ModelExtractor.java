/*
 * Fills a Mission from a property-list dictionary after the superclass extractor has filled the
 * inherited fields. A node that is not a dictionary ends the method after that step, and each key
 * that is missing keeps the field's current value, because that value is passed in as the default.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

/**
 * Extractor for {@link Mission}.
 *
 */
public class Mission$$ModelExtractor<T extends Mission> extends AbstractUpgradeableModelObject$$ModelExtractor<T> {
    @Override
    public void extract(T object, NSObject plist, INSExtractor extractor, ExtractionContext exctractionContext) {
        super.extract(object, plist, extractor, exctractionContext);
        if (! (plist instanceof NSDictionary)) return;
        NSDictionary values = (NSDictionary) plist;
        object.habitatTypeArray = extractor.getIntArray(values, "habitatTypeArray", object.habitatTypeArray);
        // The consumption and production maps are sparse id-to-amount maps. For example,
        // unitConsumption feeds the troop check in Mission.checkRequiredCondition.
        object.unitConsumption = extractor.getSparseIntArray(values, "unitConsumption", object.unitConsumption);
        object.resourceConsumption = extractor.getSparseIntArray(values, "resourceConsumption", object.resourceConsumption);
        object.unitProduction = extractor.getSparseIntArray(values, "unitProduction", object.unitProduction);
        object.resourceProduction = extractor.getSparseIntArray(values, "resourceProduction", object.resourceProduction);
        // The variances and the artifact probability are read as doubles.
        object.resourceProductionVariance = extractor.getDouble(values, "resourceProductionVariance", object.resourceProductionVariance);
        object.unitProductionVariance = extractor.getDouble(values, "unitProductionVariance", object.unitProductionVariance);
        object.artifactProbability = extractor.getDouble(values, "artifactProbability", object.artifactProbability);
        // missionOccurrence holds the int value of an Occurrence; Mission.getOccurrence maps it
        // back to the enum, which gives null for a value with no constant.
        object.missionOccurrence = extractor.getInt(values, "missionOccurrence", object.missionOccurrence);
        object.artifactProduction = extractor.getStringArray(values, "artifactProduction", object.artifactProduction);
    }
}
