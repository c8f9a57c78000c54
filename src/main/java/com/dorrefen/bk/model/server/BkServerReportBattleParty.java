/*
 * Model of one side in a battle report; battleType -1 marks it unset, and both maps stay null
 * until supplied.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseIntArray;

import galvodex.Extract;

public class BkServerReportBattleParty
{
	@Extract
	public BkServerReportHabitat habitatDictionary;
	@Extract
	public int battleType = -1;
	@Extract
	public SparseIntArray unitDictionary;
	@Extract
	public SparseIntArray lossDictionary;
}
