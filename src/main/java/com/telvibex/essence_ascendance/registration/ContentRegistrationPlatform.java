/*
 * Gives common code a single call for building a block entity type. The method is marked
 * @ExpectPlatform for replacement by a platform implementation.
 */
package com.telvibex.essence_ascendance.registration;

import com.telvibex.essence_ascendance.registration.fabric.ContentRegistrationPlatformImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ContentRegistrationPlatform {
    private ContentRegistrationPlatform() {
    }

    /** The platform's block entity type for the factory, valid for the given blocks. */
    @ExpectPlatform
    public static <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BlockEntityType.BlockEntitySupplier<T> factory,
                                                                             Block... blocks) {
        // The body hands the same factory and block array to the fabric package's
        // ContentRegistrationPlatformImpl.
        return ContentRegistrationPlatformImpl.createBlockEntityType(factory, blocks);
    }
}
