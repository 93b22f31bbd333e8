package com.daqem.jobsplus.player;

import com.daqem.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;
import com.daqem.jobsplus.player.job.powerup.Powerup;

/**
 * Stand-in for the interface Jobs+ mixes into the server player.
 */
public interface JobsServerPlayer {
    Powerup jobsplus$getPowerup(PowerupInstance powerup);
}
