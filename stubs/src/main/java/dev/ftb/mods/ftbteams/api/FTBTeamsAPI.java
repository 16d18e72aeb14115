// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.FTBTeamsAPI: the API object, null until the mod is installed.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static API api;

    private FTBTeamsAPI() {}

    public static API api() {
        return api;
    }

    /** Host: installs the mod's API (null removes it). */
    public static void install(API value) {
        api = value;
    }

    /** The API object: the team manager, when one is loaded. */
    public record API(TeamManager getManager) {
        public boolean isManagerLoaded() {
            return getManager != null;
        }
    }
}
