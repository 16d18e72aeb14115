// Stand-in for Minecraft's net.minecraft.world.entity.projectile.arrow.Arrow: an arrow a bow shot, from its shooter's eyes; the host moves nothing on its own.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class Arrow extends Projectile {
    public Arrow(Level level, LivingEntity shooter) {
        super(EntityType.ARROW, level);
        setOwner(shooter);
        setPos(shooter.getEyePosition());
    }

    @Override
    public EntityType<?> getType() {
        return EntityType.ARROW;
    }
}
