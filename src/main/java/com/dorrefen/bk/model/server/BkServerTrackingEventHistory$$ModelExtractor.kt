/*
 * Fills a BkServerTrackingEventHistory. The trackable-event extractor runs first on any input.
 * Then, for a dictionary, the completion and acknowledge dates are read, and the extraction
 * context is passed to each date read.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerTrackingEventHistory$$ModelExtractor`<T : BkServerTrackingEventHistory> : `BkServerTrackableEvent$$ModelExtractor`<T>() {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(instance, obj, extractor, context)
        if (obj is NSDictionary) {
            instance.completionDate = extractor.getDeviceDate(obj, "completionDate", instance.completionDate, context)
            instance.acknowledgeDate = extractor.getDeviceDate(obj, "acknowledgeDate", instance.acknowledgeDate, context)
        }
    }
}
