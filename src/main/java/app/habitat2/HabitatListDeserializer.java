/*
 * Gson deserializer that turns a JSON object with a "habitatArray" and an optional "frame" into a
 * TileChunkImpl. Each array element becomes a HabitatInfo built from integer keys plus player and
 * alliance ids parsed from strings, and the frame's left and top give the chunk coordinates.
 */
package app.habitat2;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import app.habitat.map.HabitatInfo;
import app.habitat.map.TileChunkImpl;
import game.text.StringUtils;

public class HabitatListDeserializer implements JsonDeserializer<TileChunkImpl> {

	@Override
	public TileChunkImpl deserialize(JsonElement jsonElement, Type type,
			JsonDeserializationContext jsonDeserializationContext) {
		
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		JsonArray habitatArray = jsonObject.getAsJsonArray("habitatArray");
		// A missing array gives an empty chunk rather than an error.
		int habitatCount = habitatArray != null ? habitatArray.size() : 0;
		HabitatInfo[] infos = new HabitatInfo[habitatCount];
		
		for (int i = 0; i < habitatCount; i++) {
			JsonObject habitatObject = habitatArray.get(i).getAsJsonObject();
			HabitatInfo info = new HabitatInfo();
			// Every listed key must be present; Gson's get returns null for a missing member, so
			// the getAs call then throws.
			info.habitatType = habitatObject.get("id").getAsInt();
			info.level = habitatObject.get("mapx").getAsInt();
			info.color = habitatObject.get("mapy").getAsInt();
			info.status = habitatObject.get("points").getAsInt();
			info.count = habitatObject.get("habitattype").getAsInt();
			// Ids are read as strings and parsed; text that does not parse becomes -1.
			info.ownerId = StringUtils.parseIntOr(habitatObject.get("playerid").getAsString(), -1);
			info.structureId = StringUtils.parseIntOr(habitatObject.get("allianceid").getAsString(), -1);
			infos[i] = info;
		}
		
		JsonObject frameObject = jsonObject.getAsJsonObject("frame");
        // -1 marks a chunk with no frame.
        int x = -1;
        int y = -1;
		if (frameObject != null) {
			JsonPrimitive leftObject = frameObject.getAsJsonPrimitive("left");
			JsonPrimitive topObject = frameObject.getAsJsonPrimitive("top");
			// Integer division by 32: left 100 gives x 3, and left 96 also gives 3.
			x = leftObject.getAsInt() / 32;
			y = topObject.getAsInt() / 32;
		}
		TileChunkImpl chunk = new TileChunkImpl(x, y, infos);
        chunk.setInfos(infos);
		return chunk;
	}

}
