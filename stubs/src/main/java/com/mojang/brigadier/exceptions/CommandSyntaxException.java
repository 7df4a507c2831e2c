// Plain stand-in for Brigadier: a parse error with a message (thrown by TagParser).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
