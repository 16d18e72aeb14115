// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.TeamManager: the teams of one server.
package dev.ftb.mods.ftbteams.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class TeamManager {
    private final MinecraftServer server;
    private final List<Team> teams = new ArrayList<>();

    public TeamManager(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Collection<Team> getTeams() {
        return List.copyOf(teams);
    }

    public Optional<Team> getTeamByID(UUID id) {
        return teams.stream().filter(team -> team.getId().equals(id)).findFirst();
    }

    /** The first party listing the player as a member. */
    public Optional<Team> getTeamForPlayerID(UUID player) {
        return teams.stream().filter(team -> team.getMembers().contains(player)).findFirst();
    }

    /** Host: adds a party. */
    public Team add(Team team) {
        teams.add(team);
        return team;
    }
}
