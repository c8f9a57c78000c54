/*
 * Shared base for failed conquest reports that, after the base report is filled, pulls the amounts
 * shown in their titles out of the conquest resources map.
 */
package com.dorrefen.bk.model.reports.attack;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;

import java.util.Map;

public abstract class ConquestFailedAttackReport extends AttackReport {
    /**
     * Stays 0 unless the "8" entry exists; subclass titles switch to the rubies wording only when
     * it is non-zero.
     */
    protected int mPresentRubies = 0;

    @Override
    public void applyServerReport(BkServerReport serverReport, BkServerHabitat serverHabitat, Database gameContext) {
        super.applyServerReport(serverReport, serverHabitat, gameContext);
        if (mConquestResources != null) {
            Map<String, Integer> rubies = mConquestResources.get(String.valueOf(8));
            Map<String, Integer> silver = mConquestResources.get(String.valueOf(6));
            // Each entry's values are read only when that entry exists, so mPresentRubies stays 0 if
            // the ruby entry is missing.
            if (rubies != null) {
                mPresentRubies = rubies.get("present");
            }
            // The "6" entry supplies both the present and the required amount; when the entry is
            // absent, those fields keep their earlier values.
            if (silver != null) {
                mSilverAmount = silver.get("present");
                mSilverAmountRequired = silver.get("required");
            }
        }
    }
}
