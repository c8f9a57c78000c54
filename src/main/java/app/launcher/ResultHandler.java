/*
 * Declares one method that receives a map of named values to apply.
 */
package app.launcher;

import java.util.Map;

public interface ResultHandler {

  void applyValues(Map<String, ?> filters);
}
