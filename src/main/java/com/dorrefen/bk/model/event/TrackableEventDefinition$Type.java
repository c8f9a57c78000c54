package com.dorrefen.bk.model.event;

/** Category of an event, derived from the prefix of its name. */
public enum TrackableEventDefinition$Type {
	WORLD_EVENT,
	TASK_EVENT,
	INFO_EVENT,
	TUTORIAL_EVENT,
	UNKNOWN_EVENT
}
