// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.TeamRank: a player's rank in a team, ordered from none to owner.
package dev.ftb.mods.ftbteams.api;

public enum TeamRank {
    NONE, MEMBER, OFFICER, OWNER;

    public boolean isMemberOrBetter() {
        return compareTo(MEMBER) >= 0;
    }

    public boolean isOfficerOrBetter() {
        return compareTo(OFFICER) >= 0;
    }
}
