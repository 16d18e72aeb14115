package com.telvibex.essence_ascendance.skill.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Whether a player's skill may move or hold a living target. */
public final class CrowdControlEligibility {
    private CrowdControlEligibility() {
    }

    /** Living targets other than the owner, not already dying, in the owner's level. */
    public static boolean canControl(ServerPlayer owner, LivingEntity target) {
        return target != owner && target.isAlive() && target.level() == owner.level();
    }

    /** Entity types no skill or rod may move. */
    public static final TagKey<EntityType<?>> IMMUNE = TagKey.create(Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("essence_ascendance", "crowd_control_immune"));
}
