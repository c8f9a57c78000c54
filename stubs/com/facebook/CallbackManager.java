package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK (Facebook sign-in is not rebuilt here): routes activity results to SDK logins. No login is
 * ever started, so no result is ever handled.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
