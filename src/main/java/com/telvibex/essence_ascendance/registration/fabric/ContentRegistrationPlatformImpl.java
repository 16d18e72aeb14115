/*
 * Builds block entity types on Fabric by handing a vanilla block entity supplier and its blocks to
 * Fabric's builder; it is a stateless static helper.
 */
package com.telvibex.essence_ascendance.registration.fabric;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ContentRegistrationPlatformImpl {
    private ContentRegistrationPlatformImpl() {}

    public static <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BlockEntityType.BlockEntitySupplier<T> factory,
                                                                             Block... blocks) {
        // The method reference adapts the vanilla supplier to the factory interface Fabric's
        // builder expects.
        return FabricBlockEntityTypeBuilder.create(factory::create, blocks).build();
    }
}
