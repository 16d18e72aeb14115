package com.telvibex.essence_ascendance.balance.generated;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * A generated balance profile as written to disk: the runtime JSON and the SHA-256 integrity of
 * its text, which reports name to tie themselves to the profile they came from.
 */
public record BalanceDocument(JsonObject runtime, String integrity) {
    /** The formatting every balance file and report shares. */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static BalanceDocument of(JsonObject runtime) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(GSON.toJson(runtime).getBytes(StandardCharsets.UTF_8));
            return new BalanceDocument(runtime, "sha256:" + HexFormat.of().formatHex(digest));
        } catch (NoSuchAlgorithmException missing) {
            throw new IllegalStateException(missing);
        }
    }
}
