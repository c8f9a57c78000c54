package app.support;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Debug-build login shortcuts of the email login screen: label to password, shown in insertion
 * order. This build ships none.
 */
public abstract class HelpLinks {
    public static final Map<String, String> links = new LinkedHashMap<>();
}
