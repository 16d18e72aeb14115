// Stand-in for Architectury's dev.architectury.networking.NetworkManager: delivers payloads in-process between the server and client sides, each through an encode/decode by its own StreamCodec.
package dev.architectury.networking;

import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.Packet;

public final class NetworkManager {
    private static final int INBOX_SIZE = 32;
    private static final Map<Identifier, Channel<?>> S2C = new HashMap<>();
    private static final Map<Identifier, Channel<?>> C2S = new HashMap<>();
    private static final Map<UUID, Deque<CustomPacketPayload>> INBOX = new HashMap<>();
    private static ServerPlayer clientPlayer;

    private NetworkManager() {}

    public enum Side { S2C, C2S }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);

        Env getEnvironment();
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    private record Channel<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        CustomPacketPayload roundTrip(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            @SuppressWarnings("unchecked") T value = (T) payload;
            codec.encode(buffer, value);
            return (CustomPacketPayload) codec.decode(buffer);
        }

        void deliver(CustomPacketPayload payload, ServerPlayer player, Env env, Deque<CustomPacketPayload> inbox) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            @SuppressWarnings("unchecked") T value = (T) payload;
            codec.encode(buffer, value);
            T copy = codec.decode(buffer);
            if (inbox != null) {
                if (inbox.size() == INBOX_SIZE) inbox.removeFirst();
                inbox.addLast((CustomPacketPayload) copy);
            }
            // With a client player set (a client host), a client receiver hears only the payloads sent to it.
            if (receiver != null && (env == Env.SERVER || clientPlayer == null || player == clientPlayer)) receiver.receive(copy, new PacketContext() {
                public Player getPlayer() { return env == Env.SERVER ? player : Minecraft.getInstance().player; }
                // With no client player set, a client-side task runs at once on the calling
                // thread, where Architectury would hand it to the game thread.
                public void queue(Runnable task) { if (env == Env.SERVER) player.level().getServer().execute(task); else if (clientPlayer == null) task.run(); else Minecraft.getInstance().execute(task); }
                public Env getEnvironment() { return env; }
            });
        }
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        (side == Side.S2C ? S2C : C2S).put(type.id(), new Channel<>(codec, receiver));
    }

    /** A client-bound type the server may send although no client receiver is registered in this process. */
    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        S2C.putIfAbsent(type.id(), new Channel<>(codec, null));
    }

    public static boolean canServerReceive(CustomPacketPayload.Type<?> type) {
        return C2S.containsKey(type.id());
    }

    public static boolean canPlayerReceive(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // The player is ignored: this only checks that the type is registered client-bound in this
        // process, whereas Architectury asks whether that player's connection accepts the channel.
        return S2C.containsKey(type.id());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Channel<?> channel = S2C.get(payload.type().id());
        if (channel == null) throw new IllegalArgumentException("Unknown client-bound payload " + payload.type().id());
        // Delivery is synchronous, so the receiver gets the decoded copy before this returns. The
        // copy is also kept in the player's inbox, which holds at most 32 payloads and drops the
        // oldest first. Architectury instead writes the payload to the player's connection.
        channel.deliver(payload, player, Env.CLIENT, INBOX.computeIfAbsent(player.getUUID(), id -> new ArrayDeque<>()));
    }

    public static void sendToPlayers(Iterable<ServerPlayer> players, CustomPacketPayload payload) {
        players.forEach(player -> sendToPlayer(player, payload));
    }

    /** Sends a server-bound payload as the client's player (see {@link #setClientPlayer}). */
    public static void sendToServer(CustomPacketPayload payload) {
        Channel<?> channel = C2S.get(payload.type().id());
        if (channel == null) throw new IllegalArgumentException("Unknown server-bound payload " + payload.type().id());
        if (clientPlayer == null) throw new IllegalStateException("No client player to send " + payload.type().id());
        channel.deliver(payload, clientPlayer, Env.SERVER, null);
    }

    /** Host: the player whose client sends server-bound payloads and, in a client host, hears client-bound ones. */
    public static void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }

    /** Host: the last client-bound payloads a player was sent, oldest first. */
    public static List<CustomPacketPayload> inbox(ServerPlayer player) {
        return List.copyOf(INBOX.getOrDefault(player.getUUID(), new ArrayDeque<>()));
    }
    /** Host: the packets that carry a payload; a packet holds the payload already through its codec. */
    public record PayloadPacket(CustomPacketPayload payload) implements Packet<Object> {
    }

    public static List<Packet<?>> toPackets(Side side, CustomPacketPayload payload, HolderLookup.Provider registries) {
        Channel<?> channel = (side == Side.S2C ? S2C : C2S).get(payload.type().id());
        if (channel == null) throw new IllegalArgumentException("Unknown payload " + payload.type().id());
        return List.of(new PayloadPacket(channel.roundTrip(payload)));
    }
}
