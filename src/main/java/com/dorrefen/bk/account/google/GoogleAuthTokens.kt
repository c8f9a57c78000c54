/*
 * Parses a JSON token response into GoogleAuthTokens, copying only the keys that are present and
 * turning the relative expires_in into an absolute expiresAt based on DurationFormatter.now().
 */
package com.dorrefen.bk.account.google

import org.json.JSONException
import org.json.JSONObject
import time.DurationFormatter
import timber.log.Timber

/**
 * Google tokens parsed from a JSON token response.
 */
class GoogleAuthTokens {
    var refreshToken: String? = null
    /**
     * Stays 0 when the response has no expires_in.
     */
    var expiresAt: Long = 0
    private var tokenType: String? = null
    var idToken: String? = null

    override fun toString(): String {
        return ("GooglePlusBrowserBeen{"
                + "idToken='" + idToken + '\''
                + ", refreshToken='" + refreshToken + '\''
                + ", expiresAt=" + expiresAt
                + ", tokenType='" + tokenType + '\''
                + '}')
    }

    companion object {
        /**
         * Returns null only for malformed JSON; valid JSON missing every key, such as {}, still
         * gives tokens with all fields unset.
         */
        fun parse(json: String): GoogleAuthTokens? {
            try {
                val tokens = GoogleAuthTokens()

                val jsonObject = JSONObject(json)
                if (jsonObject.has("refresh_token")) {
                    tokens.refreshToken = jsonObject.getString("refresh_token")
                }
                if (jsonObject.has("expires_in")) {
                    // Added with no unit conversion: if now() returns T and expires_in is 3600,
                    // expiresAt is T + 3600.
                    tokens.expiresAt =
                        DurationFormatter.now() + jsonObject.getLong("expires_in")
                }
                if (jsonObject.has("token_type")) {
                    tokens.tokenType = jsonObject.getString("token_type")
                }
                if (jsonObject.has("id_token")) {
                    tokens.idToken = jsonObject.getString("id_token")
                }
                return tokens
            } catch (e: JSONException) {
                Timber.tag("GoogleTokens").e(e, e.message)
            }

            return null
        }
    }
}
