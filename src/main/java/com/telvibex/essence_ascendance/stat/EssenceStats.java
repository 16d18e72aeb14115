/*
 * Declares the ten stats as constants built by one factory. Each gets an identifier under the mod
 * id, the essence type at its category's position, a category and a unit. ORDERED collects them
 * for the registry to search and return.
 */
package com.telvibex.essence_ascendance.stat;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.essence.EssenceTypes;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * The stats; each is bought with the essence of its category.
 */
public final class EssenceStats {
    public static final StatDefinition MELEE_DAMAGE = stat("melee_damage", StatCategory.OFFENSE, StatUnit.FLAT);
    public static final StatDefinition MELEE_ATTACK_SPEED = stat("melee_attack_speed", StatCategory.OFFENSE, StatUnit.PERCENT);
    public static final StatDefinition RANGED_DAMAGE = stat("ranged_damage", StatCategory.OFFENSE, StatUnit.FLAT);
    public static final StatDefinition RANGED_ATTACK_SPEED = stat("ranged_attack_speed", StatCategory.OFFENSE, StatUnit.PERCENT);
    public static final StatDefinition PROJECTILE_SPEED = stat("projectile_speed", StatCategory.OFFENSE, StatUnit.PERCENT);
    public static final StatDefinition MAGIC_DAMAGE = stat("magic_damage", StatCategory.OFFENSE, StatUnit.FLAT);
    public static final StatDefinition MAGIC_CAST_SPEED = stat("magic_cast_speed", StatCategory.OFFENSE, StatUnit.PERCENT);
    public static final StatDefinition ATTACK_KNOCKBACK = stat("attack_knockback", StatCategory.OFFENSE, StatUnit.PERCENT);
    public static final StatDefinition MAX_HEALTH = stat("max_health", StatCategory.VITALITY, StatUnit.HEARTS);
    public static final StatDefinition FISHING_SPEED = stat("fishing_speed", StatCategory.GATHERING, StatUnit.PERCENT);
    /**
     * This list must stay below the constants, because static fields initialise top to bottom and
     * a constant still null here would make List.of throw. Its order is the order
     * EssenceStatRegistry.values yields.
     */
    public static final List<StatDefinition> ORDERED = List.of(MELEE_DAMAGE, MELEE_ATTACK_SPEED, RANGED_DAMAGE,
            RANGED_ATTACK_SPEED, PROJECTILE_SPEED, MAGIC_DAMAGE, MAGIC_CAST_SPEED, ATTACK_KNOCKBACK, MAX_HEALTH, FISHING_SPEED);

    private EssenceStats() {
    }

    /**
     * The essence is picked by position: the category's ordinal indexes EssenceTypes.ORDERED, so
     * the two lists' orders must correspond. A category past the end of that list throws
     * IndexOutOfBoundsException during class initialisation.
     */
    private static StatDefinition stat(String path, StatCategory category, StatUnit unit) {
        return new StatDefinition(Identifier.fromNamespaceAndPath(EssenceAscendance.MOD_ID, path),
                EssenceTypes.ORDERED.get(category.ordinal()), category, unit);
    }
}
