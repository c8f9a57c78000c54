/*
 * Fills a BkServerLoginResponse from a property-list object. The inherited RequestResponse
 * extractor always runs first. Then, only when the input is a dictionary, the private
 * possibleNickname is read and stored through its getter and setter.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.`RequestResponse$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerLoginResponse$$ModelExtractor`<T : BkServerLoginResponse> : `RequestResponse$$ModelExtractor`<T>() {

    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(instance, obj, extractor, context)

        if (obj is NSDictionary) {
            instance.setPossibleNickname(extractor.getString(obj, "possibleNickname", instance.getPossibleNickname()))
        }
    }
}
