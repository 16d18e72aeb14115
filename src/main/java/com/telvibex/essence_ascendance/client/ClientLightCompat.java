package com.telvibex.essence_ascendance.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/** Packed light (block light in the low half, sky light in the high half) at a position. */
public final class ClientLightCompat {
    private ClientLightCompat() {
    }

    /** The host level keeps no light engine, so every loaded position is fully lit. */
    public static int packed(ClientLevel level, BlockPos pos) {
        return 15 << 20 | 15 << 4;
    }
}
