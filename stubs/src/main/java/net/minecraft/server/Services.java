// Stand-in for Minecraft's net.minecraft.server.Services: the server's outside services (here only the name cache).
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdCache;

public record Services(UserNameToIdCache nameToIdCache) {
}
