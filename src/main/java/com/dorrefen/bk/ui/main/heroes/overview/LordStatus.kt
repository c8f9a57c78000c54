package com.dorrefen.bk.ui.main.heroes.overview

/**
 * a lord can have different states describing what the lord does at the moment.
 */
abstract class LordStatus
