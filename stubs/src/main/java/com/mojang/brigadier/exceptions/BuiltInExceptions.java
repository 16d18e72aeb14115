// Stand-in for brigadier's built-in exception set: the failures the dispatcher and StringReader raise.
package com.mojang.brigadier.exceptions;

public final class BuiltInExceptions {
    private final SimpleCommandExceptionType unknownCommand = new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
    private final SimpleCommandExceptionType unknownArgument = new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private final SimpleCommandExceptionType separator =
            new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data");
    private final SimpleCommandExceptionType expectedInt = new SimpleCommandExceptionType(() -> "Expected integer");
    private final DynamicCommandExceptionType invalidInt = new DynamicCommandExceptionType(value -> () -> "Invalid integer '" + value + "'");
    private final SimpleCommandExceptionType endOfQuote = new SimpleCommandExceptionType(() -> "Unclosed quoted string");
    private final DynamicCommandExceptionType invalidEscape =
            new DynamicCommandExceptionType(value -> () -> "Invalid escape sequence '\\" + value + "' in quoted string");

    /**
     * Package-private here, so only CommandSyntaxException creates one; brigadier's class has a
     * public constructor.
     */
    BuiltInExceptions() {
    }

    public SimpleCommandExceptionType dispatcherUnknownCommand() { return unknownCommand; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return unknownArgument; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return separator; }
    public SimpleCommandExceptionType readerExpectedInt() { return expectedInt; }
    public DynamicCommandExceptionType readerInvalidInt() { return invalidInt; }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return endOfQuote; }
    public DynamicCommandExceptionType readerInvalidEscape() { return invalidEscape; }
}
