/*
 * Turns a server reply, given as an InputStream holding a binary property list, into the typed
 * model object a caller asks for. createParser matches the requested class against a fixed set and
 * returns an RxJava Function whose lambda casts its input to InputStream and calls one static
 * parse method, capturing the ExtractionContext when that model's factory takes one. Each parse
 * method decodes the plist with BinaryPropertyListParser, passes the root NSObject to the model's
 * own factory, and closes the stream in a finally block. The factory keeps no fields, so one
 * instance can build any number of parsers.
 */
package app.net.parse;

import io.reactivex.functions.Function;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.ranking.RankCategoryArrayResponse;
import com.dorrefen.bk.model.server.BkReportResponse;
import com.dorrefen.bk.model.server.BkServerActivityGift;
import com.dorrefen.bk.model.server.BkServerAllianceReportTypeSettings;
import com.dorrefen.bk.model.server.BkServerAllianceShopResponse;
import com.dorrefen.bk.model.server.BkServerAllianceTournament;
import com.dorrefen.bk.model.server.BkServerCastlesBookmarks;
import com.dorrefen.bk.model.server.BkServerFriendsRewards;
import com.dorrefen.bk.model.server.BkServerGuestAccount;
import com.dorrefen.bk.model.server.BkServerHabitatInfoResponse;
import com.dorrefen.bk.model.server.BkServerInbox;
import com.dorrefen.bk.model.server.BkServerLoginResponse;
import com.dorrefen.bk.model.server.BkServerPlayerTournament;
import com.dorrefen.bk.model.server.BkServerProductListWrapper;
import com.dorrefen.bk.model.server.BkServerReportsByGroups;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerSilverTradingSettings;
import com.dorrefen.bk.model.server.BkServerWelveRa;
import com.dorrefen.bk.model.server.BkServerWelveRaEntry;
import com.dorrefen.bk.model.server.BkServerSupportData;
import com.dorrefen.bk.model.server.BkServerWorldsResponse;
import com.dorrefen.bk.model.server.RankElementArrayResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import extraction.ExtractionContext;
import com.dorrefen.regionmap.CloseableUtils;
import app.log.Logger;
import app.translation.TranslationsResponse;

public class ResponseParserFactory {

    /**
     * The stream is closed here rather than by the caller, so a Function built from this method
     * consumes its input: the same stream cannot be read again after the call.
     */
    private static BkServerAllianceShopResponse parseAllianceShop(
            final ExtractionContext context,
            final InputStream in
    ) throws IOException, PropertyListFormatException {
        try {
            // The root object is parsed first and only then handed to the model, so a malformed
            // plist fails here with PropertyListFormatException before the model code runs.
            final NSObject nsObject = BinaryPropertyListParser.parse(in);
            return BkServerAllianceShopResponse.Companion.parse(
                    nsObject, context
            );
        } finally {
            // Running in finally, the close happens on both the success path and when parsing
            // throws, so a failed parse does not leave the stream open.
            CloseableUtils.closeQuietly(in);
        }
    }

    /**
     * Same shape as the alliance shop parser: decode, hand the root plus context to the model's
     * companion factory, close the stream.
     */
    private static BkServerActivityGift parseActivityGift(
            final ExtractionContext context,
            final InputStream in
    ) throws IOException, PropertyListFormatException {
        try {
            final NSObject nsObject = BinaryPropertyListParser.parse(in);
            return BkServerActivityGift.Companion.fromNSObject(
                    nsObject, context
            );
        } finally {
            CloseableUtils.closeQuietly(in);
        }
    }

    /**
     * This model's factory takes only the plist, so no ExtractionContext is passed in and the
     * matching Function ignores the context given to createParser.
     */
    private static BkServerAllianceReportTypeSettings parseAllianceReportTypeSettings(
            final InputStream in
    ) throws IOException, PropertyListFormatException {
        try {
            final NSObject nsObject = BinaryPropertyListParser.parse(in);
            return BkServerAllianceReportTypeSettings.fromPlist(
                    nsObject
            );
        } finally {
            CloseableUtils.closeQuietly(in);
        }
    }

    /**
     * Errors from either the plist decode or the model factory propagate to the Function's caller
     * after the stream has been closed.
     */
    private static BkServerAllianceTournament parseAllianceTournament(
            final ExtractionContext context,
            final InputStream in
    ) throws IOException, PropertyListFormatException {
        try {
            final NSObject nsObject = BinaryPropertyListParser.parse(in);
            return BkServerAllianceTournament.Companion.parse(
                    nsObject, context
            );
        } finally {
            CloseableUtils.closeQuietly(in);
        }
    }

