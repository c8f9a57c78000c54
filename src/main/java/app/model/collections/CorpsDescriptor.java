package app.model.collections;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;

/**
 * A class containing the necessary information to display a Corps.
 */
public final class CorpsDescriptor {
    /**
     * The resource id of the corps image.
     */
    public final int corpsId;

    /**
     * The display name of the corps.
     */
    public final String displayName;

    /**
     * Only create builds instances, so both fields always come from the resource manager.
     */
    private CorpsDescriptor(int n_corpsId, String n_displayName) {
        corpsId = n_corpsId;
        displayName = n_displayName;
    }

    /**
     * Construct a new instance of this object.
     *
     * @param context    a reference to the context
     * @param entityName a reference to the server entity name
     * @return a new instance of the object
     */
    public static CorpsDescriptor create(Context context, String entityName) {
        // Get a processed resource name
        final String processedResourceName = ResourceManager.getInstance()
                .getProcessedString(entityName);

        // Get a reference to the resource manager
        final ResourceManager rm = ResourceManager.getInstance();

        // Find the resource id
        final int corpsId = rm.getDrawableId("corps_" + processedResourceName);

        // Get the display name
        final String displayName = rm.getStringOrDefault(context, processedResourceName, entityName);

        // Build the instance
        return new CorpsDescriptor(corpsId, displayName);
    }
}
