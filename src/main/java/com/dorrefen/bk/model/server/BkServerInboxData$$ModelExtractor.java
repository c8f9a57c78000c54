/*
 * Fills the inbox data lists from a property-list dictionary. Each of six keys, "Discussion",
 * "SystemMessage", "AllianceReport", "ForumThread", "Alliance" and "Player", is read the same way.
 * When a key is present, its value is cast to an array and a new model array of matching length is
 * allocated. Each element gets a fresh model object, filled by one shared extractor for that type.
 * Absent keys leave their field untouched.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerInboxData$$ModelExtractor<T extends BkServerInboxData> implements IModelExtractor<T> {
    @Override
    public void extract(T instance, NSObject obj, INSExtractor extractor, extraction.ExtractionContext context) {
        if(obj instanceof NSDictionary) {
            NSDictionary root = (NSDictionary) obj;

            // innerData is reused for each key in turn; each block reassigns it before testing for
            // null.
            NSObject innerData = root.get("Discussion");
            if(innerData != null) {
                // A value that is not an NSArray makes this cast throw ClassCastException,
                // aborting the rest of the extraction.
                NSArray innerArray = (NSArray)innerData;
                NSObject[] objArray = innerArray.getArray();
                // One extractor instance is built per list and reused for every element in it.
                BkServerDiscussion$$ModelExtractor<BkServerDiscussion> mexArray = new BkServerDiscussion$$ModelExtractor<BkServerDiscussion>();
                // An empty array in the input yields a zero-length model array, not null, so
                // callers can tell an empty list from a missing key.
                instance.discussion = new BkServerDiscussion[innerArray.count()];
                for(int i = 0; i < objArray.length ; i++) {
                    // Each slot gets a new object before its element is extracted, so the array
                    // holds no null entries once the loop completes.
                    instance.discussion[i] = new BkServerDiscussion();
                    mexArray.extract(instance.discussion[i], objArray[i], extractor, context);
                }
            }
            innerData = root.get("SystemMessage");
            if(innerData != null) {
                // Same cast, sizing and per-element fill as the discussion list, with system
                // message models.
                NSArray innerArray = (NSArray)innerData;
                NSObject[] objArray = innerArray.getArray();
                BkServerSystemMessage$$ModelExtractor<BkServerSystemMessage> mexArray = new BkServerSystemMessage$$ModelExtractor<BkServerSystemMessage>();
                instance.systemMessage = new BkServerSystemMessage[innerArray.count()];
                for(int i = 0; i < objArray.length ; i++) {
                    instance.systemMessage[i] = new BkServerSystemMessage();
                    mexArray.extract(instance.systemMessage[i], objArray[i], extractor, context);
                }
            }
            innerData = root.get("AllianceReport");
            if(innerData != null) {
                NSArray innerArray = (NSArray)innerData;
                NSObject[] objArray = innerArray.getArray();
                BkServerAllianceReport$$ModelExtractor<BkServerAllianceReport> mexArray = new BkServerAllianceReport$$ModelExtractor<BkServerAllianceReport>();
                instance.allianceReport = new BkServerAllianceReport[innerArray.count()];
                for(int i = 0; i < objArray.length ; i++) {
                    instance.allianceReport[i] = new BkServerAllianceReport();
                    mexArray.extract(instance.allianceReport[i], objArray[i], extractor, context);
                }
            }
            innerData = root.get("ForumThread");
            if(innerData != null) {
                NSArray innerArray = (NSArray)innerData;
                NSObject[] objArray = innerArray.getArray();
                BkServerForumThread$$ModelExtractor<BkServerForumThread> mexArray = new BkServerForumThread$$ModelExtractor<BkServerForumThread>();
                // Forum threads follow the same pattern; unlike tiles in the map extractor, no
                // finishing call runs on each element.
                instance.forumThread = new BkServerForumThread[innerArray.count()];
                for(int i = 0; i < objArray.length ; i++) {
                    instance.forumThread[i] = new BkServerForumThread();
                    mexArray.extract(instance.forumThread[i], objArray[i], extractor, context);
                }
            }
            innerData = root.get("Alliance");
            if(innerData != null) {
                NSArray innerArray = (NSArray)innerData;
                NSObject[] objArray = innerArray.getArray();
                BkServerAlliance$$ModelExtractor<BkServerAlliance> mexArray = new BkServerAlliance$$ModelExtractor<BkServerAlliance>();
                // The "Alliance" key fills the plural field alliances.
                instance.alliances = new BkServerAlliance[innerArray.count()];
                for(int i = 0; i < objArray.length ; i++) {
                    instance.alliances[i] = new BkServerAlliance();
                    mexArray.extract(instance.alliances[i], objArray[i], extractor, context);
                }
            }
            innerData = root.get("Player");
            if(innerData != null) {
                NSArray innerArray = (NSArray)innerData;
                NSObject[] objArray = innerArray.getArray();
                BkServerPlayer$$ModelExtractor<BkServerPlayer> mexArray = new BkServerPlayer$$ModelExtractor<BkServerPlayer>();
                // Likewise "Player" fills players.
                instance.players = new BkServerPlayer[innerArray.count()];
                for(int i = 0; i < objArray.length ; i++) {
                    instance.players[i] = new BkServerPlayer();
                    mexArray.extract(instance.players[i], objArray[i], extractor, context);
                }
            }

        }
    }
}