    /**
     * Unlike every other parse method here, this one turns an OutOfMemoryError into an ordinary
     * result; IOException and PropertyListFormatException still propagate unchanged.
     */
    private static BkServerResponse parseServerResponse(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            // Both the plist decode and the model parse sit inside the try, so running out of
            // memory in either step reaches the catch below.
            return BkServerResponse.parse(BinaryPropertyListParser.parse(inputStream), extractionContext);
        } catch (final OutOfMemoryError outOfMemoryError) {
            // Too large to parse: log it and fall back to an empty response
            Logger.tag("BkServerResponseParserFactory").error(outOfMemoryError);
            // Callers receive a normal BkServerResponse object on this path and cannot tell from
            // its type alone that the reply was dropped.
            return new BkServerResponse();
        } finally {
            // The finally block still runs after the catch returns, so the stream is closed on the
            // fallback path as well.
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The worlds model is built through a static parse method on the model class rather than a
     * companion object, with the context passed alongside the root.
     */
    private static BkServerWorldsResponse parseWorldsResponse(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerWorldsResponse.parse(
                    BinaryPropertyListParser.parse(inputStream),
                    extractionContext
            );
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Bookmarks are read through the model's fromPlist factory, which also receives the extraction
     * context.
     */
    private static BkServerCastlesBookmarks parseCastlesBookmarks(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerCastlesBookmarks.fromPlist(
                    BinaryPropertyListParser.parse(inputStream), extractionContext
            );
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Silver trading settings follow the same decode, convert and close sequence as the other
     * context-taking parsers.
     */
    private static BkServerSilverTradingSettings parseSilverTradingSettings(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerSilverTradingSettings.parse(
                    BinaryPropertyListParser.parse(inputStream), extractionContext
            );
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Friends rewards are converted by the model's companion parse with the root object and the
     * context.
     */
    private static BkServerFriendsRewards parseFriendsRewards(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerFriendsRewards.Companion.parse(
                    BinaryPropertyListParser.parse(inputStream), extractionContext
                                                              );
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The guest account model is built from the root object and the context by its companion parse
     * method.
     */
    private static BkServerGuestAccount parseGuestAccount(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerGuestAccount.Companion.parse(
                    BinaryPropertyListParser.parse(inputStream), extractionContext);
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Only the plist root reaches the habitat info model; the context is not threaded through this
     * path.
     */
    private static BkServerHabitatInfoResponse parseHabitatInfo(
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerHabitatInfoResponse.fromObject(BinaryPropertyListParser.parse(inputStream));
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The inbox model takes both the root object and the context through its fromObject factory.
     */
    private static BkServerInbox parseInbox(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerInbox.fromObject(
                    BinaryPropertyListParser.parse(inputStream),
                    extractionContext
                                           );
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Login replies are converted by the companion parse with the context; any failure surfaces to
     * the caller of the Function after the stream is closed.
     */
    private static BkServerLoginResponse parseLoginResponse(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerLoginResponse.Companion.parse(
                    BinaryPropertyListParser.parse(inputStream),
                    extractionContext
                                                             );
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Player tournament data uses the same companion parse pattern as the alliance tournament
     * parser.
     */
    private static BkServerPlayerTournament parsePlayerTournament(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerPlayerTournament.Companion.parse(BinaryPropertyListParser.parse(inputStream), extractionContext);
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The product list needs no context; its wrapper is built straight from the decoded root.
     */
    private static BkServerProductListWrapper parseProductList(
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerProductListWrapper.fromObject(BinaryPropertyListParser.parse(inputStream));
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The support data model is built by fromDictionary from the root object, with no context.
     */
    private static BkServerSupportData parseSupportData(
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerSupportData.fromDictionary(BinaryPropertyListParser.parse(inputStream));
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Rank categories are read from the root object alone, so the context given to createParser is
     * unused for this class.
     */
    private static RankCategoryArrayResponse parseRankCategoryArray(
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return RankCategoryArrayResponse.fromObject(BinaryPropertyListParser.parse(inputStream));
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Rank elements are read through parseFrom on the root object alone.
     */
    private static RankElementArrayResponse parseRankElementArray(
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return RankElementArrayResponse.parseFrom(BinaryPropertyListParser.parse(inputStream));
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Reports grouped by type are built from the root object alone through fromObject.
     */
    private static BkServerReportsByGroups parseReportsByGroups(
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkServerReportsByGroups.fromObject(BinaryPropertyListParser.parse(inputStream));
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The generic request response is built from the root object without any context.
     */
    private static RequestResponse parseRequestResponse(
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return RequestResponse.fromObject(BinaryPropertyListParser.parse(inputStream));
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Single reports need the context, which is passed to fromObject along with the root.
     */
    private static BkReportResponse parseReport(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return BkReportResponse.fromObject(BinaryPropertyListParser.parse(inputStream), extractionContext);
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The only parse method that reads the plist root a second time after the model factory has
     * run, to fill in the entry list itself.
     */
    private static BkServerWelveRa parseWelveRa(
            final ExtractionContext extractionContext,
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            final NSObject parse = BinaryPropertyListParser.parse(inputStream);
            // The support bridge object is built first from the whole plist, and its entries are
            // then replaced below by the separately parsed list. Moving setBridges before
            // parse would let parse's result win.
            final BkServerWelveRa welveRa = BkServerWelveRa.parse(parse, extractionContext);

            // The bridge entries are parsed separately from the "entries" array of the root dictionary
            List<BkServerWelveRaEntry> entries = new ArrayList<>(0);
            // A root that is not a dictionary skips the entry loop, so the model still receives an
            // empty list rather than null.
            if (parse instanceof NSDictionary) {
                final NSDictionary root = (NSDictionary) parse;

                final NSObject bridgeEntries = root.get("entries");
                // A missing "entries" key takes the same route and leaves the list empty.
                if (bridgeEntries != null) {
                    // The value is cast to NSArray without a check, so an "entries" value of
                    // another plist type throws ClassCastException, which escapes unchecked after
                    // the finally closes the stream.
                    final NSObject[] entriesArray = ((NSArray) bridgeEntries).getArray();

                    // The list is sized to the array length, since exactly one model entry is
                    // added per plist element.
                    entries = new ArrayList<>(entriesArray.length);
                    for (final NSObject entry : entriesArray) {
                        // Entries keep the array's order, and each one is converted with the same
                        // context as the parent object.
                        entries.add(BkServerWelveRaEntry.fromDictionary(entry, extractionContext));
                    }
                }
            }
            // Runs on every successful path, so any entries the model factory set are always
            // replaced, with an empty list when the plist had none.
            welveRa.setBridges(entries);
            return welveRa;
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Translation replies are built from the root object by fromPlist with no context.
     */
    private static TranslationsResponse parseTypedResponse(
            final InputStream inputStream
    ) throws IOException, PropertyListFormatException {
        try {
            return TranslationsResponse.fromPlist(BinaryPropertyListParser.parse(inputStream));
        } finally {
            CloseableUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Classes are compared with ==, so a subclass of a listed model does not match and falls
     * through to the exception. The returned Function is raw: its input must be an InputStream or
     * the lambda throws ClassCastException, and the context is only captured for the models whose
     * factories take one, so for the others a null context is never touched.
     */
    public Function createParser(
            final Class<?> clazz,
            final ExtractionContext extractionContext
    ) {
        // Declared final and assigned once per branch, so the compiler enforces that every
        // non-throwing branch picks exactly one parser.
        final Function parser;
        // The order of tests does not change the result, because each class can match at most one
        // identity comparison.
        if (clazz == RequestResponse.class) {
            parser = requestResponseParser();
        } else if (clazz == BkServerResponse.class) {
            // The context is captured here, so every stream later passed to this Function is
            // parsed with the same context.
            parser = serverResponseParser(extractionContext);
        } else if (clazz == BkServerSilverTradingSettings.class) {
            parser = silverTradingParser(extractionContext);
        } else if (clazz == BkServerWorldsResponse.class) {
            parser = worldsResponseParser(extractionContext);
        } else if (clazz == RankElementArrayResponse.class) {
            parser = rankElementParser();
        } else if (clazz == BkServerProductListWrapper.class) {
            parser = productListParser();
        } else if (clazz == RankCategoryArrayResponse.class) {
            parser = rankCategoryParser();
        } else if (clazz == BkServerSupportData.class) {
            parser = supportDataParser();
        } else if (clazz == BkServerWelveRa.class) {
            parser = welveRaParser(extractionContext);
        } else if (clazz == TranslationsResponse.class) {
            parser = typedResponseParser();
        } else if (clazz == BkServerAllianceReportTypeSettings.class) {
            parser = allianceReportTypeParser();
        } else if (clazz == BkServerInbox.class) {
            parser = inboxParser(extractionContext);
        } else if (clazz == BkServerGuestAccount.class) {
            parser = guestAccountParser(extractionContext);
        } else if (clazz == BkServerCastlesBookmarks.class) {
            parser = castlesBookmarksParser(extractionContext);
        } else if (clazz == BkServerReportsByGroups.class) {
            parser = reportsByGroupsParser();
        } else if (clazz == BkReportResponse.class) {
            parser = reportParser(extractionContext);
        } else if (clazz == BkServerHabitatInfoResponse.class) {
            parser = habitatInfoParser();
        } else if (clazz == BkServerAllianceTournament.class) {
            parser = allianceTournamentParser(extractionContext);
        } else if (clazz == BkServerPlayerTournament.class) {
            parser = playerTournamentParser(extractionContext);
        } else if (clazz == BkServerFriendsRewards.class) {
            parser = friendsRewardsParser(extractionContext);
        } else if (clazz == BkServerActivityGift.class) {
            parser = activityGiftParser(extractionContext);
        } else if (clazz == BkServerAllianceShopResponse.class) {
            parser = allianceShopParser(extractionContext);
        } else if (clazz == BkServerLoginResponse.class) {
            parser = loginResponseParser(extractionContext);
        } else {
            // The failure happens when the parser is requested, not when a stream is parsed, so a
            // missing mapping shows up as soon as createParser is called for that class.
            throw new DumbDeveloperException("Class requires implementation for returning a parser in this class: " + clazz);
        }
        // A new lambda is returned on every call; parsers for different contexts do not share
        // state.
        return parser;
    }

    /**
     * Each builder below wraps one static parse method in a lambda; the cast to InputStream is
     * what enforces the input type of the raw Function.
     */
    private Function allianceTournamentParser(final ExtractionContext extractionContext) {
        return (in) -> parseAllianceTournament(extractionContext, (InputStream) in);
    }

    /**
     * The server response parser inherits the out-of-memory fallback of parseServerResponse, so
     * this Function can complete with an empty response instead of an error.
     */
    private Function serverResponseParser(final ExtractionContext extractionContext) {
        return (in) -> parseServerResponse(extractionContext, (InputStream) in);
    }

    private Function worldsResponseParser(final ExtractionContext extractionContext) {
        return (in) -> parseWorldsResponse(extractionContext, (InputStream) in);
    }

    private Function castlesBookmarksParser(final ExtractionContext extractionContext) {
        return (in) -> parseCastlesBookmarks(extractionContext, (InputStream) in);
    }

    private Function silverTradingParser(final ExtractionContext extractionContext) {
        return (in) -> parseSilverTradingSettings(extractionContext, (InputStream) in);
    }

    private Function friendsRewardsParser(final ExtractionContext extractionContext) {
        return (in) -> parseFriendsRewards(extractionContext, (InputStream) in);
    }

    private Function guestAccountParser(final ExtractionContext extractionContext) {
        return (in) -> parseGuestAccount(extractionContext, (InputStream) in);
    }

    /**
     * No context is captured here because the habitat info parse takes only the stream.
     */
    private Function habitatInfoParser() {
        return (in) -> parseHabitatInfo((InputStream) in);
    }

    private Function inboxParser(final ExtractionContext extractionContext) {
        return (in) -> parseInbox(extractionContext, (InputStream) in);
    }

    private Function loginResponseParser(final ExtractionContext extractionContext) {
        return (in) -> parseLoginResponse(extractionContext, (InputStream) in);
    }

    private Function playerTournamentParser(final ExtractionContext extractionContext) {
        return (in) -> parsePlayerTournament(extractionContext, (InputStream) in);
    }

    /**
     * Context-free builders take no arguments, so the Function behaves the same whatever context
     * createParser received.
     */
    private Function productListParser() {
        return (in) -> parseProductList((InputStream) in);
    }

    private Function supportDataParser() {
        return (in) -> parseSupportData((InputStream) in);
    }

    private Function rankCategoryParser() {
        return (in) -> parseRankCategoryArray((InputStream) in);
    }

    private Function rankElementParser() {
        return (in) -> parseRankElementArray((InputStream) in);
    }

    private Function reportsByGroupsParser() {
        return (in) -> parseReportsByGroups((InputStream) in);
    }

    /**
     * The request response parser needs no context and is the first class createParser checks.
     */
    private Function requestResponseParser() {
        return (in) -> parseRequestResponse((InputStream) in);
    }

    private Function reportParser(final ExtractionContext extractionContext) {
        return (in) -> parseReport(extractionContext, (InputStream) in);
    }

    /**
     * The lambda captures the context used both for the parent model and for every bridge entry
     * parsed from the "entries" array.
     */
    private Function welveRaParser(final ExtractionContext extractionContext) {
        return (in) -> parseWelveRa(extractionContext, (InputStream) in);
    }

    /**
     * Wraps the translations parse, which needs no context.
     */
    private Function typedResponseParser() {
        return (in) -> parseTypedResponse((InputStream) in);
    }

    private Function allianceShopParser(final ExtractionContext extractionContext) {
        return (in) -> parseAllianceShop(extractionContext, (InputStream) in);
    }

    private Function activityGiftParser(final ExtractionContext extractionContext) {
        return (in) -> parseActivityGift(extractionContext, (InputStream) in);
    }

    /**
     * Wraps the alliance report type settings parse, which takes only the stream and no context.
     */
    private Function allianceReportTypeParser() {
        return (in) -> parseAllianceReportTypeSettings((InputStream) in);
    }
}
