/*
 * Shared base for defense reports; adds nothing to Report itself.
 */
package com.dorrefen.bk.model.reports.defense;

import com.dorrefen.bk.model.reports.Report;

abstract class DefenseReport extends Report {

}
