package dev.ftb.mods.ftbranks.api;

/**
 * Stand-in for FTB Ranks' API entry point.
 */
public final class FTBRanksAPI {
    private static final RankManager MANAGER = new RankManager();

    public static RankManager manager() {
        return MANAGER;
    }
}
