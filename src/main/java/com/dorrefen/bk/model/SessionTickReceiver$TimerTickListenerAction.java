/*
 * Public listener action; toGeneralAction maps REMOVE to REMOVE and anything else to ADD.
 */
package com.dorrefen.bk.model;

public enum SessionTickReceiver$TimerTickListenerAction {
        ADD, REMOVE
    }
