/*
 * Copies a property-list dictionary into the fields of a BkServerData instance, visiting a fixed
 * list of keys in a fixed order. For most keys the value is read as an array, a Java array of the
 * matching model type with the same number of entries is created, and each entry is filled by that
 * type's own ModelExtractor, which receives the same extractor and extraction context that were
 * passed in here. Six keys are stored as the raw NSArray with no per-entry work, and three
 * tracking-related keys also call onFinishedExtracting on each entry once it has been filled.
 * Input that is not a dictionary leaves the target object untouched.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

/**
 * Holds no fields of its own, so nothing carries over between calls except what is written into
 * the target object. The bound T extends BkServerData lets the same extractor fill any subclass,
 * and it assigns that type's fields directly rather than through setters, so it relies on those
 * fields being visible from this package.
 */
public class BkServerData$$ModelExtractor<T extends BkServerData> implements IModelExtractor<T> {

    /**
     * Works only by side effect on object and returns nothing. Only keys present in the dictionary
     * replace fields; a key that is absent leaves whatever the field held before. Calling this
     * twice on one object therefore merges the two dictionaries, with the second call winning for
     * every key it contains. A null object fails only when at least one recognized key is present,
     * because nothing is touched otherwise. Keys not named below are ignored.
     */
    @Override
    public void extract(final T object, final NSObject pListNSObject, final INSExtractor extractor, final ExtractionContext extractionContext) {

        // A null input, or any other plist type such as an array or string, fails this test, and
        // the method returns without error and without changing object.
        if (pListNSObject instanceof NSDictionary) {
            NSDictionary nSDictionary = (NSDictionary) pListNSObject;

            // One variable is reused for every key. Each get overwrites it, so each null check
            // must sit directly after its own lookup or it would test the previous key's value.
            NSObject nSObject;

            // A missing key makes get return null, so the block is skipped and object.player keeps
            // its earlier value rather than being cleared to null.
            nSObject = nSDictionary.get("Player");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                // The target array is sized from count() but filled up to getArray().length. Both
                // come from the same NSArray, and the loop relies on the two agreeing so that
                // every slot gets written and no index runs past the end.
                NSObject[] nSObjectArray = nSArray.getArray();
                // A new sub-extractor is built for each key on every call; none is shared across
                // keys or kept between calls.
                BkServerPlayer$$ModelExtractor subExtractor = new BkServerPlayer$$ModelExtractor();
                // An empty plist array yields a zero-length Java array, not null. A null field
                // therefore means the key was never seen, while a zero-length one means the key
                // was present with no entries.
                object.player = new BkServerPlayer[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    // Each slot is stored in the object's array before its sub-extractor runs. If
                    // extraction throws on an entry, the array is already attached to object: with
                    // three players and a failure on the second, object.player holds a filled
                    // entry, a partly filled entry, and a null.
                    object.player[i] = new BkServerPlayer();
                    subExtractor.extract(object.player[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // If this value is not an NSArray, the cast below throws ClassCastException and the
            // method stops. Fields set by earlier keys, here object.player, stay assigned; nothing
            // is rolled back.
            nSObject = nSDictionary.get("Habitat");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerHabitat$$ModelExtractor subExtractor = new BkServerHabitat$$ModelExtractor();
                object.habitat = new BkServerHabitat[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.habitat[i] = new BkServerHabitat();
                    subExtractor.extract(object.habitat[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key HabitatBuildingUpgrade fills the type BkServerBuildingUpgrade. Key, field
            // and type names do not line up one-to-one across this method, so each new key needs
            // its field and extractor chosen by hand.
            nSObject = nSDictionary.get("HabitatBuildingUpgrade");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerBuildingUpgrade$$ModelExtractor subExtractor = new BkServerBuildingUpgrade$$ModelExtractor();
                object.habitatBuildingUpgrade = new BkServerBuildingUpgrade[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.habitatBuildingUpgrade[i] = new BkServerBuildingUpgrade();
                    subExtractor.extract(object.habitatBuildingUpgrade[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Stored as the raw NSArray with no conversion, so readers of habitatUnit must
            // interpret each NSObject entry themselves. The cast still throws if the value is not
            // an array.
            nSObject = nSDictionary.get("HabitatUnit");
            if (nSObject != null) {
                object.habitatUnit = (NSArray) nSObject;
            }

            // Kept raw like HabitatUnit; only the cast is checked, and the entries are never
            // looked at here.
            nSObject = nSDictionary.get("PlayerBuilding");
            if (nSObject != null) {
                object.playerBuilding = (NSArray) nSObject;
            }

            // Also kept raw; a present but empty array is stored as an empty NSArray, not as null.
            nSObject = nSDictionary.get("PlayerSubscription");
            if (nSObject != null) {
                object.playerSubscription = (NSArray) nSObject;
            }

            // Raw storage again, unlike HabitatBuildingUpgrade above, which is converted entry by
            // entry; whether a key is converted is decided separately for each key.
            nSObject = nSDictionary.get("PlayerBuildingUpgrade");
            if (nSObject != null) {
                object.playerBuildingUpgrade = (NSArray) nSObject;
            }

            // Every key writes a field no other key touches, so the order of these blocks matters
            // only for which fields are already set when an exception stops the method part way.
            nSObject = nSDictionary.get("Transit");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerTransit$$ModelExtractor subExtractor = new BkServerTransit$$ModelExtractor();
                object.transit = new BkServerTransit[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.transit[i] = new BkServerTransit();
                    subExtractor.extract(object.transit[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Entries are filled one after another in plist order, so index i in playerArtifact
            // matches index i in the source array.
            nSObject = nSDictionary.get("PlayerArtifact");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerPlayerArtifact$$ModelExtractor subExtractor = new BkServerPlayerArtifact$$ModelExtractor();
                object.playerArtifact = new BkServerPlayerArtifact[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.playerArtifact[i] = new BkServerPlayerArtifact();
                    subExtractor.extract(object.playerArtifact[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Discussions and their entries go into two separate arrays, and no link between them
            // is built here; any pairing is left to whatever reads the model afterwards.
            nSObject = nSDictionary.get("Discussion");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerDiscussion$$ModelExtractor subExtractor = new BkServerDiscussion$$ModelExtractor();
                object.discussion = new BkServerDiscussion[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.discussion[i] = new BkServerDiscussion();
                    subExtractor.extract(object.discussion[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Filled independently of the Discussion block; either key may be present without the
            // other.
            nSObject = nSDictionary.get("DiscussionEntry");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerDiscussionEntry$$ModelExtractor subExtractor = new BkServerDiscussionEntry$$ModelExtractor();
                object.discussionEntry = new BkServerDiscussionEntry[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.discussionEntry[i] = new BkServerDiscussionEntry();
                    subExtractor.extract(object.discussionEntry[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Follows the same conversion as the blocks above: one BkServerSystemMessage per plist
            // entry, each filled by its own extractor.
            nSObject = nSDictionary.get("SystemMessage");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerSystemMessage$$ModelExtractor subExtractor = new BkServerSystemMessage$$ModelExtractor();
                object.systemMessage = new BkServerSystemMessage[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.systemMessage[i] = new BkServerSystemMessage();
                    subExtractor.extract(object.systemMessage[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key HabitatUnitOrder fills the type BkServerUnitOrder, stored in
            // habitatUnitOrder.
            nSObject = nSDictionary.get("HabitatUnitOrder");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerUnitOrder$$ModelExtractor subExtractor = new BkServerUnitOrder$$ModelExtractor();
                object.habitatUnitOrder = new BkServerUnitOrder[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.habitatUnitOrder[i] = new BkServerUnitOrder();
                    subExtractor.extract(object.habitatUnitOrder[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Each mission entry is passed to its extractor as the raw NSObject. This method does
            // not check that an entry is a dictionary; that is left to the sub-extractor.
            nSObject = nSDictionary.get("HabitatMission");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerHabitatMission$$ModelExtractor subExtractor = new BkServerHabitatMission$$ModelExtractor();
                object.habitatMission = new BkServerHabitatMission[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.habitatMission[i] = new BkServerHabitatMission();
                    subExtractor.extract(object.habitatMission[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key HabitatKnowledgeOrder fills the type BkServerKnowledgeOrder.
            nSObject = nSDictionary.get("HabitatKnowledgeOrder");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerKnowledgeOrder$$ModelExtractor subExtractor = new BkServerKnowledgeOrder$$ModelExtractor();
                object.habitatKnowledgeOrder = new BkServerKnowledgeOrder[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.habitatKnowledgeOrder[i] = new BkServerKnowledgeOrder();
                    subExtractor.extract(object.habitatKnowledgeOrder[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Alliance, AllianceReport and Diplomacy below are three unrelated arrays, each with
            // its own type and extractor.
            nSObject = nSDictionary.get("Alliance");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerAlliance$$ModelExtractor subExtractor = new BkServerAlliance$$ModelExtractor();
                object.alliance = new BkServerAlliance[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.alliance[i] = new BkServerAlliance();
                    subExtractor.extract(object.alliance[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Converted the same way as Alliance; any alliance reference inside a report stays in
            // that report's own fields and is not resolved here.
            nSObject = nSDictionary.get("AllianceReport");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerAllianceReport$$ModelExtractor subExtractor = new BkServerAllianceReport$$ModelExtractor();
                object.allianceReport = new BkServerAllianceReport[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.allianceReport[i] = new BkServerAllianceReport();
                    subExtractor.extract(object.allianceReport[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same per-entry conversion, into BkServerDiplomacy.
            nSObject = nSDictionary.get("Diplomacy");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerDiplomacy$$ModelExtractor subExtractor = new BkServerDiplomacy$$ModelExtractor();
                object.diplomacy = new BkServerDiplomacy[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.diplomacy[i] = new BkServerDiplomacy();
                    subExtractor.extract(object.diplomacy[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Threads and messages are kept in separate arrays, as with discussions above.
            nSObject = nSDictionary.get("ForumThread");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerForumThread$$ModelExtractor subExtractor = new BkServerForumThread$$ModelExtractor();
                object.forumThread = new BkServerForumThread[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.forumThread[i] = new BkServerForumThread();
                    subExtractor.extract(object.forumThread[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key ForumMessage fills the type BkServerForumThreadEntry, stored in the field
            // forumMessage.
            nSObject = nSDictionary.get("ForumMessage");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerForumThreadEntry$$ModelExtractor subExtractor = new BkServerForumThreadEntry$$ModelExtractor();
                object.forumMessage = new BkServerForumThreadEntry[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.forumMessage[i] = new BkServerForumThreadEntry();
                    subExtractor.extract(object.forumMessage[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // One BkServerReport per entry; a plist array with 0 entries yields report of length
            // 0.
            nSObject = nSDictionary.get("Report");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerReport$$ModelExtractor subExtractor = new BkServerReport$$ModelExtractor();
                object.report = new BkServerReport[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.report[i] = new BkServerReport();
                    subExtractor.extract(object.report[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The plural key Goods fills the singular type BkServerGood.
            nSObject = nSDictionary.get("Goods");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerGood$$ModelExtractor subExtractor = new BkServerGood$$ModelExtractor();
                object.goods = new BkServerGood[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.goods[i] = new BkServerGood();
                    subExtractor.extract(object.goods[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerHabitatBuff.
            nSObject = nSDictionary.get("HabitatBuff");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerHabitatBuff$$ModelExtractor subExtractor = new BkServerHabitatBuff$$ModelExtractor();
                object.habitatBuff = new BkServerHabitatBuff[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.habitatBuff[i] = new BkServerHabitatBuff();
                    subExtractor.extract(object.habitatBuff[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key HabitatReservation fills the type BkServerReservation.
            nSObject = nSDictionary.get("HabitatReservation");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerReservation$$ModelExtractor subExtractor = new BkServerReservation$$ModelExtractor();
                object.habitatReservation = new BkServerReservation[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.habitatReservation[i] = new BkServerReservation();
                    subExtractor.extract(object.habitatReservation[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key TrackingEvent uses BkServerTrackableEvent, the same type and extractor as
            // the TrackableEvent key below, but it is written to its own field.
            nSObject = nSDictionary.get("TrackingEvent");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerTrackableEvent$$ModelExtractor subExtractor = new BkServerTrackableEvent$$ModelExtractor();
                object.trackingEvent = new BkServerTrackableEvent[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.trackingEvent[i] = new BkServerTrackableEvent();
                    subExtractor.extract(object.trackingEvent[i], nSObjectArray[i], extractor, extractionContext);
                    // Called only after the sub-extractor has filled the entry, so it sees every
                    // extracted value; moving it above the extract call would run it on an empty
                    // object. If extraction of an entry throws, this call is skipped for that
                    // entry and every later one.
                    object.trackingEvent[i].onFinishedExtracting();
                }
            }

            // Kept apart from TrackingEvent even though both use the same type. When both keys are
            // present, the result is two independent arrays.
            nSObject = nSDictionary.get("TrackableEvent");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerTrackableEvent$$ModelExtractor subExtractor = new BkServerTrackableEvent$$ModelExtractor();
                object.trackableEvent = new BkServerTrackableEvent[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.trackableEvent[i] = new BkServerTrackableEvent();
                    subExtractor.extract(object.trackableEvent[i], nSObjectArray[i], extractor, extractionContext);
                    // As above, the post-extraction step follows each entry's extraction and runs
                    // once for each entry.
                    object.trackableEvent[i].onFinishedExtracting();
                }
            }

            // Together with the two keys above, this is one of only three keys whose entries get
            // onFinishedExtracting. Adding that step for another key requires its type to offer
            // the method.
            nSObject = nSDictionary.get("TrackingEventHistory");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerTrackingEventHistory$$ModelExtractor subExtractor = new BkServerTrackingEventHistory$$ModelExtractor();
                object.trackingEventHistory = new BkServerTrackingEventHistory[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.trackingEventHistory[i] = new BkServerTrackingEventHistory();
                    subExtractor.extract(object.trackingEventHistory[i], nSObjectArray[i], extractor, extractionContext);
                    // Runs in the same loop pass as the extraction, so earlier entries are already
                    // finished when later ones are still being filled.
                    object.trackingEventHistory[i].onFinishedExtracting();
                }
            }

            // "AllianceClashTransit", "AllianceClashBattle" and "AllianceClashWelveRa" all
            // use the BkServerAllianceClash type and extractor. Only the key decides which field
            // receives the entries.
            nSObject = nSDictionary.get("AllianceClashTransit");
            // As with every array key, a present but non-array value throws here, and earlier
            // clash fields such as none yet or later ones stay as they were.
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerAllianceClash$$ModelExtractor subExtractor = new BkServerAllianceClash$$ModelExtractor();
                object.allianceClashTransit = new BkServerAllianceClash[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.allianceClashTransit[i] = new BkServerAllianceClash();
                    subExtractor.extract(object.allianceClashTransit[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Fills allianceClashBattle with fresh objects of its own; no entry is shared with
            // allianceClashTransit.
            nSObject = nSDictionary.get("AllianceClashBattle");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerAllianceClash$$ModelExtractor subExtractor = new BkServerAllianceClash$$ModelExtractor();
                object.allianceClashBattle = new BkServerAllianceClash[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.allianceClashBattle[i] = new BkServerAllianceClash();
                    subExtractor.extract(object.allianceClashBattle[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Last of the three clash keys; each builds its own sub-extractor instance.
            nSObject = nSDictionary.get("AllianceClashWelveRa");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerAllianceClash$$ModelExtractor subExtractor = new BkServerAllianceClash$$ModelExtractor();
                object.allianceClashWelveRa = new BkServerAllianceClash[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.allianceClashWelveRa[i] = new BkServerAllianceClash();
                    subExtractor.extract(object.allianceClashWelveRa[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerAllianceSharing.
            nSObject = nSDictionary.get("AllianceSharing");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerAllianceSharing$$ModelExtractor subExtractor = new BkServerAllianceSharing$$ModelExtractor();
                object.allianceSharing = new BkServerAllianceSharing[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.allianceSharing[i] = new BkServerAllianceSharing();
                    subExtractor.extract(object.allianceSharing[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerHabitatUpgradeOrder.
            nSObject = nSDictionary.get("HabitatUpgradeOrder");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerHabitatUpgradeOrder$$ModelExtractor subExtractor = new BkServerHabitatUpgradeOrder$$ModelExtractor();
                object.habitatUpgradeOrder = new BkServerHabitatUpgradeOrder[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.habitatUpgradeOrder[i] = new BkServerHabitatUpgradeOrder();
                    subExtractor.extract(object.habitatUpgradeOrder[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key RegionInfo fills the plural field regionsInfo.
            nSObject = nSDictionary.get("RegionInfo");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkRegionInfo$$ModelExtractor subExtractor = new BkRegionInfo$$ModelExtractor();
                object.regionsInfo = new BkRegionInfo[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.regionsInfo[i] = new BkRegionInfo();
                    subExtractor.extract(object.regionsInfo[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key RegionControlItem fills the field regionsControls.
            nSObject = nSDictionary.get("RegionControlItem");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkRegionControlItem$$ModelExtractor subExtractor = new BkRegionControlItem$$ModelExtractor();
                object.regionsControls = new BkRegionControlItem[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.regionsControls[i] = new BkRegionControlItem();
                    subExtractor.extract(object.regionsControls[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key AllianceMedalData fills the field allianceMedals.
            nSObject = nSDictionary.get("AllianceMedalData");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerAllianceMedalData$$ModelExtractor subExtractor = new BkServerAllianceMedalData$$ModelExtractor();
                object.allianceMedals = new BkServerAllianceMedalData[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.allianceMedals[i] = new BkServerAllianceMedalData();
                    subExtractor.extract(object.allianceMedals[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Entries keep plist order, so index i here matches entry i of the source array.
            nSObject = nSDictionary.get("DiscussionMemberChange");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerDiscussionMemberChange$$ModelExtractor subExtractor = new BkServerDiscussionMemberChange$$ModelExtractor();
                object.discussionMemberChange = new BkServerDiscussionMemberChange[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.discussionMemberChange[i] = new BkServerDiscussionMemberChange();
                    subExtractor.extract(object.discussionMemberChange[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerAllianceHelpPlayer.
            nSObject = nSDictionary.get("AllianceHelpPlayer");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerAllianceHelpPlayer$$ModelExtractor subExtractor = new BkServerAllianceHelpPlayer$$ModelExtractor();
                object.allianceHelpPlayer = new BkServerAllianceHelpPlayer[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.allianceHelpPlayer[i] = new BkServerAllianceHelpPlayer();
                    subExtractor.extract(object.allianceHelpPlayer[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Converted entry by entry, while AllianceBuildingUpgrade below is kept raw.
            nSObject = nSDictionary.get("RegionBuildingUpgrade");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerRegionBuildingUpgrade$$ModelExtractor subExtractor = new BkServerRegionBuildingUpgrade$$ModelExtractor();
                object.regionBuildingUpgrade = new BkServerRegionBuildingUpgrade[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.regionBuildingUpgrade[i] = new BkServerRegionBuildingUpgrade();
                    subExtractor.extract(object.regionBuildingUpgrade[i], nSObjectArray[i], extractor, extractionContext);
                }
            }


            // Stored as the raw NSArray, like the four player and habitat keys kept raw above.
            nSObject = nSDictionary.get("AllianceBuilding");
            if (nSObject != null) {
                object.allianceBuilding = (NSArray) nSObject;
            }


            // Also kept raw, so it can be read only as NSObjects and not as a typed model array.
            nSObject = nSDictionary.get("AllianceBuildingUpgrade");
            if (nSObject != null) {
                object.allianceBuildingUpgrade = (NSArray) nSObject;
            }

            // ActiveTournament and ActivePlayerTournament both use BkActiveTournament and its
            // extractor but fill separate fields.
            nSObject = nSDictionary.get("ActiveTournament");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkActiveTournament$$ModelExtractor subExtractor = new BkActiveTournament$$ModelExtractor();
                object.activeTournament = new BkActiveTournament[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.activeTournament[i] = new BkActiveTournament();
                    subExtractor.extract(object.activeTournament[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Its entries are extracted separately from activeTournament, so the same tournament
            // appearing in both lists becomes two distinct objects.
            nSObject = nSDictionary.get("ActivePlayerTournament");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkActiveTournament$$ModelExtractor subExtractor = new BkActiveTournament$$ModelExtractor();
                object.activePlayerTournament = new BkActiveTournament[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.activePlayerTournament[i] = new BkActiveTournament();
                    subExtractor.extract(object.activePlayerTournament[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key InvitedFriend fills the plural field invitedFriends.
            nSObject = nSDictionary.get("InvitedFriend");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkInvitedFriend$$ModelExtractor subExtractor = new BkInvitedFriend$$ModelExtractor();
                object.invitedFriends = new BkInvitedFriend[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.invitedFriends[i] = new BkInvitedFriend();
                    subExtractor.extract(object.invitedFriends[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key PlayerHero fills the field playerHeroesArray.
            nSObject = nSDictionary.get("PlayerHero");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerPlayerHero$$ModelExtractor subExtractor = new BkServerPlayerHero$$ModelExtractor();
                object.playerHeroesArray = new BkServerPlayerHero[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.playerHeroesArray[i] = new BkServerPlayerHero();
                    subExtractor.extract(object.playerHeroesArray[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key PlayerHeroUpgradeOrder fills the field playerHeroesUpgrade.
            nSObject = nSDictionary.get("PlayerHeroUpgradeOrder");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerPlayerHeroUpgradeOrder$$ModelExtractor subExtractor = new BkServerPlayerHeroUpgradeOrder$$ModelExtractor();
                object.playerHeroesUpgrade = new BkServerPlayerHeroUpgradeOrder[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.playerHeroesUpgrade[i] = new BkServerPlayerHeroUpgradeOrder();
                    subExtractor.extract(object.playerHeroesUpgrade[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key PlayerHeroPieces fills the field playerHeroesPiecesArray.
            nSObject = nSDictionary.get("PlayerHeroPieces");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerPlayerHeroPieces$$ModelExtractor subExtractor = new BkServerPlayerHeroPieces$$ModelExtractor();
                object.playerHeroesPiecesArray = new BkServerPlayerHeroPieces[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.playerHeroesPiecesArray[i] = new BkServerPlayerHeroPieces();
                    subExtractor.extract(object.playerHeroesPiecesArray[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerPlayerHeroSkillActivation; hero-related arrays are
            // not cross-linked here.
            nSObject = nSDictionary.get("PlayerHeroSkillActivation");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerPlayerHeroSkillActivation$$ModelExtractor subExtractor = new BkServerPlayerHeroSkillActivation$$ModelExtractor();
                object.playerHeroesSkillActivation = new BkServerPlayerHeroSkillActivation[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.playerHeroesSkillActivation[i] = new BkServerPlayerHeroSkillActivation();
                    subExtractor.extract(object.playerHeroesSkillActivation[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerActivityPointReward.
            nSObject = nSDictionary.get("ActivityPointReward");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerActivityPointReward$$ModelExtractor subExtractor = new BkServerActivityPointReward$$ModelExtractor();
                object.activityPointReward = new BkServerActivityPointReward[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.activityPointReward[i] = new BkServerActivityPointReward();
                    subExtractor.extract(object.activityPointReward[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Region countries are converted independently of the RegionInfo and RegionControlItem
            // arrays above.
            nSObject = nSDictionary.get("RegionCountry");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkRegionCountry$$ModelExtractor subExtractor = new BkRegionCountry$$ModelExtractor();
                object.regionCountry = new BkRegionCountry[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.regionCountry[i] = new BkRegionCountry();
                    subExtractor.extract(object.regionCountry[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key ActiveCountryBenefit fills the plural field activeCountryBenefits.
            nSObject = nSDictionary.get("ActiveCountryBenefit");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkActiveCountryBenefit$$ModelExtractor subExtractor = new BkActiveCountryBenefit$$ModelExtractor();
                object.activeCountryBenefits = new BkActiveCountryBenefit[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.activeCountryBenefits[i] = new BkActiveCountryBenefit();
                    subExtractor.extract(object.activeCountryBenefits[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Each of the four country order keys from here on has its own type and extractor, and
            // each fills its own field.
            nSObject = nSDictionary.get("CountryBenefitUpgradeOrder");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkCountryBenefitUpgradeOrder$$ModelExtractor subExtractor = new BkCountryBenefitUpgradeOrder$$ModelExtractor();
                object.countryBenefitUpgradeOrder = new BkCountryBenefitUpgradeOrder[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.countryBenefitUpgradeOrder[i] = new BkCountryBenefitUpgradeOrder();
                    subExtractor.extract(object.countryBenefitUpgradeOrder[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerCountryCapitalCreationOrder.
            nSObject = nSDictionary.get("CountryCapitalCreationOrder");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerCountryCapitalCreationOrder$$ModelExtractor subExtractor = new BkServerCountryCapitalCreationOrder$$ModelExtractor();
                object.countryCapitalCreationOrder = new BkServerCountryCapitalCreationOrder[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.countryCapitalCreationOrder[i] = new BkServerCountryCapitalCreationOrder();
                    subExtractor.extract(object.countryCapitalCreationOrder[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerCountryCreationOrder.
            nSObject = nSDictionary.get("CountryCreationOrder");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerCountryCreationOrder$$ModelExtractor subExtractor = new BkServerCountryCreationOrder$$ModelExtractor();
                object.countryCreationOrder = new BkServerCountryCreationOrder[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.countryCreationOrder[i] = new BkServerCountryCreationOrder();
                    subExtractor.extract(object.countryCreationOrder[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerCountryUpgradeOrder.
            nSObject = nSDictionary.get("CountryUpgradeOrder");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerCountryUpgradeOrder$$ModelExtractor subExtractor = new BkServerCountryUpgradeOrder$$ModelExtractor();
                object.countryUpgradeOrder = new BkServerCountryUpgradeOrder[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.countryUpgradeOrder[i] = new BkServerCountryUpgradeOrder();
                    subExtractor.extract(object.countryUpgradeOrder[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkServerAllianceModifier.
            nSObject = nSDictionary.get("AllianceModifier");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkServerAllianceModifier$$ModelExtractor subExtractor = new BkServerAllianceModifier$$ModelExtractor();
                object.allianceModifier = new BkServerAllianceModifier[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.allianceModifier[i] = new BkServerAllianceModifier();
                    subExtractor.extract(object.allianceModifier[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key DailyRewardList fills the type BkDailyRewardListItem, one object per list
            // entry.
            nSObject = nSDictionary.get("DailyRewardList");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkDailyRewardListItem$$ModelExtractor subExtractor = new BkDailyRewardListItem$$ModelExtractor();
                object.dailyRewardList = new BkDailyRewardListItem[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.dailyRewardList[i] = new BkDailyRewardListItem();
                    subExtractor.extract(object.dailyRewardList[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The same conversion into BkDailyRewardOffer.
            nSObject = nSDictionary.get("DailyRewardOffer");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkDailyRewardOffer$$ModelExtractor subExtractor = new BkDailyRewardOffer$$ModelExtractor();
                object.dailyRewardOffer = new BkDailyRewardOffer[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.dailyRewardOffer[i] = new BkDailyRewardOffer();
                    subExtractor.extract(object.dailyRewardOffer[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // Stored as an array like every other converted key, so any number of settings entries
            // from the plist is kept.
            nSObject = nSDictionary.get("GemstonePopUpSettings");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkGemstonePopUpSettings$$ModelExtractor subExtractor = new BkGemstonePopUpSettings$$ModelExtractor();
                object.gemstonePopUpSettings = new BkGemstonePopUpSettings[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.gemstonePopUpSettings[i] = new BkGemstonePopUpSettings();
                    subExtractor.extract(object.gemstonePopUpSettings[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key ShopListing fills the field eventShopListing.
            nSObject = nSDictionary.get("ShopListing");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkShopListing$$ModelExtractor subExtractor = new BkShopListing$$ModelExtractor();
                object.eventShopListing = new BkShopListing[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.eventShopListing[i] = new BkShopListing();
                    subExtractor.extract(object.eventShopListing[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // The key ShopOffer fills the field eventShopOfferArray, using the same type as
            // ShopPurchasedOffer below.
            nSObject = nSDictionary.get("ShopOffer");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkEventShopOffer$$ModelExtractor subExtractor = new BkEventShopOffer$$ModelExtractor();
                object.eventShopOfferArray = new BkEventShopOffer[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.eventShopOfferArray[i] = new BkEventShopOffer();
                    subExtractor.extract(object.eventShopOfferArray[i], nSObjectArray[i], extractor, extractionContext);
                }
            }

            // This is the last key visited, so a failure here leaves every earlier field already
            // set. Purchased offers get their own objects, separate from the ShopOffer array.
            nSObject = nSDictionary.get("ShopPurchasedOffer");
            if (nSObject != null) {
                NSArray nSArray = (NSArray) nSObject;
                NSObject[] nSObjectArray = nSArray.getArray();
                BkEventShopOffer$$ModelExtractor subExtractor = new BkEventShopOffer$$ModelExtractor();
                object.eventShopPurchasedOffer = new BkEventShopOffer[nSArray.count()];
                for (int i = 0; i < nSObjectArray.length; i++) {
                    object.eventShopPurchasedOffer[i] = new BkEventShopOffer();
                    subExtractor.extract(object.eventShopPurchasedOffer[i], nSObjectArray[i], extractor, extractionContext);
                }
            }
        }
    }
}
