/*
 * Performs a melee hit from a snapshot of the player's offense instead of live values. snapshot
 * syncs the attribute and gathering services, then copies the main-hand stack and stores attack
 * attributes, readiness, critical and sprint flags, looting and a skill snapshot in an Offense.
 * hit runs nativeHit inside TwoHandedEquipmentService's combat bracket; nativeHit computes the
 * damage, applies it through EquipmentDamageService, then knockback, post-attack enchantment
 * effects and particles. While that runs, a thread-local Contact makes the weapon and looting
 * queries answer from the snapshot, and wear applies durability under the same combat bracket.
 */
package com.telvibex.essence_ascendance.equipment;

import com.telvibex.essence_ascendance.gameplay.CombatOutcome;
import com.telvibex.essence_ascendance.gameplay.CombatOutcomes;
import com.telvibex.essence_ascendance.skill.effect.MeleeOffenseSnapshot;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

public final class WeaponActionDamage {
    private WeaponActionDamage() {
    }

    public record Offense(ItemStack weapon, double damage, double knockback, double speed,
                          float readiness, boolean critical, boolean sprinting, int looting,
                          MeleeOffenseSnapshot skills) {
    }

    private record Contact(ServerPlayer owner, Offense offense) {
    }

    /**
     * Set only around nativeHit's damage and follow-up; the previous value is restored afterward,
     * so a nested hit sees its own contact and the outer one gets its contact back.
     */
    private static final ThreadLocal<Contact> CONTACT = new ThreadLocal<>();

    public static Offense snapshot(ServerPlayer player) {
        EquipmentAttributeService.sync(player);
        EquipmentGatheringService.sync(player);
        boolean sprint = player.isSprinting();
        // Critical needs falling, airborne, not climbing, not in water, not restricted, not riding
        // and not sprinting; a strong swing and a living target are checked later in nativeHit.
        boolean critical = player.fallDistance > 0.0
                && !player.onGround()
                && !player.onClimbable()
                && !player.isInWater()
                && !player.isMobilityRestricted()
                && !player.isPassenger()
                && !sprint;
        // A copy, so changes to the held stack after the snapshot do not change the weapon used
        // for the hit.
        ItemStack weapon = player.getMainHandItem().copy();
        Optional<Holder.Reference<Enchantment>> looting = player.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(Enchantments.LOOTING);
        // The stack's own looting level is passed through resolveVirtualEnchantmentLevel; without
        // a looting entry in the registry the level is 0.
        int lootingLevel = looting.map(h -> EquipmentGatheringService.resolveVirtualEnchantmentLevel(
                weapon, h, weapon.getEnchantments().getLevel(h))).orElse(0);
        return new Offense(weapon,
                player.getAttributeValue(Attributes.ATTACK_DAMAGE),
                player.getAttributeValue(Attributes.ATTACK_KNOCKBACK),
                player.getAttributeValue(Attributes.ATTACK_SPEED),
                player.getAttackStrengthScale(0.5F),
                critical,
                sprint,
                lootingLevel,
                SkillEffectRuntime.snapshotMeleeOffense(player));
    }

    /**
     * Returns the snapshot weapon only when both the causing and the direct entity of the source
     * are the contact owner, as with a direct melee hit; otherwise null.
     */
    public static ItemStack weapon(DamageSource source) {
        Contact contact = CONTACT.get();
        return contact != null
                && source.getEntity() == contact.owner
                && source.getDirectEntity() == contact.owner
                ? contact.offense.weapon
                : null;
    }

    public static Integer looting(ServerPlayer player) {
        Contact contact = CONTACT.get();
        // Null means this thread has no active contact for that player.
        return contact != null && contact.owner == player
                ? contact.offense.looting
                : null;
    }

    /**
     * Returns the snapshotted looting level for the contact weapon or the owner's current main-hand stack.
     */
    public static Integer looting(ItemStack stack) {
        Contact contact = CONTACT.get();
        // Both sides compare by identity, so an equal but separate stack gets null.
        return contact != null && (stack == contact.offense.weapon
                || stack == contact.owner.getMainHandItem()) ? contact.offense.looting : null;
    }

    public static EquipmentDamageService.DamageResult hit(
            ServerPlayer player, Entity target, Offense offense, double scalar,
            boolean primaryEligible, Vec3 direction) {
        // try/finally keeps the combat count balanced even when the hit throws.
        TwoHandedEquipmentService.enterCombat();
        try {
            return nativeHit(player, target, offense, scalar, primaryEligible, direction);
        } finally {
            TwoHandedEquipmentService.exitCombat();
        }
    }

