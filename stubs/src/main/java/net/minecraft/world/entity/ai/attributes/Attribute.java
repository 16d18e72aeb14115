// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute: a kind of entity attribute with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    public Attribute() {
        this(0.0);
    }

    public Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }

    /** Brings a value into the attribute's range; this stand-in sets no range, so the value is kept. */
    public double sanitizeValue(double value) { return value; }
}
