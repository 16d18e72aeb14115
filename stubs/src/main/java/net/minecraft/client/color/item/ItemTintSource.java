// Stand-in for Minecraft's net.minecraft.client.color.item.ItemTintSource: a tint an item model layer takes; here only its type.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface ItemTintSource {
    int calculate(ItemStack stack, ClientLevel level, LivingEntity holder);

    MapCodec<? extends ItemTintSource> type();
}
