/*
 * Contract for looking up and formatting translated texts, storing a server translation map with
 * its version, clearing cached lookups and reporting whether the stored set is current.
 */
package app.translation;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface ResourceProvider {
  CharSequence formatWithArgs(Context context, String translationKey, List<String> args);

  void storeTranslations(Map<String, String> map, String serverVersion);

  void clearCache();

  CharSequence translateWithArgs(Context context, String translation, String... args);

  CharSequence getTranslation(Context context, String translation);

  boolean isUpToDate();
}
