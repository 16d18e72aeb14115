// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.minecart.AbstractMinecart: a minecart.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * In this stub, a minecart adds nothing to Entity, unlike Minecraft's, which has its own movement
 * and rail logic.
 */
public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(Level level) { super(level); }
}
