package com.telvibex.essence_ascendance.client;

/** Client side of the server's GatheringSurvey sync; no payload for it exists yet, so it holds nothing. */
public final class GatheringSurveyClientState {
    private GatheringSurveyClientState() {
    }

    public static void init() {
    }
}
