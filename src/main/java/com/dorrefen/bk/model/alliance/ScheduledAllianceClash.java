/*
 * Concrete clash type that adds nothing; all state and behaviour come from AllianceClash.
 */
package com.dorrefen.bk.model.alliance;

public class ScheduledAllianceClash
	extends AllianceClash
{
}
