/*
 * Turns balance file text into an ordered list of tables, the root first and then one per header
 * in file order, each mapping keys to values that carry their source line. Parsing walks the lines
 * in order, and each key line goes into whichever table was opened last. The key, value and string
 * readers share a one-element int array as their cursor into the current line. Every rejection is
 * a BalanceConfigException built by error.
 */
package com.telvibex.essence_ascendance.balance.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The TOML subset the balance files use: a root table, [table] and [[array]] headers, and one
 * key = value per line with bare or quoted keys, strings, integers (Long), floats (Double,
 * including inf and nan) and booleans. Comments start with #. Every error names the source
 * and the 1-based line.
 */
public final class BalanceToml {
    private BalanceToml() {
    }

    /**
     * The line is kept with the value so callers can report errors against it, as requireKeys
     * does.
     */
    public record Value(Object value, int line) {
    }

    /** The root table has an empty name, line 1, and always comes first. */
    public record Table(String name, boolean array, int line, Map<String, Value> values) {
    }

    /**
     * Returned rather than thrown, so callers write "throw error(...)" and the compiler treats the
     * path as ended.
     */
    public static BalanceConfigException error(String source, int line, String message) {
        return new BalanceConfigException(source, line, message);
    }

    /** Rejects any key outside the allowed set; missing keys are left to the caller. */
    public static void requireKeys(Table table, Set<String> allowed, String source) {
        // Table maps are insertion-ordered, so the first unknown key in file order is the one
        // reported.
        for (Map.Entry<String, Value> entry : table.values().entrySet()) {
            if (!allowed.contains(entry.getKey())) {
                throw error(source, entry.getValue().line(), "Unknown key '" + entry.getKey() + "'"
                        + (table.name().isEmpty() ? "" : " in [" + table.name() + "]"));
            }
        }
    }

