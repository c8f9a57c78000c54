/*
 * Reads a serializable value by key, returning null when the bundle is null.
 */
package app.errors;

import android.os.Bundle;

public abstract class BundleUtils {
  public static Object getSerializable(Bundle bundle, String key) {
    return bundle != null ? bundle.getSerializable(key) : null;
  }
}
