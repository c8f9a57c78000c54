/*
 * Turns a JSON frame object into a Rect, reading each side separately.
 */
package app.net.parse;

import android.graphics.Rect;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads a frame of the map server's JSON, {"left":..,"top":..,"right":..,"bottom":..}, into a
 * Rect; a missing side is 0.
 */
public class RectAdapter implements JsonDeserializer<Rect> {

    @Override
    public Rect deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Throws when the frame is not a JSON object.
        final JsonObject frame = json.getAsJsonObject();
        return new Rect(side(frame, "left"), side(frame, "top"), side(frame, "right"), side(frame, "bottom"));
    }

    private static int side(JsonObject frame, String name) {
        final JsonElement value = frame.get(name);
        // A missing key and a JSON null both give 0; a value that is not a number makes getAsInt
        // throw.
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
