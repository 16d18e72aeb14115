// Stand-in for Minecraft's net.minecraft.server.players.UserNameToIdCache: the names of players who have been on the server, by UUID.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class UserNameToIdCache {
    private final Map<UUID, NameAndId> byId = new HashMap<>();

    public void add(NameAndId entry) {
        byId.put(entry.id(), entry);
    }

    public Optional<NameAndId> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }
}
