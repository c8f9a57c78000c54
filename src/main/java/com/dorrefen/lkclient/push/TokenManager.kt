/*
 * Fetches the Firebase Messaging token asynchronously, caches it and passes it to the callback,
 * and getToken returns the cached value, which is null until a fetch succeeds.
 */
package com.dorrefen.lkclient.push

import app.callback2.ResultCallback
import com.google.firebase.messaging.FirebaseMessaging
import tokens.PushTokenProvider

class TokenManager : PushTokenProvider() {

    private var token: String? = null

    override fun requestToken(onSuccessAction: ResultCallback<Any?>) {
        FirebaseMessaging.getInstance().token.addOnSuccessListener {
            token = it
            onSuccessAction.accept(it)
        }
    }

    override fun getToken(): String? {
        return token
    }
}
