// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: what dealt a hit (members come as the project's callers need them).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

public class DamageSource {
    private final Entity entity;
    private final Entity directEntity;

    public DamageSource() {
        this(null, null);
    }

    public DamageSource(Entity entity, Entity directEntity) {
        this.entity = entity;
        this.directEntity = directEntity;
    }

    /** Who is to blame for the hit. */
    public Entity getEntity() { return entity; }
    /** What touched the target (the attacker itself in melee). */
    public Entity getDirectEntity() { return directEntity; }
    private ResourceKey<DamageType> type;
    public DamageSource(ResourceKey<DamageType> type, Entity entity, Entity directEntity) {
        this(entity, directEntity);
        this.type = type;
    }
    public boolean is(ResourceKey<DamageType> key) { return key.equals(type); }

    public ItemStack getWeaponItem() {
        return null;
    }
}
