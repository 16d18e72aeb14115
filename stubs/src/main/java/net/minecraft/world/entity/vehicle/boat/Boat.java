// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.boat.Boat: a boat.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(Level level) { super(level); }
}
