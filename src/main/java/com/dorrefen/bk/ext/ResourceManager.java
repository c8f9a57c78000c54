/*
 * A lazily created singleton that, once init has stored the application context, serves string,
 * drawable, dimension and color lookups, formats numbers and dates, builds and matches deep links
 * in the app's URL scheme, and exposes preference stores. String getters reject ids 0 and -1 by
 * reporting them and returning an empty string. When resource-name mode is on, they return the
 * resource entry name instead of the text. Typefaces come from a TypefaceManager built on the
 * first request, which also registers a locale-change receiver that drops the manager so the next
 * request rebuilds it. Most methods dereference the stored context, so init or initFrom must run
 * before them.
 */
package com.dorrefen.bk.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.common.model.BkDeviceDate;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import app.support.GameSession;
import app.support.StringIds;
import formatting.NameFormatter;
import app.translation.ResourceProvider;
import app.log.Logger;

public final class ResourceManager {

    /**
     * Shared instance, created by the first getInstance call and reused after that.
     */
    private static ResourceManager instance;
    /**
     * Matches only locale-change broadcasts; it is used when localeReceiver is registered.
     */
    private static final IntentFilter localeChangedFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    /**
     * Maps raw server strings to their NameFormatter output; getProcessedString fills it and no
     * code here removes entries.
     */
    private final Map stringCache = new HashMap();
    /**
     * Filled once by initLinkPatterns on the first getLinkPatterns call; it stays empty, and is
     * retried on each call, while the URL scheme string is empty.
     */
    private final List linkPatterns = new LinkedList();
    /**
     * Same as linkPatterns but built from the shadowed URL scheme.
     */
    private final List shadowedLinkPatterns = new LinkedList();
    private final CachedNumberFormat numberFormat = new CachedNumberFormat();

