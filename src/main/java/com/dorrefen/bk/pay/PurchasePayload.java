/*
 * Holds the player and world a purchase is made for, and converts it to and from the JSON string
 * used as a store developer payload. parse fills the builder from a JSON object, and toJson writes
 * all six fields back with Gson. Equality and hash codes use only player id and world id, so
 * payloads that differ in names, client version or device type still match.
 */
package com.dorrefen.bk.pay;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifies the player and world a purchase belongs to; stored as JSON purchase payload.
 * Two payloads are equal when player id and world id match.
 */

public final class PurchasePayload {

    public final String playerId;
    public final String playerName;
    public final String worldId;
    public final String worldName;
    public final String clientVersion;
    public final String deviceType;

    public static PurchasePayload parse(String payload) throws JSONException {
        PurchasePayloadBuilder builder = PurchasePayloadBuilder.create();
        JSONObject jsonObject = new JSONObject(payload);
        // getString throws JSONException if any of the four required keys is missing. The two
        // optional keys stay null when they are absent.
        builder.setPlayerId(jsonObject.getString("playerId"));
        builder.setPlayerName(jsonObject.getString("playerName"));
        builder.setWorldId(jsonObject.getString("worldId"));
        builder.setWorldName(jsonObject.getString("worldName"));
        if (jsonObject.has("clientVersion")) {
            builder.setClientVersion(jsonObject.getString("clientVersion"));
        }
        if (jsonObject.has("deviceType")) {
            builder.setDeviceType(jsonObject.getString("deviceType"));
        }
        return builder.build();
    }

    public String toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("playerId", playerId);
        object.addProperty("playerName", playerName);
        object.addProperty("worldId", worldId);
        object.addProperty("worldName", worldName);
        // A null field is still written, as a JSON null value.
        object.addProperty("clientVersion", clientVersion);
        object.addProperty("deviceType", deviceType);
        return object.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PurchasePayload)) {
            return false;
        }
        PurchasePayload that = (PurchasePayload) other;

        // Example: payloads with playerId p1 and worldId w1 are equal even when one has playerName
        // A and the other B. Two null ids also count as equal.
        if (playerId != null ? !playerId.equals(that.playerId)
                : that.playerId != null) {
            return false;
        }
        return worldId != null ? worldId.equals(that.worldId) : that.worldId == null;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal payloads hash alike; two null ids
        // give 0.
        int result = playerId != null ? playerId.hashCode() : 0;
        result = 31 * result + (worldId != null ? worldId.hashCode() : 0);
        return result;
    }

    /**
     * Private, so instances are made only through the builder, which passes unset fields as null
     * without checking them.
     */
    private PurchasePayload(String playerId, String playerName, String worldId,
                            String worldName, String clientVersion, String deviceType) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.worldId = worldId;
        this.worldName = worldName;
        this.clientVersion = clientVersion;
        this.deviceType = deviceType;
    }

    /**
     * Each setter returns the builder so calls can be chained. build can be called any number of
     * times, and each call returns a new payload.
     */
    public static final class PurchasePayloadBuilder {
        private String playerId;
        private String playerName;
        private String worldId;
        private String worldName;
        private String clientVersion;
        private String deviceType;

        private PurchasePayloadBuilder() {
        }

        public static PurchasePayloadBuilder create() {
            return new PurchasePayloadBuilder();
        }

        public PurchasePayload build() {
            return new PurchasePayload(playerId, playerName, worldId, worldName, clientVersion, deviceType);
        }

        public PurchasePayloadBuilder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public PurchasePayloadBuilder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public PurchasePayloadBuilder setPlayerId(String playerId) {
            this.playerId = playerId;
            return this;
        }

        public PurchasePayloadBuilder setPlayerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public PurchasePayloadBuilder setWorldId(String worldId) {
            this.worldId = worldId;
            return this;
        }

        public PurchasePayloadBuilder setWorldName(String worldName) {
            this.worldName = worldName;
            return this;
        }
    }
}
