package com.dorrefen.bk.model.server

import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.RequestResponse
import extraction.ExtractionContext
import galvodex.Extract
import galvodex.GalvoDex

/**
 * Object holding the login data from a server.
 * This response has a particular [possibleNickname] value.
 */
class BkServerLoginResponse : RequestResponse() {
    /**
     * Key: possibleNickname
     */
    @Extract
    private var possibleNickname: String? = null

    /**
     * Returns null until a parse supplies the key, since the field starts as null and the
     * extractor keeps the current value when the key is absent.
     */
    fun getPossibleNickname(): String? {
        return possibleNickname
    }

    fun setPossibleNickname(possibleNickname: String?) {
        this.possibleNickname = possibleNickname
    }

    companion object {
        /**
         * Builds a fresh response and fills it from the plist, passing the context on so nested
         * date fields can be read against it.
         */
        fun parse(obj: NSObject, timeProvider: ExtractionContext): BkServerLoginResponse {
            return GalvoDex.extractFrom(obj).with(timeProvider).into(BkServerLoginResponse())
        }
    }
}
