/*
 * Rebuilds the gathering part of an effect balance by reflection. applyResolved reads each
 * component of GatheringBalanceSettings, scale copies an effect record with its Double values cut
 * to the rank fraction, and create builds each record through its canonical constructor. Posture
 * and vitality pass through untouched.
 */
package com.telvibex.essence_ascendance.skill.balance;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.config.GatheringBalanceSettings;
import com.telvibex.essence_ascendance.config.SkillEffectBalanceSettings;

import java.lang.reflect.RecordComponent;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Scales a balance's skill effects to held ranks. Each gathering skill's settings (the component
 * named after the skill) are its effect at its curve's maximum rank; rank r of m keeps r/m of
 * every amount, of a multiplier the part above 1. Counts and tick spans stay. A skill without a
 * rank or a curve keeps its settings.
 */
public final class SkillRankEffectScaling {
    private SkillRankEffectScaling() {
    }

    public static SkillEffectBalanceSettings applyResolved(SkillEffectBalanceSettings settings,
            Map<Identifier, Integer> ranks, Map<String, SkillBalanceRuntime.ResolvedSkill> curves) {
        RecordComponent[] skills = GatheringBalanceSettings.class.getRecordComponents();
        Object[] effects = new Object[skills.length];
        for (int index = 0; index < skills.length; index++) {
            effects[index] = read(skills[index], settings.gathering());
            // The camel-case component name becomes the skill path, so fishingSpeed maps to
            // fishing_speed under the mod id. Ranks are keyed by that Identifier, and curves by
            // its string form.
            Identifier skill = Identifier.fromNamespaceAndPath(EssenceAscendance.MOD_ID,
                    skills[index].getName().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT));
            Integer rank = ranks.get(skill);
            SkillBalanceRuntime.ResolvedSkill curve = curves.get(skill.toString());
            // A maximum of zero is skipped here, so the division below never divides by zero.
            if (rank != null && curve != null && curve.maximumRank() > 0) {
                // Clamping comes first, so rank 3 of 5 gives 0.6, rank 7 of 5 gives 1.0 and a
                // negative rank gives 0.0.
                effects[index] = scale(effects[index],
                        Math.clamp(rank, 0, curve.maximumRank()) / (double) curve.maximumRank());
            }
        }
        return new SkillEffectBalanceSettings(create(GatheringBalanceSettings.class, effects), settings.posture(),
                settings.vitality());
    }

    private static Object scale(Object effect, double fraction) {
        RecordComponent[] parts = effect.getClass().getRecordComponents();
        Object[] values = new Object[parts.length];
        for (int index = 0; index < parts.length; index++) {
            values[index] = read(parts[index], effect);
            // Only values boxed as Double change; integer and other components are copied as read.
            if (values[index] instanceof Double value) {
                // At fraction 0.6 an amount of 10.0 becomes 6.0 and a multiplier of 1.5 becomes
                // 1.3, while rank 0 turns any multiplier into 1.0.
                values[index] = parts[index].getName().endsWith("Multiplier")
                        ? 1.0D + (value - 1.0D) * fraction : value * fraction;
            }
        }
        return create(effect.getClass(), values);
    }

    private static Object read(RecordComponent component, Object record) {
        try {
            return component.getAccessor().invoke(record);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Component types in declaration order select the canonical constructor, so values must be
     * positioned as getRecordComponents lists them. Reflective failures surface as
     * IllegalStateException.
     */
    private static <T> T create(Class<T> type, Object[] values) {
        Class<?>[] types = java.util.Arrays.stream(type.getRecordComponents()).map(RecordComponent::getType)
                .toArray(Class<?>[]::new);
        try {
            return type.getDeclaredConstructor(types).newInstance(values);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }
}
