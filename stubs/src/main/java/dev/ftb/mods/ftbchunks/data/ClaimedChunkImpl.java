package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;

/**
 * Stand-in for FTB Chunks' claimed chunk.
 */
public class ClaimedChunkImpl {
    private final ChunkTeamData teamData;

    public ClaimedChunkImpl(ChunkTeamData teamData) {
        this.teamData = teamData;
    }

    public ChunkTeamData getTeamData() {
        return teamData;
    }
}