    public static List<Table> parse(String text, String source) {
        List<Table> tables = new ArrayList<>();
        Map<String, Boolean> headers = new HashMap<>();
        // Key lines that come before any header land in this root table.
        tables.add(new Table("", false, 1, new LinkedHashMap<>()));
        String[] lines = text.split("\r?\n", -1);
        for (int index = 0; index < lines.length; index++) {
            int number = index + 1;
            // Stripping removes indentation, which lets key() start its scan at column 0.
            String line = lines[index].strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                // Checked as "[[" first because an array header also starts with "[".
                boolean array = line.startsWith("[[");
                int end = line.indexOf(array ? "]]" : "]");
                String name = end < 0 ? "" : line.substring(array ? 2 : 1, end).strip();
                String rest = end < 0 ? "" : line.substring(end + (array ? 2 : 1)).strip();
                // A missing bracket leaves the name empty, which fails the pattern. "[a.b]" fails
                // because dots are not allowed. Trailing text is allowed only when it is a
                // comment: "[x] # note" passes, while "[x] y" fails.
                if (!name.matches("[A-Za-z0-9_-]+") || !rest.isEmpty() && !rest.startsWith("#")) {
                    throw error(source, number, "Malformed table header");
                }
                // A plain table may appear once; an array of tables may repeat but not mix with it.
                Boolean previous = headers.putIfAbsent(name, array);
                // Only array after array may repeat. "[a]" then "[[a]]" fails because previous is
                // false, and "[[a]]" then "[a]" fails because array is false.
                if (previous != null && (!array || !previous)) {
                    throw error(source, number, "Duplicate table '" + name + "'");
                }
                tables.add(new Table(name, array, number, new LinkedHashMap<>()));
                continue;
            }
            int[] at = {0};
            String key = key(line, at, source, number);
            skipSpaces(line, at);
            if (at[0] >= line.length() || line.charAt(at[0]) != '=') {
                throw error(source, number, "Expected '=' after key '" + key + "'");
            }
            at[0]++;
            skipSpaces(line, at);
            Object value = value(line, at, source, number);
            skipSpaces(line, at);
            if (at[0] < line.length() && line.charAt(at[0]) != '#') {
                throw error(source, number, "Unexpected text after value");
            }
            // Each [[x]] header added its own Table, so repeated array entries keep separate keys.
            // Duplicates are caught only within one table.
            if (tables.getLast().values().putIfAbsent(key, new Value(value, number)) != null) {
                throw error(source, number, "Duplicate key '" + key + "'");
            }
        }
        // Each map is wrapped unmodifiable, and toList returns an unmodifiable list.
        return tables.stream().map(table -> new Table(table.name(), table.array(), table.line(),
                Collections.unmodifiableMap(table.values()))).toList();
    }

    private static void skipSpaces(String line, int[] at) {
        while (at[0] < line.length() && (line.charAt(at[0]) == ' ' || line.charAt(at[0]) == '\t')) {
            at[0]++;
        }
    }

    private static String key(String line, int[] at, String source, int number) {
        // The line is non-empty here because blank lines were skipped, and the cursor is still 0.
        char first = line.charAt(0);
        if (first == '"' || first == '\'') {
            return string(line, at, source, number);
        }
        // Bare keys stop at the first other character, so in "a.b = 1" the scan stops at the '.'
        // and the '=' check then fails.
        while (at[0] < line.length() && String.valueOf(line.charAt(at[0])).matches("[A-Za-z0-9_-]")) {
            at[0]++;
        }
        // For a line like "= 1", no key character was read.
        if (at[0] == 0) {
            throw error(source, number, "Expected a key");
        }
        return line.substring(0, at[0]);
    }

    private static Object value(String line, int[] at, String source, int number) {
        if (at[0] < line.length() && (line.charAt(at[0]) == '"' || line.charAt(at[0]) == '\'')) {
            return string(line, at, source, number);
        }
        int start = at[0];
        // The token ends at a space, tab or '#', so "1#x" reads as 1 followed by a comment.
        while (at[0] < line.length() && " \t#".indexOf(line.charAt(at[0])) < 0) {
            at[0]++;
        }
        String token = line.substring(start, at[0]);
        String digits = "[0-9](_?[0-9])*";
        // The literals match exactly, so "True" is not a boolean and ends as an invalid value.
        switch (token) {
            case "true", "false" -> {
                return Boolean.valueOf(token);
            }
            case "inf", "+inf" -> {
                return Double.POSITIVE_INFINITY;
            }
            case "-inf" -> {
                return Double.NEGATIVE_INFINITY;
            }
            case "nan", "+nan", "-nan" -> {
                return Double.NaN;
            }
            default -> {
            }
        }
        try {
            // There are no leading zeros, and underscores must sit between digits. "1_000" gives
            // 1000L, while "01" and "1__0" are rejected.
            if (token.matches("[+-]?(0|[1-9](_?[0-9])*)")) {
                return Long.parseLong(token.replace("_", ""));
            }
            // An integer part is required, so ".5" and "5." are rejected. "1e3" misses the integer
            // pattern and becomes 1000.0.
            if (token.matches("[+-]?(0|[1-9](_?[0-9])*)(\\." + digits + ")?([eE][+-]?" + digits + ")?")) {
                return Double.parseDouble(token.replace("_", ""));
            }
        } catch (NumberFormatException overflow) {
            throw error(source, number, "Integer out of range: " + token);
        }
        throw error(source, number, token.isEmpty() ? "Missing value" : "Invalid value '" + token + "'");
    }

    /** Basic strings take the usual escapes; literal strings ('...') take none. */
    private static String string(String line, int[] at, String source, int number) {
        // The cursor sits on the opening quote, and that quote character also closes the string.
        char quote = line.charAt(at[0]++);
        StringBuilder text = new StringBuilder();
        while (at[0] < line.length()) {
            char c = line.charAt(at[0]++);
            if (c == quote) {
                return text.toString();
            }
            if (c != '\\' || quote == '\'') {
                text.append(c);
                continue;
            }
            // A trailing backslash yields ' ', which no escape matches, so it is reported as an
            // invalid escape.
            char escape = at[0] < line.length() ? line.charAt(at[0]++) : ' ';
            int hex = escape == 'u' ? 4 : escape == 'U' ? 8 : 0;
            if (hex > 0) {
                try {
                    text.appendCodePoint(Integer.parseInt(line.substring(at[0], at[0] + hex), 16));
                } catch (RuntimeException invalid) {
                    throw error(source, number, "Invalid unicode escape");
                }
                at[0] += hex;
                continue;
            }
            // Each index maps to the same position in the replacement string; 'n' at index 2 gives
            // '\n'.
            int known = "btnfr\"\\".indexOf(escape);
            if (known < 0) {
                throw error(source, number, "Invalid escape '\\" + escape + "'");
            }
            text.append("\b\t\n\f\r\"\\".charAt(known));
        }
        // A string never spans lines, so reaching the line end without the closing quote fails.
        throw error(source, number, "Unterminated string");
    }
}
