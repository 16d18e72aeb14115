/*
 * Checks that machines keep their state across a world restart and across being broken and placed
 * again. The first test builds a linked, started crucible and infuser, records their state, quits,
 * and starts a second host on the same world folder to compare; the second follows the dropped
 * infuser item into a new placement.
 */
package com.telvibex.essence_ascendance.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.ReservoirService;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserBlockEntity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MachineSaveTest {
    /**
     * Loads the mod and then starts a server on world; the second test passes null for world.
     */
    private static Main start(Path world) throws Exception {
        PrintStream out = new PrintStream(new ByteArrayOutputStream());
        Main.loadMod(out, "main");
        return Main.startServer(true, out, world);
    }

    /**
     * Every machine here sits at y 0, z 1, so only x is needed; the cast fails if the block entity
     * there is of another type.
     */
    private static <T> T at(Main host, int x, Class<T> type) {
        return type.cast(host.server().overworld().getBlockEntity(new BlockPos(x, 0, 1)));
    }

    @Test
    void machinesAndEssenceSurviveARestartThroughTheWorldFolder(@TempDir Path world) throws Exception {
        Main host = start(world);
        ServerPlayer player = host.join("Saver");
        // The player is given three iron swords before using the crucible at x 1; the infuser at x
        // 3 then links automatically.
        for (String line : new String[] {"give minecraft:iron_sword 3", "place 1 0 1 essence_ascendance:essence_crucible", "use 1 0 1",
                "place 3 0 1 essence_ascendance:essence_infuser", "/essence machine 3 0 1 link automatic"}) host.handle("Saver", line);
        EssenceInfuserBlockEntity infuser = at(host, 3, EssenceInfuserBlockEntity.class);
        infuser.setItem(0, new ItemStack(Items.BOOK, 2));
        host.handle("Saver", "/essence machine 3 0 1 start");
        EssenceSavedData.get(host.server()).reservoirs().credit(player.getUUID(),
                Map.of(EssenceTypes.OFFENSE.id(), BigInteger.valueOf(4L).multiply(ReservoirService.SCALE)), ReservoirService.NONE);
        // The job has taken 1 when the world is saved, and the channel demand after reload must
        // match what it was.
        assertEquals(1L, infuser.deliverChannelGrant(1L));
        EssenceSavedData.get(host.server()).getPlayerData(player.getUUID()).setAvailable(EssenceTypes.DEFENSE, 7L);
        // setDirty marks the saved data for writing, so the DEFENSE value of 7 is kept through the
        // quit.
        EssenceSavedData.get(host.server()).setDirty();
        EssenceCrucibleBlockEntity crucible = at(host, 1, EssenceCrucibleBlockEntity.class);
        // Demand and stored units are read before quitting and compared with the reloaded block
        // entities.
        long demand = infuser.channelDemand();
        var stored = crucible.storedUnitsTotal();
        // Running the single line quit ends the first host.
        host.run(new BufferedReader(new StringReader("quit")), "Saver");

        Main again = start(world);
        again.join("Saver");
        EssenceCrucibleBlockEntity crucible2 = at(again, 1, EssenceCrucibleBlockEntity.class);
        EssenceInfuserBlockEntity infuser2 = at(again, 3, EssenceInfuserBlockEntity.class);
        assertEquals(crucible.machineBinding().pool(), crucible2.machineBinding().pool());
        assertEquals(stored, crucible2.storedUnitsTotal());
        // After reload, processing is still enabled, the link points at the reloaded crucible, and
        // both books are in the input.
        assertTrue(infuser2.processingEnabled());
        assertEquals(crucible2.getBlockPos(), infuser2.linkedSource().pos());
        assertEquals(2, infuser2.getItem(0).getCount());
        assertEquals(demand, infuser2.channelDemand());
        assertEquals(7L, EssenceSavedData.get(again.server()).getPlayerData(player.getUUID()).getAvailable(EssenceTypes.DEFENSE.id()));
        // The started infuser takes its crucible's channel again and finishes its job.
        again.handle("Saver", "tick 40");
        assertFalse(infuser2.getItem(1).isEmpty());
    }

    @Test
    void aRemovedMachineDropsItselfWithItsContentsAndPlacingItBackRestoresThem() throws Exception {
        Main host = start(null);
        ServerPlayer player = host.join("Mover");
        host.handle("Mover", "place 3 0 1 essence_ascendance:essence_infuser");
        EssenceInfuserBlockEntity infuser = at(host, 3, EssenceInfuserBlockEntity.class);
        infuser.setItem(0, new ItemStack(Items.BOOK, 2));
        // Replacing the infuser with stone empties its slot and leaves an item entity in the
        // world; the first one found is taken as the drop.
        host.handle("Mover", "place 3 0 1 minecraft:stone");
        assertTrue(infuser.getItem(0).isEmpty());
        ItemEntity drop = (ItemEntity) host.server().overworld().getAllEntities().stream().filter(ItemEntity.class::isInstance).findFirst().orElseThrow();
        player.getInventory().add(drop.getItem());
        // Placing the dropped item at x 5 restores the two books, leaves processing off, and
        // records the player as placer with a pool set.
        host.handle("Mover", "place 5 0 1 essence_ascendance:essence_infuser");
        EssenceInfuserBlockEntity placed = at(host, 5, EssenceInfuserBlockEntity.class);
        assertEquals(2, placed.getItem(0).getCount());
        assertFalse(placed.processingEnabled());
        assertEquals(player.getUUID(), placed.machineBinding().placer());
        assertNotEquals(null, placed.machineBinding().pool());
    }
}
