package com.helpshift;

import java.util.Map;

/** Stand-in for the Helpshift support SDK (an outside support service that is not rebuilt here): receives the SDK's events. */
public interface HelpshiftEventsListener {

    void onEventOccurred(String eventName, Map<String, Object> data);

    void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason);
}
