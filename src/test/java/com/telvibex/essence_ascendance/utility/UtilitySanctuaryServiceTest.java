/*
 * Starts a host with two joined players to check that acceptedDamage spoils the actor's encounter
 * with the target in UtilitySanctuaryService's per-actor tracker, and that
 * PlayerRuntimeLifecycleService.onDeath clears that state, so a fresh start reads as undamaged
 * again.
 */
package com.telvibex.essence_ascendance.utility;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.lifecycle.PlayerRuntimeLifecycleService;

import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class UtilitySanctuaryServiceTest {
    @Test
    void acceptedDamageEndsAnUndamagedEncounterUntilTheActorDies() throws Exception {
        Main host = Main.start(false, new PrintStream(OutputStream.nullOutputStream()));
        ServerPlayer actor = host.join("Keeper");
        ServerPlayer target = host.join("Stray");
        // The tracker keys encounters by the target's dimension identifier as a string.
        String dimension = target.level().dimension().identifier().toString();
        // Every call uses this one tick, so only the damage, not elapsed time, changes the
        // answers.
        long now = actor.level().getGameTime();
        UtilitySanctuaryService.tracker(actor).started(target.getUUID(), dimension, now);
        assertTrue(UtilitySanctuaryService.tracker(actor).undamaged(target.getUUID(), dimension, now));
        UtilitySanctuaryService.acceptedDamage(actor, target);
        // acceptedDamage alone must mark the target as damaged in the actor's tracker.
        assertFalse(UtilitySanctuaryService.tracker(actor).undamaged(target.getUUID(), dimension, now));
        PlayerRuntimeLifecycleService.onDeath(actor);
        UtilitySanctuaryService.tracker(actor).started(target.getUUID(), dimension, now);
        assertTrue(UtilitySanctuaryService.tracker(actor).undamaged(target.getUUID(), dimension, now));
    }
}
