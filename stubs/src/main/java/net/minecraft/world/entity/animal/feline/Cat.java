// Stand-in for Minecraft's net.minecraft.world.entity.animal.feline.Cat: a tamable cat.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.EntityType;

/**
 * A cat with no behaviour beyond its type.
 */
public class Cat extends TamableAnimal {
    public Cat(Level level) {
        super(level);
    }

    @Override
    public EntityType<?> getType() { return EntityType.CAT; }
}
