/*
 * Factory function that creates a new Facebook CallbackManager on each invocation.
 */
package com.dorrefen.bk.ui.start

import com.facebook.CallbackManager

internal object LoginHelperFacebookCallbackManagerClosure2 : () -> CallbackManager {
    override fun invoke(): CallbackManager {
        return CallbackManager.Factory.create()
    }
}
