/*
 * Copies a world entry of a property-list dictionary into a BkServerWorld, key by key, each into
 * the field of the same name. Each getter call receives the field's current value along with the
 * key, and the date getters also receive the ExtractionContext. The nested banned and worldStatus
 * entries go to their own extractors, which fill newly created objects. Input that is not an
 * NSDictionary leaves the target unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerWorld$$ModelExtractor<T extends BkServerWorld> implements IModelExtractor<T> {
	@SuppressWarnings("unchecked")
	@Override
	public void extract(final T t, final NSObject obj, final INSExtractor extractor, final ExtractionContext ctx) {
		if (obj instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) obj;
			t.lastLoginDate = extractor.getDeviceDate(dict, "lastLoginDate", t.lastLoginDate, ctx);
			t.name = extractor.getString(dict, "name", t.name);
			t.country = extractor.getString(dict, "country", t.country);
			t.language = extractor.getString(dict, "language", t.language);
			t.vacationStartDate = extractor.getDeviceDate(dict, "vacationStartDate", t.vacationStartDate, ctx);
			t.vacationEarliestEndDate = extractor.getDeviceDate(dict, "vacationEarliestEndDate", t.vacationEarliestEndDate, ctx);
			t.remainingVacationHours = extractor.getInt(dict, "remainingVacationHours", t.remainingVacationHours);
			t.id = extractor.getString(dict, "id", t.id);
			t.mapURL = extractor.getString(dict, "mapURL", t.mapURL);
			t.url = extractor.getString(dict, "url", t.url);
			// A BannedState is created only when the key is present; otherwise banned keeps its
			// current value, which is null for a new BkServerWorld and is what getBanMessage and
			// getBanNotice then dereference.
			NSObject bannedValue = dict.get("banned");
			if (bannedValue != null) {
				t.banned = new BkServerWorld.BannedState();
				IModelExtractor bannedExtractor = new BkServerWorld$BannedState$$ModelExtractor();
				bannedExtractor.extract(t.banned, bannedValue, extractor, ctx);
			}
			t.requiredCapabilities = extractor.getStringArray(dict, "requiredCapabilities", t.requiredCapabilities);
			t.regionDataURL = extractor.getString(dict, "regionDataURL", t.regionDataURL);
			NSObject statusValue = dict.get("worldStatus");
			if (statusValue != null) {
				t.worldStatus = new BkServerWorld.Status();
				IModelExtractor statusExtractor = new BkServerWorld$Status$$ModelExtractor();
				statusExtractor.extract(t.worldStatus, statusValue, extractor, ctx);
			}
		}
	}
}
