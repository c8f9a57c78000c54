/*
 * Response wrapper for a product list. fromObject runs GalvoDex extraction on a plist node into a
 * new instance, and productArray stays an empty array when the key is absent.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;

import galvodex.Extract;
import galvodex.GalvoDex;

public final class BkServerProductListWrapper extends RequestResponse
{
	@Extract
	public Product[] productArray = new Product[0];

	public static BkServerProductListWrapper fromObject(final NSObject object)
	{
		return GalvoDex.extractFrom(object).into(new BkServerProductListWrapper());
	}
}
