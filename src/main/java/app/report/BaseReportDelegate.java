/*
 * Declares an empty abstract class with no fields and no methods.
 */
package app.report;

public abstract class BaseReportDelegate {
}
