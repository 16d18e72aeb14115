// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute: a kind of entity attribute.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private double defaultValue;
    public Attribute() {}
    public Attribute(double defaultValue) { this.defaultValue = defaultValue; }
    /** The base an entity's instance of the attribute starts at. */
    public double getDefaultValue() { return defaultValue; }
}
