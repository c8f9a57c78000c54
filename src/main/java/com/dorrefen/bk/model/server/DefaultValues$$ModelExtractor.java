/*
 * Fills a DefaultValues object from a property-list dictionary, one field per key, and walks into
 * nested dictionaries for the battle-system block and seven rank blocks. The single extract method
 * checks that the incoming object is an NSDictionary and then makes a long run of typed calls on
 * the supplied INSExtractor. Each call receives the dictionary, a literal key and the field's
 * current value, and its result is written straight back into that field. Nested blocks are
 * handled by building a fresh child object and handing it to that child type's own extractor, with
 * the same extractor and context passed down. No assignment reads a field that another line
 * writes, so the calls need no particular order among themselves.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

/**
 * The type bound lets the same extractor fill DefaultValues or any subclass of it, since only
 * fields declared on DefaultValues are touched. The fields are assigned directly rather than
 * through setters, so they must stay visible from this package; making one private would stop this
 * class compiling. The class holds no state of its own, so one instance can be reused or a new one
 * created per call, as the nested calls below do.
 */
public class DefaultValues$$ModelExtractor<T extends DefaultValues> implements IModelExtractor<T> {

    /**
     * Mutates the given instance in place and returns nothing; the caller keeps its reference to
     * the filled object. The extractor does the type conversion for every scalar, array and map,
     * and the context is only passed on to the nested extractors. Any field whose key is missing
     * from this method is never changed here, whatever the dictionary holds.
     */
    @Override
    public void extract(T instance, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
        // Anything other than a dictionary (an array, a string, a number, or null, since
        // instanceof is false for null) skips the whole body, and the instance comes back exactly
        // as it went in. No exception is raised for the wrong shape of input.
        if (nsObject instanceof NSDictionary) {
            // The cast cannot fail because of the check just above; from here on every lookup goes
            // through this one dictionary.
            NSDictionary dictionary = (NSDictionary) nsObject;

            // The current field value goes in as the third argument and whatever comes back
            // replaces it. If the extractor hands back that argument when the key is absent or
            // unusable, a field set before this call, for example by the constructor or by an
            // earlier extraction, survives untouched. Running extract twice over two dictionaries
            // would then layer the second over the first.
            instance.vacationDelayHours = extractor.getInt(dictionary, "vacationDelayHours", instance.vacationDelayHours);

            // Reads a keyed integer table rather than a single integer, so the value under this
            // key is expected to be a collection keyed by integers. The whole table object is
            // replaced by what the extractor returns; nothing here merges old and new entries.
            instance.unitRecruitingListBoundaryByHabitatType = extractor.getSparseIntArray(dictionary, "unitRecruitingListBoundaryByHabitatType", instance.unitRecruitingListBoundaryByHabitatType);

            // A plain integer read; the unit suggested by the name is not checked or converted
            // here, so whatever number the dictionary holds is stored as is.
            instance.spyAttackSecondsPerField = extractor.getInt(dictionary, "spyAttackSecondsPerField", instance.spyAttackSecondsPerField);

            // The key here is a dotted string that does not match the field name. The whole
            // string, dots included, is passed to the extractor as one key, so a dictionary that
            // spells it discussionTitleLength would leave this field alone. Renaming the field is
            // safe; changing the key is not.
            instance.discussionTitleLength = extractor.getInt(dictionary, "Discussion.title.length", instance.discussionTitleLength);

            // Same dotted key style as the line above: the key names a type and a property, while
            // the field uses a flattened camel-case name.
            instance.discussionEntryContentLength = extractor.getInt(dictionary, "DiscussionEntry.content.length", instance.discussionEntryContentLength);

            // Dotted key again; the field name and the key differ, so a search for the key text
            // will not find the field by name.
            instance.forumThreadTopicLength = extractor.getInt(dictionary, "ForumThread.topic.length", instance.forumThreadTopicLength);

            // Dotted key that differs from the field name, following the same pattern as the other
            // length limits above.
            instance.forumMessageContentLength = extractor.getInt(dictionary, "ForumMessage.content.length", instance.forumMessageContentLength);

            // Dotted key that differs from the field name; the value is stored as an integer with
            // no lower or upper bound applied here.
            instance.playerDescriptionTextLength = extractor.getInt(dictionary, "Player.descriptionText.length", instance.playerDescriptionTextLength);

            // Read separately from vacationDelayHours above; nothing here compares the two or
            // requires one to be larger than the other.
            instance.minimumVacationHours = extractor.getInt(dictionary, "minimumVacationHours", instance.minimumVacationHours);

            // The mass counts in this group are plain integers; zero or negative values pass
            // through unchanged, since no range check sits between the extractor and the field.
            instance.massMarketCastleCount = extractor.getInt(dictionary, "massMarketCastleCount", instance.massMarketCastleCount);

            instance.massRecruitmentCastleCount = extractor.getInt(dictionary, "massRecruitmentCastleCount", instance.massRecruitmentCastleCount);

            // Last of the first group of castle counts; each count is read on its own key and none
            // is derived from another.
            instance.massMissionCastleCount = extractor.getInt(dictionary, "massMissionCastleCount", instance.massMissionCastleCount);

            // Nested blocks are looked up with a raw dictionary get instead of an extractor call,
            // because the value is a whole sub-dictionary that needs its own extractor. A missing
            // key yields null, which skips the block and leaves the existing battleSystemValues
            // field as it was.
            NSObject battleSystemValuesObject = dictionary.get("battleSystemValues");
            if (battleSystemValuesObject != null) {
                // A new object is assigned before extraction begins, so any earlier
                // battleSystemValues is discarded whenever the key is present. If the nested value
                // turns out not to be something the child extractor fills, the field still ends up
                // holding this freshly built object, not the old one.
                instance.battleSystemValues = new DefaultValues.BattleSystemValues();
                // The child extractor receives the raw NSObject without a type check here;
                // handling a non-dictionary value is left to that extractor. The same INSExtractor
                // and context are passed down, so nested reads share whatever state the context
                // carries.
                new DefaultValues$BattleSystemValues$$ModelExtractor<>().extract(instance.battleSystemValues, battleSystemValuesObject, extractor, context);
            }

            // The only getDouble call in this method; the field is a double rather than a float,
            // unlike the other fractional values read further down.
            instance.transitDistanceMultiplier = extractor.getDouble(dictionary, "transitDistanceMultiplier", instance.transitDistanceMultiplier);

            // The key alliance.playerLimit differs from the field name alliancePlayerLimit, so the
            // dictionary must use the dotted lowercase spelling for this field to change.
            instance.alliancePlayerLimit = extractor.getInt(dictionary, "alliance.playerLimit", instance.alliancePlayerLimit);

            // Reads an integer array, as opposed to the keyed tables above; the array as a whole
            // replaces the field, and its length is whatever the dictionary supplies.
            instance.unitsNeededForConquest = extractor.getIntArray(dictionary, "unitsNeededForConquest", instance.unitsNeededForConquest);

            // A float read; the value is stored without rounding or scaling here.
            instance.speedUpReturningUnitsUnit = extractor.getFloat(dictionary, "speedUpReturningUnitsUnit", instance.speedUpReturningUnitsUnit);

            instance.unitsForReturningSpy = extractor.getInt(dictionary, "unitsForReturningSpy", instance.unitsForReturningSpy);

            // The first boolean flag; the boolean reads in this method all follow the same
            // pattern, with the current flag value passed in and the result written back.
            instance.activationOfBuffs = extractor.getBoolean(dictionary, "activationOfBuffs", instance.activationOfBuffs);

            instance.massBuffCastleCount = extractor.getInt(dictionary, "massBuffCastleCount", instance.massBuffCastleCount);

            // The three purchase flags below are independent keys; turning one on in the
            // dictionary does not set the others.
            instance.featureFreeFortressPurchase = extractor.getBoolean(dictionary, "featureFreeFortressPurchase", instance.featureFreeFortressPurchase);

            instance.featureFreeCityPurchase = extractor.getBoolean(dictionary, "featureFreeCityPurchase", instance.featureFreeCityPurchase);

            instance.featureFreeMetropolisPurchase = extractor.getBoolean(dictionary, "featureFreeMetropolisPurchase", instance.featureFreeMetropolisPurchase);

            // String read; the text is stored as given, and nothing here checks that it forms a
            // valid address.
            instance.globalForumURL = extractor.getString(dictionary, "globalForumURL", instance.globalForumURL);

            instance.featureGlobalForum = extractor.getBoolean(dictionary, "featureGlobalForum", instance.featureGlobalForum);

            instance.featureSpecialExchange = extractor.getBoolean(dictionary, "featureSpecialExchange", instance.featureSpecialExchange);

            instance.featureResourceLimit = extractor.getBoolean(dictionary, "featureResourceLimit", instance.featureResourceLimit);

            // The two exchange rates are separate integers; neither is derived from the other or
            // from any flag in this method.
            instance.exchangeRateSpyItem = extractor.getInt(dictionary, "exchangeRateSpyItem", instance.exchangeRateSpyItem);

            instance.exchangeRateConquerItem = extractor.getInt(dictionary, "exchangeRateConquerItem", instance.exchangeRateConquerItem);

            instance.featureHabitatReservation = extractor.getBoolean(dictionary, "featureHabitatReservation", instance.featureHabitatReservation);

            // Another mass castle count, read independently of the earlier ones even though the
            // keys share a naming pattern.
            instance.massRestockCastleCount = extractor.getInt(dictionary, "massRestockCastleCount", instance.massRestockCastleCount);

            // Integer threshold stored as is; no comparison with other point values happens here.
            instance.minimumPlayerPointsForeignSupport = extractor.getInt(dictionary, "minimumPlayerPointsForeignSupport", instance.minimumPlayerPointsForeignSupport);

            instance.featureAllianceClashes = extractor.getBoolean(dictionary, "featureAllianceClashes", instance.featureAllianceClashes);

            // Integer array; an empty array from the dictionary would be stored as empty rather
            // than falling back to the previous value, if the extractor returns what it reads.
            instance.knowledgesNeededForFortress = extractor.getIntArray(dictionary, "knowledgesNeededForFortress", instance.knowledgesNeededForFortress);

            // The three habitat-type flags below are read separately from the three free-purchase
            // flags above, so a dictionary can enable one set and not the other.
            instance.featureFortress = extractor.getBoolean(dictionary, "featureFortress", instance.featureFortress);

            instance.featureCity = extractor.getBoolean(dictionary, "featureCity", instance.featureCity);

            instance.featureMetropolis = extractor.getBoolean(dictionary, "featureMetropolis", instance.featureMetropolis);

            instance.specialExchangeDefaultLimit = extractor.getInt(dictionary, "specialExchangeDefaultLimit", instance.specialExchangeDefaultLimit);

            // String array read; element order is kept as the extractor returns it, which matters
            // for any consumer that walks the array by index.
            instance.defaultDirectPremiumOfferProductArray = extractor.getStringArray(dictionary, "defaultDirectPremiumOfferProductArray", instance.defaultDirectPremiumOfferProductArray);

            instance.featurePartialUpdate = extractor.getBoolean(dictionary, "featurePartialUpdate", instance.featurePartialUpdate);

            // Reads a two-level structure: a keyed table whose entries are themselves keyed
            // integer tables. The four limit dictionaries from here on all use this call and each
            // replaces its field wholesale.
            instance.massRecruitmentLimitDictionary = extractor.getSparseArrayWithSparseIntArray(dictionary, "massRecruitmentLimitDictionary", instance.massRecruitmentLimitDictionary);

            instance.massExchangeLimitDictionary = extractor.getSparseArrayWithSparseIntArray(dictionary, "massExchangeLimitDictionary", instance.massExchangeLimitDictionary);

            instance.formationRecruitmentLimitDictionary = extractor.getSparseArrayWithSparseIntArray(dictionary, "formationRecruitmentLimitDictionary", instance.formationRecruitmentLimitDictionary);

            // Last of the four two-level limit tables; like the others it is read by its own key
            // and has no link to the rest.
            instance.formationResourceLimitDictionary = extractor.getSparseArrayWithSparseIntArray(dictionary, "formationResourceLimitDictionary", instance.formationResourceLimitDictionary);

            // The following counts use the same castle-count naming as the earlier mass counts but
            // are read on distinct keys.
            instance.massBuildingUpgradeCastleCount = extractor.getInt(dictionary, "massBuildingUpgradeCastleCount", instance.massBuildingUpgradeCastleCount);

            instance.massKnowledgeResearchCastleCount = extractor.getInt(dictionary, "massKnowledgeResearchCastleCount", instance.massKnowledgeResearchCastleCount);

            instance.featureMassAutomaticConquestPointTrading = extractor.getBoolean(dictionary, "featureMassAutomaticConquestPointTrading", instance.featureMassAutomaticConquestPointTrading);

            // The automatic conquest point trading settings below are a flag, a count, a price and
            // a cooldown, all read separately; their duration value is read much further down, at
            // the end of the method, on its own key.
            instance.massAutomaticConquestPointTradingCastleCount = extractor.getInt(dictionary, "massAutomaticConquestPointTradingCastleCount", instance.massAutomaticConquestPointTradingCastleCount);

            instance.massAutomaticConquestPointTradingPrice = extractor.getInt(dictionary, "massAutomaticConquestPointTradingPrice", instance.massAutomaticConquestPointTradingPrice);

            // The field and key name carry the unit in hours; the integer is stored as given, with
            // no conversion to another unit.
            instance.massAutomaticConquestPointTradingReschedulingCooldownInHours = extractor.getInt(dictionary, "massAutomaticConquestPointTradingReschedulingCooldownInHours", instance.massAutomaticConquestPointTradingReschedulingCooldownInHours);

            instance.featureMassDisbandUnits = extractor.getBoolean(dictionary, "featureMassDisbandUnits", instance.featureMassDisbandUnits);

            // The disband count is read even if the matching feature flag just above is false;
            // nothing here makes one read depend on the other.
            instance.massDisbandUnitsCastleCount = extractor.getInt(dictionary, "massDisbandUnitsCastleCount", instance.massDisbandUnitsCastleCount);

            instance.featureMassCallBack = extractor.getBoolean(dictionary, "featureMassCallBack", instance.featureMassCallBack);

            // Same as above: the count is read whatever the value of the call-back flag.
            instance.massCallBackCount = extractor.getInt(dictionary, "massCallBackCount", instance.massCallBackCount);

            instance.featureMassCallBackCurrentHabitat = extractor.getBoolean(dictionary, "featureMassCallBackCurrentHabitat", instance.featureMassCallBackCurrentHabitat);

            // The feature name is used as it stands; this flag and the related ones below are
            // independent boolean reads.
            instance.featureWelveRa = extractor.getBoolean(dictionary, "featureWelveRa", instance.featureWelveRa);

            instance.featureWelveRaUnitAmount = extractor.getBoolean(dictionary, "featureWelveRaUnitAmount", instance.featureWelveRaUnitAmount);

            // Page size is stored unchecked, so a zero or negative value would pass through to any
            // code that divides or pages by it.
            instance.welveRaPageSize = extractor.getInt(dictionary, "welveRaPageSize", instance.welveRaPageSize);

            instance.numberOfCopyHistoryEntries = extractor.getInt(dictionary, "numberOfCopyHistoryEntries", instance.numberOfCopyHistoryEntries);

            instance.featureArrivalTimeFinder = extractor.getBoolean(dictionary, "featureArrivalTimeFinder", instance.featureArrivalTimeFinder);

            // The two arrival time finder limits use different units per their names, days here
            // and hours on the next line, and nothing converts between them.
            instance.arrivalTimeFinderMaximumArrivalTimeInDays = extractor.getInt(dictionary, "arrivalTimeFinderMaximumArrivalTimeInDays", instance.arrivalTimeFinderMaximumArrivalTimeInDays);

            instance.arrivalTimeFinderMaximumTransportTimeInHours = extractor.getInt(dictionary, "arrivalTimeFinderMaximumTransportTimeInHours", instance.arrivalTimeFinderMaximumTransportTimeInHours);

            // Stored as a plain integer with no mapping to named values here.
            instance.missionFactoryVideoType = extractor.getInt(dictionary, "missionFactoryVideoType", instance.missionFactoryVideoType);

            // String read stored as given; the name is used as it stands.
            instance.fyberEnvironment = extractor.getString(dictionary, "fyberEnvironment", instance.fyberEnvironment);

            instance.featureDisplayVideosOnResourceBuildings = extractor.getBoolean(dictionary, "featureDisplayVideosOnResourceBuildings", instance.featureDisplayVideosOnResourceBuildings);

            // Base address stored as a string; no trailing separator is added or removed here.
            instance.statisticsBaseURL = extractor.getString(dictionary, "statisticsBaseURL", instance.statisticsBaseURL);

            instance.featureManuallyDelayedTransits = extractor.getBoolean(dictionary, "featureManuallyDelayedTransits", instance.featureManuallyDelayedTransits);

            // The lower and upper delay bounds are read as separate integers; nothing here checks
            // that the lower is below the upper, and the percentage on the following line is not
            // applied to either.
            instance.transitDelayLowerLimitBoundSeconds = extractor.getInt(dictionary, "transitDelayLowerLimitBoundSeconds", instance.transitDelayLowerLimitBoundSeconds);

            instance.transitDelayUpperLimitBoundSeconds = extractor.getInt(dictionary, "transitDelayUpperLimitBoundSeconds", instance.transitDelayUpperLimitBoundSeconds);

            // Integer percentage stored as given; no clamp to a 0 to 100 range is applied here.
            instance.transitDelayMaximumPercentage = extractor.getInt(dictionary, "transitDelayMaximumPercentage", instance.transitDelayMaximumPercentage);

            instance.featureAttackProtectionImprovement = extractor.getBoolean(dictionary, "featureAttackProtectionImprovement", instance.featureAttackProtectionImprovement);

            // The number of free times, the cost and the runtime are read as three unrelated
            // integers under the protection flag.
            instance.attackProtectionNumberOfFreeTimes = extractor.getInt(dictionary, "attackProtectionNumberOfFreeTimes", instance.attackProtectionNumberOfFreeTimes);

            instance.attackProtectionCost = extractor.getInt(dictionary, "attackProtectionCost", instance.attackProtectionCost);

            // Runtime in minutes per the name; stored without conversion.
            instance.attackProtectionRuntimeMinutes = extractor.getInt(dictionary, "attackProtectionRuntimeMinutes", instance.attackProtectionRuntimeMinutes);

            // The one-off relocation flag and cost are separate from the repeatable relocation
            // flag and cost table below.
            instance.featureRelocateHabitatPremium = extractor.getBoolean(dictionary, "featureRelocateHabitatPremium", instance.featureRelocateHabitatPremium);

            instance.relocateHabitatCost = extractor.getInt(dictionary, "relocateHabitatCost", instance.relocateHabitatCost);

            instance.featureRelocateHabitatRepeatablePremium = extractor.getBoolean(dictionary, "featureRelocateHabitatRepeatablePremium", instance.featureRelocateHabitatRepeatablePremium);

            // Repeatable costs come as a keyed integer table rather than a single number, so the
            // table's keys select a cost entry for each case.
            instance.relocateHabitatRepeatableCosts = extractor.getSparseIntArray(dictionary, "relocateHabitatRepeatableCosts", instance.relocateHabitatRepeatableCosts);

            instance.featureCastleBookmarks = extractor.getBoolean(dictionary, "featureCastleBookmarks", instance.featureCastleBookmarks);

            // The three habitat selection maximums below are separate integers; the extended-link
            // variant is not derived from the plain one.
            instance.habitatHighlightMaxCount = extractor.getInt(dictionary, "habitatHighlightMaxCount", instance.habitatHighlightMaxCount);

            instance.habitatSelectionMaxCountForHabitatBookmark = extractor.getInt(dictionary, "habitatSelectionMaxCountForHabitatBookmark", instance.habitatSelectionMaxCountForHabitatBookmark);

            instance.habitatSelectionMaxCountForHabitatBookmarkWithExtendedLink = extractor.getInt(dictionary, "habitatSelectionMaxCountForHabitatBookmarkWithExtendedLink", instance.habitatSelectionMaxCountForHabitatBookmarkWithExtendedLink);

            instance.featureAllianceHelpHelpYourAlliance = extractor.getBoolean(dictionary, "featureAllianceHelpHelpYourAlliance", instance.featureAllianceHelpHelpYourAlliance);

            instance.featureAllianceHelpFreeHelp = extractor.getBoolean(dictionary, "featureAllianceHelpFreeHelp", instance.featureAllianceHelpFreeHelp);

            // The three alliance help integers are read independently; the percentage is not
            // applied to the point values here.
            instance.allianceHelpMaximalHelpPoints = extractor.getInt(dictionary, "allianceHelpMaximalHelpPoints", instance.allianceHelpMaximalHelpPoints);

            instance.allianceHelpRequiredPointsToHelp = extractor.getInt(dictionary, "allianceHelpRequiredPointsToHelp", instance.allianceHelpRequiredPointsToHelp);

            instance.allianceHelpChainReductionPercentage = extractor.getInt(dictionary, "allianceHelpChainReductionPercentage", instance.allianceHelpChainReductionPercentage);

            // A run of independent boolean flags; each reads its own key.
            instance.featureExpandRadius = extractor.getBoolean(dictionary, "featureExpandRadius", instance.featureExpandRadius);

            instance.featureFriendInvite = extractor.getBoolean(dictionary, "featureFriendInvite", instance.featureFriendInvite);

            // The architect flag and its three habitat-type variants are separate keys, so the
            // general flag does not force the variants on or off.
            instance.featureArchitect = extractor.getBoolean(dictionary, "featureArchitect", instance.featureArchitect);

            instance.featureArchitectFortress = extractor.getBoolean(dictionary, "featureArchitectFortress", instance.featureArchitectFortress);

            instance.featureArchitectCity = extractor.getBoolean(dictionary, "featureArchitectCity", instance.featureArchitectCity);

            instance.featureArchitectMetropolis = extractor.getBoolean(dictionary, "featureArchitectMetropolis", instance.featureArchitectMetropolis);

            // A single action point value is read here and a keyed table of values two lines down;
            // both are kept, and neither replaces the other.
            instance.architectHabitatActionPointValue = extractor.getInt(dictionary, "architectHabitatActionPointValue", instance.architectHabitatActionPointValue);

            // Keyed integer table stored alongside the single value above; the choice between them
            // belongs to whatever reads these fields.
            instance.architectHabitatActionPointValueDictionary = extractor.getSparseIntArray(dictionary, "architectHabitatActionPointValueDictionary", instance.architectHabitatActionPointValueDictionary);

            instance.architectRequiredHabitats = extractor.getInt(dictionary, "architectRequiredHabitats", instance.architectRequiredHabitats);

            // The upgrade table is a separate keyed integer table from the architect table above,
            // under its own key.
            instance.upgradeArchitectHabitatActionPointValueDictionary = extractor.getSparseIntArray(dictionary, "upgradeArchitectHabitatActionPointValueDictionary", instance.upgradeArchitectHabitatActionPointValueDictionary);

            instance.featureNewbieProtectionEndsWithConquest = extractor.getBoolean(dictionary, "featureNewbieProtectionEndsWithConquest", instance.featureNewbieProtectionEndsWithConquest);

            // Conquest points integer stored as given; newbieProtectionDays, read near the end of
            // the method, is a separate field on a separate key.
            instance.newbieProtectionConquestPoints = extractor.getInt(dictionary, "newbieProtectionConquestPoints", instance.newbieProtectionConquestPoints);

            // Reads a map from strings to strings; the map replaces the field whole, so entries
            // not present in the dictionary are not kept from an earlier map.
            instance.inviteFriendLinks = extractor.getMapOfStringStringFrom(dictionary, "inviteFriendLinks", instance.inviteFriendLinks);

            instance.featureRuby = extractor.getBoolean(dictionary, "featureRuby", instance.featureRuby);

            // The player and alliance name limits come in min and max pairs; the pairs are stored
            // as given, and nothing here checks that min does not exceed max.
            instance.playerNameLengthMin = extractor.getInt(dictionary, "playerNameLengthMin", instance.playerNameLengthMin);

            instance.playerNameLengthMax = extractor.getInt(dictionary, "playerNameLengthMax", instance.playerNameLengthMax);

            instance.allianceNameLengthMin = extractor.getInt(dictionary, "allianceNameLengthMin", instance.allianceNameLengthMin);

            instance.allianceNameLengthMax = extractor.getInt(dictionary, "allianceNameLengthMax", instance.allianceNameLengthMax);

            // For habitat names the max is read before the min, the reverse of the pairs above;
            // since neither line reads the other field, the order has no effect on the result.
            instance.habitatNameLengthMax = extractor.getInt(dictionary, "habitatNameLengthMax", instance.habitatNameLengthMax);

            instance.habitatNameLengthMin = extractor.getInt(dictionary, "habitatNameLengthMin", instance.habitatNameLengthMin);

            // The key starts with a capital D while the field starts lowercase; a dictionary using
            // the lowercase spelling would leave this field unchanged.
            instance.dailyRewardDropEventBaseName = extractor.getString(dictionary, "DailyRewardDropEventBaseName", instance.dailyRewardDropEventBaseName);

            instance.featureMassRequestNobleMetals = extractor.getBoolean(dictionary, "featureMassRequestNobleMetals", instance.featureMassRequestNobleMetals);

            // Count stored as given; it is not limited by any of the mass castle counts above.
            instance.massRequestNobleMetalsHabitatCount = extractor.getInt(dictionary, "massRequestNobleMetalsHabitatCount", instance.massRequestNobleMetalsHabitatCount);

            instance.featureClientShowCurrentCapacityTransits = extractor.getBoolean(dictionary, "featureClientShowCurrentCapacityTransits", instance.featureClientShowCurrentCapacityTransits);

            instance.featureDisplayOngoingTransitsMassExchange = extractor.getBoolean(dictionary, "featureDisplayOngoingTransitsMassExchange", instance.featureDisplayOngoingTransitsMassExchange);

            // Keyed integer table, read and stored like the other sparse tables; the values are
            // not checked against habitat counts elsewhere.
            instance.habitatTypeSizes = extractor.getSparseIntArray(dictionary, "habitatTypeSizes", instance.habitatTypeSizes);

            instance.featureGuestAccount = extractor.getBoolean(dictionary, "featureGuestAccount", instance.featureGuestAccount);

            // Stored as an integer with no unit conversion here.
            instance.guestAccountLifetimeMax = extractor.getInt(dictionary, "guestAccountLifetimeMax", instance.guestAccountLifetimeMax);

            instance.featureReportsPagination = extractor.getBoolean(dictionary, "featureReportsPagination", instance.featureReportsPagination);

            instance.featureMassRequestResources = extractor.getBoolean(dictionary, "featureMassRequestResources", instance.featureMassRequestResources);

            // Count for requesting resources, independent of the noble metals count above.
            instance.massRequestResourcesHabitatCount = extractor.getInt(dictionary, "massRequestResourcesHabitatCount", instance.massRequestResourcesHabitatCount);

            instance.featureNotEnoughGoldPopup = extractor.getBoolean(dictionary, "featureNotEnoughGoldPopup", instance.featureNotEnoughGoldPopup);

            // String array whose element order is preserved as read, which is what any priority
            // ordering depends on.
            instance.notEnoughGoldPopupPriorityList = extractor.getStringArray(dictionary, "notEnoughGoldPopupPriorityList", instance.notEnoughGoldPopupPriorityList);

            instance.featureCombineWelveRaArrivalTimeFinder = extractor.getBoolean(dictionary, "featureCombineWelveRaArrivalTimeFinder", instance.featureCombineWelveRaArrivalTimeFinder);

            // The manual time flag and its day limit below are separate reads; the limit is read
            // even if the flag is false.
            instance.featureManuallyWelveRaTime = extractor.getBoolean(dictionary, "featureManuallyWelveRaTime", instance.featureManuallyWelveRaTime);

            instance.maxManualWelveRaTimeDays = extractor.getInt(dictionary, "maxManualWelveRaTimeDays", instance.maxManualWelveRaTimeDays);

            instance.featureEventBuilding = extractor.getBoolean(dictionary, "featureEventBuilding", instance.featureEventBuilding);

            instance.featureEventNotification = extractor.getBoolean(dictionary, "featureEventNotification", instance.featureEventNotification);

            // Display time in seconds per the name; stored as given.
            instance.eventNotificationDisplaySeconds = extractor.getInt(dictionary, "eventNotificationDisplaySeconds", instance.eventNotificationDisplaySeconds);

            instance.featureCancelButton = extractor.getBoolean(dictionary, "featureCancelButton", instance.featureCancelButton);

            // Integer display time; no unit is attached here beyond what the name says.
            instance.cancelButtonDisplayTime = extractor.getInt(dictionary, "cancelButtonDisplayTime", instance.cancelButtonDisplayTime);

            instance.featureFreeFinish = extractor.getBoolean(dictionary, "featureFreeFinish", instance.featureFreeFinish);

            // The free finish threshold, limit and building count are three unrelated integers
            // under the free finish flag.
            instance.freeFinishBelowUpgradeTime = extractor.getInt(dictionary, "freeFinishBelowUpgradeTime", instance.freeFinishBelowUpgradeTime);

            instance.freeFinishUpgradeLimit = extractor.getInt(dictionary, "freeFinishUpgradeLimit", instance.freeFinishUpgradeLimit);

            instance.freeFinishBuildingCount = extractor.getInt(dictionary, "freeFinishBuildingCount", instance.freeFinishBuildingCount);

            instance.featureFreeFinishButtonAlternative = extractor.getBoolean(dictionary, "featureFreeFinishButtonAlternative", instance.featureFreeFinishButtonAlternative);

            instance.featureUpgradeArchitect = extractor.getBoolean(dictionary, "featureUpgradeArchitect", instance.featureUpgradeArchitect);

            instance.featureMapTroopMovements = extractor.getBoolean(dictionary, "featureMapTroopMovements", instance.featureMapTroopMovements);

            // Limit stored without bounds, so zero passes through as zero.
            instance.mapTroopMovementsLimit = extractor.getInt(dictionary, "mapTroopMovementsLimit", instance.mapTroopMovementsLimit);

            instance.featureOverallUnitAmountSorting = extractor.getBoolean(dictionary, "featureOverallUnitAmountSorting", instance.featureOverallUnitAmountSorting);

            instance.featureRegion = extractor.getBoolean(dictionary, "featureRegion", instance.featureRegion);

            instance.featureAllianceTreasury = extractor.getBoolean(dictionary, "featureAllianceTreasury", instance.featureAllianceTreasury);

            // Keyed integer table for deposits; its contents are stored without validation.
            instance.depositResourceDictionary = extractor.getSparseIntArray(dictionary, "depositResourceDictionary", instance.depositResourceDictionary);

            instance.featureThousandSeparator = extractor.getBoolean(dictionary, "featureThousandSeparator", instance.featureThousandSeparator);

            instance.featureTreasuryMedals = extractor.getBoolean(dictionary, "featureTreasuryMedals", instance.featureTreasuryMedals);

            instance.featureRegionDependentBuilding = extractor.getBoolean(dictionary, "featureRegionDependentBuilding", instance.featureRegionDependentBuilding);

            instance.featureAbandonHabitat = extractor.getBoolean(dictionary, "featureAbandonHabitat", instance.featureAbandonHabitat);

            // The abandon settings read a single required habitat count, a keyed table of required
            // points and a two-level reward table, each under its own key.
            instance.abandonHabitatRequiredHabitats = extractor.getInt(dictionary, "abandonHabitatRequiredHabitats", instance.abandonHabitatRequiredHabitats);

            instance.abandonHabitatRequiredPoints = extractor.getSparseIntArray(dictionary, "abandonHabitatRequiredPoints", instance.abandonHabitatRequiredPoints);

            // Two-level table read the same way as the limit dictionaries further up.
            instance.abandonHabitatRewardDictionary = extractor.getSparseArrayWithSparseIntArray(dictionary, "abandonHabitatRewardDictionary", instance.abandonHabitatRewardDictionary);

            instance.featureAllianceTournaments = extractor.getBoolean(dictionary, "featureAllianceTournaments", instance.featureAllianceTournaments);

            instance.featurePlayerTournaments = extractor.getBoolean(dictionary, "featurePlayerTournaments", instance.featurePlayerTournaments);

            // Participation time in seconds per the name; alliance tournament participation is a
            // separate integer read further down.
            instance.playerTournamentParticipationSeconds = extractor.getInt(dictionary, "playerTournamentParticipationSeconds", instance.playerTournamentParticipationSeconds);

            instance.featureLast3playerTournamentPlacements = extractor.getBoolean(dictionary, "featureLast3playerTournamentPlacements", instance.featureLast3playerTournamentPlacements);

            instance.featureSpecialPackageIcon = extractor.getBoolean(dictionary, "featureSpecialPackageIcon", instance.featureSpecialPackageIcon);

            instance.featureSpecialPackageNewDesign = extractor.getBoolean(dictionary, "featureSpecialPackageNewDesign", instance.featureSpecialPackageNewDesign);

            instance.featureImprovedHabitatSwipe = extractor.getBoolean(dictionary, "featureImprovedHabitatSwipe", instance.featureImprovedHabitatSwipe);

            instance.featureFriendInviteTasks = extractor.getBoolean(dictionary, "featureFriendInviteTasks", instance.featureFriendInviteTasks);

            instance.featureTournamentNewsfeedEntries = extractor.getBoolean(dictionary, "featureTournamentNewsfeedEntries", instance.featureTournamentNewsfeedEntries);

            instance.featureAllianceShop = extractor.getBoolean(dictionary, "featureAllianceShop", instance.featureAllianceShop);

            // Shop update cost stored as a plain integer; the event shop has its own separate cost
            // field further down.
            instance.allianceShopUpdateCosts = extractor.getInt(dictionary, "allianceShopUpdateCosts", instance.allianceShopUpdateCosts);

            instance.featureAllianceShopNewsfeed = extractor.getBoolean(dictionary, "featureAllianceShopNewsfeed", instance.featureAllianceShopNewsfeed);

            instance.featureAllianceDescriptionNewsfeed = extractor.getBoolean(dictionary, "featureAllianceDescriptionNewsfeed", instance.featureAllianceDescriptionNewsfeed);

            instance.featureSubscription = extractor.getBoolean(dictionary, "featureSubscription", instance.featureSubscription);

            instance.featureRatingPopup = extractor.getBoolean(dictionary, "featureRatingPopup", instance.featureRatingPopup);

            // Integer array; each element is a conquered-habitat count, per the name, and the
            // order is kept as read.
            instance.ratingPopupShowAtConqueredHabitatsCountArray = extractor.getIntArray(dictionary, "ratingPopupShowAtConqueredHabitatsCountArray", instance.ratingPopupShowAtConqueredHabitatsCountArray);

            // Version number stored as an integer; nothing here compares it with any stored value.
            instance.ratingPopupVersion = extractor.getInt(dictionary, "ratingPopupVersion", instance.ratingPopupVersion);

            // Integer array read the same way as the other arrays; an array replaces the field
            // rather than being appended.
            instance.additionalUnitFactoryArray = extractor.getIntArray(dictionary, "additionalUnitFactoryArray", instance.additionalUnitFactoryArray);

            instance.allianceTournamentParticipationSeconds = extractor.getInt(dictionary, "allianceTournamentParticipationSeconds", instance.allianceTournamentParticipationSeconds);

            instance.featureActivityGift = extractor.getBoolean(dictionary, "featureActivityGift", instance.featureActivityGift);

            // Minimum point limit stored as given.
            instance.activityGiftMinimumPointLimit = extractor.getInt(dictionary, "activityGiftMinimumPointLimit", instance.activityGiftMinimumPointLimit);

            instance.featureDisplayTimeUTC = extractor.getBoolean(dictionary, "featureDisplayTimeUTC", instance.featureDisplayTimeUTC);

            instance.featureHeroes = extractor.getBoolean(dictionary, "featureHeroes", instance.featureHeroes);

            instance.featureHeroesMap = extractor.getBoolean(dictionary, "featureHeroesMap", instance.featureHeroesMap);

            instance.featureCallLordKeep = extractor.getBoolean(dictionary, "featureCallLordKeep", instance.featureCallLordKeep);

            instance.featureCallLordTroopOverview = extractor.getBoolean(dictionary, "featureCallLordTroopOverview", instance.featureCallLordTroopOverview);

            instance.featureAttackBlockerPopup = extractor.getBoolean(dictionary, "featureAttackBlockerPopup", instance.featureAttackBlockerPopup);

            // Habitat count threshold stored as given; no comparison to other counts here.
            instance.attackBlockerPopupHabitatCount = extractor.getInt(dictionary, "attackBlockerPopupHabitatCount", instance.attackBlockerPopupHabitatCount);

            instance.featureResourceFilter = extractor.getBoolean(dictionary, "featureResourceFilter", instance.featureResourceFilter);

            instance.featureFavouriteMessages = extractor.getBoolean(dictionary, "featureFavouriteMessages", instance.featureFavouriteMessages);

            instance.featureHeroUpgradePieces = extractor.getBoolean(dictionary, "featureHeroUpgradePieces", instance.featureHeroUpgradePieces);

            // Cost stored as a plain integer.
            instance.qualityPiecesUpgradeCost = extractor.getInt(dictionary, "qualityPiecesUpgradeCost", instance.qualityPiecesUpgradeCost);

            instance.featureWeeklyQuests = extractor.getBoolean(dictionary, "featureWeeklyQuests", instance.featureWeeklyQuests);

            instance.featureMassCallForHelp = extractor.getBoolean(dictionary, "featureMassCallForHelp", instance.featureMassCallForHelp);

            instance.featurePoliticalMapLegend = extractor.getBoolean(dictionary, "featurePoliticalMapLegend", instance.featurePoliticalMapLegend);

            instance.featureCountryPoliticalMap = extractor.getBoolean(dictionary, "featureCountryPoliticalMap", instance.featureCountryPoliticalMap);

            instance.featureUnitsMultiSelection = extractor.getBoolean(dictionary, "featureUnitsMultiSelection", instance.featureUnitsMultiSelection);

            instance.featureBuildingListImprovement = extractor.getBoolean(dictionary, "featureBuildingListImprovement", instance.featureBuildingListImprovement);

            instance.featureRankingIndicators = extractor.getBoolean(dictionary, "featureRankingIndicators", instance.featureRankingIndicators);

            instance.featurePlayerRanks = extractor.getBoolean(dictionary, "featurePlayerRanks", instance.featurePlayerRanks);

            instance.featureAttackViewImprovements = extractor.getBoolean(dictionary, "featureAttackViewImprovements", instance.featureAttackViewImprovements);

            instance.featureCountry = extractor.getBoolean(dictionary, "featureCountry", instance.featureCountry);

            instance.featureCountryMapWalls = extractor.getBoolean(dictionary, "featureCountryMapWalls", instance.featureCountryMapWalls);

            // The rank blocks from here follow one pattern: each has its own feature flag read as
            // a boolean and its own key read as a sub-dictionary. A missing key leaves that rank
            // field as it was; a present key replaces it with a new BkServerRanks filled by its
            // own extractor.
            NSObject playerRankObject = dictionary.get("playerRank");
            if (playerRankObject != null) {
                // Each rank field gets its own new BkServerRanks, so the seven rank fields never
                // share one object, and changing one later does not affect the others.
                instance.playerRank = new BkServerRanks();
                // A new child extractor is built for each rank key; the same extractor and context
                // are shared across all of them.
                new BkServerRanks$$ModelExtractor<>().extract(instance.playerRank, playerRankObject, extractor, context);
            }

            // The female rank flag is read before its rank block, but the flag does not gate the
            // block: the block is filled whenever the key is present.
            instance.featurePlayerRanksFemale = extractor.getBoolean(dictionary, "featurePlayerRanksFemale", instance.featurePlayerRanksFemale);

            // Same nested pattern as playerRank, under a separate key, producing a separate
            // object.
            NSObject playerRankFemaleObject = dictionary.get("playerRankFemale");
            if (playerRankFemaleObject != null) {
                instance.playerRankFemale = new BkServerRanks();
                new BkServerRanks$$ModelExtractor<>().extract(instance.playerRankFemale, playerRankFemaleObject, extractor, context);
            }

            // The alliance rank flag and block are independent of the player rank flag above.
            instance.featureAllianceRanks = extractor.getBoolean(dictionary, "featureAllianceRanks", instance.featureAllianceRanks);

            // Same nested pattern for alliance ranks.
            NSObject allianceRankObject = dictionary.get("allianceRank");
            if (allianceRankObject != null) {
                instance.allianceRank = new BkServerRanks();
                new BkServerRanks$$ModelExtractor<>().extract(instance.allianceRank, allianceRankObject, extractor, context);
            }

            // Region, country, gemstone and hero ranks below repeat the flag-then-block pattern;
            // for example, a dictionary holding regionRank but not countryRank gives regionRank a
            // fresh object and leaves countryRank untouched.
            instance.featureRegionRanks = extractor.getBoolean(dictionary, "featureRegionRanks", instance.featureRegionRanks);

            // Region rank block; filled only when the key is present.
            NSObject regionRankObject = dictionary.get("regionRank");
            if (regionRankObject != null) {
                instance.regionRank = new BkServerRanks();
                new BkServerRanks$$ModelExtractor<>().extract(instance.regionRank, regionRankObject, extractor, context);
            }

            instance.featureCountryRanks = extractor.getBoolean(dictionary, "featureCountryRanks", instance.featureCountryRanks);

            // Country rank block; filled only when the key is present.
            NSObject countryRankObject = dictionary.get("countryRank");
            if (countryRankObject != null) {
                instance.countryRank = new BkServerRanks();
                new BkServerRanks$$ModelExtractor<>().extract(instance.countryRank, countryRankObject, extractor, context);
            }

            instance.featureGemstoneRanks = extractor.getBoolean(dictionary, "featureGemstoneRanks", instance.featureGemstoneRanks);

            // Gemstone rank block; filled only when the key is present.
            NSObject gemstoneRankObject = dictionary.get("gemstoneRank");
            if (gemstoneRankObject != null) {
                instance.gemstoneRank = new BkServerRanks();
                new BkServerRanks$$ModelExtractor<>().extract(instance.gemstoneRank, gemstoneRankObject, extractor, context);
            }

            instance.featureHeroRanks = extractor.getBoolean(dictionary, "featureHeroRanks", instance.featureHeroRanks);

            // The last of the seven rank blocks; filled only when the key is present.
            NSObject heroRankObject = dictionary.get("heroRank");
            if (heroRankObject != null) {
                instance.heroRank = new BkServerRanks();
                new BkServerRanks$$ModelExtractor<>().extract(instance.heroRank, heroRankObject, extractor, context);
            }

            // A long run of independent boolean flags follows; each reads only its own key and
            // field.
            instance.featureInGameLanguageChange = extractor.getBoolean(dictionary, "featureInGameLanguageChange", instance.featureInGameLanguageChange);

            instance.featureWorldChangerMobile = extractor.getBoolean(dictionary, "featureWorldChangerMobile", instance.featureWorldChangerMobile);

            instance.featureRegionInfoOnReport = extractor.getBoolean(dictionary, "featureRegionInfoOnReport", instance.featureRegionInfoOnReport);

            instance.featureServerTrackedNewTutorial = extractor.getBoolean(dictionary, "featureServerTrackedNewTutorial", instance.featureServerTrackedNewTutorial);

            instance.featureSapphire = extractor.getBoolean(dictionary, "featureSapphire", instance.featureSapphire);

            instance.featureHeroesMapButtonBehaviour = extractor.getBoolean(dictionary, "featureHeroesMapButtonBehaviour", instance.featureHeroesMapButtonBehaviour);

            instance.featureNegativeSubjectCount = extractor.getBoolean(dictionary, "featureNegativeSubjectCount", instance.featureNegativeSubjectCount);

            instance.featureNotepadToMessagesAndroid = extractor.getBoolean(dictionary, "featureNotepadToMessagesAndroid", instance.featureNotepadToMessagesAndroid);

            instance.featureAdvancedUnitSorting = extractor.getBoolean(dictionary, "featureAdvancedUnitSorting", instance.featureAdvancedUnitSorting);

            instance.featurePlayerDescription = extractor.getBoolean(dictionary, "featurePlayerDescription", instance.featurePlayerDescription);

            instance.featureLast3donations = extractor.getBoolean(dictionary, "featureLast3donations", instance.featureLast3donations);

            instance.featureFavoriteLords = extractor.getBoolean(dictionary, "featureFavoriteLords", instance.featureFavoriteLords);

            instance.featureVaultSystem = extractor.getBoolean(dictionary, "featureVaultSystem", instance.featureVaultSystem);

            instance.featureContactAllianceLeader = extractor.getBoolean(dictionary, "featureContactAllianceLeader", instance.featureContactAllianceLeader);

            instance.featureBannerInteractionNews = extractor.getBoolean(dictionary, "featureBannerInteractionNews", instance.featureBannerInteractionNews);

            // Dotted key that differs from the field name, in the same style as the other length
            // limits near the top of the method.
            instance.allianceDescriptionTextLength = extractor.getInt(dictionary, "Alliance.descriptionText.length", instance.allianceDescriptionTextLength);

            // The name is used as it stands; the participation seconds for it are read a few lines
            // below on a separate key.
            instance.featureDranoNix = extractor.getBoolean(dictionary, "featureDranoNix", instance.featureDranoNix);

            instance.featureCancelAttack = extractor.getBoolean(dictionary, "featureCancelAttack", instance.featureCancelAttack);

            instance.featureCurrentExchangesMarket = extractor.getBoolean(dictionary, "featureCurrentExchangesMarket", instance.featureCurrentExchangesMarket);

            instance.featureCurrentExchangesKeep = extractor.getBoolean(dictionary, "featureCurrentExchangesKeep", instance.featureCurrentExchangesKeep);

            // Participation time in seconds per the name; stored as given.
            instance.dranoNixParticipationSeconds = extractor.getInt(dictionary, "dranoNixParticipationSeconds", instance.dranoNixParticipationSeconds);

            // The two anniversary image flags and the setting flag are independent; the setting
            // flag does not override the other two here.
            instance.featureAnniversaryBuildingImages = extractor.getBoolean(dictionary, "featureAnniversaryBuildingImages", instance.featureAnniversaryBuildingImages);

            instance.featureAnniversaryUnitImages = extractor.getBoolean(dictionary, "featureAnniversaryUnitImages", instance.featureAnniversaryUnitImages);

            instance.featureAnniversaryImagesSetting = extractor.getBoolean(dictionary, "featureAnniversaryImagesSetting", instance.featureAnniversaryImagesSetting);

            instance.featureCountryNewsfeed = extractor.getBoolean(dictionary, "featureCountryNewsfeed", instance.featureCountryNewsfeed);

            instance.featureInAppUpdate = extractor.getBoolean(dictionary, "featureInAppUpdate", instance.featureInAppUpdate);

            instance.featureAllianceShopLastPurchases = extractor.getBoolean(dictionary, "featureAllianceShopLastPurchases", instance.featureAllianceShopLastPurchases);

            instance.featureIconCenteringAndroid = extractor.getBoolean(dictionary, "featureIconCenteringAndroid", instance.featureIconCenteringAndroid);

            instance.featureFavoriteThreads = extractor.getBoolean(dictionary, "featureFavoriteThreads", instance.featureFavoriteThreads);

            instance.featureShowAllianceLeader = extractor.getBoolean(dictionary, "featureShowAllianceLeader", instance.featureShowAllianceLeader);

            instance.featureDonationGoals = extractor.getBoolean(dictionary, "featureDonationGoals", instance.featureDonationGoals);

            instance.featureLast3tournamentPlacements = extractor.getBoolean(dictionary, "featureLast3tournamentPlacements", instance.featureLast3tournamentPlacements);

            instance.featureAllianceTreasuryLatency = extractor.getBoolean(dictionary, "featureAllianceTreasuryLatency", instance.featureAllianceTreasuryLatency);

            instance.featureCopyAllianceInPlayerView = extractor.getBoolean(dictionary, "featureCopyAllianceInPlayerView", instance.featureCopyAllianceInPlayerView);

            instance.featureCopyAllInHabitatView = extractor.getBoolean(dictionary, "featureCopyAllInHabitatView", instance.featureCopyAllInHabitatView);

            instance.featureEmerald = extractor.getBoolean(dictionary, "featureEmerald", instance.featureEmerald);

            instance.featureAndroidPremiumPopup = extractor.getBoolean(dictionary, "featureAndroidPremiumPopup", instance.featureAndroidPremiumPopup);

            // Participation time in seconds per the name, separate from the tournament
            // participation values above.
            instance.allianceTreasuryParticipationSeconds = extractor.getInt(dictionary, "allianceTreasuryParticipationSeconds", instance.allianceTreasuryParticipationSeconds);

            instance.featureExpandAllianceShop = extractor.getBoolean(dictionary, "featureExpandAllianceShop", instance.featureExpandAllianceShop);

            // The expand time and gold cost are separate integers read under the expand shop flag.
            instance.expandAllianceShopItemsTime = extractor.getInt(dictionary, "expandAllianceShopItemsTime", instance.expandAllianceShopItemsTime);

            instance.expandAllianceShopItemsGold = extractor.getInt(dictionary, "expandAllianceShopItemsGold", instance.expandAllianceShopItemsGold);

            instance.featureGemstoneLevel = extractor.getBoolean(dictionary, "featureGemstoneLevel", instance.featureGemstoneLevel);

            instance.featureDefendingUnitsInFortifications = extractor.getBoolean(dictionary, "featureDefendingUnitsInFortifications", instance.featureDefendingUnitsInFortifications);

            instance.featureShowLegalInformation = extractor.getBoolean(dictionary, "featureShowLegalInformation", instance.featureShowLegalInformation);

            instance.featureMassCallBackLords = extractor.getBoolean(dictionary, "featureMassCallBackLords", instance.featureMassCallBackLords);

            instance.featureRecruitButtonInUnitView = extractor.getBoolean(dictionary, "featureRecruitButtonInUnitView", instance.featureRecruitButtonInUnitView);

            instance.featureSupportIDView = extractor.getBoolean(dictionary, "featureSupportIDView", instance.featureSupportIDView);

            // The name is used as it stands; this is another independent boolean read.
            instance.featureZenbeLor = extractor.getBoolean(dictionary, "featureZenbeLor", instance.featureZenbeLor);

            instance.featureShowClosestFreeHabitats = extractor.getBoolean(dictionary, "featureShowClosestFreeHabitats", instance.featureShowClosestFreeHabitats);

            instance.featureAccountDeletion = extractor.getBoolean(dictionary, "featureAccountDeletion", instance.featureAccountDeletion);

            instance.featureEventBuildingTreasuryLevel = extractor.getBoolean(dictionary, "featureEventBuildingTreasuryLevel", instance.featureEventBuildingTreasuryLevel);

            instance.featureDisplayDistanceList = extractor.getBoolean(dictionary, "featureDisplayDistanceList", instance.featureDisplayDistanceList);

            instance.featureAllianceInfoWithHabitatCount = extractor.getBoolean(dictionary, "featureAllianceInfoWithHabitatCount", instance.featureAllianceInfoWithHabitatCount);

            instance.featureWelveRaComment = extractor.getBoolean(dictionary, "featureWelveRaComment", instance.featureWelveRaComment);

            instance.featureUpgradeableHeroesSorting = extractor.getBoolean(dictionary, "featureUpgradeableHeroesSorting", instance.featureUpgradeableHeroesSorting);

            // The flags around here are read exactly like the others; grouping them with no blank
            // line between changes nothing in the result.
            instance.featureGemstoneHall = extractor.getBoolean(dictionary, "featureGemstoneHall", instance.featureGemstoneHall);
            // The demo flag is read like any feature flag; nothing in this method branches on it.
            instance.isDemo = extractor.getBoolean(dictionary, "isDemo", instance.isDemo);

            instance.featureLordCountryFlag = extractor.getBoolean(dictionary, "featureLordCountryFlag", instance.featureLordCountryFlag);

            instance.featureDiplomacyViewChangeStatus = extractor.getBoolean(dictionary, "featureDiplomacyViewChangeStatus", instance.featureDiplomacyViewChangeStatus);

            instance.featureSubjectDistribution = extractor.getBoolean(dictionary, "featureSubjectDistribution", instance.featureSubjectDistribution);

            instance.featurePlayerRanksRanking = extractor.getBoolean(dictionary, "featurePlayerRanksRanking", instance.featurePlayerRanksRanking);

            instance.featureDailyReward = extractor.getBoolean(dictionary, "featureDailyReward", instance.featureDailyReward);

            instance.featureShowLastTasks = extractor.getBoolean(dictionary, "featureShowLastTasks", instance.featureShowLastTasks);

            instance.featureRegionBiggestPlayers = extractor.getBoolean(dictionary, "featureRegionBiggestPlayers", instance.featureRegionBiggestPlayers);

            instance.featureSearchRegionCountry = extractor.getBoolean(dictionary, "featureSearchRegionCountry", instance.featureSearchRegionCountry);

            instance.featureGemstoneEventSwitch = extractor.getBoolean(dictionary, "featureGemstoneEventSwitch", instance.featureGemstoneEventSwitch);

            instance.featureThousandSeparatorDetailViews = extractor.getBoolean(dictionary, "featureThousandSeparatorDetailViews", instance.featureThousandSeparatorDetailViews);

            instance.featureRegionDetailImprovement = extractor.getBoolean(dictionary, "featureRegionDetailImprovement", instance.featureRegionDetailImprovement);

            instance.featurePremiumPopupsNew = extractor.getBoolean(dictionary, "featurePremiumPopupsNew", instance.featurePremiumPopupsNew);

            // The key "welveRaComment.content.length" does not match the field name
            // welveRaCommentLength.
            instance.welveRaCommentLength = extractor.getInt(dictionary, "welveRaComment.content.length", instance.welveRaCommentLength);

            // The remaining flags and values continue the same pattern; the order of these reads
            // has no effect on the filled object.
            instance.featureAllianceRanksRanking = extractor.getBoolean(dictionary, "featureAllianceRanksRanking", instance.featureAllianceRanksRanking);

            instance.featureFavouriteRegions = extractor.getBoolean(dictionary, "featureFavouriteRegions", instance.featureFavouriteRegions);

            instance.featureMassFunctionSearch = extractor.getBoolean(dictionary, "featureMassFunctionSearch", instance.featureMassFunctionSearch);

            instance.featureResearchButtonLockedElements = extractor.getBoolean(dictionary, "featureResearchButtonLockedElements", instance.featureResearchButtonLockedElements);

            instance.featureFavouriteNotes = extractor.getBoolean(dictionary, "featureFavouriteNotes", instance.featureFavouriteNotes);

            instance.featurePremiumPopupsMassFunctions = extractor.getBoolean(dictionary, "featurePremiumPopupsMassFunctions", instance.featurePremiumPopupsMassFunctions);

            instance.featureRelevantResourcesInTopBar = extractor.getBoolean(dictionary, "featureRelevantResourcesInTopBar", instance.featureRelevantResourcesInTopBar);

            instance.featureAllianceRenameThread = extractor.getBoolean(dictionary, "featureAllianceRenameThread", instance.featureAllianceRenameThread);

            instance.featurePlayerAllianceProfileRedesign = extractor.getBoolean(dictionary, "featurePlayerAllianceProfileRedesign", instance.featurePlayerAllianceProfileRedesign);

            instance.featureSkillReminder = extractor.getBoolean(dictionary, "featureSkillReminder", instance.featureSkillReminder);

            instance.featureMapPainting = extractor.getBoolean(dictionary, "featureMapPainting", instance.featureMapPainting);

            instance.featureMapPaintingRegions = extractor.getBoolean(dictionary, "featureMapPaintingRegions", instance.featureMapPaintingRegions);

            instance.featureThousandSeparatorMassFunction = extractor.getBoolean(dictionary, "featureThousandSeparatorMassFunction", instance.featureThousandSeparatorMassFunction);

            instance.featureMaxFPSDefaultMap = extractor.getBoolean(dictionary, "featureMaxFPSDefaultMap", instance.featureMaxFPSDefaultMap);

            instance.featureEventTooltip = extractor.getBoolean(dictionary, "featureEventTooltip", instance.featureEventTooltip);

            instance.featureSpeedUpMovingHero = extractor.getBoolean(dictionary, "featureSpeedUpMovingHero", instance.featureSpeedUpMovingHero);

            // Cost stored as a plain integer, read even when the speed-up flag is false.
            instance.heroFinishTransitCost = extractor.getInt(dictionary, "heroFinishTransitCost", instance.heroFinishTransitCost);

            instance.featureResourcesPerDay = extractor.getBoolean(dictionary, "featureResourcesPerDay", instance.featureResourcesPerDay);

            instance.featureDiplomacyMemberSorting = extractor.getBoolean(dictionary, "featureDiplomacyMemberSorting", instance.featureDiplomacyMemberSorting);

            instance.featureInGameNotifications = extractor.getBoolean(dictionary, "featureInGameNotifications", instance.featureInGameNotifications);

            // Integer amount per minute per the name; stored as given.
            instance.inGameNotificationsAmountByMinute = extractor.getInt(dictionary, "inGameNotificationsAmountByMinute", instance.inGameNotificationsAmountByMinute);

            instance.featureGiftNotifications = extractor.getBoolean(dictionary, "featureGiftNotifications", instance.featureGiftNotifications);

            instance.featureDeleteThreadAndroid = extractor.getBoolean(dictionary, "featureDeleteThreadAndroid", instance.featureDeleteThreadAndroid);

            instance.featureDeleteMessagesAndroid = extractor.getBoolean(dictionary, "featureDeleteMessagesAndroid", instance.featureDeleteMessagesAndroid);

            instance.featureGlobalBuildingUpgradeList = extractor.getBoolean(dictionary, "featureGlobalBuildingUpgradeList", instance.featureGlobalBuildingUpgradeList);

            instance.featureSortingRecruitmentsMarket = extractor.getBoolean(dictionary, "featureSortingRecruitmentsMarket", instance.featureSortingRecruitmentsMarket);

            instance.featureEventShop = extractor.getBoolean(dictionary, "featureEventShop", instance.featureEventShop);

            // Event shop cost, separate from the alliance shop cost read earlier.
            instance.eventShopUpdateCosts = extractor.getInt(dictionary, "eventShopUpdateCosts", instance.eventShopUpdateCosts);

            instance.featureEventShopLastPurchases = extractor.getBoolean(dictionary, "featureEventShopLastPurchases", instance.featureEventShopLastPurchases);

            instance.featureLast3Regions = extractor.getBoolean(dictionary, "featureLast3Regions", instance.featureLast3Regions);

            instance.featureCollectAllRewardsButton = extractor.getBoolean(dictionary, "featureCollectAllRewardsButton", instance.featureCollectAllRewardsButton);

            instance.featureMassUpgradeFilter = extractor.getBoolean(dictionary, "featureMassUpgradeFilter", instance.featureMassUpgradeFilter);

            instance.featureVolumeControl = extractor.getBoolean(dictionary, "featureVolumeControl", instance.featureVolumeControl);

            instance.featureEventShopNotification = extractor.getBoolean(dictionary, "featureEventShopNotification", instance.featureEventShopNotification);

            instance.featurePlayerRankHeroes = extractor.getBoolean(dictionary, "featurePlayerRankHeroes", instance.featurePlayerRankHeroes);

            instance.featureHabitatCreationSorting = extractor.getBoolean(dictionary, "featureHabitatCreationSorting", instance.featureHabitatCreationSorting);

            instance.featureTournamentWins = extractor.getBoolean(dictionary, "featureTournamentWins", instance.featureTournamentWins);

            instance.featureStatisticsWebView = extractor.getBoolean(dictionary, "featureStatisticsWebView", instance.featureStatisticsWebView);

            // A flag that follows the same boolean read; nothing here acts on it.
            instance.memcachedEnabled = extractor.getBoolean(dictionary, "memcachedEnabled", instance.memcachedEnabled);

            // Days integer stored as given; independent of the conquest point value read earlier.
            instance.newbieProtectionDays = extractor.getInt(dictionary, "newbieProtectionDays", instance.newbieProtectionDays);

            // The artifact settings below are a flag, five occurrence floats, and two timing
            // integers, each on its own key.
            instance.useArtifacts = extractor.getBoolean(dictionary, "useArtifacts", instance.useArtifacts);

            // The five occurrence values are read as independent floats; nothing here requires
            // them to add up to any total or to stay between 0 and 1.
            instance.artifactOccurenceEpic = extractor.getFloat(dictionary, "artifactOccurenceEpic", instance.artifactOccurenceEpic);

            instance.artifactOccurenceUltraRare = extractor.getFloat(dictionary, "artifactOccurenceUltraRare", instance.artifactOccurenceUltraRare);

            instance.artifactOccurenceRare = extractor.getFloat(dictionary, "artifactOccurenceRare", instance.artifactOccurenceRare);

            instance.artifactOccurenceUncommon = extractor.getFloat(dictionary, "artifactOccurenceUncommon", instance.artifactOccurenceUncommon);

            // Last of the five occurrence floats; same rules as above.
            instance.artifactOccurenceCommon = extractor.getFloat(dictionary, "artifactOccurenceCommon", instance.artifactOccurenceCommon);

            // Seconds after expiry per the name; stored without conversion.
            instance.artifactDeleteAfterSecondsOfExpire = extractor.getInt(dictionary, "artifactDeleteAfterSecondsOfExpire", instance.artifactDeleteAfterSecondsOfExpire);

            // Cooldown in seconds per the name; stored as given.
            instance.artifactCooldownSeconds = extractor.getInt(dictionary, "artifactCooldownSeconds", instance.artifactCooldownSeconds);

            instance.transportNobleMetal = extractor.getBoolean(dictionary, "transportNobleMetal", instance.transportNobleMetal);

            // The unit and cost per unit are two separate floats; nothing here multiplies them
            // together.
            instance.restockingResourcesUnit = extractor.getFloat(dictionary, "restockingResourcesUnit", instance.restockingResourcesUnit);

            instance.restockingResourcesCostPerUnit = extractor.getFloat(dictionary, "restockingResourcesCostPerUnit", instance.restockingResourcesCostPerUnit);

            // The price and cooldown tables below are separate keyed integer tables; matching keys
            // across them are not checked.
            instance.freeHabitatPurchasePriceDictionary = extractor.getSparseIntArray(dictionary, "freeHabitatPurchasePriceDictionary", instance.freeHabitatPurchasePriceDictionary);

            instance.freeHabitatPurchaseCooldownHoursDictionary = extractor.getSparseIntArray(dictionary, "freeHabitatPurchaseCooldownHoursDictionary", instance.freeHabitatPurchaseCooldownHoursDictionary);

            // Maximum reservation count stored as given.
            instance.maxNumberOfPlayerHabitatReservation = extractor.getInt(dictionary, "maxNumberOfPlayerHabitatReservation", instance.maxNumberOfPlayerHabitatReservation);

            // The min and max reservation durations are read as two separate integers; nothing
            // here checks that min does not exceed max.
            instance.minDayDurationOfPlayerHabitatReservation = extractor.getInt(dictionary, "minDayDurationOfPlayerHabitatReservation", instance.minDayDurationOfPlayerHabitatReservation);

            instance.maxDayDurationOfPlayerHabitatReservation = extractor.getInt(dictionary, "maxDayDurationOfPlayerHabitatReservation", instance.maxDayDurationOfPlayerHabitatReservation);

            instance.featureEventTracking = extractor.getBoolean(dictionary, "featureEventTracking", instance.featureEventTracking);

            // The duration of automatic conquest point trading is read here, apart from its flag,
            // count, price and cooldown further up; its position has no effect since no line
            // depends on another.
            instance.massAutomaticConquestPointTradingDurationInDays = extractor.getInt(dictionary, "massAutomaticConquestPointTradingDurationInDays", instance.massAutomaticConquestPointTradingDurationInDays);

            instance.featureAllianceNewsfeed = extractor.getBoolean(dictionary, "featureAllianceNewsfeed", instance.featureAllianceNewsfeed);

            // Refresh interval in seconds per the name; a zero value is stored as zero.
            instance.allianceNewsfeedRefreshIntervalInSeconds = extractor.getInt(dictionary, "allianceNewsfeedRefreshIntervalInSeconds", instance.allianceNewsfeedRefreshIntervalInSeconds);

            instance.featureWelveRaNewsfeed = extractor.getBoolean(dictionary, "featureWelveRaNewsfeed", instance.featureWelveRaNewsfeed);

            instance.featureNewRankings = extractor.getBoolean(dictionary, "featureNewRankings", instance.featureNewRankings);

            // The building upgrade and knowledge research boundaries are keyed tables, like the
            // unit recruiting boundary near the top.
            instance.buildingUpgradeListBoundaryByHabitatType = extractor.getSparseIntArray(dictionary, "buildingUpgradeListBoundaryByHabitatType", instance.buildingUpgradeListBoundaryByHabitatType);

            instance.knowledgeResearchListBoundaryByHabitatType = extractor.getSparseIntArray(dictionary, "knowledgeResearchListBoundaryByHabitatType", instance.knowledgeResearchListBoundaryByHabitatType);

            // A single integer boundary, not a keyed table like the two lines above.
            instance.playerBuildingUpgradeListBoundary = extractor.getInt(dictionary, "playerBuildingUpgradeListBoundary", instance.playerBuildingUpgradeListBoundary);

            // The key regionUpgradeListBoundary lacks the word Building that the field name has. A
            // dictionary holding regionBuildingUpgradeListBoundary would therefore not change this
            // field; only the shorter key reaches it.
            instance.regionBuildingUpgradeListBoundary = extractor.getInt(dictionary, "regionUpgradeListBoundary", instance.regionBuildingUpgradeListBoundary);

            // The last read of the method; after it the instance holds every value found, and
            // fields whose keys were absent keep whatever the extractor returned for them.
            instance.playerHeroUpgradeListBoundary = extractor.getInt(dictionary, "playerHeroUpgradeListBoundary", instance.playerHeroUpgradeListBoundary);
        }
    }
}
