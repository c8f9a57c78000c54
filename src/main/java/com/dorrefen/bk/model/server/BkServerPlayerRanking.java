/*
 * Abstract holder for one ranking row, whose four fields are filled by
 * BkServerPlayerRanking$$ModelExtractor.
 */
package com.dorrefen.bk.model.server;

public abstract class BkServerPlayerRanking
{
	public String nick;
	public int points;
	public int rank;
	public int id;
}
