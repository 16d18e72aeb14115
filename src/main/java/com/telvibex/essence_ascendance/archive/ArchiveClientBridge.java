package com.telvibex.essence_ascendance.archive;

/** Holds the client's way to open the archive screen, so common code never names a client class. */
public final class ArchiveClientBridge {
    private static Runnable opener = () -> {};

    private ArchiveClientBridge() {
    }

    public static void install(Runnable opener) {
        ArchiveClientBridge.opener = opener;
    }
}
