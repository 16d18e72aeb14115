/*
 * Resolves which personalized equipment profile applies to an item stack on the client, and turns
 * it into item tints, a display name, flavor text and a fishing-hook texture. Profile lookup asks
 * PersonalizedEquipmentService about the local player first. Only if that finds nothing does it
 * try every player in the loaded level, returning the first match. Tinting passes the resolved
 * profile to EquipmentAppearance.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.equipment.EquipmentAppearance;
import com.telvibex.essence_ascendance.equipment.EquipmentTierData;
import com.telvibex.essence_ascendance.equipment.personalized.PersonalizedEquipmentDefinition;
import com.telvibex.essence_ascendance.equipment.personalized.PersonalizedEquipmentService;
import com.telvibex.essence_ascendance.gathering.RodHookAccess;
import com.telvibex.essence_ascendance.item.EmissiveAccentItem;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

public final class PersonalizedEquipmentClient {
    private PersonalizedEquipmentClient() {
    }

    public static Optional<PersonalizedEquipmentDefinition> active(ItemStack stack) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || !EquipmentTierData.isAscendanceEquipment(stack)) {
            return Optional.empty();
        }
        Optional<PersonalizedEquipmentDefinition> local = PersonalizedEquipmentService.active(client.player, stack);
        // The level-wide scan runs only when the local player yields no profile and a level is
        // loaded.
        return local.isPresent() || client.level == null ? local : active(client.level.players(), stack);
    }

    public static Optional<PersonalizedEquipmentDefinition> active(
            Iterable<? extends Player> holders, ItemStack stack) {
        if (!EquipmentTierData.isAscendanceEquipment(stack)) {
            return Optional.empty();
        }
        // Holders are tried in iteration order, so when two holders both match, the earlier one
        // wins. An empty iterable yields empty.
        for (Player holder : holders) {
            Optional<PersonalizedEquipmentDefinition> profile = PersonalizedEquipmentService.active(holder, stack);
            if (profile.isPresent()) {
                return profile;
            }
        }
        return Optional.empty();
    }

    public static int itemTint(ItemStack stack, int tintIndex) {
        return itemTint(active(stack), stack, tintIndex);
    }

    public static int itemTint(Iterable<? extends Player> holders, ItemStack stack, int tintIndex) {
        return itemTint(active(holders, stack), stack, tintIndex);
    }

    private static int itemTint(
            Optional<PersonalizedEquipmentDefinition> active, ItemStack stack, int tintIndex) {
        int material = EmissiveAccentItem.materialTintIndex(stack, tintIndex);
        // Only material indexes 0 and 1 take the appearance tint. Any other value, such as 2,
        // returns -1.
        if (material != 0 && material != 1) {
            return -1;
        }
        // ORing in the top byte forces the packed colour's alpha to full opacity, whatever the
        // appearance tint holds.
        return 0xff000000 | EquipmentAppearance.resolve(stack, active).tint(material);
    }

    public static Component name(ItemStack stack) {
        // Returns null rather than an empty component when no profile applies, so callers must
        // check for null.
        return active(stack).map(profile -> Component.literal(profile.name())).orElse(null);
    }

    public static Component flavor(PersonalizedEquipmentDefinition profile) {
        // The key is built from the profile id. The profile's own flavor text is the fallback when
        // no translation exists.
        return Component.translatableWithFallback(
                "personalized.essence_ascendance." + profile.id() + ".flavor",
                profile.flavor());
    }

    public static Identifier hookTexture(FishingHook hook) {
        Player owner = hook.getPlayerOwner();
        // A recorded rod hand of 0 means none, so no texture is chosen. A value of 1 selects the
        // main hand and any other non-zero value the off hand.
        if (owner == null || !(hook instanceof RodHookAccess access)
                || access.essenceAscendance$rodHand() == 0) {
            return null;
        }
        ItemStack stack = owner.getItemInHand(access.essenceAscendance$rodHand() == 1
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        return PersonalizedEquipmentService.active(owner, stack)
                .filter(profile -> profile.tier().equals(access.essenceAscendance$rodTier().serializedName()))
                .map(profile -> Identifier.fromNamespaceAndPath("essence_ascendance",
                        "textures/entity/ascendance_fishing_hook/personalized/" + profile.id() + ".png"))
                .orElse(null);
    }
}
