package dev.ftb.mods.ftbranks.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for FTB Ranks' rank manager: only ranks given to someone from the console exist.
 */
public class RankManager {
    public final Map<String, Rank> ranks = new HashMap<>();

    public Optional<Rank> getRank(String id) {
        return Optional.ofNullable(ranks.get(id));
    }
}
