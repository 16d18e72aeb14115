/*
 * After the server sends an entity's regular change updates, asks the precise mob motion logic for
 * an extra payload for that entity. When one is produced, it is sent as a custom packet to the
 * players tracking the entity, through the same synchronizer vanilla uses.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.gathering.PreciseMobMotion;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerEntity.class)
public abstract class PreciseMobMotionTrackingMixin {
    @Shadow @Final private Entity entity;
    @Shadow @Final private ServerEntity.Synchronizer synchronizer;

    @Inject(method = "sendChanges", at = @At("RETURN"))
    private void essenceAscendance$preciseMobMotion(CallbackInfo callback) {
        // A null payload means there is nothing extra to send. Injecting at RETURN puts the packet
        // after the vanilla updates from the same call.
        var payload = PreciseMobMotion.update(entity);
        if (payload != null) {
            synchronizer.sendToTrackingPlayers(new ClientboundCustomPayloadPacket(payload));
        }
    }
}
