// Stand-in for Brigadier's CommandSyntaxException: a command that cannot be parsed or run, with the reason.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * This stub holds only a message; Brigadier's CommandSyntaxException also carries its
     * exception type, the input and the cursor.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
