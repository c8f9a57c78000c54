/*
 * Strips deprecated app events and event parameters using a JSON setting fetched from the Facebook
 * SDK app settings. enable turns filtering on and loads the rules, and both remove methods do
 * nothing until it has run. Keys flagged is_deprecated_event go into a set of event names to drop,
 * and every other key becomes a rule listing parameter names to strip for that event. Each entry
 * point first checks CrashShieldHandler and passes any throwable to it.
 */
package app.events2

import com.facebook.appevents.AppEvent
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Utility
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import org.json.JSONArray
import org.json.JSONObject

object DeprecatedEventFilter {
    /**
     * Names only accumulate here, because a reload clears deprecatedRules but not this set.
     */
    private val deprecatedEvents = HashSet<String>()
    private val deprecatedRules = ArrayList<DeprecatedEventRule>()
    private var enabled = false

    class DeprecatedEventRule(
        val eventName: String,
        var deprecatedParams: List<String>
    )

    @JvmStatic
    fun enable() {
        if (CrashShieldHandler.isObjectCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            // The flag is set before loading, so filtering stays on with whatever rules exist even
            // if loadRules fails.
            enabled = true
            loadRules()
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, DeprecatedEventFilter::class.java)
        }
    }

    @Synchronized
    private fun loadRules() {
        // Skips the load entirely once CrashShieldHandler has flagged this class, leaving earlier rules in
        // place.
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return
        }
        try {
            val applicationId = FacebookSdk.getApplicationId()
            val appSettings = FetchedAppSettingsManager.queryAppSettings(applicationId, false)
            // Missing settings leave the earlier rules and names untouched.
            if (appSettings == null) {
                return
            }
            val eventDeprecationConfigData = appSettings.getRestrictiveDataSetting()
            // A null or empty setting also leaves everything as it was; rules are cleared only
            // when there is data to replace them.
            if (eventDeprecationConfigData != null && eventDeprecationConfigData.isNotEmpty()) {
                val rulesJSON = JSONObject(eventDeprecationConfigData)
                deprecatedRules.clear()
                val er = rulesJSON.keys()
                while (er.hasNext()) {
                    val key = er.next()
                    val ruleJSON = rulesJSON.getJSONObject(key)
                    if (ruleJSON != null) {
                        // optBoolean yields false when the flag is absent, so such keys become
                        // parameter rules.
                        val isDeprecatedEvent = ruleJSON.optBoolean("is_deprecated_event")
                        if (isDeprecatedEvent) {
                            deprecatedEvents.add(key)
                        } else {
                            val deprecatedParams: JSONArray? = ruleJSON.optJSONArray("deprecated_param")
                            val params = ArrayList<String>()
                            val rule = DeprecatedEventRule(key, params)
                            if (deprecatedParams != null) {
                                // Without a deprecated_param array the rule keeps its empty list,
                                // so it matches the event but strips nothing.
                                rule.deprecatedParams = Utility.convertJSONArrayToList(deprecatedParams)
                            }
                            deprecatedRules.add(rule)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        } catch (th: Throwable) {
            CrashShieldHandler.handleThrowable(th, this)
        }
    }

    @JvmStatic
    fun removeDeprecatedParams(parameters: MutableMap<String, String>, eventName: String) {
        if (CrashShieldHandler.isObjectCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            // Both copies let parameters be removed, and the rule list be reloaded under
            // loadRules' lock, without disturbing these loops.
            val originalParams = ArrayList(parameters.keys)
            val temp = ArrayList(deprecatedRules)
            val iterator = temp.iterator()
            while (iterator.hasNext()) {
                // Every rule with a matching name applies. Example: parameters {a, b, c} with one
                // rule for this event listing [b] leave {a, c}.
                val rule = iterator.next() as DeprecatedEventRule
                if (rule.eventName != eventName) {
                    continue
                }

                for (paramKey in originalParams) {
                    if (rule.deprecatedParams.contains(paramKey)) {
                        parameters.remove(paramKey)
                    }
                }
            }
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, DeprecatedEventFilter::class.java)
        }
    }

    @JvmStatic
    fun removeDeprecatedEvents(events: MutableList<AppEvent>) {
        if (CrashShieldHandler.isObjectCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            // Removing through the iterator drops matching events in place without a
            // ConcurrentModificationException.
            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                if (deprecatedEvents.contains(event.getName())) {
                    iterator.remove()
                }
            }
        } catch (th: Throwable) {
            CrashShieldHandler.handleThrowable(th, DeprecatedEventFilter::class.java)
        }
    }
}
