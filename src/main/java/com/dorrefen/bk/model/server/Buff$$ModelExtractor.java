/*
 * Fills a Buff: first the AbstractModelObject fields through the superclass extractor, then the
 * buff's own values, with each getter receiving the field's current value along with its key.
 * Non-dictionary input changes nothing beyond the superclass step.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractModelObject$$ModelExtractor;

import extraction.ExtractionContext;

import galvodex.internal.INSExtractor;

public class Buff$$ModelExtractor<T extends Buff> extends AbstractModelObject$$ModelExtractor<T> {
	@Override
	public void extract(final T t, final NSObject obj, final INSExtractor extractor, final ExtractionContext ctx) {
		super.extract(t, obj, extractor, ctx);
		if (obj instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) obj;
			t.lifetimeInSeconds = extractor.getInt(dict, "lifetimeInSeconds", t.lifetimeInSeconds);
			t.type = extractor.getInt(dict, "type", t.type);
			t.goldAmount = extractor.getInt(dict, "goldAmount", t.goldAmount);
			// percentage is rebuilt from the two keys Buff.toPlist writes, the unscaled value and
			// the scale; 12.5 is stored as 125 with scale 1.
			t.percentage = extractor.getBigDecimal(dict, "percentageInt", "percentageScale", t.percentage);
			t.targetArray = extractor.getStringArray(dict, "targetArray", t.targetArray);
			t.area = extractor.getString(dict, "area", t.area);
			t.order = extractor.getInt(dict, "order", t.order);
			t.habitatTypeArray = extractor.getIntArray(dict, "habitatTypeArray", t.habitatTypeArray);
			t.resource = extractor.getString(dict, "resource", t.resource);
		}
	}
}
