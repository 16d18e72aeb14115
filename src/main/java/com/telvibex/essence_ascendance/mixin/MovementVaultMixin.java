package com.telvibex.essence_ascendance.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.telvibex.essence_ascendance.gameplay.MovementOutcomes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

/**
 * A player's own move is seen from before to after: a skill step up over an obstacle counts as a
 * vault, and the move is sampled from its pre-move position for the movement sessions.
 */
@Mixin(Entity.class)
public abstract class MovementVaultMixin {
	@WrapMethod(method = "move")
	private void essenceAscendance$vault(MoverType type, Vec3 movement, Operation<Void> original) {
		Entity self = (Entity) (Object) this;
		Vec3 before = self.position();
		String dimension = self.level().dimension().identifier().toString();
		MovementOutcomes.MoveStart start = MovementOutcomes.beginMove(self, type);
		original.call(type, movement);
		MovementOutcomes.completedMove(self, start);
		if (self instanceof ServerPlayer player && type == MoverType.PLAYER) MovementOutcomes.moved(player, before, dimension);
	}
}
