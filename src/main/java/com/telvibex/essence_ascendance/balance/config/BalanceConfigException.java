package com.telvibex.essence_ascendance.balance.config;

/**
 * A rejected balance config file; the message starts with the source name and line number.
 */
public final class BalanceConfigException extends IllegalArgumentException {
    private final String source;
    private final int line;

    public BalanceConfigException(String source, int line, String message) {
        super(source + ":" + line + ": " + message);
        this.source = source;
        this.line = line;
    }

    public String source() {
        return source;
    }

    public int line() {
        return line;
    }
}
