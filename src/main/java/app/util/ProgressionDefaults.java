/*
 * Exposes one shared RandomProvider, created once when the class is initialised.
 */
package app.util;

import app.random.SdkAwareRandomProvider;

public abstract class ProgressionDefaults {

    public static final RandomProvider defaultInstance = new SdkAwareRandomProvider();
}
