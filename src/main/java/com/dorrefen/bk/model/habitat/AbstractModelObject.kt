package com.dorrefen.bk.model.habitat

import android.content.Context
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import galvodex.Extract

/**
 * Base of the static game objects a server answer lists (buildings, units, resources, ...): the
 * primary key and identifier, and the resource names derived from the identifier. Subclasses load
 * their resource ids lazily through the hooks below, which initialize() runs in turn, and add their
 * keys to the dictionary that toPlist() writes (every plist hook below ends in the same one).
 */
abstract class AbstractModelObject {

    @Extract
    @JvmField
    var primaryKey: Int = 0

    @Extract
    @JvmField
    var identifier: String? = null

    /**
     * The identifier as a resource name, for example "ore_mine".
     */
    @JvmField
    protected var resourceName: String? = null

    @JvmField
    protected var iconName: String? = null

    @JvmField
    var nameResId: Int = -1

    open val id: Int
        get() = primaryKey

    protected open fun setIdentifier(identifier: String?) {
        this.identifier = identifier
        loadResourceName(identifier)
        this.iconName = resourceName
    }

    protected open fun loadResourceName(identifier: String?) {
        this.resourceName = ResourceManager.getInstance().getProcessedString(identifier)
    }

    protected open fun applyBaseIdentifier(baseIdentifier: String?) {
        loadResourceName(baseIdentifier)
    }

    open fun getName(context: Context): String? {
        if (nameResId == -1) {
            update()
        }
        return if (nameResId > 0) context.getString(nameResId) else identifier
    }

    /**
     * The localized name, read through the application's resources.
     */
    open fun getName(): String? {
        if (nameResId == -1) {
            update()
        }
        return if (nameResId > 0) ResourceManager.getInstance().getString(nameResId) else identifier
    }

    open fun getDisplayName(context: Context): String? = getName(context)

    /** The localized name; see getName(context). */
    open fun getLocalizedName(context: Context?): String? = if (context != null) getName(context) else getName()

    /** The server identifier (Java callers; Kotlin reads the identifier field). */
    fun getIdentifier(): String? = identifier

    /**
     * Drawable id of the object's icon, named after its icon name (0 when there is none); units,
     * knowledges, missions, resources and modifiers resolve their own.
     */
    open val iconRes: Int
        get() = if (iconName != null) ResourceManager.getInstance().getDrawableId(iconName) else 0

    open fun isValid(): Boolean = isLoaded

    open val isLoaded: Boolean
        get() = isReady()

    open fun isReady(): Boolean = true

    protected open fun initialize() {
        loadResources()
        loadFromServer()
        loadConfig()
        resolveReferences()
        resolveResources()
        initLocalizedName()
        updateNameId()
        updateStringId()
    }

    protected open fun loadResources() {}

    protected open fun loadFromServer() {}

    protected open fun loadConfig() {}

    protected open fun resolveReferences() {}

    protected open fun resolveResources() {}

    protected open fun initLocalizedName() {}

    protected open fun updateNameId() {}

    protected open fun updateStringId() {}

    open fun clearCache() {
        nameResId = -1
    }

    open fun reset() {
        clearCache()
    }

    /**
     * Loads what is not loaded yet.
     */
    open fun update() {
        if (!isValid()) {
            initialize()
        }
    }

    /**
     * Drops what was loaded and loads it again.
     */
    open fun reload() {
        reset()
        initialize()
    }

    /**
     * The keys that AbstractModelObject$$ModelExtractor reads, so a written object reads back.
     */
    open fun toPlist(): NSObject = toNsObject()

    open fun toNsObject(): NSObject = toNSObject() ?: plistItem

    open fun toNSObject(): NSObject? = plistItem

    open val plistItem: NSObject
        get() {
            val dictionary = NSDictionary()
            dictionary.put("primaryKey", primaryKey)
            identifier?.let { dictionary.put("identifier", it) }
            return dictionary
        }
}
