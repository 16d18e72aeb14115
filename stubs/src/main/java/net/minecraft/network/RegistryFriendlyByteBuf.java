// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: the payload buffer that also carries registry access.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
