// Stand-in for Minecraft's net.minecraft.world.entity.Mob: a living entity with a mind of its own.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(Level level) {
        super(level);
    }
    private int noActionTime;
    public void setNoActionTime(int ticks) { noActionTime = ticks; }
}
