/*
 * Starts one server for the whole class and shares its overworld between tests. One test checks
 * the mod's registrations and that a second init adds no blocks. The other checks the crucible's
 * sided item storage and the rollback of transactions.
 */
package com.telvibex.essence_ascendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.audio.AudioCatalog;
import com.telvibex.essence_ascendance.audio.AudioContent;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleContent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerStartTest {
    private static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // Runs once before all tests; the server's printed output goes into a buffer that is never
        // read.
        level = Main.start(false, new PrintStream(new ByteArrayOutputStream())).server().overworld();
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("essence_ascendance", path);
    }

    @Test
    void entryPointRegistersContentOnce() {
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("essence_crucible")));
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("latent_ore")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("essence_infuser")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("essence_crucible")));
        // Each catalog cue's registered sound event must equal the one AudioContent returns for
        // that cue.
        for (AudioCatalog.Cue cue : AudioCatalog.get().cues())
            assertEquals(BuiltInRegistries.SOUND_EVENT.getValue(cue.id()), AudioContent.event(cue));
        int blocks = BuiltInRegistries.BLOCK.size();
        // Calling init again must leave the block count unchanged, so a second call cannot
        // register anything new.
        EssenceAscendance.init();
        assertEquals(blocks, BuiltInRegistries.BLOCK.size());
    }

    @Test
    void crucibleStorageOnlyOnFreeSidesAndUndoneOnAbort() {
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, EssenceCrucibleContent.ESSENCE_CRUCIBLE.get().defaultBlockState(), 3);
        // A second crucible directly above the first leaves UP with no free face, which is why the
        // lookup on UP must find no storage.
        level.setBlock(pos.above(), EssenceCrucibleContent.ESSENCE_CRUCIBLE.get().defaultBlockState(), 3);
        EssenceCrucibleBlockEntity crucible = new EssenceCrucibleBlockEntity(pos, level.getBlockState(pos));
        level.setBlockEntity(crucible);
        assertNull(ItemStorage.SIDED.find(level, pos, Direction.UP));
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, pos, Direction.NORTH);
        // Named stone, but any item serves: it is a new Item built here from default properties.
        ItemVariant stone = ItemVariant.of(new ItemStack(new Item(new Item.Properties())));
        try (Transaction transaction = Transaction.openOuter()) {
            // Offering 100 items accepts only 64 of them.
            assertEquals(64, storage.insert(stone, 100, transaction));
        }
        // The transaction closed without a commit, so that insert was undone and slot 0 is empty.
        assertTrue(crucible.getItem(0).isEmpty());
        try (Transaction transaction = Transaction.openOuter()) {
            storage.insert(stone, 5, transaction);
            transaction.commit();
        }
        // After the commit, the 5 inserted items stay in slot 0.
        assertEquals(5, crucible.getItem(0).getCount());
    }
}
