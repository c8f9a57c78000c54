/*
 * Copies values from a property-list dictionary into a BkServerTrackableEventClientInfo one key at
 * a time. For each key it hands the key and the field's current value to the INSExtractor and
 * stores what comes back. Scalar, string, string-array and map fields go straight through the
 * INSExtractor. The three arrays of nested objects (buttonList, taskRewards, dailyRewards) are
 * built here element by element and filled by the ButtonHolder and SpecialPackageRewards
 * extractors, using the same INSExtractor and ExtractionContext. A source that is not a dictionary
 * leaves the model unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerTrackableEventClientInfo$$ModelExtractor<T extends BkServerTrackableEventClientInfo> implements IModelExtractor<T> {

    @Override
    public void extract(T model, NSObject source, INSExtractor e, ExtractionContext c) {
        boolean sourceIsDict = source instanceof NSDictionary;
        // Anything other than a dictionary, including null, fails the instanceof test, so the
        // method returns without touching the model.
        if (!sourceIsDict) return;
        NSDictionary sourceDict = (NSDictionary) source;
        // Each getter receives the field's current value as its last argument, and its result
        // always replaces the field, so the initial values set in the model class are what the
        // INSExtractor sees for each key.
        model.imageKey = e.getString(sourceDict, "imageKey", model.imageKey);
        model.titleLocKey = e.getString(sourceDict, "titleLocKey", model.titleLocKey);
        model.titleLocArgs = e.getStringArray(sourceDict, "titleLocArgs", model.titleLocArgs);
        model.descriptionLocKey = e.getString(sourceDict, "descriptionLocKey", model.descriptionLocKey);
        model.descriptionLocArgs = e.getStringArray(sourceDict, "descriptionLocArgs", model.descriptionLocArgs);
        model.successTitleLocKey = e.getString(sourceDict, "successTitleLocKey", model.successTitleLocKey);
        model.successTitleLocArgs = e.getStringArray(sourceDict, "successTitleLocArgs", model.successTitleLocArgs);
        model.onProgressLocKey = e.getString(sourceDict, "onProgressLocKey", model.onProgressLocKey);
        model.onProgressLocArgs = e.getStringArray(sourceDict, "onProgressLocArgs", model.onProgressLocArgs);
        model.requirementImageKey = e.getString(sourceDict, "requirementImageKey", model.requirementImageKey);
        // Array keys are read straight from the dictionary. When the key is absent, buttonList
        // keeps whatever it held; when it is present but not an NSArray, the cast below throws
        // ClassCastException.
        NSObject buttonListSource = sourceDict.get("buttonList");
        if (buttonListSource != null) {
            NSArray buttonListSourceArray = (NSArray) buttonListSource;
            NSObject[] buttonListSourceTmpList = buttonListSourceArray.getArray();
            BkServerTrackableEventClientInfo$ButtonHolder$$ModelExtractor loc1Extractor = new BkServerTrackableEventClientInfo$ButtonHolder$$ModelExtractor();
            // The result array is sized from count() and filled by walking getArray(), so an empty
            // plist array yields a zero-length array rather than null.
            model.buttonList = new BkServerTrackableEventClientInfo.ButtonHolder[buttonListSourceArray.count()];
            for (int i = 0; i < buttonListSourceTmpList.length; i++) {
                // Each slot gets a fresh ButtonHolder before extraction, so a non-dictionary
                // element still produces a default button rather than a null entry.
                model.buttonList[i] = new BkServerTrackableEventClientInfo.ButtonHolder();
                loc1Extractor.extract(model.buttonList[i], buttonListSourceTmpList[i], e, c);
                // This must run after extract, because it derives type from the link that extract
                // just read. For example, an element with a "link" string ends with type
                // TYPE_OPEN_LINK (5), while one without keeps TYPE_CONTINUE (0).
                model.buttonList[i].onFinishedExtracting();
            }
        }

        model.rewards = e.getMapOfStringIntFrom(sourceDict, "rewards", model.rewards);
        // timeLimitInSeconds is an Integer and is read with getIntObject rather than getInt, so
        // the field can hold null, as it does before extraction.
        model.timeLimitInSeconds = e.getIntObject(sourceDict, "timeLimitInSeconds", model.timeLimitInSeconds);
        model.specialOffer = e.getBoolean(sourceDict, "specialOffer", model.specialOffer);
        model.isStarterPack = e.getBoolean(sourceDict, "starterPack", model.isStarterPack);
        model.isKingPack = e.getBoolean(sourceDict, "kingPack", model.isKingPack);
        model.isEmperorPack = e.getBoolean(sourceDict, "emperorPack", model.isEmperorPack);
        model.isDailyRewardPackage = e.getBoolean(sourceDict, "dailyRewardPackage", model.isDailyRewardPackage);
        model.isTaskPackage = e.getBoolean(sourceDict, "taskPackage", model.isTaskPackage);
        model.isActivityGift = e.getBoolean(sourceDict, "activityGift", model.isActivityGift);
        model.isActivityPointReward = e.getBoolean(sourceDict, "activityPointReward", model.isActivityPointReward);
        model.dailyReward = e.getBoolean(sourceDict, "dailyReward", model.dailyReward);
        model.order = e.getInt(sourceDict, "order", model.order);
        model.shouldDisplayDescriptionLocKey = e.getBoolean(sourceDict, "displayDescriptionLocKey", model.shouldDisplayDescriptionLocKey);
        // Follows the same pattern as buttonList, but SpecialPackageRewards has no finish
        // callback, so each element stays exactly as its extractor filled it.
        NSObject taskRewardsSource = sourceDict.get("taskRewards");
        if (taskRewardsSource != null) {
            NSArray taskRewardsSourceArray = (NSArray) taskRewardsSource;
            NSObject[] taskRewardsSourceTmpList = taskRewardsSourceArray.getArray();
            BkServerTrackableEventClientInfo$SpecialPackageRewards$$ModelExtractor taskRewardsExtractor = new BkServerTrackableEventClientInfo$SpecialPackageRewards$$ModelExtractor();
            model.taskRewards = new BkServerTrackableEventClientInfo.SpecialPackageRewards[taskRewardsSourceArray.count()];
            for (int i = 0; i < taskRewardsSourceTmpList.length; i++) {
                model.taskRewards[i] = new BkServerTrackableEventClientInfo.SpecialPackageRewards();
                taskRewardsExtractor.extract(model.taskRewards[i], taskRewardsSourceTmpList[i], e, c);
            }
        }
        // dailyRewards is built the same way with its own extractor instance, and the two reward
        // lists never share element objects.
        NSObject dailyRewardsSource = sourceDict.get("dailyRewards");
        if (dailyRewardsSource != null) {
            NSArray dailyRewardsSourceArray = (NSArray) dailyRewardsSource;
            NSObject[] dailyRewardsSourceTmpList = dailyRewardsSourceArray.getArray();
            BkServerTrackableEventClientInfo$SpecialPackageRewards$$ModelExtractor dailyRewardsExtractor = new BkServerTrackableEventClientInfo$SpecialPackageRewards$$ModelExtractor();
            model.dailyRewards = new BkServerTrackableEventClientInfo.SpecialPackageRewards[dailyRewardsSourceArray.count()];
            for (int i = 0; i < dailyRewardsSourceTmpList.length; i++) {
                model.dailyRewards[i] = new BkServerTrackableEventClientInfo.SpecialPackageRewards();
                dailyRewardsExtractor.extract(model.dailyRewards[i], dailyRewardsSourceTmpList[i], e, c);
            }
        }

        model.facebookNameLocKey = e.getString(sourceDict, "facebookNameLocKey", model.facebookNameLocKey);
        model.facebookNameLocArgs = e.getStringArray(sourceDict, "facebookNameLocArgs", model.facebookNameLocArgs);
        model.facebookDescLocKey = e.getString(sourceDict, "facebookDescLocKey", model.facebookDescLocKey);
        model.facebookDescLocArgs = e.getStringArray(sourceDict, "facebookDescLocArgs", model.facebookDescLocArgs);
        // The map keys come from the plist; getProductIdentifier later picks one entry by a key
        // that ResourceManager supplies.
        model.productIdentifiers = e.getMapOfStringStringFrom(sourceDict, "productIdentifiers", model.productIdentifiers);
    }
}
