/*
 * Fills a BkServerReportContent from a property-list dictionary one key at a time. Scalar and
 * sparse-array keys go to the INSExtractor, and each nested object is built by the generated
 * extractor for its type. The same INSExtractor and ExtractionContext are passed down to every
 * nested extractor, so habitats, battle parties, the conqueror, conquest resources and the hero
 * are read the same way as the top level. A field whose key is absent keeps whatever the instance
 * already held, so the field initializers in BkServerReportContent act as defaults. Keyed
 * battle-party maps are rebuilt as SparseArrays indexed by the integer value of each dictionary
 * key.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerReportContent$$ModelExtractor<T extends BkServerReportContent> implements IModelExtractor<T> {

    @Override
    public void extract(T t, NSObject object, INSExtractor extractor, ExtractionContext dateConverter) {
        // Anything other than a dictionary, including null, leaves t untouched, and no field is
        // reset.
        if (object instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary)object;
            // Each scalar call receives the field's present value as its third argument, and the
            // field is then overwritten with whatever the call returns.
            t.copperAmount = extractor.getInt(dict, "copperAmount", t.copperAmount);
            t.resourceDictionary = extractor.getSparseIntArray(dict, "resourceDictionary", t.resourceDictionary);
            t.successful = extractor.getBoolean(dict, "successful", t.successful);
            // A present key replaces the field with a fresh habitat, so no values from an earlier
            // habitat object carry over; an absent key leaves the field as it was, which is null
            // on a new instance.
            NSObject value = dict.get("destinationHabitat");
            if(value != null) {
                t.destinationHabitat = new BkServerReportHabitat();
                (new BkServerReportHabitat$$ModelExtractor()).extract(t.destinationHabitat, value, extractor, dateConverter);
            }

            t.unitDictionary = extractor.getSparseIntArray(dict, "unitDictionary", t.unitDictionary);
            t.buildings = extractor.getSparseIntArray(dict, "buildings", t.buildings);
            t.transitType = extractor.getInt(dict, "transitType", t.transitType);
            value = dict.get("sourceHabitat");
            if(value != null) {
                t.sourceHabitat = new BkServerReportHabitat();
                (new BkServerReportHabitat$$ModelExtractor()).extract(t.sourceHabitat, value, extractor, dateConverter);
            }

            t.missionId = extractor.getInt(dict, "missionId", t.missionId);
            t.unitProduction = extractor.getSparseIntArray(dict, "unitProduction", t.unitProduction);
            t.resourceProduction = extractor.getSparseIntArray(dict, "resourceProduction", t.resourceProduction);
            // battleType and hasSurvivors use the boxed getters to match their Integer and Boolean
            // fields, both of which start out null.
            t.battleType = extractor.getIntObject(dict, "battleType", t.battleType);
            t.lossDictionary = extractor.getSparseIntArray(dict, "lossDictionary", t.lossDictionary);
            t.knowledgeId = extractor.getInt(dict, "knowledgeId", t.knowledgeId);
            t.artifact = extractor.getInt(dict, "artifact", t.artifact);
            value = dict.get("battlePartyDictionary");
            Set<Map.Entry<String, NSObject>> entries;
            BkServerReportBattleParty$$ModelExtractor partyExtractor;
            if(value != null) {
                // The cast assumes a dictionary; any other plist type here throws
                // ClassCastException and stops extraction, with the fields handled before this
                // point already set.
                NSDictionary nested = (NSDictionary)value;
                entries = nested.entrySet();
                partyExtractor = new BkServerReportBattleParty$$ModelExtractor();
                // The array is sized from the entry count and replaces the field's default empty
                // SparseArray rather than merging into it, so parties from an earlier extraction
                // do not survive.
                t.battlePartyDictionary = new SparseArray(nested.count());
                Iterator<Map.Entry<String, NSObject>> iterator = entries.iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, NSObject> entry = iterator.next();
                    // Keys are decimal strings, so key "12" stores its party at index 12; a
                    // non-numeric key makes parseInt throw NumberFormatException and abandons the
                    // rest of the extraction.
                    int key = Integer.parseInt(entry.getKey());
                    // A new party is made for each entry so no two keys share an object, while one
                    // extractor instance is reused for the whole map.
                    BkServerReportBattleParty party = new BkServerReportBattleParty();
                    partyExtractor.extract(party, entry.getValue(), extractor, dateConverter);
                    t.battlePartyDictionary.put(key, party);
                }
            }

            // This map is decoded the same way as battlePartyDictionary, and so is each keyed
            // party map below; a change to key handling has to be repeated in every copy.
            value = dict.get("defenderUnitDictionary");
            if(value != null) {
                NSDictionary nested = (NSDictionary)value;
                entries = nested.entrySet();
                partyExtractor = new BkServerReportBattleParty$$ModelExtractor();
                t.defenderUnitDictionary = new SparseArray(nested.count());
                Iterator<Map.Entry<String, NSObject>> iterator = entries.iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, NSObject> entry = iterator.next();
                    int key = Integer.parseInt(entry.getKey());
                    BkServerReportBattleParty party = new BkServerReportBattleParty();
                    partyExtractor.extract(party, entry.getValue(), extractor, dateConverter);
                    t.defenderUnitDictionary.put(key, party);
                }
            }

            value = dict.get("ownOffenderUnitDictionary");
            if(value != null) {
                NSDictionary nested = (NSDictionary)value;
                entries = nested.entrySet();
                partyExtractor = new BkServerReportBattleParty$$ModelExtractor();
                t.ownOffenderUnitDictionary = new SparseArray(nested.count());
                Iterator<Map.Entry<String, NSObject>> iterator = entries.iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, NSObject> entry = iterator.next();
                    int key = Integer.parseInt(entry.getKey());
                    BkServerReportBattleParty party = new BkServerReportBattleParty();
                    partyExtractor.extract(party, entry.getValue(), extractor, dateConverter);
                    t.ownOffenderUnitDictionary.put(key, party);
                }
            }

            value = dict.get("ownDefenderUnitDictionary");
            if(value != null) {
                NSDictionary nested = (NSDictionary)value;
                entries = nested.entrySet();
                partyExtractor = new BkServerReportBattleParty$$ModelExtractor();
                t.ownDefenderUnitDictionary = new SparseArray(nested.count());
                Iterator<Map.Entry<String, NSObject>> iterator = entries.iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, NSObject> entry = iterator.next();
                    int key = Integer.parseInt(entry.getKey());
                    BkServerReportBattleParty party = new BkServerReportBattleParty();
                    partyExtractor.extract(party, entry.getValue(), extractor, dateConverter);
                    t.ownDefenderUnitDictionary.put(key, party);
                }
            }

            // Unlike the keyed maps, this key holds a single party, so it is decoded straight into
            // one object that replaces the field's default instance.
            value = dict.get("offenderUnitDictionary");
            if(value != null) {
                t.offenderUnitDictionary = new BkServerReportBattleParty();
                (new BkServerReportBattleParty$$ModelExtractor()).extract(t.offenderUnitDictionary, value, extractor, dateConverter);
            }

            value = dict.get("foreignUnitDictionary");
            if(value != null) {
                NSDictionary nested = (NSDictionary)value;
                entries = nested.entrySet();
                partyExtractor = new BkServerReportBattleParty$$ModelExtractor();
                t.foreignUnitDictionary = new SparseArray(nested.count());
                Iterator<Map.Entry<String, NSObject>> iterator = entries.iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, NSObject> entry = iterator.next();
                    int key = Integer.parseInt(entry.getKey());
                    BkServerReportBattleParty party = new BkServerReportBattleParty();
                    partyExtractor.extract(party, entry.getValue(), extractor, dateConverter);
                    t.foreignUnitDictionary.put(key, party);
                }
            }

            value = dict.get("conquerorUnitDictionary");
            if(value != null) {
                NSDictionary nested = (NSDictionary)value;
                entries = nested.entrySet();
                partyExtractor = new BkServerReportBattleParty$$ModelExtractor();
                t.conquerorUnitDictionary = new SparseArray(nested.count());
                Iterator<Map.Entry<String, NSObject>> iterator = entries.iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, NSObject> entry = iterator.next();
                    int key = Integer.parseInt(entry.getKey());
                    BkServerReportBattleParty party = new BkServerReportBattleParty();
                    partyExtractor.extract(party, entry.getValue(), extractor, dateConverter);
                    t.conquerorUnitDictionary.put(key, party);
                }
            }

            value = dict.get("conqueror");
            if(value != null) {
                t.conqueror = new BkServerReportContent.Conqueror();
                (new BkServerReportContent$Conqueror$$ModelExtractor()).extract(t.conqueror, value, extractor, dateConverter);
            }

            // This sparse array holds BigDecimal values, unlike the int-valued sparse arrays read
            // above.
            t.specialAbilityModifierDictionary = extractor.getSparseArrayOfBigDecimalFrom(dict, "specialAbilityModifierDictionary", t.specialAbilityModifierDictionary);
            t.hasSurvivors = extractor.getBooleanObject(dict, "hasSurvivors", t.hasSurvivors);
            value = dict.get("conquestResources");
            if(value != null) {
                t.conquestResources = new BkServerConquestResources();
                (new BkServerConquestResources$$ModelExtractor()).extract(t.conquestResources, value, extractor, dateConverter);
            }

            // destinationETA is the only top-level field that receives the ExtractionContext
            // directly, and the returned BkDeviceDate replaces the field.
            t.destinationETA = extractor.getDeviceDate(dict, "destinationETA", t.destinationETA, dateConverter);
            value = dict.get("hero");
            if(value != null) {
                t.hero = new BkServerReportHero();
                (new BkServerReportHero$$ModelExtractor()).extract(t.hero, value, extractor, dateConverter);
            }

            value = dict.get("expansionHabitats");
            if(value != null) {
                // expansionHabitats is a plist array rather than a dictionary, so its elements are
                // decoded by position; the cast throws ClassCastException for any other type.
                NSArray array = (NSArray) value;
                NSObject[] someArray = array.getArray();
                BkServerReportHabitat$$ModelExtractor internalMe = new BkServerReportHabitat$$ModelExtractor();
                // The Java array is sized by count() and filled up to getArray().length, which
                // both reflect the plist array's length, so every slot gets a habitat. A
                // non-dictionary element stays a freshly constructed habitat with regionId -1 and
                // relationship 0, because the habitat extractor skips it.
                t.expansionHabitats = new BkServerReportHabitat[array.count()];

                for(int i = 0; i < someArray.length; ++i) {
                    t.expansionHabitats[i] = new BkServerReportHabitat();
                    internalMe.extract(t.expansionHabitats[i], someArray[i], extractor, dateConverter);
                }
            }

            t.privateHabitatType = extractor.getInt(dict,"privateHabitatType",t.privateHabitatType);
        }

    }
}
