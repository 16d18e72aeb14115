package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;

import net.minecraft.class_2879;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks class_3244, where the swing packet is handled with the server's player field_14140.
 */
@Mixin(class_3244.class)
public abstract class ServerSkillSwingMixin {
    @Shadow public class_3222 field_14140;

    /** Forward the server's authoritative swing to equipment damage handling. */
    @Inject(method = "method_12052", at = @At("RETURN"))
    private void essenceAscendance$authoritativeSwing(class_2879 packet, CallbackInfo ci) {
        // Runs at RETURN, after the original handler finishes, and passes the packet's
        // method_12512 value on unchanged.
        EquipmentDamageService.onServerSkillSwing(field_14140, packet.method_12512());
    }
}
