// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: a thrown or shot entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(level);
    }

    protected Projectile(Level level) {
        super(level);
    }

    public Entity getOwner() {
        return owner == null || owner.isRemoved() ? null : owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** One tick of the projectile; the host moves nothing on its own. */
    public void tick() {}

    /** Living targets other than the owner. */
    protected boolean canHitEntity(Entity target) {
        return target.isAlive() && !target.isSpectator() && target != getOwner();
    }

    private boolean leftOwner;

    protected ProjectileDeflection hitTargetOrDeflectSelf(HitResult hitResult) {
        return null;
    }
}
