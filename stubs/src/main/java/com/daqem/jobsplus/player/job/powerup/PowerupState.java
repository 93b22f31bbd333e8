package com.daqem.jobsplus.player.job.powerup;

/**
 * Stand-in for Jobs+'s powerup states.
 */
public enum PowerupState {
    ACTIVE,
    INACTIVE
}
