package com.telvibex.essence_ascendance.client.armor;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;

/** The mod's armor model for one worn slot, drawn in place of the vanilla armor model; only the chest piece covers the arms. */
public final class AscendanceArmorModel<S extends HumanoidRenderState> extends HumanoidModel<S> {
    public AscendanceArmorModel(EquipmentSlot slot) {
        rightArm.visible = leftArm.visible = slot == EquipmentSlot.CHEST;
    }
}
