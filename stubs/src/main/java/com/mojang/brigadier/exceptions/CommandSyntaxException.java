package com.mojang.brigadier.exceptions;

/**
 * Stand-in for Brigadier's syntax error; its message is what the player is shown.
 */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
