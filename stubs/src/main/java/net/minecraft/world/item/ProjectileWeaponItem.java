// Stand-in for Minecraft's net.minecraft.world.item.ProjectileWeaponItem: the base of items that shoot projectiles (bows, crossbows).
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    protected ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