    /**
     * Application context stored by init; it stays null until then, and most methods throw if
     * called before it is set.
     */
    private Context context;
    /**
     * Null until the first getTypeface call, and set back to null by releaseTypefaceManager.
     */
    private TypefaceManager typefaceManager;
    private Map typefaceMap;
    /**
     * Registered only while typefaceManager exists; on a locale change it drops the manager so the
     * next getTypeface builds a fresh one.
     */
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            releaseTypefaceManager();
        }
    };
    // when set, strings resolve to their resource entry names instead of their text
    private boolean resourceNamesEnabled = false;

    private ResourceManager() {
    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static ResourceManager getInstance() {
        if (ResourceManager.instance == null) {
            ResourceManager.instance = new ResourceManager();
        }
        return ResourceManager.instance;
    }

    /**
     * Registering the receiver and building the manager happen together, both guarded by
     * typefaceManager being null, so the receiver is registered at most once per manager.
     */
    private void initTypefaceManager() {
        if (typefaceManager == null) {
            context.registerReceiver(localeReceiver, localeChangedFilter);
            typefaceManager = new TypefaceManager(getAssets(), typefaceMap);
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; that is logged and ignored, and
     * the manager is cleared either way.
     */
    private void releaseTypefaceManager() {
        if (typefaceManager != null) {
            try {
                context.unregisterReceiver(localeReceiver);
            } catch (Exception e) {
                Logger.tag("ResourceManager").debug("TypefaceManager", e);
            }
            typefaceManager = null;
        }
    }

    /**
     * Wraps the bitmap with the app's resources so the drawable takes their display density.
     */
    public Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Returns the x value that the default display's getSize fills in, in pixels.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    /**
     * A null name gives 0 without a lookup; a name with no matching drawable also gives 0, because
     * getIdentifier returns 0 for unknown names.
     */
    public int getDrawableId(String resourceName) {
        int result = 0;
        if (resourceName != null) {
            result = getResourceId(resourceName, "drawable");
        }
        return result;
    }

    /**
     * Returns defResId both when the name is null and when no drawable has that name.
     */
    public int getDrawableIdOrDefault(String resourceName, int defResId) {
        int result = defResId;
        if (resourceName != null) {
            result = getResourceIdOrDefault(resourceName, "drawable", defResId);
        }
        return result;
    }

    public int getRawId(String resourceName) {
        int result = 0;
        if (resourceName != null) {
            result = getResourceId(resourceName, "raw");
        }
        return result;
    }

    /**
     * The 0 returned for a null or unknown name is what makes getStringOrDefault and
     * getFormattedString fall back to their default text.
     */
    public int getStringId(String resourceName) {
        int result = 0;
        if (resourceName != null) {
            result = getResourceId(resourceName, "string");
        }
        return result;
    }

    /**
     * Example: an unknown stringName gives id 0, so defaultStr comes back unchanged and no
     * invalid-id report is made.
     */
    public String getStringOrDefault(Context context, String stringName, String defaultStr) {
        return getStringFromContextOrDefault(context, this.getStringId(stringName), defaultStr);
    }

    public String getFormattedString(Context context, String stringName, String defaultStr, Object... formatArgs) {
        return getFormattedStringOrDefault(context, this.getStringId(stringName), defaultStr, formatArgs);
    }

    /**
     * Cached values that are empty count as misses, so a server string whose formatted result is
     * empty runs through NameFormatter again on every call.
     */
    public String getProcessedString(String serverString) {
        String result = (String) stringCache.get(serverString);
        if (TextUtils.isEmpty(result)) {
            result = NameFormatter.format(serverString);
            stringCache.put(serverString, result);
        }
        return result;
    }

    /**
     * Each item's resource id is read with -1 as the default, so items that are not resource
     * references come back as -1. The TypedArray is recycled once all items are copied.
     */
    public int[] getResourceIds(int arrayId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        int[] result = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.getResourceId(i, -1);
        }
        array.recycle();
        return result;
    }

    /**
     * Returns null when GameSession.from finds no session for the stored context.
     */
    public ResourceProvider getSessionData() {
        ResourceProvider sessionData = null;
        GameSession gameSession = GameSession.from(context);
        if (gameSession != null) {
            sessionData = gameSession.session.getTextProvider();
        }
        return sessionData;
    }

    /**
     * Returns the live list held by this manager, built on first use, not a copy.
     */
    public List getShadowedLinkPatterns() {
        initShadowedLinkPatterns();
        return shadowedLinkPatterns;
    }

    /**
     * Ids 0 and -1 are reported and give an empty string. In resource-name mode the entry name is
     * returned instead of the localized text.
     */
    public String getString(int id) {
        if (isInvalidResourceId(id)) {
            return "";
        } else {
            return resourceNamesEnabled ? resourceNameOf(id) : context.getString(id);
        }
    }

    /**
     * In resource-name mode formatArgs are ignored and only the entry name is returned.
     */
    public String getStringWithArgs(int id, Object... formatArgs) {
        if (isInvalidResourceId(id)) {
            return "";
        } else {
            return resourceNamesEnabled ? resourceNameOf(id) : context.getString(id, formatArgs);
        }
    }

    /**
     * A null otherContext falls back to this manager's own context through getString.
     */
    public String getStringFromContext(Context otherContext, int id) {
        if (isInvalidResourceId(id)) {
            return "";
        } else {
            return resourceNamesEnabled
                    ? resourceNameOf(id)
                    : (otherContext != null ? otherContext.getString(id) : getString(id));
        }
    }

    public String getFormattedStringFromContext(Context otherContext, int id, Object... formatArgs) {
        if (isInvalidResourceId(id)) {
            return "";
        } else {
            return resourceNamesEnabled
                    ? resourceNameOf(id)
                    : (otherContext != null ? otherContext.getString(id, formatArgs) : getStringWithArgs(id, formatArgs));
        }
    }

    /**
     * Only id 0 yields defaultStr up front; id -1 passes on and yields an empty string. Any
     * exception, such as an unknown id or arguments that do not fit the format, is swallowed and
     * defaultStr is returned.
     */
    public String getFormattedStringOrDefault(Context otherContext, int stringId, String defaultStr, Object... formatArgs) {
        String result = defaultStr;
        if (stringId != 0) {
            try {
                result = (otherContext != null)
                    ? getFormattedStringFromContext(otherContext, stringId, formatArgs)
                    : getStringWithArgs(stringId, formatArgs);
            } catch(Exception e) {
            }
        }
        return result;
    }

    /**
     * A null or non-numeric string makes Long.parseLong throw, which returns defaultNumberString.
     * Otherwise the session's thousand-separator flag picks between locale grouping, such as
     * "1234567" becoming "1,234,567" in an English locale, and the formattedNumber string
     * resource.
     */
    public String formatNumberOrDefault(String numberString, String defaultNumberString) {
        long numberLong;
        try {
            numberLong = Long.parseLong(numberString);
        } catch (NumberFormatException e) {
            return defaultNumberString;
        }

        return GameSession2.getInstance().getDefaultValues().featureThousandSeparator
                ? numberFormat.get().format(numberLong)
                : formatNumber(numberLong);
    }

    /**
     * Same choice as formatNumberWithSeparator, but the caller decides instead of the session
     * flag.
     */
    public String formatNumberWithOptions(long number, boolean separator) {
        return separator ? numberFormat.get().format(number) : formatNumber(number);
    }

    /**
     * Uses the date format that the platform gives for the user's locale and settings on the
     * stored context.
     */
    public String formatDate(BkDeviceDate date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * The number goes through the formattedNumber string resource, so that resource's format
     * specifier decides the output.
     */
    public String formatNumber(long number) {
        return getStringWithArgs(StringIds.formattedNumber, number);
    }

    /**
     * Behaves like formatNumberOrDefault after parsing, reading the same session flag.
     */
    public String formatNumberWithSeparator(long numberLong) {
        return GameSession2.getInstance().getDefaultValues().featureThousandSeparator
                ? numberFormat.get().format(numberLong)
                : formatNumber(numberLong);
    }

    /**
     * The application context given to init, or null before it.
     */
    public Context getContext() {
        return context;
    }

    /**
     * The name of the world the app is connected to now, or null while none is selected.
     */
    public String getCurrentServer() {
        GameSession app = GameSession.from(context);
        com.dorrefen.bk.model.server.BkServerWorld world = app != null && app.worlds != null ? app.worlds.getSelectedWorld() : null;
        return world != null ? world.name : null;
    }

    /**
     * Builds the typeface manager on first use, then maps the integer key to a FontType.
     */
    public Typeface getTypeface(int typefaceType) {
        initTypefaceManager();
        return typefaceManager.getTypeface(TypefaceManager.FontType.fromKey(typefaceType));
    }

    /**
     * The old manager is released first so its receiver is unregistered from the previous context
     * before the context is replaced. Storing the application context means no Activity passed in
     * is kept. The next getTypeface builds a manager with the new map.
     */
    public void init(Context context, Map typefaceMap) {
        releaseTypefaceManager();

        this.context = context.getApplicationContext();
        this.typefaceMap = typefaceMap;
    }

    /**
     * @return true once init or initFrom has given this a context
     */
    public boolean isInitialized() {
        return context != null;
    }

    /**
     * @return the locale of the context's configuration
     */
    public Locale getLocale() {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The resource-name flag is set before init. The session itself serves as the context, and the
     * typeface map becomes null.
     */
    public void initFrom(GameSession session) {
        resourceNamesEnabled = session.showsResourceNames();
        init(session, null);
    }

    /**
     * The float dimension is truncated toward zero, so 12.7 gives 12. Id 0 or a missing resource
     * gives 0, the latter with a warning.
     */
    public int getDimensionInt(int dimenId) {
        if (dimenId != 0) {
            float dimen;
            try {
                dimen = context.getResources().getDimension(dimenId);
            } catch (Resources.NotFoundException e) {
                Logger.tag("ResourceManager").warn("Cannot find specified resource, returning 0");
                return 0;
            }
            return (int) dimen;
        }
        return 0;
    }

    /**
     * Returns -1 when the package info lookup fails.
     */
    public int getVersionCode() {
        int currentVersion = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.tag("ResourceManager").error(e, e.getMessage());
        }
        return currentVersion;
    }

    /**
     * The key under which server maps of product identifiers hold this build's store entry.
     */
    public String getProductIdentifierKey() {
        return context.getString(com.dorrefen.bk.R.string.storeId);
    }

    /**
     * Returns the literal "(null)" when the package info lookup fails.
     */
    public String getVersionName() {
        String versionName = "(null)";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.tag("ResourceManager").error(e, e.getMessage());
        }
        return versionName;
    }

    public List getLinkPatterns() {
        initLinkPatterns();
        return linkPatterns;
    }

    /**
     * Returns the session's image loader as the device profile, or null when there is no session.
     */
    public IDeviceProfile getDeviceProfile() {
        IDeviceProfile profile = null;
        GameSession gameSession = GameSession.from(context);
        if (gameSession != null) {
            profile = gameSession.imageLoader;
        }
        return profile;
    }

    private void initLinkPatterns() {
        if (linkPatterns.isEmpty()) {
            Logger.tag("ResourceManager").debug("mLinkPattern inited");
            String urlScheme = getString(StringIds.urlScheme);

            // An empty scheme leaves the list empty, so the isEmpty guard lets the next call try
            // again.
            if (!TextUtils.isEmpty(urlScheme)) {
                urlScheme = urlScheme.replace("+", "\\+");
                linkPatterns.add(Pattern.compile(urlScheme + "://coordinates\\?\\d+,\\d+&?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://player\\?\\d+&?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://alliance\\?\\d+&?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://report\\?\\d*&\\d*&\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://shop"));
                linkPatterns.add(Pattern.compile(urlScheme + "://open"));
                linkPatterns.add(Pattern.compile(urlScheme + "://server\\?id=\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://bridge\\?\\d+&.+&\\d+"));
                linkPatterns.add(Pattern.compile(urlScheme + "://bridge\\?\\d+&\\d+"));
                linkPatterns.add(Pattern.compile(urlScheme + "://help\\?id=\\d+([^\\s]+)"));
                linkPatterns.add(Pattern.compile(urlScheme + "://active\\?\\d+&\\d+"));
                linkPatterns.add(Pattern.compile(urlScheme + "://regionPush\\?\\d+&?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://region\\?\\d+,\\d+&?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://tournament\\?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://playerTournament\\?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://newMessage\\?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://country\\?\\d+&?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://heroSkillReminder\\?\\d*&\\d*&\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://buildingByOrder\\?\\d*&\\d*&\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://reservationAccepted\\?\\d+&?\\d*"));
                linkPatterns.add(Pattern.compile(urlScheme + "://reservationAssigned\\?\\d+&?\\d*"));
            }
        }
    }

    /**
     * Builds the same set of link shapes as initLinkPatterns, but for the shadowed scheme string.
     */
    private void initShadowedLinkPatterns() {
        if (shadowedLinkPatterns.isEmpty()) {
            Logger.tag("ResourceManager").debug("mShadowedLinkPattern inited");
            String urlScheme = getString(StringIds.shadowedUrlScheme);

            if (!TextUtils.isEmpty(urlScheme) && !"".equals(urlScheme)) {
                urlScheme = urlScheme.replace("+", "\\+");
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://coordinates\\?\\d+,\\d+&?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://player\\?\\d+&?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://alliance\\?\\d+&?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://report\\?\\d*&\\d*&\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://shop"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://open"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://server\\?id=\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://bridge\\?\\d+&.+&\\d+"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://bridge\\?\\d+&\\d+"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://help\\?id=\\d+([^\\s]+)"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://active\\?\\d+&\\d+"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://regionPush\\?\\d+&?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://region\\?\\d+,\\d+&?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://tournament\\?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://playerTournament\\?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://newMessage\\?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://country\\?\\d+&?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://heroSkillReminder\\?\\d*&\\d*&\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://buildingByOrder\\?\\d*&\\d*&\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://reservationAccepted\\?\\d+&?\\d*"));
                shadowedLinkPatterns.add(Pattern.compile(urlScheme + "://reservationAssigned\\?\\d+&?\\d*"));
            }
        }
    }

    /**
     * Looks the name up in the app's own package; getIdentifier returns 0 when nothing matches.
     */
    private int getResourceId(String resourceName, String type) {
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
    }

    private int getResourceIdOrDefault(String resourceName, String type, int def) {
        int result = context.getResources().getIdentifier(resourceName, type, context.getPackageName());
        if (result == 0) {
            result = def;
        }
        return result;
    }

    /**
     * 0 is what the lookups here return for a missing resource, and -1 is the default
     * getResourceIds uses, so both are treated as invalid.
     */
    private boolean isInvalidResourceId(int id) {
        if (id == 0 || id == -1) {
            DumbDeveloperException.report("ResourceManager", "Can't get resource with with ID = " + id);
            return true;
        }
        return false;
    }

    /**
     * Falls back to the id as decimal text when getResourceEntryName throws, for example for an id
     * that is not in the resources.
     */
    private String resourceNameOf(int id) {
        try {
            return id != 0 ? context.getResources().getResourceEntryName(id) : String.valueOf(id);
        } catch (Exception ignored) {
            return String.valueOf(id);
        }
    }

    public Drawable getDrawable(int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }

    /**
     * Returns defaultId both for a null name and for a name with no string resource.
     */
    public int getStringIdOrDefault(String stringName, int defaultId) {
        int result = getStringId(stringName);
        if (result == 0) {
            result = defaultId;
        }
        return result;
    }

    public MediaPlayer createMediaPlayer(int id) {
        return MediaPlayer.create(context, id);
    }

    /**
     * Unlike most methods here, this returns null instead of throwing before init.
     */
    public String getPackageName() {
        return context != null
                ? context.getPackageName()
                : null;
    }

    /**
     * Opens a private-mode preferences file with this name and wraps it as a PreferenceStore.
     */
    public PreferenceStore getPreferences(String name) {
        return SharedPreferencesWrapper.of(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public PreferenceStore getDefaultPreferences() {
        return SharedPreferencesWrapper.of(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public boolean isRtl() {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public AssetManager getAssets() {
        return context.getAssets();
    }

    public Bitmap decodeBitmap(int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    public AssetFileDescriptor openRawResourceFd2(int id) {
        return context.getResources().openRawResourceFd(id);
    }

    public Object getSystemService(String name) {
        return context.getSystemService(name);
    }

    public boolean getBoolean2(int resId) {
        return context.getResources().getBoolean(resId);
    }

    /**
     * Same check as isInitialized.
     */
    public boolean isAttached() {
        return context != null;
    }

    public String getCacheDirPath() {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Has the same effect as localeReceiver firing: the next getTypeface rebuilds the manager.
     */
    static void onLocaleChanged(ResourceManager resourceManager) {
        resourceManager.releaseTypefaceManager();
    }

    public void setResourceNamesEnabled(boolean enabled) {
        this.resourceNamesEnabled = enabled;
    }

    /**
     * Only id 0 yields defaultStr up front; id -1 gives an empty string. Any exception from the
     * lookup is swallowed, and defaultStr is returned.
     */
    public String getStringFromContextOrDefault(Context context, int stringId, String defaultStr) {
        String result = defaultStr;
        if (stringId != 0) {
            try {
                if (context != null) {
                    result = getStringFromContext(context, stringId);
                } else {
                    result = getString(stringId);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public String getActiveUrl(int planetFromId, int planetToId) {
        return String.format(Locale.ENGLISH, "%1$s://active?%2$d&%3$d", getString(StringIds.urlScheme), planetFromId, planetToId);
    }

    public String getBuildingByOrderUrl(int resourceId, int amount, int orderId) {
        return String.format(Locale.ENGLISH, "%1$s://buildingByOrder?%2$d&%3$d&%4$d", getString(StringIds.urlScheme), resourceId, amount, orderId);
    }

    public String[] getStringArray2(int id) {
        return context.getResources().getStringArray(id);
    }

    public String getCoordinatesUrl(int x, int y, int r) {
        return String.format(Locale.ENGLISH, "%1$s://coordinates?%2$d,%3$d&%4$d", getString(StringIds.urlScheme), x, y, r);
    }

    /**
     * Only id 0 skips straight to fallback; id -1 returns an empty string from getString instead
     * of the fallback.
     */
    public String getStringOrFallback(int id, String fallback) {
        String string = fallback;
        if (id != 0) {
            try {
                string = getString(id);
            } catch (Exception ignored) {
            }
        }
        return string;
    }

    public String getCountryUrl(int colonyId, int activeColonyId) {
        return String.format(Locale.ENGLISH, "%1$s://country?%2$d&%3$d", getString(StringIds.urlScheme), colonyId, activeColonyId);
    }

    public String getReservationAcceptedUrl(int reservationId, int worldId) {
        return String.format(Locale.ENGLISH, "%1$s://reservationAccepted?%2$d&%3$d", getString(StringIds.urlScheme), reservationId, worldId);
    }

    public String getHeroSkillReminderUrl(int colonyId, int skillId, int skillToLearnId) {
        return String.format(Locale.ENGLISH, "%1$s://heroSkillReminder?%2$d&%3$d&%4$d", getString(StringIds.urlScheme), colonyId, skillId, skillToLearnId);
    }

    public String getNewMessageUrl(int messageId) {
        return String.format(Locale.ENGLISH, "%1$s://newMessage?%2$d", getString(StringIds.urlScheme), messageId);
    }

    public String getPlayerTournamentUrl(int allianceId) {
        return String.format(Locale.ENGLISH, "%1$s://playerTournament?%2$d", getString(StringIds.urlScheme), allianceId);
    }

    public String getRegionPushUrl(int regionId, int playerId) {
        return String.format(Locale.ENGLISH, "%1$s://regionPush?%2$d&%3$d", getString(StringIds.urlScheme), regionId, playerId);
    }

    public String getRegionUrl(int x, int y, int r) {
        return String.format(Locale.ENGLISH, "%1$s://region?%2$d,%3$d&%4$d", getString(StringIds.urlScheme), x, y, r);
    }

    public String getReservationAssignedUrl(int reservationId, int worldId) {
        return String.format(Locale.ENGLISH, "%1$s://reservationAssigned?%2$d&%3$d", getString(StringIds.urlScheme), reservationId, worldId);
    }

    /**
     * The output has the two-number shape that the shorter bridge pattern matches.
     */
    public String getBridgeUrl(int srcId, int bridgeId) {
        return String.format(Locale.ENGLISH, "%1$s://bridge?%2$d&%3$d", getString(StringIds.urlScheme), srcId, bridgeId);
    }

    public String getTournamentUrl(int allianceId) {
        return String.format(Locale.ENGLISH, "%1$s://tournament?%2$d", getString(StringIds.urlScheme), allianceId);
    }

    /**
     * Shows the toast with the application context; Toast.makeText needs a thread with a Looper,
     * usually the main thread.
     */
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public int getColor(int colorId) {
        return androidx.core.content.ContextCompat.getColor(context, colorId);
    }

    // recreates the number format whenever the default locale changes
    private class CachedNumberFormat {

        private Locale locale;
        private NumberFormat format;

        /**
         * The null check on format comes first, so locale is only compared once it has been set. A
         * default-locale change since the last call builds a new grouping format for the new
         * locale.
         */
        NumberFormat get() {
            if (format == null || !locale.equals(Locale.getDefault())) {
                format = NumberFormat.getNumberInstance();
                locale = Locale.getDefault();
            }
            return format;
        }
    }

    public int getInteger2(int resId) {
        return context.getResources().getInteger(resId);
    }

    /**
     * Unlike getDimensionInt, this rounds to whole pixels and throws for a missing id instead of
     * returning 0.
     */
    public int getDimensionPixelSize2(int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
