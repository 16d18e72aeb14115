package com.telvibex.essence_ascendance.registration.fabric;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2248;
import net.minecraft.class_2586;
import net.minecraft.class_2591;

public final class ContentRegistrationPlatformImpl {
    private ContentRegistrationPlatformImpl() {}

    public static <T extends class_2586> class_2591<T> createBlockEntityType(class_2591.class_5559<T> factory,
                                                                             class_2248... blocks) {
        // Adapts the vanilla factory to Fabric's builder, so the built type is valid for every
        // block given here.
        return FabricBlockEntityTypeBuilder.create(factory::create, blocks).build();
    }
}
