// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientSuggestionProvider: the source of client-side command suggestions.
package net.minecraft.client.multiplayer;

public class ClientSuggestionProvider {
}
