package com.facebook.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Stand-in for the Facebook SDK: the one helper the project calls, turning a JSON array into its strings. */
public final class Utility {
    private Utility() {
    }

    public static List<String> convertJSONArrayToList(JSONArray jsonArray) {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.getString(i));
            }
        } catch (JSONException ignored) {
            // the values read so far are kept
        }
        return result;
    }
}
