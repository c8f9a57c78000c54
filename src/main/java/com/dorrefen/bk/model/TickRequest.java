package com.dorrefen.bk.model;

import java.util.Collections;
import java.util.Map;

/**
 * A session request to send once its time (device milliseconds) has come, with its parameters.
 */
class TickRequest {
    final long time;
    final Map<String, String> params;

    TickRequest(Long time) {
        this(time, Collections.<String, String>emptyMap());
    }

    TickRequest(Long time, Map<String, String> params) {
        this.time = time;
        this.params = params;
    }
}
