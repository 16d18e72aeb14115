// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.Team: a server-side party with a name, an owner and ranked members.
package dev.ftb.mods.ftbteams.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.network.chat.Component;

public class Team {
    private final UUID id = UUID.randomUUID();
    private final String name;
    private UUID owner;
    private final Map<UUID, TeamRank> ranks = new LinkedHashMap<>();

    /** Host: a party owned by the given player. */
    public Team(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
        ranks.put(owner, TeamRank.OWNER);
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getOwner() {
        return owner;
    }

    public boolean isPartyTeam() {
        return true;
    }

    public boolean isPlayerTeam() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isClientTeam() {
        return false;
    }

    public Set<UUID> getMembers() {
        return ranks.entrySet().stream().filter(e -> e.getValue().isMemberOrBetter()).map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    public TeamRank getRankForPlayer(UUID player) {
        return ranks.getOrDefault(player, TeamRank.NONE);
    }

    /** Host: sets a player's rank (NONE removes the player; OWNER makes the player the owner). */
    public void setRank(UUID player, TeamRank rank) {
        ranks.put(player, rank);
        if (rank == TeamRank.OWNER) owner = player;
    }
}
