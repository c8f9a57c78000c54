/*
 * Abstract response type for ranking lists; it adds no fields to RequestResponse.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.bk.engine.net.RequestResponse;

public abstract class BkServerPlayerRankingList extends RequestResponse {

}
