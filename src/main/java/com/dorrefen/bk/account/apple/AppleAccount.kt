/*
 * Apple account whose request parameters are the manager's device id and the sign-in token; the
 * token starts empty and is set after construction.
 */
package com.dorrefen.bk.account.apple

import com.dorrefen.bk.account.Account
import com.dorrefen.bk.account.AccountManager

// 4 is the account type id of Apple accounts
class AppleAccount(name: String, password: String) :
    Account(4, name, password) {
    var token: String = ""

    override fun getTypeTag(): String = TAG

    override fun buildRequestParams(accountManager: AccountManager?): Map<String, String> {
        val result = HashMap<String, String>(2)
        // A null manager still sends the deviceId key, with an empty value.
        result["deviceId"] = accountManager?.deviceId ?: ""
        result["appleSignInToken"] = token
        return result
    }

    companion object {
        private const val TAG = "apple"
    }
}
