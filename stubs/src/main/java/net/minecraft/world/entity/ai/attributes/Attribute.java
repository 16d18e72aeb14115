// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute: a kind of entity attribute.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
