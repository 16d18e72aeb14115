/*
 * After the client applies a commands packet from the server, passes the listener's command
 * dispatcher to AudioDevelopment.installCompletions.
 */
package com.telvibex.essence_ascendance.mixin;

import com.telvibex.essence_ascendance.client.audio.AudioDevelopment;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
abstract class AudioCommandCompletionMixin
{
    /**
     * RETURN runs after vanilla has rebuilt the command tree from the packet, so completions are
     * installed on each new tree the server sends.
     */
    @Inject(method = "handleCommands", at = @At("RETURN"))
    private void essenceAscendance$completeAudioCommands(final ClientboundCommandsPacket packet, final CallbackInfo callback)
    {
        AudioDevelopment.installCompletions(((ClientPacketListener) (Object) this).getCommands());
    }
}
