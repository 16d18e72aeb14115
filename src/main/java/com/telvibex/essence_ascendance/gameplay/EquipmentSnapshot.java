/*
 * Captures a player's tier plus one classified piece per armor slot and hand, with helpers that
 * judge the whole armor set. Every field must be non-null; an absent or foreign item is
 * Piece.EMPTY.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.equipment.EquipmentTier;

import java.util.Objects;

/** Immutable snapshot of a player's tier and equipped pieces. */
public record EquipmentSnapshot(
        EquipmentTier playerTier,
        Piece head, Piece chest, Piece legs, Piece feet,
        Piece mainHand, Piece offHand, boolean handsCompatible
) {
    public enum Kind {NONE, ARMOR, SWORD, GLAIVE, RANGED_WEAPON, MAGIC_CASTER, SHIELD, OTHER}

    public record Piece(Kind kind, EquipmentTier tier, boolean functional) {
        /**
         * Marks an empty slot: kind NONE, LATENT tier and non-functional, so it fails every
         * functional and transcendent check.
         */
        public static final Piece EMPTY = new Piece(Kind.NONE, EquipmentTier.LATENT, false);
        public Piece { Objects.requireNonNull(kind); Objects.requireNonNull(tier); }
        public boolean functionalArmor() { return functional && kind == Kind.ARMOR; }
        /**
         * SHIELD and OTHER never count as weapons, even when they are functional.
         */
        public boolean functionalWeapon() {
            return functional && (kind == Kind.SWORD || kind == Kind.GLAIVE
                    || kind == Kind.RANGED_WEAPON || kind == Kind.MAGIC_CASTER);
        }
        public boolean transcendent() { return tier == EquipmentTier.TRANSCENDENT; }
    }

    public EquipmentSnapshot {
        Objects.requireNonNull(playerTier); Objects.requireNonNull(head); Objects.requireNonNull(chest);
        Objects.requireNonNull(legs); Objects.requireNonNull(feet);
        Objects.requireNonNull(mainHand); Objects.requireNonNull(offHand);
    }

    public boolean fullFunctionalArmor() {
        return head.functionalArmor() && chest.functionalArmor()
                && legs.functionalArmor() && feet.functionalArmor();
    }

    /**
     * True only when all four slots hold functional armor of TRANSCENDENT tier; one broken or
     * lower-tier piece makes it false.
     */
    public boolean fullTranscendentArmor() {
        return fullFunctionalArmor() && head.transcendent() && chest.transcendent()
                && legs.transcendent() && feet.transcendent();
    }
}
