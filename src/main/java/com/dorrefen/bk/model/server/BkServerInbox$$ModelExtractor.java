/*
 * Fills an inbox response from a property-list dictionary. The response-level extractor runs
 * first. Then the nested "Data" and "inboxCounts" dictionaries are each handed to their own
 * extractor on a freshly created object. Last, the unread counters, thread id arrays and alliance
 * help fields are read from the top level. Input that is not a dictionary is left to the
 * superclass alone.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import galvodex.internal.INSExtractor;

public class BkServerInbox$$ModelExtractor<T extends BkServerInbox> extends RequestResponse$$ModelExtractor<T> {
    @Override
    public void extract(T instance, NSObject obj, INSExtractor extractor, extraction.ExtractionContext context) {
        super.extract(instance, obj, extractor, context);
        if(obj instanceof NSDictionary) {
            NSDictionary root = (NSDictionary) obj;

            // A missing key leaves data, and below it counts, untouched; a present one replaces
            // the field with a new object rather than merging into an existing one.
            NSObject innerData = root.get("Data");
            if(innerData != null) {
                instance.data = new BkServerInboxData();
                (new BkServerInboxData$$ModelExtractor<BkServerInboxData>()).extract(instance.data, innerData, extractor, context);
            }
            innerData = root.get("inboxCounts");
            if(innerData != null) {
                instance.counts = new BkServerInboxCounts();
                (new BkServerInboxCounts$$ModelExtractor<BkServerInboxCounts>()).extract(instance.counts, innerData, extractor, context);
            }

            instance.unreadSystemMessageCount = extractor.getInt(root, "unreadSystemMessageCount", instance.unreadSystemMessageCount);
            instance.unreadReportCount = extractor.getInt(root, "unreadReportCount", instance.unreadReportCount);
            instance.unreadRealDiscussionCount = extractor.getInt(root, "unreadRealDiscussionCount", instance.unreadRealDiscussionCount);
            instance.unreadRealFavoriteDiscussionCount = extractor.getInt(root, "unreadRealFavoriteDiscussionCount", instance.unreadRealFavoriteDiscussionCount);
            instance.unreadThreadArray = extractor.getStringArray(root, "unreadThreadArray", instance.unreadThreadArray);
            instance.unreadFavoriteThreadArray = extractor.getStringArray(root, "unreadFavoriteThreadArray", instance.unreadFavoriteThreadArray);
            instance.allianceHelpMemberCount = extractor.getInt(root, "allianceHelpMemberCount", instance.allianceHelpMemberCount);
            // Only the date read takes the extraction context, which the nested extractors above
            // also receive.
            instance.allianceHelpLastChangeDate = extractor.getDeviceDate(root, "allianceHelpLastChangeDate", instance.allianceHelpLastChangeDate, context);

        }
    }
}
