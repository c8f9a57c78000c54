/*
 * An empty abstract class with no members or behaviour.
 */
package com.dorrefen.bk.model.alliance;

public abstract class ResourcesDepositedReportKind {
}