    /**
     * Runs the hit inside a combat-outcome contact bound to the given cause and contact distance.
     */
    public static EquipmentDamageService.DamageResult hit(
            ServerPlayer player, Entity target, Offense offense, double scalar,
            boolean primaryEligible, Vec3 direction, CombatOutcome.Cause cause,
            double contactDistance) {
        // The hit runs as the supplier inside the combat-outcome contact.
        return CombatOutcomes.contact(player, cause, contactDistance,
                () -> hit(player, target, offense, scalar, primaryEligible, direction));
    }

    private static EquipmentDamageService.DamageResult nativeHit(
            ServerPlayer player, Entity target, Offense offense, double scalar,
            boolean primaryEligible, Vec3 direction) {
        // Rejected targets return an unaccepted result with zero before any damage is computed.
        if (target instanceof LivingEntity living
                && !EquipmentDamageService.canSkillHarm(player, living)) {
            return new EquipmentDamageService.DamageResult(false, 0.0);
        }
        if (!target.isAttackable() || target.skipAttackInteraction(player)) {
            return new EquipmentDamageService.DamageResult(false, 0.0);
        }
        DamageSource source = player.damageSources().playerAttack(player);
        float base = (float) offense.damage;
        // Only the enchantment bonus, taken against the unscaled damage; it is later scaled
        // linearly by readiness.
        float enchanted = EnchantmentHelper.modifyDamage(player.level(), offense.weapon, target, source, base) - base;
        float strength = offense.readiness;
        // Readiness 0.5 gives 0.2 + 0.25 × 0.8 = 0.4, so base 10 becomes 4; full readiness keeps
        // 10.
        base *= 0.2F + strength * strength * 0.8F;
        base += offense.weapon.getItem().getAttackDamageBonus(target, base, source);
        boolean strong = strength > 0.9F;
        // With base 10, readiness 1 and enchantment bonus 2, a critical gives 10 × 1.5 + 2 × 1 =
        // 17.
        boolean critical = offense.critical && strong && target instanceof LivingEntity;
        if (critical) {
            base *= 1.5F;
        }
        float amount = base + enchanted * strength;
        Contact previous = CONTACT.get();
        CONTACT.set(new Contact(player, offense));
        try {
            // Living targets go through runActionMeleeContact, which gets the unscaled amount and
            // the scalar; other targets take amount × scalar directly with a second result field
            // of 0.
            EquipmentDamageService.DamageResult result = target instanceof LivingEntity living
                    ? EquipmentDamageService.runActionMeleeContact(
                    player, living, source, offense.skills, primaryEligible, scalar,
                    () -> living.hurtServer(player.level(), source, amount))
                    : new EquipmentDamageService.DamageResult(
                    target.hurtServer(player.level(), source, (float) (amount * scalar)), 0.0);
            // A rejected hit skips knockback, post-attack effects, particles and exhaustion.
            if (!result.accepted()) {
                return result;
            }
            // Sprinting adds 1 only on a strong swing; the total is halved on application, and the
            // direction is negated for knockback's input.
            float knockback = EnchantmentHelper.modifyKnockback(player.level(), offense.weapon, target, source, (float) offense.knockback)
                    + (offense.sprinting && strong ? 1 : 0);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5, -direction.x, -direction.z);
            }
            EnchantmentHelper.doPostAttackEffectsWithItemSource(
                    player.level(),
                    target,
                    source,
                    offense.weapon
            );

            if (critical) {
                player.crit(target);
            }
            if (enchanted > 0.0F) {
                player.magicCrit(target);
            }
            player.setLastHurtMob(target);
            player.causeFoodExhaustion(0.1F);
            return result;
        } finally {
            // Removing rather than setting null leaves no value behind on the thread.
            if (previous == null) {
                CONTACT.remove();
            } else {
                CONTACT.set(previous);
            }
        }
    }

    /**
     * Wears the stack by 1 only if that exact instance is still in the main hand and the same
     * hotbar slot is selected; the combat bracket means a resulting stack change only flags a
     * refresh instead of reconciling during the hit.
     */
    public static void wear(ServerPlayer owner, ItemStack original, int slot) {
        TwoHandedEquipmentService.enterCombat();
        try {
            if (owner.getMainHandItem() == original && selectedSlot(owner) == slot) {
                original.hurtAndBreak(1, owner, EquipmentSlot.MAINHAND);
            }
        } finally {
            TwoHandedEquipmentService.exitCombat();
        }
    }

    private static int selectedSlot(ServerPlayer player) {
        return player.getInventory().getSelectedSlot();
    }
}
