/*
 * Provides item tint sources for two families: five equipment layers and two essentium carrier
 * layers. There is one shared instance per layer, and each is serialized by a unit codec of
 * itself. calculate sends carrier layers to EssentiumCarrierVisuals and equipment layers to
 * PersonalizedEquipmentClient, passing the holder along when it is a player.
 */
package com.telvibex.essence_ascendance.client;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ClientItemTint2612 implements ItemTintSource {
    public static final ClientItemTint2612[] EQUIPMENT =
            array(Kind.EQUIPMENT, 5);
    public static final ClientItemTint2612[] CARRIER =
            array(Kind.CARRIER, 2);

    private final Kind kind;
    private final int layer;
    private final MapCodec<ClientItemTint2612> codec;

    private ClientItemTint2612(Kind kind, int layer) {
        this.kind = kind;
        this.layer = layer;
        this.codec = MapCodec.unit(this);
    }

    /**
     * Builds the instances indexed by layer, so EQUIPMENT[2] tints layer 2.
     */
    private static ClientItemTint2612[] array(Kind kind, int count) {
        ClientItemTint2612[] values = new ClientItemTint2612[count];
        for (int layer = 0; layer < count; layer++) {
            values[layer] = new ClientItemTint2612(kind, layer);
        }
        return values;
    }

    @Override
    public MapCodec<ClientItemTint2612> type() {
        return codec;
    }

    @Override
    public int calculate(
            ItemStack stack,
            ClientLevel level,
            LivingEntity holder
    ) {
        // Carrier tint ignores the holder and depends only on the stack and the layer.
        if (kind == Kind.CARRIER) return EssentiumCarrierVisuals.itemTint(stack, layer);
        if (holder instanceof Player player) {
            // The holding player is passed as a one-element list, and any other holder, or none,
            // uses the stack-only overload.
            return PersonalizedEquipmentClient.itemTint(List.of(player), stack, layer);
        }
        return PersonalizedEquipmentClient.itemTint(stack, layer);
    }

    private enum Kind {
        EQUIPMENT,
        CARRIER
    }
}
