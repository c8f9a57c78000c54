/*
 * Turns the TrackingEvent entry of a dictionary plist into an array of BkServerTrackableEvent. For
 * each element it creates one event, fills it with a single shared extractor and then calls
 * onFinishedExtracting on it. A missing key leaves trackingEvent as it was, and an empty NSArray
 * yields an empty array.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerActivityGiftData$$ModelExtractor`<T : BkServerActivityGiftData> : IModelExtractor<T> {

    override fun extract(data: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            val events = plist.get("TrackingEvent")
            if (events != null) {
                // The cast throws ClassCastException if TrackingEvent is not an NSArray.
                val array = events as NSArray
                val list = array.array
                val eventExtractor = `BkServerTrackableEvent$$ModelExtractor`<BkServerTrackableEvent>()
                // Every slot is filled in the loop below
                data.trackingEvent = arrayOfNulls<BkServerTrackableEvent>(array.count()) as Array<BkServerTrackableEvent>
                for (i in list.indices) {
                    data.trackingEvent!![i] = BkServerTrackableEvent()
                    eventExtractor.extract(data.trackingEvent!![i], list[i], extractor, context)
                    data.trackingEvent!![i].onFinishedExtracting()
                }
            }
        }
    }
}
