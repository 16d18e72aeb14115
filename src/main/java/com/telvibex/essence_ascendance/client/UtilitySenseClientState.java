package com.telvibex.essence_ascendance.client;

/** Client side of the server's UtilitySense sync; no payload for it exists yet, so it holds nothing. */
public final class UtilitySenseClientState {
    private UtilitySenseClientState() {
    }

    public static void init() {
    }
}
