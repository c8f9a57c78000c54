/*
 * Empty abstract type that declares no fields, constructors or methods.
 */
package com.dorrefen.bk.model.alliance;

public abstract class AllianceHistoryModel {
}
