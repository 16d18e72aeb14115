package com.telvibex.essence_ascendance.config;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.balance.BalanceProfileDefinition;
import com.telvibex.essence_ascendance.balance.config.BalanceSettings;
import com.telvibex.essence_ascendance.balance.config.BonusSettingsConfig;
import com.telvibex.essence_ascendance.balance.config.SkillLayoutConfig;
import com.telvibex.essence_ascendance.balance.runtime.FishingRodBalanceGenerator;
import com.telvibex.essence_ascendance.balance.runtime.GatheringBalanceGenerator;
import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.equipment.EquipmentBaselineConfig;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.skill.balance.SkillBalanceRuntime;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

/**
 * Holds the balance in force: the server's authoritative runtime, built from the config files in
 * the game's config folder, and the runtime a client received from its server.
 */
public final class EssenceConfigManager {
    private static volatile RuntimeBalanceDefinition server;
    private static volatile RuntimeBalanceDefinition client;

    private EssenceConfigManager() {
    }

    /**
     * Reads bonus_settings.toml and skill_layout.toml (scaffolding the layout once) and builds the
     * server runtime. A refused file is logged with its line; the runtime in force, or the
     * defaults on a first start, is kept.
     */
    public static synchronized RuntimeBalanceDefinition load(Path configDirectory) {
        try {
            server = build(BonusSettingsConfig.read(configDirectory), SkillLayoutConfig.read(configDirectory));
        } catch (IOException | IllegalArgumentException refused) {
            EssenceAscendance.LOGGER.error("Balance config refused, keeping the {} balance: {}",
                    server == null ? "default" : "current", refused.getMessage());
            if (server == null) server = build(BonusSettingsConfig.automatic(), SkillLayoutConfig.defaults());
        }
        return server;
    }

    static RuntimeBalanceDefinition build(BonusSettingsConfig bonuses, SkillLayoutConfig layout) {
        Map<Identifier, Identifier> tiers = layout.requiredTiers();
        Map<Identifier, EquipmentBaselineConfig.TierBaseline> baselines = equipmentBaselines();
        TreeMap<String, SkillBalanceRuntime.ResolvedSkill> curves = new TreeMap<>();
        // The layout gives each skill one gate, so its curve is a single rank at that tier.
        tiers.forEach((skill, tier) -> curves.put(skill.toString(),
                new SkillBalanceRuntime.ResolvedSkill(tier, 1, List.of(new SkillBalanceRuntime.ResolvedRank(1, tier)))));
        return new RuntimeBalanceDefinition(new RuntimeBalanceDefinition.Config(
                new BalanceProfileDefinition(BalanceSettings.defaults(), bonuses, tiers), fishingRod(baselines),
                new SkillEffectBalanceSettings(GatheringBalanceGenerator.generate(BalanceSettings.defaults()), new PostureBalanceSettings(
                        new PostureBalanceSettings.Movement(8.0D, 5)),
                        // A fight ends after ten seconds without a hit; no file sets this yet.
                        new VitalityBalanceSettings(new VitalityBalanceSettings.InnerSustenance(200))),
                new EquipmentBaselineConfig(baselines)), curves);
    }

    /** The equipment baseline of every tier; no baseline file is authored, so each value is zero. */
    private static Map<Identifier, EquipmentBaselineConfig.TierBaseline> equipmentBaselines() {
        Map<Identifier, EquipmentBaselineConfig.TierBaseline> baselines = new HashMap<>();
        for (EquipmentTier tier : EquipmentTier.values()) {
            baselines.put(tier.ascendanceTier().id(), new EquipmentBaselineConfig.TierBaseline(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        }
        return Map.copyOf(baselines);
    }

    /**
     * The rod balance over the default settings, each tier at its position fraction; with the
     * unauthored baselines the durability span is empty and the generator's floor applies.
     */
    private static FishingRodBalanceSettings fishingRod(Map<Identifier, EquipmentBaselineConfig.TierBaseline> baselines) {
        Map<Identifier, Double> fractions = new HashMap<>();
        for (EquipmentTier tier : EquipmentTier.values()) {
            fractions.put(tier.ascendanceTier().id(), tier.ordinal() / (EquipmentTier.values().length - 1D));
        }
        return FishingRodBalanceGenerator.generate(fractions, baselines, BalanceSettings.defaults());
    }

    /** True once the server runtime was built. */
    public static boolean authoritativeReady() {
        return server != null;
    }

    public static RuntimeBalanceDefinition serverRuntime() {
        return server;
    }

    public static RuntimeBalanceDefinition clientRuntime() {
        return client;
    }

    public static void installClient(RuntimeBalanceDefinition runtime) {
        client = runtime;
    }

    public static void clearClient() {
        client = null;
    }

    /** The authoritative balance where the server built it, else the one the client received; null before either. */
    public static RuntimeBalanceDefinition runtime() {
        return server != null ? server : client;
    }

    /** The authoritative settings where the server built them, else those the client received. */
    public static RuntimeBalanceDefinition.Config get() {
        RuntimeBalanceDefinition runtime = runtime();
        if (runtime == null) throw new IllegalStateException("Balance is not ready");
        return runtime.config();
    }

    public static SkillEffectBalanceSettings skillEffects() {
        return get().skillEffects();
    }
}
