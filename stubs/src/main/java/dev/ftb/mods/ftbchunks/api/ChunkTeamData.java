package dev.ftb.mods.ftbchunks.api;

import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for FTB Chunks' team data: the members of the team that owns a claim.
 */
public class ChunkTeamData {
    private final Set<UUID> members;

    public ChunkTeamData(Set<UUID> members) {
        this.members = members;
    }

    public boolean isTeamMember(UUID id) {
        return members.contains(id);
    }
}
