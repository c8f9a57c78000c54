/*
 * An empty abstract class with no fields or methods.
 */
package app.report.sections;

public abstract class ReportSectionFlags {}
