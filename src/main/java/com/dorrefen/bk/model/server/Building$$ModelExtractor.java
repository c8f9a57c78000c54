/*
 * Fills a Building from a property-list node. The superclass extractor loads the inherited
 * upgradable-building fields first. Then, when the node is a dictionary, each Building field is
 * read under its own key through the shared INSExtractor, and each lookup is handed the field's
 * current value. On a new Building that value is the empty array, empty sparse array or BASE
 * habitat type its declaration sets. The keys are the same ones Building.toPlist writes.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class Building$$ModelExtractor<T extends Building> extends AbstractUpgradableBuildingModelObject$$ModelExtractor<T> {
    @Override
    public void extract(T model, NSObject nsObject, INSExtractor extractor, ExtractionContext extractionContext) {
        // Runs before the type check, so the superclass handles inherited fields whatever kind of
        // node arrives.
        super.extract(model, nsObject, extractor, extractionContext);
        // A node that is not a dictionary leaves every Building-specific field as it was.
        if (nsObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) nsObject;
            model.functionArray = extractor.getStringArray(dictionary, "functionArray", model.functionArray);
            model.requiredKnowledgeArray = extractor.getIntArray(dictionary, "requiredKnowledgeArray", model.requiredKnowledgeArray);
            model.buffFactoryArray = extractor.getIntArray(dictionary, "buffFactoryArray", model.buffFactoryArray);
            model.storeResourceArray = extractor.getIntArray(dictionary, "storeResourceArray", model.storeResourceArray);
            model.storeAmount = extractor.getInt(dictionary, "storeAmount", model.storeAmount);
            model.marketDistance = extractor.getInt(dictionary, "marketDistance", model.marketDistance);
            model.marketRateDictionary = extractor.getSparseArrayWithSparseIntArray(dictionary, "marketRateDictionary", model.marketRateDictionary);
            model.unitDisplayArray = extractor.getIntArray(dictionary, "unitDisplayArray", model.unitDisplayArray);
            model.unitDestructorArray = extractor.getIntArray(dictionary, "unitDestructorArray", model.unitDestructorArray);
            model.generateResourceDictionary = extractor.getSparseIntArray(dictionary, "generateResourceDictionary", model.generateResourceDictionary);
            model.knowledgeFactoryArray = extractor.getIntArray(dictionary, "knowledgeFactoryArray", model.knowledgeFactoryArray);
            model.missionFactoryArray = extractor.getIntArray(dictionary, "missionFactoryArray", model.missionFactoryArray);
            model.modifierArray = extractor.getIntArray(dictionary, "modifierArray", model.modifierArray);
            // Battle values are read with a plain dictionary lookup instead of an extractor
            // helper, so only the key's presence decides what follows.
            NSObject battleValueDictionaryObject = dictionary.get("battleValueDictionary");
            if (battleValueDictionaryObject != null) {
                // With the key present, a fresh BattleValues replaces the old object before its
                // own extractor fills it, so nothing carries over from the previous one. With the
                // key absent, the existing object stays.
                model.battleValueDictionary = new BattleValues();
                new BattleValues$$ModelExtractor<>().extract(model.battleValueDictionary, battleValueDictionaryObject, extractor, extractionContext);
            }
            model.conquestPointsRateDictionary = extractor.getSparseIntArray(dictionary, "conquestPointsRateDictionary", model.conquestPointsRateDictionary);
            model.specialExchangeArray = extractor.getStringArray(dictionary, "specialExchangeArray", model.specialExchangeArray);
            model.upgradeFactoryArray = extractor.getIntArray(dictionary, "upgradeFactoryArray", model.upgradeFactoryArray);
            model.habitatType = extractor.getInt(dictionary, "habitatType", model.habitatType);
            model.area = extractor.getString(dictionary, "area", model.area);
            model.category = extractor.getString(dictionary, "category", model.category);
            model.unitFactoryArray = extractor.getIntArray(dictionary, "unitFactoryArray", model.unitFactoryArray);
        }
    }
}
