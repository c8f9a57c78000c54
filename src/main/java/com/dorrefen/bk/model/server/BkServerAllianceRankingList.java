/*
 * Abstract ranking-list response that adds no fields to RequestResponse, so any object extracted
 * as this type is a concrete subclass.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.bk.engine.net.RequestResponse;

public abstract class BkServerAllianceRankingList extends RequestResponse {
}
