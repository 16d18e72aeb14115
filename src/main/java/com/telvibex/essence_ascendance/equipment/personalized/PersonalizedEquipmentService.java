/*
 * Loads the personalized profiles once from a classpath JSON resource when the class initializes,
 * then indexes them by player UUID. A missing or malformed resource fails class initialization.
 * active decides whether a stack currently carries a profile for a player. It requires a live,
 * non-spectator player who carries that exact stack instance, and a stack recognised as Ascendance
 * equipment that is neither fractured nor worn to its maximum damage. It then matches the stack's
 * registry id and tier name against that player's profiles.
 */
package com.telvibex.essence_ascendance.equipment.personalized;

import com.telvibex.essence_ascendance.equipment.EquipmentTierData;
import com.telvibex.essence_ascendance.equipment.FracturedEquipmentData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PersonalizedEquipmentService {
    public static final String RESOURCE =
            "/data/essence_ascendance/personalized_equipment.json";
    public static final String MOB_OPENING_LAUNCH = "mob_opening_launch";
    public static final String MOB_LAUNCH_STEERING = "mob_launch_steering";

    /**
     * Static fields initialize in textual order, so DEFINITIONS must stay above BY_PLAYER, because
     * index reads it.
     */
    private static final List<PersonalizedEquipmentDefinition> DEFINITIONS = load();
    private static final Map<UUID, List<PersonalizedEquipmentDefinition>> BY_PLAYER = index();

    private PersonalizedEquipmentService() {}

    public static List<PersonalizedEquipmentDefinition> definitions() {
        return DEFINITIONS;
    }

    public static Optional<PersonalizedEquipmentDefinition> active(
            final Player player, final ItemStack stack) {
        if (player == null) {
            return Optional.empty();
        }
        // Players without profiles return before any of the per-stack checks run.
        final List<PersonalizedEquipmentDefinition> candidates = BY_PLAYER.get(player.getUUID());
        if (candidates == null) {
            return Optional.empty();
        }
        // Any one of these conditions disables the profile, including a damageable stack whose
        // damage has reached its maximum.
        if (stack == null
                || stack.isEmpty()
                || !player.isAlive()
                || player.isSpectator()
                || !carries(player, stack)
                || !EquipmentTierData.isAscendanceEquipment(stack)
                || FracturedEquipmentData.isFractured(stack)
                || (stack.isDamageableItem() && stack.getDamageValue() >= stack.getMaxDamage())) {
            return Optional.empty();
        }
        // Produces a "namespace:path" string in the same form that the definition's item check
        // accepts.
        final String item = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        final String tier = EquipmentTierData.tier(stack).serializedName();
        // read forbids two profiles with the same player, item and tier, so at most one candidate
        // matches.
        return candidates.stream()
                .filter(definition -> definition.itemId().equals(item) && definition.tier().equals(tier))
                .findFirst();
    }

    /**
     * Compares by identity, so an equal copy of the stack does not count. It checks both hands,
     * every inventory slot, and the stack held on the cursor of the open menu.
     */
    private static boolean carries(final Player player, final ItemStack stack) {
        if (player.getMainHandItem() == stack || player.getOffhandItem() == stack) {
            return true;
        }
        final Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot) == stack) {
                return true;
            }
        }
        return player.containerMenu != null && player.containerMenu.getCarried() == stack;
    }

    /**
     * Parse or validation exceptions from read propagate unwrapped, and try-with-resources closes
     * the stream on every path.
     */
    private static List<PersonalizedEquipmentDefinition> load() {
        final InputStream stream =
                PersonalizedEquipmentService.class.getResourceAsStream(RESOURCE);
        if (stream == null) {
            throw new IllegalStateException("Missing equipment personalization definitions");
        }
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return PersonalizedEquipmentDefinition.read(reader);
        } catch (final IOException failure) {
            throw new IllegalStateException(
                    "Could not load equipment personalization definitions", failure);
        }
    }

    /**
     * Groups profiles per player in file order, then freezes each list and the map.
     */
    private static Map<UUID, List<PersonalizedEquipmentDefinition>> index() {
        final Map<UUID, List<PersonalizedEquipmentDefinition>> result = new HashMap<>();
        for (final PersonalizedEquipmentDefinition definition : DEFINITIONS) {
            result.computeIfAbsent(definition.playerId(), id -> new ArrayList<>()).add(definition);
        }
        result.replaceAll((id, entries) -> List.copyOf(entries));
        return Map.copyOf(result);
    }
}
