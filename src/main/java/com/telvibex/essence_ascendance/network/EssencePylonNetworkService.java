package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.machine.MachineLink;
import com.telvibex.essence_ascendance.pylon.EssencePylonBlockEntity;
import com.telvibex.essence_ascendance.pylon.EssencePylonMenu;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pushes the open pylon menu's link state to its player: on opening, and when the client asks
 * for the menu it has open.
 */
public final class EssencePylonNetworkService {
    private static boolean initialized;

    private EssencePylonNetworkService() {}

    /** Link mode and state ordinals and the linked crucible's position (when linked) of the pylon behind a menu. */
    public record StatePayload(int menuId, int mode, int state, boolean linked, long source) implements CustomPacketPayload {
        public static final Type<StatePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("essence_ascendance", "essence_pylon_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StatePayload> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.menuId()); buffer.writeVarInt(payload.mode()); buffer.writeVarInt(payload.state());
            buffer.writeBoolean(payload.linked()); buffer.writeLong(payload.source());
        }, buffer -> new StatePayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean(), buffer.readLong()));
        @Override public Type<? extends CustomPacketPayload> type(){return TYPE;}
    }

    public static void init() {
        if (initialized) return;
        NetworkManager.registerS2CPayloadType(StatePayload.TYPE, StatePayload.CODEC);
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, EssencePylonStateRequestPayload.TYPE,
                EssencePylonStateRequestPayload.CODEC, (payload, context) -> context.queue(() -> {
                    // A request for any menu but the one open now is stale and ignored.
                    if (context.getPlayer() instanceof ServerPlayer player && player.containerMenu.containerId == payload.menuId()) {
                        forceSync(player);
                    }
                }));
        initialized = true;
    }

    /** Sends nothing unless the player has a server-side pylon menu open. */
    public static void forceSync(ServerPlayer player) {
        if (!(player.containerMenu instanceof EssencePylonMenu menu) || menu.serverPylon() == null) return;
        EssencePylonBlockEntity pylon = menu.serverPylon();
        pylon.refreshLink();
        MachineLink.Source source = pylon.linkedSource();
        NetworkManager.sendToPlayer(player, new StatePayload(menu.containerId, pylon.linkMode().ordinal(),
                pylon.linkState().ordinal(), source != null, source == null ? 0L : source.pos().asLong()));
    }
}
