/*
 * Exercises the static helpers of AttunementGameplay on a bare server and player: the
 * administrative suppression scope, a movement intent checked against server ticks, action ids,
 * bounded source signatures, and the workstation count of consumed items.
 */
package com.telvibex.essence_ascendance.attunement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class AttunementGameplayTest {
    @Test
    void administrativeScopeSuppressesOutcomesUntilClosed() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "p", PermissionSet.NO_PERMISSIONS,
                new PrintStream(new ByteArrayOutputStream()));
        // While the scope is open the player is not eligible; closing it twice is tolerated and
        // eligibility returns.
        AttunementGameplay.OutcomeSuppression scope = AttunementGameplay.suppressAdministrativeOutcomes();
        assertFalse(AttunementGameplay.eligible(player));
        scope.close();
        scope.close();
        assertTrue(AttunementGameplay.eligible(player));

        AttunementGameplay.setMovementIntent(player, true);
        // Traced: right after setting, a query with 1 is true; after two server ticks a query with
        // 2 is false and one with 3 is true; clearing the intent makes 3 false as well.
        assertTrue(AttunementGameplay.movementIntent(player, 1));
        for (int i = 0; i < 2; i++) server.tickServer();
        assertFalse(AttunementGameplay.movementIntent(player, 2));
        assertTrue(AttunementGameplay.movementIntent(player, 3));
        AttunementGameplay.setMovementIntent(player, false);
        assertFalse(AttunementGameplay.movementIntent(player, 3));
    }

    @Test
    void actionsAreDistinctAndLongSignaturesAreBounded() {
        // Two calls with the same label give different values, so every call makes a new action.
        assertNotEquals(AttunementGameplay.action("crafting"), AttunementGameplay.action("crafting"));
        assertEquals("a:b", AttunementGameplay.sourceSignature("a:b"));
        // A short signature comes back unchanged, while a 257-character one is cut down to 36
        // characters.
        assertEquals(36, AttunementGameplay.sourceSignature("x".repeat(257)).length());
    }

    @Test
    void workstationCountsWhatLeftTheSlot() {
        Item stone = new Item(new Item.Properties());
        Item dirt = new Item(new Item.Properties());
        // The same item dropping from 5 to 3 counts 2, a different item in the slot counts all 5,
        // and a larger stack counts 0.
        assertEquals(2, AttunementWorkstations.consumed(new ItemStack(stone, 5), new ItemStack(stone, 3)));
        assertEquals(5, AttunementWorkstations.consumed(new ItemStack(stone, 5), new ItemStack(dirt, 5)));
        assertEquals(0, AttunementWorkstations.consumed(new ItemStack(stone, 5), new ItemStack(stone, 6)));
    }
}
