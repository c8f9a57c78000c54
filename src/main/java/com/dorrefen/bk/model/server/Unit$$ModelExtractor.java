/*
 * Fills a Unit's server fields from a property-list dictionary after the superclass extractor has
 * filled the inherited upgradeable fields. Plain fields go through the extractor's typed getters
 * with the current value as the default, so absent keys keep the field's initial value, such as
 * the empty arrays Unit declares. The nested battle values get their own extractor. Input that is
 * not an NSDictionary leaves these fields unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class Unit$$ModelExtractor<T extends Unit> extends AbstractUpgradeableModelObject$$ModelExtractor<T> {
    @Override
    public void extract(T modelObject, NSObject nsObject, INSExtractor extractor, ExtractionContext extractionContext) {
        super.extract(modelObject, nsObject, extractor, extractionContext);
        if (nsObject instanceof NSDictionary) {
            NSDictionary nsDict = (NSDictionary) nsObject;

            modelObject.habitatTypeArray = extractor.getIntArray(nsDict, "habitatTypeArray", modelObject.habitatTypeArray);

            modelObject.storeResourceArray = extractor.getIntArray(nsDict, "storeResourceArray", modelObject.storeResourceArray);

            modelObject.corps = extractor.getString(nsDict, "corps", modelObject.corps);

            // The battle values are replaced only when the key is present: a fresh BattleValues is
            // created and filled by BattleValues$$ModelExtractor, so earlier values are discarded
            // rather than merged. Without the key, the existing object is kept.
            NSObject battleValueDictionaryNsObj = nsDict.get("battleValueDictionary");
            if (battleValueDictionaryNsObj != null) {
                modelObject.battleValueDictionary = new BattleValues();
                BattleValues$$ModelExtractor<BattleValues> battleValueDictionaryParser = new BattleValues$$ModelExtractor<>();
                battleValueDictionaryParser.extract(modelObject.battleValueDictionary, battleValueDictionaryNsObj, extractor, extractionContext);
            }

            modelObject.storeAmount = extractor.getInt(nsDict, "storeAmount", modelObject.storeAmount);

            modelObject.secondsPerField = extractor.getInt(nsDict, "secondsPerField", modelObject.secondsPerField);

            modelObject.requiredKnowledgeArray = extractor.getIntArray(nsDict, "requiredKnowledgeArray", modelObject.requiredKnowledgeArray);

            modelObject.specialAbilityArray = extractor.getIntArray(nsDict, "specialAbilityArray", modelObject.specialAbilityArray);

            modelObject.combatType = extractor.getString(nsDict, "combatType", modelObject.combatType);

            modelObject.gemstoneRateDictionary = extractor.getSparseIntArray(nsDict, "gemstoneRateDictionary", modelObject.gemstoneRateDictionary);

        }
    }
}
