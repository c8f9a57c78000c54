/*
 * Gives attack reports a shared base whose icon is the attack report drawable unless a subclass
 * overrides it.
 */
package com.dorrefen.bk.model.reports.attack;

import com.dorrefen.bk.model.reports.Report;

import app.support.DrawableIds;

abstract class AttackReport extends Report {
    @Override
    public int getResourceCategory() {
        return DrawableIds.attack_report_icon;
    }

}
