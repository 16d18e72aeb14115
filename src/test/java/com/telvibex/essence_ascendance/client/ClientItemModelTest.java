/*
 * Checks client item visuals against a started server. Carrier tints and the essence property must
 * match the essentium block of the same tier value. Bow pull properties must follow the holder's
 * use of the exact stack in hand. The inventory emission renderer must request a buffer only after
 * the shield's tier is set.
 */
package com.telvibex.essence_ascendance.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.telvibex.essence_ascendance.equipment.EquipmentTier;
import com.telvibex.essence_ascendance.equipment.EquipmentTierData;
import com.telvibex.essence_ascendance.essence.EssenceTypes;
import com.telvibex.essence_ascendance.infuser.EssenceInfuserContent;
import com.telvibex.essence_ascendance.infuser.EssentiumBlock;
import com.telvibex.essence_ascendance.infuser.EssentiumCarrierData;
import com.telvibex.essence_ascendance.item.AscendanceEquipmentContent;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientItemModelTest {
    @BeforeAll
    static void start() throws Exception {
        // The server is started once before all tests, with its output discarded, so the content
        // holders read below can be fetched.
        Main.start(true, new PrintStream(new ByteArrayOutputStream()));
    }

    @Test
    void essentiumCarriersTintAndSelectLikeTheEssentiumBlockOfTheirGrade() {
        // A vitality nugget carrier is created with the values 3 and 1L and paired with the block
        // state whose TIER is 3.
        ItemStack carrier = EssentiumCarrierData.createAtDenomination(EssenceInfuserContent.ESSENTIUM_NUGGET.get(), EssenceTypes.VITALITY, 3, 1L);
        BlockState block = EssenceInfuserContent.ESSENTIUM_BLOCK_BLOCK.get().defaultBlockState().setValue(EssentiumBlock.TIER, 3);
        // Both tint layers, 0 and 1, of the carrier must equal the block's tint for the same
        // layer, and the null arguments show the stack alone decides the result.
        for (int layer = 0; layer < 2; layer++) {
            assertEquals(EssentiumBlock.tint(block, layer), ClientItemTint2612.CARRIER[layer].calculate(carrier, null, null));
        }
        // Tier 0 and tier 3 must give different layer-0 tints, so the equality above depends on
        // the grade and not on a constant colour.
        assertNotEquals(EssentiumBlock.tint(block, 0), EssentiumBlock.tint(block.setValue(EssentiumBlock.TIER, 0), 0));
        // The essence property reports 3 for this carrier, the same value it was created with.
        assertEquals(3F, ClientItemProperty2612.ESSENTIUM_ESSENCE.get(carrier, null, null, 0));
        // A plain nugget with no carrier data gets tint -1 instead of a block tint.
        assertEquals(-1, ClientItemTint2612.CARRIER[0].calculate(new ItemStack(EssenceInfuserContent.ESSENTIUM_NUGGET.get()), null, null));
    }

    @Test
    void drawAndPullCountOnlyTheStackInUseClampedAtFullDraw() {
        // A bare server and one named player are enough to drive item use here, and the player's
        // output goes to a null stream.
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Archer", PermissionSet.NO_PERMISSIONS,
                new PrintStream(OutputStream.nullOutputStream()));
        // The bow is an anonymous item whose use lasts 72000 ticks, so the use never ends on its
        // own during the test.
        ItemStack bow = new ItemStack(new Item(new Item.Properties()) {
            @Override
            public int getUseDuration(ItemStack stack, LivingEntity entity) {
                return 72000;
            }
        });
        player.setItemInHand(InteractionHand.MAIN_HAND, bow);
        // Before startUsingItem, PULLING reads 0.
        assertEquals(0F, ClientItemProperty2612.PULLING.get(bow, null, player, 0));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        // Ten ticks after use starts, PULLING is 1 and PULL is 0.5.
        player.tickCount += 10;
        assertEquals(1F, ClientItemProperty2612.PULLING.get(bow, null, player, 0));
        assertEquals(0.5F, ClientItemProperty2612.PULL.get(bow, null, player, 0));
        // A copy reads 0 because only the very stack in use counts, not an equal one.
        assertEquals(0F, ClientItemProperty2612.PULL.get(bow.copy(), null, player, 0));
        // At 40 ticks of use PULL is clamped to 1 instead of growing past full draw.
        player.tickCount += 30;
        assertEquals(1F, ClientItemProperty2612.PULL.get(bow, null, player, 0));
    }

    @Test
    void onlyEquipmentAboveLatentDrawsItsAccentEmission() {
        List<Object> asked = new ArrayList<>();
        // The buffer source records every render type asked of it and returns an empty
        // VertexConsumer, so the size of asked shows whether anything was drawn.
        MultiBufferSource buffers = type -> { asked.add(type); return new VertexConsumer() { }; };
        ItemStack shield = new ItemStack(AscendanceEquipmentContent.SHIELD.get());
        InventoryItemEmissionRenderer.render(shield, null, new PoseStack(), buffers);
        // With no tier set on the shield, render asks for no buffer.
        assertEquals(0, asked.size());
        EquipmentTierData.setTier(shield, EquipmentTier.TRANSCENDENT);
        InventoryItemEmissionRenderer.render(shield, null, new PoseStack(), buffers);
        // After the tier becomes TRANSCENDENT, exactly one buffer request is added.
        assertEquals(1, asked.size());
    }
}
