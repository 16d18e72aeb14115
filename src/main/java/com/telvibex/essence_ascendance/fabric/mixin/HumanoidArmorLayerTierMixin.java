/*
 * Replaces the armor model that HumanoidArmorLayer uses when the stack being rendered is an
 * AscendanceArmorItem worn in its own slot, drawing on one cached AscendanceArmorModel per slot
 * for each layer instance.
 */
package com.telvibex.essence_ascendance.fabric.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.telvibex.essence_ascendance.client.armor.AscendanceArmorModel;
import com.telvibex.essence_ascendance.item.AscendanceArmorItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(HumanoidArmorLayer.class)
public abstract class HumanoidArmorLayerTierMixin {
    @Unique private final Map<EquipmentSlot, AscendanceArmorModel<HumanoidRenderState>> essenceAscendance$models =
            new EnumMap<>(EquipmentSlot.class);

    /**
     * Targets the first HumanoidModel local stored in renderArmorPiece, so the swap happens right
     * after vanilla picks its model.
     */
    @ModifyVariable(method = "renderArmorPiece",
            at = @At("STORE"),
            ordinal = 0)
    private HumanoidModel<?> essenceAscendance$armorModel(HumanoidModel<?> original,
            @Local(argsOnly = true) ItemStack stack,
            @Local(argsOnly = true) EquipmentSlot slot) {
        // If the item's slot differs from the slot being rendered, vanilla's model stays;
        // otherwise the model is built once per slot with computeIfAbsent and then reused.
        return stack.getItem() instanceof AscendanceArmorItem armor && armor.ascendanceSlot() == slot
                ? this.essenceAscendance$models.computeIfAbsent(slot, AscendanceArmorModel::new)
                : original;
    }
}
