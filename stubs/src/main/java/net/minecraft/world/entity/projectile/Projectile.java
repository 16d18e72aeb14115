// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: an entity shot by an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(Level level) {
        super(level);
    }

    public Entity getOwner() {
        return owner == null || owner.isRemoved() ? null : owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }
}
