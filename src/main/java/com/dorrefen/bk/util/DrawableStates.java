/*
 * Names seven drawable states, each with an int code 0 to 6 returned by getValue.
 */
package com.dorrefen.bk.util;

public enum DrawableStates {
	STATE_NORMAL(0), STATE_SPEEDEDUP(1), STATE_FINISHED(2), STATE_NOT_STARTED_YET(3), 
	STATE_SELECTED(4), STATE_UNSELECTED(5),	STATE_NOT_SELECTABLE(6);
	
	private final int value;
	DrawableStates(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
 }
