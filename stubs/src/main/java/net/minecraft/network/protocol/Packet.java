// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a game packet (the host delivers none of the game's own packets).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
