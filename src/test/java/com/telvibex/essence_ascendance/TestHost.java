package com.telvibex.essence_ascendance;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.server.Main;

/** One started host for every test in the run: the mod's registries fill only once. */
public final class TestHost {
    private static Main host;

    private TestHost() {
    }

    public static synchronized Main get() throws Exception {
        if (host == null) host = Main.start(true, new PrintStream(new ByteArrayOutputStream()));
        return host;
    }
}
