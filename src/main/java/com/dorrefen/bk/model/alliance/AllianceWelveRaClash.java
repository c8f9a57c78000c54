/*
 * Subtype of AllianceClash with no fields or behaviour of its own.
 */
package com.dorrefen.bk.model.alliance;

public class AllianceWelveRaClash extends AllianceClash {

}
