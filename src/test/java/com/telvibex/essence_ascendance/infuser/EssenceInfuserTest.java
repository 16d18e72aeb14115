/*
 * Drives the essence infuser block entity on a started host: which crucible a link may reach,
 * opening the menu on use, paying a job from channel grants until the output appears, and holding
 * soulbound results until the open menu confirms them. Infusers come from the infuser helper, so
 * the placing player owns them. Essence reaches a job by crediting the owner's reservoir in saved
 * data and then delivering channel grants to the infuser.
 */
package com.telvibex.essence_ascendance.infuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvibex.essence_ascendance.crucible.EssenceCrucibleBlockEntity;
import com.telvibex.essence_ascendance.crucible.EssenceCrucibleContent;
import com.telvibex.essence_ascendance.data.EssenceSavedData;
import com.telvibex.essence_ascendance.data.ReservoirService;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.equipment.SoulboundEquipmentData;
import com.telvibex.essence_ascendance.machine.MachineLink;
import com.telvibex.essence_ascendance.network.InfuserSoulbindNetworkService;
import com.telvibex.essence_ascendance.network.InfuserSoulbindPayload;
import com.telvibex.essence_ascendance.network.InfuserSoulbindPromptPayload;

import dev.architectury.networking.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class EssenceInfuserTest {
    /**
     * Sets the block with flag 3 and then calls setPlacedBy with the player and an empty stack, so
     * placement hooks run as if that player had placed it; the cast assumes the default state
     * creates an EssenceInfuserBlockEntity at pos.
     */
    private static EssenceInfuserBlockEntity infuser(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        level.setBlock(pos, EssenceInfuserContent.ESSENCE_INFUSER.get().defaultBlockState(), 3);
        level.getBlockState(pos).getBlock().setPlacedBy(level, pos, level.getBlockState(pos), player, ItemStack.EMPTY);
        return (EssenceInfuserBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Builds the crucible block entity without setting a block at pos, attaches it to the level
     * and places its machine binding in the server's saved data under the owner's UUID; the
     * returned Source pairs the level's dimension id with pos, the form setLink takes.
     */
    private static MachineLink.Source crucible(ServerPlayer owner, BlockPos pos) {
        EssenceCrucibleBlockEntity crucible = new EssenceCrucibleBlockEntity(pos, EssenceCrucibleContent.ESSENCE_CRUCIBLE.get().defaultBlockState());
        owner.level().setBlockEntity(crucible);
        crucible.machineBinding().place(EssenceSavedData.get(owner.level().getServer()), owner.getUUID());
        return new MachineLink.Source(owner.level().dimension().identifier(), pos);
    }

    @Test
    void linkNeedsACrucibleOfTheSamePoolInRange() throws Exception {
        Main host = Main.start(true, new PrintStream(new ByteArrayOutputStream()));
        ServerPlayer a = host.join("LinkA"), b = host.join("LinkB");
        EssenceInfuserBlockEntity infuser = infuser(a, new BlockPos(100, 64, 0));
        // With the infuser at x=100 and every block on y 64, z 0, near lies 10 blocks away and far
        // 20; the foreign crucible at 105 is the closest but is bound to b.
        MachineLink.Source near = crucible(a, new BlockPos(110, 64, 0)), far = crucible(a, new BlockPos(120, 64, 0));
        MachineLink.Source foreign = crucible(b, new BlockPos(105, 64, 0));
        assertFalse(infuser.setLink(a, MachineLink.Mode.LOCKED, far));
        assertFalse(infuser.setLink(a, MachineLink.Mode.LOCKED, foreign));
        // Player b cannot set a link on a's infuser even to a's in-range crucible, so setLink
        // checks the acting player too.
        assertFalse(infuser.setLink(b, MachineLink.Mode.LOCKED, near));
        // AUTOMATIC with a null source picks the crucible itself and lands on near, not on the
        // closer foreign one.
        assertTrue(infuser.setLink(a, MachineLink.Mode.AUTOMATIC, null));
        assertEquals(near, infuser.linkedSource());
        assertEquals(MachineLink.State.VALID, infuser.linkState());
        assertTrue(infuser.setLink(a, MachineLink.Mode.DISCONNECTED, null));
        assertEquals(null, infuser.linkedSource());
    }

    @Test
    void aHeldItemOnAFilledInfuserOpensItsMenu() throws Exception {
        Main host = Main.start(true, new PrintStream(new ByteArrayOutputStream()));
        ServerPlayer a = host.join("HoldA");
        EssenceInfuserBlockEntity infuser = infuser(a, new BlockPos(2, 0, 0));
        infuser.setItem(0, new ItemStack(Items.BOOK));
        // The player holds an iron sword when using the filled block; the menu opens and the book
        // stays in slot 0.
        host.handle("HoldA", "give minecraft:iron_sword");
        host.handle("HoldA", "use 2 0 0");
        assertInstanceOf(EssenceInfuserMenu.class, a.containerMenu);
        assertEquals(Items.BOOK, infuser.getItem(0).getItem());
    }

    @Test
    void channelGrantsPayTheJobUntilTheOutputIsGiven() throws Exception {
        Main host = Main.start(true, new PrintStream(new ByteArrayOutputStream()));
        ServerPlayer a = host.join("InfuseA");
        EssenceInfuserBlockEntity infuser = infuser(a, new BlockPos(2, 0, 0));
        var block = EssenceCrucibleContent.ESSENCE_CRUCIBLE.get();
        // This crucible is a real block placed through setPlacedBy, unlike the ones the crucible
        // helper builds.
        a.level().setBlock(new BlockPos(4, 0, 0), block.defaultBlockState(), 3);
        block.setPlacedBy(a.level(), new BlockPos(4, 0, 0), block.defaultBlockState(), a, ItemStack.EMPTY);
        var commands = host.server().getCommands().getDispatcher();
        // Each command returns 1 on success; linking and starting go through the command
        // dispatcher as player a.
        assertEquals(1, commands.execute("essence machine 2 0 0 link automatic", new CommandSourceStack(host.server(), a)));
        infuser.setItem(0, new ItemStack(Items.BOOK, 2));
        assertEquals(1, commands.execute("essence machine 2 0 0 start", new CommandSourceStack(host.server(), a)));
        for (int tick = 0; tick < 5; tick++) host.server().tickServer();
        // Five ticks with no essence granted leave status code 3.
        assertEquals(3, infuser.statusCode());
        EssenceSavedData.get(host.server()).reservoirs().credit(a.getUUID(),
                Map.of(EssenceTypes.OFFENSE.id(), BigInteger.valueOf(4L).multiply(ReservoirService.SCALE)), ReservoirService.NONE);
        // The grant of 1 is taken in full and moves the status to 5.
        assertEquals(1L, infuser.deliverChannelGrant(1L));
        assertEquals(5, infuser.statusCode());
        for (int tick = 0; tick < 40 && infuser.getItem(1).isEmpty(); tick++) host.server().tickServer();
        // The output carrier holds 4, and exactly one of the two books was used up.
        assertEquals(4L, EssentiumCarrierData.readValidated(infuser.getItem(1)).orElseThrow().amount());
        assertEquals(1, infuser.getItem(0).getCount());
        for (int tick = 0; tick < 5; tick++) host.server().tickServer();
        // Once the output is given the infuser waits again with status 3, and recover-item input
        // returns the remaining book.
        assertEquals(3, infuser.statusCode());
        assertEquals(1, commands.execute("essence machine 2 0 0 recover-item input", new CommandSourceStack(host.server(), a)));
        assertTrue(infuser.getItem(0).isEmpty());
    }

    @Test
    void eachSoulboundResultWaitsForAConfirmationFromTheOpenMenu() throws Exception {
        Main host = Main.start(true, new PrintStream(new ByteArrayOutputStream()));
        InfuserSoulbindNetworkService.init();
        ServerPlayer a = host.join("SoulA");
        EssenceInfuserBlockEntity infuser = infuser(a, new BlockPos(2, 0, 0));
        crucible(a, new BlockPos(4, 0, 0));
        assertTrue(infuser.setLink(a, MachineLink.Mode.AUTOMATIC, null));
        infuser.setItem(0, new ItemStack(Items.IRON_SWORD));
        a.openMenu(new SimpleMenuProvider((id, inventory, player) -> new EssenceInfuserMenu(id, inventory, infuser), Component.empty()));
        // Asking to enable processing with a soulbinding workpiece leaves it off and sends a
        // prompt payload, read as the last entry in a's inbox.
        infuser.setProcessingEnabled(a, true);
        assertFalse(infuser.processingEnabled());
        var prompt = (InfuserSoulbindPromptPayload) NetworkManager.inbox(a).getLast();
        NetworkManager.setClientPlayer(a);
        // A payload with the prompt's menu id but a random UUID leaves processing off; only the
        // prompt's own confirmation turns it on.
        NetworkManager.sendToServer(new InfuserSoulbindPayload(prompt.menuId(), UUID.randomUUID()));
        host.server().tickServer();
        assertFalse(infuser.processingEnabled());
        NetworkManager.sendToServer(prompt.confirmation());
        host.server().tickServer();
        assertTrue(infuser.processingEnabled());
        EssenceSavedData.get(host.server()).reservoirs().credit(a.getUUID(),
                Map.of(EssenceTypes.OFFENSE.id(), BigInteger.valueOf(4L).multiply(ReservoirService.SCALE)), ReservoirService.NONE);
        // The grant of 4 finishes the job, and the output records a as its owner.
        infuser.deliverChannelGrant(4L);
        assertEquals(a.getUUID(), SoulboundEquipmentData.read(infuser.getItem(1)).orElseThrow().ownerId());
        // The next soulbinding workpiece needs a confirmation of its own: the infuser stops instead.
        infuser.setItem(1, ItemStack.EMPTY);
        infuser.setItem(0, new ItemStack(Items.IRON_SWORD));
        assertEquals(0L, infuser.deliverChannelGrant(4L));
        assertFalse(infuser.processingEnabled());
    }
}
