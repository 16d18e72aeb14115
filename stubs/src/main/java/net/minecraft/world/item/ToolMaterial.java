// Stand-in for Minecraft's net.minecraft.world.item.ToolMaterial: a tool material; only its named constant is used.
package net.minecraft.world.item;

public final class ToolMaterial {
    public static final ToolMaterial NETHERITE = new ToolMaterial();

    private ToolMaterial() {}
}
