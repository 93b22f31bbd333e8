package com.daqem.jobsplus.player.job.powerup;

/**
 * Stand-in for a player's Jobs+ powerup and its state.
 */
public class Powerup {
    private final PowerupState state;

    public Powerup(PowerupState state) {
        this.state = state;
    }

    public PowerupState getState() {
        return state;
    }
}
