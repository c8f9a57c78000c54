package com.helpshift;

/** Stand-in for the Helpshift support SDK (an outside support service that is not rebuilt here): why a user could not be authenticated with the support service. */
public enum HelpshiftAuthenticationFailureReason {
    INVALID_AUTH_TOKEN,
    AUTH_TOKEN_NOT_PROVIDED
}
