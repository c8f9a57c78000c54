/*
 * Holds one game world as listed by the server and answers questions about it: ban texts for
 * display, vacation state relative to BkDeviceDate.now(), and whether region data exists. Fields
 * marked @Extract are filled by BkServerWorld$$ModelExtractor. onFinishedExtracting must run
 * afterwards to derive worldId from id, and BkServerWorldsResponse.getWorldsExcluding compares
 * against that worldId. Localised texts come through the ResourceManager held in localizer.
 */
package com.dorrefen.bk.model.server;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.common.model.BkDeviceDate;

import app.errors.DateFormatter;

import galvodex.Extract;
import galvodex.external.IOnExtractionFinishListener;

import app.support.StringKeys;

import app.log.Logger;

public class BkServerWorld implements IOnExtractionFinishListener {
	@Extract public BkDeviceDate lastLoginDate;
	@Extract public String name;
	@Extract public String country;
	@Extract public String language;
	@Extract public BkDeviceDate vacationStartDate;
	@Extract public BkDeviceDate vacationEarliestEndDate;
    @Extract public int remainingVacationHours;
	@Extract public String id;
	/**
	 * Not extracted; set only by onFinishedExtracting, so it stays null until that has run.
	 */
	public Integer worldId;
	@Extract public String mapURL;
	@Extract public String url;
	@Extract public BannedState banned;
    @Extract public String[] requiredCapabilities = new String[0];
    @Extract Status worldStatus;
    @Extract public String regionDataURL;
    private final ResourceManager localizer = ResourceManager.getInstance();

	/**
	 * Requires banned to be set. Levels 1 to 3 map to their localised messages; any other level,
	 * e.g. 0, is reported through the Logger with an IllegalStateException and yields the empty
	 * string.
	 */
	public String getBanMessage(Context ctx) {
		String message = "";
		switch (banned.warnLevel) {
			case 1:
				message = localizer.getStringFromContext(ctx, StringKeys.warnLevelOneMessage);
				break;
			case 2:
				message = localizer.getStringFromContext(ctx, StringKeys.warnLevelTwoMessage);
				break;
			case 3:
				message = localizer.getStringFromContext(ctx, StringKeys.warnLevelThreeMessage);
				break;
			default:
				String currentWarnLevel = "Unexpected warnLevel " + banned.warnLevel;
				Logger.forTag("BkServerWorld").report(currentWarnLevel, new IllegalStateException(currentWarnLevel));
				break;
		}
		return message;
	}

    public String getUrl() {
        return this.url;
    }

    public static class Status {
        @Extract public int id;
        @Extract public String description;
    }

	public static class BannedState {
		@Extract public int warnLevel;
		@Extract BkDeviceDate startBanDate;
		@Extract BkDeviceDate endBanDate;
		@Extract String banNote;

	}

    public boolean isVacationActive() {
        return vacationStartDate != null && vacationEarliestEndDate != null && BkDeviceDate.now().after(vacationStartDate) && BkDeviceDate.now().before(vacationEarliestEndDate);
    }

    public boolean isVacationScheduled() {
        return vacationStartDate != null && BkDeviceDate.now().before(vacationStartDate);
    }

    /**
     * True only while vacation hours remain and the vacation has run past its end: past the start
     * when no earliest end is known, or past vacationEarliestEndDate when one is.
     */
    public boolean isVacationExpired() {
        boolean retValue = (remainingVacationHours > 0) && ((vacationStartDate != null && vacationEarliestEndDate == null && BkDeviceDate.now().after(vacationStartDate)) || ((vacationEarliestEndDate != null && BkDeviceDate.now().after(vacationEarliestEndDate))));
        return retValue;
    }

	public String getBanNotice(Context ctx) {
		return banned.banNote + "\n" +
			localizer.getFormattedStringFromContext(ctx, StringKeys.banPeriodFormat, localizer.formatDate(banned.startBanDate), DateFormatter.format(ctx, banned.endBanDate));
	}

    @Override
    public void onFinishedExtracting() {
        // id must hold a decimal integer such as "42"; Integer.parseInt throws
        // NumberFormatException otherwise, including for a null id.
        worldId = Integer.parseInt(id);
    }

    /** Whether the world sends region data, so the regions map can be shown. */
    public boolean hasRegionsMap() {
        return regionDataURL != null && !regionDataURL.isEmpty();
    }
}
