/*
 * Battle variant of an alliance clash that adds nothing to its base.
 */
package com.dorrefen.bk.model.alliance;

public class AllianceBattleClash extends AllianceClash {
    public AllianceBattleClash() {
    }
}
