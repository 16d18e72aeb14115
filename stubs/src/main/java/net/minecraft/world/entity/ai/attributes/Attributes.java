// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes: the attributes this project names.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/**
 * Attack damage defaults to 1.0 here, whereas Minecraft's attribute default is 2.0 and 1.0 is only
 * the player's base; no attribute here has a range.
 */
public final class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = attribute(1.0);
    public static final Holder<Attribute> ATTACK_SPEED = attribute(4.0);

    private Attributes() {}

    private static Holder<Attribute> attribute(double defaultValue) {
        Attribute attribute = new Attribute(defaultValue);
        return () -> attribute;
    }
    public static final Holder<Attribute> ATTACK_KNOCKBACK = attribute(0.0);
    public static final Holder<Attribute> GRAVITY = attribute(0.08);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = attribute(0.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = attribute(3.0);
    public static final Holder<Attribute> ARMOR = attribute(0.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = attribute(0.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute(0.1);
    public static final Holder<Attribute> MAX_HEALTH = attribute(20.0);
    public static final Holder<Attribute> STEP_HEIGHT = attribute(0.6);
}
