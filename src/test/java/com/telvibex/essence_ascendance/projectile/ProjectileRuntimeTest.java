/*
 * Checks that a projectile gets runtime state only once it is tracked, and that this state passes
 * the ownership check only while the projectile's current owner is the player it was tracked with.
 */
package com.telvibex.essence_ascendance.projectile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;

import org.junit.jupiter.api.Test;

class ProjectileRuntimeTest {
    @Test
    void aTrackedShotKeepsItsCauseOnlyWhileItsShooterOwnsIt() throws Exception {
        Main host = Main.start(false, new PrintStream(OutputStream.nullOutputStream()));
        ServerPlayer archer = host.join("Archer");
        ServerPlayer thief = host.join("Thief");
        // An anonymous subclass gives a concrete projectile in the archer's level. Before track is
        // called, state returns null.
        Projectile bolt = new Projectile(archer.level()) {
        };
        assertNull(ProjectileRuntime.state(bolt));
        bolt.setOwner(archer);
        ProjectileState state = ProjectileRuntime.track(bolt, archer, null);
        assertSame(state, ProjectileRuntime.state(bolt));
        assertTrue(ProjectileRuntime.validOwnership(bolt, state));
        // Handing the same projectile to another player after tracking makes the unchanged state
        // fail validation.
        bolt.setOwner(thief);
        assertFalse(ProjectileRuntime.validOwnership(bolt, state));
    }
}
