/*
 * Supplies the display pieces of a defense report for an attack warning: a fixed category string,
 * icon and report type, and a title that uses the same string id as the category. Server data is
 * handled only by the parent's applyServerReport, and the destination name is chosen from the best
 * habitat source available.
 */
package com.dorrefen.bk.model.reports.defense;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;

import app.support.DrawableIds;
import app.support.StringIds;

public class AttackWarningDefenseReport extends DefenseReport {

  /**
   * Falls back in order: the habitat from getHabitat() gives a localized name, else the stored
   * destination habitat gives its display name, else a fixed resource string is used.
   */
  @Override
  public String getDestinationName(final Context context) {
    String destinationName;
    PublicHabitat destinationHabitat = getHabitat();
    if (destinationHabitat != null) {
      destinationName = destinationHabitat.getLocalizedName(context);
    } else if (mDestinationHabitat != null) {
      destinationName = mDestinationHabitat.getDisplayName();
    } else {
      destinationName = ResourceManager.getInstance().getStringFromContext(context, StringIds.Yp);
    }
    return destinationName;
  }

  @Override
  public int getReportCategory() {
    return StringIds.j2;
  }

  /**
   * Adds no steps of its own and only delegates to the parent.
   */
  @Override
  public void applyServerReport(final BkServerReport report, final BkServerHabitat habitat, final Database database) {
    super.applyServerReport(report, habitat, database);
  }

  @Override
  public int getResourceCategory() {
    return DrawableIds.Y;
  }

  @Override
  public ReportType getReportType() {
    return ReportType.ATTACK_WARNING_DEFENSE;
  }

  /**
   * Uses the same string id as getReportCategory, so the title and the category text match.
   */
  @Override
  public String getTitle(final Context context) {
    return ResourceManager.getInstance().getStringFromContext(context, StringIds.j2);
  }

}
