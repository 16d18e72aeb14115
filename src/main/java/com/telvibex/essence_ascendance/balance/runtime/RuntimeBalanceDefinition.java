package com.telvibex.essence_ascendance.balance.runtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telvibex.essence_ascendance.attunement.AttunementProfile;
import com.telvibex.essence_ascendance.balance.BalanceProfileDefinition;
import com.telvibex.essence_ascendance.balance.config.BonusSettingsConfig;
import com.telvibex.essence_ascendance.config.FishingRodBalanceSettings;
import com.telvibex.essence_ascendance.config.SkillEffectBalanceSettings;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineConfig;
import com.telvibex.essence_ascendance.skill.balance.SkillBalanceRuntime;
import com.telvibex.essence_ascendance.stat.StatDefinition;

import java.io.IOException;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * A built balance: the profile it came from, the generated settings and the resolved skill
 * curves. The server builds it and sends its JSON to every joining client.
 */
public record RuntimeBalanceDefinition(Config config, Map<String, SkillBalanceRuntime.ResolvedSkill> skillCurves) {
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Identifier.class, new TypeAdapter<Identifier>() {
        @Override public void write(JsonWriter out, Identifier id) throws IOException { out.value(id.toString()); }

        @Override public Identifier read(JsonReader in) throws IOException { return Identifier.parse(in.nextString()); }
    }).create();

    public RuntimeBalanceDefinition {
        skillCurves = Map.copyOf(skillCurves);
    }

    /** The generated settings handed out by EssenceConfigManager.get(). */
    public record Config(BalanceProfileDefinition balanceProfile, FishingRodBalanceSettings fishingRodBalance,
            SkillEffectBalanceSettings skillEffects, EquipmentBaselineConfig equipmentBaselineConfig) {
        /** The Bonus at full investment: the stat's bonus_at_max, else 1 (no generated track sets it yet). */
        public double statMaxBonus(StatDefinition stat) {
            BonusSettingsConfig.Entry entry = balanceProfile.bonusSettings().entries().get(stat.id().toString());
            return entry == null ? 1.0D : entry.bonusAtMax();
        }
    }

    /** The attunement chapters; the generated balance has none yet, so no tier has a chapter. */
    public AttunementProfile attunement() {
        return new AttunementProfile(Map.of());
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("profile", GSON.toJsonTree(config.balanceProfile()));
        // A part not generated yet is left out and reads back as null.
        if (config.fishingRodBalance() != null) json.add("fishingRod", GSON.toJsonTree(config.fishingRodBalance()));
        json.add("skillEffects", GSON.toJsonTree(config.skillEffects()));
        json.add("equipmentBaselines", GSON.toJsonTree(config.equipmentBaselineConfig()));
        json.add("skillCurves", GSON.toJsonTree(skillCurves));
        return json;
    }

    public static RuntimeBalanceDefinition fromJson(JsonObject json) {
        return new RuntimeBalanceDefinition(new Config(
                GSON.fromJson(json.get("profile"), BalanceProfileDefinition.class),
                GSON.fromJson(json.get("fishingRod"), FishingRodBalanceSettings.class),
                GSON.fromJson(json.get("skillEffects"), SkillEffectBalanceSettings.class),
                GSON.fromJson(json.get("equipmentBaselines"), EquipmentBaselineConfig.class)),
                GSON.fromJson(json.get("skillCurves"),
                        new TypeToken<Map<String, SkillBalanceRuntime.ResolvedSkill>>() { }.getType()));
    }
}
