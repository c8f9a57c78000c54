package com.facebook;

/** Stand-in for the Facebook SDK: the kinds of SDK output that can be logged. */
public enum LoggingBehavior {
    APP_EVENTS
}
