/*
 * Queued change kinds; the request schedule handles only ADD and CLEAR_ALL.
 */
package com.dorrefen.bk.model;

enum SessionTickReceiver$GeneralAction {
		ADD, REMOVE, CLEAR_ALL
	}
