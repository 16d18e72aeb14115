package com.telvibex.essence_ascendance.fabric.mixin;

import com.telvibex.essence_ascendance.equipment.EquipmentDamageService;

import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks ServerGamePacketListenerImpl, where the swing packet is handled with the server's player field, player.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerSkillSwingMixin {
    @Shadow public ServerPlayer player;

    /** Forward the server's authoritative swing to equipment damage handling. */
    @Inject(method = "handleAnimate", at = @At("RETURN"))
    private void essenceAscendance$authoritativeSwing(ServerboundSwingPacket packet, CallbackInfo ci) {
        // Runs at RETURN, after the original handler finishes, and passes the packet's
        // getHand value on unchanged.
        EquipmentDamageService.onServerSkillSwing(player, packet.getHand());
    }
}
