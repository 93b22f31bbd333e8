package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for FTB Chunks' claim manager: the chunks claimed from the console.
 */
public class ClaimedChunkManagerImpl {
    private static final ClaimedChunkManagerImpl INSTANCE = new ClaimedChunkManagerImpl();

    public final Map<ChunkDimPos, ClaimedChunkImpl> claims = new HashMap<>();

    public static ClaimedChunkManagerImpl getInstance() {
        return INSTANCE;
    }

    public ClaimedChunkImpl getChunk(ChunkDimPos pos) {
        return claims.get(pos);
    }
}
