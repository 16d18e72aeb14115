/*
 * Sets up the mod's client side once: entity renderers, packet receivers, per-feature client
 * states, a resource reload listener and event hooks for ticks, HUD frames and leaving the world.
 * Two receivers are registered here directly, each queued through ClientPacketDispatch and checked
 * against the current level's dimension before its payload is applied. sendMovementInput runs
 * after every client tick and keeps two fields, the last sent key mask and the age of the held
 * movement intent, which it resets whenever there is no player or no client balance.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.EssenceAscendance;
import com.telvibex.essence_ascendance.archive.ArchiveClientBridge;
import com.telvibex.essence_ascendance.balance.runtime.RuntimeBalanceDefinition;
import com.telvibex.essence_ascendance.client.audio.AudioRuntime;
import com.telvibex.essence_ascendance.client.audio.CaptionRouter;
import com.telvibex.essence_ascendance.client.ore.LatentOreClientCatalog;
import com.telvibex.essence_ascendance.client.transientfx.TransientGuiVisuals;
import com.telvibex.essence_ascendance.client.transientfx.TransientWorldVisuals;
import com.telvibex.essence_ascendance.config.EssenceConfigManager;
import com.telvibex.essence_ascendance.movement.MovementAbilityInput;
import com.telvibex.essence_ascendance.network.AttunementMovementIntentPayload;
import com.telvibex.essence_ascendance.network.MovementAbilityInputPayload;
import com.telvibex.essence_ascendance.network.TwoHandedPolicyPayload;
import com.telvibex.essence_ascendance.network.WeaponActionStatePayload;
import com.telvibex.essence_ascendance.projectile.ProjectileContent;
import com.telvibex.essence_ascendance.skill.CommittedSkillAccess;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.ReloadListenerRegistry;
import dev.architectury.registry.client.level.entity.EntityRendererRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Player;

public final class EssenceAscendanceClient {
	private static boolean initialized = false;

	/**
	 * Own guard so registerEntityRenderers can be called ahead of init and again from it without
	 * registering twice.
	 */
	private static boolean entityRenderersRegistered;

	/**
	 * Key mask last sent to the server; a payload goes out only when the current mask differs.
	 */
	private static int movementFlags;
	/**
	 * Ticks since the last held-intent report, or -1 when no intent is reported, so the first held
	 * tick sends at once and a release sends false just once.
	 */
	private static int intentAge = -1;

	private EssenceAscendanceClient() {
	}

	public static void registerEntityRenderers() {
		if (entityRenderersRegistered) return;
		EntityRendererRegistry.register(ProjectileContent.MAGIC_BOLT, MagicBoltRenderer::new);
		entityRenderersRegistered = true;
	}

	/**
	 * The local player's movement keys go to the server when they change, one bit each (jump is
	 * bit 2, the thrust bit); while one is held the movement intent is reported again before the
	 * server's intent timeout runs out, and withdrawn once they are released.
	 */
	private static void sendMovementInput(Minecraft client) {
		RuntimeBalanceDefinition balance = EssenceConfigManager.clientRuntime();
		// Without a player or balance both fields reset, so keys still held when these return
		// differ from 0 and are sent again.
		if (client.player == null || balance == null) {
			movementFlags = 0;
			intentAge = -1;
			return;
		}
		Options keys = client.options;
		// Up 1, down 2, jump 4, left 8, right 16; holding up and jump gives 5.
		int flags = (keys.keyUp.isDown() ? 1 : 0) | (keys.keyDown.isDown() ? 2 : 0) | (keys.keyJump.isDown() ? 4 : 0)
				| (keys.keyLeft.isDown() ? 8 : 0) | (keys.keyRight.isDown() ? 16 : 0);
		if (flags != movementFlags) NetworkManager.sendToServer(new MovementAbilityInputPayload(new MovementAbilityInput(movementFlags = flags)));
		// ++intentAge runs only once an intent is out. The resend period is half the timeout and
		// at least 1: a timeout of 10 sends on the first held tick and then every 5 ticks, while a
		// timeout of 1 halves to 0, is raised to 1, and sends every tick.
		if (flags != 0 && (intentAge < 0 || ++intentAge >= Math.max(1, balance.config().skillEffects().posture().movement().intentTimeoutTicks() / 2))) {
			NetworkManager.sendToServer(new AttunementMovementIntentPayload(true));
			intentAge = 0;
		} else if (flags == 0 && intentAge >= 0) {
			NetworkManager.sendToServer(new AttunementMovementIntentPayload(false));
			intentAge = -1;
		}
	}

	/**
	 * The flag is set only after every registration below has run, so a repeated call returns at
	 * once.
	 */
	public static void init() {
		if (initialized) {
			return;
		}

		registerEntityRenderers();
		ClientPacketDispatch.init();
		AudioRuntime.init();
		FeedbackPresentation.init();
		RodForceClient.init();
		// Weapon states from another dimension are dropped; accepted ones are stamped with the
		// client level's game time.
		NetworkManager.registerReceiver(NetworkManager.Side.S2C, WeaponActionStatePayload.TYPE, WeaponActionStatePayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
			ClientLevel level = Minecraft.getInstance().level;
			if (level != null && level.dimension().identifier().equals(payload.dimension())) GlaiveRenderer.accept(payload, level.getGameTime());
		}));
		// The entity id must resolve to a Player in the current level whose UUID matches the
		// payload owner, so an id reused by another entity is ignored.
		NetworkManager.registerReceiver(NetworkManager.Side.S2C, TwoHandedPolicyPayload.TYPE, TwoHandedPolicyPayload.CODEC, (payload, context) -> ClientPacketDispatch.queue(context, () -> {
			ClientLevel level = Minecraft.getInstance().level;
			if (level != null && level.dimension().identifier().equals(payload.dimension()) && level.getEntity(payload.entityId()) instanceof Player holder && holder.getUUID().equals(payload.owner())) TwoHandedPolicyPayload.accept(holder, payload.decision());
		}));
		PreciseMobMotionClient.init();
		LatentOreClientCatalog.init();ArchiveClientBridge.install(AscendanceArchiveScreen::open);
		// A client resource reload drops cached meshes, render resources and audio playback so they
		// are not reused after the packs change. The identifier names this listener.
		ReloadListenerRegistry.register(PackType.CLIENT_RESOURCES, (ResourceManagerReloadListener) manager -> {
			EssenceMachineMeshes.invalidateAll();FocusVisuals.invalidateResources();AscendanceShieldRenderer.invalidateResources();GlaiveRenderer.invalidateResources();ClientPacketDispatch.resourcesReloaded();AudioRuntime.resourcesReloaded();
		}, Identifier.fromNamespaceAndPath("essence_ascendance", "machine_meshes"));
		RuntimeBalanceClientState.init();
		ClientEssenceState.init();
		// Prediction answers true only for the local player with a skill ClientCommittedSkills
		// reports as effective; every other player gets false.
		CommittedSkillAccess.installClientPrediction((player, skill) -> player == Minecraft.getInstance().player && ClientCommittedSkills.isEffective(skill));
		AscendanceNexusTransactionClientState.init();
		EssenceCrucibleClientState.init();
		TeamInterfaceClientState.init();
		InfuserSoulbindClientState.init();ChannelSessionsClientState.init();
		EssencePylonClientState.init();EquipmentTooltipClientState.init();ItemEssenceTooltipClientState.init();SkillEffectHudClientState.init();GatheringSurveyClientState.init();
		UtilitySenseClientState.init();
		TransientWorldVisuals.init();TransientGuiVisuals.init();ClientBlockTint2612.register();
		// Client parts with no caller of their own run from the client's events: each tick, each
		// HUD frame (captions drawn last, over the cards) and leaving the world.
		ClientTickEvent.CLIENT_POST.register(client -> AudioRuntime.tick());
		ClientTickEvent.CLIENT_POST.register(EssenceAscendanceClient::sendMovementInput);
		ClientGuiEvent.RENDER_HUD.register((graphics, tickDelta) -> {
			CaptionRouter.beginFrame();
			CaptionRouter.captureFrame(graphics);
			ChannelSessionsClientState.render(graphics);
			CaptionRouter.finishFrame();
		});
		// Leaving the world clears connection-scoped state, including the channel-session cursor
		// through clear rather than expire. The movement fields are not touched here and reset on
		// the next tick without a player.
		ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
			AudioRuntime.clear();
			ChannelSessionsClientState.clear();
			RuntimeBalanceClientState.clear();
			TeamInterfaceClientState.clearConnection();
			TwoHandedPolicyPayload.clearClient();
			WeaponActionStatePayload.clearClient();
		});
		initialized = true;
		EssenceAscendance.LOGGER.info("Initialized shared client presentation and networking");
	}
}
