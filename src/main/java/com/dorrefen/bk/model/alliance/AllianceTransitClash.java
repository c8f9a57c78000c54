/*
 * Transit variant of an alliance clash that adds nothing to its base.
 */
package com.dorrefen.bk.model.alliance;

public class AllianceTransitClash extends AllianceClash {
    public AllianceTransitClash() {
    }
}
