// Stand-in for Minecraft's net.minecraft.client.player.ClientInput: the local player's movement input.
package net.minecraft.client.player;

public class ClientInput {
    public float forwardImpulse;
}
