/*
 * Builds visual-event payloads for named cues looked up in AudioCatalog and sends them to players
 * on the server. A world-scoped cue reaches every player in the level within the cue's audience
 * radius of the position. A player-scoped cue reaches only that player. Each payload takes a fresh
 * number from one process-wide counter, so every recipient of one occurrence sees the same number.
 * A send is skipped for any player whose connection cannot receive the payload type.
 */
package com.telvibex.essence_ascendance.network;

import com.telvibex.essence_ascendance.audio.AudioCatalog;
import com.telvibex.essence_ascendance.visual.transientfx.SemanticVisualColor;
import com.telvibex.essence_ascendance.visual.transientfx.VisualIntensity;
import com.telvibex.essence_ascendance.visual.transientfx.WorldVisualEvent;

import dev.architectury.networking.NetworkManager;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stable occurrence identity and a small server-owned delivery vocabulary shared by feedback families. */
public final class FeedbackDispatch {
    /**
     * Seeded with a random long so the sequence starts at a different point in each run;
     * incrementAndGet wraps from Long.MAX_VALUE to Long.MIN_VALUE rather than failing.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong(new Random().nextLong());

    private FeedbackDispatch() {}

    public static long nextOccurrence() {return SEQUENCE.incrementAndGet();}

    public static boolean nearby(Vec3 listener, Vec3 source, double radius) {
        // Compares squared distances, so no square root is taken. A zero, negative, NaN or
        // infinite radius reaches no one. With radius 16 the limit is 256, so a listener 15 blocks
        // away (225) is reached and one 17 blocks away (289) is not.
        return Double.isFinite(radius) && radius > 0.0 && listener.distanceToSqr(source) <= radius * radius;
    }

    public static void nearby(ServerLevel level, Vec3 position, double radius, Consumer<ServerPlayer> delivery) {
        for (ServerPlayer player : level.players()) {
            if (nearby(player.position(), position, radius)) {
                delivery.accept(player);
            }
        }
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (NetworkManager.canPlayerReceive(player, payload.type())) {
            NetworkManager.sendToPlayer(player, payload);
        }
    }

    public static void world(ServerLevel level, String semantic, Vec3 position) {
        worldOccurrence(level, semantic, null, position);
    }

    public static void world(ServerLevel level, String semantic, Entity source, Vec3 position) {
        // A null source, or a source in a different level, drops the event instead of falling back
        // to a sourceless occurrence.
        if (source != null && source.level() == level) worldOccurrence(level, semantic, source, position);
    }

    private static void worldOccurrence(ServerLevel level, String semantic, Entity source, Vec3 position) {
        AudioCatalog.Cue cue = AudioCatalog.get().recipe(semantic);
        // Cues missing from the catalog or not scoped to the world are ignored. The payload is
        // built once before the loop, so all recipients share one occurrence number.
        if (cue == null || cue.audience().scope() != AudioCatalog.Scope.WORLD) return;
        WorldVisualEventPayload payload = payload(level, semantic, source, position);
        nearby(level, position, cue.audience().radius(), player -> send(player, payload));
    }

    public static void player(ServerPlayer player, String semantic) {
        AudioCatalog.Cue cue = AudioCatalog.get().recipe(semantic);
        // A player with no connection gets nothing, even when the cue is player-scoped.
        if (cue == null || cue.audience().scope() != AudioCatalog.Scope.PLAYER || player.connection == null) return;
        send(player, payload(player.level(), semantic, player, player.position()));
    }

    private static WorldVisualEventPayload payload(
            ServerLevel level, String semantic, Entity source, Vec3 position) {
        long occurrence = nextOccurrence();
        // A semantic containing a colon, such as "ns:path", is parsed as a full identifier. A bare
        // name such as "interface.denied" is placed in the essence_ascendance namespace.
        Identifier recipe = semantic.indexOf(':') >= 0
                ? Identifier.parse(semantic)
                : Identifier.fromNamespaceAndPath("essence_ascendance", semantic);
        WorldVisualEvent event = new WorldVisualEvent(recipe,
                level.dimension().identifier(), position,
                source == null ? -1 : source.getId(), -1,
                null, Vec3.ZERO, 1.0F, 0.0F, VisualIntensity.MICRO,
                SemanticVisualColor.UTILITY, 1, occurrence, 0.0F, 0.0F);
        return new WorldVisualEventPayload(event, occurrence, level.getGameTime(), 0.0);
    }
}
