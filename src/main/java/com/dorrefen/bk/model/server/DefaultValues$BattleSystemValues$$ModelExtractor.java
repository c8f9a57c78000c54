/*
 * Copies the battle-system defaults from a property-list dictionary into a BattleSystemValues
 * model, key by key, handing each lookup the field's current value. Any other node type leaves the
 * model unchanged. Unlike the other extractors here, there is no superclass step.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class DefaultValues$BattleSystemValues$$ModelExtractor<T extends DefaultValues.BattleSystemValues> implements IModelExtractor<T> {

    @Override
    public void extract(T model, NSObject nsObject, INSExtractor extractor, ExtractionContext extractionContext) {
        if (nsObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) nsObject;
            model.silverIsGlobal = extractor.getBoolean(dictionary, "silverIsGlobal", model.silverIsGlobal);
            // This operator string is what Building.hasEnoughResources and
            // GameResource.applyResourceModifiers pass to Modifier.applyModifier.
            model.modifierOperator = extractor.getString(dictionary, "modifierOperator", model.modifierOperator);
            model.artifactOperator = extractor.getString(dictionary, "artifactOperator", model.artifactOperator);
            model.patternOperator = extractor.getString(dictionary, "patternOperator", model.patternOperator);
            model.secondsBetweenBattleRounds = extractor.getInt(dictionary, "secondsBetweenBattleRounds", model.secondsBetweenBattleRounds);
            // Both dictionaries arrive as sparse int arrays keyed by integer.
            model.minAmountForTurnBasedBattleDictionary = extractor.getSparseIntArray(dictionary, "minAmountForTurnBasedBattleDictionary", model.minAmountForTurnBasedBattleDictionary);
            model.conquerHabitatRubyAmountDictionary = extractor.getSparseIntArray(dictionary, "conquerHabitatRubyAmountDictionary", model.conquerHabitatRubyAmountDictionary);
        }
    }
}
