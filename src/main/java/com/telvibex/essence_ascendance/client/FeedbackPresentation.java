/*
 * Receives world visual events from the server and presents them as audio and, within range,
 * transient visuals. Each event is filtered by level, player, dimension and freshness on receipt.
 * It is then either handed to AscensionAnimation.defer, which may take it and call present later,
 * or presented at once.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.audio.FeedbackTime;
import com.telvibex.essence_ascendance.client.audio.AudioRuntime;
import com.telvibex.essence_ascendance.client.transientfx.TransientWorldVisuals;
import com.telvibex.essence_ascendance.network.WorldVisualEventPayload;
import com.telvibex.essence_ascendance.visual.transientfx.WorldVisualEvent;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;

public final class FeedbackPresentation {
	private FeedbackPresentation(){}
	public static void init(){NetworkManager.registerReceiver(NetworkManager.Side.S2C,WorldVisualEventPayload.TYPE,WorldVisualEventPayload.CODEC,(payload,context)->ClientPacketDispatch.queueWorld(context,()->{Minecraft mc=Minecraft.getInstance();WorldVisualEvent event=payload.event();if(mc.level==null||mc.player==null||!mc.level.dimension().identifier().equals(event.dimension()))return;if(!FeedbackTime.fresh(payload.originatingTick(),mc.level.getGameTime()))return;if(!AscensionAnimation.defer(event,()->present(payload,true)))present(payload,false);}));}
	/**
	 * The checks repeat because a deferred call can run after the level or dimension has changed.
	 * Deferred audio uses the current game time instead of the originating tick. Visuals need a
	 * positive radius and a squared distance within it: a radius of 16 allows distanceSq up to
	 * 256.
	 */
	private static void present(WorldVisualEventPayload payload,boolean acceptedDeferred){Minecraft mc=Minecraft.getInstance();WorldVisualEvent event=payload.event();if(mc.level==null||mc.player==null||!mc.level.dimension().identifier().equals(event.dimension()))return;AudioRuntime.world(event,payload.occurrence(),acceptedDeferred?mc.level.getGameTime():payload.originatingTick());if(payload.visualRadius()>0&&mc.player.distanceToSqr(event.position())<=payload.visualRadius()*payload.visualRadius())TransientWorldVisuals.emitReady(event);}
}
