package com.telvibex.essence_ascendance.movement;

import com.telvibex.essence_ascendance.skill.SkillIds;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Ground travel the game itself runs, and Surface Tension's sprint over open water. */
public final class TraversalService {
    private TraversalService() {
    }

    /** The game's own walking: not riding, flying, gliding or spectating. */
    public static boolean nativeMovement(ServerPlayer player) {
        return !player.isPassenger() && !player.getAbilities().flying && !player.isFallFlying() && !player.isSpectator();
    }

    /** Both ends of the move stand over water open to the air. */
    public static boolean exposedWaterRoute(ServerPlayer player, Vec3 before, Vec3 after) {
        return exposedWater(player.level(), before) && exposedWater(player.level(), after);
    }

    /** A sprinting player with Surface Tension over open water does not sink. */
    public static void tickSurfaceBuoyancy(ServerPlayer player) {
        if (!player.isSprinting() || player.isShiftKeyDown() || !nativeMovement(player)
                || !exposedWaterRoute(player, player.position(), player.position())) return;
        SkillEffectRuntime.Context context = SkillEffectRuntime.observationContext(player);
        if (context == null || !context.isEffective(SkillIds.SURFACE_TENSION)) return;
        Vec3 motion = player.getDeltaMovement();
        if (motion.y < 0.0D) player.setDeltaMovement(new Vec3(motion.x, 0.0D, motion.z));
    }

    private static boolean exposedWater(Level level, Vec3 position) {
        BlockPos feet = BlockPos.containing(position);
        return level.getBlockState(feet).is(Blocks.AIR) && level.getBlockState(feet.below()).is(Blocks.WATER);
    }
}
