// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.IntegerProperty: a whole-number block state property in a closed range.
package net.minecraft.world.level.block.state.properties;

public final class IntegerProperty extends Property<Integer> {
    public final int min;
    public final int max;

    private IntegerProperty(String name, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }
}
