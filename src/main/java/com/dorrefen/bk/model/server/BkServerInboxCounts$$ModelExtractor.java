/*
 * Reads the per-category inbox counts from a property-list dictionary, one key per field, and the
 * "Report" entry as a string-to-integer map; anything other than a dictionary leaves the instance
 * as it was.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerInboxCounts$$ModelExtractor<T extends BkServerInboxCounts> implements IModelExtractor<T> {
    @Override
    public void extract(T instance, NSObject obj, INSExtractor extractor, extraction.ExtractionContext context) {
        if(obj instanceof NSDictionary) {
            NSDictionary root = (NSDictionary) obj;

            instance.discussionCount = extractor.getInt(root, "Discussion", instance.discussionCount);
            // Dotted keys such as "Discussion.favorites" are passed to the getter exactly as
            // written, alongside the plain "Discussion" key.
            instance.discussionFavoriteCount = extractor.getInt(root, "Discussion.favorites", instance.discussionFavoriteCount);
            instance.systemMessageCount = extractor.getInt(root, "SystemMessage", instance.systemMessageCount);
            instance.allianceReportCount = extractor.getInt(root, "AllianceReport", instance.allianceReportCount);
            instance.forumThreadCount = extractor.getInt(root, "ForumThread", instance.forumThreadCount);
            instance.favoritesForumThreadCount = extractor.getInt(root, "ForumThread.favorites", instance.favoritesForumThreadCount);
            // The current map, null unless preset, is offered as the default for the "Report"
            // entry.
            instance.reportCountArray = extractor.getMapOfStringIntFrom(root, "Report", instance.reportCountArray);

        }
    }
}
