// Stand-in for Minecraft's net.minecraft.util.Unit: the value of a component that is only present or absent.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
