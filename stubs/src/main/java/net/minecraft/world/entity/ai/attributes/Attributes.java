// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes: the attributes this project names.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = attribute();
    public static final Holder<Attribute> ATTACK_SPEED = attribute();

    private Attributes() {}

    private static Holder<Attribute> attribute() {
        Attribute attribute = new Attribute();
        return () -> attribute;
    }

    public static final Holder<Attribute> ARMOR = attribute();
    public static final Holder<Attribute> ARMOR_TOUGHNESS = attribute();
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute();
    public static final Holder<Attribute> MAX_HEALTH = attribute();
}
