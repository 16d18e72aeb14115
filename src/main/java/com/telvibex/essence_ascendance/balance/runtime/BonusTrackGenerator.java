package com.telvibex.essence_ascendance.balance.runtime;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

/** Writes Bonus tracks in the one JSON form every balance file shares. */
public final class BonusTrackGenerator {
    private BonusTrackGenerator() {
    }

    /** The tracks by stat id, in id order. */
    public static JsonObject toJson(Map<Identifier, BonusTrackDefinition> tracks) {
        JsonObject json = new JsonObject();
        new TreeMap<>(tracks).forEach((id, track) -> json.add(id.toString(), RuntimeBalanceDefinition.GSON.toJsonTree(track)));
        return json;
    }
}
