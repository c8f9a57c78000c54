package com.dorrefen.bk.util.game;

/**
 * An empty abstract class declaration; it contains no members or code.
 */
public abstract class GameStatsUtils {
}
