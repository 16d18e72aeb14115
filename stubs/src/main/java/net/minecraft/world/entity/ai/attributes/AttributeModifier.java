// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier: only the operation kinds this project names.
package net.minecraft.world.entity.ai.attributes;

public final class AttributeModifier {
    private AttributeModifier() {
    }

    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE,
        ADD_MULTIPLIED_TOTAL
    }
}
