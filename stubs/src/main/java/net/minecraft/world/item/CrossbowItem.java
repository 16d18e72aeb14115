// Stand-in for Minecraft's net.minecraft.world.item.CrossbowItem: a projectile weapon item.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
